/*
 * Parses a JSON response with fastjson into a list of FollowupResource entries under obj. The list
 * is null when the JSON has no obj field.
 */
package com.welveza.followup.domain;

import com.alibaba.fastjson.JSON;
import com.welveza.followup.model.FollowupResource;

import java.util.List;

public class FollowupResourcesJsonResult {

    private List<FollowupResource> obj;

    public static FollowupResourcesJsonResult parse(String json) {
        return JSON.parseObject(json, FollowupResourcesJsonResult.class);
    }

    public List<FollowupResource> getObj() {
        return obj;
    }

    public void setObj(List<FollowupResource> obj) {
        this.obj = obj;
    }
}
