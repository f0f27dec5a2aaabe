/*
 * Binds one Drug to a search-result row. The constructor looks up the row's views once, and
 * setDrug fills them in each time the holder is bound. The title and add button are returned
 * through getters to callers.
 */
package com.welveza.followup.prescriptionPlus.prescriptionDetail.drug;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.welveza.followup.R;
import com.welveza.followup.prescriptionPlus.module.Drug;
import com.welveza.followup.utils.ImageUtil;

import java.math.BigDecimal;

public class AddDrugViewHolder extends RecyclerView.ViewHolder {
    private Context context;
    private ImageView image;
    private TextView title;
    private TextView subTitle;
    private TextView description;
    private TextView tvDrugRemark;
    private Button btnAdd;
    private TextView tvPrice;
    private TextView tvCount;
    private RequestOptions requestOptions;

    public AddDrugViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        image = itemView.findViewById(R.id.image);
        title = itemView.findViewById(R.id.title);
        subTitle = itemView.findViewById(R.id.sub_title);
        description = itemView.findViewById(R.id.description);
        tvDrugRemark = itemView.findViewById(R.id.tv_drug_remark);
        btnAdd = itemView.findViewById(R.id.btn_add);
        tvPrice = itemView.findViewById(R.id.tv_price);
        tvCount = itemView.findViewById(R.id.tv_count);
        // One options object is built per holder and reused for every image load. The same
        // placeholder drawable shows while an image is loading and when loading fails.
        requestOptions = new RequestOptions().error(R.drawable.fu_pic_placeholder)
                .placeholder(R.drawable.fu_pic_placeholder);
    }

    public void setDrug(final Drug drug) {
        ImageUtil.loadImage(context,
                drug.getDrugImage(),
                requestOptions)
                .into(image);
        title.setText(drug.getProprietaryName() + "-" + drug.getPopularName());
        subTitle.setText(drug.getDrugStandard()+ "/" + drug.getDrugUnit());
        description.setText(drug.getDrugManufacturer());
        // GONE removes the remark line from the layout entirely. The VISIBLE branch is still
        // needed because a recycled holder may have hidden the line for a previous drug.
        if (TextUtils.isEmpty(drug.getDrugRemark())) {
            tvDrugRemark.setVisibility(View.GONE);
        } else {
            tvDrugRemark.setVisibility(View.VISIBLE);
            tvDrugRemark.setText(drug.getDrugRemark());
        }
        // BigDecimal divides the stored price by 100 without floating-point rounding. For example,
        // 1250 is shown as ￥12.5 and 1200 as ￥12.
        BigDecimal bigDecimal = new BigDecimal(drug.getDrugPrice()).divide(new BigDecimal(100));
        tvPrice.setText("￥" + bigDecimal.toString());
    }

    public TextView getTitle() {
        return title;
    }

    public Button getBtnAdd() {
        return btnAdd;
    }
}
