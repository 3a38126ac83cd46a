/*
 * Stand-in for the Alipay Inside SDK (com.alipay.android.phone.inside, a vendor AAR that is not
 * served). Only the members the app calls. No Alipay wallet runs here, so nothing is ever
 * authorised or granted: see InsideOperationService.
 */
package com.alipay.android.phone.inside.api.result;

import com.google.gson.JsonObject;

/** The answer of InsideOperationService.startAction: a code and the operation's result text. */
public class OperationResult<T extends ResultCode> {
    private final T code;
    private final String result;

    public OperationResult(T code, String result) {
        this.code = code;
        this.result = result;
    }

    public T getCode() {
        return code;
    }

    public String getResult() {
        return result;
    }

    public String toJsonString() {
        JsonObject json = new JsonObject();
        json.addProperty("code", code.getValue());
        json.addProperty("memo", code.getMemo());
        json.addProperty("result", result);
        return json.toString();
    }

    @Override
    public String toString() {
        return toJsonString();
    }
}
