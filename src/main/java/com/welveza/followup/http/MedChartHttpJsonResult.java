/*
 * Gson-mapped envelope for MedChart responses: status flags, a reason, an error code and server
 * metadata around a generic payload in obj. GsonConverterFactory.create() maps JSON keys to these
 * field names as written. A missing boolean stays false, so a response without a result key counts
 * as failed. The operators in this package decide success from result alone and either unwrap obj
 * or raise reason.
 */
package com.welveza.followup.http;

public class MedChartHttpJsonResult<T> {

    /**
     * Not read by the operators in this package; success there depends on isResult().
     */
    private boolean succeed;
    /**
     * The flag the operators test: true forwards obj, false turns a non-blank reason into the
     * error message.
     */
    private boolean result;
    private int numRows;
    private String serverTime;
    private String reason;
    private String rawReason;
    private String errorCode;

    private String jsonType;
    // 服务器返回参数内容
    private T obj;

    public String getRawReason() {
        return rawReason;
    }

    public void setRawReason(String rawReason) {
        this.rawReason = rawReason;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public boolean isSucceed() {
        return succeed;
    }

    /**
     * Returns this for chaining, but as the raw type, so the payload type parameter is lost on the
     * returned reference.
     */
    public MedChartHttpJsonResult setSucceed(boolean succeed) {
        this.succeed = succeed;
        return this;
    }

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public String getServerTime() {
        return serverTime;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getJsonType() {
        return jsonType;
    }

    public void setJsonType(String jsonType) {
        this.jsonType = jsonType;
    }

    public int getNumRows() {
        return numRows;
    }

    public void setNumRows(int numRows) {
        this.numRows = numRows;
    }

    public T getObj() {
        return obj;
    }

    public void setObj(T obj) {
        this.obj = obj;
    }
}
