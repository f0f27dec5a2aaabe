package com.drarorel.dossier.testsupport;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/** Test support: finds shown views by their text and lists the texts a view tree shows. */
public final class Views {

    private Views() {
    }

    /** The first shown view under root whose text is this, or null. */
    public static View withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View f = withText(((ViewGroup) root).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** The screen laid out on a phone-sized window (1080 x 1920), then the first shown view with this text, or null. */
    public static View shown(Activity screen, String text) {
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return withText(root, text);
    }

    /** Taps the shown view with this text as a finger would: the view, or the clickable row that holds it. */
    public static void tap(Activity screen, String text) {
        View v = shown(screen, text);
        if (v == null || v.getHeight() == 0) {
            throw new AssertionError("\"" + text + "\" is not shown");
        }
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** The list item (a RecyclerView's child) that shows this text on the laid-out screen. */
    public static View row(Activity screen, String text) {
        View row = shown(screen, text);
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** The first view under root (root included) of this type, or null. */
    public static <T extends View> T first(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = first(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Adds the non-empty texts of the shown views under root. */
    public static void texts(View root, List<String> out) {
        if (root.getVisibility() != View.VISIBLE) {
            return;
        }
        if (root instanceof TextView && ((TextView) root).getText().length() > 0) {
            out.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts(((ViewGroup) root).getChildAt(i), out);
            }
        }
    }
}
