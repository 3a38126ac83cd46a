/*
 * Callback fired when the first home tab receives exactly ten articles.
 */
package org.velsatia.eticket.mvvm.view.fragment

interface MoreListener {

    fun showMore()

}
