/*
 * Offers one Kotlin builder function per generated Epoxy model so that a controller can add rows
 * in DSL form. Every function follows the same three steps: it creates the generated `_` model,
 * runs the caller's lambda with that model as its builder receiver, and adds the model to the
 * receiving controller. The lambda is where props and the id are set, since nothing else
 * configures the model before it is added.
 */
package org.velsatia.eticket.epoxymodel

import com.airbnb.epoxy.EpoxyController

/**
 * The added row is an OrderModel_ set up through its builder interface.
 */
fun EpoxyController.order(modelInitializer: OrderModelBuilder.() -> Unit) {
    val model = OrderModel_()
    // The lambda must give the model an id, because Epoxy rejects a model without one when it is
    // added.
    modelInitializer(model)
    // Epoxy accepts this only while the controller is building its models; calling it at any other
    // time throws.
    model.addTo(this)
}

fun EpoxyController.mapSearchPoi(modelInitializer: MapSearchPoiModelBuilder.() -> Unit) {
    val model = MapSearchPoiModel_()
    modelInitializer(model)
    model.addTo(this)
}

fun EpoxyController.journey(modelInitializer: JourneyModelBuilder.() -> Unit) {
    val model = JourneyModel_()
    modelInitializer(model)
    model.addTo(this)
}

fun EpoxyController.information(modelInitializer: InformationModelBuilder.() -> Unit) {
    val model = InformationModel_()
    modelInitializer(model)
    model.addTo(this)
}

fun EpoxyController.mapHistoryRoute(modelInitializer: MapHistoryRouteModelBuilder.() -> Unit) {
    val model = MapHistoryRouteModel_()
    modelInitializer(model)
    model.addTo(this)
}

/**
 * The same create, configure and add sequence applies here, using the generated invoice model.
 */
fun EpoxyController.invoice(modelInitializer: InvoiceEpoxyModelBuilder.() -> Unit) {
    val model = InvoiceEpoxyModel_()
    modelInitializer(model)
    model.addTo(this)
}

fun EpoxyController.mapSearchRoute(modelInitializer: MapSearchRouteModelBuilder.() -> Unit) {
    val model = MapSearchRouteModel_()
    modelInitializer(model)
    model.addTo(this)
}

fun EpoxyController.stationSearch(modelInitializer: StationSearchModelBuilder.() -> Unit) {
    val model = StationSearchModel_()
    modelInitializer(model)
    model.addTo(this)
}

fun EpoxyController.invoiceHistory(modelInitializer: InvoiceHistoryEpoxyModelBuilder.() -> Unit) {
    val model = InvoiceHistoryEpoxyModel_()
    modelInitializer(model)
    model.addTo(this)
}

fun EpoxyController.message(modelInitializer: MessageEpoxyModelBuilder.() -> Unit) {
    val model = MessageEpoxyModel_()
    modelInitializer(model)
    model.addTo(this)
}

fun EpoxyController.mapHistoryPoi(modelInitializer: MapHistoryPoiModelBuilder.() -> Unit) {
    val model = MapHistoryPoiModel_()
    modelInitializer(model)
    model.addTo(this)
}

fun EpoxyController.station(modelInitializer: StationModelBuilder.() -> Unit) {
    val model = StationModel_()
    modelInitializer(model)
    model.addTo(this)
}

/**
 * The year-view model is added the same way, with its props set inside the lambda.
 */
fun EpoxyController.yearView(modelInitializer: YearViewEpoxyModelBuilder.() -> Unit) {
    val model = YearViewEpoxyModel_()
    modelInitializer(model)
    model.addTo(this)
}

fun EpoxyController.notice(modelInitializer: NoticeModelBuilder.() -> Unit) {
    val model = NoticeModel_()
    modelInitializer(model)
    model.addTo(this)
}

fun EpoxyController.homeActivity(modelInitializer: HomeActivityEpoxyModelBuilder.() -> Unit) {
    val model = HomeActivityEpoxyModel_()
    modelInitializer(model)
    model.addTo(this)
}

/**
 * The lambda must set `article`, and the article's cover list must be non-empty, or binding fails.
 */
fun EpoxyController.explore(modelInitializer: ExploreEpoxyModelBuilder.() -> Unit) {
    val model = ExploreEpoxyModel_()
    modelInitializer(model)
    model.addTo(this)
}

/**
 * The lambda must set `day` as a "month-day" string; an unset lateinit prop throws at bind.
 */
fun EpoxyController.dayView(modelInitializer: DayViewEpoxyModelBuilder.() -> Unit) {
    val model = DayViewEpoxyModel_()
    modelInitializer(model)
    model.addTo(this)
}

fun EpoxyController.metroLine(modelInitializer: MetroLineModelBuilder.() -> Unit) {
    val model = MetroLineModel_()
    modelInitializer(model)
    model.addTo(this)
}

/**
 * A load-more row is added the same way, and it also needs its own id set in the lambda.
 */
fun EpoxyController.loadMoreModel(modelInitializer: LoadMoreModelModelBuilder.() -> Unit) {
    val model = LoadMoreModelModel_()
    modelInitializer(model)
    model.addTo(this)
}
