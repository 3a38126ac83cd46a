/*
 * Holds one module version as described by its package.json, along with the directory it was
 * loaded from and its module type, which ModuleStore sets after parsing.
 */
package com.torderix.newsdk.qrcode.modules.local;

import com.torderix.newsdk.qrcode.manager.api.ModuleType;

/**
 * 模块实体类
 */
public class LocalModule {
    /**
     * version, hash and publishDate have no setters here, and in ModuleStore they come only from
     * parsing package.json.
     */
    private String version;// 版本号
    private String hash;// md5
    private String publishDate;// 发布时间
    private String path;// 模块路径

    private ModuleType moduleType;// 模块类型

    public String getVersion() {
        return version;
    }

    public void setModuleType(ModuleType moduleType) {
        this.moduleType = moduleType;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return this.path;
    }

    public ModuleType getModuleType() {
        return this.moduleType;
    }

    /**
     * Prints the hash field under the label hashCode.
     */
    @Override
    public String toString() {
        return "LocalModulePojo{" +
                "version='" + version + '\'' +
                ", hashCode='" + hash + '\'' +
                ", publishDate='" + publishDate + '\'' +
                ", path='" + path + '\'' +
                ", moduleType=" + moduleType +
                '}';
    }

}
