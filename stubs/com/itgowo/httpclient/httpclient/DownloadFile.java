// Stand-in for itgowo's downloaded file (com.itgowo.httpclient). Working: a finished download that
// saveToFile moves into a folder under its own name.
package com.itgowo.httpclient.httpclient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DownloadFile {
    private final String name;
    private File file;

    public DownloadFile(String name, File file) {
        this.name = name;
        this.file = file;
    }

    public String getName() {
        return name;
    }

    public File getFile() {
        return file;
    }

    public void saveToFile(String dir) throws IOException {
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File target = new File(folder, name);
        if (!file.renameTo(target)) {
            try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            file.delete();
        }
        file = target;
    }
}
