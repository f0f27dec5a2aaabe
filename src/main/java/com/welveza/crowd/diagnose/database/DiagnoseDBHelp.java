/*
 * Looks up standard disease entries whose name contains a search key, one page at a time, and maps
 * each row's code and name into a DiagnoseBean.
 */
package com.welveza.crowd.diagnose.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welveza.baseService.ResourceDatabaseManage;
import com.welveza.crowd.diagnose.bean.DiagnoseBean;

import java.util.ArrayList;
import java.util.List;

public class DiagnoseDBHelp {


    public static List<DiagnoseBean> queryDiagnose(String key, int nowPage, int pageSize) {
        List<DiagnoseBean> diagnoseBeanList = new ArrayList<>();

        SQLiteDatabase database = ResourceDatabaseManage.openDB();
        if (database == null) {
            return diagnoseBeanList;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(" select ICD10_CODE,STANDARD_NAME from t_disease_standard ");
        sb.append(" where STANDARD_NAME like ? ");
        // Pages are zero-based: nowPage 2 with pageSize 20 gives limit 40,20, which is rows 41 to
        // 60.
        sb.append(" limit " + nowPage * pageSize + "," + pageSize);

        try {
            // The key is wrapped in % wildcards and bound as an argument, so it matches anywhere
            // in the name.
            Cursor cursor = database.rawQuery(sb.toString(), new String[]{"%" + key + "%"});
            while (cursor.moveToNext()) {
                String pathemaCode = cursor.getString(cursor.getColumnIndex("ICD10_CODE"));
                String pathema = cursor.getString(cursor.getColumnIndex("STANDARD_NAME"));

                DiagnoseBean diagnose = new DiagnoseBean();
                diagnose.setPathemaCode(pathemaCode);
                diagnose.setPathemaName(pathema);
                diagnoseBeanList.add(diagnose);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while querying or reading yields null, unlike the empty list returned
            // when no database opens.
            return null;

        }

        return diagnoseBeanList;
    }


}
