/*
 * Provides a custom title bar. It inflates its own layout, binds eleven child views through
 * ButterKnife, and applies a left icon, right icon, right text and title from XML attributes. The
 * right text and the right icon wrapper share one click listener, which setButtonClickListener
 * builds and keeps in a field so disableRightButton and enableRightButton can detach and reattach
 * it. Badge and message methods show or hide small indicator views. The bindings are released when
 * the view leaves its window and bound again when it returns.
 */
package com.seltetro.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.obleren.base.utils.ScreenUtil;

/**
 * 标题栏
 */
public class TitleBar extends RelativeLayout {

    @BindView(R.id.title_bar_left_icon)
    ImageView titleBarLeftIcon;
    @BindView(R.id.title_bar_left_icon_wrapper)
    RelativeLayout titleBarLeftIconWrapper;
    @BindView(com.welveza.followup.R.id.title_bar_title)
    TextView titleBarTitle;
    @BindView(R.id.title_bar_right_icon_wrapper)
    RelativeLayout titleBarRightIconWrapper;
    @BindView(R.id.title_bar_right_icon)
    ImageView titleBarRightIcon;
    @BindView(R.id.title_bar_right_text)
    TextView titleBarRightText;
    @BindView(R.id.shadow_holder)
    TextView shadowHolder;
    @BindView(R.id.title_msg)
    TextView titleMsg;
    @BindView(R.id.title_bar_root)
    RelativeLayout titleBarRoot;
    @BindView(R.id.title_bar_right_badge)
    TextView titleBarRightBadge;
    @BindView(R.id.title_bar_right_point)
    TextView titleBarRightPoint;

    /**
     * Non-null while the child fields are bound. onDetachedFromWindow sets it to null, and
     * onAttachedToWindow uses that null to decide whether to rebind.
     */
    private Unbinder unbinder;

    private int enableColor;
    private int disableColor;
    /**
     * Stays null until setButtonClickListener runs, so enabling the right button before then
     * attaches no listener.
     */
    private View.OnClickListener rightCLickListener;

    public TitleBar(Context context) {
        super(context);
        init(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        View root = LayoutInflater.from(context).inflate(R.layout.title_bar_layout,this);

        unbinder = ButterKnife.bind(this,root);

        // Styleable indices are 0 left icon, 1 right icon, 2 right text and 3 title. Both icons
        // default to -1, and only positive ids are applied.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.title_bar);
        int leftRes = typedArray.getResourceId(0,-1);
        int rightRes = typedArray.getResourceId(1,-1);
        if(leftRes>0){
            setLeftIcon(leftRes);
        }
        if(rightRes>0){
            setRightIcon(rightRes);
        }

        setTitle(typedArray.getText(3));
        setRightText(typedArray.getText(2));
        typedArray.recycle();

        // Colours for the right text in its enabled and disabled states.
        enableColor = getResources().getColor(com.obleren.userinfoconfig.R.color.main_color);
        disableColor = getResources().getColor(R.color.tertiary_font);
    }

    public void setLeftIcon(int res){
        // A negative id, such as the -1 default from init, leaves the current icon unchanged.
        if(res<0){
            return;
        }
        titleBarLeftIcon.setImageResource(res);
        RelativeLayout.LayoutParams iconLay = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // The 20 dp left margin is converted using the application instance as context rather than
        // this view's context.
        iconLay.setMargins(ScreenUtil.dip2px(XSLApplicationLike.getInstance(),20),0,0,0);
        titleBarLeftIcon.setLayoutParams(iconLay);
    }

    public void setLeftIcon(int res,int marginStart){
        if(res<0){
            return;
        }
        titleBarLeftIcon.setImageResource(res);
        RelativeLayout.LayoutParams iconLay = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        iconLay.setMargins(ScreenUtil.dip2px(XSLApplicationLike.getInstance(), marginStart),0,0,0);
        titleBarLeftIcon.setLayoutParams(iconLay);
        // Unlike the one-argument form, this also clears any padding on the icon, so only
        // marginStart spaces it.
        titleBarLeftIcon.setPadding(0,0,0,0);
    }

    public void setTitle(CharSequence title){
        titleBarTitle.setText(title);
    }

    public void setTitle(int res){
        titleBarTitle.setText(res);
    }

    public TextView getTitleView(){
        return titleBarTitle;
    }

    public TextView getRightTextView() {
        return titleBarRightText;
    }

    public void setRightTextColor(int color){
        titleBarRightText.setTextColor(color);
    }

    public void setRightIcon(int res){
        titleBarRightIcon.setImageResource(res);
        RelativeLayout.LayoutParams iconLay = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        iconLay.setMargins(0,0, ScreenUtil.dip2px(XSLApplicationLike.getInstance(), 20),0);
        titleBarRightIcon.setLayoutParams(iconLay);
    }

    public void showShadow(){
        shadowHolder.setVisibility(VISIBLE);
    }

    public void hideShadow(){
        shadowHolder.setVisibility(GONE);
    }

    public void setRightText(CharSequence title){
        titleBarRightText.setText(title);
    }

    public void showMsgTip(CharSequence msg){
        // Null and empty text both hide the message view.
        titleMsg.setVisibility(TextUtils.isEmpty(msg)?GONE:VISIBLE);
        titleMsg.setText(msg);
    }

    /**
     * 显示角标
     * @param badge
     * 为负数时显示小红点
     */
    public void showRightBadge(int badge){
        // Values above 99 show 99+, 1 to 99 show the number, and negative values show only the
        // dot. 0 changes nothing, so hideRightBadge is the way to clear a badge that is shown.
        if(badge>99){
            titleBarRightBadge.setVisibility(VISIBLE);
            titleBarRightBadge.setText("99+");
            titleBarRightPoint.setVisibility(GONE);
        }else if(badge>0){
            titleBarRightBadge.setVisibility(VISIBLE);
            titleBarRightBadge.setText(badge+"");
            titleBarRightPoint.setVisibility(GONE);
        }else if (badge<0){
            titleBarRightBadge.setVisibility(GONE);
            titleBarRightBadge.setText(badge+"");
           titleBarRightPoint.setVisibility(VISIBLE);
        }
    }

    public void hideRightBadge(){
        titleBarRightBadge.setVisibility(GONE);
        titleBarRightPoint.setVisibility(GONE);
    }

    public void setButtonClickListener(ButtonClickListener listener){
        titleBarLeftIconWrapper.setOnClickListener(v -> {
                listener.onLeftClick();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // Kept in a field so enableRightButton can reattach the same listener after
        // disableRightButton clears it.
        rightCLickListener =  (v) -> {
            listener.onRightClick();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        } ;
        titleBarRightText.setOnClickListener(rightCLickListener);
        titleBarRightIconWrapper.setOnClickListener(rightCLickListener);
    }

    /**
     * Only the text colour changes here; the right icon keeps its look while its wrapper stops
     * responding to taps.
     */
    public void disableRightButton(){
        titleBarRightText.setTextColor(disableColor);
        titleBarRightText.setOnClickListener(null);
        titleBarRightIconWrapper.setOnClickListener(null);
    }

    public void setRightButtonEnable(boolean enable){
        if(enable){
            enableRightButton();
        }else{
            disableRightButton();
        }
    }

    public void enableRightButton(){
        titleBarRightText.setTextColor(enableColor);
        titleBarRightText.setOnClickListener(rightCLickListener);
        titleBarRightIconWrapper.setOnClickListener(rightCLickListener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // On the first attach the binding from init is still held. The unbinder is null only after
        // a detach, and the bar then binds again with itself as the source view.
        if (unbinder == null) {
            unbinder = ButterKnife.bind(this, this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // This clears every bound field; onAttachedToWindow binds them again on a reattach.
        unbinder.unbind();
        // Nulling the unbinder matters because calling unbind twice on the same binding throws.
        unbinder = null;
    }


    /**
     * Callbacks for taps on the left icon wrapper and on either of the right-side controls.
     */
    public interface ButtonClickListener{
        void onLeftClick();
        void onRightClick();
    }
}
