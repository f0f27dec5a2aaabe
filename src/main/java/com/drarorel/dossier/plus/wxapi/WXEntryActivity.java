/*
 * Adds nothing of its own; all WeChat callback handling is inherited from WXCallbackActivity.
 */
package com.drarorel.dossier.plus.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {


}
