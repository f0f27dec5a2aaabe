/*
 * Shows a record's attachments one per page in a swipeable pager, with a caption, a page counter
 * and a pop-up menu to delete, save, edit or view the source image of the current attachment. init
 * reads the intent and builds medicalRecordAffixes in one of two ways. Without "showsource" it
 * loads the attachments of one timeline entry. With it, it flattens every timeline entry of the
 * record in sorted order and sets each attachment's id to its entry's index. The handler rebuilds
 * the pager adapter and refreshes the captions and menu for the current position; init, the delete
 * task and the edit result trigger it. Page changes, deletes, edit results and EventBus messages
 * all update the shared position, list and flags that the handler and refreshMenu read.
 */
package com.drarorel.dossier.medicalrecord.activity.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.BrowseImageActivity;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.dao.Chart_TimelineDao;
import com.drarorel.dossier.dao.Event_Attach_RDao;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.dao.MedicalRecord_AffixDao;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.helpers.DynamicMenuHelper;
import com.drarorel.dossier.medicalrecord.activity.adapter.PreviewImagePagerAdapter;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.DynamicMenuItem;
import com.drarorel.dossier.model.EventBusMessage.EventMessage;
import com.welveza.followup.model.MedicalRecord_Affix;
import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.ImageUtil;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.views.CommonDialog;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.followup.model.Chart_Timeline;
import com.welveza.imageloader.XSLImageLoader;
import com.obleren.xDesign.customview.HackyViewPager;
import com.obleren.xDesign.permission.XPermissionUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 用于查看图片的activity
 */
public class SlidingViewPagerActivity extends BaseActivity {

    /**
     * Pages in display order; with showsource set, the attachments of one timeline item are
     * contiguous and share one id, that item's index in chartTimelineList.
     */
    private ArrayList<MedicalRecord_Affix> medicalRecordAffixes;
    private String eventUid;
    /**
     * Uid of the attachment on the current page; DeleteImageAsync deletes the row with this uid.
     */
    private String deleteImageUid;
    private String medicalRecordUid;
    private TextView deleteImage, imageCount, description, filedDescription;
    private ImageView backImage, imgExpand;
    private HackyViewPager awesomePager;
    /**
     * Index of the current page in medicalRecordAffixes; onPageSelected, init and the delete task
     * all move it.
     */
    private int position;
    private Context context;
    /**
     * rightsize is the timeline-item index at the last settled page and slidingIndex the item
     * index of the current page; their difference detects a swipe that crossed more than one item.
     * rightClose and leftClose count idle settles at the last or first page, and a repeated drag
     * past that edge finishes the activity.
     */
    private int rightsize, rightClose, leftClose, slidingIndex;
    /**
     * isEnd and isStart are true only while the pager still sits on the page it opened on, at the
     * last or first position; isExpand says whether the full remark scroll view replaces the
     * one-line text.
     */
    private boolean isLeft, isRight, isEnd, isStart, isExpand;
    /**
     * True while the pop-up menu is open; each path that closes the menu also resets the button
     * label to "more".
     */
    private boolean isOpen;

    private PreviewImagePagerAdapter awesomeAdapter;
    private String title;
    /**
     * Attachment count per timeline item, stored as strings and indexed like chartTimelineList;
     * changeImageCount uses it to number pages within the current item.
     */
    private String[] picIndex;
    /**
     * Path and type of the current attachment; refreshMenu calls equals on fileType, so it must be
     * set before the menu is built.
     */
    private String showSource, saveImagePath, fileType;
    private LinearLayout detailLayout;
    private RelativeLayout toolbarLayout;
    private TextView attachType;
    private ScrollView scroll;
    private MedicalRecord_Affix medicalRecordAffix;
    /**
     * Request code for EditImageActivity, matched again in onActivityResult.
     */
    public static final int EDIT_IMAGE = 10001;
    private DynamicMenuHelper menu;
    private TextView previewImageMore;
    /**
     * Set by image-load events; save and edit are only offered while it is true, and each page
     * change clears it.
     */
    private boolean loadImageSuccess;

    /**
     * Rebuilds the adapter from scratch so the pager matches medicalRecordAffixes after it
     * changes, then copies the current attachment into the shared fields. Setting rightsize to
     * slidingIndex resets the skip check, so a rebuild is not counted as a jump between items.
     */
    public Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            awesomeAdapter = new PreviewImagePagerAdapter(getSupportFragmentManager(),
                    medicalRecordAffixes);
            awesomePager.setAdapter(awesomeAdapter);
            awesomePager.setCurrentItem(position);
            awesomeAdapter.notifyDataSetChanged();
            // These fields are set before refreshMenu runs below, which reads fileType and
            // medicalRecordAffix.
            deleteImageUid = medicalRecordAffixes.get(position).getUid();

            saveImagePath = medicalRecordAffixes.get(position).getFilepath();
            fileType = medicalRecordAffixes.get(position).getFiletype();
            medicalRecordAffix = medicalRecordAffixes.get(position);
            if (showSource != null) {
                slidingIndex = medicalRecordAffixes.get(position).getId();
                rightsize = slidingIndex;
                // A non-blank remark shows the expand icon and either the one-line text or the
                // scroll view, depending on isExpand; a blank remark hides all four views.
                if (StringUtils.isNotBlank(medicalRecordAffixes.get(position).getFiledescription())) {
                    description.setVisibility(View.VISIBLE);
                    filedDescription.setVisibility(View.VISIBLE);
                    scroll.setVisibility(View.VISIBLE);
                    imgExpand.setVisibility(View.VISIBLE);
                    if (isExpand) {
                        imgExpand.setImageResource(R.drawable.ocr_open);
                        scroll.setVisibility(View.VISIBLE);
                        description.setVisibility(View.GONE);
                    } else {
                        imgExpand.setImageResource(R.drawable.ocr_close);
                        description.setVisibility(View.VISIBLE);
                        scroll.setVisibility(View.GONE);
                    }
                    filedDescription.setText("备注：" + medicalRecordAffixes.get(position).getFiledescription());
                    description.setText("备注：" + medicalRecordAffixes.get(position).getFiledescription());
                } else {
                    filedDescription.setVisibility(View.GONE);
                    description.setVisibility(View.GONE);
                    scroll.setVisibility(View.GONE);
                    imgExpand.setVisibility(View.GONE);
                }

                // Caption is the attach type followed by the time tag, or the time tag alone when
                // no type is set.
                if (StringUtils.isNotBlank(medicalRecordAffixes.get(position).getAttachtype())) {
                    attachType.setText(medicalRecordAffixes.get(position).getAttachtype() + "  " + medicalRecordAffixes.get(position).getTimetag());
                } else {
                    attachType.setText(medicalRecordAffixes.get(position).getTimetag());
                }
            }
            refreshMenu();
            // Counter is one-based, so page index 0 shows as 1.
            changeImageCount(position + 1);
        }
    };

    /**
     * Timeline items of the record, sorted once in init and only filled when showsource is
     * present; DeleteImageAsync reuses it to recount picIndex.
     */
    private ArrayList<Chart_Timeline> chartTimelineList = new ArrayList<Chart_Timeline>();
    /**
     * Current toolbar visibility, flipped by each event of type 11.
     */
    private boolean isShow = true;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Registered before the views exist; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        setContentView(R.layout.viewpager);
        context = this;
        // initView must run first because init writes into the found views, and setListener last
        // because it reads the list size that init builds.
        initView();
        init();
        setListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a queued rebuild or the delayed editor launch, so neither runs after the activity
        // is gone.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        awesomePager = (HackyViewPager) findViewById(R.id.awesomepager);
        backImage = (ImageView) findViewById(R.id.newcases_back_img);
        filedDescription = (TextView) findViewById(R.id.filedescription);
        description = (TextView) findViewById(R.id.filedescription1);
        scroll = (ScrollView) findViewById(R.id.scroll);
        imgExpand = (ImageView) findViewById(R.id.img_expand);
        attachType = (TextView) findViewById(R.id.attachtype);
        deleteImage = (TextView) findViewById(R.id.delete_img);
        toolbarLayout = (RelativeLayout) findViewById(R.id.img_preview_toolbar);
        detailLayout = (LinearLayout) findViewById(R.id.img_preview_detailinfo);
        imageCount = (TextView) findViewById(R.id.img_count);

        previewImageMore = (TextView) findViewById(R.id.preview_image_more);
        FrameLayout parentlayout = (FrameLayout) findViewById(R.id.parent_layout);
        previewImageMore.setVisibility(View.VISIBLE);

        // The menu helper draws its items inside the parent frame layout.
        menu = new DynamicMenuHelper(this, parentlayout);
    }

    public void init() {
        Intent intent = getIntent();
        // The caller gets its own intent back unless something later sets another result.
        setResult(RESULT_CANCELED, intent);
        // A non-null "showsource" switches to browsing all timeline items of the record; null
        // means only the attachments of eventuid.
        showSource = intent.getStringExtra("showsource");
        medicalRecordAffixes = new ArrayList<MedicalRecord_Affix>();
        String currentFileUrl = intent.getStringExtra("filepath");
        eventUid = intent.getStringExtra("eventuid");
        medicalRecordUid = intent.getStringExtra("medicalrecorduid");
        // In single-entry mode the caption and remark come from the timeline entry once; the
        // handler and onPageSelected only touch them when showSource is set, so they stay fixed
        // while paging.
        if (showSource == null) {
            Chart_TimelineDao chartTimelineDao = Chart_TimelineDao.getInstance();
            Chart_Timeline chartTimeline = chartTimelineDao.findChart_Timeline(eventUid);
            if (chartTimeline != null) {
                if (chartTimeline.getItemcontent() != null && chartTimeline.getItemcontent().length() > 0) {
                    if (isExpand) {
                        imgExpand.setImageResource(R.drawable.ocr_open);
                        scroll.setVisibility(View.VISIBLE);
                        description.setVisibility(View.GONE);
                    } else {
                        imgExpand.setImageResource(R.drawable.ocr_close);
                        description.setVisibility(View.VISIBLE);
                        scroll.setVisibility(View.GONE);
                    }
                    // The remark is prefixed with the localized hint label, and both the collapsed
                    // and the scroll text get the same string.
                    filedDescription.setText(getString(R.string.edit_patient_note_details_hint) + ":" + chartTimeline.getItemcontent());
                    description.setText(getString(R.string.edit_patient_note_details_hint) + ":" + chartTimeline.getItemcontent());
                } else {
                    filedDescription.setVisibility(View.GONE);
                    scroll.setVisibility(View.GONE);
                    imgExpand.setVisibility(View.GONE);
                }
                if (chartTimeline.getItemtype() != null && chartTimeline.getItemtype().length() > 0) {
                    attachType.setText(chartTimeline.getItemdate() + " " + chartTimeline.getItemtype());
                } else {
                    attachType.setText(chartTimeline.getItemdate());
                }
            }
        }

        if (showSource != null) {
            // Sorted newest first by itemdate, then by createtime; when the stored sort preference
            // is false the order is reversed to oldest first.
            chartTimelineList = Chart_TimelineDao.getInstance().findAttachMedicalrecorduid(medicalRecordUid);
            ComparatorUser comparator = new ComparatorUser();
            Collections.sort(chartTimelineList, comparator);
            boolean medicalAffixSort = MySharedPreferences.getMedicalAffixSort();
            if (!medicalAffixSort) {
                Collections.reverse(chartTimelineList);
            }

            // Each timeline item adds its attachments in DAO order, stamped with the item's tag,
            // remark, date, type and uid so later code reads only the attachment. Example: items
            // with 3 and 2 attachments give picIndex {"3","2"} and pages with ids 0,0,0,1,1.
            picIndex = new String[chartTimelineList.size()];
            for (int i = 0; i < chartTimelineList.size(); i++) {
                Chart_Timeline cTimeline = chartTimelineList.get(i);
                ArrayList<MedicalRecord_Affix> affixes = MedicalRecord_AffixDao.getInstance()
                        .findAllWithNoForm_in_Ea(cTimeline.getUid(), medicalRecordUid);
                picIndex[i] = (affixes.size() + "");
                for (MedicalRecord_Affix medicalRecordAffix : affixes) {
                    medicalRecordAffix.setAttachtag(cTimeline.getItemtag());
                    medicalRecordAffix.setFiledescription(cTimeline.getItemcontent());
                    medicalRecordAffix.setTimetag(cTimeline.getItemdate());
                    medicalRecordAffix.setAttachtype(cTimeline.getItemtype());
                    medicalRecordAffix.setId(i);
                    medicalRecordAffix.setChartTimelineUid(cTimeline.getUid());
                    medicalRecordAffixes.add(medicalRecordAffix);
                }
            }
        } else {
            medicalRecordAffixes = MedicalRecord_AffixDao.getInstance().findAllWithNoForm_in_Ea(eventUid, medicalRecordUid);
        }
        // The adapter is set on the list before null entries are removed; when a start page is
        // found, the handler message below replaces it with one built on the current list.
        awesomeAdapter = new PreviewImagePagerAdapter(getSupportFragmentManager(), medicalRecordAffixes);
        awesomePager.setAdapter(awesomeAdapter);
        // Asks the pager to keep all other pages alive, so every page stays loaded.
        awesomePager.setOffscreenPageLimit(medicalRecordAffixes.size() - 1);
        // Null entries are removed with i-- so the shifted next entry is checked. The first entry
        // whose path equals the intent's "filepath" becomes the start page and ends the search. If
        // nothing matches, position stays 0 and no message is sent, so the handler does not fill
        // in the captions or menu.
        for (int i = 0; i < medicalRecordAffixes.size(); i++) {
            if (medicalRecordAffixes.get(i) == null) {
                medicalRecordAffixes.remove(i--);
            } else if (currentFileUrl.equals(medicalRecordAffixes.get(i).getFilepath())) {
                position = i;
                // The message is handled after onCreate returns, on the main looper the Handler
                // was created on.
                Message msg = new Message();
                handler.sendMessage(msg);
                break;
            }
        }
        // With a single attachment both isEnd and isStart become true.
        if (position == medicalRecordAffixes.size() - 1) {
            isEnd = true;
        }
        if (position == 0) {
            isStart = true;
        }
    }

    /**
     * Flips from the current state, so each tap event alternately hides and shows the toolbar.
     */
    private void isHideToolbarView() {
        isShow = !isShow;
        setToolbarVisible(isShow);
    }

    private void setToolbarVisible(boolean visible) {
        if (visible) {
            toolbarLayout.setVisibility(View.VISIBLE);
            detailLayout.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the views' layout space; an open menu is closed together with the
            // toolbar.
            toolbarLayout.setVisibility(View.INVISIBLE);
            detailLayout.setVisibility(View.INVISIBLE);
            if (isOpen) {
                menu.endClosedMenuAnimation();
                isOpen = false;
                previewImageMore.setText(getString(R.string.common_more));
            }
        }
    }

    private void setListener() {

        awesomePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
                // SCROLL_STATE_IDLE is reached after every settle, including a drag against the
                // first or last page that does not change it.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // Example: the last settle was in item 0 (rightsize 0) and the page now
                    // belongs to item 2 because item 1 has no attachments; 2 - 0 > 1 shows the
                    // skip warning. When the item changed, rightsize then follows slidingIndex.
                    if (isRight) {
                        if (slidingIndex - rightsize > 1) {
                            ToastWrapper.showText(R.string.slidingView_skip_warn);
                            rightsize = slidingIndex;
                        } else if (slidingIndex - rightsize == 1) {
                            rightsize = slidingIndex;
                        }

                    }
                    if (isLeft) {
                        if (rightsize - slidingIndex > 1) {
                            ToastWrapper.showText(R.string.slidingView_skip_warn);
                            rightsize = slidingIndex;
                        } else if (rightsize - slidingIndex == 1) {
                            rightsize = slidingIndex;
                        }
                    }
                    // Opened on the last page: the first drag past the end warns and the second
                    // finishes. Reached by swiping, the arrival settle counts once first, so the
                    // warning comes on the first drag past the end and finish on the second.
                    if (isEnd) {
                        if (rightClose == 0) {
                            ToastWrapper.showText(R.string.slidingView_end_warn);
                        }
                        if (rightClose == 1) {
                            finish();
                        }
                        rightClose++;
                    } else {
                        if (position == medicalRecordAffixes.size() - 1) {
                            if (rightClose == 1) {
                                ToastWrapper.showText(R.string.slidingView_end_warn);
                            }
                            if (rightClose == 2) {
                                finish();
                            }
                            rightClose++;
                        } else {
                            rightClose = 0;
                        }
                        // The start check sits in the else branch, so it is skipped while isEnd is
                        // true. Counting works as at the end: opened on the first page, the first
                        // drag before it warns and the second finishes; reached by swiping, the
                        // arrival settle counts once first.
                        if (isStart) {
                            if (leftClose == 0) {
                                ToastWrapper.showText(R.string.slidingView_first_warn);
                            }
                            if (leftClose == 1) {
                                finish();
                            }
                            leftClose++;
                        } else {
                            if (position == 0) {
                                if (leftClose == 1) {
                                    ToastWrapper.showText(R.string.slidingView_first_warn);
                                }
                                if (leftClose == 2) {
                                    finish();
                                }
                                leftClose++;
                            } else {
                                leftClose = 0;
                            }
                        }
                    }
                }
            }

            @Override
            public void onPageScrolled(int pagePosition, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int selected) {
                // Direction comes from comparing with the previous position before it is
                // overwritten; an equal index counts as left.
                if (position < selected) {
                    isRight = true;
                    isLeft = false;
                } else {
                    isRight = false;
                    isLeft = true;
                }
                position = selected;
                // isEnd and isStart only clear here, so they stay true just until the pager leaves
                // its start page.
                if (selected != medicalRecordAffixes.size() - 1) {
                    isEnd = false;
                }
                if (selected != 0) {
                    isStart = false;
                }
                if (isOpen) {
                    menu.hideMenuView();
                    isOpen = false;
                    previewImageMore.setText(getString(R.string.common_more));
                }
                // Each new page starts with the remark collapsed and the image not yet loaded, so
                // refreshMenu leaves out save and edit until a load event arrives.
                isExpand = false;
                deleteImageUid = medicalRecordAffixes.get(position).getUid();

                saveImagePath = medicalRecordAffixes.get(position).getFilepath();
                fileType = medicalRecordAffixes.get(position).getFiletype();
                medicalRecordAffix = medicalRecordAffixes.get(position);
                loadImageSuccess = false;
                refreshMenu();
                if (showSource != null) {
                    // rightsize is not updated here; the idle callback compares it with this new
                    // slidingIndex.
                    slidingIndex = medicalRecordAffixes.get(position).getId();
                    if (StringUtils.isNotBlank(medicalRecordAffixes.get(position).getFiledescription())) {
                        description.setVisibility(View.VISIBLE);
                        filedDescription.setVisibility(View.VISIBLE);
                        scroll.setVisibility(View.VISIBLE);
                        imgExpand.setVisibility(View.VISIBLE);
                        if (isExpand) {
                            imgExpand.setImageResource(R.drawable.ocr_open);
                            scroll.setVisibility(View.VISIBLE);
                            description.setVisibility(View.GONE);
                        } else {
                            imgExpand.setImageResource(R.drawable.ocr_close);
                            description.setVisibility(View.VISIBLE);
                            scroll.setVisibility(View.GONE);
                        }
                        filedDescription.setText("备注：" + medicalRecordAffixes.get(position).getFiledescription());
                        description.setText("备注：" + medicalRecordAffixes.get(position).getFiledescription());
                    } else {
                        filedDescription.setVisibility(View.GONE);
                        description.setVisibility(View.GONE);
                        scroll.setVisibility(View.GONE);
                        imgExpand.setVisibility(View.GONE);
                    }

                    if (StringUtils.isNotBlank(medicalRecordAffixes.get(position).getAttachtype())) {
                        attachType.setText(medicalRecordAffixes.get(position).getAttachtype() + "  " + medicalRecordAffixes.get(position).getTimetag());
                    } else {
                        attachType.setText(medicalRecordAffixes.get(position).getTimetag());
                    }
                }
                changeImageCount(position + 1);
            }
        });
        // The dialog title is chosen from the list size at setup; the menu's delete item reuses
        // the same field.
        if (medicalRecordAffixes.size() == 1) {
            title = getString(R.string.slidingView_del_warn_title);
        } else {
            title = getString(R.string.ensure_delere);
        }
        deleteImage.setOnClickListener(v -> {
            // Only the positive button starts DeleteImageAsync; both buttons report to the
            // analytics helper.
            new AlertDialog.Builder(context).setTitle(title).setNegativeButton(getString(R.string.common_cancel), (dialog, which) -> SensorsDataAutoTrackHelper.trackDialog(dialog, which)).setPositiveButton(getString(R.string.common_delete), (dialog, which) -> {
                new DeleteImageAsync().execute();
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }).show();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        backImage.setOnClickListener(view -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        previewImageMore.setOnClickListener(v -> {
            // The same button opens and closes the menu, and its label switches between "more" and
            // cancel to match isOpen.
            if (!isOpen) {
                menu.startOpenMenuAnimator();
                isOpen = true;
                previewImageMore.setText(getString(R.string.common_cancel));
            } else {
                menu.endClosedMenuAnimation();
                isOpen = false;
                previewImageMore.setText(getString(R.string.common_more));
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        //备注展开/收起
        imgExpand.setOnClickListener(view -> {
            if (isExpand) {
                isExpand = false;
                imgExpand.setImageResource(R.drawable.ocr_close);
                description.setVisibility(View.VISIBLE);
                scroll.setVisibility(View.GONE);
            } else {
                imgExpand.setImageResource(R.drawable.ocr_open);
                isExpand = true;
                scroll.setVisibility(View.VISIBLE);
                description.setVisibility(View.GONE);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

    /**
     * Marks the timeline entry as changed in the DAO; the delete task calls it for the removed
     * attachment's entry.
     */
    private void setChartTimeLineChanged(String uid) {
        Chart_TimelineDao dao = Chart_TimelineDao.getInstance();
        dao.setChartTimelineChanged(uid);
    }

    /**
     * Rebuilds the menu for the current attachment, closing it first if open. Delete is always
     * added. Save is added only for an "image" that has loaded. Edit is added only when
     * hasPermission allows. The source-image item is added only when edit is allowed and the
     * attachment has an original uid.
     */
    private void refreshMenu() {
        if (isOpen) {
            menu.endClosedMenuAnimation();
            isOpen = false;
            previewImageMore.setText(getString(R.string.common_more));
        }
        menu.clearItems();
        menu.addItem(new DynamicMenuItem(
                getString(R.string.common_delete), R.drawable.photo_delete_btn_nor, false, v -> {
            // Confirms with the same title as the delete button and runs the same DeleteImageAsync
            // on the right button.
            DialogUtil.showCommonDialog(context, title
                    , "", getString(R.string.common_cancel), getString(R.string.common_ok),
                    new CommonDialog.OnDialogClickListener() {
                        @Override
                        public void onLeftClick(Dialog dialog) {
                        }

                        @Override
                        public void onRightClick(Dialog dialog) {
                            new SlidingViewPagerActivity.DeleteImageAsync().execute();
                        }
                    });
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }));
        if (fileType.equals("image") && loadImageSuccess) {
            menu.addItem(new DynamicMenuItem("保存到相册",
                    R.drawable.photo_download_btn_nor, false,
                    v -> {
                        menu.endClosedMenuAnimation();
                        isOpen = false;
                        previewImageMore.setText(getString(R.string.common_more));
                        // findRealPath may return the image loader's disk cache file when no local
                        // copy exists.
                        if (!TextUtils.isEmpty(saveImagePath)) {
                            addToAlbum(findRealPath(saveImagePath));
                        } else {
                            ToastWrapper.faile(R.string.common_save_fail);
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }));
            if (hasPermission(medicalRecordUid)) {
                menu.addItem(new DynamicMenuItem(
                        getString(R.string.common_edit), R.drawable.edit_image_icon, false, v -> {
                    menu.endClosedMenuAnimation();
                    isOpen = false;
                    previewImageMore.setText(getString(R.string.common_more));
                    // Pending messages, including a queued rebuild, are dropped before the editor
                    // launch is posted 100 ms later.
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(() -> {
                        if (StringUtils.isNotBlank(saveImagePath)) {
                            // The resolved path is written back into saveImagePath, so later saves
                            // on this page use it directly.
                            saveImagePath = findRealPath(saveImagePath);
                            Intent intent = new Intent(this, EditImageActivity.class);

                            intent.putExtra("ImagePath", saveImagePath);
                            intent.putExtra("AffixUid", medicalRecordAffix.getUid());
                            intent.putExtra("MedicalRecordUid", medicalRecordUid);
                            intent.putExtra("EventUid", eventUid);
                            // onActivityResult handles this request and swaps the edited
                            // attachment into the list.
                            startActivityForResult(intent, EDIT_IMAGE);
                        }
                    }, 100L);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }));
                if (StringUtils.isNotBlank(medicalRecordAffix.getOriginalUid())) {
                    menu.addItem(new DynamicMenuItem(getString(R.string.get_source_image),
                            R.drawable.original_image_icon, false, v -> {
                        try {
                            menu.endClosedMenuAnimation();
                            isOpen = false;
                            previewImageMore.setText(getString(R.string.common_more));
                            // The original is looked up among deleted attachments by its uid. When
                            // found, it opens in the image browser by local file or remote URL.
                            // Any exception is only printed.
                            MedicalRecord_Affix ma = MedicalRecord_AffixDao.getInstance().findDeletedMedicalRecord_Affix(medicalRecordAffix.getOriginalUid());
                            if (ma != null) {
                                String imageStr = getPath4ImageLoader(ma.getFilepath());
                                ArrayList<String> urls = new ArrayList<>();
                                urls.add(imageStr);
                                BrowseImageActivity.go(context, urls, 0, true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }));
                }
            }
        }
    }

    private boolean hasPermission(String uid) {
        // Allowed when a user is logged in, or otherwise when the record's owner id is not a
        // system user id.
        return UserSystemUtil.hasUserLogin() ||
                SystemUtils.isNotSystemUserID(MedicalRecordDao.getInstance().findUserId(uid));
    }

    private String getPath4ImageLoader(String relativePath) {
        if (StringUtils.isBlank(relativePath)) {
            return StringUtils.EMPTY_STRING;
        }

        if (FileUtils.fileExists(relativePath)) {
            return "file://" + relativePath;
        }

        String rename = ImageUtil.serverToLocalRename(relativePath);
        if (FileUtils.fileExists(rename)) {
            return "file://" + rename;
        }

        String userId = MedicalRecordDao.getInstance().findUserId(medicalRecordUid);
        String yiFileUrl =
                AppUrls.getRedirectUrl(this, userId + "/" + medicalRecordUid + "/" + FileUtils.getFileName(relativePath), "medchart.casefolder.file");
        return yiFileUrl;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs only for the editor's result with data. The entry whose uid matches
        // "OriginalAffixUid" is replaced in place by the attachment loaded from "NewAffixUid",
        // keeping the old group id and attach type. The counter therefore stays within the same
        // item.
        if (requestCode == EDIT_IMAGE && data != null) {
            String mMedicalRecordAffixUid = data.getStringExtra("OriginalAffixUid");
            String newAffixUid = data.getStringExtra("NewAffixUid");
            for (int i = 0; i < medicalRecordAffixes.size(); i++) {
                MedicalRecord_Affix recordAffix = medicalRecordAffixes.get(i);
                if (mMedicalRecordAffixUid.equals(recordAffix.getUid())) {
                    medicalRecordAffixes.remove(i);
                    MedicalRecord_Affix affixDetailData = MedicalRecord_AffixDao.getInstance().findMedicalRecord_Affix(newAffixUid);
                    affixDetailData.setId(recordAffix.getId());
                    affixDetailData.setAttachtype(recordAffix.getAttachtype());
                    medicalRecordAffixes.add(i, affixDetailData);
                    break;
                }
            }
            // The detail event is posted, then the handler rebuilds the pager at the unchanged
            // position.
            EventBus.getDefault().post(new EventMessage.MedicalRecordDetailEventMessage(61));
            handler.obtainMessage().sendToTarget();
        }

    }

    /**
     * 查找文件的真实路径
     */
    private String findRealPath(String filePath) {
        // Lookup order: the given path, its local rename, then the image loader's disk cache for a
        // URL built from the path.
        if (FileUtils.fileExists(filePath)) {
            return filePath;
        } else {
            String renamePath = ImageUtil.serverToLocalRename(filePath);
            if (FileUtils.fileExists(renamePath)) {
                return renamePath;
            }
        }

        // The URL uses the file type and record uid of the current attachment, not values derived
        // from the path passed in.
        String url = ImageUtil.localUrlToImageLoaderURL(filePath, medicalRecordAffix.getFiletype(), medicalRecordAffix.getMedicalrecorduid());
        File cacheFile = XSLImageLoader.getInstance().getCacheFromDisk(url);
        return cacheFile.getAbsolutePath();
    }

    private void addToAlbum(final String fileName) {
        // Saving waits for storage permission; a denial shows the same failure toast as a failed
        // save.
        XPermissionUtils.checkAndRequestStoragePermission(this, new XPermissionUtils.XPermissionCallback() {
            @Override
            public void onGranted() {
                boolean success = ImageUtil.saveToAlbum(context, fileName);
                if (success) {
                    ToastWrapper.success(R.string.save_success);
                } else {
                    ToastWrapper.faile(R.string.save_fail);
                }
            }

            @Override
            public void onDenied() {
                ToastWrapper.faile(R.string.save_fail);
            }
        });
    }

    /**
     * Input below 0 is raised to 1. Without showsource the counter covers the whole list; with it
     * the page is numbered within its timeline item. Example: picIndex {"3","2"}, fourth page
     * (changeIndex 4, slidingIndex 1) shows (1/2).
     */
    private void changeImageCount(int changeIndex) {
        if (changeIndex < 0) {
            changeIndex = 1;
        }
        if (showSource == null) {
            imageCount.setText("(" + changeIndex + "/" + medicalRecordAffixes.size() + ")");
        } else {
            imageCount.setText("(" + posNumber(changeIndex) + "/" + picIndex[slidingIndex] + ")");
        }
    }

    /**
     * Subtracts the attachment counts of all items before the current one from the one-based page
     * number; each count is parsed back from its string.
     */
    private int posNumber(int pos) {
        int n = 0;
        for (int i = 0; i < slidingIndex; i++) {
            n += Integer.parseInt(picIndex[i]);
        }
        return pos - n;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes directly; other keys return false without calling the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return false;
    }

    /**
     * Orders timeline items by itemdate descending and breaks ties by createtime descending,
     * because each comparison calls compareTo on the second argument. An item with a later date
     * therefore sorts before an earlier one.
     */
    public class ComparatorUser implements Comparator {
        public int compare(Object first, Object second) {
            Chart_Timeline user0 = (Chart_Timeline) first;
            Chart_Timeline user1 = (Chart_Timeline) second;

            int flag = user1.getItemdate().compareTo(user0.getItemdate());

            if (flag == 0) {

                return user1.getCreatetime().compareTo(user0.getCreatetime());
            } else {

                return flag;
            }
        }
    }

    /**
     * greenrobot EventBus delivers onEventMainThread on the main thread. Type 11 flips the
     * toolbar, 12 sets loadImageSuccess and rebuilds the menu so save and edit can appear, and 13
     * clears it again.
     */
    public void onEventMainThread(com.welveza.followup.EventBus.EventMessage.ViewImageEventMessage message) {
        switch (message.getType()) {
            case 11:
                isHideToolbarView();
                break;
            case 12:
                loadImageSuccess = true;
                refreshMenu();
                break;
            case 13:
                loadImageSuccess = false;
                refreshMenu();
                break;
            default:
                break;
        }
    }

    /**
     * 删除图片
     */
    public class DeleteImageAsync extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ProgressDialogWrapper.showLoading(SlidingViewPagerActivity.this, getString(R.string.image_deleting));
        }

        @Override
        protected String doInBackground(String... params) {
            // Removes the attachment row by deleteImageUid and its event link, hands the file path
            // to FileUtils and marks the timeline entry changed before dropping the entry from the
            // list. deleteImageUid and position must describe the same page.
            MedicalRecord_AffixDao.getInstance().deleteMedicalRecord_Affix(deleteImageUid);
            Event_Attach_RDao.getInstance().delEARStatus(deleteImageUid);
            MedicalRecord_Affix affix = medicalRecordAffixes.get(position);
            FileUtils.setDeleteFilePath(affix.getFilepath());
            setChartTimeLineChanged(affix.getChartTimelineUid());
            medicalRecordAffixes.remove(position);
            // picIndex is recounted from the database for every item so the counter reflects the
            // deletion.
            if (showSource != null) {
                picIndex = new String[chartTimelineList.size()];
                for (int i = 0; i < chartTimelineList.size(); i++) {
                    Chart_Timeline cTimeline = chartTimelineList.get(i);
                    ArrayList<MedicalRecord_Affix> affixes = MedicalRecord_AffixDao.getInstance()
                            .findAllWithNoForm_in_Ea(cTimeline.getUid(), medicalRecordUid);
                    picIndex[i] = (affixes.size() + "");
                }
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            if (isOpen) {
                menu.hideMenuView();
                previewImageMore.setText(getString(R.string.common_more));
                isOpen = false;
            }
            // An empty list ends the activity. Otherwise position moves back by one when the last
            // page was removed, and the handler rebuilds the pager. Example: 3 pages and index 2
            // deleted leaves size 2, so position becomes 1.
            if (medicalRecordAffixes.size() == 0) {
                awesomeAdapter.notifyDataSetChanged();
                finish();
            } else {
                if (position == medicalRecordAffixes.size()) {
                    position = position - 1;
                }
                Message msg = new Message();
                handler.sendMessage(msg);
            }
            // Posted whether or not pages remain; the loading dialog opened in onPreExecute is
            // dismissed afterwards.
            EventBus.getDefault().post(new EventMessage.MedicalRecordDetailEventMessage(61));
            ProgressDialogWrapper.dismissLoading();
        }
    }


}
