/*
 * Parses a JSON response with Gson into a FormInfo under obj; parse errors from Gson are not
 * caught here.
 */
package com.welveza.followup.domain;

import com.google.gson.Gson;

public class FormJsonResult {

    private FormInfo obj;

    public static FormJsonResult parse(String json) {
        return new Gson().fromJson(json, FormJsonResult.class);
    }

    public FormInfo getObj() {
        return obj;
    }

    public void setObj(FormInfo obj) {
        this.obj = obj;
    }
}
