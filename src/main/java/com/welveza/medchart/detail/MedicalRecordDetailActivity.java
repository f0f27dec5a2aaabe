/*
 * Shows one medical record as a list of notes under a header fragment, with a footer bar holding
 * the add-note and follow-up buttons. onCreate builds a presenter from the launch intent, the head
 * fragment and a data source, then hands the fragment that presenter and this activity as its sort
 * callback. User events such as back, note taps, long presses and add-note go to the presenter.
 * The presenter answers through the BodyView methods to fill the list, open screens or show
 * dialogs. Loading and note-title display are passed on to the head fragment. A scroll listener
 * shows and hides the footer and pauses image loading while the list flings.
 */
package com.welveza.medchart.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;
import butterknife.OnItemLongClick;
import butterknife.Unbinder;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.model.CommonDialogCallback;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.views.TopBarView;
import com.welveza.imageloader.XSLImageLoader;
import com.welveza.medchart.detail.adapter.NoteListAdapter;
import com.welveza.medchart.detail.model.DetailDataSource;
import com.welveza.medchart.detail.model.PatientNoteModel;
import com.welveza.medchart.patientnote.EditNoteActivity;
import com.welveza.medchart.views.ListViewOnScrollListener;
import com.obleren.base.utils.ScreenUtil;

import java.util.ArrayList;

public class MedicalRecordDetailActivity extends BaseActivity implements
        MedicalRecordDetailContract.BodyView, MRDetailHeadFragment.ReverseCallback {

    @BindView(R.id.note_list)
    ListView noteList;
    @BindView(R.id.footer)
    LinearLayout footer;
    @BindView(R.id.add_note)
    TextView addNote;
    @BindView(R.id.start_followup)
    TextView startFollowup;
    @BindView(R.id.root_view)
    RelativeLayout rootView;
    @BindView(R.id.top_bar)
    TopBarView topBar;
    private Context context;
    private NoteListAdapter adapter;
    private MedicalRecordDetailPresenter presenter;
    private MRDetailHeadFragment mrDetailHeadFragment;

    private Unbinder unbinder;
    /**
     * Starts this screen with the record uid, chat flag and source page as extras; onCreate passes
     * the whole launch intent to the presenter.
     */
    public static void go(Context context, String recordUid, Boolean isFromChat, String sourcePage) {
        Intent intent = new Intent();
        intent.setClass(context, MedicalRecordDetailActivity.class);
        intent.putExtra("KEY_RECORD_UID", recordUid);
        intent.putExtra("isFromChat", isFromChat);
        intent.putExtra("SensorsDataSourcePage", sourcePage);
        context.startActivity(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.medical_record_detail_layout);
        unbinder = ButterKnife.bind(this);
        mrDetailHeadFragment = new MRDetailHeadFragment();
        // The head fragment must exist before the presenter, which takes it as a constructor
        // argument. The fragment then gets the presenter and callback before initView adds it.
        presenter =
                new MedicalRecordDetailPresenter(this, this, mrDetailHeadFragment, getIntent(), new DetailDataSource());
        mrDetailHeadFragment.setPresenter(presenter);
        mrDetailHeadFragment.setReverseCallback(this);
        initView();

        // Runs last, so the list, its header and footer, and the attached fragment already exist
        // when the presenter first refreshes them.
        presenter.start();
    }

    private void initView() {
        topBar.setTitle(getString(R.string.medical_record_detail_title));
        topBar.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {
            @Override
            public void leftClick() {
                presenter.handleGoBack();
            }

            @Override
            public void rightClick() {

            }
        });
        // A single header is added here, so every ListView position is one more than its adapter
        // index; getHeaderCount and goAttachmentActivity depend on that.
        View headView = LayoutInflater.from(context).inflate(R.layout.medical_record_detail_head_layout, null);
        noteList.addHeaderView(headView);
        // Blank 70dp footer row, so the list can scroll that far past its last note.
        Space space = new Space(context);
        space.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(context, 70.0f)));
        noteList.addFooterView(space);

        // commitAllowingStateLoss does not throw if the activity's state has already been saved.
        getSupportFragmentManager().beginTransaction().add(R.id.detail_root, mrDetailHeadFragment).commitAllowingStateLoss();
        OnScrollListener onScrollListener = new OnScrollListener();
        onScrollListener.setListView(noteList);
        noteList.setOnScrollListener(onScrollListener);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onViewResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.stop();
        unbinder.unbind();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The presenter is told about the back press, and the key event still goes on to the
        // default Activity handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            presenter.handleGoBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    @OnItemClick(R.id.note_list)
    void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        presenter.onItemClick(parent, view, position, id);
    }

    @OnItemLongClick(R.id.note_list)
    boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return presenter.onItemLongClick(position);
    }

    @Override
    public void refreshBodyView(ArrayList<PatientNoteModel> caseModels) {
        // The adapter is created and attached on the first call only; later calls refresh the
        // existing one instead of replacing it.
        if (adapter == null) {
            adapter = new NoteListAdapter(context, caseModels);
            noteList.setAdapter(adapter);
        } else {
            adapter.refresh(caseModels);
        }
    }

    @Override
    public void refreshHeadView() {
        mrDetailHeadFragment.refresh();
    }

    @Override
    public int getCommonItemCount() {
        // Counts only the notes, since it asks the adapter rather than the ListView. It needs
        // refreshBodyView to have run once, because until then adapter is null.
        return adapter.getCount();
    }

    @Override
    public int getHeaderCount() {
        return noteList.getHeaderViewsCount();
    }

    @Override
    public void goAttachmentActivity(String patientID, int position) {
        Intent intent = new Intent();
        intent.setClass(context, EditNoteActivity.class);
        intent.putExtra("uid", patientID);
        // Converts the ListView position to an adapter index by removing the one header. For
        // example, tapping the first note gives position 1 and item 0.
        intent.putExtra("event_uid", adapter.getItem(position - 1));
        intent.putExtra("source_page", MedicalRecordDetailActivity.class.getSimpleName());
        context.startActivity(intent);
    }

    @Override
    public void showDeleteDialog(int position) {

        String message = getResources().getString(R.string.recordremove_charttimeline_dlg_ask);
        String title = getResources().getString(R.string.common_ok);
        // OK deletes the note at the same position the dialog was opened for; cancel does nothing.
        showDialog(getString(R.string.delete_chart_time_line), message, getResources().getString(R.string.recordremove_dlg_cancel), title, new CommonDialogCallback() {
            @Override
            public void onOKButtonClick() {
                presenter.deleteNote(position);
            }

            @Override
            public void onCancelButtonClick() {

            }
        });
    }

    @Override
    public void showLoading() {
        mrDetailHeadFragment.showLoading();
    }

    @Override
    public void hideLoading() {
        mrDetailHeadFragment.hideLoading();
    }

    @Override
    public void showNoteTitle() {
        mrDetailHeadFragment.showNoteTitle();
    }

    @Override
    public void hideNoteTitle() {
        mrDetailHeadFragment.hideNoteTitle();
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public void showLoginDialog() {
        UserSystemUtil.showLoginDialog(this);
    }

    @Override
    public void sort(boolean isAsc) {
        presenter.resortNoteList(isAsc);
    }

    @OnClick(R.id.add_note)
    public void addNoteClick() {
        presenter.addNote(this);
    }

    @Override
    public void goMainTabActivity() {
        startActivity(new Intent(context, MainTabActivity.class));
    }

    @Override
    public ViewGroup getRootView() {
        return rootView;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Ties the footer's visibility to scroll direction and stops image loading during flings; it
     * is attached to noteList in initView.
     */
    private class OnScrollListener extends ListViewOnScrollListener {

        @Override
        public void onScrollUp() {
            footer.setVisibility(View.GONE);
        }

        @Override
        protected void onScrollDown() {
            footer.setVisibility(View.VISIBLE);
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            super.onScrollStateChanged(view, scrollState);
            // Loading is paused only while flinging and resumed on idle or touch scrolling, so
            // images load again once the list slows down.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                XSLImageLoader.getInstance().pause();
            } else {
                XSLImageLoader.getInstance().resume();
            }

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

            // Brings the footer back whenever the last row, the spacer, is in view. For example,
            // first 5 plus 4 visible equals a total of 9.
            if (firstVisibleItem + visibleItemCount == totalItemCount && footer.getVisibility() != View.VISIBLE) {
                footer.setVisibility(View.VISIBLE);
            }
        }

    }

}
