package com.welveza.followup.quickreplay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Views;
import com.jasonhzx.dragsortlist.component.DragSortListAdapter;
import com.welveza.followup.R;
import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.domain.QuickReplyItem;
import com.welveza.followup.http.MedChartHttpClientNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QuickReplyPageActivityTest {

    /** Saves these replies, then opens the page as the chat's quick-reply menu does, once it lists them. */
    private static ActivityController<QuickReplyPageActivity> open(String patientId, String... replies) throws Exception {
        for (String text : replies) {
            QuickReplyItem reply = new QuickReplyItem();
            reply.setContent(text);
            HashMap<String, String> body = new HashMap<>();
            body.put("json", JSON.toJSONString(reply));
            MedChartHttpClientNew.getServiceInstance().updateQuickReply("saveFastReply", body).toBlocking().first();
        }
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        QuickReplyPageActivity.go(host, "FollowupChat", patientId, 3);
        ActivityController<QuickReplyPageActivity> page = Robolectric.buildActivity(QuickReplyPageActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        RecyclerView list = Views.first(page.get().getWindow().getDecorView(), RecyclerView.class);
        LocalApp.idleUntil(() -> list.getAdapter().getItemCount() == replies.length);
        return page;
    }

    @Test
    public void savedRepliesAreListedRemovedAndPickedIntoTheChat() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800000611", "secret11");
            QuickReplyPageActivity page = open("61", "Take your pills after meals.", "Please come fasting.").get();
            RecyclerView list = Views.first(page.getWindow().getDecorView(), RecyclerView.class);
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);

            View first = list.getChildAt(0);
            first.findViewById(R.id.fl_pre_delete).performClick();
            first.findViewById(R.id.fl_delete).performClick();
            LocalApp.idleUntil(() -> MedChartHttpClientNew.getServiceInstance().getQuickReplyList("61").toBlocking().first().getObj().size() == 1);
            List<QuickReplyItem> left = MedChartHttpClientNew.getServiceInstance().getQuickReplyList("61").toBlocking().first().getObj();

            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            list.getChildAt(0).findViewById(R.id.tv_name).performClick();
            assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
            assertEquals(left.get(0).getContent(), shadowOf(page).getResultIntent().getStringExtra(QuickReplyPageActivity.RESULT_CONTENT));
        }
    }

    @Test
    public void aDraggedOrderIsSavedWhenThePageCloses() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13700040008", "secret08");
            ActivityController<QuickReplyPageActivity> page = open("62", "first", "second");
            RecyclerView list = Views.first(page.get().getWindow().getDecorView(), RecyclerView.class);
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            // the drag of the second row over the first, as the list's touch helper reports it
            Field helper = DragSortListAdapter.class.getDeclaredField("touchHelper");
            helper.setAccessible(true);
            Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
            callback.setAccessible(true);
            ((ItemTouchHelper.Callback) callback.get(helper.get(list.getAdapter())))
                    .onMove(list, list.findViewHolderForAdapterPosition(1), list.findViewHolderForAdapterPosition(0));

            page.get().finish();
            page.pause();
            LocalApp.idleUntil(() -> "first".equals(MedChartHttpClientNew.getServiceInstance().getQuickReplyList("62").toBlocking().first().getObj().get(0).getContent()));
        }
    }
}
