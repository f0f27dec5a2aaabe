/*
 * Shows the chat messages of a communication record in a RecyclerView, picking a row holder from
 * each ChatItem's type: text (1, 4), image (2, 5), audio (3, 6) and link rows (7 to 10), where the
 * link rows differ only by a fixed picture. Every holder extends BaseViewHolder, which binds the
 * message time, and all but the tip holder go through ChatViewHolder, which adds the avatar and
 * the name. Tapping an image opens a gallery of every image row in the list. Tapping an audio row
 * sets the playing flag on that one item and drives the shared AudioPlayer singleton. Tapping a
 * link row opens its link in a web view. Rows change only through refresh or by redrawing after a
 * change to the playing flags.
 */
package com.welveza.patientMedPlus.communicationContent;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.BrowseImageActivity;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.util.IOUtils;
import com.drarorel.dossier.util.LogUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.domain.ChatItem;
import com.welveza.followup.model.MedicalRecord;
import com.welveza.followup.prescriptionPlus.prescriptionDetail.PrescriptionDetailActivity;
import com.welveza.followup.utils.AudioPlayer;
import com.welveza.followup.utils.MedChartDataAnalyzer;
import com.welveza.followup.utils.StringUtils;
import com.welveza.followup.utils.TimeUtil;
import com.welveza.followup.webview.MedclipsWebViewActivity;
import com.welveza.imageloader.UriScheme;
import com.welveza.imageloader.XSLImageDisplayOptions;
import com.welveza.imageloader.XSLImageLoader;
import com.obleren.base.utils.ScreenUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CommunicationRecordAdapter extends RecyclerView.Adapter<CommunicationRecordAdapter.BaseViewHolder> {
    /**
     * Held weakly and read only when the audio rows convert dp widths to pixels.
     */
    private WeakReference<Context> weakContext;
    /**
     * The adapter's own list. refresh copies items into it, and the playing-state code changes its
     * items in place.
     */
    private ArrayList<ChatItem> listData = new ArrayList<>();
    /**
     * Holds 160dp in pixels. It serves as both the width and the height in the thumbnail URL.
     */
    private int imageThumbnailWidth;
    private int imageThumbnailRadius;
    private PopupWindow popupWindow;
    private View popupWindowView;
    /**
     * One set of display options shared by every image row: the same placeholder while loading,
     * when no image is set and on failure, with memory caching on.
     */
    private XSLImageDisplayOptions imageOptions;
    private MedicalRecord medicalRecord;

    public CommunicationRecordAdapter(Context context) {
        this.weakContext = new WeakReference<>(context);
        imageThumbnailWidth = ScreenUtil.dip2px(context, 160);
        imageThumbnailRadius = ScreenUtil.dip2px(context,12);
        popupWindowView = LayoutInflater.from(context).inflate(R.layout.fu_popup_window_in_chat,null,true);
        // measure(0,0) passes UNSPECIFIED measure specs, so the view reports its natural size,
        // which then becomes the popup's width and height.
        popupWindowView.measure(0,0);
        popupWindow = new PopupWindow(popupWindowView,popupWindowView.getMeasuredWidth(),popupWindowView.getMeasuredHeight(),false);
        imageOptions = new XSLImageDisplayOptions.Builder()
                .showImageOnLoading(R.drawable.add_placeholder)
                .showPlaceHolderImage(R.drawable.add_placeholder)
                .showImageOnFail(R.drawable.add_placeholder)
                .cacheInMemory(true)
                .build();
    }

    /**
     * Copies the given items instead of keeping the caller's list, so later changes to that list
     * are not seen. Every row is then rebound.
     */
    public void refresh(ArrayList<ChatItem> listData) {
        this.listData.clear();
        this.listData.addAll(listData);
        notifyDataSetChanged();
    }

    /**
     * Returns the live internal list, not a copy. Changes made through it show only after a notify
     * call.
     */
    public ArrayList<ChatItem> getListData() {
        return listData;
    }

    public MedicalRecord getMedicalRecord() {
        return medicalRecord;
    }

    public void setMedicalRecord(MedicalRecord medicalRecord) {
        this.medicalRecord = medicalRecord;
    }

    public int getCount() {
        return listData.size();
    }

    /**
     * Out-of-range positions throw from ArrayList.get.
     */
    public ChatItem getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return (listData != null) ? listData.size() : 0;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the ChatItem type from getItemViewType. Each pair of types shares one holder
        // class and layout.
        switch (viewType) {
            case 1:
                return new ViewHolderText(LayoutInflater.from(parent.getContext()).inflate(R.layout.comm_record_item_text, null));
            case 2:
                return new ViewHolderImg(LayoutInflater.from(parent.getContext()).inflate(R.layout.comm_record_item_image, null));
            case 3:
                return new ViewHolderAudio(LayoutInflater.from(parent.getContext()).inflate(R.layout.comm_record_item_audio, null));
            case 4:
                return new CommunicationRecordAdapter.ViewHolderText(LayoutInflater.from(parent.getContext()).inflate(R.layout.comm_record_item_text, null));
            case 5:
                return new CommunicationRecordAdapter.ViewHolderImg(LayoutInflater.from(parent.getContext()).inflate(R.layout.comm_record_item_image, null));
            case 6:
                return new CommunicationRecordAdapter.ViewHolderAudio(LayoutInflater.from(parent.getContext()).inflate(R.layout.comm_record_item_audio, null));
            case 7:
            case 8:
                // Types 7 and 8 share the link layout with the patient-education picture. Types 9
                // and 10 below use the form picture.
                return new ViewHolderLink(LayoutInflater.from(parent.getContext()).inflate(R.layout.comm_record_item_link, null), R.drawable.followup_pic_patient_education);
            case 9:
            case 10:
                return new ViewHolderLink(LayoutInflater.from(parent.getContext()).inflate(R.layout.comm_record_item_link, null), R.drawable.followup_pic_form);

        }
        // A type outside 1 to 10 gets no holder.
        return null;
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, final int position) {
        // Calls initDataAndListener directly. It stores the item and the position just as
        // resetDataAndListener does.
        holder.initDataAndListener(listData.get(position), position);
    }

    @Override
    public int getItemViewType(int position) {
        return listData.get(position).getType();
    }

    /**
     * 文本消息：类型 1、4
     */
    class ViewHolderText extends ChatViewHolder {
        private TextView txt;

        public ViewHolderText(View view) {
            super(view);
        }

        @Override
        public void initView() {
            super.initView();
            txt = (TextView) itemView.findViewById(R.id.txt_content);
        }

        @Override
        public void initDataAndListener(ChatItem info, int position) {
            super.initDataAndListener(info, position);
            txt.setText(info.getText());
        }
    }

    /**
     * 图片消息：类型 2、5
     */
    class ViewHolderImg extends ChatViewHolder {
        private ImageView img;

        public ViewHolderImg(View view) {
            super(view);
        }

        @Override
        public void initView() {
            super.initView();
            img = (ImageView) itemView.findViewById(R.id.image_content);
        }


        @Override
        public void initDataAndListener(final ChatItem info, int position) {
            super.initDataAndListener(info, position);
            // The thumbnail URL is built first, then passed through AppUrls.getRedirectUrl before
            // loading.
            XSLImageLoader.getInstance().displayImage(img,AppUrls.getRedirectUrl(img.getContext(), getImageThumbnailUrl(info.getImage())),imageOptions, null);
            BaseActivity.preventRepeatedClick(img, view -> {
                // Collects every image path in the list and this image's index in it, so the
                // gallery opens on the tapped picture.
                picturePreView(img.getContext(), getImagePaths(), getImgPosition(info));
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            });

        }
    }

    /**
     * 语音消息：类型 3、6
     */
    class ViewHolderAudio extends ChatViewHolder {
        private ImageView audio;
        private TextView duration;
        private LinearLayout audioLayout;

        public ViewHolderAudio(View view) {
            super(view);
        }

        @Override
        public void initView() {
            super.initView();
            audio = (ImageView) itemView.findViewById(R.id.voice_content);
            audioLayout = (LinearLayout) itemView.findViewById(R.id.ll_audio);
            duration = (TextView) itemView.findViewById(R.id.voice_duration);
        }


        @Override
        public void initDataAndListener(final ChatItem info, final int position) {
            super.initDataAndListener(info, position);
            // patientName is null when the row layout has no patient_name view. That case uses the
            // white icon and the doctor playing animation; otherwise the black icon and the
            // patient animation are used.
            if (patientName == null ) {
                setImageViewResource(audio, info, R.drawable.followup_icon_speech_white, R.drawable.voice_playing_doctor);
            } else {
                setImageViewResource(audio, info, R.drawable.followup_icon_speech_black, R.drawable.voice_playing_patient);
            }
            // The item's text carries the voice length in seconds. Blank text becomes an empty
            // string.
            String voiceTime = StringUtils.isBlank(info.getText()) ? "" : info.getText().trim();
            if (StringUtils.isNotBlank(voiceTime) && !voiceTime.equals("0")) {
                double audioLayoutWidth = 80;
                try {
                    // Width is 80dp plus 1.5dp per second: "10" gives 80 + 15 = 95dp. Text that is
                    // not an integer, such as "3.5", throws here and falls to the catch.
                    audioLayoutWidth += Integer.valueOf(voiceTime) * 1.5; // 简单计算长度每增加1秒增加1.5dp
                    audioLayout.getLayoutParams().width = ScreenUtil.dip2px(weakContext.get(), (float) audioLayoutWidth);
                } catch (Exception e) {
                    // -2 is ViewGroup.LayoutParams.WRAP_CONTENT.
                    audioLayout.getLayoutParams().width = -2; // 异常处理，直接WRAP_CONTENT
                    LogUtil.e("CommunicationRecordAdapter audioLayout", e.getMessage());
                }
                duration.setText(voiceTime + "″");
            } else {
                // A blank or "0" length gets the fixed 80dp width and no duration label.
                audioLayout.getLayoutParams().width = ScreenUtil.dip2px(weakContext.get(), 80);
                duration.setText("");
            }
            audioLayout.setOnClickListener(v -> {
                // The flag is toggled before playAudio reads it, so playAudio can tell a tap that
                // stops playback from a tap that starts it.
                initPlayStatus(position, info);
                playAudio(info.getAudio(), info);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });

        }
    }

    class ViewHolderTip extends BaseViewHolder {
        private TextView tip;

        public ViewHolderTip(View view) {
            super(view);
        }

        @Override
        public void initView() {
            super.initView();
            // The id comes from the com.obleren R class, not the dossier one.
            tip = (TextView) itemView.findViewById(com.obleren.R.id.tips);
        }

        @Override
        public void initDataAndListener(ChatItem info, int position) {
            super.initDataAndListener(info, position);
            tip.setText(info.getTips());
        }
    }

    /**
     * 链接消息：类型 7、8、9、10
     */

    class ViewHolderLink extends ChatViewHolder {
        private TextView title;
        private View linkLayout;

        public ViewHolderLink(View view, int imgResourceId) {
            // super already ran initView, so the view lookups are done before the picture is set.
            super(view);
            ImageView image = (ImageView) view.findViewById(com.obleren.R.id.image);
            // The picture is set once, when the holder is created, because it depends on the view
            // type and not on the item. Recycled holders are only reused for the same type.
            image.setImageResource(imgResourceId);
        }

        @Override
        public void initView() {
            super.initView();
            title = (TextView) itemView.findViewById(com.obleren.R.id.title);
            linkLayout = itemView.findViewById(R.id.link_layout);

        }

        @Override
        public void initDataAndListener(final ChatItem info, int position) {
            super.initDataAndListener(info, position);
            title.setText(info.getText());
            BaseActivity.preventRepeatedClick(linkLayout, view -> {
                // Logs a page view, then opens info.getLink() in the web view.
                openPatientForm(info, itemView.getContext());
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            });

        }
    }

    public class ChatViewHolder extends BaseViewHolder {
        protected ImageView icon;
        protected TextView patientName;

        public ChatViewHolder(View view) {
            super(view);
        }

        @Override
        public void initView() {
            super.initView();
            patientName = (TextView) itemView.findViewById(R.id.patient_name);
            icon = (ImageView) itemView.findViewById(com.obleren.R.id.icon);
        }

        @Override
        public void initDataAndListener(ChatItem info, int position) {
            super.initDataAndListener(info, position);
            // "patient" and "doctor" select built-in pictures. Any other non-blank value is loaded
            // as a round image URL with a 24dp radius.
            if ("patient".equals(info.getIcon())) {
                icon.setImageResource(R.drawable.followup_pic_patient);
            } else if ("doctor".equals(info.getIcon())) {
                icon.setImageResource(R.drawable.followup_pic_doctor);
            } else if (StringUtils.isNotBlank(info.getIcon())) {
                XSLImageLoader.getInstance().displayRoundImage(AppUrls.getRedirectUrl(icon.getContext(), info.getIcon()), icon, ScreenUtil.dip2px(XSLApplicationLike.getInstance(), 24));
            } else {
                // A blank icon clears the drawable so a recycled row does not keep the previous
                // avatar.
                icon.setImageDrawable(null);
            }
            // Only some row layouts contain the name view.
            if (patientName!=null) {
                patientName.setText(info.getName());
            }

        }
    }

    public class BaseViewHolder extends RecyclerView.ViewHolder {
        public int position;
        public ChatItem chatItem;
        /**
         * Set to the same view that RecyclerView.ViewHolder keeps in its own itemView field.
         */
        public View itemView;
        protected TextView time;


        public BaseViewHolder(View view) {
            super(view);
            this.itemView = view;
            // initView runs inside the super constructor, before subclass field initializers. The
            // subclass view fields have no initializers, so the values set here are kept. Giving
            // those fields an initializer would reset them after initView.
            initView();
        }

        /**
         * Stores the item and position, then binds; initDataAndListener stores them again.
         */
        public void resetDataAndListener(ChatItem chatItem, int position) {
            this.chatItem = chatItem;
            this.position = position;
            initDataAndListener(chatItem, position);
        }

        public void initView() {
            time = (TextView) itemView.findViewById(R.id.message_time);
        }

        public void initDataAndListener(ChatItem msg, int position) {
            this.chatItem = msg;
            this.position = position;
            // Every row type has a message_time view, and the time is formatted from the item's
            // epoch value.
            time.setText(TimeUtil.getChatTimeStr(msg.getTimeLong()));
        }
    }

    /**
     * Adds "?" or "&" depending on whether the URL already has a query, then the size suffix. With
     * a width of 480, "a.jpg" becomes "a.jpg?&imageView2/0/w/480/h/480".
     */
    private String getImageThumbnailUrl(String url) {
        return String.format("%s%s&imageView2/0/w/%d/h/%d", url, url.contains("?") ? "&" : "?",
                imageThumbnailWidth, imageThumbnailWidth);
    }

    private void openPatientForm(ChatItem info, Context context) {
        // Logs the page view before opening the link.
        MedChartDataAnalyzer.trackPageView("量表详情页", "医患对话页");
        openWebView(context, info.getLink());
    }

    /**
     * 获取点击后开启相册展示时需要的全部图片地址
     *
     * @return 获取显示的图片list
     */
    private List<String> getImagePaths() {
        // Only types 2 and 5 are included, kept in list order. Repeated paths stay in the list.
        List<String> urlList = new ArrayList<>();
        for (ChatItem item : listData) {
            if (item.getType() == 2
                    || item.getType() == 5) {
                urlList.add(item.getImage());
            }
        }
        return urlList;
    }

    /**
     * 获取点击图片在图片list 中 的 index
     *
     * @param info 当前点击图片info
     * @return 图片在图片 list 的 index
     */
    private int getImgPosition(ChatItem info) {
        // Returns the index of the first path equal to the item's image, so a repeated picture
        // resolves to its first occurrence. When nothing matches, the result is 0.
        if (getImagePaths() != null && getImagePaths().size() > 0) {
            for (int i = 0; i < getImagePaths().size(); i++) {
                if (getImagePaths().get(i).equals(info.getImage())) {
                    return i;
                }
            }
        }
        return 0;
    }

    private void picturePreView(Context context, List<String> urlList, int position) {
        ArrayList<String> originlUrlList = new ArrayList<String>(urlList.size());
        for (int i = 0; i < urlList.size(); i++) {
            String url = urlList.get(i);
            // Paths starting with "http" pass through unchanged. Other paths become a file URI
            // when the local copy exists, or a redirect URL when it does not.
            if (!url.startsWith("http")) {
                if (FileUtils.fileExists(IOUtils.getLocalFilePath(url))) {
                    url = UriScheme.Scheme.FILE.wrap(IOUtils.getLocalFilePath(url));
                } else {
                    url = AppUrls.getRedirectUrl(context, url);
                }
            }
            originlUrlList.add(url);
        }
        // position indexes the same list order built by getImagePaths.
        BrowseImageActivity.go(context, originlUrlList, position, false);
    }

    /**
     * 用于播放动画
     */
    private void setImageViewResource(ImageView imageView, ChatItem info, int normalResId, int playingResId) {
        // playingResId must be an animation-list drawable, because the drawable is cast to
        // AnimationDrawable and started whenever the item is playing.
        imageView.setImageResource(info.isPlaying() ? playingResId : normalResId);
        if (info.isPlaying()) {
            ((AnimationDrawable) imageView.getDrawable()).start();
        }

    }


    /**
     * 初始化选中播放动画
     */
    public void initPlayStatus(int pos, ChatItem info) {
        // Toggles this item, then clears every other item, so at most one row is marked as
        // playing. Redrawing rebinds the audio icons so the animation starts or stops.
        if (info.isPlaying()) {
            info.setIsPlaying(false);
        } else {
            info.setIsPlaying(true);
        }
        for (int i = 0; i < getCount(); i++) {
            if (i != pos) {
                listData.get(i).setIsPlaying(false);
            }
        }
        notifyDataSetChanged();
    }

    private void playAudio(String url, ChatItem info) {
        String path = StringUtils.deleteBackslash(url);
        // When something is already playing, it is stopped first. If this tap has just turned the
        // item off, that stop is the whole action; otherwise the new path is played.
        if (AudioPlayer.getInstance().isPlaying()) {
            AudioPlayer.getInstance().stop();
            if (!info.isPlaying()) {
                return;
            }
        }
        AudioPlayer.getInstance().play(path,
                mp -> {
                    // The first callback stops the player, clears this item's flag and redraws so
                    // the icon stops animating. The second callback starts playback.
                    AudioPlayer.getInstance().stop();
                    info.setIsPlaying(false);
                    notifyDataSetChanged();
                },  mp -> AudioPlayer.getInstance().start());
    }

    private void openWebView(Context context, String url) {
        MedclipsWebViewActivity.start(context, url);
    }

    private void goPrescriptionDetail(ChatItem info,Context context){
        // Uses the item's tag status and prescription number to open the detail screen.
        PrescriptionDetailActivity.start(context,info.getTag().getTagStatus(),info.getPrescriptionNo());
    }

}
