package org.velsatia.eticket.data

/** 广告规则:
 * normal：2 每次弹出广告
 * once: 1 每天弹出1次广告
 * 广告类型
 * dig: 1 Dialog
 * float: 2 浮动广告
**/

const val AD_RULE_ONCE =1 //每天第一次显示，默认
const val AD_RULE_EVERY =2 //每次均显示

const val AD_TYPE_DIALOG =1
const val AD_TYPE_FLOAT =2
/**
 * type takes an AD_TYPE_* value and rule an AD_RULE_* value; by default an ad is a once-a-day
 * dialog.
 */
data class AdMain(
    val id: Int = -1,
     val activityUrl: String = "",
    val name: String = "",
    val img: String = "", //图片地址
    val maxTimes: Int = 1,
    val type: Int = AD_TYPE_DIALOG,
    val rule: Int = AD_RULE_ONCE,
    val startTime: String = "",
    val endTime: String = "",
    val isShow: Int = -1,
    var abstract: String = "",
    var desc: String? = "",
)
