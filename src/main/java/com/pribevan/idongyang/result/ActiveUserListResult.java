/*
 * A page of Userlist entries plus havemore, on top of the code and message inherited from
 * BaseResult.
 */
package com.pribevan.idongyang.result;

import com.pribevan.idongyang.result.model.Userlist;

import java.util.List;

public class ActiveUserListResult extends BaseResult {

    private List<Userlist> userlist;
    private int havemore;

    public List<Userlist> getUserlist() {
        return userlist;
    }

    public int getHavemore() {
        return havemore;
    }
}
