package com.torderix.newsdk.qrcode.dynamic.storage;

import com.torderix.newsdk.qrcode.logging.CheckUtil;
import com.torderix.newsdk.qrcode.logging.FileUtils;
import com.torderix.newsdk.qrcode.logging.SdkUtils;
import com.torderix.newsdk.qrcode.manager.api.ModuleType;
import com.torderix.newsdk.qrcode.storage.StringHolder;
import com.torderix.newsdk.qrcode.version.VersionPojo;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The core versions installed under {@link ModuleType#CORE}'s directory, one directory each with
 * package.json ({version, hash}) and index.html.
 */
public class VersionRepository {
    /**
     * getVersionList is the only instance method; getInstance, parseVersion and computeSaltedMd5
     * are static.
     */
    private static final VersionRepository INSTANCE = new VersionRepository();

    public static VersionRepository getInstance() {
        return INSTANCE;
    }

    public ArrayList<VersionPojo> getVersionList() {
        ArrayList<VersionPojo> list = new ArrayList<>();
        // listFiles gives null when the directory is missing or unreadable, which yields an empty
        // list. The order follows the file system, not the version numbers.
        File[] dirs = new File(ModuleType.CORE.getLocalDir()).listFiles(File::isDirectory);
        if (dirs != null) {
            for (File dir : dirs) {
                VersionPojo version = parseVersion(dir.getPath());
                if (version != null) list.add(version);
            }
        }
        return list;
    }

    /** The version installed in dir, or null without a readable package.json. */
    public static VersionPojo parseVersion(String dir) {
        if (CheckUtil.isEmpty(dir) || !new File(dir, "package.json").isFile()) return null;
        JSONObject module;
        try {
            module = new JSONObject(SdkUtils.readFileText(new File(dir, "package.json").getPath()));
        } catch (JSONException e) {
            return null;
        }
        String index = new File(dir, "index.html").getPath();
        VersionPojo version = new VersionPojo(module.optString("version"), "file://" + index, module.optString("hash"), dir);
        version.setSource(new SaltSource(index));
        return version;
    }

    /** MD5 of the entry page followed by the app id. */
    public static String computeSaltedMd5(SaltSource source) {
        // The page text is read through the path the source holds and joined with the StringHolder
        // value before hashing.
        return FileUtils.md5(SdkUtils.readFileText(source.path) + StringHolder.getBufferThree());
    }
}
