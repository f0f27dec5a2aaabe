/*
 * Shows a follow-up form in an in-app WebView and lets a logged-in user save it as an attachment
 * to a medical record. The static go methods send logged-out users to WebViewActivity, warn when
 * there is no network, and otherwise pass the title, URL, record, form type and flag as intent
 * extras. onCreate builds the WebView and top bar, then loadData either loads the URL directly or
 * fetches form info in the background. The fetched data is injected through JavaScript once the
 * page finishes loading. templateURL is set by either load path and read later by the save thread,
 * which writes three linked database rows and then opens EditNoteActivity.
 */
package com.drarorel.dossier.followup;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.dao.Chart_TimelineDao;
import com.drarorel.dossier.dao.Event_Attach_RDao;
import com.drarorel.dossier.dao.MedicalRecord_AffixDao;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.medicalrecord.usercenter.more.TransitionUtility;
import com.welveza.followup.model.Event_Attach_R;
import com.drarorel.dossier.model.MedicalRecord;
import com.welveza.followup.model.MedicalRecord_Affix;
import com.drarorel.dossier.util.MedclipsPropertyUtil;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.views.TopBarView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;
import com.welveza.followup.WebViewActivity;
import com.welveza.followup.domain.BaseJsonResult;
import com.welveza.followup.domain.ChatItem;
import com.welveza.followup.domain.FormInfo;
import com.welveza.followup.domain.FormJsonResult;
import com.welveza.followup.model.Chart_Timeline;
import com.welveza.followup.model.WebViewOptions;
import com.welveza.medchart.detail.model.DetailDataSource;
import com.welveza.medchart.detail.model.PatientNoteModel;
import com.welveza.medchart.patientnote.EditNoteActivity;
import com.welveza.utils.UserGuidanceHelper;
import com.welveza.utils.statistics.MedChartDataAnalyzer;

import java.util.ArrayList;
import java.util.List;

public class FormWebViewActivity extends BaseActivity {
	public final static String KEY_TITLE = "TITLE";
	public final static String KEY_URL = "URL";
	private static final String KEY_MEDICAL_RECORD = "MEDICAL_RECORD";
	private static final String KEY_FORM_TYPE = "FORM_TYPE";
	/**
	 * hasGetUrl() defaults this extra to true, so the title/URL overload of go, which never sets
	 * it, always takes the GetFormInfoTask path.
	 */
	private static final String KEY_HAS_GET_URL = "hasGetUrl";

	private Context context;
	private WebView webView;
	private TopBarView topBarView;
	/**
	 * Null until the first tap on the right button; each showPopupWindow call replaces it with a
	 * new window.
	 */
	private PopupWindow popupWindow;
	/**
	 * Read from the intent in initFormSaveView; getParcelableExtra gives null when go(title, url,
	 * context) started the activity, which keeps the save button hidden.
	 */
	private MedicalRecord medicalRecord;

	public static void go(String title, String url, Context context) {
		if (!UserSystemUtil.hasUserLogin()) {
			WebViewOptions options = new WebViewOptions();
			options.setTitle(title);
			options.setURL(url);
			WebViewActivity.openInternal(context, options);
		} else {
			// The network check runs only for logged-in users; logged-out users go to
			// WebViewActivity whether or not there is a connection.
			if (NetworkUtils.noNetworkConnection()) {
				ToastWrapper.warn(R.string.common_check_network_failed);
			} else {
				Intent intent = new Intent(context, FormWebViewActivity.class);
				intent.putExtra(KEY_TITLE, title);
				intent.putExtra(KEY_URL, url);
				context.startActivity(intent);
			}
		}
	}

	public static void go(ChatItem item, MedicalRecord medicalRecord, Context context, boolean hasGetUrl) {
		if (!UserSystemUtil.hasUserLogin()) {
			WebViewOptions options = new WebViewOptions();
			options.setTitle(item.getText());
			// Both branches pass the item link through convertToUnEditableFormUrl; loadData
			// converts the stored URL again before loading it.
			options.setURL(StringUtils.convertToUnEditableFormUrl(item.getLink()));
			WebViewActivity.openInternal(context, options);
		} else {
			if (NetworkUtils.noNetworkConnection()) {
				ToastWrapper.warn(context.getString(R.string.common_check_network_failed));
			} else {
				Intent intent = new Intent(context, FormWebViewActivity.class);
				intent.putExtra(KEY_TITLE, item.getText());
				intent.putExtra(KEY_URL, StringUtils.convertToUnEditableFormUrl(item.getLink()));
				intent.putExtra(KEY_MEDICAL_RECORD, medicalRecord);
				intent.putExtra(KEY_FORM_TYPE, item.getType());
				intent.putExtra(KEY_HAS_GET_URL, hasGetUrl);
				context.startActivity(intent);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: prepare sets context for later inflation, and initView must create
		// webView before loadData loads into it.
		prepare();
		initView();
		loadData();
	}

	private void prepare() {
		context = this;
	}

	private void initView() {
		setContentView(R.layout.form_web_view);

		initTitleBar();
	}

	private void initTitleBar() {
		LinearLayout layout = (LinearLayout)findViewById(R.id.web_view_container);
		// The WebView is built in code and added to the container; onDestroy detaches and destroys
		// this same instance.
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBlockNetworkImage(false);// 显示网络图片
		webView.getSettings().setUseWideViewPort(true);// 设置此属性，可任意比例缩放
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		topBarView = (TopBarView)findViewById(R.id.topbar);
		topBarView.setTitle(getTitleText());
		topBarView.setRightVisible(false);
		topBarView.setRightImageBackground(R.drawable.title_bar_record_detail_more_btn);
		topBarView.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {

			@Override
			public void rightClick() {
				// The right button toggles the menu: a tap while it is showing dismisses it
				// instead of opening a second one.
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				} else {
					showPopupWindow(topBarView.getRightImageView());
					MedChartDataAnalyzer.trackClick("量表详情页", "设置");
				}
			}

			@Override
			public void leftClick() {
				finish();
			}
		});
		initFormSaveView();
	}

	private void initFormSaveView() {
		// This runs inside initTitleBar, so medicalRecord is set before any save can be triggered.
		medicalRecord = (MedicalRecord)getIntent().getParcelableExtra(KEY_MEDICAL_RECORD);
		if (shouldShowSaveBtn()) {
			topBarView.setRightImageViewVisible(true);
			showGuide();
		} else {
			topBarView.setRightImageViewVisible(false);
		}
	}

	private boolean shouldShowSaveBtn() {
		// Example: "...?m=getFormValue&id=1" with form type 0 hides the button, while the same URL
		// with type 9 and a record present shows it.
		String url = getUrl();
		// A medical record must be present. Form type 9 then shows the button whatever the URL
		// is; otherwise the URL must not be a getFormValue view. Requires the URL extra to be set.
		return (!url.contains("m=getFormValue") && !url.contains("/form/getFormValue?")
				|| getFormType() == 9) && medicalRecord != null;
	}

	private void showGuide() {
		// onDestroy marks the same key as done, so the guide is recorded as done after one visit
		// even when the overlay is never tapped.
		if (UserGuidanceHelper.neverByUser("SaveFormToRecord")) {
			// The overlay is added to the window's decor view, so it covers the whole screen,
			// including the top bar, until it is tapped.
			final ViewGroup container = (ViewGroup)getWindow().getDecorView();
			final View view = LayoutInflater.from(context).inflate(R.layout.save_form_guide, null);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			container.addView(view, params);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					container.removeView(view);
					UserGuidanceHelper.markAsDoneByUser("SaveFormToRecord");
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
				}
			});
			MedChartDataAnalyzer.trackPageView("浮层引导页", null, "量表详情页");
		}
	}

	private void saveToMedical(final MedicalRecord medicalRecord) {
		ProgressDialogWrapper.showDialog(this, StringUtils.EMPTY_STRING, getResources().getString(R.string.saving));
		// Database writes run off the UI thread; every UI change after this point is posted back
		// with runOnUiThread.
		new Thread(new Runnable() {
			public void run() {
				// templateURL is still null if GetFormInfoTask has not finished, and blank if the
				// form fetch failed; both cases end in notifyUpdateMedicalFail.
				String uploadUrl = templateURL;
				if (StringUtils.isNotBlank(uploadUrl)) {
					if (uploadUrl.contains("formWithJinShuJu")) {
						// Example: "a/formWithJinShuJu/F1/S2/view" splits into five parts; index 2
						// gives formId=F1 and index 3 gives serialNumber=S2. The URL needs at
						// least three "/"-separated parts.
						String[] last = templateURL.split("/");
						uploadUrl = MedclipsPropertyUtil.getInstance().getGoldDataFormat() + "?formId="
						+ last[last.length - 3] + "&serialNumber=" + last[last.length - 2];
					}
					saveMedicalRecord_Affix(uploadUrl, medicalRecord);
				} else {
					notifyUpdateMedicalFail();
				}
			}
		}).start();
	}

	/**
	 * Called from the save thread, so dismissing the dialog and showing the toast are posted to
	 * the UI thread.
	 */
	private void notifyUpdateMedicalFail() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ProgressDialogWrapper.dismissLoading();
				ToastWrapper.faile(R.string.common_save_fail);
			}
		});
	}

	/**
	 * 保存病历附件
	 * 
	 * @param fileUrl
	 */
	public void saveMedicalRecord_Affix(String fileUrl, MedicalRecord medicalRecord) {
		// Runs on the save thread. Within this class it is reached only through the popup, which
		// appears only when shouldShowSaveBtn found a non-null record.
		String mrUid = medicalRecord.getUid();
		// Two fresh UUIDs link the rows: the affix row carries affix_uid, the link row pairs
		// event_uid with affix_uid, and the timeline row is keyed by event_uid.
		String event_uid = SystemUtils.generateUUID();
		String affix_uid = SystemUtils.generateUUID();
		insertMedicalRecordAffix(fileUrl, mrUid, affix_uid);
		insertEventAttachR(mrUid, event_uid, affix_uid);
		// The timeline row goes in last; getNoteType reads existing timeline rows, so the new one
		// does not affect its own type.
		insertChartTimeline(event_uid, mrUid);
		DetailDataSource source = new DetailDataSource();
		// The update is subscribed with no callbacks, so its result and any error are not observed
		// here.
		source.updateVersionByStatus(mrUid).subscribe();
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ProgressDialogWrapper.dismissLoading();
			}
		});
		// This is called on the save thread, right after the dialog dismissal is posted to the UI
		// thread.
		jumpToEditNoteActivity(event_uid);
	}

	private void insertMedicalRecordAffix(String fileUrl, String mrUid, String affix_uid) {
		MedicalRecord_Affix medicalRecord_Affix = new MedicalRecord_Affix();
		// Fields this form attachment does not use are stored as empty strings; the status codes
		// below are written as fixed literals.
		medicalRecord_Affix.setTimetag("");
		medicalRecord_Affix.setAttachtype("");
		medicalRecord_Affix.setAttachtag("");
		medicalRecord_Affix.setFiledescription("");
		medicalRecord_Affix.setFilesize("");
		medicalRecord_Affix.setFilepath(fileUrl);
		medicalRecord_Affix.setFiletype("form");
		medicalRecord_Affix.setFiletitle(getTitleText());
		medicalRecord_Affix.setTimelength("");
		// createtime and updatetime come from two separate calls, so they can differ if the clock
		// ticks between them.
		medicalRecord_Affix.setCreatetime(TimeUtil.gettimeYMDkkms());
		medicalRecord_Affix.setUpdatetime(TimeUtil.gettimeYMDkkms());
		medicalRecord_Affix.setStatus("1");
		medicalRecord_Affix.setMedicalrecorduid(mrUid);
		medicalRecord_Affix.setUid(affix_uid);
		medicalRecord_Affix.setUserid(UserSystemUtil.getCurrentUserId());
		medicalRecord_Affix.setAttachmentuploadstatus("1");
		medicalRecord_Affix.setUploadstatus("0");
		medicalRecord_Affix.setEditstatus("12");
		MedicalRecord_AffixDao.getInstance().insertMedicalRecord_Affix(medicalRecord_Affix);
	}

	private void insertEventAttachR(String mrUid, String event_uid, String affix_uid) {
		Event_Attach_R event_Attach_R = new Event_Attach_R();
		event_Attach_R.setMedicalrecorduid(mrUid);
		event_Attach_R.setEventuid(event_uid);
		event_Attach_R.setAttachuid(affix_uid);
		event_Attach_R.setChanged();
		Event_Attach_RDao.getInstance().insertEvent_Attach_R(event_Attach_R);
	}

	private void insertChartTimeline(String event_uid, String mrUid) {
		// Skips the insert when a row with this uid exists; because event_uid is a fresh UUID, the
		// row is normally absent.
		if (Chart_TimelineDao.getInstance().findId(event_uid) != null) {
			return;
		}
		Chart_Timeline chart_Timeline = new Chart_Timeline();
		chart_Timeline.setUid(event_uid);
		chart_Timeline.setMedicalrecorduid(mrUid);
		chart_Timeline.setItemcontent("");
		chart_Timeline.setItemtag("");
		chart_Timeline.setItemtype(getNoteType());
		chart_Timeline.setItemnumorder("0");
		chart_Timeline.setChanged();
		Chart_TimelineDao.getInstance().insertChart_Timeline(chart_Timeline);
	}

	private void loadData() {
		// With the default true, the URL is treated as an API endpoint returning form info rather
		// than a page to show directly.
		if (hasGetUrl()) {
			new GetFormInfoTask().execute();
		} else {
			// On this path the save uses the raw URL, while the WebView loads the converted form
			// of it.
			templateURL = getUrl();
			webView.loadUrl(StringUtils.convertToUnEditableFormUrl(getUrl()));
			JSHookAop.loadUrl(webView, StringUtils.convertToUnEditableFormUrl(getUrl()));
		}
	}

	private void jumpToEditNoteActivity(String event_uid) {
		Intent intent = new Intent();
		intent.setClass(this, EditNoteActivity.class);
		intent.putExtra("uid", medicalRecord.getUid());
		intent.putExtra("event_uid", event_uid);
		intent.putExtra("isFollowupSaveContent", true);
		// The transition is applied before startActivity launches the note editor.
		TransitionUtility.LeftPushInTrans(FormWebViewActivity.this);
		startActivity(intent);
	}

	/**
	 * onPreExecute shows the loading dialog on the UI thread, doInBackground performs the HTTP
	 * fetch, and onPostExecute updates the WebView back on the UI thread.
	 */
	private class GetFormInfoTask extends AsyncTask<Void, Void, FormInfo> {

		@Override
		protected FormInfo doInBackground(Void... params) {
			String responseString = HttpServese.getFollowupForm(getUrl());
			// An invalid response yields an empty FormInfo rather than null, so onPostExecute can
			// call its getters without a null check.
			if (BaseJsonResult.isValid(responseString)) {
				return FormJsonResult.parse(responseString).getObj();
			} else {
				return new FormInfo();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ProgressDialogWrapper.showLoading(FormWebViewActivity.this);
		}

		@Override
		protected void onPostExecute(FormInfo formInfo) {
			super.onPostExecute(formInfo);
			templateURL = formInfo.getTemplateURL();
			final String viewJson = formInfo.getViewJson();
			final String data = formInfo.getData();
			// A blank template URL leaves the page empty and templateURL blank, so a later save
			// attempt fails.
			if (StringUtils.isBlank(templateURL)) {
				ProgressDialogWrapper.dismissLoading();
				ToastWrapper.warn(R.string.common_check_network_failed);
				return;
			}
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					// data and viewJson are concatenated raw into a JavaScript call. For example,
					// data "{a:1}" and viewJson "[]" give "javascript:autoFunction({a:1},[])", and
					// a null string becomes the literal null.
					String urlStr = "javascript:autoFunction(" + data + "," + viewJson + ")";
					webView.loadUrl(urlStr);
					JSHookAop.loadUrl(webView, urlStr);
					ProgressDialogWrapper.dismissLoading();
				}
			});
			webView.getSettings().setJavaScriptEnabled(true);
			webView.loadUrl(StringUtils.convertToUnEditableFormUrl(templateURL));
			JSHookAop.loadUrl(webView, StringUtils.convertToUnEditableFormUrl(templateURL));
		}
	}

	/**
	 * Returns 0 when the extra is absent; only 9 has special meaning, in shouldShowSaveBtn.
	 */
	private int getFormType() {
		return getIntent().getIntExtra(KEY_FORM_TYPE, 0);
	}

	private boolean hasGetUrl() {
		return getIntent().getBooleanExtra(KEY_HAS_GET_URL, true);
	}

	private String getTitleText() {
		return getIntent().getStringExtra(KEY_TITLE);
	}

	private String getUrl() {
		return getIntent().getStringExtra(KEY_URL);
	}

	private String getNoteType() {
		// A model is built for each grouped timeline row, but only whether the list is empty
		// decides the result: empty gives the first-diagnosis label, otherwise the
		// repeat-diagnosis label.
		List<Chart_Timeline> list = Chart_TimelineDao.getInstance().findAllGroup_Attachtype(medicalRecord.getUid(), false);
		List<PatientNoteModel> models = new ArrayList<>();
		for (Chart_Timeline chart_Timeline : list) {
			models.add(PatientNoteModel.init(chart_Timeline, medicalRecord));
		}
		if (models.isEmpty()) {
			return getString(R.string.first_diagnosis);
		}
		return getString(R.string.repeat_diagnosis);
	}

	/**
	 * Written on the UI thread by loadData or GetFormInfoTask and read on the save thread in
	 * saveToMedical.
	 */
	private String templateURL;

	@Override
	protected void onDestroy() {
		UserGuidanceHelper.markAsDoneByUser("SaveFormToRecord");
		if (webView != null) {
			// JavaScript is turned off and the view is detached from its parent before destroy, so
			// the container no longer holds a destroyed WebView.
			webView.getSettings().setJavaScriptEnabled(false);
			ViewGroup parent = (ViewGroup)webView.getParent();
			if (parent != null) {
				parent.removeView(webView);
			}
			webView.removeAllViews();
			webView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * 显示弹层菜单
	 *
	 * @param anchor
	 */
	private void showPopupWindow(View anchor) {
		View contentView = LayoutInflater.from(context).inflate(R.layout.followup_form_save_popup_window, null);
		TextView save2Medical = (TextView)contentView.findViewById(R.id.save_to_medical_record);
		// Focusable and outside-touchable with a background drawable, so a touch outside the popup
		// can dismiss it.
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(anchor, 0, 0);
		save2Medical.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Passes the record field read in initFormSaveView; the popup is dismissed right
				// away while the save continues on its own thread.
				saveToMedical(medicalRecord);
				MedChartDataAnalyzer.trackClick("量表详情页", "保存到病历");
				popupWindow.dismiss();
				SensorsDataAutoTrackHelper.trackViewOnClick(view);
			}
		});
	}

}
