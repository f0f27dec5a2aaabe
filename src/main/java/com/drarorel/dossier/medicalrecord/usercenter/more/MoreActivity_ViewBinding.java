/*
 * Connects MoreActivity's five ButterKnife fields to their layout views and forwards clicks on
 * each view to MoreActivity.onClick through a debouncing listener. The constructor sets the
 * target's fields and also keeps its own copies of the views. unbind uses those copies to clear
 * the target fields and detach every listener it set. unbind may run only once; a second call
 * throws.
 */
package com.drarorel.dossier.medicalrecord.usercenter.more;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;

public class MoreActivity_ViewBinding implements Unbinder {
    private MoreActivity target;

    private View userauthView;
    private View qrCodeView;
    private View publishView;
    private View collectView;
    private View historyView;

    /**
     * Searches the whole window, so the target must already have called setContentView.
     */
    public MoreActivity_ViewBinding(MoreActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public MoreActivity_ViewBinding(final MoreActivity target, View source) {
        this.target = target;

        View view;
        // If the id is absent from the inflated layout, findRequiredView throws an exception
        // naming the field and method instead of leaving the field null.
        view = Utils.findRequiredView(source, R.id.more_userauth, "field 'more_userauth' and method 'onClick'");
        target.more_userauth = view;
        userauthView = view;
        // After accepting a click, the debouncing wrapper ignores further clicks until it
        // re-enables itself through a post to the main thread, so rapid double taps do not reach
        // onClick twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        view = Utils.findRequiredView(source, R.id.more_qr_code, "field 'more_qr_code' and method 'onClick'");
        target.more_qr_code = view;
        qrCodeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        view = Utils.findRequiredView(source, R.id.more_publish, "field 'more_publish' and method 'onClick'");
        target.more_publish = view;
        publishView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.more_collect, "field 'more_collect' and method 'onClick'");
        target.more_collect = view;
        collectView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.more_history, "field 'more_history' and method 'onClick'");
        target.more_history = view;
        historyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        MoreActivity target = this.target;
        // A null target marks a binding that was already released, and clearing it here makes a
        // repeated unbind fail fast.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.more_userauth = null;
        target.more_qr_code = null;
        target.more_publish = null;
        target.more_collect = null;
        target.more_history = null;

        // Listeners are removed through this class's own view copies, because the target's fields
        // were just nulled above.
        userauthView.setOnClickListener(null);
        userauthView = null;
        qrCodeView.setOnClickListener(null);
        qrCodeView = null;
        publishView.setOnClickListener(null);
        publishView = null;
        collectView.setOnClickListener(null);
        collectView = null;
        historyView.setOnClickListener(null);
        historyView = null;
    }
}
