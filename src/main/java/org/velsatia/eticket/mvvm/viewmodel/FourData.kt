/*
 * Immutable four-value tuple with covariant types; toString prints all four in parentheses.
 */
package org.velsatia.eticket.mvvm.viewmodel

// 自定义四元组数据类
data class FourData<out A, out B, out C, out D>(val first: A, val second: B, val third: C, val fourth: D) {
    override fun toString(): String = "($first, $second, $third,$fourth)"
}
