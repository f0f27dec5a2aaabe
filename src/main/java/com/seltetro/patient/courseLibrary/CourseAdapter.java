/*
 * Shows course groups as one flat list in which each group adds a header row followed by its
 * courses. The adapter keeps the caller's map and derives positions, the flat index of each
 * header. getItemViewType uses positions to tell header rows from course rows, and getItem walks
 * the same layout to return either a header title with its count or a CourseBean. Course rows show
 * the review status and, for deletable courses, a menu that runs a server pre-check, a
 * confirmation and then the deletion. refreshDate must follow any change to the map so positions
 * stays in step with getCount.
 */
package com.seltetro.patient.courseLibrary;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.drarorel.dossier.R;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.util.NetworkUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.bff.BFFXDocTool;
import com.welveza.bff.module.live.CourseBean;
import com.welveza.business.BusinessTool;
import com.welveza.utils.glideUtil.XSLGlideUrls;
import com.obleren.base.utils.ScreenUtil;
import com.obleren.xDesign.XToast;
import com.obleren.xDesign.alert.BottomDialog;
import com.obleren.xDesign.alert.XAlert;
import com.obleren.xDesign.alert.XAlertCallback;

import io.pelvano.gopro.VideoRecordTrack.VideoRecorderTrack;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// 按分组展示课程的列表适配器
public class CourseAdapter extends BaseAdapter {

    /**
     * The two view types are 0 and 1, which fits the range that a getViewTypeCount of 2 requires.
     */
    public static final int ITEM_TYPE_HEADER = 1;
    public static final int ITEM_TYPE_ITEM = 0;
    private Context context;
    // key = title value = list
    private Map<String, List<CourseBean>> map;
    /**
     * Flat index of each group's header, one entry per map key in map order. It stays null until
     * initPositions runs.
     */
    private int[] positions;
    private String projectId;
    private String contextId;

    private CallBack callBack;


    /**
     * With a null or empty map, positions stays null until refreshDate is called.
     */
    public CourseAdapter(Context context, Map<String, List<CourseBean>> map, String projectId, String contextId) {
        this.context = context;
        this.map = map == null ? new LinkedHashMap<>() : map;
        this.projectId = projectId;
        this.contextId = contextId;
        if (this.map.size() > 0) {
            initPositions();
        }
    }

    /**
     * Positions are recomputed before the notify, because getItemViewType reads them while the
     * list redraws.
     */
    public void refreshDate(){
        initPositions();
        notifyDataSetChanged();
    }

    /**
     * Each following header sits after the current header plus its courses. For example, groups A
     * with 2 courses, B with none and C with 3 give positions [0, 3, 4]. The last group's size is
     * never used, because no header follows it.
     */
    public void initPositions() {
        positions = new int[map.size()];
        int i = 0;
        for (Map.Entry<String, List<CourseBean>> entry : map.entrySet()) {
            String key = entry.getKey();
            List<CourseBean> value = entry.getValue();
            if (i == 0) {
                positions[i] = 0;
            }
            if (i < map.size() - 1) {
                positions[i + 1] = positions[i] + 1;
                if (value != null) {
                    positions[i + 1] += value.size();
                }
            }
            i++;
        }
    }

    @Override
    public int getCount() {
        // One row per group header plus one per course; the example groups give 1 + 2 + 1 + 0 + 1
        // + 3 = 8 rows.
        int count = 0;
        if(map == null || map.size() == 0){
            return count;
        }
        for (Map.Entry<String,List<CourseBean>> entry:map.entrySet()) {
            count++;
            String key = entry.getKey();
            List<CourseBean> value = entry.getValue();
            if (value != null) {
                count += value.size();
            }
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // index always points at the current group's header. A match returns the title with its
        // course count, such as "C (3)" at position 4 in the example. A position within the next
        // value.size() rows returns that course. A position past the end returns the Integer 0.
        int index = 0;
        for (Map.Entry<String,List<CourseBean>> entry:map.entrySet()) {
            String key = entry.getKey();
            List<CourseBean> value = entry.getValue();
            if (position == index) {
                return value==null?key + " (0)":key + " (" +value.size()+ ")";
            }
            index++;
            if (value != null) {
                if (position < (index + value.size())) {
                    return value.get(position - index);
                }
                index += value.size();
            }
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are handed back per view type, so each tag holds the matching holder. The
        // freshly created holder is replaced when a view is reused.
        int type = getItemViewType(position);
        switch (type) {
            case ITEM_TYPE_HEADER: {
                HeaderHolder holder = new HeaderHolder();
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.course_header_layout, null);
                    holder.title = (TextView) convertView.findViewById(com.obleren.R.id.title);
                    holder.add = (Button) convertView.findViewById(com.obleren.R.id.add);
                    holder.divide = convertView.findViewById(R.id.divide);
                    convertView.setTag(holder);
                } else {
                    holder = (HeaderHolder) convertView.getTag();
                }

                initHeadView(holder, position);
                break;
            }
            case ITEM_TYPE_ITEM: {
                ItemHolder holder = new ItemHolder();
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.course_item_layout, null);
                    holder.image = (ImageView) convertView.findViewById(com.obleren.R.id.image);
                    holder.title = (TextView) convertView.findViewById(com.obleren.R.id.title);
                    holder.more = (ImageView)convertView.findViewById(R.id.more);
                    holder.status = (TextView)convertView.findViewById(R.id.status);
                    holder.statusTips = (TextView)convertView.findViewById(R.id.status_tips);
                    holder.statusTipsView = (LinearLayout)convertView.findViewById(R.id.status_tips_view);
                    convertView.setTag(holder);
                } else {
                    holder = (ItemHolder) convertView.getTag();
                }

                initItemView(holder, position);
                break;
            }
        }
        return convertView;
    }

    private void initHeadView(HeaderHolder holder, int position) {

        // The first row gets no divider gap; later headers get 12 dp to separate the groups.
        if(position == 0){
            ViewGroup.LayoutParams layoutParams = holder.divide.getLayoutParams();
            layoutParams.height = ScreenUtil.dip2px(context,0);
            holder.divide.setLayoutParams(layoutParams);
        }else{
            ViewGroup.LayoutParams layoutParams = holder.divide.getLayoutParams();
            layoutParams.height = ScreenUtil.dip2px(context,12);
            holder.divide.setLayoutParams(layoutParams);
        }
        String titleStr = (String) getItem(position);
        holder.title.setText(titleStr);
        // The group kind is chosen by a substring of the displayed title, which includes the count
        // suffix. The first matching branch wins.
        if (titleStr.contains("预置")) {
            holder.add.setVisibility(View.GONE);
            holder.title.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.course_preset),null , null , null);
        } else if (titleStr.contains("合成")) {
            holder.add.setVisibility(View.VISIBLE);
            holder.add.setText("去合成");
            holder.add.setOnClickListener(v -> {
                if (callBack != null) {
                    callBack.addGeneratedCourse();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
            holder.title.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.course_create),null , null , null);
        } else if (titleStr.contains("上传")) {
            holder.add.setVisibility(View.GONE);
            // This group hides the button, so the text set here is not shown.
            holder.add.setText("上传");
            holder.title.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.course_upload),null , null , null);
        }

    }

    private void initItemView(ItemHolder holder, int position) {
        // Reached only for course rows, so getItem returns a CourseBean here.
        CourseBean courseBean = (CourseBean) getItem(position);
        if(courseBean == null){
            return;
        }
        // Both branches set the listener because rows are recycled. Clearing it keeps a reused row
        // from acting on the course it showed before.
        if(courseBean.isCanDelete()){
            holder.more.setVisibility(View.VISIBLE);
            holder.more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteVideo(v.getContext(), courseBean, position);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }else{
            holder.more.setVisibility(View.GONE);
            holder.more.setOnClickListener(null);
        }
        holder.title.setText(courseBean.getPptName());
        // Only the first slide image is shown. Rows without images get the placeholder, which also
        // replaces an image left on a recycled row.
        if(courseBean.getPptImages() != null && courseBean.getPptImages().size() > 0){
            XSLGlideUrls.loadImage(context, courseBean.getPptImages().get(0)).into(holder.image);
        }else{
            holder.image.setImageResource(R.drawable.pic_placeholder);
        }
        if(courseBean.getReviewResult() != null){
            // An empty status hides status and tips and returns before the visibility lines.
            if(TextUtils.isEmpty(courseBean.getReviewResult().getStatus())){
                holder.status.setVisibility(View.GONE);
                holder.statusTipsView.setVisibility(View.GONE);
                return;
            }
            switch (courseBean.getReviewResult().getStatus()){
                case "REVIEW_PENDING":
                    holder.status.setBackgroundResource(com.obleren.R.drawable.xsl_tag_bg_main);
                    holder.status.setText("待审核");
                    holder.status.setTextColor(context.getResources().getColor(com.obleren.R.color.xsl_main));
                    break;
                case "REVIEW_SUCCEED":
                    holder.status.setBackgroundResource(com.obleren.R.drawable.xsl_tag_bg_green);
                    holder.status.setText("审核通过");
                    holder.status.setTextColor(context.getResources().getColor(com.obleren.R.color.xsl_sub_green));
                    break;
                case "REVIEW_FAILED":
                    holder.status.setBackgroundResource(com.obleren.R.drawable.xsl_tag_bg_red);
                    holder.status.setText("审核不通过");
                    holder.status.setTextColor(context.getResources().getColor(com.obleren.R.color.xsl_sub_red));
                    // The reason text is set, and the tips row shown, only for REVIEW_FAILED with
                    // a reason present.
                    if(!TextUtils.isEmpty(courseBean.getReviewResult().getRejectReason())){
                        holder.statusTips.setText(courseBean.getReviewResult().getRejectReason());
                    }
                    break;
                default:
                    break;
            }
            // Tips are shown only for a failed review that has a reason; for example,
            // REVIEW_FAILED with an empty reason hides the tips row.
            holder.statusTipsView.setVisibility(!"REVIEW_FAILED".equals(courseBean.getReviewResult().getStatus()) || TextUtils.isEmpty(courseBean.getReviewResult().getRejectReason())? View.GONE :View.VISIBLE);
            // The tag is hidden only for the literal status NONE; any other non-empty status,
            // known or not, leaves it visible.
            holder.status.setVisibility(courseBean.getReviewResult().getStatus().equals("NONE")? View.GONE :View.VISIBLE);
        }else{
            holder.status.setVisibility(View.GONE);
            holder.statusTipsView.setVisibility(View.GONE);
        }
    }

    /**
     * 预删除
     */
    private void deleteVideo(Context context, CourseBean courseBean, int pos) {
        // The sheet lists one entry plus a cancel item, so index 0 is the delete choice.
        List<String> dataSource = new ArrayList<>();
        dataSource.add("删除");

        new BottomDialog(context).setClick(index -> {
            switch (index) {
                case 0:
                    String[] mediaIds = {courseBean.getPptUid()};
                    JSONObject params = new JSONObject();
                    params.put("mediaIds", mediaIds);
                    // The server pre-check decides the outcome. If it reports the course
                    // deletable, a confirmation follows; otherwise its description is shown and
                    // nothing is deleted. An error with a message is toasted, and one without a
                    // message is silent.
                    BFFXDocTool.courseDeletePreCheck(context,mediaIds)
                            .subscribe( v->{
                                        if (v.isDeleted()) {
                                            deleteGenerateCourse(courseBean);
                                        } else {
                                            showPreCheckAlert(v.getDescription());
                                        }
                                    }, e->{
                                if (!TextUtils.isEmpty(e.getMessage())) {
                                    XToast.makeText(context, e.getMessage()).show();
                                }
                            });
                    break;

            }
        }).setDataSource(dataSource)
                .IsaddCancelItem(true)
                .show();
    }

    /**
     * Purely informational: both button handlers are empty, so the alert only shows the text and
     * can be dismissed.
     */
    private void showPreCheckAlert(String description) {
        XAlert.create(context)
                .setHinteStyle(description, "", new XAlertCallback() {
                    @Override
                    public void onLeftButtonClick() {

                    }

                    @Override
                    public void onRightButtonClick(String... content) {

                    }
                })
                .setCancellable(true)
                .show();
    }

    /**
     * Deletion runs only from the right button; the left button just closes the alert.
     */
    private void deleteGenerateCourse(CourseBean courseBean) {
        XAlert.create(context)
                .setRightDeleteConfirmStyle("确认删除该内容？", "删除后，本地和云端将永久抹除该内容信息，无法找回。", new XAlertCallback() {
                    @Override
                    public void onLeftButtonClick() {
                    }

                    @Override
                    public void onRightButtonClick(String... content) {
                        // Without a network, the failure is tracked and a warning is shown before
                        // any request is made.
                        if (!NetworkUtils.isNetworkConnected()) {
                            VideoRecorderTrack.clickDeleteCourse(courseBean.getPptUid(),courseBean.getPptName(),"failure","无网络");
                            ToastWrapper.warn(R.string.common_check_network_delete_failed);
                            return;
                        }
                        // Deletes by course uid within projectId. On success the host is asked to
                        // refresh, because the adapter does not remove the row itself.
                        BusinessTool.deleteGenerateCourse(
                              CourseAdapter.this.context, courseBean.getPptUid(), CourseAdapter.this.projectId
                              )
                                .subscribe(v -> {
                                 if (callBack != null) {
                                        callBack.refreshData();
                                  }
                                  VideoRecorderTrack.clickDeleteCourse(courseBean.getPptUid(), courseBean.getPptName(),"success","");
                                  ToastWrapper.showText("已删除");
                              }, e ->{
                            // Failures are tracked with the error message. The toast falls back to
                            // a generic text when that message is empty.
                            VideoRecorderTrack.clickDeleteCourse(courseBean.getPptUid(),courseBean.getPptName(),"failure",e.getMessage());
                            if(TextUtils.isEmpty(e.getMessage())){
                                ToastWrapper.showText("删除失败");
                            }else{
                                ToastWrapper.showText(e.getMessage());
                            }
                        });
                    }
                })
                .setCancellable(true)
                .show();
    }

    @Override
    public int getItemViewType(int position) {
        // positions ascends, so the first entry not below position decides: an equal entry means a
        // header, and a greater one means a course row in the group before it. With [0, 3, 4],
        // position 3 is a header, 2 is a course, and 5 passes every entry and falls through.
        for (int pos : positions) {
            if (position == pos) {
                return ITEM_TYPE_HEADER;
            } else if (position < pos) {
                return ITEM_TYPE_ITEM;
            }
        }
        // 如果到最后没有返回，则默认选择item
        return ITEM_TYPE_ITEM;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Returns the internal array itself. initPositions builds a new array each time, so a
     * reference held across refreshDate goes stale.
     */
    public int[] getPositions() {
        return positions;
    }

    /**
     * Caches the header's child views, so findViewById runs only when a row is first inflated.
     */
    class HeaderHolder {
        TextView title;
        Button add;
        View divide;
    }

    class ItemHolder {
        ImageView image;
        ImageView more;
        TextView title;
        TextView status;
        TextView statusTips;
        LinearLayout statusTipsView;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * addGeneratedCourse fires from the header button of the group whose title contains "合成", and
     * refreshData fires after a successful deletion.
     */
    interface CallBack {
        void addGeneratedCourse();
        void refreshData();
    }

}
