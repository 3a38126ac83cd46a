/*
 * Declares the chainable setters for an invoice-history row; each returns the builder so that
 * calls can be strung together, and InvoiceHistoryEpoxyModel_ implements them by returning itself.
 */
package org.velsatia.eticket.epoxymodel;

import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.airbnb.epoxy.EpoxyModel.SpanSizeOverrideCallback;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

import org.velsatia.eticket.data.InvoiceHistory;

/**
 * Generated file. Do not modify! 
 */
public interface InvoiceHistoryEpoxyModelBuilder {
  /**
   * The four lifecycle setters take listeners typed to the concrete model and its holder, so
   * callbacks receive both without casts.
   */
  InvoiceHistoryEpoxyModelBuilder onBind(
      OnModelBoundListener<InvoiceHistoryEpoxyModel_, InvoiceHistoryEpoxyModel.InvoiceHistoryHolder> onModelBoundListener
  );

  InvoiceHistoryEpoxyModelBuilder onUnbind(
      OnModelUnboundListener<InvoiceHistoryEpoxyModel_, InvoiceHistoryEpoxyModel.InvoiceHistoryHolder> onModelUnboundListener
  );

  InvoiceHistoryEpoxyModelBuilder onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<InvoiceHistoryEpoxyModel_, InvoiceHistoryEpoxyModel.InvoiceHistoryHolder> onModelVisibilityStateChangedListener
  );

  InvoiceHistoryEpoxyModelBuilder onVisibilityChanged(
      OnModelVisibilityChangedListener<InvoiceHistoryEpoxyModel_, InvoiceHistoryEpoxyModel.InvoiceHistoryHolder> onModelVisibilityChangedListener
  );

  /**
   * Null is allowed and leaves the row without an invoice.
   */
  InvoiceHistoryEpoxyModelBuilder invoice(@org.jetbrains.annotations.Nullable InvoiceHistory invoice);

  /**
   * Both listener overloads fill the same click slot: this form's callback also receives the model
   * and holder, while the plain form receives only the clicked view.
   */
  InvoiceHistoryEpoxyModelBuilder listener(
      @org.jetbrains.annotations.Nullable OnModelClickListener<InvoiceHistoryEpoxyModel_, InvoiceHistoryEpoxyModel.InvoiceHistoryHolder> listener);

  InvoiceHistoryEpoxyModelBuilder listener(
      @org.jetbrains.annotations.Nullable View.OnClickListener listener);

  /**
   * These overloads build the row's id from one number, several numbers, text, or text with a
   * number.
   */
  InvoiceHistoryEpoxyModelBuilder id(long id);

  InvoiceHistoryEpoxyModelBuilder id(@Nullable Number... ids);

  InvoiceHistoryEpoxyModelBuilder id(long key1, long key2);

  InvoiceHistoryEpoxyModelBuilder id(@Nullable CharSequence key);

  InvoiceHistoryEpoxyModelBuilder id(@Nullable CharSequence key1, @Nullable CharSequence... otherKeys);

  InvoiceHistoryEpoxyModelBuilder id(@Nullable CharSequence key1, long key2);

  InvoiceHistoryEpoxyModelBuilder layout(@LayoutRes int layoutRes);

  InvoiceHistoryEpoxyModelBuilder spanSizeOverride(@Nullable SpanSizeOverrideCallback spanSizeCallback);
}
