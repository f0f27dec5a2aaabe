/*
 * Binds the user's WeChat account for withdrawals. A tap on the confirm button sends a WeChat
 * authorization request. The resulting code arrives as a "code" extra through onNewIntent.
 * commitCode then posts the code to the server on a background AsyncTask. On success,
 * onPostExecute shows the bind state, opens WithdrawActivity with the result and closes this
 * screen. On failure it shows the server's reason.
 */
package com.drarorel.dossier.plus.wxapi;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.followup.WithdrawActivity;
import com.drarorel.dossier.followup.domain.WeixinBindResult;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.plus.R;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welveza.followup.domain.HttpJsonResult;

public class WXOauthActivity extends BaseActivity implements View.OnClickListener {
    private View back;
    private Button oauth;
    private Context mContext;

    /**
     * Last started bind task; commitCode checks it so a second code is not sent while one is still
     * running.
     */
    private CommitCodeTask commitCodeTask;
    public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
    public static final String WEIXIN_SCOPE = "snsapi_userinfo";

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wxoauth_layout);
        mContext = this;
        initTitleBar();
        initView();
        initData();
        // initView and initTitleBar must run before initListener, because initListener
        // dereferences the back and oauth views they look up.
        initListener();
    }

    private void initTitleBar() {
        back = findViewById(R.id.back_title_back);
        TextView title = (TextView) findViewById(R.id.back_title_title);
        title.setText("提现说明");
    }


    public void initData() {
    }

    private void initView() {
        oauth = (Button) findViewById(R.id.wxOauth_confirm);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A missing or blank code is ignored, so other intents reaching this activity start no
        // request.
        String code = intent.getStringExtra("code");
        if (StringUtils.isNotBlank(code)) {
            commitCode(code);
        }
    }

    private void initListener() {
        back.setOnClickListener(this);
        oauth.setOnClickListener(this);
    }


    public void goWeiXinLogin() {
        // The API object is created on the first tap and reused on later taps.
        if (api == null) {
            api = WXAPIFactory.createWXAPI(this, WEIXIN_APP_ID, false);
        }
        if (!api.isWXAppInstalled()) {
            ToastWrapper.warn("请安装微信");
        } else {
            // Registration with the app id is done before every request, on the same api instance
            // that sends it.
            api.registerApp(WEIXIN_APP_ID);
            SendAuth.Req req = new SendAuth.Req();
            req.scope = WEIXIN_SCOPE;
            // WeChat echoes the state value back with its response, so the current user id travels
            // through the authorization round trip.
            req.state = UserSystemUtil.getCurrentUserId();
            api.sendReq(req);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.back_title_back:
                finish();
                break;
            case R.id.wxOauth_confirm:
                goWeiXinLogin();
                break;
        }
        // Runs for every click, including ids matched by neither case.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void commitCode(String code) {
        // Only a task that is still running blocks a new one; a finished task is simply replaced.
        if (commitCodeTask != null && commitCodeTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        commitCodeTask = new CommitCodeTask();
        commitCodeTask.execute(code);
    }


    private class CommitCodeTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs off the main thread; the raw JSON response string is handed to onPostExecute
            // unchanged.
            String res_json = HttpServese.bindWeixinId(params[0]);
            return res_json;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The empty braces create an anonymous subclass, so the WeixinBindResult type argument
            // is kept in the class's generic superclass signature.
            HttpJsonResult<WeixinBindResult> jsonResult = new HttpJsonResult<WeixinBindResult>(result) {
            };
            if (HttpJsonResult.isObjectResultSucess(result)) {
                WeixinBindResult weixinBindResult = jsonResult.getObj();
                if (weixinBindResult != null) {
                    // State "1" means newly bound and "2" means already bound; any other state
                    // shows no toast but still continues below.
                    if ("1".equals(weixinBindResult.getBoundState())) {
                        ToastWrapper.success("绑定成功");
                    } else if ("2".equals(weixinBindResult.getBoundState())) {
                        ToastWrapper.success("已经绑定");
                    }
                }
                // Reached on every successful result, even when the parsed object is null; that
                // null is passed on to WithdrawActivity.
                WithdrawActivity.go(mContext, weixinBindResult);
                finish();
            } else {
                ToastWrapper.faile(jsonResult.getReason());
            }
        }
    }
}
