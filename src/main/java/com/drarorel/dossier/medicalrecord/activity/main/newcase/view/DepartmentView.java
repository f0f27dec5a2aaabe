package com.drarorel.dossier.medicalrecord.activity.main.newcase.view;

import android.app.Activity;
import android.app.AlertDialog;

import com.drarorel.dossier.dao.MediacalspecialityDao;

import java.util.Arrays;

/**
 * Picks a department from the speciality dictionary (cases_system.db): first the main
 * departments, then, where it has any, one of the chosen department's sub-departments.
 */
public class DepartmentView {

    public void showDepartment(String title, OnSelectDepartmentListener listener, Activity activity, String currentValue) {
        MediacalspecialityDao dao = MediacalspecialityDao.getInstance(activity);
        showList(activity, title, toStrings(dao.getAllDepartments()), currentValue, department -> {
            String id = dao.getDepartmentIdByName(department);
            String[] subDepartments = id == null ? new String[0] : toStrings(dao.getSubDepartmentByParentId(id));
            if (subDepartments.length == 0) {
                listener.onSelect(department);
            } else {
                showList(activity, department, subDepartments, currentValue, listener);
            }
        });
    }

    private static void showList(Activity activity, String title, String[] items, String currentValue,
                                 OnSelectDepartmentListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setSingleChoiceItems(items, Arrays.asList(items).indexOf(currentValue), (dialog, which) -> {
                    dialog.dismiss();
                    listener.onSelect(items[which]);
                })
                .show();
    }

    private static String[] toStrings(Object[] values) {
        String[] strings = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            strings[i] = String.valueOf(values[i]);
        }
        return strings;
    }

    public interface OnSelectDepartmentListener {
        void onSelect(String department);
    }
}
