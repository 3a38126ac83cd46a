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
import org.velsatia.eticket.data.Article;

/**
 * A builder interface to ensure that the setter methods of a model use the
 * same naming convention.
 */
public interface InformationModelBuilder {
  /**
   * @param id the new id to set
   */
  InformationModelBuilder id(long id);

  /**
   * @param key key used for generating a stable id. see {@link EpoxyModel#id(CharSequence)}
   */
  InformationModelBuilder id(@Nullable CharSequence key);

  /**
   * @param key key used for generating a stable id. see {@link EpoxyModel#id(CharSequence)}
   */
  InformationModelBuilder id(@Nullable CharSequence key, long id);

  /**
   * @param key key to be used for generating the id. See {@link EpoxyModel#id(CharSequence, long)}
   */
  InformationModelBuilder id(@Nullable CharSequence key, @Nullable CharSequence... otherKeys);

  /**
   * @param ids the new ids to set
   */
  InformationModelBuilder id(@Nullable Number... ids);

  /**
   * @param id1 the first new id to set
   * @param id2 the second new id to set
   */
  InformationModelBuilder id(long id1, long id2);

  /**
   * @param spanSizeCallback Sets a callback that overrides the span size that this model will use for a grid layout. See {@link EpoxyModel#getSpanSize(int, int, int)}}
   */
  InformationModelBuilder spanSizeOverride(@Nullable EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);

  /**
   * @param object {@link Article}
   */
  InformationModelBuilder news(@NotNull Article object);

  /**
   * @param listener A {@link View.OnClickListener} to set on the view this model controls. Only whether it is set affects equals/hashCode.
   */
  InformationModelBuilder listener(@org.jetbrains.annotations.Nullable View.OnClickListener listener);

  /**
   * @param listener A {@link OnModelClickListener} that will be converted to a {@link View.OnClickListener}. see {@link OnModelClickListener}
   */
  InformationModelBuilder listener(@org.jetbrains.annotations.Nullable OnModelClickListener<InformationModel_, InformationModel.InformationHolder> listener);

  /**
   * Sets the callback run after each bind. Its presence, not its identity, affects equality.
   */
  InformationModelBuilder onBind(OnModelBoundListener<InformationModel_, InformationModel.InformationHolder> listener);
  /**
   * Sets the callback run after the base class unbinds the holder.
   */
  InformationModelBuilder onUnbind(OnModelUnboundListener<InformationModel_, InformationModel.InformationHolder> listener);

  /**
   * Sets the callback told of visibility state changes before the base class handles them.
   */
  InformationModelBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<InformationModel_, InformationModel.InformationHolder> listener);
  /**
   * Sets the callback that receives visible percentages and sizes before the base class does.
   */
  InformationModelBuilder onVisibilityChanged(OnModelVisibilityChangedListener<InformationModel_, InformationModel.InformationHolder> listener);
  /**
   * Overrides the default layout resource for this model.
   */
  InformationModelBuilder layout(@LayoutRes int layoutRes);
}
