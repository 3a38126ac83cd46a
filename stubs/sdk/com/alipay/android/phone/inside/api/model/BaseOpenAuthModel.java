/*
 * Stand-in for the Alipay Inside SDK (com.alipay.android.phone.inside, a vendor AAR that is not
 * served). Only the members the app calls. No Alipay wallet runs here, so nothing is ever
 * authorised or granted: see InsideOperationService.
 */
package com.alipay.android.phone.inside.api.model;

import com.alipay.android.phone.inside.api.result.ResultCode;

/** Parameters shared by every Inside operation; T is the operation's result code type. */
public abstract class BaseOpenAuthModel<T extends ResultCode> {
    private String appKey;
    private boolean trojan;
    private boolean prisonBreak;
    private boolean thirdPartyApp;
    private boolean openAuthLogin;
    private String alipayUserId;
    private String authToken;

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public boolean isTrojan() {
        return trojan;
    }

    public void setTrojan(boolean trojan) {
        this.trojan = trojan;
    }

    public boolean isPrisonBreak() {
        return prisonBreak;
    }

    public void setPrisonBreak(boolean prisonBreak) {
        this.prisonBreak = prisonBreak;
    }

    public boolean isThirdPartyApp() {
        return thirdPartyApp;
    }

    public void setThirdPartyApp(boolean thirdPartyApp) {
        this.thirdPartyApp = thirdPartyApp;
    }

    public boolean isOpenAuthLogin() {
        return openAuthLogin;
    }

    public void setOpenAuthLogin(boolean openAuthLogin) {
        this.openAuthLogin = openAuthLogin;
    }

    public String getAlipayUserId() {
        return alipayUserId;
    }

    public void setAlipayUserId(String alipayUserId) {
        this.alipayUserId = alipayUserId;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }
}
