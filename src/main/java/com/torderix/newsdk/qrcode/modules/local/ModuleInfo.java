/*
 * Describes one module version as exchanged in JSON: id, name, version, package hash, download
 * URL, publish time and update flags. ModuleListResponse deserializes its data array into these
 * objects. ModuleConverter builds them from local modules and sets only id, name and version.
 */
package com.torderix.newsdk.qrcode.modules.local;

import com.torderix.newsdk.qrcode.logging.json.annotation.JsonField;

public class ModuleInfo {
    private String moduleId;
    private String name;
    private String desc;
    private String type;
    private String version;
    /**
     * Read from and written to the JSON key zipHash rather than hash.
     */
    @JsonField(name = "zipHash")
    private String hash;
    private String zipUrl;
    private String publishTime;
    /**
     * 是否强制更新
     */
    private String forceUpdate;
    /**
     * 是否使用线上地址
     */
    private String useOnlineUrl;
    private String onlineUrl;

    public String getModuleId() {
        return this.moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public String getVersion() {
        return this.version;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHash() {
        return this.hash;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getZipUrl() {
        return this.zipUrl;
    }

    /**
     * Prints forceUpdate and useOnlineUrl under the labels isForceUpdate and isUseOnlineUrl.
     */
    @Override
    public String toString() {
        return "ModulePojo{" +
                "moduleId='" + moduleId + '\'' +
                ", name='" + name + '\'' +
                ", desc='" + desc + '\'' +
                ", type='" + type + '\'' +
                ", version='" + version + '\'' +
                ", hash='" + hash + '\'' +
                ", zipUrl='" + zipUrl + '\'' +
                ", publishTime='" + publishTime + '\'' +
                ", isForceUpdate='" + forceUpdate + '\'' +
                ", isUseOnlineUrl='" + useOnlineUrl + '\'' +
                ", onlineUrl='" + onlineUrl + '\'' +
                '}';
    }
}
