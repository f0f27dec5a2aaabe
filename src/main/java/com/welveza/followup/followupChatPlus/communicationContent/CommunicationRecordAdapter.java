/*
 * Renders a chat history as a RecyclerView list, choosing a row layout and view holder from each
 * ChatItem's numeric type: text, image, audio, link or prescription rows. Every holder calls
 * initView once from its constructor to look up its views. It then calls initDataAndListener on
 * each bind, with subclasses chaining to their parent so the time, avatar and name are filled
 * before the row's own content. The adapter keeps its own copy of the items, and image rows read
 * that copy to build the gallery passed to the image browser. Audio rows share each item's playing
 * flag with the singleton AudioPlayer, so a tap leaves only that row marked as playing. Taps open
 * the image browser, a web view for links, or the prescription detail screen.
 */
package com.welveza.followup.followupChatPlus.communicationContent;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.baseService.FileUtils;
import com.welveza.baseService.IOUtils;
import com.welveza.followup.R;
import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.common.BaseActivity;
import com.welveza.followup.commonActivity.BrowseImageActivity;
import com.welveza.followup.domain.ChatItem;
import com.welveza.followup.model.MedicalRecord;
import com.welveza.followup.prescriptionPlus.prescriptionDetail.PrescriptionDetailActivity;
import com.welveza.followup.utils.AudioPlayer;
import com.welveza.followup.utils.ImageUtil;
import com.welveza.followup.utils.MedChartDataAnalyzer;
import com.welveza.followup.utils.StringUtils;
import com.welveza.followup.utils.TimeUtil;
import com.welveza.imageloader.UriScheme;
import com.welveza.imageloader.XSLImageDisplayOptions;
import com.welveza.imageloader.XSLImageLoader;
import com.obleren.base.utils.PackageUtil;
import com.obleren.base.utils.ScreenUtil;
import com.obleren.xDesign.Utils.BitmapGradientUtils;
import com.drarorel.dossier.util.LogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CommunicationRecordAdapter extends RecyclerView.Adapter<CommunicationRecordAdapter.BaseViewHolder> {

    /**
     * Filled only by refresh, which copies the caller's items in, so later changes to the caller's
     * list do not reach the adapter; getListData returns this live list itself.
     */
    private ArrayList<ChatItem> listData = new ArrayList<>();
    /**
     * Held weakly; audio rows read it through get() each time they convert a dp width to pixels.
     */
    private WeakReference<Context> weakContext;
    /**
     * 160dp converted to pixels once in the constructor and used as both the width and the height
     * requested for thumbnails.
     */
    private int imageThumbnailWidth;
    private int imageThumbnailRadius;
    private PopupWindow popupWindow;
    private View popupWindowView;
    /**
     * Stored only for callers through the getter and setter; no binding code reads it.
     */
    private MedicalRecord medicalRecord;
    private XSLImageDisplayOptions imageOptions;
    public CommunicationRecordAdapter(Context context) {
        weakContext = new WeakReference<>(context);
        imageThumbnailWidth = ScreenUtil.dip2px(context, 160);
        imageThumbnailRadius = ScreenUtil.dip2px(context, 12);

        popupWindowView = LayoutInflater.from(context).inflate(R.layout.fu_popup_window_in_chat, null, true);
        // measure(0, 0) passes UNSPECIFIED specs on both axes, so the measured size, and therefore
        // the popup's size, is the layout's natural content size.
        popupWindowView.measure(0, 0);
        popupWindow = new PopupWindow(popupWindowView, popupWindowView.getMeasuredWidth(),
                popupWindowView.getMeasuredHeight(), false);
        // One options object is shared by every image row, so all of them use the same placeholder
        // and the same memory caching.
        imageOptions = new XSLImageDisplayOptions.Builder()
                .showImageOnLoading(R.drawable.add_placeholder) //设置图片在下载期间显示的图片
                .showPlaceHolderImage(R.drawable.add_placeholder)//在加载过程中一定要显示placeholder
                .showImageOnFail(R.drawable.add_placeholder)  //设置图片加载/解码过程中错误的显示图片
                .cacheInMemory(true)  //设置下载的图片是否缓存在内存中
                .build();
    }

    /**
     * The clear runs before the copy, so passing the list returned by getListData() here leaves
     * the adapter empty.
     */
    public void refresh(ArrayList<ChatItem> list) {
        listData.clear();
        listData.addAll(list);
        notifyDataSetChanged();
    }

    public ArrayList<ChatItem> getListData() {
        return listData;
    }

    public MedicalRecord getMedicalRecord() {
        return medicalRecord;
    }

    public void setMedicalRecord(MedicalRecord caseHistoryRecord) {
        this.medicalRecord = caseHistoryRecord;
    }

    /**
     * Same value as getItemCount; initPlayStatus uses it to walk every row.
     */
    public int getCount() {
        return listData.size();
    }

    public ChatItem getItem(int i) {
        return listData.get(i);
    }

    @Override
    public int getItemCount() {
        return listData != null ? listData.size() : 0;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // Types come in pairs that share one layout. Types 7/8 and 9/10 both use the link layout
        // and differ only in the fixed picture handed to the holder, and any type not listed falls
        // through to null.
        switch (type) {
            case 1:
            case 4:
                return new ViewHolderText(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fu_comm_record_item_text, null));
            case 2:
            case 5:
                return new ViewHolderImg(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fu_comm_record_item_image, null));
            case 3:
            case 6:
                return new ViewHolderAudio(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fu_comm_record_item_audio, null));
            case 7:
            case 8:
                return new ViewHolderLink(LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.fu_comm_record_item_link, null), R.drawable.followup_pic_patient_education);
            case 9:
            case 10:
                return new ViewHolderLink(LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.fu_comm_record_item_link, null), R.drawable.followup_pic_form);
            case 11:
            case 12:
                return new ViewHolderPrescription(LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.fu_comm_record_item_prescription, null));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder vh, int i) {
        // Binding goes straight to initDataAndListener, which also records the item and position
        // on the holder.
        vh.initDataAndListener(listData.get(i), i);
    }

    @Override
    public int getItemViewType(int position) {
        // The raw ChatItem type is the view type, so its values must match the cases handled in
        // onCreateViewHolder.
        return listData.get(position).getType();
    }

    /**
     * Root of every row holder; it keeps the time label and the item and position from the last
     * bind.
     */
    public class BaseViewHolder extends RecyclerView.ViewHolder {

        protected TextView time;
        public int position;
        public ChatItem chatItem;
        public View itemView;

        /**
         * initView runs from here, before any subclass constructor body. Subclass fields set in
         * initView must therefore have no initializers, because those would run after super()
         * returns and overwrite the looked-up views.
         */
        public BaseViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            initView();
        }

        public void resetDataAndListener(ChatItem chatItem, int position) {
            this.chatItem = chatItem;
            this.position = position;
            initDataAndListener(chatItem, position);
        }

        public void initView() {
            time = (TextView) itemView.findViewById(R.id.message_time);
        }

        public void initDataAndListener(ChatItem chatItem, int position) {
            this.chatItem = chatItem;
            this.position = position;
            // The item's epoch time is formatted by TimeUtil.getChatTimeStr on every bind.
            time.setText(TimeUtil.getChatTimeStr(chatItem.getTimeLong()));
        }
    }

    /**
     * Adds the sender avatar and name that all content rows share.
     */
    public class ChatViewHolder extends BaseViewHolder {

        protected TextView patientName;
        protected ImageView icon;

        public ChatViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView() {
            super.initView();
            patientName = (TextView) itemView.findViewById(R.id.patient_name);
            icon = (ImageView) itemView.findViewById(R.id.icon);
        }

        @Override
        public void initDataAndListener(ChatItem item, int position) {
            super.initDataAndListener(item, position);
            // The icon value works as a marker. "patient" and "doctor" select bundled pictures,
            // and any other non-blank value is treated as an image path resolved through
            // getImgRedirectUrl.
            if ("patient".equals(item.getIcon())) {
                icon.setImageResource(R.drawable.followup_pic_patient);
            } else if ("doctor".equals(item.getIcon())) {
                icon.setImageResource(R.drawable.followup_pic_doctor);
            } else {
                if (StringUtils.isNotBlank(item.getIcon())) {
                    XSLImageLoader.getInstance().displayRoundImage(
                            ImageUtil.getImgRedirectUrl(icon.getContext(), item.getIcon()), icon,
                            ScreenUtil.dip2px(XSLApplicationLike.getInstance(), 24));
                } else {
                    // Holders are recycled, so clearing here stops a row with no icon from keeping
                    // the previous row's avatar.
                    icon.setImageDrawable(null);
                }
            }
            // Layouts without a patient_name view leave this null. ViewHolderAudio uses that null
            // to choose between its two icon sets.
            if (patientName != null) {
                patientName.setText(item.getName());
            }
        }
    }

    class ViewHolderText extends ChatViewHolder {

        private TextView txt;

        public ViewHolderText(View itemView) {
            super(itemView);
        }

        @Override
        public void initView() {
            super.initView();
            txt = (TextView) itemView.findViewById(R.id.txt_content);
        }

        @Override
        public void initDataAndListener(ChatItem item, int position) {
            super.initDataAndListener(item, position);
            txt.setText(item.getText());
        }
    }

    class ViewHolderTip extends BaseViewHolder {

        private TextView tip;

        public ViewHolderTip(View itemView) {
            super(itemView);
        }

        @Override
        public void initView() {
            super.initView();
            tip = (TextView) itemView.findViewById(R.id.tips);
        }

        @Override
        public void initDataAndListener(ChatItem item, int position) {
            super.initDataAndListener(item, position);
            tip.setText(item.getTips());
        }
    }

    private String getImageThumbnailUrl(String url) {
        // Appends a resize suffix to the URL: with a 320-pixel width, "img/a.jpg" becomes
        // "img/a.jpg?&imageView2/0/w/320/h/320". A URL that already has "?" gets "&" in place of
        // the "?" instead.
        return String.format("%s%s&imageView2/0/w/%d/h/%d", url, url.contains("?") ? "&" : "?", imageThumbnailWidth, imageThumbnailWidth);
    }

    private void openPatientForm(ChatItem chatItem, Context context) {
        // Records the page view first, then opens the item's link in the web view.
        MedChartDataAnalyzer.trackPageView("量表详情页", "医患对话页");
        openWebView(context, chatItem.getLink());
    }

    /**
     * Types 2 and 5 are the image rows, matching onCreateViewHolder. Paths keep list order, so an
     * index here lines up with the browser's pages.
     */
    private List<String> getImagePaths() {
        List<String> list = new ArrayList<>();
        for (ChatItem item : listData) {
            if (item.getType() == 2 || item.getType() == 5) {
                list.add(item.getImage());
            }
        }
        return list;
    }

    /**
     * Returns the index of the first path equal to the item's image, so duplicate images resolve
     * to the first copy and an unmatched path falls back to 0. getImagePaths rebuilds the list on
     * each call inside the loop.
     */
    private int getImgPosition(ChatItem item) {
        int position = 0;
        if (getImagePaths() != null && getImagePaths().size() > 0) {
            for (int i = 0; i < getImagePaths().size(); i++) {
                if (getImagePaths().get(i).equals(item.getImage())) {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }

    /**
     * Each non-http path becomes a file URI when the local copy exists, or otherwise a redirect
     * URL under "content.patient.file". Unlike the row thumbnails, no size suffix is added, so the
     * browser receives full images.
     */
    private void picturePreView(Context context, List<String> urlList, int curPosition) {
        ArrayList<String> picList = new ArrayList<>(urlList.size());
        for (int i = 0; i < urlList.size(); i++) {
            String path = urlList.get(i);
            if (!path.startsWith("http")) {
                if (FileUtils.fileExists(IOUtils.getLocalFilePath(context, path))) {
                    path = UriScheme.Scheme.FILE.wrap(IOUtils.getLocalFilePath(context, path));
                } else {
                    path = ImageUtil.getImgRedirectUrl(context, path, "content.patient.file");
                }
            }
            picList.add(path);
        }
        BrowseImageActivity.go(context, picList, curPosition, false);
    }

    class ViewHolderImg extends ChatViewHolder {

        private ImageView img;

        public ViewHolderImg(View itemView) {
            super(itemView);
        }

        @Override
        public void initView() {
            super.initView();
            img = (ImageView) itemView.findViewById(R.id.image_content);
        }

        @Override
        public void initDataAndListener(ChatItem item, int position) {
            super.initDataAndListener(item, position);
            String url = item.getImage();
            // A local file, when present, is shown as is. Otherwise the redirect URL gets the
            // thumbnail suffix, and http URLs always get it.
            if (!url.startsWith("http")) {
                String localPath = IOUtils.getLocalFilePath(img.getContext(), url);
                url = FileUtils.fileExists(localPath) ? UriScheme.Scheme.FILE.wrap(localPath)
                        : getImageThumbnailUrl(ImageUtil.getImgRedirectUrl(img.getContext(), url, "content.patient.file"));
            } else {
                url = getImageThumbnailUrl(url);
            }
            XSLImageLoader.getInstance().displayImage(img, url, imageOptions, null);
            // The gallery and index are computed when the tap happens, so they reflect the list as
            // it stands then rather than at bind time.
            BaseActivity.preventRepeatedClick(img, v -> {
                picturePreView(img.getContext(), getImagePaths(), getImgPosition(item));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        }
    }

    class ViewHolderPrescription extends ChatViewHolder {

        private TextView title;
        private ImageView image;
        private TextView desc;
        private View prescriptionLayout;
        private TextView status;
        /**
         * The status view's default colors and background are captured once in initView so every
         * bind can restore them; a recycled row would otherwise keep an earlier item's tag
         * styling.
         */
        private ColorStateList defaultStatusColors;
        private Drawable defaultStatusBg;

        public ViewHolderPrescription(View itemView) {
            super(itemView);
        }

        @Override
        public void initView() {
            super.initView();
            title = (TextView) itemView.findViewById(R.id.title);
            image = (ImageView) itemView.findViewById(R.id.image);
            prescriptionLayout = itemView.findViewById(R.id.prescription_layout);
            desc = (TextView) itemView.findViewById(R.id.desc);
            status = (TextView) itemView.findViewById(R.id.status);
            defaultStatusColors = status.getTextColors();
            defaultStatusBg = status.getBackground();
        }

        @Override
        public void initDataAndListener(ChatItem item, int position) {
            super.initDataAndListener(item, position);
            title.setText(item.getText());
            image.setImageResource(R.drawable.followup_icon_prescription);
            desc.setText(item.getTips());
            // The defaults are restored before any tag is applied, for the same recycling reason.
            status.setText("");
            status.setTextColor(defaultStatusColors);
            status.setBackground(defaultStatusBg);
            if (item.getTag() != null) {
                status.setText(item.getTag().getTagDesc());
                // Only the background color is null-checked. A parse failure in either color is
                // caught, and whatever was not yet applied keeps the default restored above.
                if (item.getTag().getTagBgColor() != null) {
                    try {
                        status.setTextColor(Color.parseColor(item.getTag().getTagTextColor()));
                        // Keeps the background color's RGB and replaces its alpha with 0x21, so
                        // "#FF8800" becomes 0x21FF8800, a faint tint of the same hue.
                        status.setBackground(BitmapGradientUtils.getXSLDrawable(0x21 << 24 | (Color.parseColor(item.getTag()
                                .getTagBgColor()) & 0xffffff), 50));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // The plain listener is used here, not preventRepeatedClick as in the image and link
            // rows.
            prescriptionLayout.setOnClickListener(v -> {
                goPrescriptionDetail(item, itemView.getContext());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        }
    }

    class ViewHolderAudio extends ChatViewHolder {

        private LinearLayout audioLayout;
        private ImageView audio;
        private TextView duration;

        public ViewHolderAudio(View itemView) {
            super(itemView);
        }

        @Override
        public void initView() {
            super.initView();
            audio = (ImageView) itemView.findViewById(R.id.voice_content);
            audioLayout = (LinearLayout) itemView.findViewById(R.id.ll_audio);
            duration = (TextView) itemView.findViewById(R.id.voice_duration);
        }


        @Override
        public void initDataAndListener(ChatItem item, int position) {
            super.initDataAndListener(item, position);
            // Whether the layout supplied a patient_name view picks the white icon set or the
            // black one, each with its own playing animation.
            if (patientName == null) {
                setImageViewResource(audio, item, R.drawable.followup_icon_speech_white, R.drawable.voice_playing_doctor);
            } else {
                setImageViewResource(audio, item, R.drawable.followup_icon_speech_black, R.drawable.voice_playing_patient);
            }

            // For audio rows the item's text holds the duration as an integer string; it is
            // trimmed, and a blank value becomes "".
            String length = StringUtils.isBlank(item.getText()) ? "" : item.getText().trim();
            if (StringUtils.isNotBlank(length) && !length.equals("0")) {
                try {
                    // The width grows with the duration: "10" gives 80 + 1.5 × 10 = 95dp. A
                    // non-integer such as "3.5" makes Integer.valueOf throw, and the row falls
                    // back to WRAP_CONTENT.
                    audioLayout.getLayoutParams().width = ScreenUtil.dip2px(weakContext.get(),
                            (float) (80 + 1.5 * Integer.valueOf(length))); // 布局宽度随录音时长增加
                } catch (Exception e) {
                    audioLayout.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    LogUtil.e("CommunicationRecordAdapter audioLayout", e.getMessage());
                }
                duration.setText(length + "″");
            } else {
                // A blank or "0" duration gets the 80dp minimum width and no label.
                audioLayout.getLayoutParams().width = ScreenUtil.dip2px(weakContext.get(), 80);
                duration.setText("");
            }

            // The flag is toggled before playAudio runs, so playAudio can tell a start tap from a
            // stop tap. The position used is the one captured at bind time.
            audioLayout.setOnClickListener(v -> {
                initPlayStatus(position, item);
                playAudio(audioLayout.getContext(), item.getAudio(), item);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        }
    }

    /**
     * A playing item gets the animation resource and starts it. The cast requires animationId to
     * be an AnimationDrawable resource.
     */
    private void setImageViewResource(ImageView imageView, ChatItem item, int normalId, int animationId) {
        imageView.setImageResource(item.isPlaying() ? animationId : normalId);
        if (item.isPlaying()) {
            AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
            animationDrawable.start();
        }
    }

    /**
     * Toggles the tapped item, clears the flag on every other row, then rebinds all rows so their
     * icons match. For example, tapping row 2 while row 5 plays leaves only row 2 flagged.
     */
    public void initPlayStatus(int position, ChatItem item) {
        if (item.isPlaying()) {
            item.setIsPlaying(false);
        } else {
            item.setIsPlaying(true);
        }
        for (int i = 0; i < getCount(); i++) {
            if (i != position) {
                listData.get(i).setIsPlaying(false);
            }
        }
        notifyDataSetChanged();
    }


    private void playAudio(Context context, String audio, ChatItem item) {
        String filePath = StringUtils.deleteBackslash(audio);
        // Any clip already playing is stopped first. If the tapped item was just toggled off, this
        // was a stop tap, so nothing new starts.
        if (AudioPlayer.getInstance().isPlaying()) {
            AudioPlayer.getInstance().stop();
            if (!item.isPlaying()) {
                return;
            }
        }
        // The first callback stops the player, clears this item's flag and rebinds the rows so its
        // animation ends; the second callback calls start on the player.
        AudioPlayer.getInstance().setContext(context).play(filePath, mediaPlayer -> {
            AudioPlayer.getInstance().stop();
            item.setIsPlaying(false);
            notifyDataSetChanged();
        }, mediaPlayer -> {
            AudioPlayer.getInstance().start();
        });
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolderLink extends ChatViewHolder {

        private TextView title;
        private View linkLayout;

        /**
         * The picture is set once here because it depends only on the view type, not on the bound
         * item.
         */
        public ViewHolderLink(View itemView, int resId) {
            super(itemView);
            ImageView imageView = (ImageView) itemView.findViewById(R.id.image);
            imageView.setImageResource(resId);
        }

        @Override
        public void initView() {
            super.initView();
            title = (TextView) itemView.findViewById(R.id.title);
            linkLayout = itemView.findViewById(R.id.link_layout);
        }

        @Override
        public void initDataAndListener(ChatItem item, int position) {
            super.initDataAndListener(item, position);
            title.setText(item.getText());
            // The click opens the item's link through openPatientForm, which also records the page
            // view.
            BaseActivity.preventRepeatedClick(linkLayout, v -> {
                openPatientForm(item, itemView.getContext());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        }
    }

    private void openWebView(Context context, String link) {
        // The action string is the app name plus ".app.webview", so the screen is found through an
        // intent filter rather than a class; the link travels as the "url" extra.
        Intent intent = new Intent(PackageUtil.getAppName(context) + ".app.webview");
        intent.putExtra("url", link);
        context.startActivity(intent);
    }

    private void goPrescriptionDetail(ChatItem item, Context context) {
        // The tag's status is passed to the detail screen; an item without a tag opens nothing.
        if (item.getTag() == null) {
            return;
        }
        PrescriptionDetailActivity.start(context, item.getTag().getTagStatus(), item.getPrescriptionNo());
    }

}
