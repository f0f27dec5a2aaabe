/*
 * Plays one recorded audio note for a patient from a local file, downloading it from a remote URL
 * first if the file is missing, and lets the user rename or delete the note. initData reads every
 * setting from intent extras. A tap on the play button goes through onStartPlay, which either
 * plays the local file or downloads it in an Rx observable. onStopPlay resets both the player and
 * the button icon. The player field and the isPlaying flag are shared by the click handler, the
 * decoder listener and the delete path; a rename comes back through onActivityResult with request
 * code 10.
 */
package com.seltetro.patient.recordlist.audio

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.drarorel.dossier.R
import com.drarorel.dossier.application.XSLApplicationLike
import com.drarorel.dossier.common.BaseActivity
import com.drarorel.dossier.http.HttpServese
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil
import com.drarorel.dossier.medicalrecord.common.FileUtils
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper
import com.drarorel.dossier.medicalrecord.common.ToastWrapper
import com.drarorel.dossier.model.CommonDialogCallback
import com.drarorel.dossier.util.DialogUtil
import com.seltetro.patient.recordlist.RecordDataSource
import com.seltetro.patient.recordlist.RecordEventBus
import com.seltetro.patient.recordlist.upload.ContentUploader
import com.welveza.utils.RxUtils
import com.welveza.xslaudiolib.SpeexDecoder
import com.welveza.xslaudiolib.SpeexPlayer
import com.obleren.kit.modules.XslRnEventModule
import com.obleren.xDesign.alert.InternalListCallback
import com.obleren.xDesign.permission.XPermissionUtils
import rx.Observable

class PlayAudioActivity : BaseActivity(), View.OnClickListener {

    /**
     * The remote URL is only the download source; the local path is checked for existence, written
     * by the download and handed to the player.
     */
    private var remoteFileUrl: String? = null
    private var localFilePath: String? = null
    var fileName: String? = null

    /**
     * Set only when the "audio_record" extra is present; it is passed to the rename screen, the
     * delete request and the React Native event.
     */
    var audioRecordUid: String? = null

    private var player: SpeexPlayer? = null
    /**
     * Tracks what the play button shows and is set by startPlay and onStopPlay, separately from
     * the player's own isPlaying.
     */
    private var isPlaying: Boolean = false
    /**
     * Seconds, read from the "duration" extra, where 0 means no duration is shown.
     */
    private var durationValue: Int = 0
    /**
     * When true, delete and rename take the React Native branches in onClick.
     */
    internal var isFromReactNative = false

    internal var patientId: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.play_audio_layout)

        initData()
    }

    /**
     * Read from the "showMenu" extra and defaults to true when the extra is absent.
     */
    private var showMenu = true
    internal fun initData() {
        remoteFileUrl = intent.getStringExtra("remote_file_url")
        localFilePath = intent.getStringExtra("local_file_path")
        fileName = intent.getStringExtra("local_file_name")
        if (intent.hasExtra("audio_record")) {
            audioRecordUid = intent.getStringExtra("audio_record")
        }
        patientId = intent.getIntExtra("KEY_PATIENT_ID", 0)
        // A duration of 0 leaves the duration label empty; any other value is formatted by
        // TimeUtil.secToTime into the audio_record_duration string.
        durationValue = intent.getIntExtra("duration", 0)
        isFromReactNative = intent.getBooleanExtra("isFromReactNative", false)
        showMenu = intent.getBooleanExtra("showMenu", true)

        (findViewById(R.id.tv_title) as TextView).text = fileName

        (findViewById(R.id.play_button) as ImageView).setOnClickListener(this)
        (findViewById(R.id.close) as ImageView).setOnClickListener(this)
        (findViewById(R.id.menu) as ImageView).setOnClickListener(this)
        (findViewById(R.id.duration_textView) as TextView).text = if (durationValue == 0) "" else getString(R.string.audio_record_duration, TimeUtil.secToTime(durationValue))

        // GONE rather than INVISIBLE, so the hidden menu icon takes no layout space.
        if(showMenu){
            (findViewById(R.id.menu) as ImageView).visibility = View.VISIBLE
        }else{
            (findViewById(R.id.menu) as ImageView).visibility = View.GONE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 10: result of the rename screen started from the menu
        if (requestCode == 10 && Activity.RESULT_OK == resultCode) {
            // Without result data the title is still rewritten, but with the unchanged fileName.
            if (data != null) {
                fileName = data.getStringExtra("AUDIO_NAME")
            }
            (findViewById(R.id.tv_title) as TextView).text = fileName
        }
    }

    /**
     * Stops playback before finishing, so the player is not left running after the screen closes.
     */
    private fun finishActivity() {
        onStopPlay()
        finish()
    }

    /**
     * Only the stopped callback acts; the start, stopping and error callbacks are empty.
     */
    private fun setPlayListener(player: SpeexPlayer) {
        player.setSpeexDecoderListener(object : SpeexDecoder.SpeexDecoderListener {
            override fun onDecoderStart() {

            }

            override fun onDecoderStopping() {

            }

            // View.post runs onStopPlay on the UI thread, so the icon change is safe whatever
            // thread the decoder reports from.
            override fun onDecoderStopped() {
                (findViewById(R.id.play_button) as ImageView).post { onStopPlay() }
            }

            override fun onDecoderError() {

            }
        })
    }

    /**
     * Runs only after storage permission is granted; a denial does nothing and shows no message.
     */
    private fun downloadAudio() {
        XPermissionUtils.checkAndRequestStoragePermission(this, object : XPermissionUtils.XPermissionCallback {
            override fun onGranted() {
                ProgressDialogWrapper.showLoading(this@PlayAudioActivity, getString(R.string.downloading_voice_file))
                // Emits localFilePath once the stream is written, and errors with "file not found"
                // when downloadFile returns null or when any exception is thrown.
                addSubscription(Observable.create(Observable.OnSubscribe<String> { subscriber ->
                    try {
                        val inputStream = HttpServese.downloadFile(remoteFileUrl)
                        if (inputStream != null) {
                            FileUtils.write(inputStream, localFilePath)
                            subscriber.onNext(localFilePath)
                        } else {
                            subscriber.onError(Throwable("file not found"))
                        }
                    } catch (exception: Exception) {
                        subscriber.onError(exception)
                    }
                })
                        .compose(RxUtils.applySchedulers<String>())
                        .subscribe({
                            // A successful download only resets the button to its play state and
                            // does not start playback; the next tap finds the file and plays it.
                            ProgressDialogWrapper.dismissLoading()
                            onStopPlay()
                        }, {
                            ProgressDialogWrapper.dismissLoading()
                            // On failure the local path is passed to FileUtils.setDeleteFilePath
                            // and a download-failed toast is shown.
                            FileUtils.setDeleteFilePath(localFilePath)
                            showToast(getString(R.string.download_fail))
                        }))
            }

            override fun onDenied() {
            }
        })
    }

    override fun onClick(v: View?) {
        // The !! throws if a null view is passed.
        when (v!!.id) {
            com.obleren.R.id.close -> finishActivity()
            com.drarorel.dossier.plus.R.id.play_button -> {
                (findViewById(R.id.duration_textView) as TextView).visibility = View.GONE
                if (isPlaying) {
                    onStopPlay()
                } else {
                    onStartPlay()
                }
            }
            // Menu index 0 renames and index 1 deletes; any other index is ignored.
            com.obleren.R.id.menu -> DialogUtil.showMenuDialog(this, R.array.audio_operations, object : InternalListCallback {
                override fun onItemSelected(index: Int) {
                    when (index) {
                        0 -> {
                            val intent = Intent()
                            intent.setClass(this@PlayAudioActivity, UpdateAudioNameActivity::class.java)
                            intent.putExtra("AUDIO_NAME", fileName)
                            // Screens opened from React Native pass a null record uid to the
                            // rename screen.
                            intent.putExtra("audio_record", if (isFromReactNative) null else audioRecordUid)
                            startActivityForResult(intent, 10)
                        }
                        1 -> DialogUtil.showDeleteDialog(this@PlayAudioActivity, getString(R.string.confirm_delete_content), getString(R.string.confirm_delete_content_tips), object : CommonDialogCallback {
                            override fun onOKButtonClick() {
                                // In the React Native case the screen closes first and then a
                                // "deleteAudio" event carrying the uid is sent to JS, without
                                // calling RecordDataSource.
                                if(isFromReactNative){
                                    finishActivity()
                                    XslRnEventModule.sendEventToJS(XSLApplicationLike.getInstance(), "deleteAudio", audioRecordUid)
                                }else {
                                    val recordDataSource = RecordDataSource()
                                    // patientId is sent as a string and is "0" when the
                                    // KEY_PATIENT_ID extra was missing.
                                    addSubscription(recordDataSource.deleteRecord(patientId.toString(), audioRecordUid)
                                            .compose(RxUtils.applySchedulers())
                                            .subscribe({
                                                // The player is stopped directly without resetting
                                                // the icon, because the screen finishes right after.
                                                if (player != null && player!!.isPlaying) {
                                                    player!!.stopPlay()
                                                }
                                                // Other listeners learn of the deletion by uid
                                                // before the toast, tracking and finish; on failure
                                                // only a warning is shown and the screen stays open.
                                                RecordEventBus.notifyRecordDeleted(audioRecordUid)
                                                ToastWrapper.success(R.string.common_delete_successful)
                                                ContentUploader.trackNoteSave("语音", "删除", patientId.toString(), "成功", "")
                                                finish()
                                            }, {
                                                ToastWrapper.warn(R.string.common_delete_failed)
                                            }))
                                }
                            }

                            override fun onCancelButtonClick() {

                            }
                        })
                    }
                }
            })
        }
    }

    /**
     * Chooses between playing the existing local file now and downloading it first.
     */
    private fun onStartPlay() {
        if (FileUtils.fileExists(localFilePath)) {
            startPlay()
        } else {
            downloadAudio()
        }
    }

    private fun startPlay() {
        // A new SpeexPlayer is built for every start, and its listener is attached before
        // startPlay so that a stop is not missed.
        player = SpeexPlayer(localFilePath)
        setPlayListener(player!!)
        player!!.startPlay()
        isPlaying = true
        (findViewById(R.id.play_button) as ImageView).setImageResource(R.drawable.stopbtn)
    }

    private fun onStopPlay() {
        // The null check covers stopping before anything has played, for example when the screen
        // is closed right away.
        if (player != null && player!!.isPlaying) {
            player!!.stopPlay()
        }
        isPlaying = false
        (findViewById(R.id.play_button) as ImageView).setImageResource(R.drawable.playbtn)
    }

    override fun onBackPressed() {
        // super handles the back navigation, and finishActivity also makes sure playback is
        // stopped.
        super.onBackPressed()
        finishActivity()
    }
}
