/*
 * Shows one medical-record attachment as a single preview page: an image, an audio record or a
 * video, chosen by comparing the attachment's file type with the IMAGE, RECORD and VIDEO
 * constants. The attachment comes from the argument bundle. When the page turns visible,
 * setUserVisibleHint posts show() 200 ms later, and show() builds the view that fits the type.
 * Record and video files missing from disk are each queued on one shared single-thread executor,
 * and every download callback, success or failure, hops to the UI thread to build the view. Audio
 * plays through a SpeexPlayer while a Timer counts seconds into musicHandler, which calls close()
 * once the count reaches the clip length; close() also runs on pause and when the page is hidden.
 */
package com.drarorel.dossier.medicalrecord.activity.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.VideoPlayingActivity;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.asynctask.ListRecorDTask;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.welveza.followup.model.MedicalRecord_Affix;
import com.drarorel.dossier.sync.DownloadFileTask;
import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.util.IOUtils;
import com.drarorel.dossier.util.ImageUtil;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.StringUtils;
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.followup.EventBus.EventMessage;
import com.welveza.imageloader.XSLImageDisplayOptions;
import com.welveza.imageloader.XSLImageLoader;
import com.welveza.imageloader.XSLImageLoadingListener;
import com.welveza.utils.glideUtil.XSLGlideUrls;
import com.welveza.xslaudiolib.SpeexPlayer;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PreviewImageFragment extends Fragment
{
    /**
     * show() compares these with getFiletype() using equals, so each value must match the stored
     * type string exactly as spelled here.
     */
    public static final String IMAGE = "image";
    public static final String RECORD = "record";
    public static final String VIDEO = "vedio";
    /**
     * Static, so one worker thread serves every instance of this fragment, and downloads from all
     * pages run one at a time in submit order.
     */
    private static ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

    private PhotoView show_image;
    private ImageView imageView;
    private ProgressBar loadmore_progressbar;
    private TextView loding_txt;
    private MedicalRecord_Affix medicalRecord_Affix;
    private XSLImageDisplayOptions imageLoaderOptions;

    private String sumSeconds;
    private TextView time_long;
    private Timer timer;
    private ImageView playview;
    /**
     * Volatile because the Timer thread increments it while musicHandler reads it on the handler's
     * thread.
     */
    private volatile int seconds = 1;
    private SpeexPlayer splayer;
    /**
     * Set in show() to the number of files getFilesToDownload returned, whatever the file type.
     */
    public volatile int videoFilelength;
    /**
     * Built without an explicit looper, so it binds to the thread that constructs the fragment,
     * and each Timer tick is handled there instead of on the timer thread.
     */
    final Handler musicHandler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(final Message msg)
        {
            // A non-numeric length makes parseInt throw here on every tick; "0" stops playback at
            // the first tick.
            int sumtime = Integer.parseInt(sumSeconds);

            // The null check makes ticks still queued after the timer was cancelled do nothing.
            if (seconds >= sumtime && timer != null)
            {
                timer.cancel();
                timer = null;
                close();
            }

            return false;
        }
    });

    @Override
    public void onPause()
    {
        super.onPause();
        // Stops audio when the host pauses, so a record never keeps playing behind another screen.
        close();
        FragmentTrackHelper.trackFragmentPause(PreviewImageFragment.this);
    }

    @Override
    public void setArguments(Bundle args)
    {
        // The bundle is kept by super so it comes back on restore; the affix under "MEDICAL_AFFIX"
        // is read from it. It must be set before the page turns visible, or show() falls into its
        // catch block.
        super.setArguments(args);
        medicalRecord_Affix = (MedicalRecord_Affix) args.getSerializable("MEDICAL_AFFIX");
    }

    /**
     * Play-button toggle for records: true means the next tap starts playback, false means it
     * stops. close() puts it back to true.
     */
    private boolean isplay = true;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Only the placeholder and failure drawables are set here; the disk-cache flag is switched
        // later by disableDiskCache and enableDiskCache.
        imageLoaderOptions = new XSLImageDisplayOptions.Builder()
            .showPlaceHolderImage(R.drawable.placeholder_pic)
            .showImageOnFail(R.drawable.demoimg)
            .build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.lodingtype, null);
        show_image = (PhotoView) view.findViewById(R.id.show_image);
        imageView  = (ImageView) view.findViewById(R.id.loding_image);
        loadmore_progressbar = (ProgressBar) view.findViewById(R.id.loadmore_progressbar);
        loding_txt = (TextView) view.findViewById(R.id.loding_txt);
        time_long = (TextView) view.findViewById(R.id.time_long);

        return view;
    }

    private void show()
    {
        // Any running clip is stopped first, so reloading the page never leaves two players
        // active.
        if (splayer != null)
        {
            close();
        }

        final MedicalRecord_Affix affix = medicalRecord_Affix;
        try
        {

            // Despite the variable name, this is the image branch. A null affix or file type
            // throws here and is handled by the catch block.
            boolean isText = affix.getFiletype().equals(IMAGE);
            if (isText)
            {
                showImageView(show_image, imageView, loadmore_progressbar, loding_txt);
            }
            // Computed for every type, though only the record and video branches use it.
            final List<String> filesToDownloads = affix.getFilesToDownload(true, false);
            boolean isRecord = affix.getFiletype().equals(RECORD);
            if (isRecord)
            {
                if (!FileUtils.fileExists(affix.getFilepath()))
                {
                    for (String fileNeedToDownload : filesToDownloads)
                    {
                        // Each missing file gets its own task, so with n files showRecordView runs
                        // n times, once per finished download. The callbacks run on the executor
                        // thread, which is why the view work goes through runOnUiThread.
                        singleThreadExecutor.submit(new DownloadFileTask(affix, fileNeedToDownload, new DownloadFileTask.DownloadCallBack()
                        {
                            @Override
                            public void onSuccess() {
                                showView();
                            }

                            void showView() {
                                PreviewImageFragment.this.getActivity().runOnUiThread(() -> showRecordView(show_image, imageView, loadmore_progressbar, loding_txt, time_long));
                            }

                            @Override
                            public void onFail() {
                                showView();
                            }
                        }));
                    }
                }else {
                    showRecordView(show_image, imageView, loadmore_progressbar, loding_txt, time_long);
                }
            }
            videoFilelength = filesToDownloads.size();
            // Same pattern as records: download every listed file when the main path is missing,
            // otherwise show at once.
            if (affix.getFiletype().equals(VIDEO))
            {
                if (!FileUtils.fileExists(affix.getFilepath()))
                {
                    for (String fileNeedToDownload : filesToDownloads)
                    {
                        DownloadFileTask downloadFileTask = new DownloadFileTask(affix, fileNeedToDownload, new DownloadFileTask.DownloadCallBack()
                        {
                            @Override
                            public void onSuccess() {
                              showView();
                            }

                            void showView() {
                                getActivity().runOnUiThread(() -> showVideoView(show_image, imageView, loadmore_progressbar, loding_txt, time_long));
                            }



                            @Override
                            public void onFail() {
                               showView();
                            }
                        });

                        singleThreadExecutor.submit(downloadFileTask);
                    }
                } else
                {
                    showVideoView(show_image, imageView, loadmore_progressbar, loding_txt, time_long);
                }
            }

        } catch (Throwable te)
        {
            Log.e("Image", te.toString());
            XSLImageLoader.getInstance().displayImage(show_image, "drawable://2131231115", imageLoaderOptions, null);
            imageView.setVisibility(View.GONE);
            loadmore_progressbar.setVisibility(View.GONE);
            loding_txt.setVisibility(View.GONE);

        }
    }
    
    /**
     * Leaves the play button alone; only the image is shown and the loading indicator and text are
     * hidden.
     */
    final void showImageHideProgressBar()
    {
    	show_image.setVisibility(View.VISIBLE);
    	loadmore_progressbar.setVisibility(View.GONE);
    	loding_txt.setVisibility(View.GONE);
    }
    
    /**
     * The builder clones the current options, so the placeholder and failure images survive;
     * nothing is rebuilt when the flag already matches.
     */
    private void disableDiskCache()
    {
    	if (imageLoaderOptions.isCacheInDisk())
    	{
    	    imageLoaderOptions = new XSLImageDisplayOptions.Builder()
        	    .cloneFrom(imageLoaderOptions)
        	    .cacheInDisk(false)
        	    .build();
    	}
    }

    private void enableDiskCache()
    {
    	if (!imageLoaderOptions.isCacheInDisk())
    	{
    	    imageLoaderOptions = new XSLImageDisplayOptions.Builder()
        	    .cloneFrom(imageLoaderOptions)
        	    .cacheInDisk(true)
        	    .build();
    	}
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // Hiding the page stops audio at once; showing it waits for the delayed runnable below.
        if (!isVisibleToUser && splayer != null)
        {
            close();// 暂停
        }
        // 延迟载入
        handler.postDelayed(() -> {
            if (getView() != null && isVisibleToUser) {
                show();// 载入
            }
        }, 200);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(PreviewImageFragment.this, isVisibleToUser);
    }

    /**
     * Three cases: a copy exists in the record directory, so show the play button and thumbnail;
     * no copy but online, so load through showAffix; offline, so show a fixed drawable with the
     * overlays hidden.
     */
    private void showVideoView(final PhotoView show_image, final ImageView imageView,
                               final ProgressBar loadmore_progressbar, final TextView loding_txt, final TextView time_long)
    {
        time_long.setText("视频:" + medicalRecord_Affix.getTimelength() + "秒");
        time_long.setTextColor(XSLApplicationLike.getInstance().getResources().getColor(R.color.white));
        // This checks the file name inside the record directory, not getFilepath() itself as
        // show() does.
        if (FileUtils.fileExists(IOUtils.getExternalDirForRecord().toString() +
            "/" + FileUtils.getFileName(medicalRecord_Affix.getFilepath())))
        {
            imageView.setBackgroundResource(R.drawable.playbtn);
            loadmore_progressbar.setVisibility(View.GONE);
            loding_txt.setVisibility(View.GONE);
            // A length of "0" hides the duration; any other value shows it.
            time_long.setVisibility(medicalRecord_Affix.getTimelength().equals("0") ? View.GONE : View.VISIBLE);
            showImage(medicalRecord_Affix.getFilepath(), show_image);

        } else if (NetworkUtils.isNetworkConnected())
        {
            imageView.setBackgroundResource(R.drawable.playbtn);
            time_long.setVisibility(medicalRecord_Affix.getTimelength().equals("0") ? View.GONE : View.VISIBLE);
            showAffix(show_image, imageView, loadmore_progressbar, loding_txt, time_long);

        } else
        {
            showLocalImage(show_image, imageView, loadmore_progressbar, loding_txt);
        }

        imageView.setOnClickListener(arg0 ->
        {
            Intent intent = new Intent(getActivity(), VideoPlayingActivity.class);
            String filePath = medicalRecord_Affix.getFilepath();
            String fileName = IOUtils.getExternalDirForRecord().toString()
                          + "/" + FileUtils.getFileName(filePath);
            // File.length() returns 0 for a missing file, so a missing or empty file falls into
            // the warning instead of starting the player.
            int length = (int) new File(fileName).length();
            if (length > 0) {
                intent.setData(Uri.parse(fileName));
                startActivity(intent);
            } else {
                ToastWrapper.warn(R.string.file_not_complete_hint);

            }
            SensorsDataAutoTrackHelper.trackViewOnClick(arg0);
        });

        // Tapping the picture retries the load when the file is still absent; see
        // OnRecordTapListener.
        show_image.setOnViewTapListener(new OnRecordTapListener(imageView, loadmore_progressbar, loding_txt, show_image, time_long));

    }

    /**
     * The duration under 60 seconds is shown as the raw number of seconds. From 60 up it goes
     * through TimeUtil.secToTime, so "45" is passed as is while "75" is passed as secToTime(75).
     */
    private void showRecordView(final PhotoView show_image, final ImageView imageView,
                                final ProgressBar loadmore_progressbar, final TextView loding_txt, final TextView time_long) {
        imageView.setBackgroundResource(R.drawable.playbtn);
        if (FileUtils.isFileExists(medicalRecord_Affix.getFilepath()))
        {
            // With the file on disk there is no picture, only the play button and duration.
            show_image.setVisibility(View.GONE);
            loadmore_progressbar.setVisibility(View.GONE);
            loding_txt.setVisibility(View.GONE);

            if (medicalRecord_Affix.getTimelength().equals("0")) {
                time_long.setVisibility(View.GONE);
            } else {
                time_long.setVisibility(View.VISIBLE);
                if (Integer.parseInt(medicalRecord_Affix.getTimelength()) < 60) {
                    time_long.setText(getString(R.string.audio_show_time, medicalRecord_Affix.getTimelength()));
                } else {
                    time_long.setText(getString(R.string.audio_show_time, TimeUtil.secToTime(Integer.parseInt(medicalRecord_Affix.getTimelength()))));
                }
            }

        } else if (NetworkUtils.isNetworkConnected())
        {
            if (medicalRecord_Affix.getTimelength().equals("0")) {
                time_long.setVisibility(View.GONE);
            } else if(Integer.parseInt(medicalRecord_Affix.getTimelength()) < 60){
                time_long.setText(getString(R.string.audio_show_time, medicalRecord_Affix.getTimelength()));
            } else {
                time_long.setText(getString(R.string.audio_show_time, TimeUtil.secToTime(Integer.parseInt(medicalRecord_Affix.getTimelength()))));
            }

            // Unlike the local branch, this one leaves the progress overlay visible until the task
            // started by showAffix finishes.
            showAffix(show_image, imageView, loadmore_progressbar, loding_txt, time_long);

        } else
        {
            showLocalImage(show_image, imageView, loadmore_progressbar, loding_txt);
        }


        // The first tap switches to the stop icon and plays; the next one resets the toggle and
        // calls close(), which also restores the play icon.
        imageView.setOnClickListener(arg0 ->
        {
            if (isplay)
            {
                isplay = false;
                imageView.setBackgroundResource(R.drawable.stopbtn);

                play(imageView, medicalRecord_Affix.getFilepath(), medicalRecord_Affix.getTimelength());

            } else
            {
                isplay = true;
                if (splayer != null)
                {
                    close();// 停止
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(arg0);
        });
        show_image.setOnViewTapListener(new OnRecordTapListener(imageView, loadmore_progressbar, loding_txt, show_image, time_long));
    }

    /**
     * The file path is stored as the view's tag before the task receives all five views to update.
     */
    private void showAffix(PhotoView imageView, ImageView clickView, ProgressBar progressBar, TextView showText, TextView timeView)
    {
        imageView.setTag(medicalRecord_Affix.getFilepath());
        new ListRecorDTask(medicalRecord_Affix.getMedicalrecorduid()).execute(imageView, clickView, progressBar, showText, timeView);
    }

    /**
     * Also hides the play button, since nothing can be played offline.
     */
    private void showLocalImage(PhotoView imageView, ImageView clickView, ProgressBar progressBar, TextView showText)
    {
        XSLImageLoader.getInstance().displayImage(imageView, "drawable://2131231114", imageLoaderOptions, null);

        clickView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        showText.setVisibility(View.GONE);
    }

    /**
     * A blank path returns early and leaves the loading views as they were. INVISIBLE, not GONE,
     * keeps the play button's layout space.
     */
    private void showImageView(final PhotoView imageView, final ImageView clickView, final ProgressBar progressBar, final TextView showText)
    {
        final String fileName = medicalRecord_Affix.getFilepath();
        if (StringUtils.isBlank(fileName))
        {
            return;
        }
        showImage(fileName, imageView);
        clickView.setVisibility(View.INVISIBLE);

        // On each tap the local renamed copy is preferred, then the path as given; only when
        // neither exists does it need the network, and offline it just warns.
        imageView.setOnViewTapListener((view, x, y) ->
        {
            // 本地文件不存在
            if (FileUtils.notExists(ImageUtil.serverToLocalRename(fileName)))
            {
                // 文件路径不存在
                if (FileUtils.notExists(fileName))
                {
                    // 网络不可用, 则提示
                    if (!NetworkUtils.isNetworkConnected())
                    {
                        ToastWrapper.warn(R.string.common_check_network_failed);
                    } else
                    {
                        progressBar.setVisibility(View.VISIBLE);
                        showText.setVisibility(View.VISIBLE);
                        showImage(fileName, imageView);
                    }

                } else
                {
                    showImage(fileName, imageView);
                }
            } else
            {
                showImage(ImageUtil.serverToLocalRename(fileName), imageView);
            }
            // Posted on every tap, whichever branch ran.
            EventBus.getDefault().post(new EventMessage.ViewImageEventMessage(11));
        });
    }

    /**
     * Glide loads asynchronously, but the progress views are hidden right away, not when the
     * picture arrives.
     */
    private void showImage(String fileName, PhotoView photoView){
        String remoteUrl = ImageUtil.getRemoteUrl(getContext(), fileName, medicalRecord_Affix.getMedicalrecorduid());
        XSLGlideUrls.loadImage(getContext(), remoteUrl).into(photoView);
        showImageHideProgressBar();
        EventBus.getDefault().post(new EventMessage.ViewImageEventMessage(12));
    }

    /**
     * Returns when detached, since the load is posted through the activity.
     */
    private void displayImage(String fileName)
    {
        if (getActivity() == null) {
            return;
        }

        final String url = ImageUtil.localUrlToImageLoaderURL(fileName,
                medicalRecord_Affix.getFiletype(), medicalRecord_Affix.getMedicalrecorduid());

        if (isLoadLocalImage(fileName))
        {
            disableDiskCache();
        } else
        {
            enableDiskCache();
        }

        getActivity().runOnUiThread(() -> XSLImageLoader.getInstance().displayImage(show_image,
                AppUrls
                        .getRedirectUrl(show_image.getContext(), url),
                imageLoaderOptions, new XSLImageLoadingListener()
                {
                    @Override
                    public void onLoadingStarted(String s, View view)
                    {
                        //nothing to do
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, Throwable e)
                    {
                        showImageHideProgressBar();
                        EventBus.getDefault().post(new EventMessage.ViewImageEventMessage(13));
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap)
                    {
                        showImageHideProgressBar();
                        EventBus.getDefault().post(new EventMessage.ViewImageEventMessage(12));
                        // Kept so that onDestroy can recycle it.
                        bitmaps.add(bitmap);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view)
                    {
                        showImageHideProgressBar();
                        EventBus.getDefault().post(new EventMessage.ViewImageEventMessage(13));
                    }
                }));
    }


    /**
     * True for an asset path, an existing local renamed copy, or an existing file at the path
     * itself.
     */
    private boolean isLoadLocalImage(String fileName)
    {
        return fileName.contains("file:///android_asset/")
                || FileUtils.fileExists(ImageUtil.serverToLocalRename(fileName))
                || FileUtils.fileExists(fileName);
    }

    private void play(ImageView imageView, String fileName, String sumSeconds1)
    {
        this.sumSeconds = sumSeconds1;
        this.playview = imageView;
        // sumSeconds and playview are updated even when this returns early because a clip is
        // already playing.
        if (splayer != null && splayer.isPlaying())
        {
            return;
        }
        splayer = new SpeexPlayer(IOUtils.getExternalDirForRecord().toString() + "/" + FileUtils.getFileName(fileName));
        splayer.startPlay();

        // Any earlier timer is cancelled, so only one task advances the counter.
        if (timer != null)
        {
            timer.cancel();
        }
        timer = new Timer();
        // Reset to 0 so that with sumSeconds "3" the ticks at 1, 2 and 3 seconds read 1, 2 and 3,
        // and the third tick calls close().
        seconds = 0;
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                seconds++;
                musicHandler.sendEmptyMessage(0);
            }
        }, 1000, 1000);
    }

    /**
     * Public and reached from onPause, setUserVisibleHint, show(), the play toggle and
     * musicHandler; with no player created yet it does nothing.
     */
    public void close()
    {
        // play() sets playview before splayer, so playview is never null here. This resets the
        // icon and the toggle without cancelling the timer, which stops on its own at the full length.
        if (splayer != null)
        {
            isplay = true;
            playview.setBackgroundResource(R.drawable.playbtn);
            if (splayer.isPlaying())
            {
                splayer.stopPlay();
            }

        }
    }

    /**
     * Main-thread handler used only for the delayed show() in setUserVisibleHint.
     */
    private Handler handler = new Handler();

    /**
     * Filled only by onLoadingComplete in displayImage.
     */
    List<Bitmap> bitmaps = new ArrayList<>();
    @Override
    public void onDestroy()
    {
        // Null and already-recycled entries are skipped; the list is then cleared so its
        // references are dropped too.
        for (Bitmap bitmap : bitmaps){
            if (bitmap != null && !bitmap.isRecycled()){
                bitmap.recycle();
            }
        }
        bitmaps.clear();

        super.onDestroy();
    }


    /**
     * Shared by the video and record views: a tap retries the load only when the file at
     * getFilepath() is missing.
     */
    private class OnRecordTapListener implements PhotoViewAttacher.OnViewTapListener
    {
        private final ImageView imageView;
        private final ProgressBar loadmore_progressbar;
        private final TextView loding_txt;
        private final PhotoView show_image;
        private final TextView time_long;

        public OnRecordTapListener(ImageView imageView, ProgressBar loadmore_progressbar, TextView loding_txt, PhotoView show_image, TextView time_long)
        {
            this.imageView = imageView;
            this.loadmore_progressbar = loadmore_progressbar;
            this.loding_txt = loding_txt;
            this.show_image = show_image;
            this.time_long = time_long;
        }

        @Override
        public void onViewTap(View view, float x, float y)
        {
            // 本地文件不存在
            if (!FileUtils.fileExists(medicalRecord_Affix.getFilepath()))
            {
                // 网络不可用, 则提示
                if (!NetworkUtils.isNetworkConnected())
                {
                    ToastWrapper.warn(R.string.common_check_network_failed);
                } else
                {
                    imageView.setVisibility(View.VISIBLE);
                    loadmore_progressbar.setVisibility(View.VISIBLE);
                    loding_txt.setVisibility(View.VISIBLE);
                    PreviewImageFragment.this.showAffix(show_image, imageView, loadmore_progressbar, loding_txt, time_long);
                }
            }
            EventBus.getDefault().post(new EventMessage.ViewImageEventMessage(11));
        }
    }

    /**
     * Like onResume and onViewCreated below, this calls super first and then forwards the
     * lifecycle event to the analytics helper.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(PreviewImageFragment.this, hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentTrackHelper.trackFragmentResume(PreviewImageFragment.this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentTrackHelper.onFragmentViewCreated(PreviewImageFragment.this, view, savedInstanceState);
    }
}
