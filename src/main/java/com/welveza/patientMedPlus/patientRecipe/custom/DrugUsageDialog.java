/*
 * A bottom dialog shows drug-usage choices as tappable tags, at most one of them selected, plus a
 * button that asks the listener for a custom entry. initView builds the tag container in the
 * constructor, so tags can be added before the dialog is shown, and onCreate wires cancel and
 * confirm. selectedPosition is shared by tag clicks, select and addTags, and onConfirm receives
 * it, with -1 meaning nothing chosen. Each tag's view tag stores its index in textViews, which
 * turns a click back into a position.
 */
package com.welveza.patientMedPlus.patientRecipe.custom;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.crowd.R;
import com.obleren.base.utils.ScreenUtil;
import com.obleren.xDesign.alert.BottomCustomDialog;

import java.util.ArrayList;
import java.util.List;

public class DrugUsageDialog extends BottomCustomDialog {
    private Context context;
    private View tagView;// 自定义标签的布局文件
    private TextView customTextView;// 添加自定义标签的按钮
    private Listener mListener;
    /**
     * Tags in insertion order; a valid selectedPosition indexes this list.
     */
    private List<TextView> textViews = new ArrayList<>();
    private int selectedPosition = -1;
    /**
     * Layout params taken from the custom button and reused by every tag, so all tags share its
     * sizing.
     */
    private ViewGroup.LayoutParams lp;
    private int childLeftPadding;// 子标签的左填充
    private int childTopPadding;// 子标签的上填充
    private ViewGroup rootView;// 放标签的父布局


    public interface Listener {
        void onCustom();

        void onCancel();

        void onConfirm(int position);

    }

    /**
     * 构造方法
     * @param context 上下文context
     */
    public DrugUsageDialog(Context context,Listener mListener) {
        super(context);
        this.context = context;
        this.mListener=mListener;
        // Runs here rather than in onCreate, so tags can be added right after construction.
        initView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvTitle.setText("");
        // Cancel notifies the listener before cancel(), while confirm below passes the current
        // position and closes with dismiss().
        tvCancel.setOnClickListener(view -> {
            if (null != mListener)
                mListener.onCancel();
            DrugUsageDialog.this.cancel();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        tvConfirm.setOnClickListener(view -> {
            if (null != mListener)
                mListener.onConfirm(selectedPosition);
            DrugUsageDialog.this.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

    public void initView() {
        // 加载标签布局
        tagView = LayoutInflater.from(context).inflate(com.drarorel.dossier.R.layout.custom_view_layout, null, false);
        rootView = (ViewGroup) tagView.findViewById(R.id.tag_layout);
        customTextView = (TextView) tagView.findViewById(com.drarorel.dossier.R.id.set_tag);
        customTextView.setOnClickListener(view -> {
            if(null!=mListener)
                mListener.onCustom();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        lp = customTextView.getLayoutParams();// 获取子标签的布局params
        childLeftPadding = ScreenUtil.dip2px(tagView.getContext(), 8);// 子标签左内边距
        childTopPadding = ScreenUtil.dip2px(tagView.getContext(), 4);// 子标签上内边距
        this.setBottomContentView(tagView);
    }

    /**
     * 设置标签
     *
     * @param datas 标签数据集
     */
    public void setTags(List<String> datas) {
        // Set the selected position beforehand to have a tag drawn as selected when created; each
        // tag's index is its position i in datas.
        if (null == datas)
            return;
        TextView textview = null;// 子标签
        for (int i = 0; i < datas.size(); i++) {
            textview = new TextView(context);

            textview.setText(datas.get(i));
            if (selectedPosition == i)
                setSelectedView(textview);
            else
                setUnSelectedView(textview);
            textview.setTag(i);// 设置子标签的tag
            rootView.addView(textview);// 添加到父布局上
            textViews.add(textview);
            textview.setOnClickListener(v -> {
                // Clearing the old selection first keeps one tag highlighted at most, and the
                // bounds check skips it while nothing is selected (-1). Example: tapping tag 2
                // while tag 0 is selected restyles 0, styles 2 and sets the position to 2.
                if (0 <= selectedPosition&&selectedPosition<textViews.size())
                    setUnSelectedView(textViews.get(selectedPosition));
                setSelectedView((TextView) v);
                selectedPosition = (int) v.getTag();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        }
    }

    /**
     * index must lie within textViews, since get throws otherwise; unlike setSelectedPosition this
     * also restyles both tags.
     */
    public void select(int index) {
        if (0 <= selectedPosition&&selectedPosition<textViews.size())
            setUnSelectedView(textViews.get(selectedPosition));
        setSelectedView(textViews.get(index));
        selectedPosition = index;
    }

    public void addTags(String tag, boolean isNewCustom) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        TextView textview = null;// 子标签
        textview = new TextView(context);
        textview.setText(tag);
        // A new custom tag becomes the selection, and its position is textViews.size() read before
        // it is added, e.g. 3 existing tags give position 3.
        if (isNewCustom) {
            setSelectedView(textview);
            if (0 <= selectedPosition&&selectedPosition<textViews.size())
                setUnSelectedView(textViews.get(selectedPosition));
            selectedPosition = textViews.size();
        } else
            setUnSelectedView(textview);
        // The index is read before adding, so it matches the slot this view takes in textViews.
        textview.setTag(textViews.size());// 设置子标签的tag
        rootView.addView(textview);// 添加到父布局上
        textViews.add(textview);
        textview.setOnClickListener(v -> {
            if(0 <= selectedPosition&&selectedPosition<textViews.size())
                setUnSelectedView(textViews.get(selectedPosition));
            setSelectedView((TextView) v);
            selectedPosition = (int) v.getTag();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    private void setSelectedView(TextView view) {
        view.setTextAppearance(context, com.obleren.R.style.XSL_Tag_Patient_Ddded);
        view.setBackgroundResource(com.obleren.R.drawable.xsl_patient_tag_bg_added);
        view.setLayoutParams(lp);// 设置样式
        view.setGravity(Gravity.CENTER);
        view.setPadding(childLeftPadding, childTopPadding, childLeftPadding, childTopPadding);// 设置填充
    }

    private void setUnSelectedView(TextView view) {
        view.setTextAppearance(context, com.obleren.R.style.XSL_Tag_Patient);
        view.setBackgroundResource(com.obleren.R.drawable.xsl_patient_tag_bg);
        view.setLayoutParams(lp);// 设置样式
        view.setGravity(Gravity.CENTER);
        view.setPadding(childLeftPadding, childTopPadding, childLeftPadding, childTopPadding);// 设置填充
    }

    /**
     * Only stores the index without restyling, so it affects tags drawn later by setTags.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
}
