/*
 * Provides an Epoxy holder base that keeps the bound row view and hands out child-view properties
 * that are looked up lazily. A subclass declares `val x: T by bind(id)`. The delegate searches
 * `view` on the first read, which must come after bindView, and then reuses the result for that
 * holder.
 */
package org.velsatia.eticket.epoxymodel

import android.view.View
import androidx.annotation.CallSuper
import com.airbnb.epoxy.EpoxyHolder
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

abstract class BaseEpoxyHolder : EpoxyHolder() {

    lateinit var view: View

    @CallSuper
    override fun bindView(itemView: View) {
        // This must be set before any bind-delegated property is read, because each lookup goes
        // through `view`, so overrides must call super.
        view = itemView
    }

    protected fun <V : View> bind(id: Int): ReadOnlyProperty<BaseEpoxyHolder, V> {
        // When the ID is missing from the layout, the first read throws IllegalStateException
        // naming the ID and property, rather than yielding null.
        return Lazy { holder: BaseEpoxyHolder, prop ->
            holder.view.findViewById(id) as V?
                ?: throw IllegalStateException("View ID $id for '${prop.name}' not found.")
        }
    }

    private class Lazy<V>(
        private val initializer: (BaseEpoxyHolder, KProperty<*>) -> V
    ) : ReadOnlyProperty<BaseEpoxyHolder, V> {
        /**
         * EMPTY marks "not yet looked up", so any V can be cached.
         */
        private object EMPTY

        private var value: Any? = EMPTY

        override fun getValue(thisRef: BaseEpoxyHolder, property: KProperty<*>): V {
            if (value == EMPTY) {
                value = initializer(thisRef, property)
            }
            @Suppress("UNCHECKED_CAST")
            return value as V
        }
    }
}
