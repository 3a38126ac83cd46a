/*
 * Shortens the page title to its first 10 characters plus "...". For example, "Transit card
 * top-up" becomes "Transit ca...".
 */
package org.velsatia.eticket.mvvm.view.activity

import org.velsatia.eticket.args.WebArgs

class ShortTitleProvider(private val args: WebArgs, private val activity: WebActivity) : () -> String {
    override fun invoke() = StringBuilder().apply {
        // substring(0, 10) needs a title of at least 10 characters and throws otherwise.
        append(args.strTitle.substring(0, 10))
        append("...")
    }.toString()
}
