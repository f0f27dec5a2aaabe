/*
 * Builds the rows of a BaseAdapter list of course notes for one medical record. Each row view is
 * built once by AttachItemViewHolder, which is stored in the view's tag and bound again whenever
 * the view is reused. bindData first fills in the description, date and type. It then hands the
 * note's non-form attachments to a nested horizontal RecyclerView through MediaListAdapter. Last,
 * it removes the template views added by the previous binding and adds new ones. Those template
 * views carry the tag "template", which is how they are told apart from the layout's own children
 * when a reused row is bound again.
 */
package com.welveza.medchart.detail.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.R;
import com.welveza.followup.model.MedicalRecord_Affix;
import com.drarorel.dossier.model.UserTemplateField;
import com.drarorel.dossier.model.UserTemplateFieldValue;
import com.drarorel.dossier.util.StringUtils;
import com.welveza.followup.model.Chart_Timeline;
import com.welveza.medchart.detail.model.PatientNoteModel;
import com.obleren.base.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 类功能描述： List 控件adapter
 */
public class NoteListAdapter extends BaseAdapter {

    private static final String ATTACHMENT_TYPE_FORM = "form";
    private Context context;
    /**
     * This is the same list object the caller passed in, not a copy, and refresh changes it in
     * place.
     */
    private List<PatientNoteModel> patientNoteModelList;

    public NoteListAdapter(Context mContext, List<PatientNoteModel> caseList) {
        this.context = mContext;
        patientNoteModelList = caseList;
    }

    /**
     * Because the shared list is cleared first, calling this with that same list object leaves it
     * empty: clear() empties it and addAll then has nothing to add.
     */
    public void refresh(List<PatientNoteModel> caseList) {
        patientNoteModelList.clear();
        patientNoteModelList.addAll(caseList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return patientNoteModelList == null ? 0 : patientNoteModelList.size();
    }

    @Override
    public String getItem(int position) {
        // Returns the note uid rather than the model. An empty list gives the empty-string
        // constant, and a negative position is clamped to 0, so -1 gives the first note's uid.
        if (patientNoteModelList.size() == 0) {
            return StringUtils.EMPTY_STRING;
        }

        if (position < 0) {
            position = 0;
        }
        return patientNoteModelList.get(position).getNote().getUid();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids change when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when there is no view to reuse. Its holder goes into the tag
        // so that later calls can get it back with getTag.
        if (convertView == null) {
            AttachItemViewHolder viewHolder = new AttachItemViewHolder(context);
            convertView = viewHolder.convertView;
            convertView.setTag(viewHolder);
        }
        AttachItemViewHolder holder = (AttachItemViewHolder) convertView.getTag();
        holder.bindData(patientNoteModelList.get(position));
        return convertView;
    }

    private static class AttachItemViewHolder {

        public LinearLayout contentRoot;
        public TextView description;
        public TextView noteType;
        public TextView timeTag;
        public final RecyclerView mediaList;
        public View convertView;
        private Context context;

        public AttachItemViewHolder(Context mContext) {
            this.context = mContext;
            // The layout is inflated with no parent, so the parent's layout params are not applied
            // at this point.
            convertView = LayoutInflater.from(context).inflate(R.layout.newcaseslistelement, null);
            contentRoot = (LinearLayout) convertView.findViewById(R.id.ll_ScrollView);
            description = (TextView) convertView.findViewById(com.obleren.R.id.description);
            noteType = (TextView) convertView.findViewById(R.id.note_type);
            timeTag = (TextView) convertView.findViewById(R.id.timetag);
            mediaList = (RecyclerView) convertView.findViewById(R.id.media_list);
            // The horizontal layout manager is set once per holder. The thumbnail adapter is
            // created later, on the first showImages call.
            mediaList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        }

        /**
         * If the model or its note is null, binding returns early and the reused row keeps showing
         * the previous note's content.
         */
        public void bindData(PatientNoteModel caseModel) {
            if (caseModel == null) {
                return;
            }
            Chart_Timeline timeline = caseModel.getNote();
            if (timeline == null) {
                return;
            }
            // The header text is set first, then thumbnails, then template fields. Template fields
            // go last because they are appended to the end of contentRoot.
            setBasicInfo(timeline);
            showImages(caseModel);
            assembleCustomFields(caseModel, timeline);
        }

        private void assembleCustomFields(PatientNoteModel caseModel, Chart_Timeline timeline) {
            // 删除这张病历的自定义字段
            for (int i = contentRoot.getChildCount() - 1; i >= 0; i--) {
                View childView = contentRoot.getChildAt(i);
                // Untagged children belong to the inflated layout and are never removed here.
                if (childView.getTag() == null) {
                    continue;
                }

                String tag = childView.getTag().toString();
                if ("template".equals(tag)) {
                    contentRoot.removeView(childView);
                }
            }
            // Any exception, such as a NullPointerException from a null value list, is logged. The
            // row is then left without template fields.
            try {
                ArrayList<UserTemplateFieldValue> templateFieldValues = caseModel.getTemplateFieldValues();
                // 遍历展示自定义字段
                if (caseModel.isCollaboration()) {
                    // Collaboration notes get one container per value, each filled by
                    // getCooperationChartTimeTemplateView.
                    for (int i = 0; i < templateFieldValues.size(); i++) {
                        LinearLayout templateView =
                                getCooperationChartTimeTemplateView(templateFieldValues.get(i));
                        contentRoot.addView(templateView);
                    }
                } else {
                    // Other notes get a single container, added only when there is at least one
                    // value. For such notes, PatientNoteModel.init fills templateFields whenever
                    // the values are non-empty.
                    if (templateFieldValues.size() > 0) {
                        LinearLayout templateView =
                                getChartTimeTemplateView(timeline, templateFieldValues, caseModel.getTemplateFields());
                        contentRoot.addView(templateView);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void showImages(PatientNoteModel caseModel) {
            // A null affix list empties the previous row's thumbnails and returns early.
            if (caseModel.getAffixList() == null) {
                // When there is no adapter yet, no thumbnails have ever been shown, so there is
                // nothing to clear.
                if (mediaList.getAdapter() != null) {
                    ((MediaListAdapter) mediaList.getAdapter()).refresh(new ArrayList<MedicalRecord_Affix>());
                    mediaList.getAdapter().notifyDataSetChanged();
                }
                return;
            }
            List<MedicalRecord_Affix> list = getAttachmentsExceptForm(caseModel.getAffixList());
            // The first binding of a holder creates the adapter. Later bindings of the reused row
            // refresh that same adapter.
            if (mediaList.getAdapter() == null) {
                MediaListAdapter adapter = new MediaListAdapter(context);
                adapter.refresh(list);
                mediaList.setAdapter(adapter);
            } else {
                MediaListAdapter adapter = (MediaListAdapter) mediaList.getAdapter();
                adapter.refresh(list);
                adapter.notifyDataSetChanged();
            }
        }

        private List<MedicalRecord_Affix> getAttachmentsExceptForm(ArrayList<MedicalRecord_Affix> affixList) {
            List<MedicalRecord_Affix> attachments = new ArrayList<>();
            for (MedicalRecord_Affix affix : affixList) {
                // Putting the constant first keeps a null file type from throwing, and attachments
                // with a null type are kept.
                if (!ATTACHMENT_TYPE_FORM.equals(affix.getFiletype())) {
                    attachments.add(affix);
                }
            }
            return attachments;
        }

        private void setBasicInfo(Chart_Timeline timeline) {
            // The description is shown through a format string resource only when the content is
            // not blank. Otherwise it is hidden, so no space is left for it.
            if (StringUtils.isNotBlank(timeline.getItemcontent())) {
                description.setVisibility(View.VISIBLE);
                description.setText(context.getString(R.string.medical_record_detail_description, timeline.getItemcontent()));

            } else {
                description.setVisibility(View.GONE);
            }
            timeTag.setText(timeline.getItemdate());
            // A null or empty type falls back to a fixed placeholder label.
            if (timeline.getItemtype() != null && !timeline.getItemtype().equals("")) {
                noteType.setText(timeline.getItemtype());
            } else {
                noteType.setText("暂无分类");
            }
        }

        /**
         * 动态添加模板字段并格式化
         */
        private LinearLayout getChartTimeTemplateView(Chart_Timeline mChartTimeline,
                                                      ArrayList<UserTemplateFieldValue> templateFieldValues, ArrayList<UserTemplateField> templateFields) {
            LinearLayout llFeildValue = new LinearLayout(context);
            // The "template" tag lets assembleCustomFields remove this container the next time the
            // row is bound.
            llFeildValue.setTag("template");
            llFeildValue.setOrientation(LinearLayout.VERTICAL);
            llFeildValue.setPadding(0, ScreenUtil.dip2px(context, 10), 0, 0);
            llFeildValue.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            // Values and field definitions are paired by index, so templateFields must have at
            // least as many entries as templateFieldValues. If it has fewer, get(i) throws, and
            // assembleCustomFields catches it.
            for (int i = 0; i < templateFieldValues.size(); i++) {
                // A field is shown only when its usable status is 1 and its value is non-empty.
                if (templateFields.get(i).getTemplateFieldUseableStatus() == 1
                        && !TextUtils.isEmpty(templateFieldValues.get(i).getTemplateFieldValue())) {

                    // The top divider goes only above index 0, and only when the description is
                    // visible. That visibility rests on the same blank check as setBasicInfo.
                    if (i == 0 && (StringUtils.isNotBlank(mChartTimeline.getItemcontent()))) {
                        ImageView imageView = new ImageView(context);
                        imageView.setBackgroundColor(Color.parseColor("#e1e3e7"));
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                ScreenUtil.dip2px(context, 1));
                        imageView.setLayoutParams(layoutParams);
                        llFeildValue.addView(imageView);
                    }
                    TextView textView = new TextView(context);
                    textView.setMaxLines(3);
                    textView.setTextColor(Color.parseColor("#333333"));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    textView.setEllipsize(TextUtils.TruncateAt.END);
                    textView.setPadding(0, ScreenUtil.dip2px(context, 10), 0, ScreenUtil.dip2px(context, 10));
                    String text = templateFields.get(i).getTemplateFieldName() + ": "
                            + templateFieldValues.get(i).getTemplateFieldValue();
                    textView.setText(text);
                    llFeildValue.addView(textView);

                    // The divider rule uses the index, not which fields are shown. With three
                    // values where only the third is empty, fields 0 and 1 each get a divider
                    // below them, so the block ends with a divider.
                    if (i < templateFieldValues.size() - 1) {
                        ImageView imageView = new ImageView(context);
                        imageView.setBackgroundColor(Color.parseColor("#e1e3e7"));
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                ScreenUtil.dip2px(context, 1));
                        imageView.setLayoutParams(layoutParams);
                        llFeildValue.addView(imageView);
                    }
                }
            }
            return llFeildValue;
        }

        /**
         * 动态添加协作模版数据
         */
        private LinearLayout getCooperationChartTimeTemplateView(UserTemplateFieldValue templateFieldValue) {
            LinearLayout llFeildValue = new LinearLayout(context);
            llFeildValue.setTag("template");
            llFeildValue.setOrientation(LinearLayout.VERTICAL);
            llFeildValue.setPadding(0, ScreenUtil.dip2px(context, 10), 0, 0);
            llFeildValue.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            // When the value is empty, the container is still returned and added, with no children
            // but with its 10dp top padding.
            if (!TextUtils.isEmpty(templateFieldValue.getTemplateFieldValue())) {
                TextView textView = new TextView(context);
                textView.setMaxLines(3);
                textView.setTextColor(Color.parseColor("#333333"));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setPadding(0, ScreenUtil.dip2px(context, 10), 0, ScreenUtil.dip2px(context, 10));
                String text = templateFieldValue.getTemplateFieldName() + ": " + templateFieldValue.getTemplateFieldValue();
                textView.setText(text);
                llFeildValue.addView(textView);

                // In the collaboration view, a divider is added below every field that is shown,
                // including the last one.
                ImageView imageView = new ImageView(context);
                imageView.setBackgroundColor(Color.parseColor("#e1e3e7"));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        ScreenUtil.dip2px(context, 1));
                imageView.setLayoutParams(layoutParams);
                llFeildValue.addView(imageView);
            }

            return llFeildValue;
        }

    }

}
