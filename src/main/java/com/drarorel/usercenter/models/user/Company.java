package com.drarorel.usercenter.models.user;

import java.util.List;

/**
 * The employer of a company user: its name, the department path (outermost first) and the job
 * title.
 */
public class Company {
    private String companyName;
    private List<Department> departments;
    private Title title;

    public String getCompanyName() {
        return companyName;
    }

    public List<Department> getDepartments() {
        return departments;
    }

    public Title getTitle() {
        return title;
    }
}
