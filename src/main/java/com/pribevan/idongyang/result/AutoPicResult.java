package com.pribevan.idongyang.result;

import java.util.List;

/**
 * Cover pictures of the splash screen and how many seconds they show (0 means the default).
 */
public class AutoPicResult extends BaseResult {

    private List<String> picurl;
    private int time;

    /**
     * The list itself is returned; it is null if never set.
     */
    public List<String> getPicurl() {
        return picurl;
    }

    public int getTime() {
        return time;
    }
}
