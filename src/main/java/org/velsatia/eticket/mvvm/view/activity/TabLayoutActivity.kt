/*
 * Base for screens made of a toolbar, a tab strip and a ViewPager from activity_tab. Subclasses
 * supply an MFragmentAdapter, and the default initWidget attaches it through setFragments, which
 * also links the tabs to the pager. A subclass that overrides initWidget has to wire the pager
 * itself.
 */
package org.velsatia.eticket.mvvm.view.activity

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import org.velsatia.eticket.R
import org.velsatia.eticket.adapter.MFragmentAdapter
import org.velsatia.eticket.mvvm.viewmodel.BaseViewModel

abstract class TabLayoutActivity<V: BaseViewModel>: BaseActivity<V>() {

    abstract fun providerFragmentAdapter(): MFragmentAdapter

    override fun providerLayoutId(): Int {
        return R.layout.activity_tab
    }

    override fun providerToolbar(): Toolbar {
        return findViewById<Toolbar>(R.id.toolbar)
    }

    override fun setHomeAsUpEnabled(): Boolean {
        return true
    }

    open fun setFragments() {
        val mAdapter = providerFragmentAdapter()
        findViewById<ViewPager>(R.id.vp_content).adapter = mAdapter
        // Keeping as many pages offscreen as there are fragments means no page is destroyed while
        // switching tabs.
        findViewById<ViewPager>(R.id.vp_content).offscreenPageLimit = mAdapter.getFragmentSize()
        findViewById<TabLayout>(R.id.tab_layout_purchase).setupWithViewPager(findViewById<ViewPager>(R.id.vp_content))
    }

    override fun initWidget() {
        setFragments()
    }

    open fun contentMarginTop(margin: Int) {
        // The cast requires the pager's parent to be a ConstraintLayout; assigning the params back
        // makes the new margin take effect.
        val lp = findViewById<ViewPager>(R.id.vp_content).layoutParams as ConstraintLayout.LayoutParams
        lp.topMargin = margin
        findViewById<ViewPager>(R.id.vp_content).layoutParams = lp
    }
}
