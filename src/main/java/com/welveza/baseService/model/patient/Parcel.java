package com.welveza.baseService.model.patient;

import com.alibaba.fastjson.JSONObject;
import java.io.Serializable;

/**
 * Carries a patient's JSON between screens as a Serializable extra.
 */
public class Parcel implements Serializable {
    private JSONObject obj;

    public JSONObject getObj() {
        return obj;
    }

    public Parcel(JSONObject obj) {
        this.obj = obj;
    }
}
