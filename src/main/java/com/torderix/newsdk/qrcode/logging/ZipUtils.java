/*
 * Unpacks a zip file into a directory entry by entry, and reports success as a boolean instead of
 * throwing.
 */
package com.torderix.newsdk.qrcode.logging;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {
    /** Unpacks the zip into destDir; entries that would leave destDir fail the whole unpack. */
    public static boolean unzip(String zipPath, String destDir) {
        File dest = new File(destDir);
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath))) {
            // The trailing separator matters: for destDir /data/out, an entry that resolves to
            // /data/outside would pass a bare prefix test.
            String root = dest.getCanonicalPath() + File.separator;
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(dest, entry.getName());
                // Entries already written stay on disk when a later entry is refused.
                if (!out.getCanonicalPath().startsWith(root)) return false;
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // This creates the parent directory for file entries whose directory entry is
                // absent or comes later in the zip.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    while ((n = in.read(buffer)) > 0) os.write(buffer, 0, n);
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
