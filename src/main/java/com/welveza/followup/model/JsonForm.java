/*
 * Extracts a list of Form objects from a JSON response string using fastjson.
 */
package com.welveza.followup.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class JsonForm {
    // 解析 json 中 "obj" 字段的表单列表
    public static List<Form> getFormList(String json) {
        List<Form> list = new ArrayList<>();
        try {
            // A plain substring check, so text lacking "obj" returns the empty list. A failure
            // before the assignment also leaves the empty list as the result.
            if (json.contains("obj")) {
                JSONObject jsonObject = JSONObject.parseObject(json);
                JSONArray array = JSONArray.parseArray(jsonObject.getString("obj"));
                list = JSON.parseArray(array.toJSONString(), Form.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
