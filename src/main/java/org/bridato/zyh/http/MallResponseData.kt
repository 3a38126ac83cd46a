/*
 * Generic mall response envelope holding a nullable payload, an integer status code and a message
 * that defaults to empty. The companion constants name the code values callers compare against.
 */
package org.bridato.zyh.http

data class MallResponseData<D>(
        var data: D?,
        var code: Int,
        var msg: String = ""
) {
    /**
     * Only STATUS_SU (0) marks success. The rest mix the HTTP-style 401 with custom codes in the
     * 1000s, 20000s and 21000s.
     */
    companion object {
        /** 成功 */
        const val STATUS_SU = 0
        /** 未登录 */
        const val STATUS_NOT_AUTH = 401
        /** 实名认证信息出错 */
        const val STATUS_ERROR_VERIFIED = 1002
        /** 多平台登录 */
        const val STATUS_MUTIL_LOGIN = 1004
        /** 登录过期 */
        const val STATUS_OVER_TIME = 1005
        /** 商城未开启 */
        const val STATUS_MALL_CLOSED = 20001
        /** 未开启兑换 */
        const val STATUS_CLOSE_EXCHANGE = 20003
        /** 免费乘车权益系统维护中 */
        const val STATUS_FREE_RIDE_RIGHTS_SYSTEM_MAINTENANCE = 20004
        /** 权益兑换系统维护中，请稍后再试 */
        const val STATUS_EQUITY_SYSTEM_MAINTENANCE = 21002
        /** 兑换失败，请稍后再试 */
        const val STATUS_REDEMPTION_FAILED = 21003
        /** 下单失败 */
        const val STATUS_ORDER_FAILED = 21001
    }
}
