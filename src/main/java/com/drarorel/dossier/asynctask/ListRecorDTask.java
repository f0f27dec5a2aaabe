/*
 * Downloads one medical-record audio file in the background, then switches a row's views between a
 * playable state and a placeholder image. doInBackground takes five views as params, keeps them in
 * fields, and derives the file name from the PhotoView's tag. downloadFile builds the remote
 * location from the record's user id and writes the bytes into the local record directory.
 * onPostExecute reads the fields that doInBackground set, so execute must be given all five views
 * in the expected order.
 */
package com.drarorel.dossier.asynctask;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.util.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import uk.co.senab.photoview.PhotoView;

public class ListRecorDTask extends AsyncTask<Object, Void, String> {
    private ImageView imageView;
    private PhotoView show_image;
    private TextView time_long;
    private String medicalrecorduid;
    private ProgressBar loadmore_progressbar;
    private TextView loding_txt;

    public ListRecorDTask(String medicalrecorduid) {
        this.medicalrecorduid = medicalrecorduid;
    }

    @Override
    public String doInBackground(Object... params) {
        // params must be, in order, the PhotoView whose tag holds the remote file reference, the
        // play-button ImageView, the ProgressBar, the loading TextView and the duration TextView;
        // any other order fails these casts with ClassCastException.
        PhotoView photoView = (PhotoView) params[0];
        ImageView image = (ImageView) params[1];
        ProgressBar progressbar = (ProgressBar) params[2];
        TextView loding_txt1 = (TextView) params[3];
        TextView time_long1 = (TextView) params[4];
        show_image = photoView;
        imageView = image;
        time_long = time_long1;
        loadmore_progressbar = progressbar;
        loding_txt = loding_txt1;
        // Stays null, which onPostExecute treats as failure, when the tag is null, when the
        // download returns false or when FileUtils throws; only a successful download yields the
        // non-null marker string.
        String flag = null;
        if (photoView.getTag() != null) {
            try {
                String filename = FileUtils.getFileName(photoView.getTag().toString());
                final Boolean downloadResult = downloadFile(medicalrecorduid, filename);
                if (downloadResult) {
                    flag = "下载成功";
                } else {
                    flag = null;
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return flag;
    }

    @Override
    protected void onPostExecute(String result) {
        // On success the image is hidden and the play button and duration are shown; on failure
        // the placeholder drawable is set and the play button, spinner, loading text and duration
        // are all hidden.
        if (result != null) {
            show_image.setVisibility(View.INVISIBLE);
            imageView.setBackgroundResource(R.drawable.playbtn);
            loadmore_progressbar.setVisibility(View.GONE);
            loding_txt.setVisibility(View.GONE);
            time_long.setVisibility(View.VISIBLE);
        } else {
            show_image.setImageResource(R.drawable.demoimg);

            imageView.setVisibility(View.GONE);
            loadmore_progressbar.setVisibility(View.GONE);
            loding_txt.setVisibility(View.GONE);
            time_long.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    public Boolean downloadFile(final String medicalrecorduid, final String filename) {
        try {
            String uaesid = MedicalRecordDao.getInstance().findUserId(medicalrecorduid);
            // The path handed over for redirection is userId/recordUid/fileName: user "u1", record
            // "r9" and file "a.spx" give "u1/r9/a.spx".
            URL url = new URL(AppUrls.getRedirectUrl(XSLApplicationLike.getInstance(),
                    uaesid + "/" + medicalrecorduid + "/" + filename));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            String audiodir = IOUtils.getExternalDirForRecord().toString();

            File file = new File(audiodir + "/" + filename);

            File FFile = new File(file.toString());
            if (!FFile.exists()) {
                if (!FFile.getParentFile().exists()) {
                    FFile.getParentFile().mkdirs();
                }
                FFile.createNewFile();
            }
            // An existing file with the same name is truncated and overwritten, because
            // FileOutputStream opens in non-append mode.
            FileOutputStream fos = new FileOutputStream(FFile);
            byte[] b = new byte[4096];
            int j = 0;
            //读到流的末尾
            while ((j = is.read(b)) != -1) {
                fos.write(b, 0, j);//将b中的数据写入到fos中去
            }
            fos.close();
            is.close();
            conn.disconnect();
            // Success is judged by whether the file exists afterwards, not by the byte count; any
            // exception along the way, including an HTTP error status raised by getInputStream,
            // returns false.
            return FileUtils.fileExists(audiodir + "/" + filename);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
