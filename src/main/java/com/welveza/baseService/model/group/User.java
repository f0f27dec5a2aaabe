package com.welveza.baseService.model.group;

import java.util.List;

/**
 * A team member: name, avatar, hospital and whether they created the team.
 */
public class User {
    private int id;
    private String name;
    private String avatar;
    private boolean isCreator;
    private HospitalBean hospital;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public HospitalBean getHospital() {
        return hospital;
    }

    public void setHospital(HospitalBean hospital) {
        this.hospital = hospital;
    }

    public boolean isIsCreator() {
        return isCreator;
    }

    /**
     * The member's hospital, departments and professional title.
     */
    public static class HospitalBean {
        private String name;
        private List<NameBean> departments;
        private NameBean title;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<NameBean> getDepartments() {
            return departments;
        }

        public void setDepartments(List<NameBean> departments) {
            this.departments = departments;
        }

        public NameBean getTitle() {
            return title;
        }

        public void setTitle(NameBean title) {
            this.title = title;
        }

    }

    /**
     * A named item (department or title).
     */
    public static class NameBean {
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

    }

}
