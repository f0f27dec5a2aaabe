// Stand-in for the NetEase NOS SDK's parameter error. Working.
package com.netease.cloud.nos.android.exception;

public class InvalidParameterException extends Exception {
    public InvalidParameterException(String message) {
        super(message);
    }
}
