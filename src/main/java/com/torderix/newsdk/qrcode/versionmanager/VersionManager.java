/*
 * Keeps the single set of known module versions and chooses which one to run. loadVersions fills
 * the queue once from VersionRepository, moving status from 0 through 1 to 2, or to -1 if nothing
 * was loaded. findLatestValidVersion and findNextVersion throw unless status is 2; each walks the
 * queue to the first entry that passes VersionPojo.verifyWithSalt and records it as
 * currentVersion. addModule adds a newly installed module, updates the latest and fallback
 * markers, and sorts the queue again.
 */
package com.torderix.newsdk.qrcode.versionmanager;

import com.torderix.newsdk.qrcode.manager.api.ModuleType;
import com.torderix.newsdk.qrcode.modules.local.ModuleInfo;
import com.torderix.newsdk.qrcode.dynamic.storage.VersionRepository;
import com.torderix.newsdk.qrcode.dynamic.util.VersionQueue;
import com.torderix.newsdk.qrcode.dynamic.util.VersionUtils;
import com.torderix.newsdk.qrcode.version.VersionPojo;
import com.torderix.newsdk.qrcode.logging.CheckUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 版本管理.
 */
public class VersionManager {
    /**
     * 0 before loading, 1 during loadVersions, 2 when versions were loaded, -1 when the repository
     * returned none.
     */
    private int status = 0;
    private Set<VersionPojo> versions = new HashSet<>();
    /**
     * The ordered candidates walked with head() and next(); addModule sorts it again through
     * sortAndStore.
     */
    private VersionQueue<VersionPojo> versionQueue = new VersionQueue<>();
    private VersionPojo currentVersion;
    private VersionPojo latestVersion;
    /**
     * Cleared by addModule once a strictly higher version is added.
     */
    private VersionPojo fallbackVersion;

    private VersionManager() {
    }

    /**
     * Drains the queue into a list with peek and remove, sorts it by VersionPojo.compareTo in
     * ascending version order, and re-adds the entries in that order. A null or empty queue is
     * left as it is. Being static synchronized, sorts of any queue are serialised on the class
     * lock.
     */
    public static synchronized void sortAndStore(VersionQueue<VersionPojo> versionPojoVersionQueue) {
        if (CheckUtil.isNull(versionPojoVersionQueue) || versionPojoVersionQueue.isEmpty()) {
            return;
        }
        List<VersionPojo> versionPojoList = new ArrayList<>();
        while (!versionPojoVersionQueue.isEmpty()) {
            versionPojoList.add(versionPojoVersionQueue.peek());
            versionPojoVersionQueue.remove();
        }
        VersionPojo[] pojoArray = new VersionPojo[versionPojoList.size()];
        for (int i = 0; i < pojoArray.length; i++) {
            pojoArray[i] = versionPojoList.get(i);
        }
        Arrays.sort(pojoArray);
        for (VersionPojo versionPojo : pojoArray) {
            versionPojoVersionQueue.add(versionPojo);
        }
    }


    /**
     * Reads the module's version info string through ModuleType and parses it with
     * VersionRepository; a null module gives null.
     */
    public static VersionPojo toVersionPojo(ModuleInfo installedModule) {
        if (CheckUtil.isNull(installedModule)) {
            return null;
        }
        String type = ModuleType.getVersionInfo(installedModule);
        return VersionRepository.parseVersion(type);
    }

    /**
     * Holder idiom: INSTANCE is built on the first call, when the JVM initialises InstanceHolder.
     */
    public static final VersionManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public int getStatus() {
        return status;
    }

    /**
     * A module whose version cannot be parsed is ignored. Compare failures are printed and leave
     * the markers unchanged.
     */
    public void addModule(ModuleInfo moduleInfo) {
        VersionPojo version = toVersionPojo(moduleInfo);
        if (CheckUtil.isNull(version)) return;
        try {
            if (CheckUtil.isNotNull(getFallbackVersion()) && VersionUtils.compare(version.getVersion(), getFallbackVersion().getVersion()) > 0) {
                setFallbackVersion(null);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Example: with 1.2 as latest, adding 1.3 makes 1.3 latest; adding another 1.2 does not,
        // since only a strictly greater compare replaces it.
        if (CheckUtil.isNull(getLatestVersion())) {
            setLatestVersion(version);
        } else {
            try {
                if (VersionUtils.compare(version.getVersion(), getLatestVersion().getVersion()) > 0) {
                    setLatestVersion(version);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Added without checking status, then the whole queue is sorted again.
        this.versionQueue.add(version);
        sortAndStore(this.versionQueue);
    }


    public void setCurrentVersion(VersionPojo currentVersionPojo) {
        this.currentVersion = currentVersionPojo;
    }


    public void setLatestVersion(VersionPojo latestVersionPojo) {
        this.latestVersion = latestVersionPojo;
    }

    public VersionPojo getCurrentVersion() {
        return currentVersion;
    }


    public void setFallbackVersion(VersionPojo fallbackVersionPojo) {
        this.fallbackVersion = fallbackVersionPojo;
    }

    public VersionPojo getLatestVersion() {
        return latestVersion;
    }

    /**
     * Starts after versionPojo and moves forward until an entry verifies. Returns that entry, or
     * null when the queue runs out or next throws. currentVersion is reset first, so it ends equal
     * to the returned value.
     */
    public VersionPojo findNextVersion(VersionPojo versionPojo) {
        if (getStatus() != 2) {
            throw new IllegalStateException("VersionManager status error, status: " + getStatus());
        }
        VersionPojo next = null;

        try {
            next = this.versionQueue.next(versionPojo);
        } catch (Exception e) {
            e.getMessage();
            this.currentVersion = null;
            return null;
        }

        this.currentVersion = null;
        while (next != null) {
            if (next.verifyWithSalt()) {
                this.currentVersion = next;
                break;
            } else {
                try {
                    next = this.versionQueue.next(next);
                } catch (Exception e) {
                    e.getMessage();
                    this.currentVersion = null;
                    return null;
                }
                continue;
            }
        }
        return this.currentVersion;
    }

    public VersionPojo getFallbackVersion() {
        return fallbackVersion;
    }


    /**
     * Same walk, but starting at head(), so it returns the first verifying entry in queue order.
     */
    public VersionPojo findLatestValidVersion() {
        if (getStatus() != 2) {
            throw new IllegalStateException("VersionManager status error, status: " + getStatus());
        }

        VersionPojo versionPojo = this.versionQueue.head();
        while (versionPojo != null) {
            if (versionPojo.verifyWithSalt()) {
                this.currentVersion = versionPojo;
                break;
            } else {
                try {
                    versionPojo = this.versionQueue.next(versionPojo);
                } catch (Exception e) {
                    e.getMessage();
                    this.currentVersion = null;
                    return null;
                }
            }
        }
        return this.currentVersion;
    }

    /**
     * Runs only from status 0; a second call does nothing, even when the first load found nothing
     * and left status at -1. Entries are added in repository order, without sortAndStore.
     */
    public void loadVersions() {
        if (this.status == 0) {
            this.status = 1;
            ArrayList<VersionPojo> versionList = VersionRepository.getInstance().getVersionList();
            for (int i = 0; i < versionList.size(); i++) {
                this.versionQueue.add(versionList.get(i));
            }
            this.status = this.versionQueue.isEmpty() ? -1 : 2;
        }
    }

    private static final class InstanceHolder {
        private static final VersionManager INSTANCE = new VersionManager();
    }

}
