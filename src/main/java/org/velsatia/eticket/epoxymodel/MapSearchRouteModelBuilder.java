/*
 * Declares the chainable setters for configuring a route model built around a BusPath before it is
 * added to an Epoxy controller. Each method sets one property and returns the builder, so calls
 * can be chained. It covers the path itself, click handling, identity, layout, span size, and the
 * bind, unbind and visibility callbacks.
 */
package org.velsatia.eticket.epoxymodel;

import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.airbnb.epoxy.EpoxyModel.SpanSizeOverrideCallback;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.amap.api.services.route.BusPath;

import org.jetbrains.annotations.NotNull;

public interface MapSearchRouteModelBuilder {
    /**
     * The path is marked not-null, unlike the nullable listener setters below.
     */
    MapSearchRouteModelBuilder mBusPath(@NotNull BusPath mBusPath);
    /**
     * This overload's listener receives the model and its holder on click, while the
     * View.OnClickListener overload receives only the clicked view.
     */
    MapSearchRouteModelBuilder listener(@org.jetbrains.annotations.Nullable OnModelClickListener<MapSearchRouteModel_, MapSearchRouteModel.MapSearchRouteHolder> listener);
    MapSearchRouteModelBuilder listener(@org.jetbrains.annotations.Nullable View.OnClickListener listener);
    /**
     * The id overloads accept a string key, one or two longs, several numbers or keys, or a key
     * plus a number, so a model can be identified by whatever values identify its data.
     */
    MapSearchRouteModelBuilder id(@Nullable CharSequence key);
    MapSearchRouteModelBuilder id(long id);
    MapSearchRouteModelBuilder id(@Nullable Number... ids);
    MapSearchRouteModelBuilder id(long id1, long id2);
    MapSearchRouteModelBuilder id(@Nullable CharSequence key, @Nullable CharSequence... otherKeys);
    MapSearchRouteModelBuilder id(@Nullable CharSequence key, long id);
    MapSearchRouteModelBuilder layout(@LayoutRes int layoutRes);
    MapSearchRouteModelBuilder spanSizeOverride(@Nullable SpanSizeOverrideCallback spanSizeOverride);
    MapSearchRouteModelBuilder onBind(OnModelBoundListener<MapSearchRouteModel_, MapSearchRouteModel.MapSearchRouteHolder> listener);

    MapSearchRouteModelBuilder onUnbind(OnModelUnboundListener<MapSearchRouteModel_, MapSearchRouteModel.MapSearchRouteHolder> listener);

    MapSearchRouteModelBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<MapSearchRouteModel_, MapSearchRouteModel.MapSearchRouteHolder> listener);

    MapSearchRouteModelBuilder onVisibilityChanged(OnModelVisibilityChangedListener<MapSearchRouteModel_, MapSearchRouteModel.MapSearchRouteHolder> listener);

}
