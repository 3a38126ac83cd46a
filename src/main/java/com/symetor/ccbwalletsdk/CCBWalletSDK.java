/*
 * Static entry points for the wallet SDK. They hand the application context and OCR key to shared
 * helpers, and they start front or back ID card OCR through the single OcrHelper instance, so
 * initContext and initWithKey are expected before either openOcr call.
 */
package com.symetor.ccbwalletsdk;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.symetor.ccbwalletsdk.ocr.OcrHelper;

/**
 * CCBWalletSDK对外接口
 */
public class CCBWalletSDK {

    /**
     * 初始化
     * @param context 应用的上下文
     */
    public static void initContext(@NonNull Context context){
        Utils.setContext(context);
        OcrHelper.getInstance().setContext(context);
    }

    /**
     * 设置OCR使用的Key，在使用OCR前调用
     * @param key OCR识别使用的key
     * @param abroad 当前未使用
     */
    public static void initWithKey(@NonNull String key, boolean abroad) {
        // The image size limit is fixed at 20 here, and OcrHelper later passes it to the picture
        // compression step.
        OcrHelper.getInstance().setKeyAndSize(key, 20, abroad);
    }


    /**
     * 打开OCR识别正面信息<br/>
     * eventID 需为"0001"<br/>
     * @param callback 识别结果回调，可为空<br/>
     */
    public static void openOcrFront(@NonNull Activity mActivity, @NonNull String eventID, CCBWalletSDKResultListener callback){
        Utils.setContext(mActivity);
        OcrHelper.getInstance().startFrontOcr(mActivity, eventID, callback);
    }

    /**
     * 打开OCR识别反面信息<br/>
     * eventID 需为"0002"<br/>
     * @param callback 识别结果回调，可为空<br/>
     */
    public static void openOcrBack(@NonNull Activity mActivity, @NonNull String eventID, CCBWalletSDKResultListener callback){
        Utils.setContext(mActivity);
        OcrHelper.getInstance().startBackOcr(mActivity, eventID, callback);
    }
}
