/*
 * Holds the common fields of a JSON response and offers static checks that read those fields
 * straight from a raw response string. Each check returns false or a fallback text on blank or
 * unparsable input rather than throwing.
 */
package com.welveza.followup.domain;

import com.welveza.followup.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseJsonResult {
    public String jsonType;

    public String reason;

    public int numRows;

    public String serverTime;

    public boolean result;

    public static boolean isValid(String obj) {
        if (StringUtils.isBlank(obj)) {
            return false;
        }
        try {
            JSONObject object = new JSONObject(obj);
            // JSONObject.get throws when "obj" is missing, which lands in the catch, and it
            // returns JSONObject.NULL rather than null for a JSON null, so this is true whenever
            // the key exists.
            return null != object.get("obj");
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

    }

    public static boolean isSuccessful(String json) {
        if (StringUtils.isBlank(json))
            return false;

        try {
            JSONObject object = new JSONObject(json);
            // getBoolean also accepts the strings "true" and "false"; a missing or non-boolean
            // value throws and yields false.
            return object.getBoolean("result");
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static String getFailReason(String json) {
        if (StringUtils.isBlank(json))
            return "unknow";

        try {
            JSONObject object = new JSONObject(json);
            // A missing "reason" throws and falls back to a placeholder text, as blank input does.
            String reason = object.getString("reason");
            return reason;
        } catch (JSONException e) {
            e.printStackTrace();
            return "unkonw";
        }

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

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getServerTime() {
        return serverTime;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

}
