/*
 * Search screen for patients, either across a folder or inside one team. The launch extras decide
 * the mode: groupId stays -1 unless a group_id extra is given, and the folder-wide search is used
 * in that case instead of the group search. A search-key press hands the trimmed text to
 * TeamSearchPresenter, which loads pages and calls back through TeamSearchContract.View to fill
 * the adapter, end paging and toggle the loading dialog. Scrolling to the end asks the presenter
 * for the next page in the same mode.
 */
package com.welveza.cooperationPlus.teamManagement.TeamSearch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;

import butterknife.BindView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.seltetro.patient.model.PatientInfo;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.patient.main.PatientDetailPlusActivity;
import com.welveza.utils.ViewUtil;
import com.welveza.views.LoadMoreItemDecoration;
import com.welveza.views.LoadMoreRecyclerView;
import com.welveza.views.WrapContentLinearLayoutManager;
import com.obleren.xDesign.Utils.XSLDrawableUtils;
import com.obleren.xDesign.loading.XLoading;

import java.util.ArrayList;
import java.util.List;

/**团队搜索页面*/
public class TeamSearchActivity extends BaseActivity implements TeamSearchContract.View{

    /**
     * These view fields are filled by TeamSearchActivity_ViewBinding from the matching ids and
     * nulled again by its unbind.
     */
    @BindView(R.id.search_title_back)
    ImageView titleBack;
    @BindView(R.id.team_search_title_bar)
    RelativeLayout searchBar;
    @BindView(R.id.search_input_view)
    EditText searchInputView;
    @BindView(R.id.input_clear)
    ImageView clearView;
    @BindView(R.id.view_line)
    View viewLine;//搜索栏下的渐变分割线
    @BindView(R.id.teamSearch_recycler_view)
    LoadMoreRecyclerView searchRecyclerView;

    private TeamSearchAdapter mAdapter;
    private TeamSearchPresenter mPresenter;
    /**
     * The same list object is handed to TeamSearchAdapter, which clears and refills it on every
     * result.
     */
    private List<PatientInfo> dataSource = new ArrayList<>();

    private XLoading xLoading;
    /**
     * -1 means no group: searches then run across folderId instead of inside a team.
     */
    private int groupId = -1;
    private String folderId,groupName;
    private int[] themeColors;
    private String[] toolMenus;
    private int groupAuthValue;


    /**
     * Group launch: with a group id other than -1 the screen searches inside that team.
     */
    public static void start(Activity activity,String folderId,int groupId,String groupName,int aclCode,int[] themeColors,String[] toolMenus){
        Intent intent = new Intent(activity,TeamSearchActivity.class);
        intent.putExtra("folderID", folderId);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name",groupName);
        intent.putExtra("themeColors",themeColors);
        intent.putExtra("aclCode", aclCode);
        intent.putExtra("toolMenus", toolMenus);
        activity.startActivity(intent);
    }
    /**
     * Folder launch: there is no group_id extra, so groupId reads back as -1 and the folder-wide
     * search is used.
     */
    public static void start(Activity activity,String folderId,int[] themeColors,String[] toolMenus){
        Intent intent = new Intent(activity,TeamSearchActivity.class);
        intent.putExtra("folderID", folderId);
        intent.putExtra("themeColors",themeColors);
        intent.putExtra("toolMenus", toolMenus);
        activity.startActivity(intent);
    }
    /**
     * Launch without extras: initView skips the extras block, leaving groupId at -1 and folderId
     * and themeColors null.
     */
    public static void start(Activity activity){
        Intent intent = new Intent(activity, TeamSearchActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_search);
        // initView must run before initData because the presenter copies groupId and folderId when
        // it is built; the listeners set in initView only touch mPresenter later, on user action.
        initTitle();
        initView();
        initData();

    }
    private void initTitle(){
        titleBack.setOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        clearView.setOnClickListener(v -> {
            searchInputView.setText("");
            // Refocuses the field and reopens the keyboard only when it is not already up, so the
            // next query can be typed at once.
            if (!ViewUtil.isShowKeyboard(this,searchInputView)){
                searchInputView.requestFocus();
                ViewUtil.showKeyboard(this);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }
    private void initView(){
        if (getIntent().hasExtra("group_id")||getIntent().hasExtra("folderID")){
            groupId = getIntent().getIntExtra("group_id",-1);
            folderId = getIntent().getStringExtra("folderID");
            groupName = getIntent().getStringExtra("group_name");
            themeColors = getIntent().getIntArrayExtra("themeColors");
            toolMenus = getIntent().getStringArrayExtra("toolMenus");
            groupAuthValue = getIntent().getIntExtra("aclCode",0);

            viewLine.setBackground(XSLDrawableUtils.getGradientButtonDrawable(this, themeColors));
        }

        mAdapter = new TeamSearchAdapter(dataSource, themeColors, patientInfo -> {
            PatientDetailPlusActivity.editPatient(this,patientInfo.toPatient(),patientInfo.getMessageCount(),themeColors,patientInfo.getFollowupMessageKey());

        });

        searchRecyclerView.setAdapter(mAdapter);
        searchRecyclerView.addItemDecoration(new LoadMoreItemDecoration());
        LinearLayoutManager manager = new WrapContentLinearLayoutManager(this,OrientationHelper.VERTICAL,false);
        searchRecyclerView.setLayoutManager(manager);
        // Later pages continue in the same mode the first search used, chosen by groupId.
        searchRecyclerView.setLoadMoreListener(() -> {
            if (groupId == -1){
                mPresenter.getMainSearchData();
            }else {
                mPresenter.getSearchData();
            }

        });
        searchInputView.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH){
                // Blank or whitespace-only input is consumed without searching; returning true
                // marks the action as handled.
                if (TextUtils.isEmpty(searchInputView.getText().toString().trim())){
                    return true;
                }
                mPresenter.start(searchInputView.getText().toString().trim());
                // The highlight text is set without a refresh; it shows once the presenter's
                // results rebind the rows.
                mAdapter.setSearchName(searchInputView.getText().toString().trim());
                return true;
            }
            // Other editor actions are left to the default handling.
            return false;
        });
        searchInputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The clear button is shown only while the field holds text.
                clearView.setVisibility(charSequence.length()>0?View.VISIBLE:View.GONE);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }
    private void initData(){
        mPresenter = new TeamSearchPresenter(this,groupId,folderId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void setPatientData(List<PatientInfo> patientInfos) {
        mAdapter.setPatient(patientInfos);
        // Passes true here; the presenter may call setNoMoreData right after, which passes false
        // on the last page.
        searchRecyclerView.notifyMoreFinish(true);
        // Closes the keyboard once results arrive and moves focus to the search bar so the input
        // field no longer holds it.
        if (ViewUtil.isShowKeyboard(this, searchInputView)){
            ViewUtil.closeKeyboard(this,searchInputView);
            ViewUtil.requesFocus(searchBar);
        }
    }

    @Override
    public void setNoMoreData() {
        searchRecyclerView.notifyMoreFinish(false);
    }

    @Override
    public void setPatientCount(int count) {

    }

    @Override
    public void showLoading() {
        // Created once on first use and reused; the user cannot cancel it.
        if (xLoading == null){
            xLoading = XLoading.create(this)
                    .setCancellable(false);
        }
        xLoading.show();
    }

    @Override
    public void hideLoading() {
        // Does nothing if the dialog was never created or is already hidden.
        if (xLoading != null && xLoading.isShowing()){
            xLoading.dismiss();
        }
    }



}
