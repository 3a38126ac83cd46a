/*
 * Describes one invoice-history row in an Epoxy list. Builder setters store the invoice, one click
 * listener and four optional lifecycle listeners, and each calls onMutation before writing. addTo
 * adds the model to a controller and records its state; handlePreBind and handlePostBind then
 * check that state before and after the row's views are filled. unbind and the two visibility
 * callbacks pass events on to whichever lifecycle listeners are set. equals and hashCode decide
 * whether the row counts as changed, and reset clears every value this class sets.
 */
package org.velsatia.eticket.epoxymodel;

import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyModel.SpanSizeOverrideCallback;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.airbnb.epoxy.WrappedEpoxyModelClickListener;

import org.velsatia.eticket.data.InvoiceHistory;

/**
 * Generated file. Do not modify! 
 */
public class InvoiceHistoryEpoxyModel_ extends InvoiceHistoryEpoxyModel implements GeneratedModel<InvoiceHistoryEpoxyModel.InvoiceHistoryHolder>, InvoiceHistoryEpoxyModelBuilder {
  /**
   * Lifecycle listeners set by onBind, onUnbind and the two visibility setters; each may be null,
   * and equality and hashing only note whether each one is set.
   */
  private OnModelBoundListener<InvoiceHistoryEpoxyModel_, InvoiceHistoryEpoxyModel.InvoiceHistoryHolder> onModelBoundListener_epoxyGeneratedModel;
  private OnModelUnboundListener<InvoiceHistoryEpoxyModel_, InvoiceHistoryEpoxyModel.InvoiceHistoryHolder> onModelUnboundListener_epoxyGeneratedModel;
  private OnModelVisibilityStateChangedListener<InvoiceHistoryEpoxyModel_, InvoiceHistoryEpoxyModel.InvoiceHistoryHolder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;
  private OnModelVisibilityChangedListener<InvoiceHistoryEpoxyModel_, InvoiceHistoryEpoxyModel.InvoiceHistoryHolder> onModelVisibilityChangedListener_epoxyGeneratedModel;

  @Override
  public void addTo(EpoxyController controller) {
    // The parent adds the model first; addWithDebugValidation then records its state so the
    // validate calls below can spot later edits.
    super.addTo(controller);
    addWithDebugValidation(controller);
  }

  @Override
  public void handlePreBind(final EpoxyViewHolder holder_, final InvoiceHistoryEpoxyModel.InvoiceHistoryHolder object, final int position) {
    // Runs before the holder is filled; a model edited since addTo fails this check with the
    // message given.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(final InvoiceHistoryEpoxyModel.InvoiceHistoryHolder object, int position) {
    // The bound listener runs before the second check, so a listener that edits this model is
    // reported as a change during bind.
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public InvoiceHistoryEpoxyModel_ onBind(
      OnModelBoundListener<InvoiceHistoryEpoxyModel_, InvoiceHistoryEpoxyModel.InvoiceHistoryHolder> listener) {
    // onMutation runs before the field is written, as in every setter here, so an edit to an
    // already-added model is caught before anything changes.
    onMutation();
    this.onModelBoundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void unbind(final InvoiceHistoryEpoxyModel.InvoiceHistoryHolder object) {
    // Parent cleanup runs first, and then the unbound listener receives the holder.
    super.unbind(object);
    if (onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
    }
  }

  @Override
  public InvoiceHistoryEpoxyModel_ onUnbind(
      OnModelUnboundListener<InvoiceHistoryEpoxyModel_, InvoiceHistoryEpoxyModel.InvoiceHistoryHolder> listener) {
    onMutation();
    this.onModelUnboundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityStateChanged(final int visibilityState, final InvoiceHistoryEpoxyModel.InvoiceHistoryHolder object) {
    // The listener is told before the parent here, which is the reverse of the order in unbind.
    if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
    }
    super.onVisibilityStateChanged(visibilityState, object);
  }

  @Override
  public InvoiceHistoryEpoxyModel_ onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<InvoiceHistoryEpoxyModel_, InvoiceHistoryEpoxyModel.InvoiceHistoryHolder> listener) {
    onMutation();
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityChanged(final float percentVisibleHeight, final float percentVisibleWidth, final int visibleHeight, final int visibleWidth, final InvoiceHistoryEpoxyModel.InvoiceHistoryHolder object) {
    if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
  }

  @Override
  public InvoiceHistoryEpoxyModel_ onVisibilityChanged(
      OnModelVisibilityChangedListener<InvoiceHistoryEpoxyModel_, InvoiceHistoryEpoxyModel.InvoiceHistoryHolder> listener) {
    onMutation();
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public InvoiceHistoryEpoxyModel_ invoice(@org.jetbrains.annotations.Nullable InvoiceHistory invoice) {
    // Null is accepted; equals compares the invoice with its own equals.
    onMutation();
    this.invoice = invoice;
    return this;
  }

  public @org.jetbrains.annotations.Nullable InvoiceHistory invoice() {
    return invoice;
  }

  @Override
  public InvoiceHistoryEpoxyModel_ listener(
      @org.jetbrains.annotations.Nullable OnModelClickListener<InvoiceHistoryEpoxyModel_, InvoiceHistoryEpoxyModel.InvoiceHistoryHolder> listener) {
    onMutation();
    // Null clears the click slot; otherwise the model-aware listener is wrapped so that it fits
    // the same View.OnClickListener field that the other overload writes, so whichever call comes
    // last wins.
    if (listener == null) {
      this.listener = null;
    } else {
      this.listener = new WrappedEpoxyModelClickListener<>(listener);
    }
    return this;
  }

  @Override
  public InvoiceHistoryEpoxyModel_ listener(@org.jetbrains.annotations.Nullable View.OnClickListener listener) {
    onMutation();
    // Stores the plain listener directly, replacing any wrapped listener set before.
    this.listener = listener;
    return this;
  }

  /**
   * Returns what the last listener call stored, which may be the wrapper rather than the listener
   * that was passed in.
   */
  public @org.jetbrains.annotations.Nullable View.OnClickListener listener() {
    return listener;
  }

  @Override
  public InvoiceHistoryEpoxyModel_ id(long id) {
    // The id, layout, span and visibility overloads only narrow the parent's return type to this
    // class so that calls can keep chaining.
    super.id(id);
    return this;
  }

  @Override
  public InvoiceHistoryEpoxyModel_ id(@Nullable Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public InvoiceHistoryEpoxyModel_ id(long key1, long key2) {
    super.id(key1, key2);
    return this;
  }

  @Override
  public InvoiceHistoryEpoxyModel_ id(@Nullable CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public InvoiceHistoryEpoxyModel_ id(@Nullable CharSequence key1, @Nullable CharSequence... otherKeys) {
    super.id(key1, otherKeys);
    return this;
  }

  @Override
  public InvoiceHistoryEpoxyModel_ id(@Nullable CharSequence key1, long key2) {
    super.id(key1, key2);
    return this;
  }

  @Override
  public InvoiceHistoryEpoxyModel_ layout(@LayoutRes int layoutRes) {
    super.layout(layoutRes);
    return this;
  }

  @Override
  public InvoiceHistoryEpoxyModel_ spanSizeOverride(@Nullable SpanSizeOverrideCallback spanSizeCallback) {
    super.spanSizeOverride(spanSizeCallback);
    return this;
  }

  @Override
  public InvoiceHistoryEpoxyModel_ show() {
    super.show();
    return this;
  }

  @Override
  public InvoiceHistoryEpoxyModel_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public InvoiceHistoryEpoxyModel_ hide() {
    super.hide();
    return this;
  }

  @Override
  protected InvoiceHistoryHolder createNewHolder() {
    // A fresh holder is made for each new view.
    return new InvoiceHistoryHolder();
  }

  @Override
  @LayoutRes
  protected int getDefaultLayout() {
    // The layout used when layout() has not set another one.
    return org.velsatia.eticket.R.layout.item_invoice_history;
  }

  @Override
  public InvoiceHistoryEpoxyModel_ reset() {
    // Every value this class sets goes back to null; the parent's reset runs last.
    this.onModelBoundListener_epoxyGeneratedModel = null;
    this.onModelUnboundListener_epoxyGeneratedModel = null;
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = null;
    this.invoice = null;
    this.listener = null;
    super.reset();
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof InvoiceHistoryEpoxyModel_)) return false;
    // The parent's equality check runs first; only if it passes are this class's fields compared.
    if (!super.equals(o)) return false;
    InvoiceHistoryEpoxyModel_ that = (InvoiceHistoryEpoxyModel_) o;
    // Lifecycle listeners are compared only by whether they are set, so swapping one non-null
    // listener for another leaves the models equal.
    if ((onModelBoundListener_epoxyGeneratedModel == null) != (that.onModelBoundListener_epoxyGeneratedModel == null)) {
      return false;
    }
    if ((onModelUnboundListener_epoxyGeneratedModel == null) != (that.onModelUnboundListener_epoxyGeneratedModel == null)) {
      return false;
    }
    if ((onModelVisibilityStateChangedListener_epoxyGeneratedModel == null) != (that.onModelVisibilityStateChangedListener_epoxyGeneratedModel == null)) {
      return false;
    }
    if ((onModelVisibilityChangedListener_epoxyGeneratedModel == null) != (that.onModelVisibilityChangedListener_epoxyGeneratedModel == null)) {
      return false;
    }
    if (invoice != null ? !invoice.equals(that.invoice) : that.invoice != null) {
      return false;
    }
    // The click listener also counts only by whether it is set, so a fresh listener instance on
    // each build does not make the row look changed, unlike the listeners of InvoiceEpoxyModel_,
    // which are compared with equals.
    if ((listener == null) != (that.listener == null)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Folds each field into the parent's hash with a factor of 31, in the same order as equals;
    // because the listener step comes last, setting or clearing the listener changes the result by
    // exactly 1.
    int result = super.hashCode();
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (invoice != null ? invoice.hashCode() : 0);
    result = 31 * result + (listener != null ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    // Prints the invoice and the listener's own text, followed by the parent's text.
    return "InvoiceHistoryEpoxyModel_{" +
        "invoice=" + invoice +
        ", listener=" + listener +
        "}" + super.toString();
  }
}
