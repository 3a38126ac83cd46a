package com.torderix.yisdk.yisdkinterface;

import androidx.annotation.NonNull;

public interface OnAppDredgeCallBack {

    /**
     * 卡开通回调
     *
     * @param aid      项目标识
     * @param iccid    SE芯片号
     * @param backLisenter 开通结果上报接口
     */
    void onAppDredge(String aid, String iccid, @NonNull DredgeBackListener backLisenter);
}
