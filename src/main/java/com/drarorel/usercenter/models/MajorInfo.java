/*
 * List model for a major, with getDataType returning 6.
 */
package com.drarorel.usercenter.models;

public class MajorInfo extends BaseListModel {
    @Override
    public int getDataType() {
        return 6;
    }
}
