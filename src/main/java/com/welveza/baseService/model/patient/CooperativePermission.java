package com.welveza.baseService.model.patient;

/**
 * Permission values. Each constant's meaning is in its trailing comment.
 */
public enum  CooperativePermission {
    CREATE_CHILD,//建子档
    CREATE_PATIENT,//建档
    ENABLE_COOPERATE,//开启协作
    EDIT//编辑
}
