/*
 * Binds a list of chat messages to rows of a ListView, choosing one of thirteen view types from
 * each item's type and filling the row through a view holder kept in the row's tag. The holder
 * classes form a hierarchy: the base class handles the time stamp and the selection checkbox, a
 * subclass adds the avatar and name, and each message kind adds its own content, tap handler and
 * long-press handler. One flag, isAllowSelect, switches every row between two modes. In normal
 * mode, taps open content and long presses show a single shared popup menu; in selection mode,
 * taps toggle each item's selected flag. Tapping an audio row clears the playing flag on every
 * other item and drives a shared player. The host learns of mode changes, add-to-record requests
 * and the menu pre-check through MultipleChoiceListener.
 */
package com.welveza.followup;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.followup.domain.ChatItem;
import com.welveza.followup.model.MedicalRecord;
import com.welveza.followup.prescriptionPlus.prescriptionDetail.PrescriptionDetailActivity;
import com.welveza.followup.utils.AudioPlayer;
import com.welveza.followup.utils.ImageUtil;
import com.welveza.followup.utils.MedChartDataAnalyzer;
import com.welveza.followup.utils.StringUtils;
import com.welveza.followup.utils.TimeUtil;
import com.welveza.followup.views.ToastWrapper;
import com.welveza.followup.webview.XSLWebViewActivity;
import com.welveza.imageloader.XSLImageDisplayOptions;
import com.welveza.imageloader.XSLImageLoader;
import com.obleren.base.utils.PackageUtil;
import com.obleren.base.utils.ScreenUtil;
import com.obleren.xDesign.Utils.BitmapGradientUtils;
import com.drarorel.dossier.util.LogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * State shared by all rows lives here: the backing item list, the selection-mode flag, the single
 * popup menu, and the listener that connects them to the host screen.
 */
public class FollowupChatAdapter extends BaseAdapter {
    /**
     * A holder is created once per inflated row and stored as that row's tag. When the row is
     * recycled, only resetDataAndListener runs, so view lookups happen once and binding runs on
     * every reuse.
     */
    public class BaseViewHolder {
        public View itemView;
        public ChatItem chatItem;
        public int position;
        protected TextView time;
        protected CheckBox selection;

        /**
         * initView and initDataAndListener are overridden by subclasses but are called here, from
         * the superclass constructor. Subclass fields are therefore assigned before the subclass's
         * own field initializers would run, so those fields must stay without initializers or they
         * would overwrite the views just found.
         */
        public BaseViewHolder(View itemView, ChatItem chatItem, int position) {
            this.itemView = itemView;
            this.chatItem = chatItem;
            this.position = position;
            initView();
            initDataAndListener();
        }

        /**
         * Rebinds a recycled row to a new item. The listeners read the holder's chatItem and
         * position fields when they fire rather than capturing copies, so after this call every
         * handler on the row acts on the newly bound item.
         */
        public void resetDataAndListener(ChatItem chatItem, int position) {
            this.chatItem = chatItem;
            this.position = position;
            initDataAndListener();
        }

        public void initView() {
            time = itemView.findViewById(R.id.message_time);
            selection = itemView.findViewById(R.id.icon_selected);
        }

        public void initDataAndListener() {
            // Items flagged to hide their time drop the stamp with GONE, not INVISIBLE, so the row
            // collapses the space the stamp would take.
            if (chatItem.isHideTime()) {
                time.setVisibility(View.GONE);
            } else {
                if (time != null) {
                    time.setVisibility(View.VISIBLE);
                    time.setText(TimeUtil.getChatTimeStr(chatItem.getTimeLong()));
                }
            }

            // Rows whose layout has no checkbox skip both the checkbox setup and the whole-row tap
            // handler below.
            if (selection != null) {
                selection.setVisibility(isAllowSelect ? View.VISIBLE : View.GONE);
                // The checked state is set before the listener is replaced. On a recycled row this
                // can fire the old listener, but because that listener reads the holder field, it
                // writes the same value into the newly bound item.
                selection.setChecked(chatItem.isSelected());
                // Checkbox changes are written straight back into the item, and getChooseListData
                // later collects items by these flags.
                selection.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    chatItem.setSelected(isChecked);
                    SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
                });

                // In normal mode a row tap does nothing beyond tracking. In selection mode it
                // flips the checkbox, which then updates the item through the listener above.
                itemView.setOnClickListener(v -> {
                    if (isAllowSelect) {
                        selection.setChecked(!chatItem.isSelected());
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                });
            }
        }
    }

    /**
     * Adds the sender avatar and the optional sender name shared by all message rows except tips.
     */
    public class ChatViewHolder extends BaseViewHolder {
        protected TextView patientName;
        protected ImageView icon;

        public ChatViewHolder(View itemView, ChatItem chatItem, int position) {
            super(itemView, chatItem, position);
        }

        public void initView() {
            super.initView();
            patientName = itemView.findViewById(R.id.patient_name);
            icon = itemView.findViewById(R.id.icon);
        }

        public void initDataAndListener() {
            super.initDataAndListener();
            // The literal icon values "patient" and "doctor" select bundled pictures. Any other
            // non-blank value is loaded as an image address with a circle crop and the patient
            // placeholder. A blank value clears the view so a recycled row shows no stale avatar.
            if ("patient".equals(chatItem.getIcon())) {
                icon.setImageResource(R.drawable.followup_pic_patient);
            } else if ("doctor".equals(chatItem.getIcon())) {
                icon.setImageResource(R.drawable.followup_pic_doctor);
            } else if (StringUtils.isNotBlank(chatItem.getIcon())) {
                ImageUtil.loadImage(weakContext.get(), chatItem.getIcon(), avOptions).into(icon);
            } else {
                icon.setImageDrawable(null);
            }

            // Only layouts that contain a name view show the name; ViewHolderAudio also uses
            // whether this view exists to tell the two audio layouts apart.
            if (patientName != null) {
                patientName.setText(chatItem.getName());
            }
        }
    }

    /**
     * Notice rows show the item's tips text along with the shared time stamp and checkbox, and
     * have no avatar.
     */
    class ViewHolderTip extends BaseViewHolder {
        private TextView tip;

        public ViewHolderTip(View itemView, ChatItem chatItem, int position) {
            super(itemView, chatItem, position);
        }

        public void initView() {
            super.initView();
            tip = itemView.findViewById(R.id.tips);
        }

        public void initDataAndListener() {
            super.initDataAndListener();
            tip.setText(chatItem.getTips());
        }
    }

    class ViewHolderText extends ChatViewHolder {
        private TextView txt;
        private ImageView icon;

        public ViewHolderText(View itemView, ChatItem chatItem, int position) {
            super(itemView, chatItem, position);
        }

        public void initView() {
            super.initView();
            txt = itemView.findViewById(R.id.txt_content);
            icon = itemView.findViewById(R.id.icon);
        }

        public void initDataAndListener() {
            super.initDataAndListener();
            txt.setText(chatItem.getText());
            // A tap on the text bubble toggles selection the same way a tap on the row does; in
            // normal mode it only tracks the click.
            txt.setOnClickListener(view -> {
                if (isAllowSelect) {
                    selection.setChecked(!chatItem.isSelected());
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            });
            // A long press on the bubble or anywhere on the row opens the shared menu with the
            // copy entry visible (textContent true). Inside the lambda, this is the holder,
            // because lambdas have no this of their own, so the menu anchors to this row's txt
            // view. In selection mode nothing opens.
            txt.setOnLongClickListener(view -> {
                if (!isAllowSelect) {
                    closePopupWindow();
                    showPopupWindow(this, null, null, null, null, true, chatItem);
                }
                return false;
            });
            itemView.setOnLongClickListener(view -> {
                if (!isAllowSelect) {
                    closePopupWindow();
                    showPopupWindow(this, null, null, null, null, true, chatItem);
                }
                return false;
            });
        }
    }

    class ViewHolderImg extends ChatViewHolder {
        private ImageView img;

        public ViewHolderImg(View itemView, ChatItem chatItem, int position) {
            super(itemView, chatItem, position);
        }

        public void initView() {
            super.initView();
            img = itemView.findViewById(R.id.image_content);
        }

        public void initDataAndListener() {
            super.initDataAndListener();
            // The stored image address is passed through ImageUtil.getImgRedirectUrl and then
            // given the square thumbnail query by getImageThumbnailUrl. The loading, placeholder
            // and failure states all show the same placeholder drawable.
            XSLImageLoader.getInstance().displayImage(img, getImageThumbnailUrl(ImageUtil.getImgRedirectUrl(img.getContext(), chatItem.getImage())), imageOptions, null);
            // In normal mode a tap opens the chat history screen for this message through
            // showFullImage; in selection mode it toggles the checkbox.
            img.setOnClickListener(view -> {
                if (!isAllowSelect) {
                    showFullImage(chatItem);
                } else {
                    selection.setChecked(!chatItem.isSelected());
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            });
            // Returns true outside selection mode, so the long press counts as handled once the
            // menu opens; in selection mode it returns false and opens nothing.
            img.setOnLongClickListener(view -> {
                if (!isAllowSelect) {
                    closePopupWindow();
                    showPopupWindow(null, this, null, null, null, false, chatItem);
                }
                return !isAllowSelect;
            });

            itemView.setOnLongClickListener(view -> {
                if (!isAllowSelect) {
                    closePopupWindow();
                    showPopupWindow(null, this, null, null, null, false, chatItem);
                }
                return false;
            });
        }
    }

    class ViewHolderAudio extends ChatViewHolder {
        private ImageView audio;
        private LinearLayout audioLayout;
        private TextView audioDuration;

        public ViewHolderAudio(View itemView, ChatItem chatItem, int position) {
            super(itemView, chatItem, position);
        }

        public void initView() {
            super.initView();
            audio = itemView.findViewById(R.id.voice_content);
            audioLayout = itemView.findViewById(R.id.ll_audio);
            audioDuration = itemView.findViewById(R.id.voice_duration);
        }

        public void initDataAndListener() {
            super.initDataAndListener();
            // Layouts without a name view get the white speech icon and the voice_playing_doctor
            // animation; the others get the black icon and the voice_playing_patient animation.
            // The item's playing flag decides which of each pair is shown.
            if (patientName == null) {
                setImageViewResource(audio, chatItem, R.drawable.followup_icon_speech_white, R.drawable.voice_playing_doctor);
            } else {
                setImageViewResource(audio, chatItem, R.drawable.followup_icon_speech_black, R.drawable.voice_playing_patient);
            }

            //录音时长格式化
            String duration = StringUtils.isBlank(chatItem.getText()) ? "" : chatItem.getText().trim();
            // The item's text is read as an integer count shown with a ″ suffix, and the bubble
            // widens by 1.5 dp per unit over an 80 dp base, so "10" gives 95 dp. Text that is not
            // an integer, such as "3.5", makes Integer.valueOf throw, and the width falls back to
            // wrap-content. Blank text or "0" gives the bare 80 dp and an empty label.
            if (StringUtils.isNotBlank(duration) && !duration.equals("0")) {
                try {
                    audioLayout.getLayoutParams().width = ScreenUtil.dip2px(weakContext.get(), (float) (80 + 1.5 * Integer.valueOf(duration)));
                } catch (Exception e) {
                    audioLayout.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    LogUtil.e("FollowupChatAdapter audioLayout", e.getMessage());
                }
                audioDuration.setText(duration + "″");
            } else {
                audioLayout.getLayoutParams().width = ScreenUtil.dip2px(weakContext.get(), 80F);
                audioDuration.setText("");
            }
            // In normal mode a tap first toggles the play flags and then starts or stops playback.
            // The order matters because playAudio reads the flag that initPlayStatus has just set.
            audioLayout.setOnClickListener(view -> {
                if (!isAllowSelect) {
                    initPlayStatus(position, chatItem);
                    playAudio(audioLayout.getContext(), chatItem.getAudio(), chatItem);
                } else {
                    selection.setChecked(!chatItem.isSelected());
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            });
            // A long press on the speaker icon or the row opens the menu without the copy entry,
            // anchored to the audio bubble.
            audio.setOnLongClickListener(view -> {
                if (!isAllowSelect) {
                    closePopupWindow();
                    showPopupWindow(null, null, this, null, null, false, chatItem);
                }
                return false;
            });
            itemView.setOnLongClickListener(view -> {
                if (!isAllowSelect) {
                    closePopupWindow();
                    showPopupWindow(null, null, this, null, null, false, chatItem);
                }
                return false;
            });
        }
    }

    class ViewHolderLink extends ChatViewHolder {
        private TextView title;
        private View linkLayout;

        /**
         * The type icon is set once here, not in initDataAndListener. This stays correct on
         * recycling because ListView only hands back rows of the same view type, and each link
         * type always passes the same icon.
         */
        public ViewHolderLink(View itemView, ChatItem chatItem, int position, int imgRes) {
            super(itemView, chatItem, position);
            ImageView image = itemView.findViewById(R.id.image);
            image.setImageResource(imgRes);
        }

        public void initView() {
            super.initView();
            title = itemView.findViewById(R.id.title);
            linkLayout = itemView.findViewById(R.id.link_layout);
        }

        public void initDataAndListener() {
            super.initDataAndListener();
            title.setText(chatItem.getText());
            // In normal mode a tap opens the item's link through openPatientForm, which records a
            // page view first; in selection mode it toggles the checkbox.
            linkLayout.setOnClickListener(view -> {
                if (!isAllowSelect) {
                    openPatientForm(chatItem, itemView.getContext());
                } else {
                    selection.setChecked(!chatItem.isSelected());
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            });
            // Returns true outside selection mode, so the long press is consumed once the menu is
            // shown.
            linkLayout.setOnLongClickListener(view -> {
                if (!isAllowSelect) {
                    closePopupWindow();
                    showPopupWindow(null, null, null, this, null, false, chatItem);
                }
                return !isAllowSelect;
            });
            itemView.setOnLongClickListener(view -> {
                if (!isAllowSelect) {
                    closePopupWindow();
                    showPopupWindow(null, null, null, this, null, false, chatItem);
                }
                return false;
            });
        }
    }

    class ViewHolderPrescription extends ChatViewHolder {
        private TextView title;
        private View prescriptionLayout;
        private ImageView image;
        private TextView desc;
        private TextView status;
        /**
         * The status label's text colors and background as inflated. They are captured once in
         * initView so that every bind can start from them.
         */
        private ColorStateList defaultStatusColors;
        private Drawable defaultStatusBackground;

        public ViewHolderPrescription(View itemView, ChatItem chatItem, int position) {
            super(itemView, chatItem, position);
        }

        public void initView() {
            super.initView();
            title = itemView.findViewById(R.id.title);
            image = itemView.findViewById(R.id.image);
            prescriptionLayout = itemView.findViewById(R.id.prescription_layout);
            desc = itemView.findViewById(R.id.desc);
            status = itemView.findViewById(R.id.status);
            defaultStatusColors = status.getTextColors();
            defaultStatusBackground = status.getBackground();
        }

        public void initDataAndListener() {
            super.initDataAndListener();
            title.setText(chatItem.getText());
            if (StringUtils.isBlank(chatItem.getImage())) {
                image.setImageResource(R.drawable.followup_icon_prescription);
            } else {
                // A prescription with no image gets the bundled prescription icon; otherwise the
                // image is loaded with the same circle crop and placeholder used for avatars.
                ImageUtil.loadImage(weakContext.get(), chatItem.getImage(), avOptions).into(image);
            }
            desc.setText(chatItem.getTips());
            //处方状态标签
            status.setTextColor(defaultStatusColors);
            // Restoring the defaults first keeps a recycled row from carrying over the previous
            // item's colored label when the new item has no tag or no colors.
            status.setBackground(defaultStatusBackground);
            if (chatItem.getTag() != null) {
                status.setText(chatItem.getTag().getTagDesc());
                // Colors are applied only when a background color is given. If the text color
                // fails to parse, the exception is thrown before anything changes. If only the
                // background color is bad, the new text color stays with the default background.
                if (chatItem.getTag().getTagBgColor() != null) {
                    try {//解析后台返回的颜色
                        status.setTextColor(Color.parseColor(chatItem.getTag().getTagTextColor()));
                        // The background keeps the parsed RGB and replaces the alpha byte with
                        // 0x21. For example, "#FF5500" parses to 0xFFFF5500, masking gives
                        // 0x00FF5500, and adding 0x21000000 gives 0x21FF5500, a faint tint of the
                        // tag color.
                        status.setBackground(BitmapGradientUtils.getXSLDrawable((Color.parseColor(chatItem.getTag().getTagBgColor()) & 0x00FFFFFF) + 0x21000000, 50));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                status.setText("");
            }
            // A tap opens the prescription detail, which needs the item's tag; items without a tag
            // do nothing there.
            prescriptionLayout.setOnClickListener(view -> {
                if (!isAllowSelect) {
                    goPrescriptionDetail(chatItem, itemView.getContext());
                } else {
                    selection.setChecked(!chatItem.isSelected());
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            });
            // Returns true outside selection mode, so the long press is consumed once the menu
            // opens.
            prescriptionLayout.setOnLongClickListener(view -> {
                if (!isAllowSelect) {
                    closePopupWindow();
                    showPopupWindow(null, null, null, null, this, false, chatItem);
                }
                return !isAllowSelect;
            });
            itemView.setOnLongClickListener(view -> {
                if (!isAllowSelect) {
                    closePopupWindow();
                    showPopupWindow(null, null, null, null, this, false, chatItem);
                }
                return false;
            });
        }
    }

    /**
     * The context is held through a weak reference and is used for image loading, dp conversion,
     * starting screens, and the clipboard.
     */
    private WeakReference<Context> weakContext;

    /**
     * imageOptions serves image-message thumbnails, while avOptions serves circle-cropped avatars
     * and prescription images.
     */
    private XSLImageDisplayOptions imageOptions;
    private RequestOptions options;
    private RequestOptions avOptions;

    /**
     * The backing list in display order: addLess puts items in front and addMore appends, and
     * every position-based call indexes into it.
     */
    private ArrayList<ChatItem> listData = new ArrayList<>();
    private MedicalRecord medicalRecord;

    /**
     * Every holder's handlers read this flag at event time, so a mode change affects existing rows
     * even before they rebind.
     */
    private boolean isAllowSelect = false;

    // 弹出框
    private PopupWindow popupWindow;
    /**
     * A single popup and its content view serve all rows; each show rewires the popup's buttons
     * for the item that was pressed.
     */
    private View popupWindowView;
    private MultipleChoiceListener choiceListener;

    /**
     * The thumbnail edge in pixels, 160 dp converted at the current density, used as both width
     * and height in the thumbnail query.
     */
    private int imageThumbnailWidth = 0;
    private int imageThumbnailRadius = 0;

    private String patientHeaderImgUrl;
    /**
     * Passed on to the chat history screen when an image message is opened.
     */
    private String followupMessageKey;

    public void setPatientHeaderImgUrl(String imgUrl) {
        patientHeaderImgUrl = imgUrl;
    }

    public void setFollowupMessageKey(String followupMessageKey) {
        this.followupMessageKey = followupMessageKey;
    }

    /**
     * The popup view is inflated without a parent and measured with unspecified specs, so its
     * natural size can both size the PopupWindow and later shift the popup above an anchor. The
     * popup starts out non-focusable; showPopupWindow makes it focusable.
     */
    public FollowupChatAdapter(Context context, MultipleChoiceListener choiceListener) {
        this.weakContext = new WeakReference<>(context);
        this.choiceListener = choiceListener;
        this.imageThumbnailWidth = ScreenUtil.dip2px(context, 160);
        this.imageThumbnailRadius = ScreenUtil.dip2px(context, 12);

        popupWindowView = LayoutInflater.from(context).inflate(R.layout.fu_popup_window_in_chat, null, true);
        popupWindowView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        popupWindow = new PopupWindow(popupWindowView, popupWindowView.getMeasuredWidth(), popupWindowView.getMeasuredHeight(), false);

        imageOptions = new XSLImageDisplayOptions.Builder()
                .showImageOnLoading(R.drawable.add_placeholder)
                .showPlaceHolderImage(R.drawable.add_placeholder)
                .showImageOnFail(R.drawable.add_placeholder)
                .cacheInMemory(true)
                .build();
        avOptions = new RequestOptions()
                .transform(new CircleCrop())
                .placeholder(R.drawable.followup_pic_patient);
    }

    public boolean getAllowSelect() {
        return isAllowSelect;
    }

    /**
     * Notifies the host of every call, even one that repeats the current mode. On leaving
     * selection mode it clears every item's selected flag so the next selection starts empty; the
     * refresh then shows or hides all checkboxes.
     */
    public void setAllowSelect(boolean isAllowSelect) {
        this.isAllowSelect = isAllowSelect;
        if (choiceListener != null) {
            choiceListener.onMultipleChoiceListener(isAllowSelect);
        }
        if (!this.isAllowSelect) {
            for (ChatItem menu : listData) {
                menu.setSelected(false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 刷新chatList数据
     *
     * @param refreshList
     */
    public void refresh(List<ChatItem> refreshList) {
        // Replaces the contents by copying the given list into the backing list, so later changes
        // to the caller's list do not reach the adapter. A null list makes addAll throw.
        listData.clear();
        listData.addAll(refreshList);
        notifyDataSetChanged();
    }

    /**
     * 下拉加载更多的数据
     *
     * @param lessList
     */
    public void addLess(List<ChatItem> lessList) {
        // Null or empty input returns before any refresh. Otherwise the batch is inserted in front
        // of the existing items, keeping its own order, and every existing item's position and id
        // shift by the batch size.
        if (lessList == null || lessList.size() < 1) {
            return;
        }
        listData.addAll(0, lessList);
        notifyDataSetChanged();
    }

    /**
     * 单个
     *
     * @param moreItem
     */
    public void addMore(ChatItem moreItem) {
        // A null item is ignored; otherwise the item is appended at the end and the list is
        // refreshed.
        if (moreItem == null) {
            return;
        }
        listData.add(moreItem);
        notifyDataSetChanged();
    }

    /**
     * 新增更多数据
     *
     * @param moreList
     */
    public void addMore(List<ChatItem> moreList) {
        if (moreList == null || moreList.size() < 1) {
            return;
        }
        listData.addAll(moreList);
        notifyDataSetChanged();
    }

    /**
     * 选择之后获取选择的信息
     *
     * @return 选择的listData
     */
    public List<ChatItem> getChooseListData() {
        // Collects selected items in list order and returns an empty list, never null, when
        // nothing is selected.
        List<ChatItem> selectedList = new ArrayList<>();
        for (ChatItem item : listData) {
            if (item.isSelected()) {
                selectedList.add(item);
            }
        }
        return selectedList;
    }

    /**
     * Returns the backing list itself rather than a copy; callers that change it must call
     * notifyDataSetChanged themselves.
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

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public ChatItem getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they move whenever items are inserted in front.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must exceed every value that getType returns; getView handles types 0 through 12.
        return 13;
    }

    @Override
    public int getItemViewType(int position) {
        // ListView passes a recycled row only to a position of the same type, which is what makes
        // the holder cast in each getView branch match.
        return listData.get(position).getType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each case either inflates its layout and creates the matching holder once, or rebinds
        // the holder stored in the recycled row's tag. Patient and doctor variants of the same
        // kind share a holder class and differ only in their layout.
        ChatItem chatItem = listData.get(position);
        switch (getItemViewType(position)) {
            case 0://提示信息
                if (convertView == null) {
                    // Inflating with a null parent means the layout parameters of the layout's
                    // root are not applied to the new row.
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fu_chat_item_text_tip, null);
                    convertView.setTag(new ViewHolderTip(convertView, chatItem, position));
                } else {
                    ((BaseViewHolder) convertView.getTag()).resetDataAndListener(chatItem, position);
                }
                break;
            /**
             * 患者自己的消息
             */
            case 1:
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fu_chat_item_patient_text, null);
                    convertView.setTag(new ViewHolderText(convertView, chatItem, position));
                } else {
                    ((BaseViewHolder) convertView.getTag()).resetDataAndListener(chatItem, position);
                }
                break;
            case 2:
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fu_chat_item_patient_image, null);
                    convertView.setTag(new ViewHolderImg(convertView, chatItem, position));
                } else {
                    ((BaseViewHolder) convertView.getTag()).resetDataAndListener(chatItem, position);
                }
                break;
            case 3:
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fu_chat_item_patient_audio, null);
                    convertView.setTag(new ViewHolderAudio(convertView, chatItem, position));
                } else {
                    ((BaseViewHolder) convertView.getTag()).resetDataAndListener(chatItem, position);
                }
                break;
            /**
             * 医生的消息
             */
            case 4:
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fu_chat_item_doctor_text, null);
                    convertView.setTag(new ViewHolderText(convertView, chatItem, position));
                } else {
                    ((BaseViewHolder) convertView.getTag()).resetDataAndListener(chatItem, position);
                }
                break;
            case 5:
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fu_chat_item_doctor_image, null);
                    convertView.setTag(new ViewHolderImg(convertView, chatItem, position));
                } else {
                    ((BaseViewHolder) convertView.getTag()).resetDataAndListener(chatItem, position);
                }
                break;
            case 6:
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fu_chat_item_doctor_audio, null);
                    convertView.setTag(new ViewHolderAudio(convertView, chatItem, position));
                } else {
                    ((BaseViewHolder) convertView.getTag()).resetDataAndListener(chatItem, position);
                }
                break;
            /**
             * 教育宣教
             */
            case 7:
                // Types 7 and 9 share one layout and differ only in the icon fixed at
                // construction; types 8 and 10 work the same way with the other layout.
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fu_chat_item_patient_link, null);
                    convertView.setTag(new ViewHolderLink(convertView, chatItem, position, R.drawable.fu_chat_icon_education));
                } else {
                    ((BaseViewHolder) convertView.getTag()).resetDataAndListener(chatItem, position);
                }
                break;
            case 8:
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fu_chat_item_doctor_link, null);
                    convertView.setTag(new ViewHolderLink(convertView, chatItem, position, R.drawable.fu_chat_icon_education));
                } else {
                    ((BaseViewHolder) convertView.getTag()).resetDataAndListener(chatItem, position);
                }
                break;
            /**
             * 量表
             */
            case 9:
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fu_chat_item_patient_link, null);
                    convertView.setTag(new ViewHolderLink(convertView, chatItem, position, R.drawable.fu_chat_icon_form));
                } else {
                    ((BaseViewHolder) convertView.getTag()).resetDataAndListener(chatItem, position);
                }
                break;
            case 10:
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fu_chat_item_doctor_link, null);
                    convertView.setTag(new ViewHolderLink(convertView, chatItem, position, R.drawable.fu_chat_icon_form));
                } else {
                    ((BaseViewHolder) convertView.getTag()).resetDataAndListener(chatItem, position);
                }
                break;
            /**
             * 处方
             */
            case 11:
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fu_chat_item_doctor_prescription, null);
                    convertView.setTag(new ViewHolderPrescription(convertView, chatItem, position));
                } else {
                    ((BaseViewHolder) convertView.getTag()).resetDataAndListener(chatItem, position);
                }
                break;
            case 12:
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fu_chat_item_patient_prescription, null);
                    convertView.setTag(new ViewHolderPrescription(convertView, chatItem, position));
                } else {
                    ((BaseViewHolder) convertView.getTag()).resetDataAndListener(chatItem, position);
                }
                break;
        }
        return convertView;
    }

    /**
     * 修改chat界面图片请求地址
     *
     * @param originUrl
     * @return url
     */
    private String getImageThumbnailUrl(String originUrl) {
        // Null or empty addresses come back unchanged. Otherwise the width is used for both w and
        // h. With a 480 px width, "a.jpg" becomes "a.jpg?&imageView2/0/w/480/h/480", and
        // "a.jpg?x=1" becomes "a.jpg?x=1&&imageView2/0/w/480/h/480".
        if (TextUtils.isEmpty(originUrl)) {
            return originUrl;
        }
        return String.format("%s%s&imageView2/0/w/%d/h/%d", originUrl, originUrl.contains("?") ? "&" : "?",
                imageThumbnailWidth, imageThumbnailWidth);
    }

    /**
     * 显示量表信息,跳转webview
     *
     * @param data ChatItem
     */
    private void openPatientForm(ChatItem data, Context context) {
        // Records the page view, then opens the item's link through the implicit-intent overload
        // of openWebView.
        MedChartDataAnalyzer.trackPageView("量表详情页", "医患对话页");
        openWebView(context, data.getLink());
    }

    /**
     * 显示处方详情
     *
     * @param data ChatItem
     */
    private void goPrescriptionDetail(ChatItem data, Context context) {
        // The tag's status and the prescription number are passed to the detail screen; an item
        // without a tag opens nothing.
        if (data.getTag() == null) {
            return;
        }
        PrescriptionDetailActivity.start(context, data.getTag().getTagStatus(), data.getPrescriptionNo());
    }

    private void savePicture() {
    }

    /**
     * Dismisses only when the popup is showing, so callers can call it before every show.
     */
    private void closePopupWindow() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * 显示全屏图片,进入对话记录页
     *
     * @param chatItem ChatItem
     */
    private void showFullImage(ChatItem chatItem) {
        // Opens the chat history screen with the message's patient id, message id, option name and
        // the adapter's message key. The medical record extra is added only when one has been set.
        Intent intent = new Intent(weakContext.get(), FollowupChatHistoryActivity.class);
        intent.putExtra("patientId", chatItem.getPatientId());
        intent.putExtra("messageId", chatItem.getMessageId());
        intent.putExtra("optionName", chatItem.getOptionName());
        intent.putExtra("followupMessageKey", followupMessageKey);
        if (medicalRecord != null) {
            intent.putExtra("medicalRecord", medicalRecord);
        }
        weakContext.get().startActivity(intent);
        MedChartDataAnalyzer.trackPageView("对话查看图片页");
    }

    /**
     * 设置语音控件资源的方法
     */
    private void setImageViewResource(ImageView audioPlay, ChatItem chatItem, int imgResId, int imgGiId) {
        // imgGiId must name an AnimationDrawable resource, because in the playing state the
        // drawable is cast and started. The idle drawable is only displayed and never cast.
        audioPlay.setImageResource(chatItem.isPlaying() ? imgGiId : imgResId);
        if (chatItem.isPlaying()) {
            AnimationDrawable animationDrawable = (AnimationDrawable) audioPlay.getDrawable();
            animationDrawable.start();
        }
    }

    /**
     * 用于改变语音播放列表中语音动画播放状态
     *
     * @param position 播放音频listView的position
     */
    public void initPlayStatus(int position, ChatItem chatItem) {
        // Flips this item's flag, then clears the flag at every other position, so after a tap
        // only this item can remain flagged. A second tap on a playing item turns its flag off.
        if (chatItem.isPlaying()) {
            chatItem.setIsPlaying(false);
        } else {
            chatItem.setIsPlaying(true);
        }
        for (int i = 0; i < getCount(); i++) {
            if (i != position) {
                listData.get(i).setIsPlaying(false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 播放音频的方法
     */
    private void playAudio(final Context context, String audioUrl, final ChatItem chatItem) {
        // The address is passed through StringUtils.deleteBackslash before it reaches the player.
        String url = StringUtils.deleteBackslash(audioUrl);
        // Anything already playing is stopped first. If the tapped item's flag has just been
        // turned off, the method ends there, so a second tap acts as stop. A tap on a different
        // item stops the old clip and falls through to play the new one.
        if (AudioPlayer.getInstance().isPlaying()) {
            AudioPlayer.getInstance().stop();
            if (!chatItem.isPlaying()) {
                return;
            }
        }
        // The first callback stops the player, clears this item's playing flag and refreshes so
        // the animation stops; the second callback calls start on the player.
        AudioPlayer.getInstance()
                .setContext(context)
                .play(url,
                        mp -> {
                            AudioPlayer.getInstance().stop();
                            chatItem.setIsPlaying(false);
                            notifyDataSetChanged();
                        },
                        mp -> AudioPlayer.getInstance().start());
    }

    private void showPopupWindow(ViewHolderText holderText, ViewHolderImg holderImg, ViewHolderAudio holderAudio,
                                 ViewHolderLink holderLink, ViewHolderPrescription holderPrescription, boolean textContent, ChatItem item) {
        // The host can veto the menu: when preCheckChoice returns true, the method returns before
        // anything is configured or shown.
        if (choiceListener != null && choiceListener.preCheckChoice()) {
            return;
        }
        TextView copyText = popupWindowView.findViewById(R.id.popup_copy);
        View copyTextView = popupWindowView.findViewById(R.id.popup_copy_view);
        TextView addNote = popupWindowView.findViewById(R.id.popup_add);
        TextView chooseMulti = popupWindowView.findViewById(R.id.popup_choose);

        // The copy entry and the view beside it are shown only for text messages.
        copyText.setVisibility(textContent ? View.VISIBLE : View.GONE);
        copyTextView.setVisibility(textContent ? View.VISIBLE : View.GONE);
        // The popup is made focusable and outside-touchable so that touches outside it, and the
        // back key, dismiss it. The background drawable is set because older platform versions
        // dismiss on outside touch only when the popup has a background.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.popWindow_anim_style);

        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        copyText.setText(weakContext.get().getResources().getString(R.string.copy));
        popupWindow.update();

        // All three button listeners are replaced on every show, so each captures this call's
        // holder and item.
        copyText.setOnClickListener(v -> {
            if (holderText != null) {
                copyText(holderText);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // Choosing multi-select preselects the pressed item before entering selection mode.
        // setAllowSelect(true) clears no flags, so that preselection survives the refresh.
        chooseMulti.setOnClickListener(v -> {
            item.setSelected(true);
            setAllowSelect(true);
            closePopupWindow();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // 添加到病历
        addNote.setOnClickListener(v -> {
            // The host performs the add-to-record action; the adapter only passes the item and
            // dismisses the menu.
            choiceListener.addNote(item);
            popupWindow.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // The arrow can be placed only once the popup has a screen position, so this runs on the
        // popup's first layout after it is shown and then removes itself, running once per show.
        // The anchor is chosen in the same order as the holder arguments.
        popupWindowView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                View anchorView;
                if (holderText != null) {
                    anchorView = holderText.txt;
                } else if (holderImg != null) {
                    anchorView = holderImg.img;
                } else if (holderAudio != null) {
                    anchorView = holderAudio.audioLayout;
                } else if (holderLink != null) {
                    anchorView = holderLink.linkLayout;
                } else {
                    anchorView = holderPrescription.prescriptionLayout;
                }
                autoAdjustArrowPos(popupWindow, popupWindowView, anchorView);
                popupWindowView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        setPopupWindowPosition(holderText, holderImg, holderAudio, holderLink, holderPrescription, item);
    }

    /**
     * Aligns the menu's arrow with the horizontal center of the anchor and shows only the arrow on
     * the anchor's side.
     */
    private void autoAdjustArrowPos(PopupWindow popupPawn, View window, View anchor) {
        View upArrow = window.findViewById(R.id.up_arrow);
        View downArrow = window.findViewById(R.id.down_arrow);

        int[] location = new int[2];
        window.getLocationOnScreen(location);
        int windowLeft = location[0];

        anchor.getLocationOnScreen(location);
        int anchorLeft = location[0];
        int anchorWidth = anchor.getWidth();
        // Offset = anchor left − popup left + half the anchor width − half the arrow width. For
        // example, a popup at 100 px and an anchor at 140 px that is 200 px wide, with a 20 px
        // arrow, gives 140 − 100 + 100 − 10 = 130 px.
        int offset = anchorLeft - windowLeft + anchorWidth / 2 - upArrow.getWidth() / 2;

        // The down arrow shows when the platform has placed the popup above the anchor; the up
        // arrow shows otherwise.
        upArrow.setVisibility(popupPawn.isAboveAnchor() ? View.INVISIBLE : View.VISIBLE);
        downArrow.setVisibility(popupPawn.isAboveAnchor() ? View.VISIBLE : View.INVISIBLE);

        // Both arrows get the same margin so whichever is visible lines up. The casts require both
        // arrows to sit directly in a LinearLayout.
        LinearLayout.LayoutParams upLayoutParams = (LinearLayout.LayoutParams) upArrow.getLayoutParams();
        upLayoutParams.leftMargin = offset;
        upArrow.setLayoutParams(upLayoutParams);

        LinearLayout.LayoutParams downLayoutParams = (LinearLayout.LayoutParams) downArrow.getLayoutParams();
        downLayoutParams.leftMargin = offset;
        downArrow.setLayoutParams(downLayoutParams);
    }

    /**
     * The popup opens below the anchor when the anchor's top is less than 96 dp from the screen
     * top (48 dp subtracted, then compared with 48 dp); otherwise it opens above, shifted up by
     * the anchor's height plus the popup's measured height. At density 3, 96 dp is 288 px, so a
     * top at 250 px shows the popup below and a top at 400 px shows it above.
     */
    private void setPopupWindowPosition(ViewHolderText holderText, ViewHolderImg holderImg, ViewHolderAudio holderAudio
            , ViewHolderLink holderLink, ViewHolderPrescription holderPrescription, ChatItem item) {
        int[] location = new int[2];
        if (holderText != null) {
            holderText.txt.getLocationOnScreen(location);
            if (location[1] - ScreenUtil.dip2px(weakContext.get(), 48) < ScreenUtil.dip2px(weakContext.get(), 48)) {
                popupWindow.showAsDropDown(holderText.txt);
            } else {
                // Text and audio menus are shifted 150 px left, while image, link and prescription
                // menus are shifted 10 px.
                popupWindow.showAsDropDown(holderText.txt, -150,
                        -(holderText.txt.getHeight() + popupWindowView.getMeasuredHeight()));
            }
        } else if (holderAudio != null) {
            holderAudio.audioLayout.getLocationOnScreen(location);
            if (location[1] - ScreenUtil.dip2px(weakContext.get(), 48) < ScreenUtil.dip2px(weakContext.get(), 48)) {
                popupWindow.showAsDropDown(holderAudio.audioLayout);
            } else {
                popupWindow.showAsDropDown(holderAudio.audioLayout, -150,
                        -(holderAudio.audioLayout.getHeight() + popupWindowView.getMeasuredHeight()));
            }
        } else if (holderImg != null) {
            holderImg.img.getLocationOnScreen(location);
            if (location[1] - ScreenUtil.dip2px(weakContext.get(), 48) < ScreenUtil.dip2px(weakContext.get(), 48)) {
                popupWindow.showAsDropDown(holderImg.img);
            } else {
                popupWindow.showAsDropDown(holderImg.img, -10,
                        -(holderImg.img.getHeight() + popupWindowView.getMeasuredHeight()));
            }
        } else if (holderLink != null) {
            holderLink.linkLayout.getLocationOnScreen(location);
            if (location[1] - ScreenUtil.dip2px(weakContext.get(), 48) < ScreenUtil.dip2px(weakContext.get(), 48)) {
                popupWindow.showAsDropDown(holderLink.linkLayout);
            } else {
                popupWindow.showAsDropDown(holderLink.linkLayout, -10,
                        -(holderLink.linkLayout.getHeight() + popupWindowView.getMeasuredHeight()));
            }
        }
        // Every caller passes exactly one non-null holder, so across the chain above and this
        // check only one branch shows the popup.
        if (holderPrescription != null) {
            holderPrescription.prescriptionLayout.getLocationOnScreen(location);
            if (location[1] - ScreenUtil.dip2px(weakContext.get(), 48) < ScreenUtil.dip2px(weakContext.get(), 48)) {
                popupWindow.showAsDropDown(holderPrescription.prescriptionLayout);
            } else {
                popupWindow.showAsDropDown(holderPrescription.prescriptionLayout, -10,
                        -(holderPrescription.prescriptionLayout.getHeight() + popupWindowView.getMeasuredHeight()));
            }
        }
    }

    /**
     * Copies first, then dismisses the menu, then confirms with a success toast.
     */
    private void copyText(ViewHolderText holder) {
        copy(holder);
        popupWindow.dismiss();
        ToastWrapper.success(R.string.copy_success);
    }

    /**
     * 复制聊天内容到剪贴板
     *
     * @param holder :剪贴的view
     */
    private void copy(ViewHolderText holder) {
        // Uses the android.text ClipboardManager, which takes plain text directly. The copied text
        // is whatever the bubble currently displays.
        android.text.ClipboardManager cmb = (android.text.ClipboardManager) weakContext.get()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(holder.txt.getText().toString());
    }

    /**
     * 打开webView
     *
     * @param mContext Context
     * @param url      String
     * @param title    String Title
     */
    private void openWebView(Context mContext, String url, String title) {
        // Builds a web screen with the session key, share button, menu and close button turned off
        // and the progress bar on. After the page loads, it runs a script that disables every
        // submit input on the page.
        XSLWebViewActivity.Builder builder = new XSLWebViewActivity.Builder();
        builder.setURL(url)
                .setTitle(title)
                .shouldAddSessionKey(false)
                .shouldShowShareButton(false)
                .shouldShowMenu(false)
                .shouldShowCloseButton(false)
                .shouldShowProgressBar(true)
                .evalAfterLoad("var elements = document.getElementsByTagName('input'); var elementsCount = elements.length; for (var e_index=0;e_index<elementsCount;e_index++) { var e = elements.item(e_index);if (e.type == 'submit') { e.disabled = true; }}");
        XSLWebViewActivity.go(mContext, XSLWebViewActivity.class, builder.build());
    }

    /**
     * 打开webView
     *
     * @param mContext Context
     * @param url      String
     */
    private void openWebView(Context mContext, String url) {
        // Opens the page through an implicit intent whose action is the app name followed by
        // ".app.webview", passing the address as the "url" extra. Some activity must declare that
        // action, or startActivity throws ActivityNotFoundException.
        Intent intent = new Intent(PackageUtil.getAppName(mContext) + ".app.webview");
        intent.putExtra("url", url);
        mContext.startActivity(intent);
    }

    /**
     * 多选点击回调接口
     */
    public interface MultipleChoiceListener {
        /**
         * 点击多选的回调
         *
         * @param flag 是否显示多选
         */
        void onMultipleChoiceListener(boolean flag);

        /**
         * 添加到病历的回调
         *
         * @param chatItem 添加到病历的对象
         */
        void addNote(ChatItem chatItem);

        /**
         * 鉴权
         */
        boolean preCheckChoice();
    }
}
