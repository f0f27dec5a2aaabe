/*
 * Bottom dialog that shows usage phrases as selectable tag views and reports the chosen index. The
 * constructor inflates the content and keeps the custom entry's layout params and paddings, and
 * onCreate later wires the cancel and confirm buttons inherited from BottomCustomDialog. setTags
 * and addTags add views to both rootView and the textViews list, and selectedPosition indexes that
 * list. The listener is called on confirm, on cancel and when the custom entry is tapped.
 */
package com.welveza.followup.prescriptionPlus.prescriptionDetail.drug.custom;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.followup.R;
import com.obleren.base.utils.ScreenUtil;
import com.obleren.xDesign.alert.BottomCustomDialog;

import java.util.ArrayList;
import java.util.List;

public class DrugUsageDialog extends BottomCustomDialog {

    private Context context;
    private List<TextView> textViews;
    private View tagView;
    private TextView customTextView;
    private ViewGroup rootView;
    private Listener mListener;
    /**
     * Index into textViews of the highlighted tag. -1 means nothing is selected, and that value is
     * what onConfirm receives if the user confirms without choosing.
     */
    private int selectedPosition = -1;
    private int childLeftPadding;
    private int childTopPadding;
    /**
     * Taken from the custom entry in the layout and shared by every tag view, so all tags follow
     * the same size rules.
     */
    private ViewGroup.LayoutParams lp;

    public DrugUsageDialog(Context mcontext,Listener mListener) {
        super(mcontext);
        textViews = new ArrayList<>();
        this.context = mcontext;
        this.mListener = mListener;
        initView();
    }

    @Override
    protected void onCreate(Bundle savedInstancestate) {
        super.onCreate(savedInstancestate);
        tvTitle.setText("");

        // Cancel notifies the listener and then calls cancel(); confirm below passes the current
        // index and calls dismiss().
        tvCancel.setOnClickListener((v) -> {
            if (mListener != null) {
                mListener.onCancel();
            }
            cancel();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        tvConfirm.setOnClickListener((v) -> {
            if (mListener != null) {
                mListener.onConfirm(selectedPosition);
            }
            dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    public void initView()
    {
        // Called from the constructor, before onCreate, so the content view is already set when
        // the dialog is shown.
        tagView = LayoutInflater.from(context).inflate(R.layout.fu_custom_view_layout,null,false);
        rootView = tagView.findViewById(R.id.tag_layout);
        customTextView = tagView.findViewById(R.id.set_tag);
        customTextView.setOnClickListener((view)->{
            if(mListener!=null)
                mListener.onCustom();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        lp = customTextView.getLayoutParams();
        childLeftPadding = ScreenUtil.dip2px(tagView.getContext(),8);
        childTopPadding = ScreenUtil.dip2px(tagView.getContext(),4);
        setBottomContentView(tagView);
    }

    /**
     * Each call appends views after any existing ones and removes none. The tag whose index equals
     * selectedPosition gets the selected style, so setSelectedPosition must come before this call
     * for the highlight to show.
     */
    public void setTags(List<String> tags) {
        if (tags == null) {
            return;
        }
        for (int i = 0; i< tags.size(); i++) {
            TextView textView = new TextView(context);
            textView.setText(tags.get(i));
            if(selectedPosition == i){
                setSelectedView(textView);
            }else {
                setUnSelectedView(textView);
            }
            // The view's tag holds its loop index; the click handler reads it back as the new
            // selectedPosition, and the bounds check there skips the restyle when the index is -1.
            textView.setTag(i);
            rootView.addView(textView);
            textViews.add(textView);
            textView.setOnClickListener((v) -> {
                if(selectedPosition>=0&&selectedPosition<textViews.size())
                setUnSelectedView(textViews.get(selectedPosition));
                setSelectedView((TextView)v);
                selectedPosition = ((Integer)v.getTag());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        }
    }

    /**
     * position must be a valid index into textViews; no bounds check is made on it here.
     */
    public void select(int position) {
        if(selectedPosition>=0&&selectedPosition<textViews.size())
        setUnSelectedView(textViews.get(selectedPosition));
        setSelectedView(textViews.get(position));
        selectedPosition = position;
    }

    public void addTags(String word, boolean isAdd) {
        if (TextUtils.isEmpty(word)) {
            return;
        }
        TextView textView = new TextView(context);
        textView.setText(word);
        // A tag added with isAdd becomes the selection and the previous one is restyled as
        // unselected. Its index is textViews.size() before the add, for example 3 when three tags
        // already exist.
        if (isAdd) {
            setSelectedView(textView);
            if(selectedPosition>=0&&selectedPosition<textViews.size())
            setUnSelectedView(textViews.get(selectedPosition));
            selectedPosition = textViews.size();
        } else {
            setUnSelectedView(textView);
        }
        textView.setTag(textViews.size());
        rootView.addView(textView);
        textViews.add(textView);
        textView.setOnClickListener((view)->{
            if(selectedPosition>=0&&selectedPosition<textViews.size())
            setUnSelectedView(textViews.get(selectedPosition));
            setSelectedView((TextView)view);
            selectedPosition = ((Integer)view.getTag());
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

    /**
     * Both styling methods set the same layout params, gravity and padding, so switching state
     * only changes the text appearance and the background.
     */
    private void setSelectedView(TextView textView)
    {
        textView.setTextAppearance(context, R.style.XSL_Tag_Patient_Ddded);
        textView.setBackgroundResource(R.drawable.xsl_patient_tag_bg_added);
        textView.setLayoutParams(lp);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(childLeftPadding, childTopPadding, childLeftPadding, childTopPadding);
    }

    private void setUnSelectedView(TextView textView)
    {
        textView.setTextAppearance(context, R.style.XSL_Tag_Patient);
        textView.setBackgroundResource(R.drawable.xsl_patient_tag_bg);
        textView.setLayoutParams(lp);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(childLeftPadding, childTopPadding, childLeftPadding, childTopPadding);
    }

    /**
     * Only stores the index and restyles no view, so it affects the next setTags call but not tags
     * already shown.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public interface Listener {

        void onConfirm(int position);

        void onCancel();

        void onCustom();
    }
}
