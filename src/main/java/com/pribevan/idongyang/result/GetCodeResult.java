/*
 * Adds one String vcode, package-private with plain accessors, to what BaseResult carries.
 */
package com.pribevan.idongyang.result;

public class GetCodeResult extends BaseResult {

    String vcode;


    public String getVcode() {
        return vcode;
    }

    public void setVcode(String vcode) {
        this.vcode = vcode;
    }
}
