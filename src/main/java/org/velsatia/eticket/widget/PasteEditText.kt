/*
 * Extends SpaceEditText to notify registered listeners after a paste from the text context menu.
 * Listeners are kept in registration order, duplicates included, and each one is called through
 * onUpdate.
 */
package org.velsatia.eticket.widget

import android.content.Context
import android.util.AttributeSet

import java.util.ArrayList

import org.velsatia.eticket.extentions.logI

class PasteEditText : SpaceEditText {
    private val listeners = ArrayList<EditTextListener>()

    constructor(context: Context) : super(context)
    constructor(context: Context, attr: AttributeSet) : super(context, attr)

    fun addListener(listener: EditTextListener) {
        try {
            listeners.add(listener)
        } catch (e: Exception) {
        }
    }

    override fun onTextContextMenuItem(id: Int): Boolean {
        // super runs first so the pasted text is already in the field when listeners are notified;
        // its result is returned unchanged.
        val consumed = super.onTextContextMenuItem(id)
        when (id) {
            android.R.id.cut -> onTextCut()
            android.R.id.copy -> onTextCopy()
            android.R.id.paste -> onTextPaste()
        }
        return consumed
    }

    private fun onTextPaste() {
        "PasteEditText  onTextPaste".logI()
        listeners.forEach {
            it.onUpdate()
        }
    }

    fun onTextCut() {
    }

    fun onTextCopy() {
    }
}
