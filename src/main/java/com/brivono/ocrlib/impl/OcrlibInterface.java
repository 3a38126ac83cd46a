package com.brivono.ocrlib.impl;

import android.content.Intent;

/**
 * The card OCR library's calls: licence activation, the extras that set up the ID-card and
 * bank-card scanner screens, and the reading of their results back into com.brivono.ocrlib.*
 * extras of the same Intent.
 */
public interface OcrlibInterface {

    void setDebug(boolean enable);

    void ocrService(String issuer, String subject);

    /** side: 1 front, 2 back; quality: JPEG quality of the avatar crop. */
    void startScanIDCardActivity(Intent intent, int side, int quality);

    void startScanBankCardActivity(Intent intent);

    void ScanIDCardActivityResult(int resultCode, Intent result);

    void ScanBankCardActivityResult(int resultCode, Intent result);
}
