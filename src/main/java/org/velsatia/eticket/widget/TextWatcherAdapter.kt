/*
 * Gives TextWatcher empty default callbacks so subclasses override only what they need. It also
 * adds an EditText extension that sends each after-change event to one of two lambdas.
 */
package org.velsatia.eticket.widget

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 *  EditText 输入改变监听处理
 */
abstract class TextWatcherAdapter : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(s: CharSequence?,
        start: Int,
        count: Int,
        after: Int) {
    }

    override fun onTextChanged(s: CharSequence?,
        start: Int,
        before: Int,
        count: Int) {
    }
}

fun EditText.afterTextChanged(action: (Editable) -> Unit,empty:()->Unit) {
    this.addTextChangedListener(object : TextWatcherAdapter() {

        override fun afterTextChanged(s: Editable?) {
            // A null or zero-length Editable goes to empty, so clearing the field calls empty
            // every time.
            if (s != null && !s.isNullOrEmpty()) {
                action(s)
            }else{
               empty()
            }

        }
    })
}
