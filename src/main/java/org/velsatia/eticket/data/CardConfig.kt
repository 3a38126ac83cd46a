/*
 * Holds QR card timing and request settings as strings, each empty by default.
 */
package org.velsatia.eticket.data

data class CardConfig(
    val QR_MG_TIM: String ="", // 在站时间-站内
    val QR_OG_TIM: String ="", // 在站时间-站外
    val QR_AR_SEC: String ="", // 请求发送间隔时间
    val QR_MR_SEC: String =""  // 最大请求次数
) {
    /**
     * Prints QR_AR_SEC before QR_OG_TIM, not in declaration order.
     */
    override fun toString(): String {
        return "CardConfig(QR_MG_TIM='$QR_MG_TIM', QR_AR_SEC='$QR_AR_SEC', QR_OG_TIM='$QR_OG_TIM', QR_MR_SEC='$QR_MR_SEC')"
    }
}
