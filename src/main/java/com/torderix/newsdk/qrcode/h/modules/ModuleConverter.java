/*
 * Converts module records between the SDK's forms: a LocalModule or VersionPojo becomes a
 * ModuleInfo carrying a version, and a map from module type to ModuleInfo lists becomes a JSON
 * array string of locally held versions. Every method is static and keeps no state, and each
 * returns null rather than an empty result when its input is null or empty.
 */
package com.torderix.newsdk.qrcode.h.modules;

import com.torderix.newsdk.qrcode.logging.CheckUtil;
import com.torderix.newsdk.qrcode.manager.api.ModuleType;
import com.torderix.newsdk.qrcode.modules.local.LocalModule;
import com.torderix.newsdk.qrcode.modules.local.ModuleInfo;
import com.torderix.newsdk.qrcode.version.VersionPojo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModuleConverter {
    /**
     * Copies only the version, so id, name, hash and the other ModuleInfo fields stay null.
     */
    public static ModuleInfo toModuleInfo(LocalModule module) {
        if (CheckUtil.isNull(module)) return null;

        ModuleInfo moduleInfo = new ModuleInfo();
        moduleInfo.setVersion(module.getVersion());
        return moduleInfo;
    }

    /**
     * Id and name always come from ModuleType.CORE, whatever the given info holds; only the
     * version is taken from it.
     */
    public static ModuleInfo createCoreModuleInfo(VersionPojo info) {
        if (CheckUtil.isNull(info)) return null;

        ModuleInfo moduleInfo = new ModuleInfo();
        moduleInfo.setModuleId(ModuleType.CORE.getModuleId());
        moduleInfo.setName(ModuleType.CORE.getName());
        moduleInfo.setVersion(info.getVersion());
        return moduleInfo;

    }

    /**
     * Example: {CORE: [1.0.0, null, 1.1.0]} gives
     * [{"localVersions":["1.0.0","1.1.0"],"name":...,"moduleId":...}], one object per key in the
     * map's iteration order; a key whose list is null or empty gets an empty localVersions array.
     */
    public static String toJsonString(Map<ModuleType, List<ModuleInfo>> moduleTypePojoMap) {
        if (CheckUtil.isNull(moduleTypePojoMap) || moduleTypePojoMap.isEmpty()) return null;

        Set<ModuleType> keys = moduleTypePojoMap.keySet();
        JSONArray jsonArray = new JSONArray();
        for (ModuleType moduleType : keys) {
            JSONObject jsonObject = new JSONObject();
            List<ModuleInfo> moduleInfo = moduleTypePojoMap.get(moduleType);
            JSONArray versionList = new JSONArray();
            if (CheckUtil.hasItems(moduleInfo)) {
                for (ModuleInfo mi : moduleInfo) {
                    if (CheckUtil.isNotNull(mi)) {
                        versionList.put(mi.getVersion());
                    }
                }
            }
            // If a put fails, the stack trace is printed and the object is still appended with
            // whatever keys were already set.
            try {
                jsonObject.put("localVersions", versionList);
                jsonObject.put("name", moduleType.getName());
                jsonObject.put("moduleId", moduleType.getModuleId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
        }
        return jsonArray.toString();
    }

    /**
     * A null entry in the input becomes a null entry in the result, because toModuleInfo returns
     * null for it.
     */
    public static List<ModuleInfo> toModuleInfoList(List<LocalModule> modulesList) {
        if (!CheckUtil.hasItems(modulesList)) return null;

        List<ModuleInfo> moduleInfoList = new ArrayList<>();
        for (LocalModule localModule : modulesList) {
            ModuleInfo moduleInfo = toModuleInfo(localModule);
            moduleInfoList.add(moduleInfo);
        }
        return moduleInfoList;
    }
}
