/*
 * Declares the chainable setters through which callers configure a day cell model; every method
 * returns the builder, and the listener types are fixed to DayViewEpoxyModel_ with its DayHolder.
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
import org.velsatia.eticket.epoxymodel.DayViewEpoxyModel.DayHolder;

public interface DayViewEpoxyModelBuilder {

  /**
   * Sets the text shown for the day; callers should pass a non-null string.
   */
  DayViewEpoxyModelBuilder day(@NotNull String day);

  /**
   * Epoxy uses the id set by any of these overloads to match a model across rebuilds, so the same
   * item should get the same id each time.
   */
  DayViewEpoxyModelBuilder id(long id);

  DayViewEpoxyModelBuilder id(long id1, long id2);

  DayViewEpoxyModelBuilder id(@Nullable CharSequence key);

  DayViewEpoxyModelBuilder id(@Nullable CharSequence key1, long id2);

  DayViewEpoxyModelBuilder id(@Nullable CharSequence key, @Nullable CharSequence... otherKeys);

  DayViewEpoxyModelBuilder id(@Nullable Number... ids);

  /**
   * Overrides the default item layout for this model.
   */
  DayViewEpoxyModelBuilder layout(@LayoutRes int layoutRes);

  DayViewEpoxyModelBuilder onBind(
      OnModelBoundListener<DayViewEpoxyModel_, DayHolder> listener);

  DayViewEpoxyModelBuilder onUnbind(
      OnModelUnboundListener<DayViewEpoxyModel_, DayHolder> listener);

  DayViewEpoxyModelBuilder onVisibilityChanged(
      OnModelVisibilityChangedListener<DayViewEpoxyModel_, DayHolder> listener);

  DayViewEpoxyModelBuilder onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<DayViewEpoxyModel_, DayHolder> listener);

  DayViewEpoxyModelBuilder spanSizeOverride(
      @Nullable EpoxyModel.SpanSizeOverrideCallback spanSizeOverride);
}
