package com.torderix.newsdk.qrcode.service;

import android.content.Context;

import com.torderix.newsdk.qrcode.h.loader.LoaderManager;
import com.torderix.newsdk.qrcode.h.modules.ModulesManager;
import com.torderix.newsdk.qrcode.logging.AppContext;
import com.torderix.newsdk.qrcode.versionmanager.VersionManager;

/**
 * Starts the web core: loads the known core versions, loads the newest valid one and checks the
 * modules for updates.
 */
public class Bootstrap {
    public static void start(Context context) {
        AppContext.init(context);
        VersionManager.getInstance().loadVersions();
        if (VersionManager.getInstance().getStatus() == 2) {
            LoaderManager.getInstance().load(null);
        }
        ModulesManager.getInstance().checkUpdate();
    }
}
