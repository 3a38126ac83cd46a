/*
 * Shows a three-page welcome pager and moves to MainActivity, finishing itself, either from the
 * skip text or from a tap on the last page. Opening the screen records the welcome images as
 * viewed before any page is seen. The page listener keeps currentIndex in step with the selected
 * page, while the click handler reads the pager's currentItem directly. The adapter is lazy and is
 * first built when initWidget assigns it.
 */
package org.velsatia.eticket.mvvm.view.activity

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.viewpager.widget.ViewPager

import org.velsatia.eticket.R
import org.velsatia.eticket.adapter.MFragmentAdapter
import org.velsatia.eticket.app.SpHelper
import org.velsatia.eticket.mvvm.view.fragment.WelcomeFragment
import org.velsatia.eticket.mvvm.viewmodel.BaseViewModel
import org.velsatia.eticket.widget.MViewPager

class WelcomeActivity : ImmersiveActivity<BaseViewModel>() {


    override fun providerLayoutId(): Int {
        return R.layout.activity_welcome
    }

    companion object {
        /**
         * With a limit of 3, all three pages stay created while swiping.
         */
        const val OFF_SCREEN_PAGE_LIMIT = 3
        const val INDICATOR_ONE = 0
        const val INDICATOR_TWO = 1
    }

    var currentIndex = INDICATOR_ONE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is recorded in onCreate, so leaving at once still counts as viewed.
        SpHelper.getInstance().setVersionWelcomeImageViewed()
    }

    override fun initWidget() {
        val vpContent = findViewById<MViewPager>(R.id.vp_content)
        vpContent.setCanScroll()
        vpContent.offscreenPageLimit = OFF_SCREEN_PAGE_LIMIT
        vpContent.adapter = mAdapter
        vpContent.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // Holds the selected page; it starts at INDICATOR_ONE.
                currentIndex = position
            }

        })
        setOnClickListener(arrayOf(vpContent, findViewById<AppCompatTextView>(R.id.tv_skip)),
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The views are told apart by identity, each found again by id on every click.
                    if (v == findViewById<AppCompatTextView>(R.id.tv_skip)) {
                        startActivity(Intent(this@WelcomeActivity, MainActivity::class.java))
                        finish()
                        return
                    }

                    if (v == findViewById<MViewPager>(R.id.vp_content)) {
                        // only a click on the last page leaves the welcome screen
                        if (findViewById<MViewPager>(R.id.vp_content).currentItem == 2) {
                            startActivity(
                                Intent(
                                    this@WelcomeActivity,
                                    MainActivity::class.java
                                )
                            )
                            finish()
                        }
                    }
                }
            })

    }

    /**
     * Being lazy, it uses supportFragmentManager and getString only when initWidget first reads
     * it, after the activity exists. All three pages use the same drawable and title.
     */
    private val mAdapter: MFragmentAdapter by lazy {
        MFragmentAdapter(supportFragmentManager).apply {
            addFragment(
                WelcomeFragment.newInstance(R.drawable.bg_splash),
                getString(R.string.nav_home)
            )
            addFragment(
                WelcomeFragment.newInstance(R.drawable.bg_splash),
                getString(R.string.nav_home)
            )
            addFragment(
                WelcomeFragment.newInstance(R.drawable.bg_splash),
                getString(R.string.nav_home)
            )
        }
    }

}
