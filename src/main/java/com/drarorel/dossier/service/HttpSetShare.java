/*
 * Offers two static network helpers. downloadAudio fetches a URL with GET and writes it into the
 * record directory under the name after the last slash, then returns that local path. sendComment
 * posts comment JSON, together with the client, version and session fields from getBaseList, and
 * returns the server's response. Both helpers return an empty path or null when the network check
 * fails, and both swallow exceptions after logging them.
 */
package com.drarorel.dossier.service;

import android.content.Context;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.util.IOUtils;
import com.drarorel.dossier.util.LogUtil;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.welveza.followup.utils.NetDataFromService;
import com.drarorel.usercenter.utils.NetworkUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import com.welveza.followup.model.NameValuePair;

public class HttpSetShare
{
    private static final String TAG = "HttpSetShare";

    
    /**
     * A static synchronized method locks on the class, so only one download runs at a time across
     * the whole app.
     */
    public synchronized static String downloadAudio(Context context,String path)
    {        
        String filePath = "";
        // A network state of 0 skips the download, and the method returns the empty string.
        if (NetworkUtil.getInstance(context).JudgeCurrentNetState() != 0)
        {
            HttpURLConnection conn = null;
            InputStream inputStream = null;
            FileOutputStream fos = null;
            try
            {
                URL url = new URL(path);   
                conn = (HttpURLConnection) url.openConnection();  
        
                //设置连接超时15秒、读取超时30秒  
                conn.setConnectTimeout(15*1000);  
                conn.setReadTimeout(30*1000);
                //设置请求方法  
                conn.setRequestMethod("GET");
                //设置接受语言  
                conn.setRequestProperty("Accept-Language", "zh-CN");
            
                //设置来路  
                conn.setRequestProperty("Referer", url.toString());
                //设置接受字符集  
                conn.setRequestProperty("Charset", "UTF-8");
                conn.setRequestProperty("Connection", "Keep-Alive");  
           
                //获取状态码  
                int responseCode = conn.getResponseCode();
                // Any status other than 200 skips the file work, so the empty path is returned.
                if (responseCode == HttpURLConnection.HTTP_OK)
                {  
                    //得到输入流   
                    inputStream = conn.getInputStream();
                    
                    LogUtil.d(TAG, "下载路径：" + path);
                    // A path ending in /voice/a.amr gives the file name a.amr; any query string
                    // after the last slash becomes part of the name.
                    int start = path.lastIndexOf("/");
                    int end = path.length(); //文件名的结束位置  
                    String fileName = path.substring(start + 1, end);
                    File file = new File(IOUtils.getExternalDirForRecord().toString()+ "/"+ fileName);
                    LogUtil.d(TAG, "生成路径：" + IOUtils.getExternalDirForRecord().toString()+ "/"+ fileName);
                    // The path is set before the bytes are copied, so if the copy throws, the
                    // caller still receives this path.
                    filePath = IOUtils.getExternalDirForRecord().toString()+ "/"+ fileName;
                    //文件输出流  
                    fos = null;
                    File f = new File(file.toString());  
                    // Missing parent folders and the file are created first; an existing file is
                    // truncated by the FileOutputStream and then overwritten.
                    if (!f.exists())
                    {
                        if (!f.getParentFile().exists())
                        {
                            f.getParentFile().mkdirs();
                        }
                        f.createNewFile();
                    }
                    fos = new FileOutputStream(f);  
                    byte[] buffer = new byte[4096];
                    
                    int count;
                    while((count=inputStream.read(buffer))!=-1)
                    {
                        fos.write(buffer, 0, count);
                    }
                    // These closes cover the normal path; the finally block repeats them on every
                    // path, including after an exception.
                    fos.close();
                    inputStream.close();
                    conn.disconnect();  
                }  
            }
            catch (Exception e)
            {
                // The exception is logged and swallowed, and filePath is returned as it stood when
                // the failure happened.
                LogUtil.e(TAG, "", e);
            }
            finally
            {
                closeQuietly(fos);
                closeQuietly(inputStream);
                if (conn != null)
                {
                    conn.disconnect();
                }
            }  
        }  
        return filePath;  
    }
    
    /**
     * 获得发送消息的列表
     */
    private static ArrayList<NameValuePair> getBaseList(String sessionKey)
    {
        // A new list is built on each call, so callers can append their own fields without
        // affecting each other.
        ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new NameValuePair("clientType", "android"));
        list.add(new NameValuePair("clientVer", XSLApplicationLike
            .appVersionInfo().versionName));
        list.add(new NameValuePair("sessionKey", sessionKey));
        return list;
    }

    private static void closeQuietly(Closeable c)
    {
        // A null argument is skipped, and a failing close is logged instead of thrown, so cleanup
        // in finally never throws.
        if (c != null)
        {
            try
            {
                c.close();
            }
            catch (IOException e)
            {
                LogUtil.e(TAG, "", e);
            }
        }
    }

    /**
     * 发表评论
     * 
     * @param postData
     *            评论的JSON数据
     */
    public static String sendComment(String postData)
    {
        String result = null;
        // With no network the method returns null without sending; a failed post also leaves the
        // result null.
        if (NetworkUtils.isNetworkConnected())
        {
            String sessionKey = UserSystemUtil.getUserToken();
            ArrayList<NameValuePair> mList = getBaseList(sessionKey);

            try
            {
                String url = AppUrls.NEW_SHARE + "/comment/launchComment";
                // These fields follow the base fields, so the post carries clientType, clientVer,
                // sessionKey, serverVersion and json in that order.
                mList.add(new NameValuePair("serverVersion", "2.0"));
                mList.add(new NameValuePair("json", postData));
                result = NetDataFromService.getInstance().okHttpPost(url, mList);
            }
            catch (Exception e)
            {
                LogUtil.e(TAG, "", e);
            }
        }
        return result;
    }
}
