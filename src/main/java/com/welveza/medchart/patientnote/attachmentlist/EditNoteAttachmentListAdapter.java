package com.welveza.medchart.patientnote.attachmentlist;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.medicalrecord.activity.main.newcase.view.AttachmentView;
import com.welveza.followup.model.MedicalRecord_Affix;
import com.welveza.medchart.patientnote.footerview.EditNoteFooterView;
import com.welveza.medchart.patientnote.headerview.EditNoteHeaderView;

import java.util.ArrayList;
import java.util.List;

/**
 * The note editor's list: the header (type, text, custom fields), the pictures, videos and
 * recordings of the note as tiles, COLUMNS to a row and sized to the list width, then one row per
 * form, and the footer (date).
 */
public class EditNoteAttachmentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int COLUMNS = 4;
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_MEDIA_ROW = 1;
    private static final int TYPE_FORM = 2;
    private static final int TYPE_FOOTER = 3;

    private final Activity activity;
    private final int listWidth;
    private final String noteId;
    private final String medicalRecordId;
    private final List<MedicalRecord_Affix> media = new ArrayList<>();
    private final List<MedicalRecord_Affix> forms = new ArrayList<>();
    private EditNoteHeaderView headerView;
    private EditNoteFooterView footerView;

    public EditNoteAttachmentListAdapter(Activity activity, int listWidth, String noteId, String medicalRecordId) {
        this.activity = activity;
        this.listWidth = listWidth;
        this.noteId = noteId;
        this.medicalRecordId = medicalRecordId;
    }

    public void setHeaderView(EditNoteHeaderView headerView) {
        this.headerView = headerView;
        notifyDataSetChanged();
    }

    public void setFootView(EditNoteFooterView footerView) {
        this.footerView = footerView;
        notifyDataSetChanged();
    }

    /** The last formCount attachments are forms; the ones before them are media. */
    public void setDataSource(List<MedicalRecord_Affix> attachments, int formCount) {
        media.clear();
        forms.clear();
        int mediaCount = Math.max(0, attachments.size() - formCount);
        for (int i = 0; i < attachments.size(); i++) {
            MedicalRecord_Affix affix = attachments.get(i);
            if (affix.getChartTimelineUid() == null) {
                affix.setChartTimelineUid(noteId);
            }
            if (TextUtils.isEmpty(affix.getMedicalrecorduid())) {
                affix.setMedicalrecorduid(medicalRecordId);
            }
            (i < mediaCount ? media : forms).add(affix);
        }
        notifyDataSetChanged();
    }

    private int mediaRows() {
        return (media.size() + COLUMNS - 1) / COLUMNS;
    }

    @Override
    public int getItemCount() {
        return 2 + mediaRows() + forms.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        }
        if (position == getItemCount() - 1) {
            return TYPE_FOOTER;
        }
        return position <= mediaRows() ? TYPE_MEDIA_ROW : TYPE_FORM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case TYPE_HEADER:
                view = wrap(headerView);
                break;
            case TYPE_FOOTER:
                view = wrap(footerView);
                break;
            case TYPE_MEDIA_ROW:
                LinearLayout row = new LinearLayout(activity);
                row.setOrientation(LinearLayout.HORIZONTAL);
                view = row;
                break;
            default:
                TextView form = new TextView(activity);
                form.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                form.setTextColor(Color.parseColor("#333333"));
                int padding = dp(16);
                form.setPadding(padding, padding / 2, padding, padding / 2);
                view = form;
                break;
        }
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(view) {
        };
    }

    /** The header and footer are single views; each sits in its own holder frame. */
    private View wrap(View content) {
        android.widget.FrameLayout frame = new android.widget.FrameLayout(activity);
        if (content != null) {
            if (content.getParent() instanceof ViewGroup) {
                ((ViewGroup) content.getParent()).removeView(content);
            }
            frame.addView(content);
        }
        return frame;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_MEDIA_ROW) {
            LinearLayout row = (LinearLayout) holder.itemView;
            row.removeAllViews();
            int size = listWidth / COLUMNS;
            int first = (position - 1) * COLUMNS;
            for (int i = first; i < Math.min(first + COLUMNS, media.size()); i++) {
                AttachmentView tile = new AttachmentView(activity);
                tile.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                tile.setImageSize(size, size);
                tile.initData(media.get(i));
                row.addView(tile);
            }
        } else if (type == TYPE_FORM) {
            MedicalRecord_Affix form = forms.get(position - 1 - mediaRows());
            ((TextView) holder.itemView).setText(TextUtils.isEmpty(form.getFiletitle())
                    ? form.getFiledescription() : form.getFiletitle());
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, activity.getResources().getDisplayMetrics());
    }
}
