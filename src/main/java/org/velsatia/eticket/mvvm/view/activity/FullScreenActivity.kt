package org.velsatia.eticket.mvvm.view.activity

import org.velsatia.eticket.mvvm.viewmodel.BaseViewModel

/**
 * A screen without status and navigation bars (splash, start ad): MvvmActivity hides the system UI
 * whenever the window has focus.
 */
abstract class FullScreenActivity<V : BaseViewModel> : BaseActivity<V>() {

    override fun isSetFullScreen(): Boolean = true
}
