/*
 * Choice callbacks from WalletOpenSuDialog, invoked after it has dismissed.
 */
package org.velsatia.eticket.widget

interface WalletOpenSuDialogListener {
    fun onEnsure()
    fun onCancel()
}
