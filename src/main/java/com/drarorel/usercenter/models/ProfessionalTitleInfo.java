/*
 * List model for a professional title, with getDataType returning 4.
 */
package com.drarorel.usercenter.models;

public class ProfessionalTitleInfo extends BaseListModel {
    @Override
    public int getDataType() {
        return 4;
    }
}
