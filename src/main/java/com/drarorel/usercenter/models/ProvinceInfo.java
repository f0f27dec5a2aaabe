/*
 * List model for a province, with getDataType returning 0.
 */
package com.drarorel.usercenter.models;

public class ProvinceInfo extends BaseListModel {
    @Override
    public int getDataType() {
        return 0;
    }
}
