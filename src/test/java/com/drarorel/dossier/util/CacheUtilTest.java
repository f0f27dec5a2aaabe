package com.drarorel.dossier.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.dao.MedicalRecord_AffixDao;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.model.MedicalRecord;
import com.seltetro.patient.model.DocLinkInfo;
import com.welveza.followup.model.MedicalRecord_Affix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;

/** Cache clean-up: uploaded files of records untouched for longer than the cache life are removed. */
@RunWith(RobolectricTestRunner.class)
public class CacheUtilTest {

    private static File file(String uid, String name) throws Exception {
        File f = new File(IOUtils.getExternalDirForRecord(), name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[]{1, 2, 3});
        MedicalRecord_Affix a = new MedicalRecord_Affix();
        a.setUid(uid);
        a.setMedicalrecorduid("old");
        a.setStatus("1");
        a.setFiletype("image");
        a.setFilepath(f.getAbsolutePath());
        a.setAttachmentuploadstatus("1");
        MedicalRecord_AffixDao.getInstance().insertMedicalRecord_Affix(a);
        return f;
    }

    @Test
    public void expiredUploadedFilesAreDeletedButCameraOriginalsStay() throws Exception {
        MedicalRecord r = MedicalRecord.newMedicalRecordWithUid("old");
        r.setStatus("1");
        r.setUpdateTime("2001-01-01 10:00:00");
        MedicalRecordDao.getInstance().insertMedicalRecord(r);
        File photo = file("a1", "photo.jpg");
        File original = file("a2", "c_photo.jpg");

        MySharedPreferences.setCacheLife(-1);
        CacheUtil.delExpiredCache();
        assertTrue(photo.exists());

        MySharedPreferences.setCacheLife(24L * 3600 * 1000);
        CacheUtil.delExpiredCache();
        assertFalse(photo.exists());
        assertTrue(original.exists());
        assertFalse(CacheUtil.shouldCheck());
    }

    @Test
    public void aLibraryDocumentIsDownloadedFromItsLink() throws Exception {
        DocLinkInfo link = new DocLinkInfo();
        link.setClassId(2);
        link.setDocId(15);
        link.setSuffix("pdf");
        link.setLink("https://files.example/doc/15/scan.pdf");
        String path = CacheUtil.getDocFilePath(2, 15, "scan", "pdf");

        assertEquals(AppUrls.DEFAULT_IMG_REDIRECT_ROOT + "?scene=medchart.casefolder.file&sourceUrl="
                        + URLEncoder.encode(link.getLink(), "UTF-8"),
                CacheUtil.getRealDownloadUrl(link, path));
    }
}
