/*
 * Drives the user-center tab. It inflates one layout, stacks a logged-in and a logged-out header
 * view in the same frame, shows one of them according to login state, and routes taps on menu rows
 * to other screens. Network data arrives through three RxJava requests (mall entry, credit balance
 * and certification status), and all their subscriptions go into one CompositeSubscription that
 * onDestroy unsubscribes. onResume calls refresh, so login state, the feedback badge, balance,
 * auth-menu visibility and certification status are re-read each time the tab resumes. The
 * fragment is registered with the default EventBus from onCreate to onDestroy and receives tab
 * messages on the main thread.
 */
package com.drarorel.dossier.medicalrecord.usercenter;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.drarorel.dossier.R;
import com.drarorel.dossier.dao.PushMessageDao;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.duiba.XslCreditActivity;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.medicalrecord.usercenter.more.AboutUsActivity;
import com.drarorel.dossier.medicalrecord.usercenter.more.MoreActivity;
import com.drarorel.dossier.medicalrecord.usercenter.more.TransitionUtility;
import com.drarorel.dossier.model.EventBusMessage.EventMessage;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.webview.XSLWebViewActivity;
import com.drarorel.usercenter.NewUserSystem;
import com.drarorel.usercenter.UserSystem;
import com.drarorel.usercenter.models.credits.BalanceInfo;
import com.drarorel.usercenter.models.credits.MallEntryInfo;
import com.drarorel.usercenter.network.UserCenterHttpClient;
import com.drarorel.usercenter.utils.NetworkUtil;
import com.drarorel.usercenter.utils.operators.UserCenterHttpRequestOperator;
import com.facebook.react.ReactPackage;
import com.google.gson.JsonObject;
import com.seltetro.migration.MigrationActivity;
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;
import com.welveza.business.module.ProjectInfo;
import com.welveza.cooperationRN.RNActivity;
import com.welveza.minions.wrapper.XslReactNativeInitializer;
import com.welveza.uniUtils.UniMpHelper;
import com.welveza.utils.PermissionUtils;
import com.welveza.utils.RxUtils;
import com.welveza.utils.XmlUtil;
import com.welveza.utils.statistics.MedChartDataAnalyzer;
import com.obleren.base.utils.ScreenUtil;
import com.obleren.kit.XslReactPackage;
import com.obleren.schedulelib.ScheduleActivity;
import com.obleren.xDesign.XToast;
import com.obleren.xDesign.scheme.XSLScheme;

import de.greenrobot.event.EventBus;

import io.dcloud.feature.sdk.Interface.IUniMP;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class UserCenterFragment extends Fragment {
    public static IUniMP unimp;
    private UserInfoItemListener infoItemListener;
    private View view;
    Unbinder unbinder;

    @BindView(R.id.usercenter_main_feedback)
    View feedBack;
    @BindView(R.id.usercenter_about_us)
    View aboutUs;
    @BindView(R.id.usercenter_main_qr_code)
    View qrCode;
    @BindView(R.id.usercenter_main_btn_apricot_blog)
    View apricotBlog;
    @BindView(R.id.case_discussion_group)
    View case_discussion_group;
    @BindView(R.id.usercenter_auth)
    View usercenter_auth;
    @BindView(R.id.usercenter_auth_pic)
    View usercenter_auth_pic;
    @BindView(R.id.usercenter_main_cert)
    View usercenter_main_cert;
    @BindView(R.id.my_schedule)
    View mySchedule;
    @BindView(R.id.my_revenue)
    View myRevenue;
    @BindView(R.id.usercenter_main_more)
    View usercenter_main_more;
    @BindView(R.id.usercenter_migration)
    View migration;

    private UserCenterLoginView userCenterLoginView;
    private UserCenterUnLoginView userCenterUnLoginView;

    private View feedbackTips;
    private PushMessageDao pushMessageDao;
    private TextView tvBalance;
    private TextView tvStatusCert;
    private ImageView userCenterSet;
    // 0 未认证 1 认证成功 2 认证失败
    private int certStatusValue = -1;
    private LinearLayout userCenterMarketView;
    /**
     * Collects the subscriptions of getMallEntry, getUserInfoStatus and getBalance so releaseSelf
     * can cancel them all with one call.
     */
    private CompositeSubscription compositeSubscription = new CompositeSubscription();
    /**
     * Pre-created so the market click handler has an object to test before any response arrives; a
     * successful mall-entry response replaces it.
     */
    private MallEntryInfo entryInfo = new MallEntryInfo();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pushMessageDao = new PushMessageDao();
        // Registered here and unregistered in onDestroy, so onEventMainThread receives messages
        // for the whole span between these two callbacks.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the root element's layout params are not resolved against
        // the container.
        view = inflater.inflate(R.layout.afdu_usercenter_main, null);
        // initView only needs the inflated view, so it can run before binding; it fills the fields
        // that are looked up by hand and creates both header views.
        initView();
        unbinder = ButterKnife.bind(this, view);
        infoItemListener = new UserInfoItemListener();
        // initData must follow initView because getMallEntry uses userCenterMarketView. Together
        // with refresh from onResume, the status request therefore runs twice when the fragment
        // first appears.
        initData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume keeps the header, badge, balance and certification label
        // current after returning from the screens opened by onClick.
        refresh();
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @OnClick({R.id.usercenter_main_cert, R.id.usercenter_main_more, R.id.my_schedule, R.id.my_revenue, R.id.usercenter_main_market,
            R.id.usercenter_main_feedback, R.id.usercenter_about_us, R.id.usercenter_auth_pic,
            R.id.usercenter_auth, R.id.usercenter_main_btn_apricot_blog, R.id.case_discussion_group, R.id.usercenter_migration})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.case_discussion_group:
                // 病历讨论组
                MedChartDataAnalyzer.trackClick("我页", "病历讨论组");
                RNActivity.start(getContext());
                break;
            case R.id.my_revenue:
                // 我的钱包
                MedChartDataAnalyzer.trackClick("我页", "我的钱包");
                UserSystemUtil.goRevenue(getActivity());
                break;
            case R.id.my_schedule:
                ScheduleActivity.start(getContext());
                break;
            case R.id.usercenter_about_us:
                Intent mIntentAboutUs = new Intent();
                mIntentAboutUs.setClass(getActivity(), AboutUsActivity.class);
                startActivity(mIntentAboutUs);
                break;
            case R.id.usercenter_auth:
            case R.id.usercenter_auth_pic:
                // Both auth ids share this branch. The React Native packages are set up with
                // XslReactPackage just before the identity screen opens, and without a connection
                // only a warning toast appears.
                if (NetworkUtil.getInstance(getActivity()).checkInternet()) {
                    List<ReactPackage> reactPackages = new ArrayList<>();
                    reactPackages.add(new XslReactPackage());
                    XslReactNativeInitializer.init(true, reactPackages);
                    UserSystem.goToIdentityAuthActivity(getActivity(), "", "0");
                    TransitionUtility.RightPushInTrans(getActivity());
                } else {
                    ToastWrapper.warn(R.string.common_check_network_failed);
                }
                break;
            case R.id.usercenter_main_btn_apricot_blog:
                openApricotBlogWebView();
                break;
            case R.id.usercenter_main_cert:
                // 认证
                if (certStatusValue == 0) {
                    NewUserSystem.goToRevenueIdCard(getActivity());
                } else {
                    NewUserSystem.goToCertificationCardView(getActivity());
                }
                break;
            case R.id.usercenter_main_feedback:
                //杏服小秘书
                MedChartDataAnalyzer.trackClick("我页", "杏服小秘书");
                // Clears the badge both on screen and in the stored flag that checkPushMessage
                // reads, so the next refresh does not show it again.
                if (feedbackTips.getVisibility() == View.VISIBLE) {
                    feedbackTips.setVisibility(View.GONE);
                    MySharedPreferences.setFeedBackMessageTip(false);
                }
                // Removes stored push messages keyed by the string "4" before the feedback
                // mini-program opens.
                pushMessageDao.deletePushMessage("4");
                // Both the granted and the denied callback open the same feedback mini-program, so
                // the permission result changes only what the user was asked, not what opens.
                PermissionUtils.checkStorageAndCamera(getActivity(), new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        UniMpHelper.openFeedbackUniMp();
                    }

                    @Override
                    public void onDenied() {
                        UniMpHelper.openFeedbackUniMp();
                    }
                });
                break;
            case R.id.usercenter_main_market:
                // 积分商城
                MedChartDataAnalyzer.trackClick("我页", "积分商城");
                // If an earlier mall-entry response supplied a non-empty action URI it is followed
                // at once; otherwise getMallEntry(true) fetches the entry and navigates from its
                // callback.
                if (null != entryInfo && !TextUtils.isEmpty(entryInfo.getActionUri())) {
                    XSLScheme.go(getContext(), entryInfo.getActionUri());
                } else {
                    getMallEntry(true);
                }
                break;
            case R.id.usercenter_main_more:
                MoreActivity.start(getActivity());
                break;
            case R.id.usercenter_migration:
                // 病历夹迁移
                Intent intent = new Intent();
                intent.setClass(getActivity(), MigrationActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 显示是否赠送的结果
     */
    public void showVerifyInvitationCodeResult(String code, int giftedScore) {
        XslCreditActivity.go(getActivity(), code, giftedScore);
    }

    /**
     * 释放自身，结束时调用
     */
    private void releaseSelf() {
        // In RxJava 1, unsubscribing stops delivery of pending responses, and anything added to
        // the composite afterwards is unsubscribed immediately.
        compositeSubscription.unsubscribe();
    }

    private void initView() {
        feedbackTips = view.findViewById(R.id.point_feedback);
        tvBalance = (TextView) view.findViewById(R.id.user_center_balance);
        tvStatusCert = (TextView) view.findViewById(R.id.status_cert);
        userCenterMarketView = (LinearLayout) view.findViewById(R.id.usercenter_main_market);
        FrameLayout fl_usercenter = (FrameLayout) view.findViewById(R.id.usercenter_main_fragment_layout);
        userCenterLoginView = new UserCenterLoginView(getActivity());
        userCenterUnLoginView = new UserCenterUnLoginView(getActivity());
        // Both header views sit in the same FrameLayout and overlap; updateCurrentShowView keeps
        // exactly one of them visible.
        fl_usercenter.addView(userCenterLoginView);
        fl_usercenter.addView(userCenterUnLoginView);
    }

    /**
     * 是否显示认证菜单
     */
    private void checkAuthView() {
        // The auth rows appear only when the project XML yields at least one ProjectInfo; a null
        // result and an empty list both hide them.
        List<ProjectInfo> projectInfos = XmlUtil.getProjectXML(getActivity());

        if (projectInfos == null || projectInfos.size() == 0) {
            usercenter_auth.setVisibility(View.GONE);
            usercenter_auth_pic.setVisibility(View.GONE);
        } else {
            usercenter_auth.setVisibility(View.VISIBLE);
            usercenter_auth_pic.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化加载的数据
     */
    private void initData() {
        // The placeholder reads as enabled until the first mall-entry response replaces it.
        entryInfo.setEnabled(true);
        getMallEntry(false);
        getUserInfoStatus();
    }

    /**
     * needGo is false for the background load from initData and true from the market click, where
     * a successful response also navigates to its action URI. Without network the market row is
     * only forced visible and nothing is requested. On success the row becomes VISIBLE when the
     * entry is enabled and INVISIBLE otherwise, which keeps its space. Errors show the throwable's
     * message as a toast.
     */
    private void getMallEntry(boolean needGo) {
        if (!NetworkUtil.isNetworkAvailable(getContext())) {
            userCenterMarketView.setVisibility(View.VISIBLE);
            return;
        }
        Subscription subscription = UserCenterHttpClient.getCreditsServicesInstance(getContext())
                .getMallEntry()
                .lift(new UserCenterHttpRequestOperator<MallEntryInfo>())
                .compose(RxUtils.applySchedulers())
                .subscribe(mallEntryInfo -> {
                    entryInfo = mallEntryInfo;
                    if (null != entryInfo) {
                        userCenterMarketView.setVisibility(entryInfo.isEnabled() ? View.VISIBLE : View.INVISIBLE);
                    }
                    if (needGo && null != entryInfo) {
                        XSLScheme.go(getContext(), entryInfo.getActionUri());
                    }
                }, throwable -> XToast.makeText(getContext(), throwable.getMessage()).show());
        compositeSubscription.add(subscription);
    }

    /**
     * Only certificationStatusValue is read from the response; a response without that key leaves
     * the stored value and the label unchanged. Example: a value of 2 is stored and
     * setCertStatusView shows the failure text in red.
     */
    private void getUserInfoStatus() {
        if (!NetworkUtil.isNetworkAvailable(getContext())) {
            userCenterMarketView.setVisibility(View.VISIBLE);
            return;
        }
        Subscription subscription = UserCenterHttpClient.getUserAccountServiceInstance(getContext())
                .getUserInfoStatus()
                .lift(new UserCenterHttpRequestOperator<JsonObject>())
                .compose(RxUtils.applySchedulers())
                .subscribe(jsonObject -> {
                    if (jsonObject.has("certificationStatusValue")) {
                        certStatusValue = jsonObject.get("certificationStatusValue").getAsInt();
                        setCertStatusView();
                    }
                }, throwable -> XToast.makeText(getContext(), throwable.getMessage()).show());
        compositeSubscription.add(subscription);
    }

    /**
     * Maps the stored status to text, colour and a left icon. Each icon's bounds are set to a 24dp
     * square because setCompoundDrawables draws drawables with their bounds exactly as given. A
     * value other than 0, 1 or 2 leaves the text and icon as they were, yet the label is still
     * made visible.
     */
    private void setCertStatusView() {
        switch (certStatusValue) {
            case 0:
                tvStatusCert.setText("未认证");
                tvStatusCert.setTextColor(getResources().getColor(R.color.xsl_black_alpha_30));
                Drawable drawable = getResources().getDrawable(R.drawable.icon_state_nothing);
                drawable.setBounds(0, 0, ScreenUtil.dip2px(getContext(), 24), ScreenUtil.dip2px(getContext(), 24));
                tvStatusCert.setCompoundDrawables(drawable, null, null, null);
                break;
            case 1:
                tvStatusCert.setText("认证成功");
                tvStatusCert.setTextColor(getResources().getColor(R.color.xsl_sub_green));
                drawable = getResources().getDrawable(R.drawable.icon_state_complete);
                drawable.setBounds(0, 0, ScreenUtil.dip2px(getContext(), 24), ScreenUtil.dip2px(getContext(), 24));
                tvStatusCert.setCompoundDrawables(drawable, null, null, null);
                break;
            case 2:
                tvStatusCert.setText("认证失败");
                tvStatusCert.setTextColor(getResources().getColor(R.color.xsl_sub_red));
                drawable = getResources().getDrawable(R.drawable.icon_state_remind_red);
                drawable.setBounds(0, 0, ScreenUtil.dip2px(getContext(), 24), ScreenUtil.dip2px(getContext(), 24));
                tvStatusCert.setCompoundDrawables(drawable, null, null, null);
                break;
        }
        tvStatusCert.setVisibility(View.VISIBLE);
    }

    /*
     * 页面刷新
     */
    public void refresh() {
        // Login state is applied first so the correct header is showing before the login view
        // refreshes. The balance and status requests that follow run independently, and their
        // responses can arrive in either order.
        updateCurrentShowView();
        checkPushMessage();
        if (userCenterLoginView != null) {
            userCenterLoginView.refresh();
        }

        getBalance();
        checkAuthView();
        getUserInfoStatus();
    }

    /**
     * 已登录时显示认证状态图标
     */
    private void getCredits() {
        if (UserSystemUtil.hasUserLogin()) {
            userCenterLoginView.showAuthorStatusIcon();
        }
    }

    /*
     * 更新页面显示处理
     */
    private void updateCurrentShowView() {
        // When logged out, a MainTabEventMessage of type 23 is posted on every refresh. This
        // fragment's own handler receives it but acts only on type 25.
        if (UserSystemUtil.hasUserLogin()) {
            userCenterLoginView.setVisibility(View.VISIBLE);
            userCenterUnLoginView.setVisibility(View.GONE);
        } else {
            EventBus.getDefault().post(new EventMessage.MainTabEventMessage(23));
            userCenterLoginView.setVisibility(View.GONE);
            userCenterUnLoginView.setVisibility(View.VISIBLE);
        }
    }

    private void checkPushMessage() {
        // The badge follows the stored flag that the feedback click clears; onEventMainThread can
        // show it between refreshes.
        if (MySharedPreferences.hasFeedBackMessage()) {
            feedbackTips.setVisibility(View.VISIBLE);
        } else {
            feedbackTips.setVisibility(View.GONE);
        }
    }

    /**
     * 获取积分
     */
    private void getBalance() {
        // Unlike the other two requests, this one shows a warning toast when offline, so it
        // repeats on each resume without a connection. A null BalanceInfo leaves the previous
        // balance text in place.
        if (!NetworkUtil.isNetworkAvailable(getContext())) {
            ToastWrapper.warn(R.string.common_check_network_failed);
            return;
        }
        Subscription subscription = UserCenterHttpClient.getCreditsServicesInstance(getContext())
                .getBalanceInfo()
                .lift(new UserCenterHttpRequestOperator<BalanceInfo>())
                .compose(RxUtils.applySchedulers())
                .subscribe(balanceInfo -> {
                    if (null != balanceInfo) {
                        tvBalance.setText(balanceInfo.getBalance());
                    }
                }, throwable -> XToast.makeText(getContext(), throwable.getMessage()).show());
        compositeSubscription.add(subscription);
    }

    /**
     * 查看杏林博客
     */
    private void openApricotBlogWebView() {
        // Opens a fixed blog address in the in-app web view without appending the session key,
        // with the share, menu and close buttons hidden and the progress bar shown.
        XSLWebViewActivity.Builder builder = new XSLWebViewActivity.Builder();
        builder.setURL("https://blog.medrecord.example/mobile")
                .setTitle(getActivity().getString(R.string.apricot_blog))
                .shouldAddSessionKey(false)
                .shouldShowShareButton(false)
                .shouldShowMenu(false)
                .shouldShowCloseButton(false)
                .shouldShowProgressBar(true);
        XSLWebViewActivity.WebViewOptions webViewOptions = builder.build();
        XSLWebViewActivity.go(getActivity(), XSLWebViewActivity.class, webViewOptions);
    }

    /**
     * 销毁时回收一些资源
     */
    @Override
    public void onDestroy() {
        // Subscriptions are released first so no response callback runs during teardown. Then the
        // login header is destroyed and dropped, and the EventBus unregistration balances the
        // register in onCreate.
        releaseSelf();

        if (userCenterLoginView != null) {
            userCenterLoginView.onDestroy();
            userCenterLoginView = null;
        }

        EventBus.getDefault().unregister(this);
        super.onDestroy();

    }

    /**
     * Called by EventBus on the main thread. Type 25 shows the feedback badge without setting the
     * stored flag, so if that flag is false the next refresh hides the badge again.
     */
    public void onEventMainThread(EventMessage.MainTabEventMessage message) {
        if (message.getType() == 25) {
            feedbackTips.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound fields and click listeners while the fragment itself may live on;
        // onCreateView binds again and stores a new Unbinder.
        unbinder.unbind();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Like onResume, onPause, onHiddenChanged and onViewCreated, this forwards the lifecycle
        // change to FragmentTrackHelper after the superclass call, for automatic fragment
        // tracking.
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
