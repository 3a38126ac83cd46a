/*
 * Declares the chainable setters for the load-more row: identity, lifecycle and visibility
 * callbacks, and grid span. It has no data setters and no layout setter, which matches
 * LoadMoreModelModel_, a class that builds its view in code and throws from layout().
 */
package org.velsatia.eticket.epoxymodel;

import androidx.annotation.Nullable;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

/**
 * Interface for generating models with a builder API.
 */
public interface LoadMoreModelModelBuilder {
  /**
   * Each id overload sets the one identity Epoxy uses to match this row between model builds.
   */
  LoadMoreModelModelBuilder id(long id);

  LoadMoreModelModelBuilder id(long id1, long id2);

  LoadMoreModelModelBuilder id(@Nullable CharSequence key);

  LoadMoreModelModelBuilder id(@Nullable CharSequence key1, long id2);

  LoadMoreModelModelBuilder id(@Nullable CharSequence key1, @Nullable CharSequence... keys);

  LoadMoreModelModelBuilder id(@Nullable final Number... ids);

  /**
   * The callbacks name LoadMoreModel itself as the bound object, because the row is a view with no
   * separate holder.
   */
  LoadMoreModelModelBuilder onBind(
      OnModelBoundListener<LoadMoreModelModel_, LoadMoreModel> listener);

  LoadMoreModelModelBuilder onUnbind(
      OnModelUnboundListener<LoadMoreModelModel_, LoadMoreModel> listener);

  LoadMoreModelModelBuilder onVisibilityChanged(
      OnModelVisibilityChangedListener<LoadMoreModelModel_, LoadMoreModel> listener);

  LoadMoreModelModelBuilder onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<LoadMoreModelModel_, LoadMoreModel> listener);

  LoadMoreModelModelBuilder spanSizeOverride(@Nullable EpoxyModel.SpanSizeOverrideCallback spanSizeOverride);
}
