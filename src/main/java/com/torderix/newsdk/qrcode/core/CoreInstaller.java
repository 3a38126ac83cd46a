package com.torderix.newsdk.qrcode.core;

import com.torderix.newsdk.qrcode.modules.local.ModuleInfo;
import com.torderix.newsdk.qrcode.versionmanager.VersionManager;

/**
 * Makes an unpacked core version known to the version manager.
 */
public class CoreInstaller {
    public static void install(ModuleInfo module) {
        VersionManager.getInstance().addModule(module);
    }
}
