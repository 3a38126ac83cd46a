/*
 * Shows the about-us screen, giving BaseActivity the shared top toolbar, a static layout, the
 * about-us title and an up arrow through its provider overrides.
 */
package org.velsatia.eticket.mvvm.view.activity

import androidx.appcompat.widget.Toolbar
import org.velsatia.eticket.R
import org.velsatia.eticket.mvvm.viewmodel.BaseViewModel

class AboutUsActivity : BaseActivity<BaseViewModel>() {

    override fun providerToolbar(): Toolbar? = findViewById(R.id.top_toolbar)

    override fun providerLayoutId(): Int = R.layout.activity_about_us

    override fun providerTitle(): Int = R.string.about_us

    override fun setHomeAsUpEnabled(): Boolean = true


}
