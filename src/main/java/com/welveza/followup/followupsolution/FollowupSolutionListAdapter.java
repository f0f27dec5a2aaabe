package com.welveza.followup.followupsolution;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welveza.followup.model.FollowupPatientSolutionInfo;
import com.welveza.followup.model.FollowupSolution;

import java.util.List;

/**
 * The doctor's follow-up solutions: name, patient count, and marks for the default solution and,
 * from a chat, the patient's current one. In edit mode each row has a radio button for choosing
 * the new default.
 */
public class FollowupSolutionListAdapter extends BaseAdapter {
    private static final int DEFAULT = 1;

    private final Activity activity;
    private final List<FollowupSolution> solutions;
    private final String selectedSolutionId;
    private final boolean fromChat;
    private FollowupPatientSolutionInfo solutionInfo;
    private boolean isEditing;
    private int checkedPosition = -1;

    public FollowupSolutionListAdapter(Activity activity, List<FollowupSolution> solutions, String selectedSolutionId,
                                       boolean fromChat, FollowupPatientSolutionInfo solutionInfo) {
        this.activity = activity;
        this.solutions = solutions;
        this.selectedSolutionId = selectedSolutionId;
        this.fromChat = fromChat;
        this.solutionInfo = solutionInfo;
    }

    public void setSolutionInfo(FollowupPatientSolutionInfo solutionInfo) {
        this.solutionInfo = solutionInfo;
    }

    /** Entering edit mode checks the current default solution. */
    public void setIsEditing(boolean isEditing) {
        this.isEditing = isEditing;
        checkedPosition = -1;
        if (isEditing) {
            for (int i = 0; i < solutions.size(); i++) {
                if (solutions.get(i).getIsDefault() == DEFAULT) {
                    checkedPosition = i;
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    public void checkPosition(int position) {
        checkedPosition = position;
        notifyDataSetChanged();
    }

    public boolean getIsSelected() {
        return checkedPosition >= 0 && checkedPosition < solutions.size();
    }

    /** The checked solution, or null when none is checked. */
    public FollowupSolution getSelectedSolution() {
        return getIsSelected() ? solutions.get(checkedPosition) : null;
    }

    /** Moves the default solution to the first row. */
    public void orderDefaultTop() {
        for (int i = 1; i < solutions.size(); i++) {
            if (solutions.get(i).getIsDefault() == DEFAULT) {
                solutions.add(0, solutions.remove(i));
                break;
            }
        }
        checkedPosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return solutions.size();
    }

    @Override
    public FollowupSolution getItem(int position) {
        return solutions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowHolder holder;
        if (convertView == null) {
            holder = new RowHolder(activity);
            convertView = holder.row;
            convertView.setTag(holder);
        } else {
            holder = (RowHolder) convertView.getTag();
        }
        FollowupSolution solution = getItem(position);
        holder.check.setVisibility(isEditing ? View.VISIBLE : View.GONE);
        holder.check.setChecked(position == checkedPosition);
        holder.name.setText(solution.getName());
        StringBuilder marks = new StringBuilder();
        if (solution.getIsDefault() == DEFAULT) {
            marks.append("默认");
        }
        if (isCurrent(solution)) {
            marks.append(marks.length() > 0 ? " · " : "").append("当前方案");
        }
        if (solution.getPatientsCount() != null) {
            marks.append(marks.length() > 0 ? " · " : "").append(solution.getPatientsCount()).append("人");
        }
        holder.marks.setText(marks);
        return convertView;
    }

    /** From a chat, the patient's solution is current; elsewhere the one passed in is. */
    private boolean isCurrent(FollowupSolution solution) {
        String uid = solution.getSolutionUID();
        if (uid == null) {
            return false;
        }
        if (fromChat) {
            return solutionInfo != null && uid.equals(solutionInfo.getSolutionUID());
        }
        return uid.equals(selectedSolutionId);
    }

    private static class RowHolder {
        final LinearLayout row;
        final RadioButton check;
        final TextView name;
        final TextView marks;

        RowHolder(Activity activity) {
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
                    activity.getResources().getDisplayMetrics());
            row = new LinearLayout(activity);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            check = new RadioButton(activity);
            check.setClickable(false);
            check.setFocusable(false);
            row.addView(check);
            name = new TextView(activity);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            name.setTextColor(Color.parseColor("#333333"));
            row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            marks = new TextView(activity);
            marks.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            marks.setTextColor(Color.parseColor("#999999"));
            row.addView(marks);
        }
    }
}
