/*
 * Binds the views of a replay screen into fields of VideoLiveReplayActivity, and clears them
 * again. Each lookup through Utils.findRequiredViewAsType fails, naming the quoted field, if the
 * id is missing or the view is of another type. The one-argument constructor searches the activity
 * window, so it must run after the content view is set. unbind may be called only once, and
 * afterwards the activity's bound fields are null.
 */
package com.seltetro.patient.videoLive;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarorel.dossier.views.TopBarView;
import com.welveza.views.LoadMoreListView;
import com.obleren.R;

public class VideoLiveReplayActivity_ViewBinding implements Unbinder {
  private VideoLiveReplayActivity target;

  public VideoLiveReplayActivity_ViewBinding(VideoLiveReplayActivity target) {
    // Delegates to the two-argument constructor, using the window's decor view as the search root.
    this(target, target.getWindow().getDecorView());
  }

  public VideoLiveReplayActivity_ViewBinding(VideoLiveReplayActivity target, View source) {
    this.target = target;

    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", TopBarView.class);
    target.replayStatus = Utils.findRequiredViewAsType(source, com.drarorel.dossier.R.id.video_live_replay_status, "field 'replayStatus'", TextView.class);
    target.mEmptyLayout = Utils.findRequiredViewAsType(source, R.id.empty_layout, "field 'mEmptyLayout'", LinearLayout.class);
    target.mListView = Utils.findRequiredViewAsType(source, com.drarorel.dossier.R.id.replay_list_view, "field 'mListView'", LoadMoreListView.class);
    target.recreateView = Utils.findRequiredViewAsType(source, com.welveza.crowd.R.id.cv_recreate, "field 'recreateView'", CardView.class);
    target.btnRecreate = Utils.findRequiredViewAsType(source, com.drarorel.dossier.R.id.tv_recreate, "field 'btnRecreate'", TextView.class);
    target.btnRecreateTip = Utils.findRequiredViewAsType(source, com.drarorel.dossier.R.id.tv_recreate_tip, "field 'btnRecreateTip'", TextView.class);
  }

  @Override
  public void unbind() {
    VideoLiveReplayActivity target = this.target;
    // A second unbind finds no target, so it throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is dropped before its fields are cleared, so this binding no longer holds the
    // activity.
    this.target = null;

    target.titleBar = null;
    target.replayStatus = null;
    target.mEmptyLayout = null;
    target.mListView = null;
    target.recreateView = null;
    target.btnRecreate = null;
    target.btnRecreateTip = null;
  }
}
