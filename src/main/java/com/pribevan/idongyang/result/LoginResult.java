/*
 * Adds one UserInfo from result.model, in the field UserInfo, to the fields inherited from
 * BaseResult.
 */
package com.pribevan.idongyang.result;

public class LoginResult extends BaseResult {

    private com.pribevan.idongyang.result.model.UserInfo UserInfo;

    public com.pribevan.idongyang.result.model.UserInfo getUserInfo() {
        return UserInfo;
    }

    public void setUserInfo(com.pribevan.idongyang.result.model.UserInfo userInfo) {
        UserInfo = userInfo;
    }
}
