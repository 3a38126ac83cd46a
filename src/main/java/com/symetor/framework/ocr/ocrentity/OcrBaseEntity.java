package com.symetor.framework.ocr.ocrentity;

/** A recognised side of an ID card. */
public class OcrBaseEntity {
}
