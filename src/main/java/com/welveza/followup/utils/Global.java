/*
 * Process-wide static state shared by every caller: two manual strings, a friend type, a message
 * count, a share flag, the last synchronize time, a count of sync-down rounds and two string
 * lists. Nothing here is locked, so values set on one thread are read as-is on others.
 */
package com.welveza.followup.utils;

import java.util.ArrayList;

@Deprecated
public class Global {
    private static String manualUP = "";

    public static String getManualDOWN() {
        return manualDOWN;
    }

    public static void setManualDOWN(String manualDOWN) {
        Global.manualDOWN = manualDOWN;
    }

    private static String manualDOWN = "";

    public static String getManualUP() {
        return manualUP;
    }

    public static void setManualUP(String manualUP) {
        Global.manualUP = manualUP;
    }

    private static String lastSynchronizeTime = "";

    private static String friendType = "";

    public static String getFriendType() {
        return friendType;
    }

    public static void setFriendType(String friendType) {
        Global.friendType = friendType;
    }

    public static int getMessageSize() {
        return messageSize;
    }

    public static void setMessageSize(int messageSize) {
        Global.messageSize = messageSize;
    }

    private static int messageSize;
    private static boolean isShare;

    public static boolean isShare() {
        return isShare;
    }

    public static void setIsShare(boolean share) {
        isShare = share;
    }

    public static String getLastSynchronizeTime() {
        return lastSynchronizeTime;
    }

    public static void setLastSynchronizeTime(String lastSynchronizeTime) {
        Global.lastSynchronizeTime = lastSynchronizeTime;
    }
    /**
     * Public and mutable, so callers read and change this list directly.
     */
    public static ArrayList<String> AsyncTaskSize = new ArrayList<>();

    public static boolean isSynchronizing() {
        // Any non-blank last synchronize time counts as synchronizing; setting it back to an empty
        // string ends that state.
        return StringUtils.isNotBlank(getLastSynchronizeTime());
    }

    private static ArrayList<String> uploadingList = new ArrayList<>();

    private static int syncDownTime;

    public static void resetSyncDownTime(){
        syncDownTime = 0;
    }

    public static void increaseSyncDownTime(){
        ++syncDownTime;
    }

    public static boolean shouldResetLastSyncTimeStamp(){
        // Counts 0 to 4 give false and 5 or more give true, so five increaseSyncDownTime calls
        // since the last reset reach the threshold.
        return syncDownTime >= 5;
    }

    public static void removeUidFromUploadList(String uid){
        // Removes only the first equal entry; a uid not in the list leaves it unchanged.
        uploadingList.remove(uid);
    }
}
