/*
 * Screen listing the documents of one tag class in a project, opened through start with a project
 * id and a serialized DocTagInfo. onCreate binds the title bar, reads the extras and builds the
 * presenter. presenter.start runs at once and calls back initListView, which puts a
 * DocLibraryFragment into fl_list_fragment. The title shows the class name, or the selected-item
 * count while items are checked. Both back paths go through presenter.beforeFinishCheck, which
 * decides between closing and clearing the selection. The header and add-button callbacks do
 * nothing here.
 */
package com.seltetro.patient.recordlist.docLibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.seltetro.patient.model.DocTagInfo;
import com.obleren.xDesign.customview.TopBarView;

import java.util.ArrayList;
import java.util.List;

public class DocListActivity extends BaseActivity implements DocContract.mainView {
    @BindView(R.id.doc_list_title_bar)
    TopBarView titleBar;
    private DocLibraryPresent presenter;
    private String projectId;

    private DocTagInfo tagInfo;

    private DocLibraryFragment docLibraryFragment;

    /**
     * Started for a result, so the caller receives requestCode in its onActivityResult.
     */
    public static void start(Activity context, String mProjectId, DocTagInfo tagInfo, int requestCode) {
        Intent intent = new Intent(context, DocListActivity.class);
        intent.putExtra("KEY_PROJECT_ID", mProjectId);
        intent.putExtra("KEY_DOCTAGINFO", tagInfo);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc_list);

        ButterKnife.bind(this);
        // initData must run before initTitleBar, because the title reads tagInfo and the bar's
        // click listener uses presenter.
        initData();
        initTitleBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initData() {
        Intent intent = getIntent();
        projectId = intent.getStringExtra("KEY_PROJECT_ID");
        // The tag extra is required: a missing one makes tagInfo null, and initPresenter fails on
        // getClassId.
        tagInfo = (DocTagInfo) intent.getSerializableExtra("KEY_DOCTAGINFO");
        initPresenter();
    }

    private void initAddView() {
        List<DocTagInfo> tagInfos = new ArrayList<>();
        tagInfos.add(tagInfo);
    }

    private void initPresenter() {
        presenter = new DocLibraryPresent(this, projectId, tagInfo.getClassId());
        // start calls refresh, which calls initListView synchronously, so the fragment is added
        // while onCreate is still running.
        presenter.start();
    }



    private void initTitleBar() {
        titleBar.getTitle().setText(tagInfo.getClassName());
        titleBar.setTitleLineVisible(true);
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
    public void setTitle(boolean isSelected, int count) {
        if (isSelected) {
            titleBar.getTitle().setText("已选择" + count + "项");
        } else {
            titleBar.getTitle().setText(tagInfo.getClassName());
        }
    }

    @Override
    public void initListView() {
        // Each call creates a new fragment that replaces the previous one, so list state lives in
        // the presenter, not the fragment.
        docLibraryFragment = new DocLibraryFragment(presenter, DocContract.FRAGMENT_TYPE_LIST, tagInfo.getClassId());
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.fl_list_fragment, docLibraryFragment);
        transaction.commit();
        initAddView();
    }

    @Override
    public void initHeadView(List<DocTagInfo> tagInfos) {

    }

    @Override
    public void changeHeadView(List<DocTagInfo> tagInfos) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned result, whatever its codes, clears all selection marks.
        presenter.resetData();
    }

    @Override
    public void showAddExcel(boolean isShow) {
    }

    @Override
    public void showAddPPT(boolean isShow) {

    }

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
        // Cancels the presenter's pending requests when the screen is destroyed.
        presenter.stop();
    }

}
