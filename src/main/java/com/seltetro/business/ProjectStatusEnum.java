/*
 * Holds project and user status values as string constants inside two annotation types with source
 * retention, so the annotations leave nothing in compiled classes while the constants stay usable.
 */
package com.seltetro.business;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ProjectStatusEnum {

    /**
     * 项目状态
     *
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface projectStatus {
        String PROJECT_STATUS_GOING = "进行中";
        String PROJECT_STATUS_PAUSE = "暂停" ;
        String PROJECT_STATUS_STOP = "终止" ;
        String PROJECT_STATUS_DELETE = "已删除" ;
    }


    /**
     * 用户状态
     *
     */

    @Retention(RetentionPolicy.SOURCE)
    public @interface userStatus {
        String USER_STATUS_NOEMAL = "正常";
        String USER_STATUS_DELETE = "删除";
    }

}
