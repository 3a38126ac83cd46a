/*
 * A callback interface with one no-argument method, onUpdate.
 */
package org.velsatia.eticket.widget

interface EditTextListener {
    fun onUpdate()
}
