/*
 * Adds one UserInfo from result.model, held in a field whose name matches its type's simple name,
 * to what BaseResult carries.
 */
package com.pribevan.idongyang.result;

public class BindAccountResult extends BaseResult {
    private com.pribevan.idongyang.result.model.UserInfo UserInfo;

    public com.pribevan.idongyang.result.model.UserInfo getUserInfo() {
        return UserInfo;
    }

    public void setUserInfo(com.pribevan.idongyang.result.model.UserInfo userInfo) {
        UserInfo = userInfo;
    }
}
