/*
 * Binds a team member row in a RecyclerView: a round avatar, the name, a subtitle built from the
 * hospital details and a right-side label. setUser does the shared binding. setUserManager calls
 * it first and then overrides the label's text, background and colour for the management view.
 * Views are found once in the constructor and reused when rows are recycled.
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
import com.welveza.baseService.model.group.User;
import com.welveza.patient.R;
import com.welveza.patient.base.GlideUrls;

public class UserViewHolder extends RecyclerView.ViewHolder {
    private ImageView logo;
    private TextView title;
    private TextView sub_title;
    private ImageView right_img;
    private TextView right_tv;
    private Context context;

    /**
     * Inflates without attaching, so the RecyclerView adds the view itself.
     */
    public static UserViewHolder getUserViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.p_user_item_layout, parent, false);
        return new UserViewHolder(itemView);
    }

    public UserViewHolder(View convertView) {
        super(convertView);

        logo = convertView.findViewById(R.id.logo);
        title = convertView.findViewById(R.id.title);
        sub_title = convertView.findViewById(R.id.sub_title);
        right_tv = convertView.findViewById(R.id.right_tv);
        right_img = convertView.findViewById(R.id.right_img);
        context = convertView.getContext();
    }

    /**
     * data must be non-null, since every field is read without a check.
     */
    public void setUser(User data) {

        // An empty avatar clears the previously loaded image.
        if (!TextUtils.isEmpty(data.getAvatar())) {
            GlideUrls.loadImage(context, data.getAvatar(), new RequestOptions().transform(new CircleCrop()))
                    .into(logo);
        } else {
            Glide.with(logo).clear(logo);
            // Also clears the drawable, so no old avatar stays on a recycled row.
            logo.setImageDrawable(null);
        }

        // The name is set unconditionally, so a null name gives an empty title.
        title.setText(data.getName());

        // The subtitle is hospital name, first department and title, joined by spaces and skipping
        // empty parts. A null hospital clears the subtitle.
        User.HospitalBean hospital = data.getHospital();
        if (hospital != null) {
            StringBuilder sb = new StringBuilder();

            if (!TextUtils.isEmpty(data.getHospital().getName())) {
                // Each present part adds a trailing space. For example, hospital "H" and
                // department "D" without a title give "H D ".
                sb.append(hospital.getName() + " ");
            }

            if (hospital.getDepartments() != null && hospital.getDepartments().size() > 0) {
                // Only the first department is shown, even when the list has several.
                sb.append(hospital.getDepartments().get(0).getName() + " ");
            }

            if (hospital.getTitle() != null && !TextUtils.isEmpty(hospital.getTitle().getName())) {
                sb.append(hospital.getTitle().getName());
            }
            sub_title.setText(sb.toString());
        } else {
            sub_title.setText("");
        }

        // Only the text is switched here. Background and colour are left as they are and are set
        // only by setUserManager.
        if (data.isIsCreator()) {
            right_tv.setText("创建者");
        } else {
            right_tv.setText("");
        }

    }

    /**
     * Must follow setUser, because it overwrites the label that setUser just set.
     */
    public void setUserManager(User data) {
        setUser(data);

        // Both branches set text, background and colour, so a recycled row never keeps the other
        // state's styling.
        if (data.isIsCreator()) {
            right_tv.setText(right_tv.getContext().getString(R.string.p_team_creator));
            right_tv.setBackground(null);
            right_tv.setTextColor(right_tv.getContext().getResources().getColor(R.color.xsl_text_t3));
        } else {
            right_tv.setText(right_tv.getContext().getString(R.string.p_team_auth));
            right_tv.setBackground(right_tv.getContext().getResources().getDrawable(R.drawable.xsl_patient_tag_bg));
            right_tv.setTextColor(right_tv.getContext().getResources().getColor(R.color.xsl_text_t1));
        }

    }

    /**
     * Returns the label itself, so callers can attach a click listener to it.
     */
    public TextView getRightText() {
        return right_tv;
    }
}
