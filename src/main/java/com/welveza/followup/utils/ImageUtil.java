/*
 * Provides the app's image helpers: renaming files between their normal image extensions and
 * hidden ".xsl_" forms, making video thumbnails, shrinking photos by repeated decode-and-save
 * passes, saving bitmaps to the gallery, and loading remote images with Glide. Compression flows
 * from compressImage to compressLoop, which calls getInSampleSize, rotates by EXIF orientation and
 * re-saves until the size check passes. Remote loads first pass through getImgRedirectUrl and then
 * getGlideUrl, which adds the user's auth headers. All methods are static and keep no state of
 * their own; file paths come from IOUtils and FileUtils.
 */
package com.welveza.followup.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestOptions;
import com.welveza.discussioncircle.photo.photoutil.BaseImageUtil;
import com.welveza.followup.R;
import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.imageloader.XSLImageLoader;
import com.obleren.base.utils.ScreenUtil;
import com.obleren.base.utils.UserCenterUtil;
import com.obleren.xDesign.customview.TextDrawable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

public class ImageUtil extends BaseImageUtil {

    //隐藏文件重命名
    public static String serverToLocalRename(String serverPath){
        // Returns "" for null rather than null. The checks run in order and String.replace changes
        // every match, so "a.jpg" becomes "a.xsl_jpg". ".jpeg" does not contain ".jpg", so a JPEG
        // path reaches its own branch. Other paths come back unchanged.
        if(serverPath==null) return "";
        if(serverPath.contains(".jpg")){
            return serverPath.replace(".jpg",".xsl_jpg");
        }else if(serverPath.contains(".png")){
            return serverPath.replace(".png",".xsl_png");
        }else if(serverPath.contains(".jpeg")){
            return serverPath.replace(".jpeg",".xsl_jpeg");
        }else {
            return serverPath;
        }
    }


    /**
     * 生成头像
     * @param imageview
     * @param imageUrl
     * @param name
     */
    public static void setPortraitView(ImageView imageview, String imageUrl, String name){
        // A non-blank URL is drawn as a round image with a 24dp radius, after the redirect
        // rewrite. Otherwise a round text badge on the head_blue colour shows the name's last
        // character, and "无" stands in for a blank name.
        if(StringUtils.isNotBlank(imageUrl)){
            XSLImageLoader.getInstance().displayRoundImage(getImgRedirectUrl(imageview.getContext(),imageUrl),imageview,ScreenUtil.dip2px(XSLApplicationLike.getInstance(),24));
        }else{
            if (StringUtils.isBlank(name)){
                name ="无";
            }
            Context application =  XSLApplicationLike.getInstance();
            imageview.setImageDrawable(TextDrawable.builder().buildRound(StringUtils.getLastChar(name), application.getResources().getColor(R.color.head_blue)));
        }
    }


    public static String creatVideoImage(String srcPath) {
        String filePath = null;
        Bitmap  bitmap = ThumbnailUtils.createVideoThumbnail(srcPath, MediaStore.Images.Thumbnails.MINI_KIND);
        //保存小图到本地
        String fileName = FileUtils.getFileName(srcPath);
        // The name must contain ".mp4": otherwise indexOf gives -1 and substring(0, -1) throws.
        // Example: "clip.mp4" becomes "clip.jpeg".
        String s = fileName.substring(0,fileName.indexOf(".mp4"))+".jpeg";
        // The 80x80 copy is saved as "c_" plus that name and is written only if no such file
        // exists yet.
        filePath = IOUtils.getExternalDirForRecord().toString()+"/c_"+s;
        if(!FileUtils.fileExists(filePath)){
           ImageUtil.saveBitmap(filePath,ThumbnailUtils.extractThumbnail(bitmap, 80, 80));
        }
        //保存大图（录像第一帧画面）到本地
        filePath = IOUtils.getExternalDirForRecord().toString()+"/b_"+s;
        // Returns the "b_" full-frame path only when this call wrote it. If the file already
        // exists, the frame bitmap is recycled and null comes back, even though the thumbnail step
        // above may have run.
        if(!FileUtils.fileExists(filePath)){
            ImageUtil.saveBitmap(filePath,bitmap);
            return filePath;
        }else{
            bitmap.recycle();
            return null;
        }
    }


    /** 将隐藏文件转为正常jpg png jpeg文件
     * @param srcPath  隐藏文件
     */
    public  static File convertToDefaultExtensionForXSL(String srcPath){
        // When the path has no ".xsl_" extension, the same file is returned untouched. Otherwise
        // the file is renamed on disk and the new File is returned, whatever renameTo reports.
        String toPath = localToServerRename(srcPath);
        File from = new File(srcPath);
        if(srcPath.equals(toPath)){
            return from;
        }else{
            File to   = new File(toPath);
            from.renameTo(to);
            return to;
        }
    }

    /**
     * 隐藏文件名加.xsl_xxx = 正常图片文件名
     * @param localPath 要去掉后缀的文件路径
     * @return 去掉.xsl_xxx以后的文件路径
     */
    public  static String localToServerRename(String localPath) {
        // Inverse of serverToLocalRename, with the same null-to-"" and check-order rules.
        // ".xsl_jpeg" does not contain ".xsl_jpg", so each form maps back to its own extension.
        if(localPath==null) return "";
        if(localPath.contains(".xsl_jpg")){
            return localPath.replace(".xsl_jpg",".jpg");
        }else if(localPath.contains(".xsl_png")){
            return localPath.replace(".xsl_png",".png");
        }else if(localPath.contains(".xsl_jpeg")){
            return localPath.replace(".xsl_jpeg",".jpeg");
        }else {
            return localPath;
        }
    }


    public static String getImageFileName(){
        // Named by the current time in milliseconds, so two calls in the same millisecond give the
        // same path.
        String uploadFileName =System.currentTimeMillis()+".jpg";
        return IOUtils.getExternalDirForRecord().toString()+"/"+uploadFileName;
    }

    /**
     * 压缩图片
     *
     * @param srcPath
     * @param desPath
     * @return
     */
    public static String compressImage(String srcPath, String desPath, int maxFileSize) {
        // Files already under the limit are returned as they are, and desPath is not written.
        // Otherwise the result is always desPath.
        if(getFileStorageSize(srcPath)< maxFileSize){
            return srcPath;
        }
        compressLoop(srcPath, desPath, maxFileSize);
        return desPath;
    }

    private static void compressLoop(String srcPath, String desPath, int maxFileSize){
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Each pass decodes with a sample size from getInSampleSize, turns the image upright by
        // its EXIF orientation and saves it. If the result is still at or over the limit, it
        // recurses on desPath itself, so every pass after the first shrinks the last output.
        options.inSampleSize = getInSampleSize(srcPath);
        Bitmap bm = BitmapFactory.decodeFile(srcPath,options);
        Bitmap rotaBitmap = rotateBitmap(bm, getExifOrientation(srcPath));
        saveBitmap(desPath, rotaBitmap);
        if(getFileStorageSize(desPath)>=maxFileSize){
            compressLoop(desPath,desPath,maxFileSize);
        }
    }


    /**
     * 压缩图片
     *
     * @param srcPath
     * @return
     */
    public static String compressImage(String srcPath, boolean needDelete) {
        // Same flow as the sized overload, but with a fixed limit of 1 and a fresh time-named
        // output. With needDelete, the source is handed to FileUtils.setDeleteFilePath only after
        // compression ends.
        if(getFileStorageSize(srcPath)<1){
            return srcPath;
        }
        String desPath = getImageFileName();
        compressLoop(srcPath, desPath);
        if(needDelete){
            FileUtils.setDeleteFilePath(srcPath);
        }
        return desPath;
    }

    private static void compressLoop(String srcPath, String desPath){
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Same pass as the sized compressLoop. It repeats while the output measures at least 1 by
        // getFileStorageSize.
        options.inSampleSize = getInSampleSize(srcPath);
        Bitmap bm = BitmapFactory.decodeFile(srcPath,options);
        Bitmap rotaBitmap = rotateBitmap(bm, getExifOrientation(srcPath));
        saveBitmap(desPath, rotaBitmap);
        if(getFileStorageSize(desPath)>=1){
            compressLoop(desPath,desPath);
        }
    }



    private static int getInSampleSize(String path){
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the image bounds, so no pixels are loaded. The default sample size is 2 and
        // applies whenever the width is 960 or less.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        int size = 2;
        int[] compSizeArray = new int[]{960, 540};
        if (options.outWidth > compSizeArray[0]) {
            int opWidth = options.outWidth;
            int opHeight = options.outHeight;
            if (opWidth > opHeight && opWidth > compSizeArray[1]) {
                // The division is done in integers before Math.ceil, so a 4000x3000 image gives
                // 4000/540 = 7. A portrait image over 960 wide is scaled by height/960 instead. A
                // square image matches neither branch and keeps 2, and results of 1 or less are
                // raised to 2.
                int scale = (int) Math.ceil(options.outWidth / compSizeArray[1]);
                size = scale;
            } else if (opWidth < opHeight && opHeight > compSizeArray[0]) {
                int scale = (int) Math.ceil(options.outHeight / compSizeArray[0]);
                size = scale;
            }
            if (size <= 1)
                size = 2;
        }
        return size;
    }

     /**
      * Lets saveImageUp29 report its result to the caller. Exactly one of the two methods runs per
      * call, unless an exception other than IOException escapes.
      */
     public interface  SaveImgCallBack{
        void success();  //保存成功回调
        void fail();     //保存失败回调
     }

     /** 保存到android 10的正式保存方法*/
    public static void saveImageUp29(Context context, Bitmap bitmap,SaveImgCallBack saveImgCallBack){
        // Opening the stream happens before either callback; when it or closing throws, fail
        // runs. JPEG quality is 100.
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        final OutputStream os;
        try {
            // The target row is created with empty ContentValues just before this, so the
            // MediaStore fills in the name and type.
            os = context.getContentResolver().openOutputStream(uri, "rw");
            boolean saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.close();
            if (saved) {
                Log.e("保存成功", "success");
                saveImgCallBack.success();
            } else {
                Log.e("保存失败", "fail");
                saveImgCallBack.fail();
            }
        } catch (IOException e) {
            e.printStackTrace();
            saveImgCallBack.fail();
        }
    }


    /**
     * 将图片拷贝到手机相册目录
     * @param context
     * @param tempPath
     * @return
     */
    public static boolean saveToAlbum(Context context, String tempPath) {
        // Prefers DCIM/Camera when it exists as a directory and otherwise falls back to the
        // Pictures base dir. The copy is named by the current time in milliseconds with a .jpg
        // suffix.
        String photoDir = IOUtils.getDCIMBaseFileDir(context) + "/Camera/";
        File photoFile = new File(photoDir);
        if (!photoFile.exists() || !photoFile.isDirectory()) {
            photoDir = IOUtils.getPicturesBaseFileDir(context) + "/";
        }
        final String destPath = photoDir + System.currentTimeMillis() + ".jpg";
        File desFile = new File(destPath);
        File tempFile = new File(tempPath);
        try {
            // Returns true only when the copy succeeds and the EXIF update and scan broadcast
            // throw nothing. Any exception, including one from copyFile, is logged and gives
            // false.
            if (FileUtils.copyFile(tempFile, desFile)) {
                //更新exif信息
                updateExif(tempPath, destPath);

                //通知图库刷新
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                // The scanner broadcast lets the gallery index the new file without a rescan of
                // the whole device.
                Uri uri = Uri.fromFile(new File(destPath));
                intent.setData(uri);
                context.sendBroadcast(intent);

                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 创建一个文件
     * @param path
     * @return
     */
    public static File createFile(String path){
        File file  = new File(path);
        // Parent directories are created only when the file is absent. An existing file is deleted
        // first, so the caller always gets an empty file.
        if(!file.exists()){
            if(!file.getParentFile().exists()){
                file.getParentFile().mkdirs();
            }
        }else{
            file.delete();
        }
        try {
            // A failed createNewFile is only logged, and the File is still returned.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * 修改Exif信息
     * @param referFile
     * @param uri
     */
    private static void updateExif(String referFile , String uri){
        try {
            // Copies the source EXIF tags first, then overwrites the date tags with the current
            // time, so the album copy shows when it was saved. Any failure is logged and ignored.
            copyExif(referFile, uri);
            Date now = new Date(System.currentTimeMillis());
            String dateString = DateFormat.format("yyyy:MM:dd HH:mm:ss", now).toString();
            ExifInterface exit = new ExifInterface(uri);
            exit.setAttribute(ExifInterface.TAG_GPS_DATESTAMP,  DateFormat.format("yyyy:MM:dd", now).toString());
            exit.setAttribute(ExifInterface.TAG_GPS_TIMESTAMP, DateFormat.format("HH:mm:ss", now).toString());
            exit.setAttribute(ExifInterface.TAG_DATETIME, dateString);
            exit.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, dateString);
            exit.setAttribute(ExifInterface.TAG_DATETIME_DIGITIZED, dateString);
            exit.setAttribute(ExifInterface.TAG_GPS_DATESTAMP, DateFormat.format("yyyy:MM:dd", now).toString());
            exit.saveAttributes();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * view转bitmap
     * @param view
     * @return
     */
    public static Bitmap createViewToBitmap(View view) {
        // The view must already be laid out: a width or height of 0 makes Bitmap.createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Fills with white before drawing, so transparent parts of the view come out white.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * 获取图片的宽高
     * @return
     */
    public static int[] getImageWidthHeight(String imgPath){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, options);

        // When the file can't be decoded, the bounds stay at 0 or less and the result falls back
        // to 480x960.
        int width = options.outWidth > 0 ? options.outWidth : 480;
        int height = options.outHeight > 0 ? options.outHeight : 960;

        return new int[]{width, height};
    }

    /**
     * Only http(s) URLs get the redirect and auth headers, and other values (none too) load directly.
     */
    public static RequestBuilder loadImage(Context context, String url){
        // The "http" prefix also matches "https". Only these URLs are rewritten and sent with the
        // auth headers, and everything else goes to Glide as given.
        if (!TextUtils.isEmpty(url) && url.startsWith("http")){
            return Glide.with(context).load(getGlideUrl(context,getImgRedirectUrl(context,url)));
        } else {
            return Glide.with(context).load(url);
        }
    }

    public static RequestBuilder loadImage(Context context, String url, RequestOptions requestOptions){
        if (!TextUtils.isEmpty(url) && url.startsWith("http")){
            // Same routing as the two-argument loadImage, with the given options set as defaults
            // on the Glide manager first.
            return Glide.with(context).setDefaultRequestOptions(requestOptions).load(getGlideUrl(context,getImgRedirectUrl(context,url)));
        } else {
            return Glide.with(context).setDefaultRequestOptions(requestOptions).load(url);
        }
    }

    public static GlideUrl getGlideUrl(Context context, String url){
        // Adds the security id, user agent, user token and trace id from UserCenterUtil. The same
        // URL is also what Glide caches the image under.
        LazyHeaders.Builder headersBuilder = new LazyHeaders.Builder()
                .addHeader("X-Security-Id",UserCenterUtil.getSecurityId(context))
                .addHeader("X-User-Agent",UserCenterUtil.getUserAgent(context))
                .addHeader("X-User-Token",UserCenterUtil.getUserToken(context))
                .addHeader("X-Trace-Id",UserCenterUtil.getTraceId());
        GlideUrl glideUrl = new GlideUrl(url,headersBuilder.build());
        return glideUrl;
    }

    public static String getImgRedirectUrl(Context context,String originUrl){
        try {
            // The URL is returned unchanged when it is empty, is an existing local file, is
            // already cached locally, already points at the redirect root, or starts with "file".
            if (TextUtils.isEmpty(originUrl))
                return originUrl;
            if (FileUtils.fileExists(originUrl))
                return originUrl;
            if (FileUtils.fileExists(com.welveza.baseService.IOUtils.getLocalFilePath(context, originUrl)))
                return originUrl;
            if (originUrl.contains(AppUrls.DEFAULT_IMG_REDIRECT_ROOT) || originUrl.startsWith("file"))
                return originUrl;
            // Other URLs are wrapped as a sourceUrl query parameter, URL-encoded in UTF-8, so ":"
            // becomes "%3A" and "/" becomes "%2F". UTF-8 is always supported, so the catch only
            // rethrows in theory.
            return AppUrls.DEFAULT_IMG_REDIRECT_ROOT + "?sourceUrl=" + URLEncoder.encode(originUrl, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw   new RuntimeException(e);
        }

    }

    public static String getImgRedirectUrl(Context context, String originUrl,String scene) {
        try {
            if (TextUtils.isEmpty(originUrl))
                return originUrl;
            if (FileUtils.fileExists(originUrl))
                return originUrl;
            if (FileUtils.fileExists(com.welveza.baseService.IOUtils.getLocalFilePath(context, originUrl)))
                return originUrl;
            if (originUrl.startsWith("file") || originUrl.contains(AppUrls.DEFAULT_IMG_REDIRECT_ROOT))
                return originUrl;
            // Same rules as the two-argument form, plus a scene parameter that is added without
            // encoding, ahead of sourceUrl.
            return AppUrls.DEFAULT_IMG_REDIRECT_ROOT + "?scene=" + scene + "&sourceUrl=" + URLEncoder.encode(originUrl, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
