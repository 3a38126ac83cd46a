/*
 * Declares the chainable setters for building an OrderModel row: ids, layout, lifecycle and
 * visibility callbacks, a click listener and span size. Each method returns the builder so calls
 * chain, and the callbacks are typed to OrderModel_ and its holder.
 */
package org.velsatia.eticket.epoxymodel;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

import org.jetbrains.annotations.NotNull;

/**
 * A builder interface to ease building {@link OrderModel}'s attributes
 */
public interface OrderModelBuilder {

  /**
   * Alternative forms of the one stable id that matches this row between builds.
   */
  OrderModelBuilder id(long id);

  OrderModelBuilder id(long key1, long key2);

  OrderModelBuilder id(@Nullable CharSequence key);

  OrderModelBuilder id(@Nullable CharSequence key1, long key2);

  OrderModelBuilder id(@Nullable CharSequence key1, @Nullable CharSequence... key2s);

  OrderModelBuilder id(@Nullable Number... ids);

  OrderModelBuilder layout(@LayoutRes int layoutRes);

  /**
   * The callbacks receive the concrete OrderModel_ and its holder, so a handler can read the
   * model's attributes.
   */
  OrderModelBuilder onBind(OnModelBoundListener<OrderModel_, OrderModel.OrderHolder> onModelBoundListener);

  OrderModelBuilder onUnbind(OnModelUnboundListener<OrderModel_, OrderModel.OrderHolder> onModelUnboundListener);

  OrderModelBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<OrderModel_, OrderModel.OrderHolder> onModelVisibilityStateChangedListener);

  OrderModelBuilder onVisibilityChanged(OnModelVisibilityChangedListener<OrderModel_, OrderModel.OrderHolder> onModelVisibilityChangedListener);

  /**
   * Takes a typed model callback or a plain view listener; both set the same click listener.
   */
  OrderModelBuilder listener(@NotNull OnModelClickListener<OrderModel_, OrderModel.OrderHolder> listener);

  OrderModelBuilder listener(@NotNull android.view.View.OnClickListener listener);

  /**
   * Lets a grid layout ask this row for its span size.
   */
  OrderModelBuilder spanSizeOverride(@Nullable EpoxyModel.SpanSizeOverrideCallback spanSizeOverride);
}
