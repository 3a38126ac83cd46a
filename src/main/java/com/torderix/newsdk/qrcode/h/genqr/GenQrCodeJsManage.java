/*
 * Keeps the decoded QR-code generation scripts of the newest local GENCODE module in memory and
 * hands them out by key. On construction the singleton asks ModulesManager for the GENCODE
 * modules, sorts them by version and loads the last one; refresh can later load any given module.
 * Loading lists the module's .js files, from the app assets or from a folder on disk, decodes each
 * with SdkUtils' default key and keeps it only if it passes the marker check. The script map is
 * shared by all loads and is not cleared here, so a later module adds to it or overwrites keys,
 * and updateState then records the version and whether any script is held.
 */
package com.torderix.newsdk.qrcode.h.genqr;

import com.torderix.newsdk.qrcode.manager.api.ModuleType;
import com.torderix.newsdk.qrcode.dynamic.util.VersionUtils;
import com.torderix.newsdk.qrcode.function.Callbacks;
import com.torderix.newsdk.qrcode.logging.AppContext;
import com.torderix.newsdk.qrcode.logging.CheckUtil;
import com.torderix.newsdk.qrcode.logging.SdkUtils;
import com.torderix.newsdk.qrcode.modules.local.LocalModule;
import com.torderix.newsdk.qrcode.h.modules.ModulesManager;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GenQrCodeJsManage {

    /**
     * Maps a file name up to its first dot to the decoded script text, so "a_1.js" is stored under
     * "a_1".
     */
    private Map<String, String> srcMap;


    //当前已经使用的js版本
    private String version;

    //是否已装载
    private boolean isSetuped;

    private GenQrCodeJsManage() {
        srcMap = new HashMap<>();
        // Both resolvers are set before loadLatestVersion runs, since loading needs one of them;
        // the asset resolver builds the path from the module type's base dir, the plain one from
        // the directory it is given.
        baseUrlResolver = (type, realBaseDir, name) -> joinBaseUrl(type, realBaseDir, name);
        plainUrlResolver = (type, realBaseDir, name) -> joinPath(type, realBaseDir, name);
        loadLatestVersion();
    }

    private static final class InstanceHolder {
        private static final GenQrCodeJsManage INSTANCE = new GenQrCodeJsManage();
    }

    public static final GenQrCodeJsManage getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private Callbacks.PathResolver<ModuleType, String, String, String> baseUrlResolver;
    private Callbacks.PathResolver<ModuleType, String, String, String> plainUrlResolver;

    private static String joinBaseUrl(final ModuleType type, final String realBaseDir, final String name) {
        return CheckUtil.normalizePath(CheckUtil.join(type.getBaseDir(), "/", name));
    }

    private static String joinPath(final ModuleType type, final String realBaseDir, final String name) {
        return CheckUtil.normalizePath(CheckUtil.join(realBaseDir, "/", name));
    }

    /**
     * Accepts a script only if both the literal "BWT" and "createCode(" occur after its first
     * character; a marker at index 0 does not count, and null or empty text is rejected.
     */
    private boolean isValidScript(final String encodeSrc) {
        if (CheckUtil.isEmpty(encodeSrc)) {
            return false;
        }
        if (encodeSrc.indexOf("BWT") > 0 && encodeSrc.indexOf("createCode(") > 0) {
            return true;
        }
        return false;
    }


    private void loadScripts(final LocalModule localModule, final Callbacks.PathResolver<ModuleType, String, String, String> pathResolver) {
        // A downloaded module is read from its own folder, the bundled one from the assets.
        final boolean inAssets = VersionUtils.isAssetPath(localModule.getPath());
        // The asset flag decides both the directory listed here and, below, whether each file is
        // read from assets or from disk.
        final String realBaseDir = inAssets ? localModule.getModuleType().getBaseDir() : localModule.getPath();
        //list js scripts
        final List<String> pathList = inAssets ? CheckUtil.listAssets(AppContext.getInstance().getApplicationContext(), realBaseDir)
                : Arrays.asList(new File(realBaseDir).list());
        for (int i = 0; i < pathList.size(); i++) {
            String name = pathList.get(i);
            if (CheckUtil.isEmpty(name)) {
                continue;
            }
            if (!name.endsWith(".js")) {
                continue;
            }
            SdkUtils.logDebug(name);
            // The key is the name up to its first dot, so two files with the same prefix map to
            // one key and the later one in list order wins.
            String key = name.split("\\.")[0];
            String transferedPath = pathResolver.apply(localModule.getModuleType(), realBaseDir, name);
            // The text is decoded before the marker check, so the markers are searched in the
            // decoded script.
            String jsScript = SdkUtils.transformWithDefaultKey(inAssets ? CheckUtil.readAssetText(transferedPath) : SdkUtils.readFileText(transferedPath));
            // Files that decode to empty text or lack the markers are skipped without any error.
            if (CheckUtil.isNotEmpty(key, jsScript) && isValidScript(jsScript)) {
                srcMap.put(key, jsScript);
            }
        }
    }






    private static final void logInfo(String msg) {
        SdkUtils.logDebug("{GenQrCodeJsManage}  " + msg);
    }

    /**
     * 按标准类型与版本获取已加载的生码脚本, 无效时返回null
     */
     public synchronized String getGenQrcodeSrc(String criterionTypeAndVersion) {
        // Returns null for an empty key, an unknown key, or a stored script that fails the marker
        // check; note that the whole script is written to the debug log.
        logInfo(String.format("getGenQrcodeSrc: [criterionTypeAndVersion : %s]", criterionTypeAndVersion));
        String result = null;
        if (CheckUtil.isEmpty(criterionTypeAndVersion)) {
            return result;
        }
        result = srcMap.get(criterionTypeAndVersion);
        if (!isValidScript(result)) {
            return null;
        }
        logInfo(String.format("getGenQrcodeSrc: [content : %s]", result));
        return result;
    }

    /**
     * Orders modules by VersionUtils.compare on their version strings, so an ascending sort puts
     * the newest last.
     */
    private static int compareVersion(LocalModule x, LocalModule y) {
        return VersionUtils.compare(x.getVersion(), y.getVersion());
    }


    /**
     * Picks the asset resolver for an asset path and the disk resolver otherwise; a null module
     * leaves the map and state unchanged.
     */
    public synchronized void refresh(final LocalModule latestModule) {
        if (CheckUtil.isNotNull(latestModule)) {
            loadScripts(latestModule, VersionUtils.isAssetPath(latestModule.getPath()) ?
                    baseUrlResolver : plainUrlResolver);
            updateState(latestModule);
        }
    }

    //加载最新版本
    public synchronized void loadLatestVersion() {
        List<LocalModule> localModules = ModulesManager.getInstance().getModules(ModuleType.GENCODE);
        if (CheckUtil.isNotEmpty(localModules)) {
            Collections.sort(localModules, (left, right) -> {
                return compareVersion(left, right);
            });
            // After the ascending sort the last element has the highest version.
            LocalModule latestModule = localModules.get(localModules.size() - 1);
            refresh(latestModule);
        }
    }

    public void updateState(final LocalModule latestModule) {
        // The flag reflects the whole map, so it stays true from an earlier load even if this
        // module adds nothing, while the version is always the one just loaded.
        this.isSetuped = !srcMap.isEmpty();
        this.version = latestModule.getVersion();
        logInfo(String.format("updateState:[currentVersion:%s, isSetuped:%s ]", version, isSetuped));
        if (isSetuped) {
            logInfo(String.format("当前使用版本是:[type:%s, currentVersion:%s ]", ModuleType.GENCODE.getName(), version));
        }
    }


}
