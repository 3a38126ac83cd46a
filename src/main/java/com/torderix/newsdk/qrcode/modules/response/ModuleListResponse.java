/*
 * Reply holding a code, inherited from BaseResponse, and a list of ModuleInfo read from the JSON
 * key data.
 */
package com.torderix.newsdk.qrcode.modules.response;

import com.torderix.newsdk.qrcode.logging.json.annotation.JsonField;
import com.torderix.newsdk.qrcode.modules.local.ModuleInfo;

import java.util.List;

public class ModuleListResponse extends BaseResponse {
    @JsonField(name = "data")
    private List<ModuleInfo> modules;

    public List<ModuleInfo> getModules() {
        return this.modules;
    }
}
