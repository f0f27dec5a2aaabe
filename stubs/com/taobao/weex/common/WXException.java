// Stand-in for Weex's checked WXException, thrown by uni-app's module registration. Plain.
package com.taobao.weex.common;

public class WXException extends Exception {
    public WXException(String message) {
        super(message);
    }
}
