package com.pribevan.idongyang.result;

public class ChangeUserNameResult extends BaseResult {

    /**
     * The type resolves to UserInfo in this package, not to result.model.UserInfo.
     */
    private UserInfo UserInfo;

    public UserInfo getUserInfo() {
        return UserInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        UserInfo = userInfo;
    }
}
