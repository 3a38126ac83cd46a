/*
 * The adapter's data observer and setEmptyView both call checkIfEmpty, which swaps visibility
 * between this list and the empty view based on the adapter's item count. setAdapter moves the
 * observer from the old adapter to the new one. onMeasure replaces the height spec with an AT_MOST
 * cap when mMaxHeight is set.
 */
package org.velsatia.eticket.widget.recyclerview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView that shows [setEmptyView]'s view instead of itself while its adapter has no items,
 * and that measures no taller than [mMaxHeight] when that is above 0.
 */
class EmptyRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {

    private var mEmptyView: View? = null

    var mMaxHeight: Int = 0
        set(value) {
            field = value
            requestLayout()
        }

    /**
     * Only the callbacks that can change the item count are handled.
     */
    private val mObserver = object : AdapterDataObserver() {
        override fun onChanged() = checkIfEmpty()
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = checkIfEmpty()
        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = checkIfEmpty()
    }

    fun setEmptyView(emptyView: View?) {
        mEmptyView = emptyView
        checkIfEmpty()
    }

    override fun setAdapter(adapter: Adapter<*>?) {
        getAdapter()?.unregisterAdapterDataObserver(mObserver)
        super.setAdapter(adapter)
        adapter?.registerAdapterDataObserver(mObserver)
        checkIfEmpty()
    }

    private fun checkIfEmpty() {
        // With no empty view the method returns at once and neither visibility is touched; a null
        // adapter counts as empty.
        val empty = mEmptyView ?: return
        val isEmpty = (adapter?.itemCount ?: 0) == 0
        empty.visibility = if (isEmpty) View.VISIBLE else View.GONE
        visibility = if (isEmpty) View.GONE else View.VISIBLE
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        val spec = if (mMaxHeight > 0) MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.AT_MOST) else heightSpec
        super.onMeasure(widthSpec, spec)
    }
}
