/*
 * Holds one monitoring report's five fields, which toParams turns into the form fields that
 * ModuleApi sends.
 */
package com.torderix.newsdk.qrcode.manager.api.request;

import java.util.HashMap;
import java.util.Map;

/**
 * One monitoring report.
 */
public class MonitorRequest {
    private final String action;
    private final String result;
    private final String module;
    private final String userId;
    private final String version;

    public MonitorRequest(String action, String result, String module, String userId, String version) {
        this.action = action;
        this.result = result;
        this.module = module;
        this.userId = userId;
        this.version = version;
    }

    /**
     * Returns a new map on each call. Null fields stay as null values, which
     * BaseRequest.encodeParams writes as empty, for example user_id=. Ordering is left to the
     * encoder.
     */
    public Map<String, String> toParams() {
        Map<String, String> params = new HashMap<>();
        params.put("action", action);
        params.put("result", result);
        params.put("module", module);
        params.put("user_id", userId);
        params.put("version", version);
        return params;
    }
}
