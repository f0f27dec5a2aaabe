/*
 * Looks up every view field of TRTCVideoLiveReplayActivity by id in a root view and stores it on
 * the activity. The one-argument constructor uses the window's decor view as that root. unbind
 * sets the same fields back to null and refuses to run twice.
 */
package com.seltetro.patient.trtcvideolive;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarorel.dossier.views.TopBarView;
import com.welveza.views.LoadMoreListView;
import com.obleren.R;

public class TRTCVideoLiveReplayActivity_ViewBinding implements Unbinder {
  private TRTCVideoLiveReplayActivity target;

  public TRTCVideoLiveReplayActivity_ViewBinding(TRTCVideoLiveReplayActivity target) {
    // The decor view only holds the layout after setContentView, so binding from the window must
    // follow it.
    this(target, target.getWindow().getDecorView());
  }

  public TRTCVideoLiveReplayActivity_ViewBinding(TRTCVideoLiveReplayActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view is not of the given class; the
    // quoted field name goes into that message.
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", TopBarView.class);
    // Ids come from both com.obleren.R and the app's R. Each must exist in the inflated layout.
    target.replayStatus = Utils.findRequiredViewAsType(source, com.drarorel.dossier.R.id.video_live_replay_status, "field 'replayStatus'", TextView.class);
    target.mEmptyLayout = Utils.findRequiredViewAsType(source, R.id.empty_layout, "field 'mEmptyLayout'", LinearLayout.class);
    target.mListView = Utils.findRequiredViewAsType(source, com.drarorel.dossier.R.id.replay_list_view, "field 'mListView'", LoadMoreListView.class);
    target.tipsView = Utils.findRequiredViewAsType(source, com.drarorel.dossier.R.id.live_review_tips_view, "field 'tipsView'", CardView.class);
    target.pendingLayout = Utils.findRequiredViewAsType(source, com.drarorel.dossier.R.id.live_pending_tips_layout, "field 'pendingLayout'", LinearLayout.class);
    // pendingTipsLine is used only as a plain View, so no type check is made.
    target.pendingTipsLine = Utils.findRequiredView(source, com.drarorel.dossier.R.id.line_live_pending_tips, "field 'pendingTipsLine'");
    target.pendingTips = Utils.findRequiredViewAsType(source, com.drarorel.dossier.R.id.tv_live_pending_tips, "field 'pendingTips'", TextView.class);
    target.errorTips1 = Utils.findRequiredViewAsType(source, com.drarorel.dossier.R.id.live_error_tips1, "field 'errorTips1'", TextView.class);
    target.errorLayout = Utils.findRequiredViewAsType(source, com.drarorel.dossier.R.id.live_error_tips_layout, "field 'errorLayout'", RelativeLayout.class);
    target.applyReview = Utils.findRequiredViewAsType(source, com.drarorel.dossier.R.id.live_apply_review, "field 'applyReview'", TextView.class);
    target.recreate = Utils.findRequiredViewAsType(source, com.drarorel.dossier.R.id.live_recreate, "field 'recreate'", TextView.class);
  }

  @Override
  public void unbind() {
    TRTCVideoLiveReplayActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before nulling the fields is what makes a second unbind hit the exception
    // above.
    this.target = null;

    target.titleBar = null;
    target.replayStatus = null;
    target.mEmptyLayout = null;
    target.mListView = null;
    target.tipsView = null;
    target.pendingLayout = null;
    target.pendingTipsLine = null;
    target.pendingTips = null;
    target.errorTips1 = null;
    target.errorLayout = null;
    target.applyReview = null;
    target.recreate = null;
  }
}
