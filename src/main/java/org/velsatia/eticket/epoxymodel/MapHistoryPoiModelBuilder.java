/*
 * Declares the chainable setters for a row that shows one MyPoiItem from the map history:
 * identity, a click listener, the item, lifecycle and visibility callbacks, layout and grid span.
 * Each setter returns the builder so a controller can configure a row in a single chain. Callbacks
 * receive a MapHistoryPoiModel_ together with its MapHistoryPoiHolder.
 */
package org.velsatia.eticket.epoxymodel;

import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

import org.velsatia.eticket.data.MyPoiItem;

/**
 * Interface for generating models with a builder API.
 */
public interface MapHistoryPoiModelBuilder {
  /**
   * Each id overload sets the single identity used to match this row between model builds.
   */
  MapHistoryPoiModelBuilder id(long id);

  MapHistoryPoiModelBuilder id(long id1, long id2);

  MapHistoryPoiModelBuilder id(@Nullable CharSequence key);

  MapHistoryPoiModelBuilder id(@Nullable CharSequence key1, long id2);

  MapHistoryPoiModelBuilder id(@Nullable CharSequence key1, @Nullable CharSequence... keys);

  MapHistoryPoiModelBuilder id(@Nullable final Number... ids);

  /**
   * The plain overload takes a View.OnClickListener, while the other receives the model and its
   * holder with each click; both are annotated as accepting null.
   */
  MapHistoryPoiModelBuilder listener(@org.jetbrains.annotations.Nullable View.OnClickListener _listener);

  MapHistoryPoiModelBuilder listener(
      @org.jetbrains.annotations.Nullable OnModelClickListener<MapHistoryPoiModel_, MapHistoryPoiModel.MapHistoryPoiHolder> listener);

  /**
   * The history item is annotated nullable, so callers may pass null here.
   */
  MapHistoryPoiModelBuilder mHistoryItem(@org.jetbrains.annotations.Nullable MyPoiItem mHistoryItem);

  /**
   * Bound and unbound callbacks are typed on this row's model and holder, not on a bare view.
   */
  MapHistoryPoiModelBuilder onBind(
      OnModelBoundListener<MapHistoryPoiModel_, MapHistoryPoiModel.MapHistoryPoiHolder> listener);

  MapHistoryPoiModelBuilder onUnbind(
      OnModelUnboundListener<MapHistoryPoiModel_, MapHistoryPoiModel.MapHistoryPoiHolder> listener);

  MapHistoryPoiModelBuilder onVisibilityChanged(
      OnModelVisibilityChangedListener<MapHistoryPoiModel_, MapHistoryPoiModel.MapHistoryPoiHolder> listener);

  MapHistoryPoiModelBuilder onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<MapHistoryPoiModel_, MapHistoryPoiModel.MapHistoryPoiHolder> listener);

  /**
   * Takes a layout resource id, which the LayoutRes annotation checks.
   */
  MapHistoryPoiModelBuilder layout(@LayoutRes int layoutRes);

  /**
   * A span override callback may be null.
   */
  MapHistoryPoiModelBuilder spanSizeOverride(@Nullable EpoxyModel.SpanSizeOverrideCallback spanSizeOverride);
}
