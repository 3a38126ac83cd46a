package com.torderix.newsdk.qrcode.dynamic.storage;

import java.io.File;

/**
 * The entry page of a core version, whose salted MD5 the version must match.
 */
public class SaltSource {
    final String path;

    public SaltSource(String path) {
        this.path = path;
    }

    public boolean isValid() {
        return path != null && new File(path).isFile();
    }
}
