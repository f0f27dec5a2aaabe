/*
 * Permission names that a patient cooperation can grant or check.
 */
package com.welveza.patientMedPlus.loadData;

public enum  CooperativePermission {
    CREATE_CHILD,
    CREATE_PATIENT,
    ENABLE_COOPERATE, //允许创建协同
    EDIT // 协同中允许编辑
}
