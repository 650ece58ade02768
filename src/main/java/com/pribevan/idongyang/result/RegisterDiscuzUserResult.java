/*
 * Exposes account, email and uid read-only, alongside the code and message of BaseResult; uid
 * stays 0 when never written.
 */
package com.pribevan.idongyang.result;

/**
 * The forum account bound or registered.
 */
public class RegisterDiscuzUserResult extends BaseResult {

    private String account;
    private String email;
    private int uid;

    public String getAccount() {
        return account;
    }

    public String getEmail() {
        return email;
    }

    public int getUid() {
        return uid;
    }
}
