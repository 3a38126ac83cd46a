/*
 * Parses a user secret JSON string into UserAuthInfo and answers questions about its voucher
 * numbers and key pair. parse also records whether the raw text mentions voucher_no_list.
 * hasVoucherNo needs that flag, a parsed object and a non-empty list. getVoucherNo takes the first
 * voucher number off the in-memory list, so repeated calls return successive numbers; toJson
 * serializes the shortened state.
 */
package com.torderix.newsdk.qrcode.auth.helper;

import com.torderix.newsdk.qrcode.auth2.UserAuthInfo;
import com.torderix.newsdk.qrcode.callback.Callbacks;
import com.torderix.newsdk.qrcode.logging.CheckUtil;
import com.torderix.newsdk.qrcode.logging.JsonUtil;
import com.torderix.newsdk.qrcode.logging.SdkUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * UserSecret 内容
 * public_secret
 * private_secret
 * voucher_no_list
 */
public class UserSecretHelper {
    private final Callbacks.BooleanCallback voucherNoSupplier = () -> hasUserAuthInfo();
    private UserAuthInfo userAuthInfo = null;
    private boolean voucherAvailable = false;

    private UserSecretHelper(UserAuthInfo info) {
        this.userAuthInfo = info;
    }

    public final static boolean isVoucherListPresent(String userSecret) {
        // This is a plain text search, and a match at position 0 is not counted.
        return CheckUtil.isNotEmpty(userSecret) && userSecret.indexOf("voucher_no_list") > 0;
    }

    public final static UserSecretHelper parse(String userSecret) {
        if (CheckUtil.isEmpty(userSecret)) {
            // An empty secret yields a helper with no info and the voucher flag false, so every
            // query answers false or null.
            return new UserSecretHelper(null);
        }
        UserAuthInfo info = JsonUtil.fromJson(userSecret, UserAuthInfo.class);
        UserSecretHelper helper = new UserSecretHelper(info);
        helper.setVoucherAvailable(isVoucherListPresent(userSecret));
        return helper;
    }

    private static void logUserSecret(String msg) {
        SdkUtils.logDebug("UserSecretHelpr: " + msg);
    }

    /**
     * Example: with three numbers stored, returns the first and stores the other two through
     * setVoucherNoList. With none left, returns null.
     */
    private String popVoucherNo() {
        if (!hasVoucherNo()) {
            return null;
        }
        // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList before the
        // removal.
        List<String> list = new ArrayList<>(Arrays.asList(userAuthInfo.getVoucherNoList()));
        String voucherNo = list.remove(0);
        String[] remain = new String[list.size()];
        list.toArray(remain);
        userAuthInfo.setVoucherNoList(remain);
        return voucherNo;
    }

    private boolean hasUserAuthInfo() {
        return !CheckUtil.isEmpty(userAuthInfo);
    }

    public UserAuthInfo getUserAuthInfo() {
        return userAuthInfo;
    }

    public void setVoucherAvailable(boolean available) {
        this.voucherAvailable = available;
    }

    public boolean isVoucherAvailable() {
        return voucherAvailable;
    }


    public String toJson() {
        return JsonUtil.toJson(userAuthInfo);
    }

    public final boolean isUserSecretReady() {
        // The && short-circuits, so the secrets are read only when userAuthInfo is non-empty.
        return voucherNoSupplier.getAsBoolean()
                && CheckUtil.isNotEmpty(userAuthInfo.getPrivateSecret())
                && CheckUtil.isNotEmpty(userAuthInfo.getPublicSecret());
    }

    public boolean hasVoucherNo() {
        if (!voucherNoSupplier.getAsBoolean()) {
            return false;
        }
        if (!isVoucherAvailable()) {
            return false;
        }
        return CheckUtil.isNotEmpty((Object) userAuthInfo.getVoucherNoList()) && userAuthInfo.getVoucherNoList().length > 0;
    }

    public String getVoucherNo() {
        String voucherNo = ((Callbacks.StringCallback) () -> popVoucherNo()).getAsString();
        logUserSecret("getVoucherNo-->: " + voucherNo);
        return voucherNo;
    }

}
