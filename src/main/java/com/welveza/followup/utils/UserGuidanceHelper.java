/*
 * Records per user which guidance prompts have been shown, as boolean flags keyed by a location
 * string such as CHAT_PAGE. neverByUser stays true until markAsDoneByUser sets the flag; apply
 * writes to disk asynchronously, but later reads see the new value at once.
 */
package com.welveza.followup.utils;

import android.app.Activity;
import android.content.SharedPreferences;

import com.welveza.followup.application.XSLApplicationLike;

/**
 * 用户引导过的位置记录在本地
 */
public class UserGuidanceHelper {
	/**
	 * 聊天
	 */
	public static final String CHAT_PAGE = "ChatPage";

	/**
	 * 保存到病历
	 */
	public static final String SAVE_FORM_TO_RECORD = "SaveFormToRecord";

	public static boolean neverByUser(String location) {
		SharedPreferences pref = XSLApplicationLike.getInstance().getSharedPreferences(keyForUser(), Activity.MODE_PRIVATE);
		return !pref.getBoolean(location, false);
	}

	public static void markAsDoneByUser(String location) {
		SharedPreferences pref = XSLApplicationLike.getInstance().getSharedPreferences(keyForUser(), Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean(location, true);
		edit.apply();
	}

	private static String keyForUser() {
		// Each user id gets its own preferences file, so flags set for one user do not apply to
		// another.
		return String.format("Section_%s", UserSystemUtil.getCurrentUserId());
	}
}
