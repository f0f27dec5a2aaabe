package com.welveza.followup.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welveza.followup.domain.QuickReplyItem;
import com.welveza.followup.domain.groupnotification.FollowupGroupNotification;
import com.welveza.followup.domain.groupnotification.FollowupGroupNotificationMessage;
import com.welveza.followup.model.FollowupResource;
import com.welveza.followup.utils.UserSystemUtil;

import com.welveza.followup.application.XSLApplicationLike;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FollowupDaoTest {

    private FollowupDao dao;

    @Before
    public void start() {
        // as the app's start (ExtraWorkInitHelper.init) hands the application to the follow-up module
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        dao = FollowupDao.getInstance();
    }

    private static FollowupResource resource(int id, String name, String disease, int type, int status) {
        FollowupResource r = new FollowupResource();
        r.setId(id);
        r.setResourceName(name);
        r.setDiseaseName(disease);
        r.setContentType(type);
        r.setStatus(status);
        return r;
    }

    private static QuickReplyItem reply(int id, String title, String time) {
        QuickReplyItem item = new QuickReplyItem();
        item.setId(id);
        item.setTitle(title);
        item.setContent(title + " text");
        item.setCreateTime(time);
        item.setUserId(UserSystemUtil.getCurrentUserId());
        return item;
    }

    @Test
    public void educationResourcesAreFilteredSearchedAndRemovedById() {
        dao.insertFollowupResource(Arrays.asList(
                resource(1, "Diet after surgery", "gastritis", 2, 1),
                resource(2, "Walking plan", "diabetes", 2, 1),
                resource(3, "Plan resource", "diabetes", 1, 1),
                resource(4, "Not in library", "diabetes", 2, 0)));

        assertEquals(2, dao.loadFollowupResources(2, 1).size());
        // the search looks in the name and the disease, in library education only
        assertEquals(Collections.singletonList(2), ids(dao.searchPatientEducation("diab")));
        assertEquals(Collections.singletonList(1), ids(dao.searchPatientEducation("Diet")));

        dao.removeFollowResourceById(1);
        assertEquals(Collections.singletonList(2), ids(dao.loadFollowupResources(2, 1)));
        dao.removeFollowResourceByResourceType(2, 1);
        assertTrue(dao.loadFollowupResources(2, 1).isEmpty());
        assertEquals(1, dao.loadFollowupResources(1, 1).size());
    }

    @Test
    public void quickRepliesAreNewestFirstSearchedByTitleAndRemoved() {
        dao.insertSpeedyReply(new ArrayList<>(Arrays.asList(
                reply(1, "Fasting before the test", "2026-01-01 08:00"),
                reply(2, "Come back in a week", "2026-02-01 08:00"))));

        List<QuickReplyItem> all = dao.loadAllSpeedyReply();
        assertEquals("Come back in a week", all.get(0).getTitle());
        assertEquals(1, dao.searchSpeedyReplyByTitle("fasting").size());

        dao.removeQuickReplyById(2);
        assertEquals(1, dao.loadAllSpeedyReply().size());
        dao.clearSpeedyReply();
        assertTrue(dao.loadAllSpeedyReply().isEmpty());
    }

    @Test
    public void quickReplySearchFindsOnlyTheSignedInDoctorsReplies() {
        QuickReplyItem colleagues = reply(3, "Fasting from midnight", "2026-03-01 08:00");
        colleagues.setUserId("another-doctor");
        dao.insertSpeedyReply(new ArrayList<>(Arrays.asList(reply(1, "Fasting before the test", "2026-01-01 08:00"), colleagues)));

        List<QuickReplyItem> found = dao.searchSpeedyReplyByTitle("fasting");
        assertEquals(1, found.size());
        assertEquals("Fasting before the test", found.get(0).getTitle());
    }

    @Test
    public void groupNotificationsAreStoredListedAndRemoved() {
        FollowupGroupNotification group = new FollowupGroupNotification();
        group.setUID("g1");
        group.setPatients(new ArrayList<>());
        FollowupGroupNotificationMessage message = new FollowupGroupNotificationMessage();
        message.setContent("Clinic closed on Monday");
        group.setContent(message);
        group.setCreateTime(new Date());
        dao.insertGroupNotification(group);

        List<FollowupGroupNotification> stored = dao.loadGroupNotifications();
        assertEquals(1, stored.size());
        assertEquals("Clinic closed on Monday", stored.get(0).getContent().getContent());

        dao.removeGroupNotification("g1");
        assertTrue(dao.loadGroupNotifications().isEmpty());
    }

    private static List<Integer> ids(List<FollowupResource> list) {
        List<Integer> ids = new ArrayList<>();
        for (FollowupResource r : list) {
            ids.add(r.getId());
        }
        return ids;
    }
}
