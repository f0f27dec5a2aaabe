package com.drarorel.dossier.medicalrecord.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.drarorel.dossier.R;
import com.drarorel.dossier.dao.GroupRelationShipDao;
import com.drarorel.dossier.dao.MedicalRecord_ManageGroupDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Tag editor: create, refuse bad names, rename, delete. */
@RunWith(RobolectricTestRunner.class)
public class EditTagActivityTest {

    private EditTagActivity save(Intent intent, String name) {
        ActivityController<EditTagActivity> c = Robolectric.buildActivity(EditTagActivity.class, intent).setup();
        EditTagActivity a = c.get();
        ((EditText) a.findViewById(R.id.edit_tag)).setText(name);
        a.findViewById(R.id.edit_tag_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    @Test
    public void createsTagThenRenamesAndDeletesIt() {
        MedicalRecord_ManageGroupDao dao = MedicalRecord_ManageGroupDao.getInstance();
        assertTrue(save(new Intent(), "Cardio").isFinishing());
        String uid = dao.findGroupUid("Cardio");
        assertFalse(uid.isEmpty());

        GroupRelationShipDao.getInstance().updateRelationship("rec-1", new String[]{uid}, "0");
        assertTrue(save(new Intent().putExtra("taguid", uid), "Heart").isFinishing());
        assertEquals("Heart", dao.findMedicalRecordGroup(uid).getGroupname());

        EditTagActivity a = Robolectric.buildActivity(EditTagActivity.class,
                new Intent().putExtra("taguid", uid)).setup().get();
        a.deleteTag();
        assertNull(dao.findMedicalRecordGroup(uid));
        assertEquals(0, GroupRelationShipDao.getInstance().getMedicalRecordGroupUIDs("rec-1").length);
    }

    @Test
    public void refusesDuplicateLongAndSeparatedNames() {
        save(new Intent(), "Lung");
        assertFalse(save(new Intent(), "Lung").isFinishing());
        assertEquals(RuntimeEnvironment_string(R.string.tag_exist), ShadowToast.getTextOfLatestToast());
        assertFalse(save(new Intent(), "abcdefghijk").isFinishing());
        assertEquals(RuntimeEnvironment_string(R.string.tag_name_too_long), ShadowToast.getTextOfLatestToast());
        assertFalse(save(new Intent(), "a,b").isFinishing());
        assertEquals(RuntimeEnvironment_string(R.string.tag_name_illegel), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savesAnEditedTagThatKeepsItsName() {
        save(new Intent(), "Renal");
        String uid = MedicalRecord_ManageGroupDao.getInstance().findGroupUid("Renal");
        assertTrue(save(new Intent().putExtra("taguid", uid), "Renal").isFinishing());
    }

    private static String RuntimeEnvironment_string(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }
}
