package com.sensetime.idcard;

/**
 * Stand-in for the SenseTime card OCR SDK's ID-card recognizer (not served): only the recognition
 * mode CardScannerImpl passes to the scanner screen.
 */
public class IDCardRecognizer {

    /** SMART: recognize whichever side is shown. */
    public enum Mode { SMART }
}
