/*
 * Binds one team row in a RecyclerView: logo, name, a subtitle of member and sub-team counts, and
 * a right-hand label or selection mark. setTeam fills the shared parts. setTeamManage and
 * setTeamSelect both call it first, then set up the right-hand text for a management list or the
 * right-hand image for a pick list. The constructor looks up the views and context once, and they
 * are reused each time the holder is rebound.
 */
package com.welveza.cooperationPlus.teamManagement.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.welveza.cooperationPlus.model.Team;
import com.welveza.utils.glideUtil.XSLGlideUrls;
import com.obleren.xDesign.Utils.ColorUtils;
import com.obleren.xDesign.Utils.XSLDrawableUtils;

public class GroupViewHolder extends RecyclerView.ViewHolder {

  private ImageView logo;
  private TextView title;
  private TextView sub_title;
  private TextView right_tv;
  private ImageView right_img;
  private Context context;


  /**
   * The layout is inflated with attachToRoot false because RecyclerView attaches the row itself.
   */
  public static GroupViewHolder getGroupViewHolder(ViewGroup parent) {
    View itemView = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.team_item_layout, parent, false);
    return new GroupViewHolder(itemView);
  }

  public GroupViewHolder(View itemView) {
    super(itemView);
    logo = itemView.findViewById(R.id.logo);
    title = itemView.findViewById(com.obleren.R.id.title);
    sub_title = itemView.findViewById(R.id.sub_title);
    right_tv = itemView.findViewById(R.id.right_tv);
    right_img = itemView.findViewById(R.id.right_img);
    context = itemView.getContext();
  }

  public void setTeam(Team groupModel, int[] themeColor) {
    // The tinted logo background is applied before the null check, so it is set even without a
    // team. With a null or empty colour array, the row keeps whatever background it already had.
    if (themeColor != null && themeColor.length >= 1) {
      int[] groupTransparentColors = ColorUtils.getTransparentColors(themeColor, 30);
      logo.setBackground(XSLDrawableUtils
          .getXSLGradientDrawable(groupTransparentColors, 300));
    }
    if (groupModel == null) {
      return;
    }
    if (!TextUtils.isEmpty(groupModel.getHeadImg())) {
      XSLGlideUrls.loadImage(context, groupModel.getHeadImg(), new RequestOptions().transform(new CircleCrop()))
          .into(logo);
    } else {
      // Clearing cancels any pending load into this ImageView, so a recycled row does not go on to
      // show the previous team's logo.
      Glide.with(context).clear(logo);
    }

    if (!TextUtils.isEmpty(groupModel.getName())) {
      title.setText(groupModel.getName());
    } else {
      title.setText("");
    }

    // For example, 5 members and 2 sub-teams give "5人，2个子团队", 0 members and 3 sub-teams give
    // "3个子团队", and both zero give an empty subtitle.
    StringBuilder text = new StringBuilder();
    if (groupModel.getMemberCount() > 0) {
      text.append(groupModel.getMemberCount() + "人");
    }
    if (groupModel.getChildCount() > 0) {
      if (text.length() > 0) {
        text.append("，");
      }
      text.append(groupModel.getChildCount() + "个子团队");
    }

    sub_title.setText(text.toString());
  }

  /**
   * Unlike setTeam, this needs a non-null team, because isCreator is called on it directly. The
   * callback is only invoked when the label is tapped on a row with aclCode 1.
   */
  public void setTeamManage(Team groupModel, int[] teamColors, Callback callback) {
    setTeam(groupModel, teamColors);
    // The label is made visible first because a recycled row may have been hidden by the last
    // branch.
    right_tv.setVisibility(View.VISIBLE);
    // Creator is checked before aclCode, so a creator row shows the plain label even if its
    // aclCode is 1.
    if (groupModel.isCreator()) {
      right_tv.setText("所属团队");
      right_tv.setTextColor(context.getResources().getColor(com.obleren.R.color.xsl_black_alpha_30));
      right_tv.setBackground(null);
      // The empty listener replaces a listener left by an earlier binding, so tapping a creator
      // row does nothing.
      right_tv.setOnClickListener(v -> { });
    } else if (groupModel.getAclCode() == 1) {
      right_tv.setText("权限管理");
      right_tv.setTextColor(context.getResources().getColor(com.obleren.R.color.xsl_black_alpha_80));
      right_tv
          .setBackground(context.getResources().getDrawable(com.obleren.R.drawable.xsl_patient_tag_bg));
      right_tv.setOnClickListener(v -> callback.authorityManage());
    } else {
      right_tv.setVisibility(View.GONE);
    }
  }

  public interface Callback {

    void authorityManage();
  }

  /**
   * A cooperative team always shows the disabled mark, whatever isSelect says. A selected row uses
   * the plain checked drawable when no colours are given, or a copy built with teamColors
   * otherwise.
   */
  public void setTeamSelect(Team user, boolean isSelect, int[] teamColors) {
    setTeam(user, teamColors);
    if (user.isCooperative()) {
      right_img.setImageResource(com.obleren.R.drawable.xsl_list_selector_disable);
    } else if (isSelect) {
      if (teamColors == null) {
        right_img.setImageResource(com.obleren.R.drawable.xsl_list_selector_checked);
      } else {
        right_img.setImageDrawable(XSLDrawableUtils
            .getBitmapDrawable(context, com.obleren.R.drawable.xsl_list_selector_checked, teamColors));
      }
    } else {
      right_img.setImageResource(com.obleren.R.drawable.xsl_list_selector_unchecked);
    }
    right_img.setVisibility(View.VISIBLE);
  }
}
