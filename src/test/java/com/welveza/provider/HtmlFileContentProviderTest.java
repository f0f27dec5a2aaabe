package com.welveza.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.robolectric.RuntimeEnvironment;

import com.obleren.base.utils.io.BaseIOPlusUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class HtmlFileContentProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void servesAFileUnderTheAppBaseDirReadOnly() throws Exception {
        File base = BaseIOPlusUtils.getBaseFileDir(RuntimeEnvironment.getApplication());
        File page = new File(base, "html/index.html");
        page.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(page)) {
            out.write("<p>hi</p>".getBytes(StandardCharsets.UTF_8));
        }
        ParcelFileDescriptor pfd = resolver.openFileDescriptor(
                Uri.parse(HtmlFileContentProvider.URI_PREFIX + page.getAbsolutePath()), "rw");
        byte[] buf = new byte[9];
        try (FileInputStream in = new FileInputStream(pfd.getFileDescriptor())) {
            assertEquals(9, in.read(buf));
        }
        assertEquals("<p>hi</p>", new String(buf, StandardCharsets.UTF_8));
    }

    @Test
    public void servesAPageNamedRelativeToTheAppBaseDir() throws Exception {
        File page = new File(BaseIOPlusUtils.getBaseFileDir(RuntimeEnvironment.getApplication()), "html/ward.html");
        page.getParentFile().mkdirs();
        java.nio.file.Files.write(page.toPath(), "<p>ward</p>".getBytes(StandardCharsets.UTF_8));
        ParcelFileDescriptor pfd = resolver.openFileDescriptor(Uri.parse(HtmlFileContentProvider.URI_PREFIX + "/html/ward.html"), "r");
        try (FileInputStream in = new FileInputStream(pfd.getFileDescriptor())) {
            byte[] buf = new byte[11];
            assertEquals(11, in.read(buf));
            assertEquals("<p>ward</p>", new String(buf, StandardCharsets.UTF_8));
        }
    }

    @Test
    public void refusesPathsThatLeaveTheAllowedRoots() throws Exception {
        File base = BaseIOPlusUtils.getBaseFileDir(RuntimeEnvironment.getApplication());
        File outside = File.createTempFile("secret", ".txt");
        for (String path : new String[]{outside.getAbsolutePath(),
                base.getAbsolutePath() + "/../../" + outside.getName()}) {
            try {
                resolver.openFileDescriptor(Uri.parse(HtmlFileContentProvider.URI_PREFIX + path), "r");
                fail("opened " + path);
            } catch (FileNotFoundException expected) {
            }
        }
    }
}
