/*
 * Runs the document library screen: a horizontal strip of tag chips, a list fragment, and an add
 * button that opens a bottom dialog of generation options. A DocLibraryPresent built in onCreate
 * calls back through the mainView methods to fill the header, attach the list fragment, set the
 * title and add dialog rows. Tapping a tag or a dialog row opens another screen with
 * REQUEST_DOCLIST_CODE, and that screen's result makes the presenter reload the header and the
 * list. Back presses and the title bar's back button both go through the presenter's
 * beforeFinishCheck.
 */
package com.seltetro.patient.recordlist.docLibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.seltetro.patient.courseLibrary.CourseTemplateActivity;
import com.seltetro.patient.model.DocTagInfo;
import com.seltetro.patient.recordlist.docLibrary.addDoc.ChooseExcelTemplateActivity;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.views.BottomViewDialog;
import com.obleren.xDesign.customview.TopBarView;
import com.obleren.xDesign.permission.XPermissionUtils;

import java.util.ArrayList;
import java.util.List;

public class DocLibraryActivity extends BaseActivity implements DocContract.mainView, DocLibraryFragment.OnFragmentInteractionListener {
    private String projectId, patientId;
    @BindView(R.id.doc_library_title_bar)
    TopBarView titleBar;
    @BindView(R.id.doc_library_container)
    FrameLayout headTagView;
    @BindView(R.id.img_doc_add)
    View addView;

    private DocLibraryFragment docLibraryFragment;
    private DocHeadTagAdapter adapter;
    private List<DocTagInfo> docTagInfos = new ArrayList<>();
    private DocLibraryPresent presenter;
    private BottomViewDialog bottomDialog;
    public static final int REQUEST_DOCLIST_CODE = 10;
    private boolean isAdd = false;


    /**
     * Casts the context to Activity for the permission request, so callers must pass an Activity.
     * The screen opens only after storage permission is granted, and nothing happens on denial.
     */
    public static void start(final Context context, final String projectId) {
        final Intent intent = new Intent(context, DocLibraryActivity.class);
        intent.putExtra("KEY_PROJECT_ID", projectId);

        XPermissionUtils.checkAndRequestStoragePermission((Activity) context, new XPermissionUtils.XPermissionCallback() {
            @Override
            public void onGranted() {
                context.startActivity(intent);
            }

            @Override
            public void onDenied() {

            }
        });


    }
    /**
     * Same as the other start, but also passes a patient id, which is later forwarded to the PPT
     * template screen.
     */
    public static void start(final Context context, final String projectId, final String patientId) {
        final Intent intent = new Intent(context, DocLibraryActivity.class);
        intent.putExtra("KEY_PROJECT_ID", projectId);
        intent.putExtra("KEY_PATIENT_ID", patientId);

        XPermissionUtils.checkAndRequestStoragePermission((Activity) context, new XPermissionUtils.XPermissionCallback() {
            @Override
            public void onGranted() {
                context.startActivity(intent);
            }

            @Override
            public void onDenied() {

            }
        });


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc_library);
        ButterKnife.bind(this);
        // initData must run first, because it creates the presenter that initTitleBar's listener
        // and initAddView use.
        initData();
        initTitleBar();
        initAddView();

    }

    private void initAddView() {
        addView.setOnClickListener(view -> {
            // The dialog exists only after showAddExcel or showAddPPT has been called with true,
            // so until then the click does nothing.
            if (bottomDialog != null) {
                bottomDialog.show();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        presenter.isShowAddView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initData() {
        final Intent intent = getIntent();
        projectId = intent.getStringExtra("KEY_PROJECT_ID");
        patientId = intent.getStringExtra("KEY_PATIENT_ID");
        // The presenter receives this activity as its mainView, so its callbacks land in the
        // methods below.
        presenter = new DocLibraryPresent(this, projectId, -1);
        presenter.start();
        presenter.startHead();
    }


    private void initTitleBar() {
        titleBar.getTitle().setText("文档库");
        titleBar.setTitleLineVisible(false);
        titleBar.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {
            @Override
            public void leftClick() {
                presenter.beforeFinishCheck();
            }

            @Override
            public void rightClick() {
            }
        });
    }


    @Override
    public void setTitle(boolean isChecked, int count) {

        // When items are checked the title shows their count, so 3 gives "已选择3项"; otherwise it
        // goes back to the library title.
        titleBar.getTitle().setText(isChecked ? "已选择" + count + "项" : "文档库");
    }

    /**
     * Each call adds a new RecyclerView to the container, and that view's adapter becomes the one
     * changeHeadView notifies. The field list is refilled in place because the adapter keeps a
     * reference to it.
     */
    @Override
    public void initHeadView(List<DocTagInfo> docTagInfos) {
        if (docTagInfos != null) {

            if (this.docTagInfos != null) {
                this.docTagInfos.clear();
            }
            this.docTagInfos.addAll(docTagInfos);
            // A tag tap opens the document list for that tag; its result comes back in
            // onActivityResult.
            headTagView.addView(getTagView(this, docTagInfo -> DocListActivity.start(DocLibraryActivity.this, projectId, docTagInfo, REQUEST_DOCLIST_CODE)));
        }
    }

    @Override
    public void initListView() {
        // Replaces whatever is in the fl_fragment container, so a repeated call swaps in a fresh
        // fragment that shares the same presenter.
        docLibraryFragment = new DocLibraryFragment(presenter, DocContract.FRAGMENT_TYPE_LIBRARY, -1);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_fragment, docLibraryFragment);
        transaction.commit();
    }

    /**
     * Requires initHeadView to have run, since it notifies the adapter built there. The list is
     * updated in place so that adapter sees the new tags.
     */
    @Override
    public void changeHeadView(List<DocTagInfo> docTagInfos) {
        if (this.docTagInfos != null) {
            this.docTagInfos.clear();
        }
        this.docTagInfos.addAll(docTagInfos);
        adapter.notifyDataSetChanged();
    }

    /**
     * Each call with true appends another row to the shared bottom dialog and creates the dialog
     * on first use; false leaves the dialog and the button unchanged.
     */
    @Override
    public void showAddExcel(boolean showAddExcel) {
        if (showAddExcel) {
            bottomDialog = bottomDialog == null ? new BottomViewDialog(this).IsaddCancelItem(true) : bottomDialog;
            LinearLayoutCompat.LayoutParams params =
                    new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView view = new TextView(this);
            view.setText("生成Excel");
            view.setLayoutParams(params);
            view.setTextSize(16);
            view.setTextColor(getResources().getColor(com.obleren.R.color.xsl_black_alpha_80));
            view.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            view.setBackgroundColor(Color.WHITE);
            view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.doc_lib_btn_excel, 0, 0, 0);
            bottomDialog.addView(view);

            view.setOnClickListener(v -> {
                // The result for this request code triggers the header and list reload in
                // onActivityResult.
                ChooseExcelTemplateActivity.start(DocLibraryActivity.this, projectId, REQUEST_DOCLIST_CODE);
                bottomDialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);;
            });
            addView.setVisibility(View.VISIBLE);
            // Remembered so that showAddView only brings the button back when some option exists.
            isAdd = true;
        }
    }

    /**
     * Same as showAddExcel but for the PPT row. The patient id it forwards is null when the screen
     * was started without one.
     */
    @Override
    public void showAddPPT(boolean showAddPPT) {
        if (showAddPPT) {
            bottomDialog = bottomDialog == null ? new BottomViewDialog(this).IsaddCancelItem(true) : bottomDialog;
            LinearLayoutCompat.LayoutParams params =
                    new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView view = new TextView(this);
            view.setText("生成PPT");
            view.setLayoutParams(params);
            view.setTextSize(16);
            view.setTextColor(getResources().getColor(com.obleren.R.color.xsl_black_alpha_80));
            view.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            view.setBackgroundColor(Color.WHITE);
            view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.doc_lib_btn_ppt, 0, 0, 0);
            bottomDialog.addView(view);

            view.setOnClickListener(v -> {
                CourseTemplateActivity.go(DocLibraryActivity.this, projectId, null, patientId,REQUEST_DOCLIST_CODE);
                bottomDialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);;
            });
            addView.setVisibility(View.VISIBLE);
            isAdd = true;
        }
    }


    /**
     * Builds the header strip: a horizontal RecyclerView with 30 px of top and bottom padding
     * whose adapter reads the shared docTagInfos list.
     */
    private View getTagView(Context context, DocHeadTagAdapter.onTagClickLister lister) {
        if (docTagInfos == null) return null;
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setPadding(0, 30, 0, 30);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new DocHeadTagAdapter(context, docTagInfos, lister);
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three child screens use this request code, and the reload happens whatever their
        // result code was. Any other request resets the presenter's data instead.
        if (requestCode == REQUEST_DOCLIST_CODE) {
            presenter.refreshHead(true);
            presenter.refresh();
        } else {
            presenter.resetData();
        }
    }

    /**
     * Back is routed to the presenter's check, the same path as the title bar's back button. The
     * superclass handler is not called, and false is returned for every key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            presenter.beforeFinishCheck();
        }
        return false;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the presenter, then dismisses the bottom dialog so that no dialog window stays
        // attached to the destroyed activity.
        presenter.stop();
        if (bottomDialog != null) {
            bottomDialog.dismiss();
            bottomDialog = null;
        }
    }


    /**
     * Hides the add button but keeps isAdd, so showAddView can restore it.
     */
    @Override
    public void hideAddView() {
        addView.setVisibility(View.GONE);
    }

    @Override
    public void showAddView() {
        if (isAdd) {
            addView.setVisibility(View.VISIBLE);
        }
    }
}
