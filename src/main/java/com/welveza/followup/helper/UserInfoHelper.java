/*
 * Gives the current department name and its id through one lazily created instance bound to the
 * application object. The name comes from the saved parent name in shared preferences, falling
 * back to UserSystemUtil when that is blank. The id is looked up by that name through
 * MediacalspecialityDao.
 */
package com.welveza.followup.helper;

import android.content.Context;

import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.dao.MediacalspecialityDao;
import com.welveza.followup.utils.MySharedPreferences;
import com.welveza.followup.utils.StringUtils;
import com.welveza.followup.utils.UserSystemUtil;

@Deprecated
public class UserInfoHelper {

    private static UserInfoHelper instance;

    private Context applicationContext;

    private UserInfoHelper(Context context) {
        this.applicationContext = context;
    }

    public static UserInfoHelper getInstance() {
        // Created on the first call with the application instance, so later calls return the same
        // object.
        if (instance == null) {
            instance = new UserInfoHelper(XSLApplicationLike.getInstance());
        }
        return instance;
    }

    public String getDepartment() {
        String parentname = MySharedPreferences.getParentname(applicationContext);
        // A null, empty or whitespace-only saved name counts as missing and triggers the fallback.
        if (StringUtils.isNotBlank(parentname)) {
            return parentname;
        } else {
            return UserSystemUtil.getDepartName();
        }
    }


    /**
     * 获取最新的科室 id
     *
     * @return String
     */
    public String getLastDepartmentId() {
        // Resolves the current department name first, then maps it to an id, so the id follows
        // whichever name source getDepartment chose.
        return this.getDepartmentId(this.getDepartment());
    }


    public String getDepartmentId(String department) {
        return MediacalspecialityDao.getInstance(XSLApplicationLike.getInstance()).getDepartmentIdByName(department);
    }

}
