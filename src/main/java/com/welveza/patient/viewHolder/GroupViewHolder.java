/*
 * Binds team rows in a RecyclerView in three forms that share setTeam. setTeam loads the logo, the
 * name and a subtitle of member and child-team counts. setTeamManage adds a right-side label whose
 * look and click action depend on creator status and aclCode. setTeamSelect adds a check icon that
 * reflects the selection and cooperative status. Views are found once in the constructor and
 * reused across binds.
 */
package com.welveza.patient.viewHolder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.baseService.model.group.Team;
import com.welveza.patient.R;
import com.welveza.patient.base.GlideUrls;
import com.obleren.xDesign.Utils.ColorUtils;
import com.obleren.xDesign.Utils.XSLDrawableUtils;

public class GroupViewHolder extends RecyclerView.ViewHolder {
    private ImageView logo;
    private TextView title;
    private TextView sub_title;
    private ImageView right_img;
    private TextView right_tv;
    private Context context;

    /**
     * Inflates without attaching, so the RecyclerView adds the view itself.
     */
    public static GroupViewHolder getGroupViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.p_team_item_layout, parent, false);
        return new GroupViewHolder(itemView);
    }

    public GroupViewHolder(View convertView) {
        super(convertView);

        logo = convertView.findViewById(R.id.logo);
        title = convertView.findViewById(R.id.title);
        sub_title = convertView.findViewById(R.id.sub_title);
        right_tv = convertView.findViewById(R.id.right_tv);
        right_img = convertView.findViewById(R.id.right_img);
        context = convertView.getContext();
    }

    public void setTeam(Team data, int[] rgb) {
        //默认的 color
        if (rgb != null && rgb.length >= 1) {
            logo.setBackground(XSLDrawableUtils.getXSLGradientDrawable(ColorUtils.getTransparentColors(rgb, 30), 300));
        }

        // A null team leaves the views as previously bound; an empty head image or name clears
        // its view.
        if (data == null) {
            return;
        }

        if (!TextUtils.isEmpty(data.getHeadImg())) {
            GlideUrls.loadImage(context, data.getHeadImg(), new RequestOptions().transform(new CircleCrop()))
                    .into(logo);
        } else {
            // Clearing the Glide target stops an earlier request from loading a recycled row's old
            // image into the logo.
            Glide.with(context).clear(logo);
        }

        if (!TextUtils.isEmpty(data.getName())) {
            title.setText(data.getName());
        } else {
            title.setText("");
        }

        //set teamCount
        StringBuilder sb = new StringBuilder();
        // Zero counts are omitted. For example, 5 members and 2 child teams give "5人，2个子团队", 0
        // members and 2 child teams give "2个子团队", and both zero leave an empty subtitle.
        if (data.getMemberCount() > 0) {
            sb.append(data.getMemberCount() + "人");
        }
        if (data.getChildCount() > 0) {
            if (sb.length() > 0) {
                sb.append("，");
            }
            sb.append(data.getChildCount() + "个子团队");
        }
        sub_title.setText(sb.toString());
    }

    /**
     * data must be non-null here. setTeam tolerates null, but isCreator below is then called on
     * it.
     */
    public void setTeamManage(Team data, int[] rgb, Callback callback) {
        setTeam(data, rgb);
        right_tv.setVisibility(View.VISIBLE);

        if (data.isCreator()) {
            right_tv.setText("所属团队");
            right_tv.setTextColor(context.getResources().getColor(R.color.xsl_black_alpha_30));
            right_tv.setBackground(null);
            // The listener is replaced on every bind, so a recycled row never keeps the previous
            // team's callback. Here a tap is only tracked.
            right_tv.setOnClickListener(v -> SensorsDataAutoTrackHelper.trackViewOnClick(v));

        } else if (data.getAclCode() == 1) {
            right_tv.setText("权限管理");
            right_tv.setTextColor(context.getResources().getColor(R.color.xsl_black_alpha_80));
            right_tv.setBackground(context.getResources().getDrawable(R.drawable.xsl_patient_tag_bg));

            right_tv.setOnClickListener(v -> {
                callback.authorityManage();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        } else {
            // The view is hidden, but its text and listener are kept and would only be replaced on
            // a later creator or aclCode 1 bind.
            right_tv.setVisibility(View.GONE);
        }
    }

    public void setTeamSelect(Team data, boolean checked, int[] rgb) {
        setTeam(data, rgb);

        // A cooperative team shows the disabled icon whatever checked is.
        if (data.isCooperative()) {
            right_img.setImageResource(R.drawable.xsl_list_selector_disable);
        } else {
            if (checked) {
                if (rgb == null) {
                    right_img.setImageResource(R.drawable.xsl_list_selector_checked);
                } else {
                    // With rgb given, the checked icon is tinted with it. Otherwise the plain
                    // resource is used.
                    right_img.setImageDrawable(XSLDrawableUtils.getBitmapDrawable(context, R.drawable.xsl_list_selector_checked, rgb));
                }
            } else {
                right_img.setImageResource(R.drawable.xsl_list_selector_unchecked);
            }
        }
        // The icon is made visible on every bind, since it is only shown in this select form.
        right_img.setVisibility(View.VISIBLE);
    }

    public interface Callback {
        void authorityManage();
    }
}
