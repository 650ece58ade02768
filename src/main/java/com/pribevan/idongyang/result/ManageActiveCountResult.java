package com.pribevan.idongyang.result;

/**
 * How many activities the user manages.
 */
public class ManageActiveCountResult extends BaseResult {

    /**
     * Reads 0 until set, which is also a real count of none.
     */
    private int count;

    public int getCount() {
        return count;
    }
}
