/*
 * Builds a row of side-by-side wheel pickers, one column per data list, each under its own header
 * text, and records the current pick of every column as a string. init inflates the layout, binds
 * the title and container views, then sets default styling. The style setters only change fields
 * that getWheelPicker reads when setData creates pickers, so they must be called before setData to
 * take effect. Selection listeners write into the shared resultSet array and the position field,
 * which getResult and getPosition expose.
 */
package com.seltetro.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aigestudio.wheelpicker.WheelPicker;
import com.obleren.R;
import com.obleren.base.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 多行轮播选择器
 */
public class MultipleWheelView extends LinearLayout {

    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.container)
    LinearLayout container;
    private Context context;
    private int itemSpace ;
    private int visibleItemCount;
    private int itemTextSize;
    private int itemTextColor;
    private int curtainColor;
    /**
     * One string per column. setData fills each slot with its list's first item, and that column's
     * selection listener overwrites it.
     */
    private String[] resultSet;
    /**
     * Index of the most recent selection in any column. All columns share this one value, so it
     * does not tell which column changed.
     */
    private int position;
    ArrayList<WheelPicker> WheelPickers=new ArrayList<>();

    public MultipleWheelView(Context context) {
        super(context);
        init(context);
    }

    public MultipleWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MultipleWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        View rootView = LayoutInflater.from(context).inflate(com.drarorel.dossier.R.layout.multiple_wheel_layout, this);
        ButterKnife.bind(rootView, this);
        setDefaultParams();
    }

    private void setDefaultParams() {
        itemSpace= ScreenUtil.dip2px(context, 21);
        visibleItemCount=3;
        itemTextSize=ScreenUtil.dip2px(context, 16);
        itemTextColor=getResources().getColor(com.drarorel.dossier.R.color.subsidiary_color);
        curtainColor= Color.parseColor("#44c0c0c0");
    }

    public void setItemSpace(int itemSpace) {
        this.itemSpace = itemSpace;
    }

    public void setVisibleItemCount(int visibleItemCount) {
        this.visibleItemCount = visibleItemCount;
    }

    public void setItemTextSize(int itemTextSize) {
        this.itemTextSize = itemTextSize;
    }

    public void setItemTextColor(int itemTextColor) {
        this.itemTextColor = itemTextColor;
    }

    public void setCurtainColor(int curtainColor) {
        this.curtainColor = curtainColor;
    }

    public void setTitle(String titleName){
        title.setText(titleName);
    }
    @SuppressWarnings("unchecked")
    public void setData(List<String> titleList,List ... rawDataList){
        // Each data list needs exactly one header; two titles with three lists, for example, throw
        // before any view is built.
        if(titleList.size() != rawDataList.length){
            throw new IllegalArgumentException("titlelist size should be same with datalist count");
        }
        // The old pickers' listeners write through the resultSet field. They are detached before
        // that field is replaced by a new array, so a column from an earlier call cannot overwrite
        // an entry of the new result.
        for(WheelPicker oldPicker:WheelPickers){
            oldPicker.setOnItemSelectedListener(null);
        }
        resultSet=new String[rawDataList.length];
        // One params object with zero width and weight 1 is shared by every column, so three lists
        // give three columns of equal width.
        LayoutParams layoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        for(int j=0;j<rawDataList.length;j++){
            // get(0) requires each list to be non-empty, and it matches the start position of 0
            // that getWheelPicker sets on the picker.
            resultSet[j]=String.valueOf(rawDataList[j].get(0));
            TextView tv = new TextView(context);
            tv.setText(titleList.get(j));
            RelativeLayout.LayoutParams tvLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            tv.setGravity(Gravity.CENTER_HORIZONTAL);
            tv.setLayoutParams(tvLayoutParams);
            // The header needs an id because the picker is laid out BELOW it.
            int tvId = ViewIdGenerator.generateID();
            tv.setId(tvId);
            WheelPicker wheelPicker = getWheelPicker(tvId);
            RelativeLayout relativeLayout=new RelativeLayout(context);
            wheelPicker.setData(rawDataList[j]);
            // rowIndex is a final copy of j, so each listener records into its own column's slot.
            final int rowIndex=j;
            wheelPicker.setOnItemSelectedListener((WheelPicker picker, Object data, int is) -> {
                resultSet[rowIndex]=String.valueOf(data);
                setPosition(is);
            });

            relativeLayout.addView(tv);
            relativeLayout.addView(wheelPicker);
            WheelPickers.add(wheelPicker);
            relativeLayout.setLayoutParams(layoutParams);
            container.addView(relativeLayout);
        }

    }

    /**
     * Creates a picker styled from the current field values and placed under the header whose id
     * is tvId.
     */
    private WheelPicker getWheelPicker(int tvId){
        WheelPicker wheelPicker=new WheelPicker(context);
        wheelPicker.setItemSpace(itemSpace);
        wheelPicker.setVisibleItemCount(visibleItemCount);
        wheelPicker.setAtmospheric(true);
        wheelPicker.setItemTextSize(itemTextSize);
        wheelPicker.setCurtain(true);
        wheelPicker.setItemTextColor(itemTextColor);
        wheelPicker.setCurtainColor(curtainColor);
        wheelPicker.setSelectedItemPosition(0);
        RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.END_OF);
        layoutParams.addRule(RelativeLayout.BELOW,tvId);
        wheelPicker.setLayoutParams(layoutParams);
        return wheelPicker;
    }

    /**
     * Returns the live array, not a copy, so later selections change what the caller holds.
     */
    public String [] getResult(){
        return resultSet;
    }

    /**
     * Later selections write into this array by column index, so it needs at least one slot per
     * column.
     */
    public void setResultSet(String [] resultSet){
        this.resultSet=resultSet;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public ArrayList<WheelPicker> getWheelPickers() {
        return WheelPickers;
    }
}
