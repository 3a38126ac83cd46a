/*
 * Returns the page title from the web arguments unchanged.
 */
package org.velsatia.eticket.mvvm.view.activity

import org.velsatia.eticket.args.WebArgs

class TitleProvider(private val args: WebArgs, private val activity: WebActivity) : () -> String
{
    override fun invoke(): String {
        return args.strTitle
    }
}
