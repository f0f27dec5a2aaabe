/*
 * Resolves the current user's department name and id through a lazily created singleton that holds
 * the application context. The name comes from a custom value in MySharedPreferences when that
 * value is non-blank, and from UserSystemUtil otherwise. The id is then looked up by that name in
 * MediacalspecialityDao.
 */
package com.drarorel.dossier.helpers;

import android.content.Context;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.dao.MediacalspecialityDao;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;

@Deprecated
public class UserInfoHelper {
    private static UserInfoHelper instance;
    private Context applicationContext;

    private UserInfoHelper(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * Created on the first call with the application instance; later calls reuse that context.
     */
    public static UserInfoHelper getInstance() {
        if (instance == null) {
            instance = new UserInfoHelper(XSLApplicationLike.getInstance());
        }
        return instance;
    }


    public String getDepartment() {
        String customDepartment = MySharedPreferences.getParentname(applicationContext);
        if (StringUtils.isNotBlank(customDepartment)) {
            return customDepartment;
        } else {
            return UserSystemUtil.getDepartName();
        }
    }

    public String getLastDepartmentId() {
        return getDepartmentId(getDepartment());
    }

    public String getDepartmentId(String name) {
        return MediacalspecialityDao.getInstance(XSLApplicationLike.getInstance()).getDepartmentIdByName(name);
    }
}
