/*
 * Binds a content record added from a conversation into one list row. setRecord switches the row
 * between a screen layout and a timeline layout by the isScreen flag. It then fills a title and up
 * to three preview lines from the record's summary, writes a creator line, and wires the overflow
 * button to a delete flow. setScreen and setPatientName only store state, so both must be called
 * before setRecord for the row to reflect them. The delete flow runs from a bottom sheet to a
 * confirmation alert, checks connectivity and calls the delete service. On success it publishes
 * the removal on the event bus, and it logs each outcome with the analytics tracker.
 */
package com.welveza.patient.record;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.welveza.baseService.FileUtils;
import com.welveza.baseService.IOUtils;
import com.welveza.baseService.eventbus.PatientEventBus;
import com.welveza.baseService.model.record.BasicRecord;
import com.welveza.baseService.model.record.CommunicationContentRecord;
import com.welveza.baseService.utils.PatientContentTools;
import com.welveza.followup.commonActivity.BrowseImageActivity;
import com.welveza.followup.utils.NetworkUtils;
import com.welveza.followup.utils.StringUtils;
import com.welveza.followup.utils.TimeUtil;
import com.welveza.followup.views.ToastWrapper;
import com.welveza.patient.R;
import com.welveza.patient.base.GlideUrls;
import com.welveza.imageloader.UriScheme;
import com.welveza.patient.track.MedChartDataAnalyzer;
import com.welveza.patient.views.MediaThumbnailView;
import com.obleren.base.utils.ScreenUtil;
import com.obleren.xDesign.XToast;
import com.obleren.xDesign.alert.BottomDialog;
import com.obleren.xDesign.alert.XAlert;
import com.obleren.xDesign.alert.XAlertCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView reuses one holder for many records, so setRecord resets the title and every preview
 * line before filling them, instead of relying on the previous bind's state.
 */
public class RecordContentViewHolder extends RecyclerView.ViewHolder implements RecordViewHolder{

    private TextView timeTag;
    private MediaThumbnailView[] images;
    private ViewGroup image_layout;
    private ImageView more;
    private TextView creator;

    private TextView state;
    private TextView t1;
    private TextView t2;
    private TextView t3;
    private TextView t4;
    private TextView total;

    private View viewLine;
    private View viewLineTag;
    private View recordLine;

    /**
     * True selects the screen layout: a full year-month-day time tag, the record line instead of
     * the timeline connector views, and a 20 dp left inset instead of 32 dp. The timeline layout
     * is the default.
     */
    private boolean isScreen = false;
    /**
     * Fallback author name for preview lines whose full name is empty. It stays null until
     * setPatientName is called, and Java string concatenation then renders such a line as "null:"
     * followed by the description.
     */
    private String patientName;
    public RecordContentViewHolder(View view){
        super(view);
        patientName = patientName;

        timeTag = view.findViewById(R.id.time_tag);
        state = view.findViewById(R.id.state);
        t1 = view.findViewById(R.id.t1);
        t2 = view.findViewById(R.id.t2);
        t3 = view.findViewById(R.id.t3);
        t4 = view.findViewById(R.id.t4);
        creator = view.findViewById(R.id.creator);
        more = view.findViewById(R.id.more);

        image_layout = view.findViewById(R.id.image_layout);
        images = new MediaThumbnailView[4];
        images[0] = view.findViewById(R.id.image_1);
        images[1] = view.findViewById(R.id.image_2);
        images[2] = view.findViewById(R.id.image_3);
        images[3] = view.findViewById(R.id.image_4);
        total = view.findViewById(R.id.total);
        image_layout.setVisibility(View.GONE);

        viewLine = view.findViewById(R.id.view_line);
        viewLineTag = view.findViewById(R.id.view_line_tag);
        recordLine = view.findViewById(R.id.record_line);
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public void setScreen(boolean screen) {
        isScreen = screen;
    }

    @Override
    public void setRecord(BasicRecord record){
        // Screen mode shows the full date and the timeline shows only month and day. Both come
        // from the update time, not the creation time used in the creator line.
        timeTag.setText(isScreen?TimeUtil.getTimeYMD(record.getUpdatedTimestamp()):TimeUtil.getTimeMMdd(record.getUpdatedTimestamp()));

        // The two timeline connector views and the record line are toggled in opposite directions,
        // so exactly one of the two styles is visible for any flag value.
        viewLine.setVisibility(isScreen?View.GONE:View.VISIBLE);
        viewLineTag.setVisibility(isScreen?View.GONE:View.VISIBLE);
        recordLine.setVisibility(isScreen?View.VISIBLE:View.GONE);

        // Margins are recomputed on every bind because a recycled view keeps whatever inset the
        // last bind gave it.
        setLayoutParams();

        // A BasicRecord of any other type throws ClassCastException here, before either try block
        // can catch it.
        CommunicationContentRecord record1 = (CommunicationContentRecord)record;

        try{
            // Clearing first means that a null summary or an empty value list leaves a blank title
            // and no preview lines, rather than the previous record's content.
            state.setText("");
            t1.setVisibility(View.GONE);
            t2.setVisibility(View.GONE);
            t3.setVisibility(View.GONE);
            t4.setVisibility(View.GONE);
            if(record1.getSummary()!=null){
                CommunicationContentRecord.ContentSummaryBean summaryBean = record1.getSummary();
                state.setText(summaryBean.getTitle());
                // The number of lines shown follows the size of getValue, while the text comes
                // from the first entries of getPreView. If getPreView is null or shorter, the
                // exception goes to the catch below, which hides all four lines but keeps the
                // title already set.
                if(summaryBean.getValue()!=null&&summaryBean.getValue().size()>0){
                    // With exactly one entry, its single preview line may wrap to three lines.
                    if(summaryBean.getValue().size()==1){
                        t1.setMaxLines(3);
                        // Each line reads "<name>:<description>", with getName substituting
                        // patientName for an empty full name. For example, an empty name and the
                        // description "fever" give "<patientName>:fever".
                        t1.setText(getName(summaryBean.getPreView().get(0).getFullName())+":"+summaryBean.getPreView().get(0).getDescription());
                        t1.setVisibility(View.VISIBLE);
                        t2.setVisibility(View.GONE);
                        t3.setVisibility(View.GONE);
                        t4.setVisibility(View.GONE);
                    }else if(summaryBean.getValue().size()==2){
                        // With two or three entries, each line is cut to one line so that the
                        // lines stack compactly.
                        t1.setMaxLines(1);
                        t1.setText(getName(summaryBean.getPreView().get(0).getFullName())+":"+summaryBean.getPreView().get(0).getDescription());
                        t2.setText(getName(summaryBean.getPreView().get(1).getFullName())+":"+summaryBean.getPreView().get(1).getDescription());
                        t1.setVisibility(View.VISIBLE);
                        t2.setVisibility(View.VISIBLE);
                        t3.setVisibility(View.GONE);
                        t4.setVisibility(View.GONE);
                    }else if(summaryBean.getValue().size()==3){
                        t1.setMaxLines(1);
                        t1.setText(getName(summaryBean.getPreView().get(0).getFullName())+":"+summaryBean.getPreView().get(0).getDescription());
                        t2.setText(getName(summaryBean.getPreView().get(1).getFullName())+":"+summaryBean.getPreView().get(1).getDescription());
                        t3.setText(getName(summaryBean.getPreView().get(2).getFullName())+":"+summaryBean.getPreView().get(2).getDescription());
                        t1.setVisibility(View.VISIBLE);
                        t2.setVisibility(View.VISIBLE);
                        t3.setVisibility(View.VISIBLE);
                        t4.setVisibility(View.GONE);
                    }else{
                        // Four or more entries show only the first three previews, and t4 holds an
                        // ellipsis to mark that more exist. For example, five values give three
                        // preview lines plus "…".
                        t1.setMaxLines(1);
                        t1.setText(getName(summaryBean.getPreView().get(0).getFullName())+":"+summaryBean.getPreView().get(0).getDescription());
                        t2.setText(getName(summaryBean.getPreView().get(1).getFullName())+":"+summaryBean.getPreView().get(1).getDescription());
                        t3.setText(getName(summaryBean.getPreView().get(2).getFullName())+":"+summaryBean.getPreView().get(2).getDescription());
                        t4.setText("…");
                        t1.setVisibility(View.VISIBLE);
                        t2.setVisibility(View.VISIBLE);
                        t3.setVisibility(View.VISIBLE);
                        t4.setVisibility(View.VISIBLE);
                    }
                }
            }
        }catch (Exception e){
            // The title set before the failure stays, so a broken preview still shows its heading.
            t1.setVisibility(View.GONE);
            t2.setVisibility(View.GONE);
            t3.setVisibility(View.GONE);
            t4.setVisibility(View.GONE);
        }


        /**--------处理创建者信息------**/
        try{
            // The creator line is the author's full name, the creation date and fixed wording. A
            // null author makes getAuthor().getFullName() throw, and the catch leaves the line
            // empty.
            StringBuilder sb = new StringBuilder();
            sb.append(record.getAuthor().getFullName());
            sb.append("于 ");

            sb.append(TimeUtil.getTimeYMD(record.getCreatedTimestamp()));
            sb.append(" 从对话中添加");
            creator.setText(sb.toString());
        }catch (Exception e){
            creator.setText("");
        }

        /**--------删除--------**/
        more.setOnClickListener(v-> {
            // The sheet lists a single delete item. The click handler does not inspect its
            // argument, so choosing it always opens the confirmation alert.
            List<String> list = new ArrayList<>();
            list.add("删除");
            new BottomDialog(v.getContext()).setClick(click->{
                // setCancellable(true) lets the alert be dismissed without choosing a button. The
                // left-button callback below does nothing.
                XAlert.create(v.getContext())
                        .setRightDeleteConfirmStyle("确认删除该内容？", "删除后，本地和云端将永久抹除该内容信息，无法找回。", new XAlertCallback() {
                            @Override
                            public void onLeftButtonClick() {

                            }

                            @Override
                            public void onRightButtonClick(String... value) {
                                // When offline, the code warns, logs a failure with a fixed reason
                                // and returns without sending any request.
                                if (!NetworkUtils.isNetworkConnected()) {
                                    ToastWrapper.warn(R.string.patient_check_network_failed);
                                    MedChartDataAnalyzer.trackNoteSave("病程", "删除", "" + record.getContainerId(), "失败", "网络不畅,删除失败");
                                    return;
                                }
                                // The lambda captures the record bound by this setRecord call. A
                                // later re-bind replaces the listener, so a click always deletes
                                // the row's current record. The container id is turned into text
                                // by concatenation with an empty string.
                                PatientContentTools.deleteRecord(itemView.getContext(), "" + record.getContainerId(), record.getRecordUid()).subscribe(ret -> {
                                    // On success, the deleted uid is published on the event bus
                                    // before the success is logged and the toast appears.
                                    PatientEventBus.notifyRecordOnlyDeleted(record.getRecordUid());
                                    MedChartDataAnalyzer.trackNoteSave("病程", "删除", "" + record.getContainerId(), "成功", "");
                                    ToastWrapper.success("已删除");
                                }, t -> {
                                    // A non-blank error message is shown as is, and otherwise a
                                    // generic failure string is shown. The raw message, which may
                                    // be null, is passed to the tracker as the reason.
                                    String msg = t.getMessage();
                                    if (StringUtils.isNotBlank(msg)) {
                                        XToast.makeWarn(v.getContext(), msg);
                                    } else {
                                        ToastWrapper.warn(R.string.p_common_delete_failed);
                                    }
                                    MedChartDataAnalyzer.trackNoteSave("病程", "删除", "" + record.getContainerId(), "失败", msg);
                                });
                            }
                        })
                        .setCancellable(true)
                        .show();
            })
                    .setDataSource(list)
                    .IsaddCancelItem(true)
                    .show();
        });
    }

    /**
     * Returns patientName when str is null or empty, and otherwise returns str unchanged.
     */
    private String getName(String str){
        if(TextUtils.isEmpty(str)){
            return patientName;
        }else{
            return str;
        }
    }



    /**
     * Resolves a stored file key to a displayable URL: a local file URI if the file
     * exists, otherwise a redirect URL; http URLs are returned unchanged.
     */
    private String getUrl(Context context,String url){
        if(TextUtils.isEmpty(url)){
            return null;
        }else{
            if(!url.startsWith("http")){
                if(FileUtils.fileExists(IOUtils.getLocalFilePath(context,url))){
                    url = UriScheme.Scheme.FILE.wrap(IOUtils.getLocalFilePath(context,url));
                }else{
                    url = GlideUrls.getImgRedirectUrl(context,url,"content.patient.file");
                }

            }
            return url;
        }

    }


    private void picturePreView(Context context,List<String> imgList,int selectImgIndex){
        ArrayList<String> finalUrl = new ArrayList<>(imgList.size());
        for (int i = 0 ; i < imgList.size() ; i++) {
            String url = imgList.get(i);
            if (!url.startsWith("http")) {
                finalUrl.add(FileUtils.fileExists(IOUtils.getLocalFilePath(context, url)) ? UriScheme.Scheme.FILE.wrap(IOUtils.getLocalFilePath(context, url)) : GlideUrls.getImgRedirectUrl(context, url, "content.patient.file"));
            } else {
                finalUrl.add(url);
            }
        }
        BrowseImageActivity.go(context,finalUrl,selectImgIndex,false);
    }

    /**
     * Sets the left margin of the time tag, the four preview lines, the creator line and the image
     * strip to 20 dp in screen mode or 32 dp on the timeline, converted through ScreenUtil.dip2px.
     * Each cast requires the view's parent to be a ConstraintLayout.
     */
    private void setLayoutParams(){
        ConstraintLayout.LayoutParams timeTagParam = ((ConstraintLayout.LayoutParams) timeTag.getLayoutParams());
        timeTagParam.leftMargin = isScreen? ScreenUtil.dip2px(timeTag.getContext(),20):ScreenUtil.dip2px(timeTag.getContext(),32);

        ConstraintLayout.LayoutParams t1Param = ((ConstraintLayout.LayoutParams) t1.getLayoutParams());
        t1Param.leftMargin = isScreen?ScreenUtil.dip2px(timeTag.getContext(),20):ScreenUtil.dip2px(timeTag.getContext(),32);

        ConstraintLayout.LayoutParams t2Param = ((ConstraintLayout.LayoutParams) t2.getLayoutParams());
        t2Param.leftMargin = isScreen?ScreenUtil.dip2px(timeTag.getContext(),20):ScreenUtil.dip2px(timeTag.getContext(),32);

        ConstraintLayout.LayoutParams t3Param = ((ConstraintLayout.LayoutParams) t3.getLayoutParams());
        t3Param.leftMargin = isScreen?ScreenUtil.dip2px(timeTag.getContext(),20):ScreenUtil.dip2px(timeTag.getContext(),32);

        ConstraintLayout.LayoutParams t4Param = ((ConstraintLayout.LayoutParams) t4.getLayoutParams());
        t4Param.leftMargin = isScreen?ScreenUtil.dip2px(timeTag.getContext(),20):ScreenUtil.dip2px(timeTag.getContext(),32);

        ConstraintLayout.LayoutParams creatorParam = ((ConstraintLayout.LayoutParams) creator.getLayoutParams());
        creatorParam.leftMargin = isScreen?ScreenUtil.dip2px(timeTag.getContext(),20):ScreenUtil.dip2px(timeTag.getContext(),32);

        ConstraintLayout.LayoutParams image_layoutParam = ((ConstraintLayout.LayoutParams) image_layout.getLayoutParams());
        image_layoutParam.leftMargin = isScreen?ScreenUtil.dip2px(timeTag.getContext(),20):ScreenUtil.dip2px(timeTag.getContext(),32);

    }

    private String getString(List<String> addenda){
        if(addenda==null||addenda.size()<1){
            return "";
        }else{
            StringBuilder sb = new StringBuilder();
            for(String adden:addenda){
                sb.append(adden);
                sb.append("；");
            }
            return sb.toString();
        }

    }

    private String getString(String str){
        return str == null ? "" : str;
    }
}
