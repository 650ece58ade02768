package com.pribevan.idongyang.result;

import com.pribevan.idongyang.result.model.UserInfo;

public class ChangeUserNameResult extends BaseResult {

    /**
     * The capitalised field name matches the JSON key; the type is result.model.UserInfo.
     */
    private UserInfo UserInfo;

    public UserInfo getUserInfo() {
        return UserInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        UserInfo = userInfo;
    }
}
