/*
 * Result wrapper that adds a list of WriteoffInfo rows to BaseResult; the setter stores the
 * reference it is given, and the getter returns null until the setter is called.
 */
package com.pribevan.idongyang.result;

import com.pribevan.idongyang.result.model.WriteoffInfo;

import java.util.List;

/**
 * 描述：核销列表
 */
public class WriteOffListResult extends BaseResult {

    private List<WriteoffInfo> userlist;

    public List<WriteoffInfo> getUserlist() {
        return userlist;
    }

    public void setUserlist(List<WriteoffInfo> userlist) {
        this.userlist = userlist;
    }
}
