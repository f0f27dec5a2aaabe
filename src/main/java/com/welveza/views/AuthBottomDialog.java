/*
 * Shows a bottom-anchored dialog whose content is a vertical LinearLayout built entirely in code.
 * The layout holds an optional header row with a user's avatar, name and hospital details, then
 * one row per permission item with a toggleable check image, then an optional divider and red
 * remove row. Callers configure the dialog through chained setters before it is first shown,
 * because onCreate reads the data source, the header flag with its user, and the cancel flag only
 * once while building the view. Check toggles, both remove controls and touches outside the window
 * all report through the single ItemClick callback, so setClick must be called before the user can
 * interact.
 */
package com.welveza.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.cooperationPlus.model.TeamPermissionBean;
import com.welveza.cooperationPlus.model.User;
import com.welveza.utils.glideUtil.XSLGlideUrls;
import com.obleren.R;
import com.obleren.base.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class AuthBottomDialog extends Dialog {
    /**
     * Items rendered one row each, in list order. This is either a private copy (setDataSource) or
     * the caller's own list (setSpanDataSource); null yields no item rows.
     */
    private List<TeamPermissionBean> dataSource;
    private int[] themeColors;
    /**
     * Receives every user action from this dialog; it is dereferenced without a null check in each
     * listener and in onTouchEvent.
     */
    private ItemClick click;
    private boolean isaddCancelItem;
    private boolean isAddHeadItem;
    /**
     * Read only when the header flag is on; supplies the avatar, name and hospital fields for the
     * header row.
     */
    private User user;


    public AuthBottomDialog(Context context) {
        // Uses R.style.XAlert as the default theme; the other constructors leave the theme to the
        // caller.
        super(context, R.style.XAlert);
    }

    public AuthBottomDialog(Context context, int theme) {
        super(context, theme);
    }

    public AuthBottomDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each part is appended to the root in call order, so header, item rows and cancel row
        // appear top to bottom in exactly this sequence.
        setWindowAttributes();
        View rootView = createDialogView();
        if (isAddHeadItem)
            addHeadView(rootView);
        onViewCreated(rootView);
        if (isaddCancelItem)
            addCancelItem(rootView);
        setContentView(rootView);
    }

    /**
     * 设置Window的属性
     */
    private void setWindowAttributes() {
        // Removing the decor view's built-in padding lets the content reach the screen edges.
        // Gravity BOTTOM with MATCH_PARENT width and WRAP_CONTENT height then pins the sheet to
        // the bottom at full width, whatever the theme specifies.
        final Window window = getWindow();
        //去除window固有的padding属性，实现自定义margin属性
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.getDecorView().setClipToOutline(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // On API 28 and above, the window may extend into a display cutout on the short
                // edges.
                attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams
                        .LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
        }
        //设置dialog的显示方向：底部
        attributes.gravity = Gravity.BOTTOM;
        //设置dialog的宽高 使xml文件中的宽高无效
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
    }

    private void addHeadView(View rootView) {
        LinearLayoutCompat.LayoutParams layoutParams = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The header layout and most of its ids come from other modules' R classes, so renaming
        // those resources breaks this lookup.
        View headView = View.inflate(getContext(), com.drarorel.dossier.R.layout.user_item_layout, null);
        headView.setLayoutParams(layoutParams);
        ImageView logo = headView.findViewById(com.drarorel.dossier.R.id.logo);
        TextView title = headView.findViewById(R.id.title);
        TextView Rsubtitle = headView.findViewById(com.drarorel.dossier.R.id.sub_title);
        TextView Rsubtitle2 = headView.findViewById(com.welveza.patient.R.id.sub_title_office);
        TextView remove = headView.findViewById(com.welveza.patient.R.id.user_remove);
        // In the header, the remove label is forced visible regardless of its default in the
        // layout.
        remove.setVisibility(View.VISIBLE);
        ((ViewGroup) rootView).addView(headView);
        // The avatar is loaded and circle-cropped only for a non-empty URL; otherwise the layout's
        // own image stays.
        if (!TextUtils.isEmpty(user.getAvatar())) {
            XSLGlideUrls.loadImage(getContext(), user.getAvatar(), new RequestOptions().transform(new CircleCrop()))
                    .into(logo);
        }
        title.setText(user.getName());
        User.HospitalBean hospital = user.getHospital();
        if (hospital != null) {
            // Builds the second subtitle as department then title. For example, a first department
            // "Cardiology" and title "Chief" give "Cardiology | Chief". Only the first department
            // is used, and with a title but no department the text begins with " | ".
            StringBuilder stringBuilder = new StringBuilder();
            if (!TextUtils.isEmpty(user.getHospital().getName())) {
                Rsubtitle.setText(hospital.getName());
            }
            if (hospital.getDepartments() != null && hospital.getDepartments().size() > 0) {
                stringBuilder.append(hospital.getDepartments().get(0).getName());
            }
            if (hospital.getTitle() != null && !TextUtils.isEmpty(hospital.getTitle().getName())) {
                stringBuilder.append(" | " + hospital.getTitle().getName());
            }
            Rsubtitle2.setText(stringBuilder.toString());
            // Shown whenever a hospital exists, even if the built text is empty.
            Rsubtitle2.setVisibility(View.VISIBLE);
        }


        remove.setOnClickListener(v -> {
            // Triggers the same callback as the cancel row, so the caller cannot tell which
            // control was pressed.
            click.removeClick();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

    }

    private void onViewCreated(View rootView) {
        // Every item row is fixed at 52dp high and full width.
        LinearLayoutCompat.LayoutParams layoutParams = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(52));
        if (dataSource != null)
            for (int i = 0; i < dataSource.size(); i++) {
                View AuthView = View.inflate(getContext(), com.drarorel.dossier.R.layout.auth_item_layout, null);
                AuthView.setLayoutParams(layoutParams);
                ImageView Aicon = AuthView.findViewById(com.drarorel.dossier.R.id.auth_icon);
                TextView Atitle = AuthView.findViewById(com.drarorel.dossier.R.id.auth_title);
                ImageView Acheck = AuthView.findViewById(com.drarorel.dossier.R.id.auth_check);
                if (!TextUtils.isEmpty(dataSource.get(i).getIcon())) {
                    XSLGlideUrls.loadImage(getContext(), dataSource.get(i).getIcon(), new RequestOptions().transform(new CircleCrop()))
                            .into(Aicon);
                }
                Atitle.setText(dataSource.get(i).getName());
                // Captures the loop index so the callback's position equals the item's index in
                // dataSource.
                Integer finalI = i;
                Acheck.setOnClickListener(v -> {
                    // Flips the visual state first and then reports the new state. The bean's own
                    // check value is not updated here, so the caller must track changes through
                    // onclickChange.
                    Acheck.setSelected(!Acheck.isSelected());
                    click.onclickChange(Acheck, finalI, Acheck.isSelected());
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                });
                // The initial state comes from the bean and is set after the listener is attached;
                // setSelected does not fire that listener.
                Acheck.setSelected(dataSource.get(i).isCheck());
                // A tap on the row body only records analytics; only the check image toggles
                // selection.
                AuthView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                ((ViewGroup) rootView).addView(AuthView);
            }
    }


    /**
     * Appends an 8dp strip in the root's background colour as a gap, then a white, left-aligned
     * row with a leading close icon. Its clicks go to removeClick, not to cancel. Calling this in
     * addition to the cancelItem flag adds a second row.
     */
    public void addCancelItem(View rootView) {
        View cancelDivider = new View(getContext());
        cancelDivider.setBackgroundColor(getContext().getResources().getColor(R.color.xsl_white_alpha_70));
        cancelDivider.setLayoutParams(new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(8)));
        ((ViewGroup) rootView).addView(cancelDivider);
        TextView tvCancel = new TextView(getContext());
        tvCancel.setLayoutParams(new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tvCancel.setText("移除");
        tvCancel.setTextSize(16);
        tvCancel.setTextColor(getContext().getResources().getColor(R.color.xsl_sub_red));
        tvCancel.setBackgroundColor(Color.WHITE);
        tvCancel.setGravity(Gravity.CENTER_VERTICAL);
        Drawable drawable = getContext().getResources().getDrawable(com.drarorel.dossier.R.drawable.icon_close_list);
        tvCancel.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        // Left padding is 20dp via ScreenUtil, vertical padding 15dp via dp2px.
        tvCancel.setPadding(ScreenUtil.dip2px(getContext(), 20), dp2px(15), 0, dp2px(15));
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click.removeClick();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        ((ViewGroup) rootView).addView(tvCancel);
    }

    /**
     * 创建对话框View
     */
    private View createDialogView() {
        // The background colour shows through wherever rows leave gaps, as in the 8dp strip above
        // the cancel row.
        LinearLayout ll = new LinearLayout(getContext());
        ll.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ll.setBackgroundColor(getContext().getResources().getColor(R.color.xsl_white_alpha_70));
        ll.setOrientation(LinearLayout.VERTICAL);
        return ll;
    }

    public AuthBottomDialog setDataSource(List<TeamPermissionBean> dataSource) {
        // Copies the list so later changes to the caller's list do not alter the rows; a null
        // argument makes addAll throw NullPointerException.
        this.dataSource = new ArrayList<>();
        this.dataSource.addAll(dataSource);
        return this;
    }

    public AuthBottomDialog setSpanDataSource(List<TeamPermissionBean> dataSource) {
        // Keeps the caller's reference, so edits made before onCreate still appear; null is
        // accepted and yields no rows.
        this.dataSource = dataSource;
        return this;
    }

    /**
     * Boolean parameters are auto-unboxed here, so passing null throws NullPointerException.
     */
    public AuthBottomDialog IsaddHeadItem(Boolean isAddHeadItem, User user) {
        this.isAddHeadItem = isAddHeadItem;
        this.user = user;
        return this;
    }

    public AuthBottomDialog IsaddCancelItem(Boolean isaddCancelItem) {
        this.isaddCancelItem = isaddCancelItem;
        return this;
    }

    public AuthBottomDialog setOnTouchOutside(boolean cancel) {
        setCanceledOnTouchOutside(cancel);
        return this;
    }

    public AuthBottomDialog setThemeColors(int[] colors) {
        this.themeColors = colors;
        return this;
    }

    public AuthBottomDialog setClick(ItemClick itemClick) {
        this.click = itemClick;
        return this;
    }

    /**
     * Converts dp to pixels with round-half-up: at density 2.75, 15dp gives 41.25 + 0.5 = 41.75,
     * which truncates to 41 px.
     */
    protected int dp2px(float dp) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches the window content did not consume arrive here. An outside touch is
        // reported first, and then super applies cancel-on-touch-outside if that setting is
        // enabled.
        if (isOutOfBounds(getContext(), event)) {
            click.onDismissListener();
        }
        return super.onTouchEvent(event);
    }

    private boolean isOutOfBounds(Context context, MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = getWindow().getDecorView();
        // Coordinates are window-relative and allow a slop margin. With a slop of 16 px and a 1080
        // px wide decor, x = 1090 still counts as inside, while x = 1100 is outside.
        return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop)) || (y > (decorView.getHeight() + slop));
    }

    public interface ItemClick {
        void onclickChange(ImageView checkbox, int position, boolean isCheck);

        void onDismissListener();

        void removeClick();
    }


}
