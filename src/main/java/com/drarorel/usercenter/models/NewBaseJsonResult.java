package com.drarorel.usercenter.models;

/**
 * The user centre's response envelope: {"code":200,"message":"...","data":...}. Code 200 is
 * success; any other code is a failure explained by message.
 */
public class NewBaseJsonResult<T> {
    public static final int CODE_SUCCESS = 200;

    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }
}
