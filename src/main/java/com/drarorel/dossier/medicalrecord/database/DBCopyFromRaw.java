/*
 * Copies the bundled raw resource cases_system into the app's databases directory as
 * cases_system.db. Returns true after the copy finishes, and false if any step throws.
 */
package com.drarorel.dossier.medicalrecord.database;

import android.content.Context;

import com.drarorel.dossier.R;
import com.drarorel.dossier.medicalrecord.config.DBConfig;
import com.drarorel.dossier.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 从raw中拷贝数据库到系统数据库目录下
 * 
 */
public class DBCopyFromRaw
{
    /**
     * 作用：从raw目录把数据库文件拷贝到手机系统的database目录下
     */
    public boolean readDbFromRaw(Context context)
    {
        FileOutputStream fos = null;
        InputStream is = null;
        String path = context.getApplicationContext().getFilesDir()
                .getAbsolutePath();
        // Drops the last path segment of the files directory, so /data/data/pkg/files becomes
        // /data/data/pkg/databases/.
        String dir = path.substring(0, path.lastIndexOf("/")) + "/databases/";
        File dbDir = new File(dir);
        if (!dbDir.exists())
        {
            dbDir.mkdirs();
        }
        try
        {
            is = context.getResources().openRawResource(R.raw.cases_system);
            // FileOutputStream truncates an existing file, so each call overwrites any earlier
            // copy.
            fos = new FileOutputStream(dir + DBConfig.DBNAME_CASES_SYSTEM);
            byte[] buffer = new byte[8192];
            int count = 0;
            // read returns -1 at end of stream, which ends the loop.
            while ((count = is.read(buffer)) > 0)
            {
                fos.write(buffer, 0, count);
            }
            // The finally block closes both streams before the caller gets true.
            return true;
        }
        catch (Exception e)
        {
            LogUtil.e("DBCopyFromRaw", "", e);
        }
        finally
        {
            try
            {
                if (fos != null)
                {
                    fos.close();
                }
                if (is != null)
                {
                    is.close();
                }
            }
            catch (IOException e)
            {
               e.printStackTrace();
            }
        }
        return false;
    }
}
