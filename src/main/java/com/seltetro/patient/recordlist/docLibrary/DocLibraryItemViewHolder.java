/*
 * Binds one DocLibraryInfo to a list row: the title, a line with the formatted update date and
 * description, an icon loaded through XSLGlideUrls, and widgets that depend on selection mode. In
 * selection mode the check box shows the row's tick while the select box and download button are
 * hidden, and outside it the reverse holds. A review-status label is shown in a colour for its
 * status, or hidden.
 */
package com.seltetro.patient.recordlist.docLibrary;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarorel.dossier.R;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.util.StringUtils;
import com.seltetro.patient.model.DocLibraryInfo;
import com.welveza.utils.glideUtil.XSLGlideUrls;

public class DocLibraryItemViewHolder extends RecyclerView.ViewHolder {

  @BindView(R.id.ll_doc)
  LinearLayout docView;

  @BindView(R.id.doc_item_icon)
  ImageView icon;
  @BindView(R.id.doc_item_title)
  TextView title;
  @BindView(R.id.doc_item_check)
  CheckBox check;
  @BindView(R.id.doc_item_select)
  CheckBox select;
  @BindView(R.id.doc_item_collect)
  ImageButton collect;
  @BindView(R.id.doc_item_download)
  ImageButton download;
  @BindView(R.id.doc_item_desc)
  TextView desc;
  @BindView(R.id.doc_item_review_desc)
  TextView reviewDesc;
  /**
   * Taken from the row view and used for image loading and resource colours.
   */
  private Context context;

  public DocLibraryItemViewHolder(View parent) {
    super(parent);
    ButterKnife.bind(this, parent);
    this.context = parent.getContext();
  }

  public void setDoc(DocLibraryInfo info) {
    setText(title, info.getDocName(), "");
    // The update time is turned into a long and formatted by TimeUtil.getTimeYMD, then a space and
    // the description (empty when null) follow; the result is never blank, so the fallback does
    // not apply.
    setText(desc,
        TimeUtil.getTimeYMD(Long.valueOf(info.getUpdateTime()).longValue())
            + " " + (info.getDocDescription() == null ? "" : info.getDocDescription()), "");
    XSLGlideUrls.loadImage(context, info.getIcon()).into(icon);
    check.setChecked(info.isCheck());
    // INVISIBLE rather than GONE keeps the space of the hidden widgets, so the row layout does not
    // shift when selection mode is entered or left.
    check.setVisibility(info.isSelect() ? View.VISIBLE : View.INVISIBLE);
    select.setVisibility(info.isSelect() ? View.INVISIBLE : View.VISIBLE);
    download.setVisibility(info.isSelect() ? View.INVISIBLE : View.VISIBLE);
    setDocReviewView(info);
  }

  private void setDocReviewView(DocLibraryInfo info) {
    // An empty status hides reviewDesc so a recycled holder does not keep the previous row's text.
    // Unlisted status values are treated the same way.
    if (TextUtils.isEmpty(info.getReviewStatus())) {
      reviewDesc.setVisibility(View.GONE);
      return;
    }
    // Each known status sets text, colour and visibility together, because a recycled holder keeps
    // whatever the previous row set.
    switch (info.getReviewStatus()) {
      case "REVIEW_FAILED":
        // The reviewer's comment follows the fixed failure prefix.
        reviewDesc.setText("审核不通过：" + info.getReviewComment());
        reviewDesc.setTextColor(context.getResources().getColor(com.obleren.R.color.xsl_sub_red));
        reviewDesc.setVisibility(View.VISIBLE);
        break;

      case "REVIEW_PENDING":
        reviewDesc.setText("待审核");
        reviewDesc.setTextColor(context.getResources().getColor(com.obleren.R.color.xsl_main));
        reviewDesc.setVisibility(View.VISIBLE);
        break;

      case "REVIEW_SUCCEED":
        reviewDesc.setText("审核通过");
        reviewDesc.setTextColor(context.getResources().getColor(com.obleren.R.color.xsl_sub_green));
        reviewDesc.setVisibility(View.VISIBLE);
        break;

      case "NONE":
      default:
        reviewDesc.setVisibility(View.GONE);
        break;
    }
  }

  /**
   * Falls back to defaultStr when StringUtils.isBlank reports the text blank; every caller here
   * passes an empty fallback.
   */
  private void setText(TextView view, String text, String defaultStr) {
    if (StringUtils.isBlank(text)) {
      view.setText(defaultStr);
    } else {
      view.setText(text);
    }
  }
}
