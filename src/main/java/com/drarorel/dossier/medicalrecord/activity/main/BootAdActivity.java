/*
 * Shows a start-up advertisement image with a skip countdown, then routes the user to the next
 * screen. The image comes from a URL or local file path in the intent; a one-second Handler tick
 * counts down and then calls finishActivity(true), as does the skip button. Tapping the image
 * opens its action URL in a web view and freezes the countdown through the shared finishCountTime
 * flag, and returning from that page calls finishActivity(false). finishActivity picks the
 * destination from login state, the first-install flag and saved through-train settings.
 */
package com.drarorel.dossier.medicalrecord.activity.main;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.AccessControlActivity;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.activity.OpenPdActivity;
import com.drarorel.dossier.activity.ViewPagerActivity;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.db.ListDataSave;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.medicalrecord.usercenter.more.TransitionUtility;
import com.drarorel.dossier.medicalrecord.usercenter.shareprefer.AppUseStateShareService;
import com.drarorel.dossier.throughTrain.ThroughTrainActivity;
import com.drarorel.dossier.throughTrain.model.SectionsItems;
import com.drarorel.dossier.util.LogUtil;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.seltetro.patient.recordlist.folderPatient.FolderPatientActivity;
import com.seltetro.views.webview.MedclipsWebViewActivity;
import com.welveza.utils.glideUtil.XSLGlideUrls;
import com.welveza.utils.statistics.MedChartDataAnalyzer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BootAdActivity extends BaseActivity {

    public final static String BANNER_ID = "BANNER_Id";
    public final static String BANNER_ACTION = "BANNER_ACTION";
    public final static String BANNER_PATH = "BANNER_PATH";
    public final static String INSTALL_FIRST_TIME = "INSTALL_FIRST_TIME";
    public final static String CIRCLE_URL = "CIRCLE_URL";
    @BindView(R.id.ad_image)
    ImageView adImage;
    @BindView(R.id.skip_btn)
    Button skipBtn;

    private Handler handler;
    private Runnable runnable;
    /**
     * Seconds left; also reused as the request code when the advertised page is opened.
     */
    private int countTime = 5;
    private String bannerPath;
    private int bannerId;
    /**
     * Once true, the countdown tick returns without navigating, so it cannot move on again after a
     * skip or a tap.
     */
    private boolean finishCountTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boot_ad);
        ButterKnife.bind(this);
        handler = new Handler();
        init();
    }

    private void init() {
        bannerPath = getIntent().getStringExtra(BANNER_PATH);
        // -1 when no id is passed; the id is only reported to analytics.
        bannerId = getIntent().getIntExtra(BANNER_ID, -1);

        HashMap<String, Object> product = new HashMap<>();
        product.put("page", "开机曝光页");
        product.put("item_nid", String.valueOf(bannerId));
        MedChartDataAnalyzer.trackPageView(product);
        showAdImage(bannerPath);
    }

    @OnClick(R.id.skip_btn)
    void onClick() {
        finishCountTime = true;
        Map<String, Object> product = new HashMap<>();
        product.put("page", "开机曝光页");
        product.put("item_nid", String.valueOf(bannerId));
        product.put("description", "跳过开机页");
        MedChartDataAnalyzer.trackClick(product);
        finishActivity(true);
    }

    @OnClick(R.id.ad_image)
    void jumpToAdPage() {
        String bannerUrl = getIntent().getStringExtra(BANNER_ACTION);
        if (StringUtils.isBlank(bannerUrl)) {
            return;
        }
        finishCountTime = true;
        // The tick decrements after showing 0, so during the last second countTime is -1; a
        // negative request code would make startActivityForResult deliver no result, so it is
        // clamped to 0.
        countTime = Math.max(countTime, 0);
        Intent intent = new Intent(this, MedclipsWebViewActivity.class);
        intent.putExtra("url", bannerUrl);
        startActivityForResult(intent, countTime);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // countTime no longer changes once finishCountTime is set, so it still equals the request
        // code used when the page was opened.
        if (requestCode == countTime) {
            finishActivity(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void showAdImage(final String bannerPath) {
        LogUtil.d(BootAdActivity.class.getSimpleName(), "bannerPath=" + bannerPath);
        // Anything starting with http is loaded remotely into the view, and everything else is
        // decoded as a file path. A null path throws here.
        if (bannerPath.startsWith("http")) {
            XSLGlideUrls.loadImage(this, bannerPath)
                    .into(adImage);
        } else {
            adImage.setImageBitmap(BitmapFactory.decodeFile(bannerPath));
        }
        initCountDown();
    }

    /**
     * Trace from 5: the first tick runs at once and shows 5, then 4, 3, 2, 1 and 0 one second
     * apart, leaving countTime at -1; the next tick, about six seconds after start, calls
     * finishActivity(true).
     */
    private void initCountDown() {
        skipBtn.setText(getString(R.string.skip_by_seconds, countTime));
        runnable = () -> {
            if (finishCountTime) {
                return;
            }
            if (countTime > -1) {
                skipBtn.setText(getString(R.string.skip_by_seconds, countTime));
                handler.postDelayed(runnable, 1000);
                countTime--;
            } else {
                finishActivity(true);
            }
        };
        handler.post(runnable);
    }

    /**
     * Destinations are tried in order and the first match wins: the PD screen when that mode is on
     * and a user is logged in, the intro pager on first install, the access screen when nobody is
     * logged in, else the through-train routes below. animated is passed on to the transition
     * helper.
     */
    private void finishActivity(boolean animated) {
        if (AppUseStateShareService.getInstance().isOpenMyPD() && UserSystemUtil.hasUserLogin()) {
            Intent intent = new Intent();
            intent.setClass(this, OpenPdActivity.class);
            intent.putExtra("from_loading_activity", true);
            startActivity(intent);
            TransitionUtility.pushInTrans(this, animated);
            finish();
            return;
        }

        if (this.getIntent().getBooleanExtra(INSTALL_FIRST_TIME, false)) {
            Intent intent = new Intent();
            intent.setClass(this , ViewPagerActivity.class);
            intent.putExtra(ViewPagerActivity.isFromLoading , "0");
            startActivity(intent);
            TransitionUtility.pushInTrans(this, animated);
            finish();
            return;
        }
        if (!UserSystemUtil.hasUserLogin()) {
            Intent intent = new Intent(this, AccessControlActivity.class);
            intent.putExtra("from_loading_activity", true);
            startActivity(intent);
            TransitionUtility.pushInTrans(this, animated);
        } else {

            // Train flag not set opens the through-train setup; an empty project id or one
            // containing home leads to the main tab.
            if (!MySharedPreferences.getTrain()) {
                startActivity(new Intent(this, ThroughTrainActivity.class));
            } else if (TextUtils.isEmpty(MySharedPreferences.getTrainProjectId()) || MySharedPreferences.getTrainProjectId().contains("home")) {
                // When a circle URL was passed, this screen just closes instead of opening the
                // main tab.
                if (TextUtils.isEmpty(getIntent().getStringExtra(CIRCLE_URL))) {
                    Intent intent = new Intent(this, MainTabActivity.class);
                    intent.putExtra("isJump", true);
                    startActivity(intent);
                } else {
                    finish();
                }
            } else {
                // Uses the first saved section item, so the list must hold at least one entry or
                // get(0) throws; a non-empty folder URL opens in the web view, otherwise the
                // folder patient screen opens.
                List<SectionsItems> dataList = ListDataSave.getInstance(this, "mycasessp_directlist").getDataList("directlist_sections", SectionsItems.class);
                if (null != dataList.get(0).getExtra().getFolderUrl() && !"".equals(dataList.get(0).getExtra().getFolderUrl())) {
                    MedclipsWebViewActivity.start(this, dataList.get(0).getExtra().getFolderUrl(), "train");
                } else {
                    FolderPatientActivity.start(this, dataList.get(0).getExtra(), "train");
                }
            }
            TransitionUtility.pushInTrans(this, animated);
        }
        finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending countdown tick so it cannot run or navigate after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key without calling Activity.onKeyDown, so the default key
        // handling there does not run.
        return false;
    }
}
