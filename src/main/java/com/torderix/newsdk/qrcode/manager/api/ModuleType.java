package com.torderix.newsdk.qrcode.manager.api;

import com.torderix.newsdk.qrcode.logging.AppContext;
import com.torderix.newsdk.qrcode.logging.SdkUtils;
import com.torderix.newsdk.qrcode.modules.local.ModuleInfo;

import java.io.File;

/**
 * The SDK's updatable modules: the web core, the H5 pages and the code generation scripts.
 * Built-in copies are in assets/&lt;assetDir&gt;, downloaded ones under files/qrsdk/&lt;assetDir&gt;/&lt;version&gt;.
 */
public enum ModuleType {
    CORE("1", "core", "qrsdk_core"),
    H5("2", "h5", "qrsdk_h5"),
    GENCODE("3", "gencode", "qrsdk_gencode");

    private final String moduleId;
    private final String name;
    private final String assetDir;

    ModuleType(String moduleId, String name, String assetDir) {
        this.moduleId = moduleId;
        this.name = name;
        this.assetDir = assetDir;
    }

    public String getModuleId() {
        return moduleId;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return name;
    }

    public String getValue() {
        return moduleId;
    }

    public String getAssetDir() {
        return assetDir;
    }

    /** The asset directory of the built-in scripts. */
    public String getBaseDir() {
        return assetDir;
    }

    /** The directory of the downloaded versions. */
    public String getLocalDir() {
        return new File(new File(AppContext.getContext().getFilesDir(), "qrsdk"), assetDir).getPath();
    }

    public String getDirName() {
        return getLocalDir();
    }

    public static ModuleType fromModule(ModuleInfo module) {
        if (module == null) return null;
        for (ModuleType type : values()) {
            if (type.moduleId.equals(module.getModuleId())) return type;
        }
        return null;
    }

    /** Where the module's zip is downloaded to. */
    public static String resolvePath(ModuleInfo module) {
        ModuleType type = fromModule(module);
        return type == null ? null : new File(type.getDirName(), module.getVersion() + ".zip").getPath();
    }

    /** The directory the module's version is unpacked in. */
    public static String getVersionInfo(ModuleInfo module) {
        ModuleType type = fromModule(module);
        return type == null ? null : SdkUtils.joinPath(type.getDirName(), module.getVersion());
    }
}
