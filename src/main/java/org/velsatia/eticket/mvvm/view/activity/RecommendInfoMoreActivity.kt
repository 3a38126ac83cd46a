/*
 * Reads RecommendInfoMoreArgs from the launching intent, then hosts a HomeInfoListFragment built
 * from those arguments in the layout's container. The toolbar is required, and the up button is
 * enabled.
 */
package org.velsatia.eticket.mvvm.view.activity

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import org.velsatia.eticket.R
import org.velsatia.eticket.mvvm.view.fragment.HomeInfoListFragment
import org.velsatia.eticket.mvvm.viewmodel.BaseViewModel

/**
 * 作用:根据类型显示不同数据
 */
class RecommendInfoMoreActivity : BaseActivity<BaseViewModel>() {

    private lateinit var mArgs:RecommendInfoMoreArgs

    override fun setHomeAsUpEnabled() = true

    override fun providerToolbar(): Toolbar = findViewById<Toolbar>(R.id.top_toolbar)!!

    override fun providerLayoutId() = R.layout.activity_recommend_info_more

    override fun getBundleData() {
        // mArgs is lateinit, so it must be assigned before onCreate reads it below, or the access
        // throws.
        mArgs = RecommendInfoMoreArgs.deserializeFrom(intent)
        mArgs?:throw RuntimeException("RecommendInfoMoreActivity must have RecommendInfoMoreArgs")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportFragmentManager.beginTransaction().add(R.id.ll_container,mArgs.run {
            // index, categoryName and isRefresh come from the intent arguments; the two trailing
            // true flags are fixed for this screen.
            HomeInfoListFragment.newInstance(this.index,this.categoryName,this.isRefresh,true,true)
        }).commit()
    }


}
