/*
 * Packs several permission flags into one int, one bit per flag, with checks that test a single
 * bit and helpers that set or clear bits.
 */
package com.welveza.utils;

public class AuthUtil {

    public static int COOPERATION = 1;
    public static int NEWPATION = 1 << 1;
    public static int CREATE_TEAM = 1 << 2; // 新建团队

    public static int OTHER = 1 << 3;

    public static boolean isCooperation(int auth){
        return (auth & COOPERATION)== COOPERATION;
    }

    public static boolean isNewPatient(int auth){
        return (auth & NEWPATION) == NEWPATION;
    }

    public static boolean isCreateTeam(int auth){
        return (auth & CREATE_TEAM) == CREATE_TEAM;
    }

    /**
     * Example: append(1, 4) gives 5, and isCreateTeam(5) is true while isNewPatient(5) is false.
     * delete(5, 4) gives 1.
     */
    public static int append(int auth, int target){
        return auth | target;
    }


    public static int delete(int auth, int target){
        return auth & ~target ;
    }
}
