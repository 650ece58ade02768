/*
 * Stand-in for the Baidu location SDK (com.baidu.location): the location request settings. The
 * stand-in has no GPS, address lookup, coordinate conversion or repeating scan, so it keeps none
 * of them. Not the real SDK.
 */
package com.baidu.location;

public class LocationClientOption {

    public void setOpenGps(boolean openGps) {
    }

    public void setCoorType(String coorType) {
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
    }

    public void setScanSpan(int scanSpan) {
    }
}
