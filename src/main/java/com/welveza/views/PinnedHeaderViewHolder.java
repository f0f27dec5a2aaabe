/*
 * Holds the views of a section header row: title, count, right-side text and icon, a divider line
 * and a shadow. Setters fill these views. setThemeColor stores colors that later setRightText
 * calls use, so it must come first. setPinned swaps the divider for the shadow.
 */
package com.welveza.views;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.util.StringUtils;
import com.obleren.xDesign.Utils.ColorUtils;
import com.obleren.xDesign.Utils.XSLDrawableUtils;

public class PinnedHeaderViewHolder extends RecyclerView.ViewHolder {
    private int[] themeColor;

    private TextView right_text,title_tv,count_tv;

    private ImageView right_icon;

    private View head_line,head_shadow;

    public static PinnedHeaderViewHolder getPinnedHeaderViewHolder(ViewGroup parent) {
        return new PinnedHeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.pinned_header, parent, false));
    }

    public PinnedHeaderViewHolder(View itemView) {
        super(itemView);

        title_tv = itemView.findViewById(com.obleren.R.id.title_tv);
        count_tv = itemView.findViewById(com.obleren.R.id.count_tv);
        right_text = itemView.findViewById(com.obleren.R.id.right_text);
        right_icon = itemView.findViewById(com.obleren.R.id.right_icon);
        head_line = itemView.findViewById(com.obleren.R.id.head_line);
        head_shadow = itemView.findViewById(com.obleren.R.id.head_shadow);
        // Starts unpinned, with the divider shown and the shadow hidden.
        head_line.setVisibility(View.VISIBLE);
        head_shadow.setVisibility(View.GONE);
    }

    public void setThemeColor(int[] themeColor) {
        this.themeColor = themeColor;
        // A null or empty array keeps the divider's layout background, though the array is still
        // stored.
        if (themeColor != null && themeColor.length>0) {
            int[] colors = ColorUtils.getTransparentColors(themeColor,30);
            Drawable drawable = XSLDrawableUtils.getXSLGradientDrawable(colors,8);
            head_line.setBackground(drawable);
        }
    }

    public void setTitle(String text){
        title_tv.setText(text);
    }

    /**
     * Negative counts clear the text; other counts go through StringUtils.intToKStr.
     */
    public void setCount(int count) {
        if(count < 0)
            count_tv.setText("");
        else
            count_tv.setText(StringUtils.intToKStr(count));
    }
    public void setRightText(String text, int icon) {
        right_text.setText(text);
        // With theme colors, the text takes the last color and the icon becomes a themed bitmap
        // drawable. Its bounds are set to its minimum size because setCompoundDrawables draws with
        // the bounds it is given. Without theme colors, the resource is used at its intrinsic size
        // by id.
        if(themeColor != null && themeColor.length > 0){
            right_text.setTextColor(themeColor[themeColor.length - 1]);

            Drawable drawable = XSLDrawableUtils.getBitmapDrawable(right_text.getContext(),icon,themeColor);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            right_text.setCompoundDrawables(drawable, null, null, null);
        }else {
            right_text.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        }
    }

    /**
     * Clears any left icon set by an earlier call; the text color changes only when theme colors
     * are set.
     */
    public void setRightText(String text){
        right_text.setText(text);
        if(themeColor != null && themeColor.length > 0){
            right_text.setTextColor(themeColor[themeColor.length - 1]);
        }
        right_text.setCompoundDrawables(null, null, null, null);
    }

    /**
     * Same as the String version, with the text given as a string resource id.
     */
    public void setRightText(int text){
        right_text.setText(text);
        if(themeColor != null && themeColor.length > 0){
            right_text.setTextColor(themeColor[themeColor.length - 1]);
        }
        right_text.setCompoundDrawables(null, null, null, null);
    }

    public void setRight_icon(int right_icon) {
        this.right_icon.setImageResource(right_icon);
    }

    public void setPinned(){
        head_line.setVisibility(View.GONE);
        head_shadow.setVisibility(View.VISIBLE);
    }

    public TextView getRight_text() {
        return right_text;
    }

    public ImageView getRight_icon() {
        return right_icon;
    }
}
