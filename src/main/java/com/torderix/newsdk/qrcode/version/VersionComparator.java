/*
 * Orders VersionPojo objects by version string through VersionUtils.compare, as a raw Comparator
 * for code that sorts them.
 */
package com.torderix.newsdk.qrcode.version;

import com.torderix.newsdk.qrcode.dynamic.util.VersionUtils;

import java.util.Comparator;

public class VersionComparator implements Comparator {

    /**
     * Any exception, such as one from a null argument, gives -1; an argument that is not a
     * VersionPojo fails at the cast in compare, before this try is reached.
     */
    public int compareVersions(VersionPojo versionPojo, VersionPojo versionPojo1) {
        try {
            return VersionUtils.compare(versionPojo.getVersion(), versionPojo1.getVersion());
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareVersions((VersionPojo) o1, (VersionPojo) o2);
    }
}
