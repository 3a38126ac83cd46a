/*
 * Shows a station's surrounding facilities as a vertical list of labelled rows, built from an
 * ExportInformation passed in through the fragment arguments. newInstance stores the object under
 * the "data" key, getBundleData reads it back into mExportInformation, and loadData turns each
 * non-empty field into a row through createDataView. loadData does nothing unless getBundleData
 * has already set the field.
 */
package org.velsatia.eticket.mvvm.view.fragment

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import org.velsatia.eticket.R
import org.velsatia.eticket.data.ExportInformation
import org.velsatia.eticket.extentions.dpToPx
import org.velsatia.eticket.mvvm.viewmodel.BaseViewModel

/**
 * 车站配套
 */
class StationAroundFragment : BaseFragment<BaseViewModel>() {
    private var mExportInformation: ExportInformation? = null

    companion object {
        fun newInstance(data: ExportInformation) =
            StationAroundFragment().apply {
                arguments = Bundle().apply {

                    putSerializable("data", data)
                }
            }
    }

    override fun loadData() {
        // Rows are appended in this fixed order, and fields that are null or empty produce no row.
        mExportInformation?.run {
            //周边接驳
            createDataView(R.string.main_street ,street ,R.drawable.svg_around_street)
            createDataView(R.string.main_building ,building ,R.drawable.svg_around_building)
            createDataView(R.string.bus_info ,transit ,R.drawable.svg_around_bus)
            createDataView(R.string.toilet ,toilet ,R.drawable.svg_around_toilet)
            createDataView(R.string.elevator ,elevator ,R.drawable.svg_around_elevator)
        }
    }

    private fun createDataView(@StringRes name:Int ,content:String? ,@DrawableRes image:Int){
        if (content.isNullOrEmpty()) return
        // view!! throws if the fragment has no view yet, so this must only run after the view is
        // created.
        val containerView = view!!.findViewById<LinearLayout>(R.id.layout_content)
        // Inflating with a null parent drops the item layout's own root layout params, which is
        // why explicit params are built below.
        val itemView = layoutInflater.inflate(R.layout.item_station_around ,null)
        itemView.findViewById<TextView>(R.id.tv_name).setText(name)
        itemView.findViewById<TextView>(R.id.tv_name)
            .setCompoundDrawablesWithIntrinsicBounds(image ,0 ,0 ,0)
        itemView.findViewById<TextView>(R.id.tv_detail).text = content

        val itemParam = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        // 15 dp converted to pixels, with no bottom margin, so adjacent rows are separated only by
        // each row's top margin.
        val margin = 15.dpToPx()
        itemParam.topMargin = margin
        itemParam.leftMargin = margin
        itemParam.rightMargin = margin
        containerView.addView(itemView ,itemParam)
    }

    override fun providerLayoutId(): Int = R.layout.fragment_station_around

    override fun getBundleData() {
        arguments?.run {
            // With null arguments nothing is set and no rows appear; with arguments lacking "data"
            // the non-nullable cast throws.
            mExportInformation = getSerializable("data") as ExportInformation
        }
    }

}
