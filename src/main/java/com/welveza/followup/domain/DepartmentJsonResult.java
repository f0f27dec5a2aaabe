/*
 * Parses a department list response with fastjson into the common response fields plus a list of
 * department entries, returning null when parsing throws.
 */
package com.welveza.followup.domain;

import com.drarorel.usercenter.models.DepartmentInfo;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

public class DepartmentJsonResult extends BaseJsonResult {
    /**
     * Starts empty and stays empty when the JSON carries no data key.
     */
    private List<DepartmentInfo> data = new ArrayList<>();

    public static DepartmentJsonResult parse(String json) {

        DepartmentJsonResult result = null;

        try {
            result = JSON.parseObject(json, DepartmentJsonResult.class);

        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    public List<DepartmentInfo> getData() {
        return data;
    }

    public void setData(List<DepartmentInfo> data) {
        this.data = data;
    }
}
