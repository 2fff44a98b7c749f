/*
 * Copies one named entry out of a zip archive into a directory, as AppUtils does to take a native
 * library from the APK. Entries are scanned in order and only the first entry whose name matches
 * is written.
 */
package com.quamevik.countdown.Classes.Common;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {
    public static void extractFromZip(final String distFile, final String fileName, final String outputDir) throws IOException {
        ZipInputStream zis = new ZipInputStream(new FileInputStream(distFile));
        ZipEntry ze;
        try {
            // If no entry matches, the loop ends without writing anything and no exception is
            // raised, so callers must check the output themselves.
            while ((ze = zis.getNextEntry()) != null) {

                if (ze.isDirectory()) {
                    zis.closeEntry();
                    continue;
                }
                if (fileName.equals(ze.getName())) {
                    String file = ze.getName();
                    // Keeps only the last name component, for example "lib/x86/libimports.so"
                    // becomes "libimports.so"; on Android File.separator is "/", the same as the
                    // separator in zip entry names.
                    int index = file.lastIndexOf(File.separator);
                    if(index > -1) {
                        file = file.substring(index + 1, file.length());
                    }
                    copyStream(zis, outputDir + File.separator + file);
                    break;
                }
                zis.closeEntry();
            }
        } finally {
            zis.close();
        }
    }

    private static void copyStream(ZipInputStream is, final String outFile) throws IOException {

        // FileOutputStream truncates any existing file at this path before writing to it.
        BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(outFile));

        byte data[] = new byte[4096];
        int size;
        try {
            // Reading a ZipInputStream returns -1 at the end of the current entry, not of the
            // archive, so only the matched entry's bytes are copied.
            while ((size = is.read(data)) != -1) {
                fos.write(data, 0, size);
            }
        } finally {
            fos.close();
        }

    }
}
