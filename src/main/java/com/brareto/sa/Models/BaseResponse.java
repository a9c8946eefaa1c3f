package com.brareto.sa.Models;

/**
 * Common envelope of the backend's answers: value tells success, msg is the text to show, and
 * code 419 means the session token is no longer valid. Subclasses add their own data.
 */
public class BaseResponse {
    private boolean value;
    private String msg;
    private Integer code;

    public boolean isValue() {
        return value;
    }

    public boolean getValue() {
        return value;
    }

    public String getMsg() {
        return msg;
    }

    public Integer getCode() {
        return code;
    }
}
