/*
 * Shows a three-page swipeable intro pager and keeps a row of dot indicators and a login button in
 * step with the selected page. Each page is a SplashVideoFragment built from the same index of
 * three parallel arrays. The login button appears only on the last page and opens the login
 * screen. A local "login done" broadcast updates stored flags and pushes the user header to a
 * Flutter plugin. Whenever the activity starts with a user already logged in, it sets preference
 * flags, requests the direct-train result, then opens MainTabActivity and finishes, whether the
 * request succeeds or fails.
 */
package com.drarorel.dossier.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.videoLeakActivity.AudioServiceActivityLeak;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.throughTrain.model.ThroughTrainResult;
import com.drarorel.dossier.throughTrain.util.DirectTrainRequest;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.views.SplashVideoFragment;
import com.drarorel.usercenter.NewUserSystem;
import com.idlefish.flutterboost.FlutterBoost;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.welveza.utils.statistics.MedChartDataAnalyzer;
import com.obleren.cloudplugin.XSLUserInfoPlugin;

import java.lang.reflect.Method;

public class ViewPagerActivity extends BaseActivity {
    /**
     * The three arrays are parallel: entry i of each becomes the arguments of page i.
     * VIDEO_ARRAY.length alone sets the page count, the dot count and the last-page index, so the
     * other two arrays must be at least as long.
     */
    private static final String[] VIDEO_ARRAY = {
        "splash/splash_1.webp", "splash/splash_2.webp", "splash/splash_3.webp"
    };
    private static final int[] TEXT_ARRAY_RESOURCE = {
        R.drawable.splash_text_1, R.drawable.splash_text_2, R.drawable.splash_text_3
    };
    private static final int[] VIDEO_ARRAY_RESOURCE = {
        R.drawable.splash_1, R.drawable.splash_2, R.drawable.splash_3
    };
    /**
     * Compared against the launch extra. Only "1" is tested in this class, so any other value,
     * including a missing extra, takes the default path.
     */
    public static final String FROM_MORE_ACTIVITY = "1";
    public static final String FROM_LOADING_ACTIVITY = "0";
    /**
     * Despite its name, this holds the key of the launch extra, not a flag.
     */
    public static String isFromLoading = "loading";
    /**
     * Read once in onCreate. It is null when the extra is absent, and
     * FROM_MORE_ACTIVITY.equals(null) is simply false.
     */
    private String intentResource;

    private ViewPager awesomePager;
    private LinearLayout indicator;
    private TextView startBtn;
    private Context context;
    private BroadcastReceiver loginRegisterReceiver;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The activity is built on whatever context preventLeakOf returns, not on newBase
        // directly.
        super.attachBaseContext(AudioServiceActivityLeak.preventLeakOf(newBase));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the return from the login screen. A logged-in user always
        // ends in goMainTab, so the pager is left on either request outcome.
        if (UserSystemUtil.hasUserLogin()) {
            MySharedPreferences.setShowAD(true);
            MySharedPreferences.setJumpMain(true);
            MySharedPreferences.initNpsStatus();
            getTrainResult();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the login button each time a logged-in user resumes the activity, while the
        // direct-train request started in onStart is still pending.
        if (UserSystemUtil.hasUserLogin() && startBtn != null) {
            startBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lays content under the status bar and hides it, so the splash pages fill the screen.
        getWindow()
                .getDecorView()
                .setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
        // On Android P and later the window may extend into the display cutout. Earlier versions
        // try a hidden Window method by reflection, and any exception, such as the method being
        // absent, is swallowed, leaving the window unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(attributes);
        } else {
            try {
                Method addExtraFlagsMethod =
                        Window.class.getMethod("addExtraFlags", int.class);
                addExtraFlagsMethod.invoke(getWindow(), 0x00000700);
            } catch (Exception e) {
            }
        }
        // Must be set before initView, because initIndicator creates its ImageViews with this
        // context.
        context = this;
        intentResource = getIntent().getStringExtra(isFromLoading);
        // initView must run first: initListener dereferences startBtn and awesomePager, which
        // initView looks up.
        initView();
        initListener();
        registerLoginReceiver();
    }

    /** 初始化页面 */
    private void initView() {
        setContentView(R.layout.lodingpager);
        indicator = (LinearLayout) findViewById(R.id.viewpager_indicator);
        startBtn = (TextView) findViewById(R.id.btn_login);
        initIndicator();
        awesomePager = (ViewPager) findViewById(R.id.awesomepager);
        // Opened from the "more" screen with a user already logged in, the button is hidden
        // immediately instead of waiting for onResume.
        if (FROM_MORE_ACTIVITY.equals(intentResource)) {
            if (UserSystemUtil.hasUserLogin()) {
                startBtn.setVisibility(View.GONE);
            }
        }
    }

    /** 初始化点击事件 */
    private void initListener() {
        startBtn.setOnClickListener(
                view -> {
                    MedChartDataAnalyzer.trackClick("轮播页", "登录");
                    // The analytics click is recorded either way, but login opens only when alpha
                    // is exactly 1.0, compared as a float.
                    if (isCompletelyVisible(startBtn)) {
                        NewUserSystem.goToLoginActivity(ViewPagerActivity.this);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                });
        awesomePager.setOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        // Updates the dots before toggling the button and dots, so both reflect
                        // the new position.
                        setSelectedIndicator(position);
                        handleMenuVisibility(position);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {}

                    @Override
                    public void onPageScrolled(
                            int position, float positionOffset, int positionOffsetPixels) {}
                });
        // Each getItem call creates a fresh fragment. For example, position 2 gets
        // "splash/splash_3.webp", splash_text_3 and splash_3 under the three argument keys.
        FragmentPagerAdapter splashAdapter =
                new FragmentPagerAdapter(getSupportFragmentManager()) {
                    @Override
                    public Fragment getItem(int position) {
                        Fragment splashFragment = new SplashVideoFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("SPLASH_IMAGE_FILE_PATH", VIDEO_ARRAY[position]);
                        bundle.putInt("SPLASH_IMAGE_TEXT_ID", TEXT_ARRAY_RESOURCE[position]);
                        bundle.putInt("SPLASH_IMAGE_FILE_ID", VIDEO_ARRAY_RESOURCE[position]);
                        splashFragment.setArguments(bundle);
                        return splashFragment;
                    }

                    @Override
                    public int getCount() {
                        return VIDEO_ARRAY.length;
                    }
                };
        awesomePager.setAdapter(splashAdapter);
    }

    /** 登录菜单可见性处理 */
    private void handleMenuVisibility(int position) {
        // With three pages the last index is 2, so the button shows and the dots hide there, and
        // positions 0 and 1 do the reverse. Before the first page change, visibility comes from
        // the layout.
        if (position == VIDEO_ARRAY.length - 1) {
            startBtn.setVisibility(View.VISIBLE);
            indicator.setVisibility(View.GONE);

        } else {
            startBtn.setVisibility(View.GONE);
            indicator.setVisibility(View.VISIBLE);
        }
    }

    /** 初始化indicator */
    private void initIndicator() {
        // One params object is shared by every dot. The 10px side margins space the dots apart.
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 0, 10, 0);
        // Dot 0 starts selected to match the pager's initial page 0.
        for (int i = 0; i < VIDEO_ARRAY.length; i++) {
            ImageView imageView = new ImageView(context);
            if (i == 0) {
                imageView.setImageResource(R.drawable.viewpager_indicator_selected);
            } else {
                imageView.setImageResource(R.drawable.viewpager_indicator_unselected);
            }
            imageView.setLayoutParams(params);
            indicator.addView(imageView);
        }
    }

    /** 设置indicator */
    private void setSelectedIndicator(int index) {
        // Marks only the dot at index and clears the rest, so an index outside the child range
        // leaves every dot unselected. The casts hold because initIndicator adds only ImageViews.
        int imageViewSize = indicator.getChildCount();
        for (int i = 0; i < imageViewSize; i++) {
            if (i == index) {
                ((ImageView) indicator.getChildAt(i))
                        .setImageResource(R.drawable.viewpager_indicator_selected);
            } else {
                ((ImageView) indicator.getChildAt(i))
                        .setImageResource(R.drawable.viewpager_indicator_unselected);
            }
        }
    }

    private boolean isCompletelyVisible(View view) {
        return view.getAlpha() == 1.0f;
    }

    /**
     * When the launch extra is "1", this just finishes back to the caller. Otherwise it opens
     * AccessControlActivity first, so the user is not left with no screen.
     */
    public void finishActivity() {
        if (FROM_MORE_ACTIVITY.equals(intentResource)) {
            finish();
        } else {
            startActivity(new Intent(this, AccessControlActivity.class));
            finish();
        }
    }

    private void getTrainResult() {
        // Both callbacks ignore their argument and call goMainTab, so the result only delays
        // navigation until the request completes.
        new DirectTrainRequest(
                        new DirectTrainRequest.DirectTrainResult() {

                            @Override
                            public void getDirectTrainSuccess(ThroughTrainResult result) {
                                goMainTab();
                            }

                            @Override
                            public void getDirectTrainFail(Throwable e) {
                                goMainTab();
                            }
                        })
                .getDirectTrain();
    }

    private void goMainTab() {
        Intent intentMain = new Intent(ViewPagerActivity.this, MainTabActivity.class);
        // MainTabActivity receives intentResource -1 and isJump true.
        intentMain.putExtra("intentResource", -1);
        intentMain.putExtra("isJump", true);
        startActivity(intentMain);
        finish();
    }

    @Override
    public void onBackPressed() {
        finishActivity();
    }

    private void registerLoginReceiver() {
        // Registered with the application-level LocalBroadcastManager for the single
        // "xsl.usercenter.login.DONE" action, and unregistered in onDestroy.
        loginRegisterReceiver = new LoginRegisterReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("xsl.usercenter.login.DONE");
        LocalBroadcastManager.getInstance(XSLApplicationLike.getInstance())
                .registerReceiver(loginRegisterReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        awesomePager = null;
        // The receiver is null only if onCreate never reached registerLoginReceiver, and
        // unregistering is skipped then.
        if (loginRegisterReceiver != null) {
            LocalBroadcastManager.getInstance(XSLApplicationLike.getInstance())
                    .unregisterReceiver(loginRegisterReceiver);
        }
    }

    /**
     * As a non-static inner class it holds a reference to this activity, which is why onDestroy
     * unregisters it.
     */
    class LoginRegisterReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
            MySharedPreferences.setShowPrivacy(false);
            // Copies the stored last-modified value into the if-modified-since preference, and
            // clears the show-privacy flag just before.
            MySharedPreferences.setIfModifiedSince(MySharedPreferences.getLastModified());
            // Looks up the user-info plugin on the FlutterBoost engine and uses the cast result
            // directly to refresh the user header.
            XSLUserInfoPlugin xslUserInfoPlugin =
                    (XSLUserInfoPlugin)
                            FlutterBoost.instance()
                                    .getEngine()
                                    .getPlugins()
                                    .get(XSLUserInfoPlugin.class);
            xslUserInfoPlugin.invokeMethod(
                    "updateUserHeader", UserSystemUtil.getUserHeader(true), null);
        }
    }
}
