/*
 * Holds the title and checkbox views of one template row, bound by ButterKnife in the constructor,
 * and fills them from a DocClassTempInfo.
 */
package com.seltetro.patient.recordlist.docLibrary.addDoc;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarorel.dossier.R;
import com.drarorel.dossier.util.StringUtils;
import com.seltetro.patient.model.DocClassTempInfo;

public class ChooseClassTempItemViewHolder extends RecyclerView.ViewHolder {
    private Context context;
    @BindView(R.id.doc_chooseTemp_item_title)
    TextView title;
    @BindView(R.id.doc_chooseTemp_item_check)
    CheckBox check;

    public ChooseClassTempItemViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        this.context = itemView.getContext();
    }

    public void setClassTemp(DocClassTempInfo classTempInfo){
        // Passing an empty default means a blank title clears any text left from the row's
        // previous binding.
        setText(title,classTempInfo.getTempTitle(),"");
        check.setChecked(classTempInfo.isCheck());
    }

    /**
     * Uses StringUtils.isBlank, so null, empty or whitespace-only content falls back to
     * defaultValue.
     */
    private void setText(TextView textView, String content, String defaultValue) {
        if (StringUtils.isBlank(content)) {
            textView.setText(defaultValue);
        } else {
            textView.setText(content);
        }
    }
}
