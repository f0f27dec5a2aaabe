/*
 * Fills one team row: a gradient behind the logo, the circle-cropped team head image, the team
 * name, and a subtitle that counts members and child teams. setTeam rewrites each of these on
 * every bind so recycled rows carry nothing over. getMoreView exposes the "more" icon so callers
 * can attach their own handler.
 */
package com.seltetro.patient.patientlist.components;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarorel.dossier.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.welveza.cooperationPlus.model.Team;
import com.welveza.utils.glideUtil.XSLGlideUrls;
import com.obleren.xDesign.Utils.ColorUtils;
import com.obleren.xDesign.Utils.XSLDrawableUtils;

public class TeamItemViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.logo)
    ImageView logo;

    @BindView(com.obleren.R.id.title)
    TextView title;

    @BindView(R.id.sub_title)
    TextView sub_title;

    @BindView(R.id.more)
    ImageView more;


    private Context context;

    public TeamItemViewHolder(@NonNull final View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        context = itemView.getContext();
    }


    /**
     * The gradient is applied before the null check, so a null team still gets its logo background
     * while its text and image are left untouched.
     */
    public void setTeam(Team mTeam,int[] colors) {
        //设置渐变色
        if(colors!=null&&colors.length>=1){
            logo.setBackground(XSLDrawableUtils.getXSLGradientDrawable(ColorUtils.getTransparentColors(colors,30),300));
        }

        if (mTeam == null) {
            return;
        }
        if (!TextUtils.isEmpty(mTeam.getHeadImg())) {
            XSLGlideUrls.loadImage(context, mTeam.getHeadImg(),
                    new RequestOptions().transform(new CircleCrop())).into(logo);
        } else {
            // Clearing the Glide request stops a late-arriving image from a previously bound team
            // from landing on this recycled logo.
            Glide.with(context).clear(logo);
            logo.setImageDrawable(null);
        }
        if (!TextUtils.isEmpty(mTeam.getName())) {
            title.setText(mTeam.getName());
        } else {
            title.setText("");
        }
        // The subtitle joins the positive counts with a full-width comma: 5 members and 2 child
        // teams give "5人，2个子团队", 0 members and 2 child teams give "2个子团队", and both zero give an
        // empty string.
        StringBuilder builder = new StringBuilder();
        if (mTeam.getMemberCount() > 0) {
            builder.append(mTeam.getMemberCount()+"人");
        }
        if (mTeam.getChildCount() > 0) {
            if (builder.length() > 0) {
                builder.append("，");
            }
            builder.append(mTeam.getChildCount()+"个子团队");
        }
        sub_title.setText(builder.toString());
    }

    public ImageView getMoreView(){
        return more;
    }




}
