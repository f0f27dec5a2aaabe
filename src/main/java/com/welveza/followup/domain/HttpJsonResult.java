/*
 * Parses the server's common JSON envelope into a result with a flag, a reason, an error code and
 * metadata, plus a payload obj of type T. A caller creates an anonymous subclass that fixes T, and
 * the constructor then parses the text, converting obj to T by simple wrapper-type parsing or
 * Gson, and storing the raw string when conversion throws. Blank or malformed input never throws
 * from the constructor; it sets result false and a reason. The static helpers check or extract
 * values without building an instance, including the nested resultObj layout.
 */
package com.welveza.followup.domain;

import com.google.gson.Gson;
import com.welveza.followup.utils.StringUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：实现Http协议的统一Json返回数据处理
 */
public abstract class HttpJsonResult<T> {


    /**
     * Fields are public and also have setters; the constructor fills them through the setters.
     */
    public T obj;
    public String reason;
    public String rawReason;
    public boolean result;
    public String jsonType;
    public int numRows;
    public String serverTime;
    public String requestUserID;//当前用户ID
    public String errorCode;

    /**
     * 处理返回的json,
     * 0泛型处理T:任意基本类型,字符串类型,对象
     * 1json中..T 里对应T类型的子节点（注意各个字段名称保持一致"reason","rawReason",..,"obj"）
     *
     * @param json 后台返回的json
     */
    public HttpJsonResult(String json) {
        try {
            // Blank input stops here with result false, so every field other than reason and
            // result keeps its default.
            if (StringUtils.isBlank(json)) {
                setReason("返回为空");
                setResult(false);
                return;
            }

            //obj可能对象，可能是字符串，可能是null
            JSONObject jsonObject = new JSONObject(json);
            // A JSON null or a missing obj becomes the empty string and skips conversion, leaving
            // obj null; a nested object comes back as its JSON text.
            String objString = jsonObject.isNull("obj") ? "" : jsonObject.optString("obj");
            if (StringUtils.isNotBlank(objString)) {//取对应Obj的字符串，不需要管是对象还是什么
                try {
                    // getTtype is called inside this try, so a subclass that does not fix T, or
                    // any conversion error, falls through to the string fallback below.
                    obj = handleBaseType(getTtype(), objString);
                } catch (Exception e) {
                    // Generics are erased, so this cast is not checked here; obj can hold a String
                    // while T names another type, and the mismatch only shows when a caller uses
                    // it as T.
                    obj = (T) objString;//解析失败时按字符串处理
                }
            }
            setJsonType(jsonObject.optString("jsonType"));
            // Missing metadata takes defaults: numRows 0, result false, and the empty string for
            // the text fields.
            setNumRows(jsonObject.optInt("numRows", 0));
            setReason(jsonObject.optString("reason"));
            setRawReason(jsonObject.optString("rawReason"));
            setResult(jsonObject.optBoolean("result"));
            setServerTime(jsonObject.optString("serverTime"));
            setRequestUserID(jsonObject.optString("requestUserID"));//当前用户ID
            setErrorCode(jsonObject.optString("errorCode"));


        } catch (JSONException e) {
            e.printStackTrace();
            setReason("返回结果非法json");
            setResult(false);
        }
    }


    /**
     * 只需要知道是否成功时调用此方法。
     *
     * @param json
     * @return result是否为真
     */
    public static boolean isSuccessful(String json) {
        if (StringUtils.isBlank(json)) {
            return false;
        }

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
            // Any JSONException, including a missing result key or a value that cannot be read as
            // a boolean, ends in the false return below.
            return jsonObject.getBoolean("result");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 解析json中"obj"节点为指定类型
     * 如果格式为 {"resultObj": {"result": false,"reason": "提交失败"},"reason": "返回结果非法json","result": false}
     * 这种请调用parse(String json,String key,Type type)
     *
     * @param json
     * @param type new TypeToken<T>(){}.getType();
     * @param <T>
     * @return 返回的对象，解析失败返回null
     */
    @Deprecated
    public static <T> T parse(String json, Type type) {

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
            // get throws when obj is missing, which leads to the null return; Gson syntax errors
            // are not JSONException and reach the caller.
            String jsonString = jsonObject.get("obj").toString();
            return new Gson().fromJson(jsonString, type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 本方法特定用于返回格式为
     * {"resultObj": {"result": false,"reason": "提交失败"},"reason": "返回结果非法json","result": false}
     *
     * @param json
     * @param key  resultObj中要解析的节点名
     * @param type new TypeToken<T>(){}.getType();
     * @param <T>
     * @return 返回的对象，resultObj中result为false或解析失败时返回null
     */
    @Deprecated
    public static <T> T parse(String json, String key, Type type) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
            // The resultObj node is turned back into text and parsed again as its own object
            // before result and key are read from it.
            String resultObj = jsonObject.get("resultObj").toString(); //取得resultObj
            JSONObject resultObjJsonObject = new JSONObject(resultObj);
            boolean result = resultObjJsonObject.getBoolean("result");
            // When the nested result is false the method falls through to return null without
            // reading key.
            if (result) {
                String jsonString = resultObjJsonObject.get(key).toString();
                return new Gson().fromJson(jsonString, type);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 本方法特定用于返回格式为
     * {"resultObj": {"result": false,"reason": "提交失败"},"reason": "返回结果非法json","result": false}
     *
     * @param json
     * @return resultObj中result是否为真
     */
    @Deprecated
    public static boolean isObjectResultSucess(String json) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
            // A missing resultObj or missing nested result gives false through the catch.
            String resultObj = jsonObject.get("resultObj").toString(); //取得resultObj
            JSONObject resultObjJsonObject = new JSONObject(resultObj);
            boolean result = resultObjJsonObject.getBoolean("result");
            if (result) {
                return resultObjJsonObject.getBoolean("result");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public T getObj() {
        return obj;
    }

    public void setObj(T obj) {
        this.obj = obj;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getRawReason() {
        return rawReason;
    }

    public void setRawReason(String rawReason) {
        this.rawReason = rawReason;
    }

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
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

    public String getServerTime() {
        return serverTime;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

    public String getRequestUserID() {
        return requestUserID;
    }

    public void setRequestUserID(String requestUserID) {
        this.requestUserID = requestUserID;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * 获得泛型T的Type类型，需由匿名子类确定T.
     *
     * @return T的Type
     */
    private Type getTtype() {
        // Reads the first type argument of the direct superclass, so it works for an anonymous
        // subclass such as new HttpJsonResult<Foo>(json){}; a raw subclass yields a
        // ClassCastException that the constructor handles as a conversion failure.
        return ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }


    /**
     * 基本类型的特殊处理
     *
     * @param ttype 期望类型
     * @param value 获取的相应字符串
     * @return 某一基本类型
     */
    public T handleBaseType(Type ttype, String value) {
        // Compares against the wrapper classes only, so a T given as another type goes to Gson;
        // for example, Integer with "12" gives 12, while "abc" throws NumberFormatException and
        // the constructor keeps the raw string.
        if (String.class.equals(ttype)) {
            return (T) value;
        } else if (Float.class.equals(ttype)) {
            return (T) Float.valueOf(value);
        } else if (Integer.class.equals(ttype)) {
            return (T) Integer.valueOf(value);
        } else if (Double.class.equals(ttype)) {
            return (T) Double.valueOf(value);
        } else if (Boolean.class.equals(ttype)) {
            // Boolean.valueOf does not throw; any text other than "true", ignoring case, gives
            // false.
            return (T) Boolean.valueOf(value);
        } else {
            // All other types, including lists and model classes, are parsed by Gson from the obj
            // text.
            return new Gson().fromJson(value, ttype);
        }
    }


}
