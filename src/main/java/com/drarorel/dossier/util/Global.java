/*
 * Keeps sync state in static fields shared by the whole process: a last-synchronize time string
 * whose non-blank value means a sync is under way, two manual strings, and a count of sync down
 * times that callers raise and reset.
 */
package com.drarorel.dossier.util;

@Deprecated
public class Global {

    /**
     * Current synchronized timestamp
     */
    private static String lastSynchronizeTime = "";

    /**
     * Counts the increases since the last reset, starting at 0.
     */
    private static int syncDownTime;

    private static String manualUP = "";

    private static String manualDOWN = "";

    public static String getManualDOWN() {
        return manualDOWN;
    }

    public static void setManualDOWN(String manualDOWN) {
        Global.manualDOWN = manualDOWN;
    }

    public static String getManualUP() {
        return manualUP;
    }

    public static void setManualUP(String manualUP) {
        Global.manualUP = manualUP;
    }

    public static String getLastSynchronizeTime() {
        return lastSynchronizeTime;
    }

    public static void setLastSynchronizeTime(String synchronizeTime) {
        Global.lastSynchronizeTime = synchronizeTime;
    }

    public static boolean isSynchronizing() {
        return StringUtils.isNotBlank(getLastSynchronizeTime());
    }

    public static void resetSyncDownTime() {
        syncDownTime = 0;
    }

    /**
     * The increase of down times of synchronize
     */
    public static void increaseSyncDownTime() {
        syncDownTime++;
    }

    /**
     * True once the count reaches 5, e.g. after five increases with no reset between them.
     */
    public static boolean shouldResetLastSyncTimeStamp() {
        return syncDownTime >= 5;
    }
}
