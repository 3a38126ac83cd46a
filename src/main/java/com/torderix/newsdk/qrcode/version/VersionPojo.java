/*
 * Describes one stored module version: its version string, its path and an expected salted hash.
 * Instances sort by version through compareTo. verifyWithSalt compares that hash with one computed
 * by VersionRepository from the attached SaltSource, and keeps the verdict once a check has run.
 */
package com.torderix.newsdk.qrcode.version;

import androidx.annotation.NonNull;

import com.torderix.newsdk.qrcode.dynamic.storage.SaltSource;
import com.torderix.newsdk.qrcode.dynamic.storage.VersionRepository;
import com.torderix.newsdk.qrcode.dynamic.util.VersionUtils;
import com.torderix.newsdk.qrcode.logging.CheckUtil;
import com.torderix.newsdk.qrcode.logging.SdkUtils;
import com.torderix.newsdk.qrcode.logging.StatusIndicator;

public class VersionPojo implements Comparable {
    private String version;
    private String path;
    /**
     * The expected hash string used by verifyWithSalt; it is unrelated to Object.hashCode, which
     * this class leaves as identity.
     */
    private String hashCode;
    private String extra;
    private SaltSource source;
    /**
     * checked holds the last verdict; verified marks that a real check ran, so that verdict is
     * reused.
     */
    private boolean checked;
    private boolean verified;


    public VersionPojo() {
    }

    public VersionPojo(String version, String path, String hashCode, String extra) {
        this.version = version;
        this.path = path;
        this.hashCode = hashCode;
        this.extra = extra;
    }

    /**
     * If VersionUtils.compare throws, falls back to plain string order, where "1.10" sorts before
     * "1.9" and a null version compares as "null".
     */
    public int compareVersion(@NonNull VersionPojo versionPojo) {
        try {
            return VersionUtils.compare(version, versionPojo.version);
        } catch (Exception e) {
            e.printStackTrace();
            return String.valueOf(version).compareTo(String.valueOf(versionPojo.version));
        }
    }

    public String getVersion() {
        return version;
    }

    public void setSource(SaltSource source) {
        this.source = source;
    }

    public String getPath() {
        return path;
    }

    /**
     * Needs setSource first. With no source, or an invalid one, it returns false without setting
     * verified, so a later call made after setSource checks again. Once verified, the salted MD5
     * is not computed again.
     */
    public boolean verifyWithSalt() {
        if (verified) {
            return this.checked;
        } else {
            if (CheckUtil.isNull(source) || !source.isValid()) {
                checked = false;
            } else {
                // 加盐的md5,可能为空！
                String moduleMd5WithSalt = VersionRepository.computeSaltedMd5(source);
                SdkUtils.logDebug("MD5 WITH salt:   " + this.version + " -> " + StatusIndicator.toDisplay(moduleMd5WithSalt));
                // Both the computed value and hashCode must be non-empty; an empty expected hash
                // never matches.
                if (CheckUtil.allNotEmpty(new String[]{moduleMd5WithSalt, hashCode})) {
                    this.checked = StatusIndicator.isEqual(moduleMd5WithSalt, hashCode);
                } else {
                    this.checked = false;
                }
                this.verified = true;
                SdkUtils.logDebug("MD5 WITH salt check result :   " + checked);
            }
        }

        return this.checked;
    }

    @Override
    public int compareTo(@NonNull Object o) {
        return compareVersion((VersionPojo) o);
    }

    @Override
    public String toString() {
        return "VersionPojo{" +
                "version='" + version + '\'' +
                ", path='" + path + '\'' +
                ", hashCode='" + hashCode + '\'' +
                '}';
    }
}
