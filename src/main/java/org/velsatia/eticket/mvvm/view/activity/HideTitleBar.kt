/*
 * Holds one nullable type string, which is null until it is set.
 */
package org.velsatia.eticket.mvvm.view.activity

/**
 * @Description:    传递过来的数据
 */
class HideTitleBar {
    var type: String? = null
}
