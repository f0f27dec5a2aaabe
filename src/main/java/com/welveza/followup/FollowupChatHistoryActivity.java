package com.welveza.followup;

import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.welveza.followup.commonActivity.BrowseImageActivity;
import com.welveza.followup.common.BaseActivity;
import com.welveza.followup.dao.FollowupMessageDao;
import com.welveza.followup.followupChatPlus.followupChatMessage.BaseFollowupChatMessage;
import com.welveza.followup.utils.ImageUtil;
import com.welveza.followup.utils.RxUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

/**
 * Opens a chat picture full screen among all pictures of the conversation: the cached picture
 * messages of the follow-up key (or the patient) are paged through from the tapped one.
 */
public class FollowupChatHistoryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String followupMessageKey = getIntent().getStringExtra("followupMessageKey");
        String patientId = getIntent().getStringExtra("patientId");
        String messageId = getIntent().getStringExtra("messageId");
        addSubscription(Observable.fromCallable(() -> TextUtils.isEmpty(followupMessageKey)
                ? FollowupMessageDao.getInstance(this).loadImageMessages(patientId)
                : FollowupMessageDao.getInstance(this).loadImageMessagesByFollowupMessageKey(followupMessageKey))
                .compose(RxUtils.applySchedulers())
                .subscribe(messages -> {
                    showPictures(messages, messageId);
                    finish();
                }, throwable -> {
                    throwable.printStackTrace();
                    finish();
                }));
    }

    private void showPictures(List<BaseFollowupChatMessage> messages, String messageId) {
        ArrayList<String> urls = new ArrayList<>();
        int index = 0;
        for (BaseFollowupChatMessage message : messages) {
            JSONObject summary = JSONObject.parseObject(message.getSummary());
            String url = summary == null ? null : summary.getString("url");
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            if (String.valueOf(message.getId()).equals(messageId)) {
                index = urls.size();
            }
            urls.add(ImageUtil.getImgRedirectUrl(this, url));
        }
        if (!urls.isEmpty()) {
            BrowseImageActivity.go(this, urls, index, false);
        }
    }
}
