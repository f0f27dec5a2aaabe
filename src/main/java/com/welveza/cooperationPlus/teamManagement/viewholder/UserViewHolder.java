/*
 * Binds one user row: avatar, name, a subtitle joined from hospital name, first department and
 * title, and a right-hand label. setUser fills all of these. setUserManager calls it and then
 * restyles the label from string resources as either a creator mark or an authorization tag.
 * getRightText lets the caller reach the label view directly.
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
import com.welveza.cooperationPlus.model.User;
import com.welveza.utils.glideUtil.XSLGlideUrls;

public class UserViewHolder extends RecyclerView.ViewHolder {

  private ImageView logo;
  private TextView title;
  private TextView sub_title;
  private TextView right_tv;
  private ImageView right_img;
  private Context context;


  public static UserViewHolder getUserViewHolder(ViewGroup parent) {
    View itemView = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.user_item_layout, parent, false);
    return new UserViewHolder(itemView);
  }

  public UserViewHolder(View itemView) {
    super(itemView);
    logo = itemView.findViewById(R.id.logo);
    title = itemView.findViewById(com.obleren.R.id.title);
    sub_title = itemView.findViewById(R.id.sub_title);
    right_tv = itemView.findViewById(R.id.right_tv);
    right_img = itemView.findViewById(R.id.right_img);
    context = itemView.getContext();
  }

  /**
   * The user must be non-null. Its hospital, departments and title may each be absent.
   */
  public void setUser(User user) {
    if (!TextUtils.isEmpty(user.getAvatar())) {
      XSLGlideUrls.loadImage(context, user.getAvatar(), new RequestOptions().transform(new CircleCrop()))
          .into(logo);
    } else {
      // Cancelling the load and dropping the drawable keeps a recycled row from showing the
      // previous user's avatar.
      Glide.with(logo).clear(logo);
      logo.setImageDrawable(null);
    }
    title.setText(user.getName());
    // With no hospital, the subtitle is cleared.
    if (user.getHospital() != null) {
      // For hospital "A", departments [X, Y] and title "T", the subtitle is "A X T". Only the
      // first department is used, and without a title a trailing space remains, as in "A X ".
      StringBuilder stringBuilder = new StringBuilder();
      if (!TextUtils.isEmpty(user.getHospital().getName())) {
        stringBuilder.append(user.getHospital().getName() + " ");
      }
      if (user.getHospital().getDepartments() != null && user.getHospital().getDepartments().size() > 0) {
        stringBuilder
            .append(user.getHospital().getDepartments().get(0).getName() + " ");
      }
      if (user.getHospital().getTitle() != null && !TextUtils.isEmpty(user.getHospital().getTitle().getName())) {
        stringBuilder.append(user.getHospital().getTitle().getName());
      }
      sub_title.setText(stringBuilder.toString());
    } else {
      sub_title.setText("");
    }
    // Non-creators get empty text so a recycled row loses a stale creator label.
    if (user.isIsCreator()) {
      right_tv.setText("创建者");
    } else {
      right_tv.setText("");
    }
  }

  public void setUserManager(User user) {
    setUser(user);
    // Both branches set text, background and colour, so nothing from an earlier binding of a
    // recycled row survives. The tag background appears only on non-creator rows.
    if (user.isIsCreator()) {
      right_tv.setText(right_tv.getContext().getString(R.string.team_creator));
      right_tv.setBackground(null);
      right_tv.setTextColor(right_tv.getContext().getResources().getColor(com.obleren.R.color.xsl_text_t3));
    } else {
      right_tv.setText(right_tv.getContext().getString(R.string.team_auth));
      right_tv.setBackground(
          right_tv.getContext().getResources().getDrawable(com.obleren.R.drawable.xsl_patient_tag_bg));
      right_tv.setTextColor(right_tv.getContext().getResources().getColor(com.obleren.R.color.xsl_text_t1));
    }
  }

  public TextView getRightText() {
    return right_tv;
  }

}
