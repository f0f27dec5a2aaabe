/*
 * Records, per user, which guidance sections are done, keeping one boolean per section name in a
 * SharedPreferences file keyed by the current user id; neverByUser stays true for a section until
 * markAsDoneByUser stores true for it.
 */
package com.welveza.utils;

import android.content.SharedPreferences;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.util.UserSystemUtil;

public class UserGuidanceHelper {

    public static final String SAVE_FORM_TO_RECORD = "SaveFormToRecord";
    public static final String CHAT_PAGE = "ChatPage";

    public static boolean neverByUser(String section) {
        SharedPreferences sp = XSLApplicationLike.getInstance().getSharedPreferences(keyForUser(), 0);
        boolean byUser = sp.getBoolean(section, false);
        return !byUser;
    }

    public static void markAsDoneByUser(String section) {
        SharedPreferences sp = XSLApplicationLike.getInstance().getSharedPreferences(keyForUser(), 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(section, true);
        editor.apply();
    }

    private static String keyForUser() {
        // For example, user id 42 gives the preferences file "Section_42".
        return String.format("Section_%s", UserSystemUtil.getCurrentUserId());
    }
}
