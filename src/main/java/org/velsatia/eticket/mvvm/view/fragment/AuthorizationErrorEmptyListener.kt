/*
 * Dialog click listener whose handler has no body, so clicks run no code of their own.
 */
package org.velsatia.eticket.mvvm.view.fragment

import android.content.DialogInterface

object AuthorizationErrorEmptyListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
    }

}
