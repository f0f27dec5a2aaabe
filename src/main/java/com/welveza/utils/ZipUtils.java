/*
 * Writes a file or a whole directory tree into a ZipOutputStream, naming each entry by its path
 * below a base folder. ZipFolder opens the archive at a given path, adds the source under its own
 * name through ZipFiles, and always closes the archive. ZipFiles calls itself recursively to walk
 * directories.
 */
package com.welveza.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
        public static void ZipFolder(String srcFileString, String zipFileString) throws Exception {

                //创建ZIP
                ZipOutputStream outZip = new ZipOutputStream(new FileOutputStream(zipFileString));
                try {
                        //创建文件
                        File file = new File(srcFileString);

                        // A path with no parent uses "" as its base, so the entry name is the path
                        // itself.
                        ZipFiles(file.getParent() == null ? "" : file.getParent()+ File.separator, file.getName(), outZip);

                        //完成和关闭
                        outZip.finish();
                } finally {
                        outZip.close();
                }
        }

        public static void ZipFiles(String folderString, String fileString, ZipOutputStream zipOutputSteam) throws Exception {
                if(zipOutputSteam == null)
                        return;
                // folderString is concatenated directly, so it must end with a separator; for
                // example, "/data/app/" plus "databases/a.db".
                File file = new File(folderString+fileString);
                if (file.isFile()) {
                        ZipEntry zipEntry =  new ZipEntry(fileString);
                        FileInputStream inputStream = new FileInputStream(file);
                        try {
                                zipOutputSteam.putNextEntry(zipEntry);

                                int len;
                                // File contents are copied into the current entry in 4096-byte
                                // chunks.
                                byte[] buffer = new byte[4096];

                                while((len=inputStream.read(buffer)) != -1)
                                {
                                        zipOutputSteam.write(buffer, 0, len);
                                }
                        } finally {
                                inputStream.close();
                        }

                        zipOutputSteam.closeEntry();
                }
                else {
                        // list() returns null for a path that does not exist, so the length check
                        // below then throws NullPointerException.
                        String fileList[] = file.list();
                        //若文件夹为空
                        if (fileList.length <= 0) {
                                // An empty directory is kept as an entry whose name ends in a
                                // separator.
                                ZipEntry zipEntry =  new ZipEntry(fileString+File.separator);
                                zipOutputSteam.putNextEntry(zipEntry);
                                zipOutputSteam.closeEntry();
                        }

                        //若文件夹不为空
                        for (int i = 0; i < fileList.length; i++) {
                                // Child names are joined with "/", so "databases" plus the child
                                // "a.db" gives the entry "databases/a.db" under the same base
                                // folder.
                                ZipFiles(folderString, fileString+"/"+fileList[i], zipOutputSteam);
                        }
                }

        }
}
