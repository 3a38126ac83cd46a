/*
 * Keeps, for each module type, the module versions found on the device, sorted from lowest to
 * highest version, and records one module per type as latest. For each type, init first reads the
 * module bundled in the app's assets from its package.json. It then reads each subdirectory of the
 * type's local directory the same way and merges both results into the shared maps. The mutating
 * and reading methods are synchronized on the store, so loads and lookups from several threads do
 * not interleave.
 */
package com.torderix.newsdk.qrcode.h.modules;

import com.torderix.newsdk.qrcode.logging.AppContext;
import com.torderix.newsdk.qrcode.logging.CheckUtil;
import com.torderix.newsdk.qrcode.logging.JsonUtil;
import com.torderix.newsdk.qrcode.logging.SdkUtils;
import com.torderix.newsdk.qrcode.manager.api.ModuleType;
import com.torderix.newsdk.qrcode.modules.local.LocalModule;
import com.torderix.newsdk.qrcode.dynamic.util.VersionUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ModuleStore {
    /**
     * Every addModule call overwrites this entry. After loading, it holds the highest version
     * merged by addModules, or the asset module when no external module was added.
     */
    private final Map<ModuleType, LocalModule> latestModules = new ConcurrentHashMap<>();
    private final Map<ModuleType, List<LocalModule>> moduleListMap = new ConcurrentHashMap<>();

    ModuleStore() {
    }

    private static int compareVersions(LocalModule local, LocalModule local1) {
        return VersionUtils.compare(local.getVersion(), local1.getVersion());
    }

    /**
     * Returns null when the file list is null or either path is empty. Otherwise it parses
     * package.json, and a non-null result gets the directory path, normalized to end in a slash,
     * and the module type.
     */
    private static LocalModule loadModule(ModuleType moduleType, String[] fileList, String dirPath, String moduleName) {
        if (fileList == null || !CheckUtil.allNotEmpty(dirPath, moduleName)) return null;

        if (!dirPath.endsWith("/")) {
            dirPath += "/";
        }
        // 读取模块描述文件
        LocalModule localModule = null;
        // Asset modules are read relative to the asset root by module name, and dirPath is only
        // stored as the module's path.
        if (VersionUtils.isAssetPath(dirPath)) {// 是SDK内置资源
            String path = CheckUtil.concat(moduleName, "/", "package.json");
            String content = CheckUtil.readAssetText(path);
            localModule = JsonUtil.fromJson(content, LocalModule.class);
        } else {
            String path = CheckUtil.concat(dirPath, "/", "package.json");
            String content = SdkUtils.readFileText(path);
            localModule = JsonUtil.fromJson(content, LocalModule.class);
        }
        if (CheckUtil.isNotNull(localModule)) {
            localModule.setPath(dirPath);
            localModule.setModuleType(moduleType);
        }

        return localModule;
    }

    private static final void logInfo(String msg) {
        SdkUtils.logDebug("{ModulesManagerStore}  " + msg);
    }

    private static int compareVersionsForSort(LocalModule local, LocalModule local1) {
        return VersionUtils.compare(local.getVersion(), local1.getVersion());
    }

    /**
     * Each non-empty entry under path that names a directory is treated as one module version, and
     * plain files are skipped. A directory whose package.json does not parse still adds a null
     * entry, which addModules later drops.
     */
    private static List<LocalModule> scanModules(ModuleType moduleType, String[] fileNames, String path, String moduleName) {
        if (fileNames == null || CheckUtil.isEmpty(path)) return null;

        if (!path.endsWith("/")) {
            path = path + "/";
        }
        List<LocalModule> localModuleList = new ArrayList<>();
        for (String file : fileNames) {
            if (!CheckUtil.isNotEmpty(file)) continue;

            File authFile = new File(SdkUtils.joinPath(path, file));
            if (!CheckUtil.isNotNull(authFile) || !authFile.isDirectory()) continue;

            String p = authFile.getAbsolutePath();
            String[] files = authFile.list();
            LocalModule modulePojo = loadModule(moduleType, files, p, moduleName);
            localModuleList.add(modulePojo);

        }
        return localModuleList;
    }

    /**
     * The asset module is added first so that addModules sorts it together with the external ones
     * and picks the overall highest version as latest.
     */
    private void loadModules(ModuleType moduleType) {
        if (CheckUtil.isNull(moduleType)) return;

        LocalModule assetsModule = loadAssetModule(moduleType);
        addModule(moduleType, assetsModule);
        List<LocalModule> externalModules = loadExternalModules(moduleType);
        addModules(moduleType, externalModules);
    }

    /**
     * 读取asset下的模块
     */
    private static LocalModule loadAssetModule(ModuleType moduleType) {
        String[] files = null;
        try {
            files = AppContext.getContext().getApplicationContext().getAssets().list(moduleType.getAssetDir());//读取assets文件夹下的所有文件所有路径
        } catch (IOException e) {
            e.printStackTrace();
        }
        // An IOException while listing is printed and leaves files null, so an unreadable or empty
        // asset directory yields null.
        if (files == null || files.length == 0) return null;

        LocalModule assModule = loadModule(moduleType, files, "file:///android_asset/".concat(moduleType.getAssetDir()), moduleType.getAssetDir());
        return assModule;
    }

    /**
     * 读取外部存储上的资源
     */
    private static List<LocalModule> loadExternalModules(ModuleType moduleType) {
        String path = moduleType.getLocalDir();
        if (CheckUtil.isEmpty(path)) return null;

        File externalDir = new File(path);
        if (externalDir.exists() && externalDir.isDirectory()) {// 遍历外部存储的模块资源
            return scanModules(moduleType, externalDir.list(), path, moduleType.getAssetDir());
        }
        return null;
    }

    /**
     * Returns the store's own list, not a copy, or null for a type never loaded.
     */
    synchronized List<LocalModule> getModules(ModuleType moduleType) {
        return moduleListMap.get(moduleType);
    }

    synchronized void addModule(ModuleType moduleType, LocalModule module) {
        if (!CheckUtil.allNotNull(moduleType, module)) return;

        List<LocalModule> moduleList = moduleListMap.get(moduleType);
        if (CheckUtil.isNull(moduleList)) {
            moduleList = new ArrayList<>();
            moduleListMap.put(moduleType, moduleList);
        }
        // LocalModule does not override equals, so contains compares identity, and two separately
        // parsed modules with the same version are both kept.
        if (!moduleList.contains(module)) {
            moduleList.add(module);
            // 将moduleList按照版本从小到大排序
            Collections.sort(moduleList, (o1, o2) -> compareVersionsForSort(o1, o2));
        }
        // The given module is recorded as latest whatever its version; addModules passes its
        // highest entry here to keep this current.
        latestModules.put(moduleType, module);
    }

    synchronized void addModules(ModuleType moduleType, List<LocalModule> newModuleList) {
        if (!CheckUtil.hasItems(newModuleList)) return;

        List<LocalModule> moduleList = moduleListMap.get(moduleType);
        if (CheckUtil.isNull(moduleList)) {
            moduleList = new ArrayList<>();
            moduleListMap.put(moduleType, moduleList);
        }

        for (int i = 0; i < newModuleList.size(); i++) {
            LocalModule p = newModuleList.get(i);
            if (!CheckUtil.isNotNull(p)) continue;

            if (!moduleList.contains(p)) {
                moduleList.add(p);
            }
        }
        // Example: existing [1.0.0] plus new [1.2.0, 1.1.0] sorts to [1.0.0, 1.1.0, 1.2.0], and
        // 1.2.0 then goes to addModule, which finds it already listed and only updates
        // latestModules.
        Collections.sort(moduleList, (o1, o2) -> compareVersions(o1, o2));
        if (moduleList.isEmpty()) return;
        LocalModule pubModulePojo = moduleList.get(moduleList.size() - 1);
        addModule(moduleType, pubModulePojo);
    }

    /**
     * Null or empty arguments do nothing, and loadModules skips a null type.
     */
    synchronized void init(ModuleType... moduleTypes) {
        if (moduleTypes == null || moduleTypes.length == 0) return;

        for (ModuleType moduleType : moduleTypes) {
            loadModules(moduleType);

        }
        logInfo("[init]  moduleListMap: " + JsonUtil.toJson(moduleListMap));
    }

}
