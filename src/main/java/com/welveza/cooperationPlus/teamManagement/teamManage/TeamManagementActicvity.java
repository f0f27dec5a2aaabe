/*
 * Shows a team's members and lets a team creator edit each member's permissions or remove them.
 * Intent extras from start configure the screen, and the TeamManagePresenter fills the adapter and
 * permissionBeans. Tapping a non-creator row opens an AuthBottomDialog built over permissionBeans.
 * Each permission toggle is sent at once as the member's full permission value. The toggled image
 * is remembered in pendingTogglePositions so modifySuccess can either reload the members or flip
 * the image and its bean back.
 */
package com.welveza.cooperationPlus.teamManagement.teamManage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.views.TopBarView;
import com.seltetro.patient.recordlist.folderPatient.FolderDataSource;
import com.welveza.cooperationPlus.model.Team;
import com.welveza.cooperationPlus.model.TeamPermissionBean;
import com.welveza.cooperationPlus.model.User;
import com.welveza.utils.AuthUtil;
import com.welveza.views.AuthBottomDialog;
import com.welveza.views.LoadMoreItemDecoration;
import com.welveza.views.LoadMoreRecyclerView;
import com.welveza.views.WrapContentLinearLayoutManager;
import com.obleren.base.utils.ScreenUtil;
import com.obleren.xDesign.alert.XAlert;
import com.obleren.xDesign.alert.XAlertCallback;
import com.obleren.xDesign.textInputLayout.XSLTextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;

public class TeamManagementActicvity extends BaseActivity implements TeamManageContract.View {

    @BindView(R.id.teamManage_recycler_view)
    LoadMoreRecyclerView mRecyclerView;

    private TeamManagePresenter mPresenter;
    private TeamManageAdapter mAdapter;
    /**
     * Shared with the adapter, which holds the same instance.
     */
    private FolderDataSource<Team, User, String, String> dataSource = new FolderDataSource<>();
    @BindView(R.id.teamManageTitleBar)
    TopBarView titleBar;
    
    private int groupId;
    private String groupName;
    @BindView(R.id.tet_team_manage_name)
    XSLTextInputLayout teamName;
    private int[] themeColors;

    /**
     * Filled in place by setPermis and reused for every member's dialog, so its check flags are
     * reset before each dialog opens.
     */
    private List<TeamPermissionBean> permissionBeans = new ArrayList<>();
    private boolean isCreator;
    // Position of the permission each pending toggle request changed, keyed by its row image.
    private final Map<ImageView, Integer> pendingTogglePositions = new HashMap<>();





    /**
     * Extra keys written here must match the ones read in initView.
     */
    public static void start(Activity activity,String titleName, int groupId, int[] colors, boolean isCreator) {
        Intent i = new Intent(activity, TeamManagementActicvity.class);
        i.putExtra("group_id", groupId);
        i.putExtra("group_name", titleName);
        i.putExtra("themeColors", colors);
        i.putExtra("is_creator", isCreator);
        activity.startActivity(i);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_management);
        initTitlebar();
        initView();
        // initData comes last because the presenter's callbacks write into mAdapter, which
        // initView creates.
        initData();
    }


    private void initTitlebar() {
        titleBar.setTitle(getString(R.string.team_manage));
        titleBar.setTitleLineVisible(false);
        titleBar.getRightImageView().setVisibility(View.GONE);
        titleBar.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {
            @Override
            public void rightClick() {

            }

            @Override
            public void leftClick() {
                finish();
            }
        });
    }


    private void initView() {

        // Missing extras fall back to group id -1 and creator mode; a missing theme color array
        // arrives as null and is passed on as is.
        groupId = getIntent().getIntExtra("group_id", -1);
        groupName = getIntent().getStringExtra("group_name");
        themeColors = getIntent().getIntArrayExtra("themeColors");
        isCreator = getIntent().getBooleanExtra("is_creator", true);
        teamName.setVisibility(isCreator ? View.VISIBLE : View.GONE);

        teamName.getInputEditText().setPadding(0, ScreenUtil.dip2px(this, 15), 0, 0);
        teamName.getInputEditText().setText(groupName);
        teamName.setFacusLineThemeColors(themeColors);
        // The team name is display-only: it is filled from the extras and its input is disabled.
        teamName.getInputEditText().setEnabled(false);

        mAdapter = new TeamManageAdapter(dataSource, themeColors, isCreator,new TeamManageAdapter.onClickLister() {
            @Override
            public void itemOnClick(User user) {

            }

            @Override
            public void itemOnClick(Team team) {

            }

            @Override
            public void authManageClick(User user) {
                //根据用户已有权限设置权限bean的勾选状态
                for (TeamPermissionBean bean : permissionBeans) {
                    // A permission is checked only when all of its mode bits are set in the
                    // member's aclCode. Mode 4 against code 6 gives 6 & 4 = 4 and is checked;
                    // against code 3 it gives 0 and is not.
                    if ((bean.getModeValue() & user.getAclCode()) == bean.getModeValue()) {
                        bean.setCheck(true);
                    }else {
                        bean.setCheck(false);
                    }
                }

                showTeamMoreAlert(user);
            }

            @Override
            public void teamMoreOnClick(Team team) {

            }

            @Override
            public void addUser() {

            }

            @Override
            public void addSubscription(Subscription subscription) {

            }
        });
        mRecyclerView.setAdapter(mAdapter);
        WrapContentLinearLayoutManager mLayoutManager = new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // No paging here; the whole member list arrives in one response.
        mRecyclerView.setAutoLoadMoreEnable(false);
        mRecyclerView.addItemDecoration(new LoadMoreItemDecoration(() -> {


        }));
    }


    private void initData() {
        mPresenter = new TeamManagePresenter(this, groupId);
        mPresenter.start();
    }


    private void showTeamMoreAlert(User user) {
        AuthBottomDialog dialog = new AuthBottomDialog(this);
        dialog.setClick(new AuthBottomDialog.ItemClick() {
            @Override
            public void onclickChange(ImageView img,int positon, boolean isSelect) {
                // The bean is updated before the request, so the auth built below already includes
                // this toggle.
                permissionBeans.get(positon).setCheck(isSelect);
                // A second toggle on the same image before its response arrives replaces the
                // stored position.
                pendingTogglePositions.put(img, positon);
                int auth = 0;
                // Starts from 0 and appends the modeValue of every checked bean, so the request
                // carries the whole permission set, not just the changed flag.
                for (TeamPermissionBean b:permissionBeans) {
                    if (b.isCheck()){
                        auth = AuthUtil.append(auth, b.getModeValue());
                    }
                }

                mPresenter.modifyTeamMember(img, auth, user);
            }

            @Override
            public void onDismissListener() {
                //dialog隐藏的时候，刷新列表
                mPresenter.getMemberList();
            }

            @Override
            public void removeClick() {
                XAlert.create(TeamManagementActicvity.this)
                        .setPositiveStyle(getString(R.string.team_remove_user_title), getString(R.string.team_remove_user_content), "取消", "确定", new XAlertCallback() {
                            @Override
                            public void onLeftButtonClick() {
                            }

                            @Override
                            public void onRightButtonClick(String... content) {
                                // On success removeSuccess reloads the list and dismisses this
                                // dialog.
                                mPresenter.removeTeamMember(user,dialog);
                            }

                        }).setCancellable(true).show();

            }
        }).setDataSource(permissionBeans).setThemeColors(themeColors).IsaddHeadItem(true, user).IsaddCancelItem(false).setOnTouchOutside(true).show();
    }

    @Override
    public void setUserData(List<User> patientInfoList) {
        mAdapter.setTeamUser(patientInfoList);
    }

    @Override
    public void setNoMoreData() {

    }

    @Override
    public void setUserCunt(int size) {
        mAdapter.setCount(size);
    }

    @Override
    public void setPermis(List<TeamPermissionBean> beans) {
        // clear and addAll keep the same list object, the one handed to dialogs through
        // setDataSource.
        permissionBeans.clear();
        permissionBeans.addAll(beans);
    }

    @Override
    public void removeSuccess(AuthBottomDialog dialog) {
        mPresenter.getMemberList();
        dialog.dismiss();
    }

    @Override
    public void modifySuccess(ImageView img, boolean isSuccess) {
        // Removing the entry on both outcomes keeps the map from holding images of answered
        // requests.
        Integer togglePosition = pendingTogglePositions.remove(img);
        if (isSuccess) {
            mPresenter.getMemberList();
        } else {
            // On failure the image and its bean are both flipped back, undoing the optimistic
            // change made in onclickChange. The bounds check skips the bean if setPermis has since
            // shortened the list.
            img.setSelected(!img.isSelected());
            if (togglePosition != null && togglePosition < permissionBeans.size()) {
                TeamPermissionBean bean = permissionBeans.get(togglePosition);
                bean.setCheck(!bean.isCheck());
            }

        }
    }
}
