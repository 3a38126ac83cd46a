/*
 * Exposes uploadWebEvent to page JavaScript and passes the raw JSON string unchanged to
 * StatisticsHandler.
 */
package org.velsatia.eticket.statistics

import android.webkit.JavascriptInterface

/**
 * H5页面埋点：页面通过JS桥上报事件数据（JSON），由StatisticsHandler上传
 */
open class WebStatisticsJsInteraction {

    @JavascriptInterface
    open fun uploadWebEvent(data: String) {
        StatisticsHandler.uploadWebEvent(data)
    }
}
