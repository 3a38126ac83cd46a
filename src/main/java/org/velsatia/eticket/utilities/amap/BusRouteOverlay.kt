/*
 * Turns one BusPath into map objects. addToMap places the optional start and end markers, then
 * walks the plan's steps in order, drawing each walking sub-step and the first ridden line of each
 * step. The objects the map returns are kept in markers and lines. Every coordinate drawn is also
 * copied into points, which zoomToSpan reads to fit the camera, so zoomToSpan only has an effect
 * after addToMap. removeFromMap takes the objects off the map and empties all three lists; calling
 * addToMap again without it draws every object a second time.
 */
package org.velsatia.eticket.utilities.amap

import android.graphics.Color
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.BusPath

/**
 * Draws one transit plan on an AMap map: start and end markers, walking legs as dotted lines and
 * each ridden line as a solid line.
 */
class BusRouteOverlay(
    private val map: AMap,
    private val busPath: BusPath,
    private val start: LatLonPoint?,
    private val end: LatLonPoint?
) {
    private val markers = mutableListOf<Marker>()
    private val lines = mutableListOf<Polyline>()
    private val points = mutableListOf<LatLng>()

    fun addToMap() {
        start?.let { addMarker(it, "起点", BitmapDescriptorFactory.HUE_GREEN) }
        end?.let { addMarker(it, "终点", BitmapDescriptorFactory.HUE_RED) }
        busPath.steps?.forEach { step ->
            step.walk?.steps?.forEach { walkStep -> addLine(walkStep.polyline, WALK_COLOR, true) }
            // Only the first entry of busLines is drawn; any further entries of the same step are
            // skipped and add no points to the span.
            step.busLines?.firstOrNull()?.let { line -> addLine(line.polyline, LINE_COLOR, false) }
        }
    }

    fun removeFromMap() {
        markers.forEach { it.remove() }
        lines.forEach { it.remove() }
        markers.clear()
        lines.clear()
        points.clear()
    }

    /** Moves the camera so every drawn point is in view. */
    fun zoomToSpan() {
        if (points.isEmpty()) return
        val builder = LatLngBounds.Builder()
        points.forEach { builder.include(it) }
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), SPAN_PADDING))
    }

    private fun addMarker(point: LatLonPoint, title: String, hue: Float) {
        val latLng = point.toLatLng()
        points.add(latLng)
        // A null result from addMarker is not tracked, but its point was already added above, so
        // the camera span still includes it.
        map.addMarker(MarkerOptions().position(latLng).title(title)
            .icon(BitmapDescriptorFactory.defaultMarker(hue)))?.let { markers.add(it) }
    }

    private fun addLine(polyline: List<LatLonPoint>?, color: Int, dotted: Boolean) {
        if (polyline.isNullOrEmpty()) return
        val latLngs = polyline.map { it.toLatLng() }
        points.addAll(latLngs)
        map.addPolyline(PolylineOptions().addAll(latLngs).color(color).width(LINE_WIDTH)
            .setDottedLine(dotted))?.let { lines.add(it) }
    }

    private fun LatLonPoint.toLatLng() = LatLng(latitude, longitude)

    companion object {
        private val WALK_COLOR = Color.parseColor("#6DB74D")
        private val LINE_COLOR = Color.parseColor("#537EDC")
        private const val LINE_WIDTH = 18f
        private const val SPAN_PADDING = 80
    }
}
