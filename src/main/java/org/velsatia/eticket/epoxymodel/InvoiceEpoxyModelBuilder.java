package org.velsatia.eticket.epoxymodel;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

import org.jetbrains.annotations.NotNull;
import org.velsatia.eticket.data.Invoice;

/**
 * A builder interface to ensure that the setter methods of a model use the
 * same naming convention.
 */
public interface InvoiceEpoxyModelBuilder {
  /**
   * @param id the new id to set
   */
  InvoiceEpoxyModelBuilder id(long id);

  /**
   * @param key key used for generating a stable id. see {@link EpoxyModel#id(CharSequence)}
   */
  InvoiceEpoxyModelBuilder id(@Nullable CharSequence key);

  /**
   * @param key key used for generating a stable id. see {@link EpoxyModel#id(CharSequence)}
   */
  InvoiceEpoxyModelBuilder id(@Nullable CharSequence key, long id);

  /**
   * @param key key to be used for generating the id. See {@link EpoxyModel#id(CharSequence, long)}
   */
  InvoiceEpoxyModelBuilder id(@Nullable CharSequence key, @Nullable CharSequence... otherKeys);

  /**
   * @param ids the new ids to set
   */
  InvoiceEpoxyModelBuilder id(@Nullable Number... ids);

  /**
   * @param id1 the first new id to set
   * @param id2 the second new id to set
   */
  InvoiceEpoxyModelBuilder id(long id1, long id2);

  /**
   * @param spanSizeCallback Sets a callback that overrides the span size that this model will use for a grid layout. See {@link EpoxyModel#getSpanSize(int, int, int)}}
   */
  InvoiceEpoxyModelBuilder spanSizeOverride(@Nullable EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);

  /**
   * @param object {@link Invoice}
   */
  InvoiceEpoxyModelBuilder invoice(@NotNull Invoice object);

  /**
   * @param object {@link InvoiceItemClickListener}
   */
  InvoiceEpoxyModelBuilder listener(@NotNull InvoiceItemClickListener object);

  /**
   * @param object {@link InvoiceItemClickListener}
   */
  InvoiceEpoxyModelBuilder onCheckedListener(@NotNull InvoiceItemClickListener object);

  /**
   * Sets the value passed as mSelected. Like every setter here, it returns the builder so calls
   * can be chained.
   */
  InvoiceEpoxyModelBuilder selected(boolean mSelected);

  /**
   * Sets the callback run after each bind of an InvoiceHolder.
   */
  InvoiceEpoxyModelBuilder onBind(OnModelBoundListener<InvoiceEpoxyModel_, InvoiceEpoxyModel.InvoiceHolder> listener);
  /**
   * Sets the callback run when an InvoiceHolder is unbound.
   */
  InvoiceEpoxyModelBuilder onUnbind(OnModelUnboundListener<InvoiceEpoxyModel_, InvoiceEpoxyModel.InvoiceHolder> listener);

  /**
   * Sets the callback for visibility state changes of this model's view.
   */
  InvoiceEpoxyModelBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<InvoiceEpoxyModel_, InvoiceEpoxyModel.InvoiceHolder> listener);
  /**
   * Sets the callback that receives visible percentages and pixel sizes.
   */
  InvoiceEpoxyModelBuilder onVisibilityChanged(OnModelVisibilityChangedListener<InvoiceEpoxyModel_, InvoiceEpoxyModel.InvoiceHolder> listener);
  /**
   * Overrides the model's default layout resource.
   */
  InvoiceEpoxyModelBuilder layout(@LayoutRes int layoutRes);
}
