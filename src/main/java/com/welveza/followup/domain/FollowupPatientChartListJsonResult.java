/*
 * Parses the follow-up form list response with fastjson, which fills obj.form with
 * FollowupPatientChart entries. forDemo supplies bundled demo JSON from the app assets that can be
 * passed to parse in place of a server response.
 */
package com.welveza.followup.domain;

import com.alibaba.fastjson.JSON;
import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.db.AssertHelper;

import java.util.List;

/**
 * 随访表单列表的返回结果
 */
public class FollowupPatientChartListJsonResult extends BaseJsonResult{

    private FollowupPatientChartList obj;

    public static FollowupPatientChartListJsonResult parse(String json) {
        return JSON.parseObject(json, FollowupPatientChartListJsonResult.class);
    }

    /**
     * Returns only the raw JSON text read from the asset path through the application instance, so
     * callers still run parse on it.
     */
    public static String forDemo() {
        return AssertHelper.getStringFromAssert(XSLApplicationLike.getInstance(), "followup_demo_data/chart_list");
    }

    public FollowupPatientChartList getObj() {
        return obj;
    }

    public void setObj(FollowupPatientChartList obj) {
        this.obj = obj;
    }

    /**
     * A non-static inner class, so each instance is tied to an enclosing result object; form is
     * null when the JSON has no form array.
     */
    public class FollowupPatientChartList {
        private List<FollowupPatientChart> form;

        public List<FollowupPatientChart> getForm() {
            return form;
        }

        public void setForm(List<FollowupPatientChart> form) {
            this.form = form;
        }
    }

}
