/*
 * Carries one Ads value into AdActivity. intent() stores it under the "ad" extra as a Parcelable,
 * and deserializeFrom reads that same key back and casts it to Ads.
 */
package org.velsatia.eticket.args

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import org.velsatia.eticket.data.Ads
import org.velsatia.eticket.mvvm.view.activity.ActivityArgs
import org.velsatia.eticket.mvvm.view.activity.AdActivity

class AdArgs constructor(var ad: Ads) : ActivityArgs {

    companion object {
        fun deserializeFrom(intent: Intent): AdArgs {
            // The cast to non-null Ads throws if the extra is absent or is not an Ads.
            val parcelableExtra = intent.getParcelableExtra<Parcelable>("ad") as Ads
            return AdArgs(parcelableExtra)
        }

    }

    override fun intent(activity: Context): Intent {
        return Intent(activity, AdActivity::class.java).apply {
            putExtra("ad", ad as Parcelable)
        }
    }
}
