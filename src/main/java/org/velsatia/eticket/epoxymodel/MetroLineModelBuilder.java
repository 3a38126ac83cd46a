package org.velsatia.eticket.epoxymodel;

import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.airbnb.epoxy.OnModelClickListener;

import org.jetbrains.annotations.NotNull;
import org.velsatia.eticket.data.MetroLineInfo;

/**
 * A builder interface to set the properties of a model that can be constructed within a controller.
 */
public interface MetroLineModelBuilder {
  /**
   * Sets a listener that will be notified when a model attached to the view is bound.
   */
  MetroLineModelBuilder onBind(com.airbnb.epoxy.OnModelBoundListener<MetroLineModel_, MetroLineModel.MetroLineHolder> listener);

  /**
   * Sets a listener that will be notified when a model attached to the view is unbound.
   */
  MetroLineModelBuilder onUnbind(com.airbnb.epoxy.OnModelUnboundListener<MetroLineModel_, MetroLineModel.MetroLineHolder> listener);

  /**
   * Sets a listener that will be notified when the visibility state of a model attached to the view changes.
   */
  MetroLineModelBuilder onVisibilityStateChanged(com.airbnb.epoxy.OnModelVisibilityStateChangedListener<MetroLineModel_, MetroLineModel.MetroLineHolder> listener);

  /**
   * Sets a listener that will be notified when a model attached to the view changes visibility.
   */
  MetroLineModelBuilder onVisibilityChanged(com.airbnb.epoxy.OnModelVisibilityChangedListener<MetroLineModel_, MetroLineModel.MetroLineHolder> listener);

  /**
   * The line to show. Like every setter, this must be called before the model is added to a
   * controller.
   */
  MetroLineModelBuilder mMetroLineInfo(@NotNull MetroLineInfo mMetroLineInfo);

  /**
   * The selected flag is part of the model's state, so flipping it makes the model differ from its
   * previous version.
   */
  MetroLineModelBuilder selected(boolean selected);

  /**
   * The callback gets the model and holder. Passing null removes the click handler.
   */
  MetroLineModelBuilder listener(@Nullable OnModelClickListener<MetroLineModel_, MetroLineModel.MetroLineHolder> listener);

  /**
   * A plain View listener with no model or holder passed along.
   */
  MetroLineModelBuilder listener(@Nullable View.OnClickListener listener);

  /**
   * Every id overload produces the id used to match this row between builds. Two models in one
   * build must not share an id.
   */
  MetroLineModelBuilder id(long id);

  MetroLineModelBuilder id(@Nullable Number... ids);

  MetroLineModelBuilder id(long key1, long key2);

  MetroLineModelBuilder id(@Nullable CharSequence key);

  MetroLineModelBuilder id(@Nullable CharSequence key, @Nullable CharSequence... otherKeys);

  MetroLineModelBuilder id(@Nullable CharSequence key, long secondaryKey);

  /**
   * This replaces the default layout. The replacement must still fit the metro line holder.
   */
  MetroLineModelBuilder layout(@LayoutRes int layoutRes);

  MetroLineModelBuilder spanSizeOverride(@Nullable com.airbnb.epoxy.EpoxyModel.SpanSizeOverrideCallback spanSizeOverride);
}
