package com.pribevan.idongyang.result;

/**
 * The envelope every answer of the backend has: code 1 is success, any other code comes with
 * its message.
 */
public class BaseResult {

    private int code;
    private String message;

    /**
     * code is an int and reads 0 until set, which is not the success value 1.
     */
    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
