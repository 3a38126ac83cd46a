package org.velsatia.eticket.epoxymodel;

import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.airbnb.epoxy.OnModelClickListener;

import org.jetbrains.annotations.NotNull;
import org.velsatia.eticket.data.MessageListRows;

/**
 * A builder interface to set the properties of a model that can be constructed within a controller.
 */
public interface MessageEpoxyModelBuilder {
  /**
   * Sets a listener that will be notified when a model attached to the view is bound.
   */
  MessageEpoxyModelBuilder onBind(com.airbnb.epoxy.OnModelBoundListener<MessageEpoxyModel_, MessageEpoxyModel.MessageHolder> listener);

  /**
   * Sets a listener that will be notified when a model attached to the view is unbound.
   */
  MessageEpoxyModelBuilder onUnbind(com.airbnb.epoxy.OnModelUnboundListener<MessageEpoxyModel_, MessageEpoxyModel.MessageHolder> listener);

  /**
   * Sets a listener that will be notified when the visibility state of a model attached to the view changes.
   */
  MessageEpoxyModelBuilder onVisibilityStateChanged(com.airbnb.epoxy.OnModelVisibilityStateChangedListener<MessageEpoxyModel_, MessageEpoxyModel.MessageHolder> listener);

  /**
   * Sets a listener that will be notified when a model attached to the view changes visibility.
   */
  MessageEpoxyModelBuilder onVisibilityChanged(com.airbnb.epoxy.OnModelVisibilityChangedListener<MessageEpoxyModel_, MessageEpoxyModel.MessageHolder> listener);

  /**
   * The row to display. Setting it counts as a change, so it must happen before the model is added
   * to a controller.
   */
  MessageEpoxyModelBuilder message(@NotNull MessageListRows message);

  /**
   * The callback gets the model and holder. Passing null removes the click handler.
   */
  MessageEpoxyModelBuilder listener(@NotNull OnModelClickListener<MessageEpoxyModel_, MessageEpoxyModel.MessageHolder> listener);

  /**
   * A plain View listener, stored as given with no wrapping.
   */
  MessageEpoxyModelBuilder listener(@NotNull View.OnClickListener listener);

  /**
   * Every id overload feeds the id Epoxy uses to match this row across updates. Ids must be unique
   * within one controller build.
   */
  MessageEpoxyModelBuilder id(long id);

  MessageEpoxyModelBuilder id(@Nullable Number... ids);

  MessageEpoxyModelBuilder id(long key1, long key2);

  MessageEpoxyModelBuilder id(@Nullable CharSequence key);

  MessageEpoxyModelBuilder id(@Nullable CharSequence key, @Nullable CharSequence... otherKeys);

  MessageEpoxyModelBuilder id(@Nullable CharSequence key, long secondaryKey);

  /**
   * This overrides the default message layout. The layout must still fit the message holder.
   */
  MessageEpoxyModelBuilder layout(@LayoutRes int layoutRes);

  MessageEpoxyModelBuilder spanSizeOverride(@Nullable com.airbnb.epoxy.EpoxyModel.SpanSizeOverrideCallback spanSizeOverride);
}
