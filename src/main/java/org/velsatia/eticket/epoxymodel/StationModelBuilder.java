/*
 * Declares the chainable setters for a station row model: ids, layout, span size, four lifecycle
 * listeners, the station, a click listener and the hasInfo flag. Each method returns the builder
 * so calls can chain. StationModel_ implements it and narrows every return type to itself.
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

public interface StationModelBuilder {
  StationModelBuilder id(long id);

  StationModelBuilder id(long id1, long id2);

  StationModelBuilder id(@Nullable CharSequence key);

  StationModelBuilder id(@Nullable CharSequence key1, @Nullable CharSequence... key2);

  StationModelBuilder id(@Nullable CharSequence key, long id);

  /**
   * The six id overloads accept numbers, strings or a mix of the two, matching the id methods of
   * the base model.
   */
  StationModelBuilder id(@Nullable Number... ids);

  StationModelBuilder layout(@LayoutRes int layoutRes);

  StationModelBuilder spanSizeOverride(@Nullable EpoxyModel.SpanSizeOverrideCallback spanSizeOverride);

  StationModelBuilder onBind(OnModelBoundListener<StationModel_, StationModel.StationHolder> listener);

  StationModelBuilder onUnbind(OnModelUnboundListener<StationModel_, StationModel.StationHolder> listener);

  StationModelBuilder onVisibilityChanged(OnModelVisibilityChangedListener<StationModel_, StationModel.StationHolder> listener);

  StationModelBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<StationModel_, StationModel.StationHolder> listener);

  StationModelBuilder station(@NotNull Station station);

  /**
   * There are two click setters. The first takes a callback typed with the model and holder, and
   * the second takes a plain view listener.
   */
  StationModelBuilder listener(@NotNull OnModelClickListener<StationModel_, StationModel.StationHolder> listener);

  StationModelBuilder listener(@NotNull View.OnClickListener listener);

  StationModelBuilder hasInfo(boolean hasInfo);
}
