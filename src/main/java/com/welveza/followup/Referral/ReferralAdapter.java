/*
 * Single-choice doctor list for the referral screen: each row shows a round avatar, the name, and
 * title plus hospital, with a check mark on the selected doctor. A tap on a different row stores
 * it as selectDoctor, redraws all rows to move the check and reports it through Listener; the
 * hosting screen reads the choice with getSelectDoctor.
 */
package com.welveza.followup.Referral;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.usercenter.models.user.User;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.followup.R;
import com.welveza.followup.utils.ImageUtil;
import com.welveza.followup.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ReferralAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constructor replaces this with the caller's list, which is kept rather than copied, so
     * caller edits show after a notify call.
     */
    private List<User> groupDoctors = new ArrayList<>();
    /**
     * Null until the first tap; compared by identity, so only the same User instance shows as
     * checked.
     */
    private User selectDoctor;
    private Context context;
    private Listener listener;

    public ReferralAdapter(Context context, List<User> groupDoctors, Listener listener) {
        this.groupDoctors = groupDoctors;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Clears and refills the shared list, so the caller's list changes too.
     */
    public void setGroupDoctors(List<User> groupDoctors) {
        this.groupDoctors.clear();
        this.groupDoctors.addAll(groupDoctors);
        notifyDataSetChanged();
    }

    public User getSelectDoctor() {
        return selectDoctor;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Inflated without a parent, so the root's XML layout params are dropped; full width and
        // wrap height are set next.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fu_referral_doctor_item, null);
        view.setLayoutParams(params);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        User groupDoctor = groupDoctors.get(position);
        viewHolder.itemName.setText(groupDoctor.getName());
        // The secondary line is title and hospital joined by a slash, e.g. "Chief/City Hospital";
        // a missing title drops the prefix, and a missing hospital leaves "Chief/".
        String title = groupDoctor.getDoctorTitle() != null ? groupDoctor.getDoctorTitle().getName() + "/" : "";
        String hospitalName = groupDoctor.getHospital() != null ? groupDoctor.getHospital().getName() : "";
        viewHolder.itemMsg.setText(title + hospitalName);
        ImageUtil.loadImage(context, groupDoctor.getAvatar(), new RequestOptions().transform(new CircleCrop())).into(viewHolder.itemIcon);
        viewHolder.itemCheck.setSelected(groupDoctor == selectDoctor);
        viewHolder.itemView.setOnClickListener(v -> {
            // Tapping the current choice does nothing, so a selection can change but is never
            // cleared here.
            if (groupDoctor == selectDoctor) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            selectDoctor = groupDoctor;
            // Full refresh, because the position of the previously checked row is not tracked.
            notifyDataSetChanged();
            listener.onItemClick(groupDoctor);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    /**
     * Returns the text when it is not blank, else an empty string.
     */
    private String getText(String text) {
        return StringUtils.isNotBlank(text) ? text : "";
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives 0 rows.
        return (groupDoctors == null || groupDoctors.size() == 0) ? 0 : groupDoctors.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView itemIcon;
        public TextView itemName;
        public TextView itemMsg;
        public ImageView itemCheck;

        public ViewHolder(View view) {
            super(view);
            itemIcon = view.findViewById(R.id.fu_doctor_item_icon);
            itemName = view.findViewById(R.id.fu_doctor_item_name);
            itemMsg = view.findViewById(R.id.fu_doctor_item_msg);
            itemCheck = view.findViewById(R.id.fu_doctor_item_check);
        }
    }

    /**
     * Called only when the selection moves to a different doctor.
     */
    interface Listener {
        void onItemClick(User item);
    }

}
