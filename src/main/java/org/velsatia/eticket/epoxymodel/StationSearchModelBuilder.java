/*
 * Declares the same chainable setters as the station row builder: ids, layout, span size,
 * lifecycle listeners, station, click listener and hasInfo. Here, though, every listener is typed
 * with StationSearchModel_ and StationSearchModel.StationHolder, so callbacks set through this
 * builder receive that model and holder. Each method returns the builder so calls can chain.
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

import org.jetbrains.annotations.NotNull;
import org.velsatia.eticket.data.Station;

public interface StationSearchModelBuilder {
  StationSearchModelBuilder id(long id);

  StationSearchModelBuilder id(long id1, long id2);

  StationSearchModelBuilder id(@Nullable CharSequence key);

  StationSearchModelBuilder id(@Nullable CharSequence key1, @Nullable CharSequence... key2);

  StationSearchModelBuilder id(@Nullable CharSequence key, long id);

  StationSearchModelBuilder id(@Nullable Number... ids);

  StationSearchModelBuilder layout(@LayoutRes int layoutRes);

  StationSearchModelBuilder spanSizeOverride(@Nullable EpoxyModel.SpanSizeOverrideCallback spanSizeOverride);

  /**
   * The holder type is the StationHolder nested in StationSearchModel. It is a different type from
   * StationModel.StationHolder despite the shared simple name.
   */
  StationSearchModelBuilder onBind(OnModelBoundListener<StationSearchModel_, StationSearchModel.StationHolder> listener);

  StationSearchModelBuilder onUnbind(OnModelUnboundListener<StationSearchModel_, StationSearchModel.StationHolder> listener);

  StationSearchModelBuilder onVisibilityChanged(OnModelVisibilityChangedListener<StationSearchModel_, StationSearchModel.StationHolder> listener);

  StationSearchModelBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<StationSearchModel_, StationSearchModel.StationHolder> listener);

  /**
   * Takes the same Station data type as the station row builder.
   */
  StationSearchModelBuilder station(@NotNull Station station);

  /**
   * A callback typed with the search model and holder, as an alternative to the plain view
   * listener below.
   */
  StationSearchModelBuilder listener(@NotNull OnModelClickListener<StationSearchModel_, StationSearchModel.StationHolder> listener);

  StationSearchModelBuilder listener(@NotNull View.OnClickListener listener);

  /**
   * Sets the hasInfo flag. No getter is declared in this interface.
   */
  StationSearchModelBuilder hasInfo(boolean hasInfo);
}
