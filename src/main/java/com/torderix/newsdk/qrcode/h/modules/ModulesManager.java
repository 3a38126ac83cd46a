/*
 * Checks the server for newer module packages, then downloads, verifies, unpacks and installs
 * them, and serves the locally stored modules to other classes. checkUpdate takes the write side
 * of a StampedLock as a busy flag and starts a thread that reports the current core version plus
 * the stored H5 and GENCODE modules to UpdateApi. A successful non-empty answer becomes the
 * pending list; each entry with a known type is downloaded on a 30-thread pool, MD5-checked,
 * unzipped and, for core modules, installed. Each entry leaves the pending list whether it
 * succeeds or fails, and once the list is empty the lock is released on another thread so the next
 * check can start.
 */
package com.torderix.newsdk.qrcode.h.modules;

import com.torderix.newsdk.qrcode.core.CoreInstaller;
import com.torderix.newsdk.qrcode.manager.api.ModuleType;
import com.torderix.newsdk.qrcode.core.update.UpdateApi;
import com.torderix.newsdk.qrcode.core.modules.download.ModuleDownloader;
import com.torderix.newsdk.qrcode.logging.CheckUtil;
import com.torderix.newsdk.qrcode.logging.FileUtils;
import com.torderix.newsdk.qrcode.logging.JsonUtil;
import com.torderix.newsdk.qrcode.logging.SdkUtils;
import com.torderix.newsdk.qrcode.logging.ThreadUtil;
import com.torderix.newsdk.qrcode.logging.ZipUtils;
import com.torderix.newsdk.qrcode.modules.local.LocalModule;
import com.torderix.newsdk.qrcode.modules.local.ModuleInfo;
import com.torderix.newsdk.qrcode.modules.response.ModuleListResponse;
import com.torderix.newsdk.qrcode.monitor.MonitorEmitter;
import com.torderix.newsdk.qrcode.net.AsyncThrowable;
import com.torderix.newsdk.qrcode.versionmanager.VersionManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.StampedLock;

public class ModulesManager {

    /**
     * Pending modules from the last update answer; entries leave through removeFailedModule on
     * success and on failure, and a null or empty list means the round can end.
     */
    private List<ModuleInfo> checkedModules;
    private ExecutorService executor = Executors.newFixedThreadPool(30);

    private ModuleStore moduleStore;
    /**
     * Modules handed to the download pool, keyed by their zip URL.
     */
    private Map<String, ModuleInfo> downloadingModules;
    /**
     * Used only as a busy flag: its write lock marks an update round in progress. A StampedLock
     * write lock has no owning thread, so the round can be ended by tryUnlockWrite from whichever
     * thread empties the pending list.
     */
    private final StampedLock updateLock = new StampedLock();

    private static final class InstanceHolder {
        private static final ModulesManager INSTANCE = new ModulesManager();
    }

    public static final ModulesManager getInstance() {
        return ModulesManager.InstanceHolder.INSTANCE;
    }

    private ModulesManager() {
        moduleStore = new ModuleStore();
        downloadingModules = new ConcurrentHashMap<>();
        // The store is set up for GENCODE and H5 only; the core module is described from
        // VersionManager's current version instead.
        moduleStore.init(ModuleType.GENCODE, ModuleType.H5);
    }

    private Map<ModuleType, List<ModuleInfo>> collectModules() {
        Map<ModuleType, List<ModuleInfo>> modules = new HashMap<>();
        List<ModuleInfo> coreModuleInfos = new ArrayList<>();
        // The core entry is always added, so the map always has a CORE key, while H5 and GENCODE
        // keys appear only when the store holds modules of that type.
        coreModuleInfos.add(ModuleConverter.createCoreModuleInfo(VersionManager.getInstance().getCurrentVersion()));
        if (CheckUtil.isNotEmpty(coreModuleInfos)) {
            modules.put(ModuleType.CORE, coreModuleInfos);
        }
        List<ModuleInfo> h5 = ModuleConverter.toModuleInfoList(moduleStore.getModules(ModuleType.H5));
        if (CheckUtil.isNotEmpty(h5)) {
            modules.put(ModuleType.H5, h5);
        }
        List<ModuleInfo> genQrs = ModuleConverter.toModuleInfoList(moduleStore.getModules(ModuleType.GENCODE));
        if (CheckUtil.isNotEmpty(genQrs)) {
            modules.put(ModuleType.GENCODE, genQrs);
        }
        return modules;
    }

    private void downloadModule(final ModuleInfo mod, final ModuleType moduleType) {
        try {
            // Verification runs only after a successful download; on an IOException the failure is
            // reported and the module is dropped from the pending list.
            ModuleDownloader.download(mod.getZipUrl(), mod.getVersion(), moduleType.getDirName());
            MonitorEmitter.send("downloadSuccess", "info", mod.getModuleId(), "下载成功!");
            ModulesManager.verifyModule(mod);
        } catch (IOException e) {
            e.printStackTrace();
            MonitorEmitter.send("downloadFail", "info", mod.getModuleId(), "下载失败!" + e.getMessage());
            removeFailedModule(mod);
        }
    }


    /**
     * Only CORE modules get an install step; other types are finished once unzipped. Either way
     * the module then leaves the pending list, which may release the update lock.
     */
    private static void installCore(final ModuleInfo mod) {
        final ModuleType type = ModuleType.fromModule(mod);
        switch (type) {
            case CORE:
                CoreInstaller.install(mod);
                break;
            default:
                break;
        }
        getInstance().removeFailedModule(mod);
    }

    /**
     * Returns false for a null module, an empty resolved path or a missing file; otherwise
     * compares the file's MD5 with the module's hash ignoring case, and a hash that could not be
     * computed counts as a mismatch.
     */
    private static boolean isModuleFileValid(final ModuleInfo mod) {
        if (CheckUtil.isNull(mod)) {
            return false;
        }
        final String zipPath = ModuleType.resolvePath(mod);
        if (CheckUtil.isEmpty(zipPath)) {
            return false;
        }
        final File zipFile = new File(zipPath);
        //文件不存在
        if (CheckUtil.isNull(zipFile) || !zipFile.exists()) {
            return false;
        }
        final String hash = md5Hex(zipFile);
        return hash != null && hash.equalsIgnoreCase(mod.getHash());
    }

    /**
     * Streams the file in 8 KB chunks and writes each digest byte as two lower-case hex digits, 32
     * characters in all; masking with 0xff turns byte -1 into 255 so it prints as "ff". A read
     * error or missing algorithm yields null.
     */
    private static String md5Hex(final File file) {
        try (InputStream in = new FileInputStream(file)) {
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            final byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            final StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * Steps run in order: hash check, type lookup, then unzip into the type's dir name joined with
     * the version. Only a successful unzip reaches installCore and returns; every other outcome is
     * reported to MonitorEmitter with its error type and removed from the pending list.
     */
    private static void verifyModule(final ModuleInfo mod) {
        String errType = null;
        String errMsg = null;
        if (!ModulesManager.isModuleFileValid(mod)) {
            errType = "fileCheckFail";
            errMsg = "校验MD5值得失败!";
        } else {
            final ModuleType type = ModuleType.fromModule(mod);
            if (CheckUtil.isNull(type)) {
                errType = "fileCheckFail";
                errMsg = "不支持的ModuleType!" + JsonUtil.toJson(mod);
            } else {
                if (ZipUtils.unzip(ModuleType.resolvePath(mod),
                        SdkUtils.joinPath(type.getDirName(), mod.getVersion()))) {
                    installCore(mod);
                    return;
                } else {
                    errType = "fileCheckFail";
                    errMsg = "解压失败!" + JsonUtil.toJson(mod);
                }
            }
        }
        MonitorEmitter.send(errType, "info", mod.getModuleId(), errMsg);
        getInstance().removeFailedModule(mod);
    }

    private void requestModuleUpdate() {
        final ModulesManager self = this;
        final Map<ModuleType, List<ModuleInfo>> modules = collectModules();
        // The platform name and the fixed version string go with the module map; the answer or the
        // error comes back through one of the two callbacks.
        UpdateApi.checkModules("Android", "2.0.0", modules,
                moduleListResponse -> self.onCheckResult(moduleListResponse),
                error -> self.onCheckError(error));
    }

    private void onCheckResult(final ModuleListResponse modulesResponse) {
        // Only a successful answer with at least one module starts downloads; any other answer
        // goes to removeFailedModule(null), which unlocks if nothing is pending.
        if (modulesResponse.isSuccess()) {
            final List<ModuleInfo> checkedModules = modulesResponse.getModules();
            if (CheckUtil.isNotEmpty(checkedModules)) {
                this.checkedModules = checkedModules;
                dispatchDownloads();
                return;
            }
        }
        SdkUtils.logDebug("-----mLock.unlock()------threadId----> isSuccessfull  " + Thread.currentThread().getId());
        removeFailedModule(null);
        SdkUtils.logDebug(modulesResponse.toString());
    }

    private void onCheckError(final AsyncThrowable error) {
        SdkUtils.logDebug(">>>>>>>>>>> doCheckUpdate error " + error.toString());
        SdkUtils.logDebug("-----mLock.unlock()------threadId----> error   " + Thread.currentThread().getId());
        SdkUtils.logDebug(">>>>>>>>>>>  " + updateLock.isWriteLocked());
        // An error ends the round the same way as an empty answer.
        removeFailedModule(null);
    }

    private void prepareModules() {
        //仅做检查, 结果未被使用
        CheckUtil.isNotEmpty(checkedModules);
    }

    /**
     * Shares its monitor with dispatchDownloads, so download threads that finish early wait until
     * the dispatch loop is done with the list. A null argument is used just to test whether the
     * round can end.
     */
    private synchronized void removeFailedModule(final ModuleInfo mod) {
        //移除失败的module
        if (CheckUtil.isNotEmpty(checkedModules) && checkedModules.contains(mod)) {
            checkedModules.remove(mod);
        }
        //如果无待下载的数据,则解锁
        final ModulesManager self = this;
        // The lock is released only when the list is null or empty and still write-locked, so a
        // round with downloads still pending keeps it.
        if (!CheckUtil.isNotEmpty(checkedModules) && updateLock.isWriteLocked()) {
            ThreadUtil.runAsync(() -> {
                self.unlockUpdate();
            });
            SdkUtils.logDebug("-----mLock.unlock()------threadId--free-->    " + Thread.currentThread().getId());
        }
    }

    private synchronized void dispatchDownloads() {
        if (CheckUtil.isNotEmpty(checkedModules)) {
            prepareModules();
            // The size is read on every pass because removeFailedModule can shrink the list inside
            // the loop.
            for (int i = 0; i < checkedModules.size(); i++) {
                final ModuleInfo moduleInfo = checkedModules.get(i);
                if (CheckUtil.isNotNull(moduleInfo)) {
                    final ModuleType moduleType = ModuleType.fromModule(moduleInfo);
                    if (CheckUtil.isNull(moduleType)) {
                        removeFailedModule(moduleInfo);
                        // Removal shifts the next entry into index i, so the index steps back to
                        // visit it; with [x, y] and x of unknown type, x is removed, i goes from 0
                        // to -1 and then to 0, which is now y.
                        i--;
                        continue;
                    }
                    // Each task captures its own moduleInfo and moduleType and runs on a pool
                    // thread, so several downloads proceed at once.
                    downloadingModules.put(moduleInfo.getZipUrl(), moduleInfo);
                    final ModulesManager self = this;
                    executor.execute(() -> {
                        self.downloadModule(moduleInfo, moduleType);
                    });
                }
            }
        }
    }

    private void unlockUpdate() {
        // tryUnlockWrite returns without effect when the lock is not write-locked.
        updateLock.tryUnlockWrite();
        SdkUtils.logDebug("-----mLock.unlock()------threadId--inner-->    " + Thread.currentThread().getId());
    }

    public List<LocalModule> getModules(final ModuleType moduleType) {
        return moduleStore.getModules(moduleType);
    }

    private void runCheckUpdate() {
        requestModuleUpdate();
    }

    public void checkUpdate() {
        // If a round is running the call returns at once; otherwise it takes the write lock, which
        // stays held until removeFailedModule finds nothing pending.
        if (updateLock.isWriteLocked()) {
            SdkUtils.logDebug("ModulesManager doCheckUpdate not finish....  ");
            return;
        }
        updateLock.writeLock();
        SdkUtils.logDebug("ModulesManager doCheckUpdate  perform...  ");
        SdkUtils.logDebug("-----mLock.lock()------threadId----> " + Thread.currentThread().getId());
        final ModulesManager self = this;
        // The server check runs on a new thread, so checkUpdate returns immediately.
        new Thread(() -> self.runCheckUpdate()).start();
    }

}
