/*
 * Loads every row of t_emoji from the resource database opened by ResourceDatabaseManage into
 * StickerBean objects, one per row, in the order the query returns them. The method has three
 * outcomes: an empty list when no database is available, the filled list on success, and null when
 * the query or reading throws.
 */
package com.welveza.followup.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welveza.baseService.ResourceDatabaseManage;
import com.welveza.followup.followupChatPlus.followupChatMessage.StickerBean;

import java.util.ArrayList;
import java.util.List;

public class StickerDBHelp {
    public  static List<StickerBean> queryStickers() {
        List<StickerBean> stickerBeans = new ArrayList<>();
        SQLiteDatabase db = ResourceDatabaseManage.openDB();

        StickerBean bean = null;
        // A missing database gives an empty list, unlike the null returned when the query fails.
        if (db == null) {
            return stickerBeans;
        } else {
            Cursor cursor;
            try {
                cursor = db.rawQuery(" select ID, EMOJI_NAME, EMOJI_URL from t_emoji", null);
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndex("ID"));
                    String emojiName = cursor.getString(cursor.getColumnIndex("EMOJI_NAME"));
                    String emojiUrl = cursor.getString(cursor.getColumnIndex("EMOJI_URL"));
                    bean = new StickerBean();
                    bean.setId(id);
                    bean.setEmoName(emojiName);
                    bean.setEmoUrl(emojiUrl);

                    stickerBeans.add(bean);
                }
                cursor.close();
                return stickerBeans;
            } catch (Exception e) {
                e.printStackTrace();
                // Callers must therefore handle both null and an empty list.
                return null;
            }
        }

    }
}
