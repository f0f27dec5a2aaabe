/*
 * Image and video helpers for record attachments: loading images into views, decoding local
 * bitmaps, mapping local paths to file or server URLs, shrinking photos, making video thumbnails
 * and copying pictures into the device album. Local image copies carry ".xsl_jpg", ".xsl_png" or
 * ".xsl_jpeg" extensions, and serverToLocalRename and localToServerRename convert between those
 * and the plain ones. Lookups try the renamed path first. Video thumbnails sit in the record
 * directory as "c_" (80x80) and "b_" (full frame) JPEGs; creatVideoImage writes them, and
 * localUrlToImageLoaderURL and affixIsExit look for them. Locations come from
 * IOUtils.getExternalDirForRecord(), so paths depend on who is logged in.
 */
package com.drarorel.dossier.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.dao.MedicalRecord_AffixDao;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.sync.XslExecutors;
import com.welveza.discussioncircle.photo.photoutil.BaseImageUtil;
import com.welveza.imageloader.UriScheme;
import com.welveza.imageloader.XSLImageLoader;
import com.obleren.base.utils.ScreenUtil;
import com.obleren.xDesign.customview.TextDrawable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;

public class ImageUtil extends BaseImageUtil {
    /**
     * Blank urls leave the view untouched; others go through AppUrls.getRedirectUrl first and are
     * then drawn with rounded corners of the given pixel radius.
     */
    public static void displayRoundImage(String url, ImageView imageView, int cornerRadiusPixels) {
        if(StringUtils.isBlank(url)){
            return;
        }
        url= AppUrls.getRedirectUrl(imageView.getContext(),url);
        XSLImageLoader.getInstance().displayRoundImage(url,imageView,
                cornerRadiusPixels);
    }
    public static Bitmap getLocalBitmap(Context context, String url) {
        String bitUrl = url.replace("file://", "");
        File file = new File(bitUrl);
        if (!file.exists()) {
            return null;
        } else {
            try {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inJustDecodeBounds = false;
                opt.inPreferredConfig = Bitmap.Config.RGB_565;
                opt.inInputShareable = true;
                opt.inPurgeable = true;
                return BitmapFactory.decodeFile(bitUrl, opt);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    /**
     * A url under the record directory, or a bare name with no "/", is cut to its file name and
     * rebuilt as "<current user id>/<subpath>/<name>"; any other url goes to the redirect as is.
     * Example: "a.jpg" with subpath "img" becomes "<id>/img/a.jpg".
     */
    public static String getRemoteUrl(Context context, String url, String subpath) {
        String fileName = "";
        if (url.contains(IOUtils.getExternalDirForRecord().toString())) {
            fileName = FileUtils.getFileName(url);
        }
        if (!url.contains("/")) {
            fileName = url;
        }
        if (!TextUtils.isEmpty(fileName)) {
            url = UserSystemUtil.getCurrentUserId() + "/" + subpath + "/";
        }
        return AppUrls.getRedirectUrl(context,
                !TextUtils.isEmpty(fileName) ? (url + fileName) : url,
                "medchart.casefolder.file");
    }
    public static String localUrlToImageLoaderURL(String url, String type, String subdir) {
        String fileName = "";
        if (url.contains(IOUtils.getExternalDirForRecord().toString())) {
            fileName = FileUtils.getFileName(url);
        }
        if (!url.contains("/")) {
            fileName = url;
        }

        String urlForFile = url;
        // For "vedio" the target becomes the "b_" thumbnail beside the video, e.g. "clip.mp4"
        // gives "b_clip.jpeg"; the thumbnail is made first when only the video is present locally.
        if ("vedio".equals(type)) {
            if (!TextUtils.isEmpty(fileName)) {
                fileName = "b_" + fileName.replace(".mp4", ".jpeg");
            }
            urlForFile = url.substring(0, url.lastIndexOf("/") + 1) + fileName;
            if (!FileUtils.fileExists(serverToLocalRename(urlForFile)) && FileUtils.fileExists(url)) {
                creatVideoImage(url);
            }
        }

        if (FileUtils.fileExists(serverToLocalRename(urlForFile))) {
            url = "file://" + serverToLocalRename(urlForFile);
        } else {
            if(FileUtils.fileExists(urlForFile)){
                url = "file://" + urlForFile;
            } else {
                if (urlForFile.contains("com.drarorel.dossier.plus")
                        || urlForFile.contains("welveza/")) {
                    // The affix id is looked up by the full local path, not by the file name.
                    String affixId=MedicalRecord_AffixDao.getInstance().findAffixByPath(urlForFile);
                    if (!TextUtils.isEmpty(fileName)) {
                        url = AppUrls.getRedirectUrl(XSLApplicationLike.getInstance(),affixId + "/" + subdir+ "/" + fileName,"medchart.casefolder.file");
                    } else {
                        url = AppUrls.getRedirectUrl(XSLApplicationLike.getInstance(),urlForFile,"medchart.casefolder.file");
                    }
                }
            }
        }
        return url;
    }
    /**
     * 加载本地图片
     *
     * @param url
     */
    public static Bitmap loadFromSdCard(String url) {
        // Decodes the file scaled to the screen and rotated by its EXIF orientation; returns null
        // when decoding fails, runs out of memory or throws.
        FileInputStream inputStream = null;
        File file = new File(url);
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds-only pass: it fills outWidth and outHeight and returns no pixels, so bitmap stays
        // null until the second decode.
        Bitmap bitmap = BitmapFactory.decodeFile(url, options);
        int w = ScreenUtil.getScreenWidth(XSLApplicationLike.getInstance());
        int h = ScreenUtil.getScreenHeight(XSLApplicationLike.getInstance());
        // The sample size comes from the inherited calculateInSampleSize, using those bounds and
        // the screen width and height.
        options.inSampleSize = calculateInSampleSize(options, w, h);
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        try {
            inputStream = new FileInputStream(file);
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            int degree = getExifOrientation(url);
            if (degree != 0) {
                bitmap = rotateBitmap(bitmap, degree);
            }
            if (bitmap != null) {
                return bitmap;
            }
        }
        catch (OutOfMemoryError e) {
            // out of memory: give up and return null
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Fits the bitmap inside width x height without changing its shape, by dividing both sides by
     * the larger of the two ratios; a zero target keeps that side's own size. Example: 2000x1000
     * into 1000x1000 gives ratios 2.0 and 1.0, so the result is 1000x500. A ratio at or below 1.01
     * returns the input itself, so it never enlarges.
     */
    public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (width == 0) {
            width = w;
        }
        if (height == 0) {
            height = h;
        }
        float ratio = 1.0F * w / width;
        float ratioH = 1.0F * h / height;
        if (ratio < ratioH) {
            ratio = ratioH;
        }
        if (ratio > 1.01) {
            return Bitmap.createScaledBitmap(bitmap, (int) (w / ratio), (int) (h / ratio),
                    false);
        }
        return bitmap;
    }
    /**
     * 加载图像圆形头像
     */
    public static void setPortraitView(ImageView circleImageView, String imgURL, String name) {
        // A non-blank url loads as a round image with a 24dp radius. Otherwise a round text
        // drawable shows the name's last character on head_blue, with "无" standing in for a blank
        // name.
        if (StringUtils.isNotBlank(imgURL)) {
            XSLImageLoader.getInstance().displayRoundImage(imgURL,circleImageView,
                    ScreenUtil.dip2px(XSLApplicationLike.getInstance(), 24.0F));
            return;
        }

        name = StringUtils.isBlank(name) ? "无" : name;

        Context context = XSLApplicationLike.getInstance();
        circleImageView.setImageDrawable(TextDrawable.builder().buildRound(StringUtils.getLastChar(name),
                context.getResources().getColor(R.color.head_blue)));
    }
    /**
     * Maps a stored ".xsl_" extension back to the plain one, checking jpg, then png, then jpeg;
     * only the first kind found is replaced, at every occurrence. Null gives "".
     */
    public static String localToServerRename(String base64String) {
        if (base64String == null) {
            return "";
        }
        if (base64String.contains(".xsl_jpg")) {
            return base64String.replace(".xsl_jpg", ".jpg");
        } else if (base64String.contains(".xsl_png")) {
            return base64String.replace(".xsl_png", ".png");
        } else if (base64String.contains(".xsl_jpeg")) {
            return base64String.replace(".xsl_jpeg", ".jpeg");
        }
        return base64String;
    }

    /**
     * For "image", returns a file uri for the first file that exists: the "c_" copy in the record
     * directory, the same "c_" name in the shared base directory, or the ".xsl_" renamed
     * record-directory path; if none exist it returns "". For "vedio", returns the "c_" thumbnail
     * if present, else makes thumbnails and returns the video's own file uri. Any other type gets
     * the default head drawable uri.
     */
    public static String affixIsExit(String type, String url) {
        if ("image".equals(type)) {
            String fileName = FileUtils.getFileName(url);
            String fileUri = IOUtils.getExternalDirForRecord().toString() + "/c_" + fileName;
            if (FileUtils.fileExists(fileUri)) {
                fileUri = UriScheme.Scheme.FILE.wrap(fileUri);
            } else {
                if (FileUtils.fileExists(IOUtils.getOldExternalDirForRecord() + File.separator
                        + FileUtils.getFileName(fileUri))) {
                    fileUri = UriScheme.Scheme.FILE.wrap(IOUtils.getOldExternalDirForRecord()
                            + File.separator
                            + FileUtils.getFileName(fileUri));

                } else {
                    fileUri = serverToLocalRename(fileUri);
                    if (FileUtils.fileExists(fileUri)) {
                        fileUri = UriScheme.Scheme.FILE.wrap(fileUri);
                    } else {
                        fileUri = "";
                    }
                }
            }
            return fileUri;
        } else if ("vedio".equals(type)) {
            String fileName = FileUtils.getFileName(url);
            // The name must contain ".mp4"; otherwise indexOf gives -1 and substring throws.
            String imageName = fileName.substring(0, fileName.indexOf(".mp4")) + ".jpeg";
            String imageUri = IOUtils.getExternalDirForRecord().toString() + "/c_" + imageName;
            String fileUri;
            if (!FileUtils.fileExists(imageUri)) {
                creatVideoImage(url);
                fileUri = UriScheme.Scheme.FILE.wrap(url);
            }else{
                fileUri = UriScheme.Scheme.FILE.wrap(imageUri);
            }
            return fileUri;
        }
        return UriScheme.Scheme.DRAWABLE.wrap(R.drawable.default_personal_head+"");
    }


    /**
     * Converts a plain extension to its ".xsl_" form, e.g. "a.jpeg" becomes "a.xsl_jpeg"; ".jpg"
     * is tested first, which cannot match ".jpeg". Null gives "".
     */
    public static String serverToLocalRename(String localFileName) {
        if (localFileName == null) {
            return "";
        }
        if (localFileName.contains(".jpg")) {
            return localFileName.replace(".jpg", ".xsl_jpg");
        } else if (localFileName.contains(".png")) {
            return localFileName.replace(".png", ".xsl_png");
        } else if (localFileName.contains(".jpeg")) {
            return localFileName.replace(".jpeg", ".xsl_jpeg");
        }
        return localFileName;
    }
    /**
     * 把文件名改为系统默认文件名
     */
    public static File convertToDefaultExtensionForXSL(String originFile) {
        // Renames the file on disk from its ".xsl_" name to the plain one and returns the plain
        // File; a name with no ".xsl_" extension is returned untouched.
        String tempFile = localToServerRename(originFile);
        File originFileObj = new File(originFile);
        if (originFile.equals(tempFile)) {
            return originFileObj;
        }
        File newFile = new File(tempFile);
        originFileObj.renameTo(newFile);
        return newFile;
    }

    /**
     * 把文件名有xsl_ 改为库文件名
     */
    public static File convertToDefaultExtensionForDefault(String originFile) {
        // Takes a plain path, renames its ".xsl_" counterpart on disk to that path and returns the
        // plain-path File in both branches.
        String tempFile = serverToLocalRename(originFile);
        File originFileObj = new File(originFile);
        if (originFile.equals(tempFile)) {
            return originFileObj;
        }
        File newFile = new File(tempFile);
        newFile.renameTo(originFileObj);
        return originFileObj;
    }

    /**
     * Millisecond value behind the last name given out; it is only touched inside the synchronized
     * getImageFileName.
     */
    private static long lastImageName;

    public static synchronized String getImageFileName() {
        // Names are the current millisecond, moved past the last name given, so that two calls in
        // the same millisecond still get two paths.
        lastImageName = Math.max(System.currentTimeMillis(), lastImageName + 1);
        // Example: two calls in millisecond 1000 give "1000.jpg" and then "1001.jpg".
        String fileName = lastImageName + ".jpg";
        return IOUtils.getExternalDirForRecord().toString() + "/" + fileName;
    }

    /**
     * 压缩图像
     */
    public static String compressImage(String imageFileName, boolean deleteOrig) {
        // Files measuring under 1.0 by getFileStorageSize are returned as they are. Larger ones
        // are rewritten to a new name from getImageFileName, and that name is returned. The
        // original goes to FileUtils.setDeleteFilePath only when deleteOrig is set.
        if (getFileStorageSize(imageFileName) < 1.0F) {
            return imageFileName;
        }
        String tmp = getImageFileName();
        compressLoop(imageFileName, tmp);
        if (deleteOrig) {
            FileUtils.setDeleteFilePath(imageFileName);
        }
        return tmp;

    }

    /**
     * 保存图像
     *
     * @param inPut  原始图像路径
     * @param toPath 要保存的路径
     */
    private static void compressLoop(String inPut, String toPath) {
        // Decodes, rotates by EXIF and saves, then repeats on the saved file itself until it
        // measures under 1.0; every pass decodes with a sample size of at least 2, so each one
        // shrinks the image.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inSampleSize = getInSampleSize(inPut);
        Bitmap bitmap = BitmapFactory.decodeFile(inPut, opt);
        int degree = getExifOrientation(inPut);
        bitmap = rotateBitmap(bitmap, degree);
        saveBitmap(toPath, bitmap);
        if (getFileStorageSize(toPath) >= 1.0F) {
            compressLoop(toPath, toPath);
        }
    }

    /**
     * 获取采样大小
     * @param imageFileName
     */
    private static int getInSampleSize(String imageFileName) {
        // Starts at 2 and changes only for images wider than 960: landscape ones use width/540,
        // portrait ones height/960, squares stay at 2, and any result below 2 becomes 2. The
        // division is integer, so Math.ceil gets a whole number: 2000x1000 gives 2000/540 = 3.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFileName, opt);
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        int inSampleSize = 2;
        int cuta[] = {960, 540};
        if (opt.outWidth > cuta[0]) {
            if (opt.outWidth > opt.outHeight && opt.outWidth > cuta[1]) {
                inSampleSize = (int) Math.ceil(opt.outWidth / cuta[1]);
            } else if (opt.outWidth < opt.outHeight && opt.outHeight > cuta[0]) {
                inSampleSize = (int) Math.ceil(opt.outHeight / cuta[0]);
            }
            inSampleSize = inSampleSize > 1 ? inSampleSize : 2;
        }
        return inSampleSize;
    }

    /**
     * 返回图片的长宽值，长宽不能为零，读不到时使用默认值
     *
     * @param url
     */
    public static int[] getImageWidthHeight(String url) {
        // Each side falls back on its own, to 480 wide or 960 high, when its bound cannot be read.
        int[] widthHeight = new int[2];
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(url, opt);
        int width = opt.outWidth;
        int height = opt.outHeight;
        widthHeight[0] = (width > 0 ? width : 480);
        widthHeight[1] = (height > 0 ? height : 960);
        return widthHeight;
    }

    /**
     * 返回经过base64编码的字符串
     *
     * @param path
     */
    public static String getBase64String(String path) {
        // Reads the whole file into memory and encodes it with Base64.DEFAULT, which wraps lines;
        // any failure returns "".
        StringBuilder sb = new StringBuilder("");
        File file = new File(path);
        FileInputStream fis = null;
        ByteArrayOutputStream baos = null;
        try {
            fis = new FileInputStream(file);
            baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read = 0;
            while ((read = fis.read(buffer)) != -1) {
                baos.write(buffer, 0, read);
            }
            fis.close();
            baos.close();
            sb.append(android.util.Base64.encodeToString(baos.toByteArray(), android.util.Base64.DEFAULT));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable e) {
        }

        return sb.toString();
    }

    /**
     * Takes one MINI_KIND frame and saves, each only when absent, an 80x80 "c_" copy and the full
     * "b_" copy in the record directory, e.g. "clip.mp4" gives "c_clip.jpeg" and "b_clip.jpeg".
     * Returns the "b_" path only when this call wrote it; otherwise it recycles the frame and
     * returns null.
     */
    public static String creatVideoImage(String videoPath) {
        Bitmap bImage = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
        String fileName = FileUtils.getFileName(videoPath);
        fileName = fileName.substring(0, fileName.indexOf(".mp4")) + ".jpeg";
        String toFile = IOUtils.getExternalDirForRecord().toString() + "/c_" + fileName;
        if (!FileUtils.fileExists(toFile)) {
            Bitmap smallImage = ThumbnailUtils.extractThumbnail(bImage, 80, 80);
            saveBitmap(toFile, smallImage);
        }
        String bimFile = IOUtils.getExternalDirForRecord().toString() + "/b_" + fileName;
        if (!FileUtils.fileExists(bimFile)) {
            saveBitmap(bimFile, bImage);
            return bimFile;
        }
        if (bImage != null) {
            bImage.recycle();
        }
        return null;
    }

    /**
     * 图片类型时压缩本地文件
     *
     * @param type
     * @param localUrl
     */
    public static void compressImageIfNeeded(String type, String localUrl) {
        // Only type "image", in any letter case, is compressed in place by CompressAndSaveBitmap;
        // the size logs before and after go through LogUtil.i.
        if ("image".equalsIgnoreCase(type)) {
            LogUtil.i("CCA", "before " + getFileStorageSize(localUrl) + localUrl);
            CompressAndSaveBitmap(localUrl, 10);
            LogUtil.i("CCA", "after " + getFileStorageSize(localUrl) + localUrl);
        }
    }

    /**
     * Copies into DCIM/Camera when that folder exists, else into Pictures, under the current
     * milliseconds plus ".jpg". It then stamps the EXIF times and broadcasts a media scan so the
     * gallery lists the file. Returns false if the copy fails or anything throws.
     */
    public static boolean saveToAlbum(Context activity, String path) {
        String albumPath = IOUtils.getDCIMBaseFileDir(activity) + "/Camera/";
        File cameraFile = new File(albumPath);
        if (cameraFile.exists() && cameraFile.isDirectory()) {
            //存在
        } else {
            albumPath = IOUtils.getPicturesBaseFileDir(activity) + "/";
        }
        String savePath = albumPath + System.currentTimeMillis() + ".jpg";
        try {
            File source = new File(path);
            if (FileUtils.copyFile(source, new File(savePath))) {
            } else {
                return false;
            }
            updateExif(path, savePath);

            Intent albumIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File file = new File(savePath);
            Uri uri = Uri.fromFile(file);
            albumIntent.setData(uri);
            activity.sendBroadcast(albumIntent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 修正图片时间戳
     *
     * @param sourcePath
     * @param targetPath
     */
    private static void updateExif(String sourcePath, String targetPath) {
        // Copies the source EXIF onto the target, then sets the date, original and digitized times
        // and the GPS date and time to now, in EXIF's "yyyy:MM:dd HH:mm:ss" style; any error is
        // only printed.
        try {
            copyExif(sourcePath, targetPath);
            final Date date = new Date(System.currentTimeMillis());
            String DATETIME_FORMAT = "yyyy:MM:dd HH:mm:ss";
            String formatS = android.text.format.DateFormat.format(DATETIME_FORMAT, date).toString();
            ExifInterface exif = new ExifInterface(targetPath);
            exif.setAttribute(ExifInterface.TAG_GPS_DATESTAMP, android.text.format.DateFormat.format("yyyy:MM:dd", date).toString());
            exif.setAttribute(ExifInterface.TAG_GPS_TIMESTAMP, android.text.format.DateFormat.format("HH:mm:ss", date).toString());
            exif.setAttribute(ExifInterface.TAG_DATETIME, formatS);
            exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, formatS);
            exif.setAttribute(ExifInterface.TAG_DATETIME_DIGITIZED, formatS);
            exif.saveAttributes();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * 复制对象到相册中
     *
     * @param path
     */
    public static void enqueueCopyToAlbumTask(final String path) {
        // Submits the copy to XslExecutors.singleThreadExecutor and returns without waiting; a
        // failure to submit is printed.
        try {
            XslExecutors.singleThreadExecutor.submit(() -> {
                addBitmapToAlbum(XSLApplicationLike.getInstance(), path);
            });
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }


}
