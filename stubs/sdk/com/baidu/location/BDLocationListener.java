/*
 * Stand-in for the Baidu location SDK (com.baidu.location): what a LocationClient reports fixes to.
 * Not the real SDK.
 */
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
