/*
 * Reports SDK readiness by asking the BaseQrCode singleton whether it has been initialized.
 */
package com.torderix.newsdk.qrcode.core;

import com.torderix.newsdk.qrcode.auth.BaseQrCode;

/**
 * 核心模块状态处理
 */
public class SdkStatus extends CoreBase{



    public static boolean isReady(){
        return BaseQrCode.getInstance().isInitialized();
    }

}
