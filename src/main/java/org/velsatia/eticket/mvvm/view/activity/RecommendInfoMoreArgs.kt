/*
 * Packs the launch values for RecommendInfoMoreActivity into an Intent and rebuilds them on the
 * receiving side, so intent() and deserializeFrom must keep using the same three extra keys.
 */
package org.velsatia.eticket.mvvm.view.activity

import android.content.Context
import android.content.Intent

/**
 * RecommendInfoMoreActivity 的启动参数
 */

class RecommendInfoMoreArgs(val index: Int,
                            val categoryName: String,
                            val isRefresh: Boolean) : ActivityArgs {

    /**
     * Targets RecommendInfoMoreActivity explicitly; the caller only needs a Context to start it.
     */
    override fun intent(activity: Context): Intent {
        return Intent(activity, RecommendInfoMoreActivity::class.java).apply {
            putExtra("index", index)
            putExtra("categoryName", categoryName)
            putExtra("isRefresh", isRefresh)

        }
    }

    companion object {

        fun deserializeFrom(intent: Intent): RecommendInfoMoreArgs {
            return intent.run {
                // A missing index reads as -1 and a missing isRefresh as false, so callers cannot
                // tell an absent extra from those values.
                val index = intent.getIntExtra("index", -1)
                val categoryName = intent.getStringExtra("categoryName")
                val isRefresh = intent.getBooleanExtra("isRefresh", false)
                RecommendInfoMoreArgs(index, categoryName, isRefresh)
            }
        }
    }
}
