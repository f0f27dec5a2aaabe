/*
 * Holds the views of one drug row and fills them from a DrugBean. The constructor looks the views
 * up once and prepares the image options. setDrug loads the image and sets the title, the
 * standard/unit line and the manufacturer. The getters expose the title and add button so the
 * adapter can restyle one and attach clicks to the other.
 */
package com.welveza.patientMedPlus.patientRecipe.drug;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.welveza.patientMedPlus.patientRecipe.model.DrugBean;
import com.welveza.utils.glideUtil.XSLGlideUrls;
import com.obleren.R;

public class AddDrugViewHolder extends RecyclerView.ViewHolder  {
    private ImageView image;
    private TextView title;
    private TextView subTitle;
    private TextView description;
    private Button btnAdd;
    private RequestOptions requestOptions;
    private Context context;

    public AddDrugViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        image = itemView.findViewById(R.id.image);
        title = itemView.findViewById(R.id.title);
        // sub_title and btn_add are resolved through com.drarorel.dossier.R, while the other ids
        // use com.obleren.R.
        subTitle = itemView.findViewById(com.drarorel.dossier.R.id.sub_title);
        description = itemView.findViewById(R.id.description);
        btnAdd = itemView.findViewById(com.drarorel.dossier.R.id.btn_add);

        // The same placeholder is shown while the image loads and when loading fails.
        requestOptions = new RequestOptions()
                .error(com.drarorel.dossier.R.drawable.pic_placeholder)
                .placeholder(com.drarorel.dossier.R.drawable.pic_placeholder);
    }

    public void setDrug(DrugBean drugBean) {
        XSLGlideUrls.loadImage(context,drugBean.getDrugImage(),requestOptions).into(image);
        // The proprietary and popular names are joined by a hyphen, e.g. "A" and "B" give "A-B";
        // the adapter replaces this title right after binding.
        title.setText(drugBean.getProprietaryName()+"-"+drugBean.getPopularName());
        subTitle.setText(drugBean.getDrugStandard() + "/"+drugBean.getDrugUnit() );
        description.setText(drugBean.getDrugManufacturer());
    }

    public TextView getTitle() {
        return title;
    }

    public Button getBtnAdd() {
        return btnAdd;
    }
}
