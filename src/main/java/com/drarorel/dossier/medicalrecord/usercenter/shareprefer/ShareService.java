/*
 * Base class that gives preference-backed services a check which throws a RuntimeException when
 * their preferences are null.
 */
package com.drarorel.dossier.medicalrecord.usercenter.shareprefer;

import android.content.SharedPreferences;

public abstract class ShareService
{
    protected void CheckSharePreferrence(SharedPreferences sp)
    {
        if (null == sp)
        {
            throw new RuntimeException();
        }
    }
}
