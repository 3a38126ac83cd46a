/*
 * A chainable builder for a list item model that shows one MapRoute history entry. Each setter
 * returns the builder, so an item's Epoxy id, layout, span size, lifecycle and visibility
 * callbacks, route data and click handler can be set in one chain. Callbacks are typed with
 * MapHistoryRouteModel_ and its MapHistoryRouteHolder, so listeners receive the concrete model and
 * holder without casting.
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

import org.velsatia.eticket.data.MapRoute;

public interface MapHistoryRouteModelBuilder {
  /**
   * Epoxy uses the model id to match items across list updates, so each route entry needs an id
   * that differs from every other item's.
   */
  MapHistoryRouteModelBuilder id(long id);

  MapHistoryRouteModelBuilder id(@Nullable Number... ids);

  MapHistoryRouteModelBuilder id(long key1, long key2);

  MapHistoryRouteModelBuilder id(@Nullable CharSequence key);

  MapHistoryRouteModelBuilder id(@Nullable CharSequence key1, @Nullable CharSequence... keys);

  MapHistoryRouteModelBuilder id(@Nullable CharSequence key1, long key2);

  MapHistoryRouteModelBuilder layout(@LayoutRes int layoutRes);

  MapHistoryRouteModelBuilder spanSizeOverride(@Nullable EpoxyModel.SpanSizeOverrideCallback spanSizeOverride);

  MapHistoryRouteModelBuilder onBind(OnModelBoundListener<MapHistoryRouteModel_, MapHistoryRouteModel.MapHistoryRouteHolder> listener);

  MapHistoryRouteModelBuilder onUnbind(OnModelUnboundListener<MapHistoryRouteModel_, MapHistoryRouteModel.MapHistoryRouteHolder> listener);

  MapHistoryRouteModelBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<MapHistoryRouteModel_, MapHistoryRouteModel.MapHistoryRouteHolder> listener);

  MapHistoryRouteModelBuilder onVisibilityChanged(OnModelVisibilityChangedListener<MapHistoryRouteModel_, MapHistoryRouteModel.MapHistoryRouteHolder> listener);

  /**
   * Marked nullable, so a model can be built with no route set.
   */
  MapHistoryRouteModelBuilder mHistoryItem(@org.jetbrains.annotations.Nullable MapRoute mHistoryItem);

  /**
   * This overload's listener gets the model as well as the click, unlike the plain
   * View.OnClickListener form below.
   */
  MapHistoryRouteModelBuilder listener(@org.jetbrains.annotations.Nullable OnModelClickListener<MapHistoryRouteModel_, MapHistoryRouteModel.MapHistoryRouteHolder> listener);

  MapHistoryRouteModelBuilder listener(@org.jetbrains.annotations.Nullable View.OnClickListener listener);
}
