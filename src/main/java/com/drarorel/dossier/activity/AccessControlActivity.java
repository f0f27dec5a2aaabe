package com.drarorel.dossier.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.persistentconnection.socketcluster.SocketClusterEngine;
import com.drarorel.dossier.throughTrain.model.ThroughTrainResult;
import com.drarorel.dossier.throughTrain.util.DirectTrainRequest;
import com.drarorel.dossier.util.LogUtil;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.usercenter.NewUserSystem;
import com.idlefish.flutterboost.FlutterBoost;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.welveza.utils.statistics.MedChartDataAnalyzer;
import com.obleren.cloudplugin.XSLUserInfoPlugin;

public class AccessControlActivity extends BaseActivity {

    public static final String INTENT_GO_LOGIN = "goLogin";
	private TextView login;
	private BroadcastReceiver loginRegisterReceiver;
	private static final String INTENT_LOGIN_TOAST = "loginToast";
	private String loginToast;
	
	public static void start(Activity activity, boolean goLogin, String desc){
		Intent intent = new Intent(activity, AccessControlActivity.class);
		intent.putExtra(INTENT_GO_LOGIN, goLogin);
		if (!TextUtils.isEmpty(desc)) {
			intent.putExtra(INTENT_LOGIN_TOAST, desc);
		}
		activity.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// This runs before super.onCreate. finish() only marks the activity, so the rest of
		// onCreate still runs for a logged-in user.
		loginFinish();
		super.onCreate(savedInstanceState);
		
		if(savedInstanceState != null){
			LogUtil.e("************" + savedInstanceState);
		}
		
		initViews();
		initListener();
		registerLoginReceiver();
		judgeLoginState();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (UserSystemUtil.hasUserLogin()) {
			if (login != null) {
				login.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Every time a logged-in user starts this screen, the startup flags are set and the
	 * direct-train request goes out.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (UserSystemUtil.hasUserLogin()) {
			//App启动广告
			MySharedPreferences.setShowAD(true);
			MySharedPreferences.setJumpMain(true);
			MySharedPreferences.initNpsStatus();
			getTrainResult();
		}
	}

	private void getTrainResult() {
		// Both callbacks open the main tab, so a failed request still moves the user on.
		DirectTrainRequest helper = new DirectTrainRequest(new DirectTrainRequest.DirectTrainResult() {
			@Override
			public void getDirectTrainSuccess(ThroughTrainResult result) {
				goMainTab();
			}

			@Override
			public void getDirectTrainFail(Throwable t) {
				goMainTab();
			}
		});
		helper.getDirectTrain();
	}

	private void goMainTab() {
		Intent intent = new Intent(this, MainTabActivity.class);
		intent.putExtra("intentResource", -1);
		intent.putExtra("isJump", true);
		startActivity(intent);
		finish();
	}

	/**
	 * This closes the access screen at once when a user is already logged in.
	 */
	private void loginFinish() {
		if(UserSystemUtil.hasUserLogin()){
			finish();
		}
	}

	/**
	 * 根据Intent意图进行跳转和toast弹框
	 */
	private void judgeLoginState() {
		LogUtil.e("***************judgeLoginState");
		if (getIntent().hasExtra(INTENT_LOGIN_TOAST)) {
			loginToast = getIntent().getStringExtra(INTENT_LOGIN_TOAST);
		}
		if (getIntent().getBooleanExtra(INTENT_GO_LOGIN, false)) {
			UserSystemUtil.goToLoginActivity(this);
			if (!TextUtils.isEmpty(loginToast)) {
				// The toast is posted 100 ms later, after the login screen has been started.
				new Handler().postDelayed(() -> ToastWrapper.showText(loginToast, Gravity.CENTER), 100);
			}
		} else if(getIntent().hasExtra("fromOpenPdActivity")){
			if (UserSystemUtil.hasUserLogin()) {
				goMainTab();
			}
		}
	}

	private void initViews() {
		setContentView(R.layout.access_control_activity);

		login = (TextView) findViewById(R.id.access_control_login);
	}

	private void initListener() {
		login.setOnClickListener(v -> {
			MedChartDataAnalyzer.trackClick("门禁页", "登录");
			NewUserSystem.goToLoginActivity(AccessControlActivity.this);
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		});
	}

	private void registerLoginReceiver() {
		loginRegisterReceiver = new LoginRegisterReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("xsl.usercenter.login.DONE"); // 只有持有相同的action的接受者才能接收此广播
		// This is registered on the application context's LocalBroadcastManager, so only
		// in-process broadcasts with this action arrive. onDestroy must unregister it, or the
		// receiver outlives the activity.
		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(XSLApplicationLike.getInstance());
		broadcastManager.registerReceiver(loginRegisterReceiver, intentFilter); // 动态注册
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (loginRegisterReceiver != null) {
			LocalBroadcastManager.getInstance(XSLApplicationLike.getInstance()).unregisterReceiver(loginRegisterReceiver);
		}
	}

	class LoginRegisterReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			PushAutoTrackHelper.onBroadcastReceiver(this,context, intent);
			SocketClusterEngine.getInstance().reConnect();
			MySharedPreferences.setShowPrivacy(false);
			MySharedPreferences.setIfModifiedSince(MySharedPreferences.getLastModified());
			// This requires the FlutterBoost engine to be running with XSLUserInfoPlugin
			// registered.
			XSLUserInfoPlugin infoPlugin = (XSLUserInfoPlugin) FlutterBoost.instance().getEngine().getPlugins().get(XSLUserInfoPlugin.class);
			infoPlugin.invokeMethod("updateUserHeader",UserSystemUtil.getUserHeader(true),null);
		}
	};

	@Override
	public void onBackPressed() {
		// Back kills the whole process instead of finishing, so nothing stacked below this screen
		// survives.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

}
