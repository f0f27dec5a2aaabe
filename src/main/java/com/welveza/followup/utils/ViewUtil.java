/*
 * Groups independent static helpers. They cover soft keyboard control, a process-wide
 * soft-referenced string cache, Chinese character and pinyin checks, and dp-to-pixel conversion.
 * Others serialize objects to files, split age text into a number and a unit, and remove a name
 * from the comma-separated tag list in MySharedPreferences. The two file methods are synchronized
 * on the class, so within the process a write and a read never run at the same time.
 */
package com.welveza.followup.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.welveza.followup.application.XSLApplicationLike;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;

public class ViewUtil {
    /**
     * Answers through InputMethodManager.isActive, that is, whether the view is the input method's
     * current target.
     */
    public static boolean isShowKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm.isActive(view);

    }

    // 关闭虚拟键盘
    public static void closeKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // 隐藏虚拟软件盘
        imm.hideSoftInputFromWindow(view.getWindowToken(),
                0);
    }

    // 切换虚拟键盘
    public static void showKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the current state, so this call hides a keyboard that is already
        // showing.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public final static String SOFT_OPEN = "open";
    public final static String SOFT_CLOSE = "close";

    /**
     * Shows or hides the keyboard for the field 300 ms later on a Timer thread. Only a status
     * equal to SOFT_OPEN shows it; any other value hides it. The timer cancels itself after its
     * single run.
     */
    public static void KeyBoard(final EditText txtSearchKey, final String status) {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask()
        {
            @Override
            public void run() {
                InputMethodManager m = (InputMethodManager) txtSearchKey
                        .getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);

                if (status.equals(SOFT_OPEN))
                    m.showSoftInput(txtSearchKey,
                            InputMethodManager.SHOW_IMPLICIT);
                else
                    m.hideSoftInputFromWindow(txtSearchKey.getWindowToken(), 0);
                timer.cancel();
            }
        }, 300);
    }

    /**
     * Values are held through SoftReference, so the garbage collector may clear cached strings
     * under memory pressure; nothing else ever evicts an entry.
     */
    private static HashMap<String, SoftReference<String>> DagnoseMap = new HashMap<String, SoftReference<String>>();

    /**
     * Returns null both for an unknown key and for a key whose string the collector has already
     * cleared. In either case the caller has to refill the entry with PutDagnoseCache.
     */
    public static String getDagnoseList(String key) {
        if (DagnoseMap.containsKey(key)) {
            SoftReference<String> temp = DagnoseMap.get(key);
            return temp.get();
        }
        return null;

    }

    public static boolean checkCh(String key) {
        // True if at least one character anywhere in the string lies in the CJK range.
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]");// 汉字
        Matcher m = p.matcher(key);
        return m.find();
    }

    public static boolean checkEn(String key) {
        // Matches the whole string against ASCII letters only; because of the *, an empty string
        // also returns true.
        return key.matches("^[a-zA-Z]*");

    }

    /**
     * Replaces each character with the first letter of its first Hanyu Pinyin reading. Characters
     * with no reading, such as letters, digits and punctuation, are copied unchanged, so "A1"
     * stays "A1".
     */
    public static String getPinYinHeadChar(String str) {
        String convert = "";
        for (int j = 0; j < str.length(); j++) {
            char word = str.charAt(j);
            String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(word);
            if (pinyinArray != null) {
                convert += pinyinArray[0].charAt(0);
            } else {
                convert += word;
            }
        }
        return convert;
    }

    public static void PutDagnoseCache(String key, String value) {
        SoftReference<String> temp = new SoftReference<String>(value);
        DagnoseMap.put(key, temp);
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel by adding 0.5 before truncation: at density 1.5, 15 dp gives
        // 22.5 + 0.5 = 23.
        return (int) (dpValue * scale + 0.5f);
    }

    public static void cancelTask(AsyncTask task) {
        // Only a RUNNING task is cancelled, with interruption allowed; pending or finished tasks
        // are left alone.
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING)
            task.cancel(true);
    }

    /**
     * Serializes obj to path, replacing any existing content. It returns false for a null object,
     * a blank path, a file that cannot be created, or any IOException, including a
     * non-Serializable object. In the finally block the object stream closes before the file
     * stream it wraps.
     */
    public static synchronized boolean writeObjectToPath(String path, Object obj) {
        if (obj == null || StringUtils.isBlank(path))
            return false;
        File file;
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            file = new File(path);
            if (!file.exists())
                if (!file.createNewFile())
                    return false;
            fos = new FileOutputStream(file);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(obj);
            oos.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (oos != null)
                    oos.close();
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return false;
    }

    public static boolean isCacheExist(String path) {
        File file = new File(path);
        return file.exists();
    }

    /**
     * Returns null when the file is missing, or when reading or class resolution fails; callers
     * must cast the result themselves.
     */
    public static synchronized Object readObejctFromPath(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        Object obj = null;
        ObjectInputStream ois = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            ois = new ObjectInputStream(fis);
            obj = ois.readObject();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (ois != null)
                    ois.close();
                if (fis != null)
                    fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return obj;
    }

    /**
     * Returns the digits at the very start of value, so "25岁" gives "25". find() runs once, and
     * \d* matches the empty string at index 0 when value starts with a non-digit, so "x25" yields
     * "0".
     */
    public static String getAgeInt(String value) {
        Pattern pattern;
        pattern = Pattern.compile("\\d*");// 取出来的数字
        Matcher matcher = pattern.matcher(value);
        if (matcher.find()) {
            if (!"".equals(matcher.group())) {
                return matcher.group();
            }
        }

        return "0";
    }

    /**
     * Returns the first unit the pattern finds anywhere in value, or the default unit below when
     * none occurs.
     */
    public static String getAgeunit(String value) {
        Pattern pattern;
        pattern = Pattern.compile("\\\u5c81|\u6708|\u5929");// 取出来的文字
        Matcher matcher = pattern.matcher(value);
        while (matcher.find()) {
            if (!"".equals(matcher.group())) {
                return matcher.group();
            }
        }
        return "岁";
    }

    /**
     * Scans the whole array even after a match. A null element throws NullPointerException, while
     * a null target simply never matches.
     */
    public static boolean Contains(String[] strArr, String target) {
        boolean isContains = false;
        for (String str : strArr) {
            if (str.equals(target) )
                isContains = true;
        }
        return isContains;
    }

    /**
     * Rewrites the stored comma-separated tag list without any entry equal to tagName. For "a,b,c"
     * and "b", the loop builds "a,c," and the trailing comma is cut, giving "a,c". If nothing
     * remains, the default tag name below is stored, so the stored list is never empty.
     */
    public static void deleteTagName(String tagName)
    {
        String tagnames = MySharedPreferences.getTagnames(XSLApplicationLike.getInstance());
        String[] innerTagnames = tagnames.split(",");
        String newtagnames = "";
        for(int i = 0; i < innerTagnames.length; i++)
        {
           if(!tagName.equals(innerTagnames[i]))
               newtagnames += innerTagnames[i] + ",";
        }

        if(newtagnames.length() > 0 )
            newtagnames = newtagnames.substring(0,newtagnames.length()-1);
        else
            newtagnames = "全部病历";

        MySharedPreferences.setTagnames(XSLApplicationLike.getInstance(),newtagnames);
    }
}
