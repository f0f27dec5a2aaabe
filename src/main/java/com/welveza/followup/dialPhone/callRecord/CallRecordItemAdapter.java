/*
 * RecyclerView adapter for call records. It renders each record by its status, keeps a
 * multi-selection of record uids and plays one record's audio at a time through the
 * PhoneCallPlayer singleton. Playback state is shared by all holders: playingPhoneCallBean marks
 * the record being played and playingViewHolder marks the row showing its seek bar. isComplete and
 * during feed updateThread, which a Handler re-runs every second while a record is marked as
 * playing. A row's play button pauses or resumes the current record, or starts a new one through
 * playVoice, which fetches a signature before playing; stop() clears this state.
 */
package com.welveza.followup.dialPhone.callRecord;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.baseService.model.followup.PhoneCallBean;
import com.welveza.baseService.utils.PatientTools;
import com.welveza.followup.R;
import com.welveza.followup.utils.MedChartDataAnalyzer;
import com.welveza.followup.utils.NetworkUtils;
import com.welveza.followup.utils.TimeUtil;
import com.obleren.base.utils.ScreenUtil;
import com.obleren.xDesign.Utils.XSLDrawableUtils;
import com.obleren.xDesign.XToast;

import java.util.ArrayList;
import java.util.List;

public class CallRecordItemAdapter extends RecyclerView.Adapter<CallRecordItemAdapter.ViewHolder> {

    private Context context;
    /**
     * The adapter owns this list: setDatasource and addDatasource copy the given elements into it
     * instead of keeping the caller's list.
     */
    private List<PhoneCallBean> datasource = new ArrayList<>();
    private LayoutInflater layoutInflater;
    private boolean selectAble = false;
    /**
     * Holds record uids with no duplicates (the checkbox listener checks before adding). It
     * survives setSelectAble toggles and is cleared only by setSelectFinish.
     */
    private List<String> selectList = new ArrayList<>();
    private int[] themecolor;

    public CallRecordItemAdapter(Context context, int[] themeColor) {
        this.context = context;
        this.themecolor = themeColor;
        layoutInflater = LayoutInflater.from(context);
    }


    /**
     * A null list clears the rows, which leaves an empty list.
     */
    public void setDatasource(List<PhoneCallBean> list) {
        datasource.clear();
        if (null != list) {
            datasource.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * A null list is ignored and triggers no refresh.
     */
    public void addDatasource(List<PhoneCallBean> list) {
        if (null != list) {
            datasource.addAll(list);
            notifyDataSetChanged();
        }
    }


    public void setSelectAble(boolean selectAble) {
        this.selectAble = selectAble;
        notifyDataSetChanged();
    }

    public void setSelectFinish() {
        this.selectAble = false;
        selectList.clear();
        notifyDataSetChanged();
    }

    public boolean isSelectAble() {
        return selectAble;
    }

    /**
     * Returns the live list rather than a copy, so the caller sees later check and uncheck
     * changes.
     */
    public List<String> getSelectList() {
        return selectList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(layoutInflater.inflate(R.layout.fu_call_record_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final PhoneCallBean item = datasource.get(position);
        initializeViews(item, holder);
    }

    @Override
    public int getItemCount() {
        return datasource == null ? 0 : datasource.size();
    }

    /**
     * Compared by reference during binding, so only the same object instance counts as the playing
     * record.
     */
    private PhoneCallBean playingPhoneCallBean = null;
    /**
     * Set to true by the completion and error callbacks and reset by clicks, seeks and
     * preparation; while it is true, updateThread leaves the seek bar alone.
     */
    private volatile boolean isComplete;
    private Handler handler = new Handler();
    private ViewHolder playingViewHolder;
    /**
     * Total length reported by the player once prepared, used as the seek bar's maximum so that
     * progress and position share units.
     */
    private long during = 0;
    /**
     * Updates the seek bar and time label only when a row holds playback and it has not completed.
     * It reschedules itself while playingPhoneCallBean is non-null, so clearing that field in
     * stop() or on error ends the loop after its current run.
     */
    private Runnable updateThread = new Runnable() {
        public void run() {
            long currentDuring = PhoneCallPlayer.getInstance().getcurrentduring();
            if (playingViewHolder != null && !isComplete) {
                playingViewHolder.seekBar.setMax((int) during);
                playingViewHolder.seekBar.setProgress(isComplete ? 0 : (int) currentDuring);
                playingViewHolder.tvSeekBarTime.setText(TimeUtil.timeToString(currentDuring));
            }
            // 每隔1秒更新一次位置
            if (playingPhoneCallBean != null) {
                handler.postDelayed(updateThread, 1000);
            }
        }
    };

    private void initializeViews(PhoneCallBean phoneCallBean, ViewHolder vh) {
        // The click listener is set once per holder, so the tag tells it which record the recycled
        // row currently shows.
        vh.imgStart.setTag(phoneCallBean);
        // Status 0 shows only the initial text; status 1 shows the playable layout with title and
        // selection; any other status hides all three parts and leaves just the duration.
        if (0 == phoneCallBean.getStatus()) {
            vh.tvInit.setVisibility(View.VISIBLE);
            vh.successLayout.setVisibility(View.GONE);
            vh.seekBarLayout.setVisibility(View.GONE);
        } else if (1 == phoneCallBean.getStatus()) {
            vh.tvInit.setVisibility(View.GONE);
            vh.successLayout.setVisibility(View.VISIBLE);
            if (playingPhoneCallBean == phoneCallBean) {
                playingViewHolder = vh;
                vh.imgStart.setImageResource(PhoneCallPlayer.getInstance().isPlaying() ? R.drawable.fu_icon_media_suspend : R.drawable.fu_icon_media_play);
                vh.seekBarLayout.setVisibility(View.VISIBLE);
            } else {
                // A recycled holder that was the playing row but now shows another record is
                // released, so progress ticks stop drawing onto the wrong item.
                if (playingViewHolder == vh) {
                    playingViewHolder = null;
                }
                vh.seekBar.setProgress(0);
                vh.imgStart.setImageResource(R.drawable.fu_icon_media_play);
                vh.seekBarLayout.setVisibility(View.GONE);
            }
            // The listener is installed before setChecked below, so that call fires it for this
            // same record. Adding is guarded by contains, and removing an absent uid does nothing,
            // so rebinding never changes the selection.
            vh.iconSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        if (!selectList.contains(phoneCallBean.getRecordUid())) {
                            selectList.add(phoneCallBean.getRecordUid());
                        }
                    } else {
                        selectList.remove(phoneCallBean.getRecordUid());
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
                }
            });

            vh.tvTitle.setText(phoneCallBean.getTitle());
            if (isSelectAble()) {
                vh.iconSelected.setVisibility(View.VISIBLE);
            } else {
                vh.iconSelected.setVisibility(View.GONE);
            }
            vh.iconSelected.setChecked(selectList.contains(phoneCallBean.getRecordUid()));
        } else {
            vh.tvInit.setVisibility(View.GONE);
            vh.successLayout.setVisibility(View.GONE);
            vh.seekBarLayout.setVisibility(View.GONE);
        }

        // The duration text is set for every status, including the ones whose other layouts are
        // hidden.
        vh.tvTime.setText(phoneCallBean.getDuration());
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout successLayout;
        private TextView tvInit;
        private CheckBox iconSelected;
        private ImageView imgStart;
        private TextView tvTitle;
        private TextView tvTime;
        private LinearLayout seekBarLayout;
        private SeekBar seekBar;
        private TextView tvSeekBarTime;

        public ViewHolder(View itemView) {
            super(itemView);
            tvInit = (TextView) itemView.findViewById(R.id.tv_init);
            successLayout = (LinearLayout) itemView.findViewById(R.id.success_layout);
            imgStart = (ImageView) itemView.findViewById(R.id.img_start);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            seekBarLayout = (LinearLayout) itemView.findViewById(R.id.seek_bar_layout);
            seekBar = (SeekBar) itemView.findViewById(R.id.seekBar);
            tvSeekBarTime = (TextView) itemView.findViewById(R.id.tv_seek_bar_time);

            iconSelected = (CheckBox) itemView.findViewById(R.id.icon_selected);
            iconSelected.setBackground(XSLDrawableUtils.getCheckboxDrawable(context, themecolor));

            seekBar.setProgressDrawable(getSeekBarBackgroune());

            // The click decides between toggling the current record and switching to a new one,
            // and isComplete is reset first in both cases.
            imgStart.setOnClickListener(v -> {
                PhoneCallBean temp = (PhoneCallBean) v.getTag();
                isComplete = false;
                if (temp == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // Same record: pause if the player reports playing, otherwise resume, which also
                // covers replaying after completion because the playing record is kept then.
                if (temp == playingPhoneCallBean) {
                    if (PhoneCallPlayer.getInstance().isPlaying()) {
                        PhoneCallPlayer.getInstance().pause();
                        imgStart.setImageResource(R.drawable.fu_icon_media_play);
                    } else {
                        PhoneCallPlayer.getInstance().start();
                        isComplete = false;
                        imgStart.setImageResource(R.drawable.fu_icon_media_suspend);
                        MedChartDataAnalyzer.trackClickWithItemId(
                                "拨打记录页",
                                "点击录音播放", String.valueOf(temp.getPatientId()));
                    }
                } else {
                    // New record: the previous row's seek bar is hidden and its icon reset, and
                    // this row shows the pause icon at once, before playVoice has fetched the
                    // signature and the audio is prepared.
                    playingPhoneCallBean = temp;
                    if (playingViewHolder != null) {
                        playingViewHolder.seekBarLayout.setVisibility(View.GONE);
                        playingViewHolder.imgStart.setImageResource(R.drawable.fu_icon_media_play);
                    }
                    playingViewHolder = ViewHolder.this;
                    seekBarLayout.setVisibility(View.VISIBLE);
                    playingViewHolder.imgStart.setImageResource(R.drawable.fu_icon_media_suspend);
                    playVoice(temp.getAudioUrl());
                    MedChartDataAnalyzer.trackClickWithItemId(
                            "拨打记录页",
                            "点击录音播放", String.valueOf(temp.getPatientId()));
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });

            // Only drags made by the user seek; progress is in the same units as during because
            // the max was set from it. Seeking while paused or completed also resumes playback.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    PhoneCallPlayer player = PhoneCallPlayer.getInstance();
                    if (fromUser) {
                        player.curento(progress);
                        if (!player.isPlaying()) {
                            isComplete = false;
                            player.start();
                            imgStart.setImageResource(R.drawable.fu_icon_media_suspend);
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
                }
            });
        }

        /**
         * Builds a grey track with a theme-gradient layer clipped from the left, so the colored
         * part grows with progress. On API 23 and above both layers are 2dp tall and centered
         * vertically; older versions keep the default layer bounds.
         */
        private Drawable getSeekBarBackgroune() {
            ColorDrawable bgDrawable = new ColorDrawable(CallRecordItemAdapter.this.context.getResources().getColor(R.color.xsl_black_alpha_10));
            Drawable themeColorDrawable = XSLDrawableUtils.getXSLGradientDrawable(themecolor, 1);
            Drawable[] seekbarlayers = {bgDrawable, new ClipDrawable(themeColorDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL)};

            LayerDrawable layerDrawable = new LayerDrawable(seekbarlayers);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                layerDrawable.setLayerHeight(0, ScreenUtil.dip2px(context, 2));
                layerDrawable.setLayerGravity(0, Gravity.CENTER_VERTICAL);
                layerDrawable.setLayerGravity(1, Gravity.CENTER_VERTICAL);
                layerDrawable.setLayerHeight(1, ScreenUtil.dip2px(context, 2));
            }
            return layerDrawable;
        }
    }

    /**
     * Needs a network connection; the audio URL is then signed with parameters from a fresh
     * call-sign request.
     */
    public void playVoice(String path) {
        if (!NetworkUtils.isNetworkConnected()) {
            XToast.makeText(context, "网络连接不可用").show();
            return;
        }

        PatientTools.getCallSign(context)
                .subscribe(callSignBodyResult -> {
                    // Appends with "&" if the path already has a query: "rec.mp3?k=1" becomes
                    // "rec.mp3?k=1&appId=…&sign=…&timestamp=…", while "rec.mp3" gets "?appId=…"
                    // instead.
                    String h5Url = path +
                            (path.contains("?") ? "&appId=" : "?appId=") +
                            callSignBodyResult.getAppId() +
                            "&sign=" + callSignBodyResult.getSign() +
                            "&timestamp=" + callSignBodyResult.getTimestamp();

                    // Completion resets the row's icon and progress but keeps
                    // playingPhoneCallBean, so the seek bar stays visible, the next tap resumes
                    // through the same-record branch and the update loop keeps rescheduling.
                    MediaPlayer.OnCompletionListener onCompletionListener = mp -> {
                        isComplete = true;
                        if (playingViewHolder != null) {
                            playingViewHolder.seekBar.setProgress(0);
                            playingViewHolder.imgStart.setImageResource(R.drawable.fu_icon_media_play);
                        }

                    };
                    // Playback starts on preparation, and the duration is read only now because
                    // the player knows it at this point; the first seek bar update comes 500 ms
                    // later.
                    MediaPlayer.OnPreparedListener listenPreparedListener = new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            isComplete = false;
                            PhoneCallPlayer.getInstance().start();
                            during = PhoneCallPlayer.getInstance().getduring();
                            handler.postDelayed(updateThread, 500);
                        }
                    };
                    // The error path stops the player, hides the row's seek bar and clears both
                    // playing references, which ends the update loop. Returning false means
                    // MediaPlayer also invokes the completion listener, which then only sets
                    // isComplete because playingViewHolder is already null.
                    MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    XToast.makeText(context, "播放异常").show();
                                }
                            });
                            isComplete = true;
                            PhoneCallPlayer.getInstance().stop();
                            if (playingViewHolder != null) {
                                playingViewHolder.seekBar.setProgress(0);
                                playingViewHolder.imgStart.setImageResource(R.drawable.fu_icon_media_play);
                                playingViewHolder.seekBarLayout.setVisibility(View.GONE);
                            }
                            playingViewHolder = null;
                            playingPhoneCallBean = null;
                            return false;
                        }
                    };
                    PhoneCallPlayer.getInstance().play(h5Url, onCompletionListener, listenPreparedListener, onErrorListener);

                }, throwable -> {
                    throwable.printStackTrace();
                    XToast.makeText(context, "网络连接不可用").show();
                });
    }


    /**
     * The references are cleared before the player stops, and the rebind resets every row to the
     * play icon with its seek bar hidden; updateThread stops rescheduling on its next run.
     */
    public void stop() {
        playingViewHolder = null;
        playingPhoneCallBean = null;
        PhoneCallPlayer.getInstance().stop();
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
