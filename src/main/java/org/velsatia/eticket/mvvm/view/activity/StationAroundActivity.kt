/*
 * Shows the surroundings of one station, with one tab for each entry of its export info. The
 * station comes from the launching intent; its name replaces the toolbar title and its id is sent
 * to the view model. When exportInfo answers, a StationAroundFragment is added per entry, and only
 * then is the pager wired to the tabs. initWidget here only styles the toolbar and tabs, replacing
 * the TabLayoutActivity default, so the pager has no adapter until data arrives.
 */
package org.velsatia.eticket.mvvm.view.activity

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import org.velsatia.eticket.R
import org.velsatia.eticket.adapter.MFragmentAdapter
import org.velsatia.eticket.args.StationAroundInfoArgs
import org.velsatia.eticket.mvvm.view.fragment.StationAroundFragment
import org.velsatia.eticket.mvvm.viewmodel.StationAroundViewModel

class StationAroundActivity: TabLayoutActivity<StationAroundViewModel>() {

    private val mAdapter by lazy { MFragmentAdapter(supportFragmentManager) }

    override fun providerViewModel(): Class<StationAroundViewModel> {
        return StationAroundViewModel::class.java
    }

    override fun providerFragmentAdapter(): MFragmentAdapter {
        return mAdapter
    }

    private var mArgs: StationAroundInfoArgs? = null

    override fun getBundleData() {
        intent?.run {
            mArgs = StationAroundInfoArgs.deserializeFrom(this)
        }
    }

    override fun setCenterTitle() {
        findViewById<TextView>(R.id.top_title).setText(R.string.menu_station_around)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate; if mArgs is still null here, the default title stays and no
        // data is requested.
        mArgs?.apply {
            findViewById<TextView>(R.id.top_title).text = station.stationName
            mViewModel?.getExportInfo(station.id)
        }
    }

    override fun initWidget() {
        findViewById<Toolbar>(R.id.toolbar).setBackgroundResource(android.R.color.white)
        val tabLayout = findViewById<TabLayout>(R.id.tab_layout_purchase)
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE)
        // The indicator uses the yellow color, and selected tab text is darker than unselected
        // text.
        tabLayout.setSelectedTabIndicatorColor(tabLayout.resources.getColor(R.color.text_yellow))
        tabLayout.setTabTextColors(tabLayout.resources.getColor(R.color.text666666),
                tabLayout.resources.getColor(R.color.text333333))
    }

    private fun setMFragments(adapter: MFragmentAdapter) {
        findViewById<ViewPager>(R.id.vp_content).adapter = adapter
        // A page limit equal to the fragment count keeps every tab's fragment alive while swiping.
        findViewById<ViewPager>(R.id.vp_content).offscreenPageLimit = adapter.getFragmentSize()
        findViewById<TabLayout>(R.id.tab_layout_purchase).setupWithViewPager(findViewById<ViewPager>(R.id.vp_content))
    }

    override fun subscribeUi() {
        super.subscribeUi()
        mViewModel?.apply {
            exportInfo.observe(this@StationAroundActivity, Observer {
                // A null list adds no fragments; an entry with no name gets a tab with an empty
                // title.
                for (item in it.orEmpty()) {
                    mAdapter.addFragment(StationAroundFragment.newInstance(item),
                            item.name ?: "")
                }
                setMFragments(mAdapter)
            })
        }
    }

    override fun uploadStayTime(): Pair<String, String> {
        return Pair("站点周边_${mArgs?.station?.stationName}", "site_periphery_detail")
    }

    override fun setHomeAsUpEnabled(): Boolean {
        return true
    }
}
