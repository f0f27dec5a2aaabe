/*
 * Compound view that inflates icon_layout into itself and exposes a text label and an image. Its
 * views are bound with ButterKnife in the constructor, unbound when the view leaves the window and
 * bound again when it returns, so the two fields hold views only while a binding is live.
 */
package com.seltetro.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.drarorel.dossier.R;

public class DynamicIcon extends RelativeLayout {

    @BindView(R.id.icon_text)
    TextView iconText;
    @BindView(R.id.icon_image)
    ImageView iconImage;

    private Unbinder unbinder;

    public DynamicIcon(Context context) {
        super(context);
        // Inflating with this as root attaches the layout to this RelativeLayout, so binding
        // against it finds icon_text and icon_image.
        unbinder = ButterKnife.bind(this, LayoutInflater.from(context).inflate(R.layout.icon_layout, this));
    }

    public void setText(int textId) {
        iconText.setText(textId);
    }

    public void setText(String text) {
        iconText.setText(text);
    }

    public ImageView getIconImage() {
        return iconImage;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // unbinder is null only after a detach, so the first attach keeps the constructor's
        // binding and later attaches rebind.
        if (unbinder == null) {
            unbinder = ButterKnife.bind(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After detaching, iconText and iconImage are null until the view is attached again, so
        // setText and getIconImage no longer reach the views.
        unbinder.unbind();
        unbinder = null;
    }
}
