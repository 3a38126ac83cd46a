package com.brivono.ocrlib.log;

/** Whether the OCR library logs (CardScannerImpl.setDebug). */
public class OcrLogConfig {

    public static boolean debug = false;
}
