/*
 * Binds views for MedicalRecordDetailActivity. It looks up each required view by id, stores it in
 * the activity's package-private fields, and sets up listeners. Item clicks go to the activity and
 * are then reported to SensorsData tracking. Long clicks return the activity's result, and
 * add-note clicks are debounced. unbind clears those fields and listeners and works only once.
 */
package com.welveza.medchart.detail;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;
import com.drarorel.dossier.views.TopBarView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class MedicalRecordDetailActivity_ViewBinding implements Unbinder {
  private MedicalRecordDetailActivity target;

  private View noteListView;
  private View addNoteView;

  public MedicalRecordDetailActivity_ViewBinding(MedicalRecordDetailActivity target) {
    // With only the activity given, views are looked up from its window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public MedicalRecordDetailActivity_ViewBinding(final MedicalRecordDetailActivity target,
      View source) {
    this.target = target;

    View view;
    // If the view is missing, ButterKnife throws an exception naming the field and methods in this
    // description.
    view = Utils.findRequiredView(source, R.id.note_list, "field 'noteList', method 'onItemClick', and method 'onItemLongClick'");
    target.noteList = Utils.castView(view, R.id.note_list, "field 'noteList'", ListView.class);
    noteListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onItemClick(p0, p1, p2, p3);
        // Tracking runs after the activity has handled the click.
        SensorsDataAutoTrackHelper.trackListView(p0, p1, p2);

      }
    });
    ((AdapterView<?>) view).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(AdapterView<?> p0, View p1, int p2, long p3) {
        return target.onItemLongClick(p0, p1, p2, p3);
      }
    });
    target.footer = Utils.findRequiredViewAsType(source, R.id.footer, "field 'footer'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.add_note, "field 'addNote' and method 'addNoteClick'");
    target.addNote = Utils.castView(view, R.id.add_note, "field 'addNote'", TextView.class);
    addNoteView = view;
    // ButterKnife's debouncing listener drops a second click that arrives in quick succession, so
    // add-note is not triggered twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addNoteClick();
      }
    });
    target.startFollowup = Utils.findRequiredViewAsType(source, R.id.start_followup, "field 'startFollowup'", TextView.class);
    target.rootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'rootView'", RelativeLayout.class);
    target.topBar = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'topBar'", TopBarView.class);
  }

  @Override
  public void unbind() {
    MedicalRecordDetailActivity target = this.target;
    // A second unbind call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.noteList = null;
    target.footer = null;
    target.addNote = null;
    target.startFollowup = null;
    target.rootView = null;
    target.topBar = null;

    ((AdapterView<?>) noteListView).setOnItemClickListener(null);
    ((AdapterView<?>) noteListView).setOnItemLongClickListener(null);
    // Listeners are removed before the view references are dropped, so the views no longer call
    // back into the activity.
    noteListView = null;
    addNoteView.setOnClickListener(null);
    addNoteView = null;
  }
}
