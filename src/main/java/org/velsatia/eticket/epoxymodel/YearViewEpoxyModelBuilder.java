/*
 * Declares the chainable setters of the year header row model. Each setter returns the builder, so
 * calls can be strung together, and YearViewEpoxyModel_ implements every one by returning itself.
 * The row's only data is the year text. The rest are the id overloads, the layout, the span size
 * and the four lifecycle listeners, whose types name YearViewEpoxyModel_ and YearHolder so that a
 * listener receives the concrete model and its holder.
 */
package org.velsatia.eticket.epoxymodel;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

import org.jetbrains.annotations.NotNull;
import org.velsatia.eticket.epoxymodel.YearViewEpoxyModel.YearHolder;

/**
 * Generated-model form of YearViewEpoxyModel (year header row), written in the same form as
 * DayViewEpoxyModel_.
 */
public interface YearViewEpoxyModelBuilder {

  YearViewEpoxyModelBuilder year(@NotNull String year);

  YearViewEpoxyModelBuilder id(long id);

  YearViewEpoxyModelBuilder id(long id1, long id2);

  YearViewEpoxyModelBuilder id(@Nullable CharSequence key);

  YearViewEpoxyModelBuilder id(@Nullable CharSequence key1, long id2);

  /**
   * Several keys combine into one id, for rows whose identity needs more than one part.
   */
  YearViewEpoxyModelBuilder id(@Nullable CharSequence key, @Nullable CharSequence... otherKeys);

  YearViewEpoxyModelBuilder id(@Nullable Number... ids);

  YearViewEpoxyModelBuilder layout(@LayoutRes int layoutRes);

  YearViewEpoxyModelBuilder onBind(
      OnModelBoundListener<YearViewEpoxyModel_, YearHolder> listener);

  YearViewEpoxyModelBuilder onUnbind(
      OnModelUnboundListener<YearViewEpoxyModel_, YearHolder> listener);

  YearViewEpoxyModelBuilder onVisibilityChanged(
      OnModelVisibilityChangedListener<YearViewEpoxyModel_, YearHolder> listener);

  YearViewEpoxyModelBuilder onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<YearViewEpoxyModel_, YearHolder> listener);

  YearViewEpoxyModelBuilder spanSizeOverride(
      @Nullable EpoxyModel.SpanSizeOverrideCallback spanSizeOverride);
}
