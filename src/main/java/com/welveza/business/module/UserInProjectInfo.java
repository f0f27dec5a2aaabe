package com.welveza.business.module;

/**
 * Whether the user belongs to a project; the answer carries its own result flag and reason.
 */
public class UserInProjectInfo {
    private boolean result;
    private String reason;
    private Data data;

    public boolean isResult() {
        return result;
    }

    public String getReason() {
        return reason;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String projectName;

        public String getProjectName() {
            return projectName;
        }
    }
}
