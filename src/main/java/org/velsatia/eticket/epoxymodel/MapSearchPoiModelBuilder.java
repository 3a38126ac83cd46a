/*
 * Declares the chainable setters used to configure a MapSearchPoiModel_ before it is added to an
 * Epoxy controller. Each call sets one property and returns the builder, so a model can be
 * configured in a single expression. Through it the caller sets the data (the POI item and a key
 * string), click handling, identity, layout, span size, and the bind, unbind and visibility
 * callbacks.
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
import com.amap.api.services.core.PoiItem;

import org.jetbrains.annotations.NotNull;

public interface MapSearchPoiModelBuilder {
    /**
     * The item is marked not-null; MapSearchPoiModel_ stores it directly and compares it by equals
     * when deciding whether the model changed.
     */
    MapSearchPoiModelBuilder mPoiItem(@NotNull PoiItem poiItem);

    MapSearchPoiModelBuilder mKey(@org.jetbrains.annotations.Nullable String mKey);

    /**
     * Of the two overloads, this one receives the model and holder on click and the
     * View.OnClickListener one below receives only the view; passing null to either clears the
     * handler.
     */
    MapSearchPoiModelBuilder listener(@org.jetbrains.annotations.Nullable OnModelClickListener<MapSearchPoiModel_, MapSearchPoiModel.MapSearchPoiHolder> listener);

    MapSearchPoiModelBuilder listener(@org.jetbrains.annotations.Nullable View.OnClickListener listener);

    MapSearchPoiModelBuilder id(@Nullable CharSequence key);

    MapSearchPoiModelBuilder id(long id);

    MapSearchPoiModelBuilder id(@Nullable Number... ids);

    MapSearchPoiModelBuilder id(long id1, long id2);

    MapSearchPoiModelBuilder id(@Nullable CharSequence key, @Nullable CharSequence... otherKeys);

    MapSearchPoiModelBuilder id(@Nullable CharSequence key, long id);

    MapSearchPoiModelBuilder layout(@LayoutRes int layoutRes);

    MapSearchPoiModelBuilder spanSizeOverride(@Nullable SpanSizeOverrideCallback spanSizeOverride);

    MapSearchPoiModelBuilder onBind(OnModelBoundListener<MapSearchPoiModel_, MapSearchPoiModel.MapSearchPoiHolder> listener);

    MapSearchPoiModelBuilder onUnbind(OnModelUnboundListener<MapSearchPoiModel_, MapSearchPoiModel.MapSearchPoiHolder> listener);

    MapSearchPoiModelBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<MapSearchPoiModel_, MapSearchPoiModel.MapSearchPoiHolder> listener);

    MapSearchPoiModelBuilder onVisibilityChanged(OnModelVisibilityChangedListener<MapSearchPoiModel_, MapSearchPoiModel.MapSearchPoiHolder> listener);

}
