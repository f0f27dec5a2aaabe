/*
 * Gson fills this from the data part of the patient-usage check reply, which VideoService wraps in
 * BaseResultBean and VideoTool unwraps before callers see it.
 */
package io.pelvano.gopro.bean;

import java.util.List;

public class CheckPatientUsedBean {

    /**
     * 已经制作过的病例id列表
     */
    private List<Integer> usedPatientIds;

    public List<Integer> getUsedPatientIds() {
        return usedPatientIds;
    }

    public void setUsedPatientIds(List<Integer> usedPatientIds) {
        this.usedPatientIds = usedPatientIds;
    }

    @Override
    public String toString() {
        return "CheckPatientUsedBean{" +
                "usedPatientIds=" + usedPatientIds +
                '}';
    }
}
