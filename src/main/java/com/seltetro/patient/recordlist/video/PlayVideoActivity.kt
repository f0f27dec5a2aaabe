/*
 * Shows one video record as a title and a preview image, and lets the user play, rename, save or
 * delete it. Intent extras read in initData fill the fields, and displayScreenshot then picks
 * where the preview comes from. Clicks go through onClick. Play first asks for storage permission,
 * then opens VideoPlayingActivity on the local file, downloading it through
 * downloadVideoObservable when it is missing. The menu offers rename, whose result comes back in
 * onActivityResult under request code 10, plus save-to-device and delete. Delete either sends an
 * event to JavaScript or calls RecordDataSource and broadcasts the deletion.
 */
package com.seltetro.patient.recordlist.video

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.drarorel.dossier.R
import com.drarorel.dossier.activity.VideoPlayingActivity
import com.drarorel.dossier.application.XSLApplicationLike
import com.drarorel.dossier.common.BaseActivity
import com.drarorel.dossier.http.HttpServese
import com.drarorel.dossier.medicalrecord.common.FileUtils
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper
import com.drarorel.dossier.medicalrecord.common.ToastWrapper
import com.drarorel.dossier.model.CommonDialogCallback
import com.drarorel.dossier.util.AppUrls
import com.drarorel.dossier.util.DialogUtil
import com.drarorel.dossier.util.VideoUtils
import com.bumptech.glide.request.RequestOptions
import com.seltetro.patient.recordlist.RecordDataSource
import com.seltetro.patient.recordlist.RecordEventBus
import com.seltetro.patient.recordlist.upload.ContentUploader
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.welveza.imageloader.UriScheme
import com.welveza.imageloader.XSLImageDisplayOptions
import com.welveza.imageloader.XSLImageLoader
import com.welveza.utils.RxUtils
import com.welveza.utils.glideUtil.XSLGlideUrls
import com.obleren.kit.modules.XslRnEventModule
import com.obleren.xDesign.alert.InternalListCallback
import com.obleren.xDesign.permission.XPermissionUtils
import rx.Observable

/**
 * 播放视频
 */
class PlayVideoActivity : BaseActivity(), View.OnClickListener {

    /**
     * Disk and memory caching options shared by both XSLImageLoader calls in displayScreenshot.
     */
    private val options = XSLImageDisplayOptions.Builder().cacheInDisk(true).cacheInMemory(true).build()
    private var localScreenshotPath: String? = null
    private var remoteScreenshotPath: String? = null

    /**
     * Path the video is played from and the target a download writes into; goPlay, the save menu
     * entry and downloadVideoObservable all depend on it.
     */
    internal var localFilePath: String? = null
    private var remoteFilePath: String? = null

    /**
     * Sent to the rename screen unless opened from React Native, and used by the delete call, the
     * deletion broadcast and the JavaScript event.
     */
    internal var recordId: String? = null

    internal var fileName: String? = null

    /**
     * Read from the "showMenu" extra with default true; it only decides the menu button's
     * visibility.
     */
    private var showMenu = true

    /**
     * Falls back to 0 when the extra is absent, and is sent as a string to deleteRecord and to the
     * analytics call.
     */
    internal var patientId: Int = 0
    /**
     * When true, rename sends a null record id and delete is handed to JavaScript instead of
     * calling RecordDataSource.
     */
    internal var isFromReactNative: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.play_video_layout)
        // initData must run first because displayScreenshot reads the screenshot and remote paths
        // it sets.
        initData()
        displayScreenshot()
    }

    fun start() {

    }

    private fun initData() {
        // Any missing extra leaves its field null, and later steps test the paths with
        // FileUtils.fileExists or TextUtils.isEmpty before choosing a branch.
        localFilePath = intent.getStringExtra("local_file_path")
        remoteFilePath = intent.getStringExtra("remote_file_url")
        localScreenshotPath = intent.getStringExtra("local_screenshot_path")
        remoteScreenshotPath = intent.getStringExtra("remote_screenshot_path")


        fileName = intent.getStringExtra("video_title")
        recordId = intent.getStringExtra("video_id")
        patientId = intent.getIntExtra("KEY_PATIENT_ID", 0)
        isFromReactNative = intent.getBooleanExtra("isFromReactNative", false)
        showMenu = intent.getBooleanExtra("showMenu", true)


        val fileTitleView = findViewById<TextView>(R.id.video_title)
        fileTitleView.text = fileName


        findViewById<View>(R.id.close).setOnClickListener(this)
        findViewById<View>(R.id.play_button).setOnClickListener(this)
        findViewById<View>(R.id.menu).setOnClickListener(this)


        // GONE also removes the button from layout; its click listener set above stays attached.
        if (showMenu) {
            findViewById<View>(R.id.menu).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.menu).visibility = View.GONE
        }


    }

    private fun displayScreenshot() {
        // Only when both screenshot paths are empty does the preview come from the remote video
        // itself. frame(1000000) asks Glide for the frame at 1,000,000 microseconds, one second
        // in, with load_pic_hold shown while loading and on error.
        if (TextUtils.isEmpty(remoteScreenshotPath) && TextUtils.isEmpty(localScreenshotPath)) {
            XSLGlideUrls.loadImage(this, remoteFilePath,
                    RequestOptions().frame(1000000).error(R.drawable.load_pic_hold).placeholder(R.drawable.load_pic_hold))
                    .into(findViewById<View>(R.id.screenshot) as ImageView)
            return
        }
        // An existing local screenshot file wins. Otherwise the remote path goes through
        // AppUrls.getRedirectUrl, even when only a local path was given and that file is gone.
        if (FileUtils.fileExists(localScreenshotPath)) {
            XSLImageLoader.getInstance().displayImage(findViewById<View>(R.id.screenshot) as ImageView, UriScheme.Scheme.FILE.wrap(localScreenshotPath), options, null)
        } else {
            XSLImageLoader.getInstance().displayImage(findViewById<View>(R.id.screenshot) as ImageView,
                    AppUrls.getRedirectUrl(findViewById<View>(R.id.screenshot).context, remoteScreenshotPath), options, null)
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            com.obleren.R.id.close -> finish()
            com.drarorel.dossier.plus.R.id.play_button -> {
                goPlay()
            }
            com.obleren.R.id.menu -> {
                // The callback index follows the order of R.array.video_operations: 0 renames, 1
                // saves to the device and 2 deletes.
                DialogUtil.showMenuDialog(this, R.array.video_operations, object : InternalListCallback {
                    override fun onItemSelected(i: Int) {
                        when (i) {
                            0 -> {
                                val intent = Intent()
                                intent.setClass(this@PlayVideoActivity, UpdateVideoNameActivity::class.java)
                                intent.putExtra("AUDIO_NAME", fileName)
                                // Request code 10 is the one onActivityResult checks to take the
                                // new name back.
                                intent.putExtra("audio_record", if (isFromReactNative) null else recordId)
                                startActivityForResult(intent, 10)
                            }
                            1 -> {
                                // save the video to the device, downloading it first if needed
                                ProgressDialogWrapper.showLoading(this@PlayVideoActivity, getString(R.string.camera_video_saving))
                                // With the local file present the save runs directly and the
                                // dialog closes at once. Otherwise the video is first downloaded
                                // into localFilePath, and the path the observable emits is saved.
                                if (FileUtils.fileExists(localFilePath)) {
                                    VideoUtils.saveVideoToLocal(this@PlayVideoActivity, localFilePath)
                                    ProgressDialogWrapper.dismissLoading()
                                } else {
                                    addSubscription(downloadVideoObservable().subscribe(
                                            { s ->
                                                VideoUtils.saveVideoToLocal(this@PlayVideoActivity, s)
                                                ProgressDialogWrapper.dismissLoading()
                                            }
                                    ) { throwable ->
                                        ProgressDialogWrapper.dismissLoading()
                                        // A failed download only closes the dialog and shows a
                                        // toast, and nothing is saved.
                                        ToastWrapper.faile(getString(R.string.download_fail))
                                    })
                                }

                            }
                            2 -> {
                                DialogUtil.showDeleteDialog(this@PlayVideoActivity, getString(R.string.confirm_delete_content),
                                        getString(R.string.confirm_delete_content_tips),
                                        object : CommonDialogCallback {
                                            override fun onOKButtonClick() {

                                                // From React Native the screen closes first and
                                                // deletion is left to the JavaScript side, which
                                                // gets the "deleteVideo" event with the record id.
                                                if (isFromReactNative) {
                                                    finish()
                                                    XslRnEventModule.sendEventToJS(XSLApplicationLike.getInstance(), "deleteVideo", recordId)

                                                } else {
                                                    // On success the deletion is broadcast through
                                                    // RecordEventBus, a toast is shown, analytics are
                                                    // logged and the screen closes. On failure only a
                                                    // warning toast appears and the screen stays open.
                                                    val dataSource = RecordDataSource()
                                                    dataSource.deleteRecord(patientId.toString(), recordId)
                                                            .compose(RxUtils.applySchedulers())
                                                            .subscribe({ json ->
                                                                RecordEventBus.notifyRecordDeleted(recordId)
                                                                ToastWrapper.success(R.string.common_delete_successful)

                                                                ContentUploader.trackNoteSave("视频", "删除", patientId.toString(), "成功", "")
                                                                finish()

                                                            }
                                                            ) { throwable -> ToastWrapper.warn(R.string.common_delete_failed) }
                                                }

                                            }

                                            override fun onCancelButtonClick() {

                                            }
                                        }
                                )
                            }
                        }
                    }
                })
            }
        }
        // Runs after whichever branch handled the click, close included, to report it to Sensors
        // Data auto-tracking.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    private fun goPlay() {
        // Playing waits for storage permission, and a denial does nothing.
        XPermissionUtils.checkAndRequestStoragePermission(this, object : XPermissionUtils.XPermissionCallback {

            override fun onGranted() {
                if (FileUtils.fileExists(localFilePath)) {
                    val intent = Intent(this@PlayVideoActivity, VideoPlayingActivity::class.java)
                    // The local path is parsed as the Uri that VideoPlayingActivity receives as
                    // its data.
                    intent.data = Uri.parse(localFilePath)
                    startActivity(intent)
                } else {
                    downloadVideo()
                }

            }

            override fun onDenied() {

            }
        })
    }

    /**
     * Each subscription downloads again. The stream is written to localFilePath and that path is
     * emitted once. A null stream becomes a "file not found" error, and any thrown exception is
     * passed to onError. RxUtils.applySchedulers sets the threads.
     */
    internal fun downloadVideoObservable(): Observable<String> {
        val observable = Observable.create(Observable.OnSubscribe<String> { subscriber ->
            try {
                val stream = HttpServese.downloadFile(remoteFilePath)
                if (stream != null) {
                    FileUtils.write(stream, localFilePath)
                    subscriber.onNext(localFilePath)
                } else {
                    subscriber.onError(Throwable("file not found"))
                }
            } catch (e: Exception) {
                subscriber.onError(e)
            }
        }).compose(RxUtils.applySchedulers<String>())
        return observable
    }

    private fun downloadVideo() {
        ProgressDialogWrapper.showLoading(this, getString(R.string.downloading_video_file))
        // On success playback uses localFilePath, the same value the observable emitted as s.
        addSubscription(downloadVideoObservable().subscribe({ s ->
            ProgressDialogWrapper.dismissLoading()
            val intent = Intent(this@PlayVideoActivity, VideoPlayingActivity::class.java)
            intent.data = Uri.parse(localFilePath)
            startActivity(intent)
        }) { throwable ->
            FileUtils.setDeleteFilePath(localFilePath)
            ProgressDialogWrapper.dismissLoading()
            ToastWrapper.faile(getString(R.string.download_fail))

        })
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A rename screen that returns no intent leaves the title unchanged.
        if (data == null) {
            return
        }
        // Only the rename request with RESULT_OK updates the title, reading the same "AUDIO_NAME"
        // key that was sent out.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            fileName = data.getStringExtra("AUDIO_NAME")
            val fileTitleView = findViewById<TextView>(R.id.video_title)
            fileTitleView.text = fileName
        }
    }
}
