/*
 * Carries one server push: a type code, text, extra data and an order id that defaults to -1.
 */
package org.velsatia.eticket.data

data class PushMessage(
        /**
         *推送内容类型
         */
        val pushType: Int = 0,

        /**
         *推送内容
         */
        val content: String = "",

        /**
         * 服务器推送的扩展数据
         */
        val data: String = "",

        /**
         * 推送订单唯一标志
         */
        val orderId: Int = -1
)
