/*
 * Carries the target page index plus an optional title, content and string map to MainActivity.
 * intent() writes only non-empty strings and a non-null map. deserializeFrom reads the same keys,
 * and for the page it tries "index", then "type", then -1.
 */
package org.velsatia.eticket.args

import android.content.Context
import android.content.Intent
import org.velsatia.eticket.extentions.elseWithReturn
import org.velsatia.eticket.extentions.thenWithReturn
import org.velsatia.eticket.mvvm.view.activity.ActivityArgs
import org.velsatia.eticket.mvvm.view.activity.MainActivity
import java.io.Serializable

class MainArgs(
    val index: Int,
    val title: String? = null,
    val content: String? = null,
    var dataMap: Map<String, String>? = null
) : ActivityArgs {

    companion object {
        fun deserializeFrom(intent: Intent): MainArgs {
            val dataMapTemp = intent.getSerializableExtra("extra")
            // Example: an Intent with only type=2 gives index 2, and one with neither key gives
            // -1. An empty title is never written, so it reads back as null.
            return MainArgs(
                // Pushes and notifications send the page as "type".
                index = intent.getIntExtra("index", intent.getIntExtra("type", -1)),
                title = intent.getStringExtra("title"),
                content = intent.getStringExtra("content"),
                dataMap = (dataMapTemp != null)
                    .thenWithReturn {
                        // The unchecked cast relies on the sender having stored a string-to-string
                        // map; a non-null extra that is not a Map throws here.
                        dataMapTemp as Map<String, String>
                    }.elseWithReturn { null }
            )
        }
    }

    override fun toString(): String {
        return "MainArgs(index=$index, title=$title, content=$content, data=$dataMap)"
    }

    override fun intent(activity: Context): Intent {
        return Intent(activity, MainActivity::class.java).apply {
            putExtra("index", index)
            if (!title.isNullOrEmpty()) {
                putExtra("title", title)
            }
            if (!content.isNullOrEmpty()) {
                putExtra("content", content)
            }
            dataMap?.let {
                putExtra("extra", it as Serializable)
            }

        }
    }
}
