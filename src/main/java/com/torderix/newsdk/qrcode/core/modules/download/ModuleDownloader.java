/*
 * Streams the body of an HTTP URL into a zip file named after the version inside the given
 * directory and returns that file. It throws IOException for any status other than 200 and for any
 * read or write failure.
 */
package com.torderix.newsdk.qrcode.core.modules.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a module zip to &lt;dir&gt;/&lt;version&gt;.zip.
 */
public class ModuleDownloader {
    public static File download(String zipUrl, String version, String dir) throws IOException {
        // For example, version "2.1" and dir "/m" give /m/2.1.zip, and an existing file with that
        // name is overwritten.
        File target = new File(dir, version + ".zip");
        target.getParentFile().mkdirs();
        HttpURLConnection connection = (HttpURLConnection) new URL(zipUrl).openConnection();
        try {
            // The status is checked before the output stream opens, so a refused request creates
            // no zip file.
            if (connection.getResponseCode() != 200) throw new IOException("HTTP " + connection.getResponseCode());
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            }
        } finally {
            connection.disconnect();
        }
        return target;
    }
}
