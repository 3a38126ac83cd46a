/*
 * Receives the permission names that a request granted or denied.
 */
package com.symetor.ccbwalletsdk.ocr;

public interface PermissionCallback {
    void onPermissionGranted(String... permission);
    void onPermissionDenied(String... permission);
}
