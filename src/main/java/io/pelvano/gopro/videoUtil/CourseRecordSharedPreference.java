/*
 * Stores whether the recording guide should be shown, as a boolean in the private
 * "course_recorder" preferences file. It reads true until setIsShowGuide writes false, so the
 * guide shows on first use.
 */
package io.pelvano.gopro.videoUtil;

import android.content.Context;
import android.content.SharedPreferences;

public class CourseRecordSharedPreference {
    private static final String COURSE_RECORD = "course_recorder";
    private static final String UPLOAD_CONTEXT = "uploadContext_";
    private static final String IS_SHOW_GUIDE = "isShowGuide";

    public static boolean isShowGuide(Context context) {
        return context.getSharedPreferences(COURSE_RECORD,
                Context.MODE_PRIVATE).getBoolean(IS_SHOW_GUIDE, true);
    }

    public static void setIsShowGuide(Context context, boolean value) {
        SharedPreferences sp = context.getSharedPreferences(COURSE_RECORD, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(IS_SHOW_GUIDE, value);
        // apply writes to disk in the background; a read right after already sees the new value in
        // memory.
        editor.apply();
    }
}
