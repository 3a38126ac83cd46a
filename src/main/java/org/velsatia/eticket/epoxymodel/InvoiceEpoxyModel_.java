/*
 * Describes one invoice row in an Epoxy list. Builder setters store the invoice, a selected flag,
 * two click listeners and four optional lifecycle listeners, and each calls onMutation before
 * writing. addTo adds the model to a controller and records its state; handlePreBind and
 * handlePostBind then check that state before and after the row's views are filled. unbind and the
 * two visibility callbacks pass events on to whichever lifecycle listeners are set. equals and
 * hashCode decide whether the row counts as changed between builds, and reset clears every value
 * this class sets.
 */
package org.velsatia.eticket.epoxymodel;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyModel.SpanSizeOverrideCallback;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

import org.velsatia.eticket.data.Invoice;

/**
 * Generated file. Do not modify! 
 */
public class InvoiceEpoxyModel_ extends InvoiceEpoxyModel implements GeneratedModel<InvoiceEpoxyModel.InvoiceHolder>, InvoiceEpoxyModelBuilder {
  /**
   * Lifecycle listeners set by onBind, onUnbind and the two visibility setters; each may be null,
   * and equality and hashing only note whether each one is set.
   */
  private OnModelBoundListener<InvoiceEpoxyModel_, InvoiceEpoxyModel.InvoiceHolder> onModelBoundListener_epoxyGeneratedModel;
  private OnModelUnboundListener<InvoiceEpoxyModel_, InvoiceEpoxyModel.InvoiceHolder> onModelUnboundListener_epoxyGeneratedModel;
  private OnModelVisibilityStateChangedListener<InvoiceEpoxyModel_, InvoiceEpoxyModel.InvoiceHolder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;
  private OnModelVisibilityChangedListener<InvoiceEpoxyModel_, InvoiceEpoxyModel.InvoiceHolder> onModelVisibilityChangedListener_epoxyGeneratedModel;

  @Override
  public void addTo(EpoxyController controller) {
    // The parent adds the model first; addWithDebugValidation then records the model's current
    // state so the later validate calls can spot edits made after adding.
    super.addTo(controller);
    addWithDebugValidation(controller);
  }

  @Override
  public void handlePreBind(final EpoxyViewHolder holder_, final InvoiceEpoxyModel.InvoiceHolder object, final int position) {
    // Runs before the holder is filled; a model edited since addTo fails this check with the
    // message given.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(final InvoiceEpoxyModel.InvoiceHolder object, int position) {
    // The bound listener runs before the second check, so a listener that edits this model is
    // reported as a change made during bind.
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public InvoiceEpoxyModel_ onBind(
      OnModelBoundListener<InvoiceEpoxyModel_, InvoiceEpoxyModel.InvoiceHolder> listener) {
    // onMutation runs before the assignment, so an edit to a model that is already added is caught
    // before any field changes; every setter in this class follows the same order.
    onMutation();
    this.onModelBoundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void unbind(final InvoiceEpoxyModel.InvoiceHolder object) {
    // Parent cleanup runs first, so the unbound listener sees the holder after the parent has
    // finished with it.
    super.unbind(object);
    if (onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
    }
  }

  @Override
  public InvoiceEpoxyModel_ onUnbind(
      OnModelUnboundListener<InvoiceEpoxyModel_, InvoiceEpoxyModel.InvoiceHolder> listener) {
    onMutation();
    this.onModelUnboundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityStateChanged(final int visibilityState, final InvoiceEpoxyModel.InvoiceHolder object) {
    // Here the listener is told before the parent, which is the reverse of the order in unbind.
    if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
    }
    super.onVisibilityStateChanged(visibilityState, object);
  }

  @Override
  public InvoiceEpoxyModel_ onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<InvoiceEpoxyModel_, InvoiceEpoxyModel.InvoiceHolder> listener) {
    onMutation();
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityChanged(final float percentVisibleHeight, final float percentVisibleWidth, final int visibleHeight, final int visibleWidth, final InvoiceEpoxyModel.InvoiceHolder object) {
    if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
  }

  @Override
  public InvoiceEpoxyModel_ onVisibilityChanged(
      OnModelVisibilityChangedListener<InvoiceEpoxyModel_, InvoiceEpoxyModel.InvoiceHolder> listener) {
    onMutation();
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public InvoiceEpoxyModel_ invoice(@org.jetbrains.annotations.Nullable Invoice invoice) {
    onMutation();
    // Null is accepted and stored as is; equals compares the invoice with its own equals.
    this.invoice = invoice;
    return this;
  }

  public @org.jetbrains.annotations.Nullable Invoice invoice() {
    return invoice;
  }

  @Override
  public InvoiceEpoxyModel_ selected(boolean selected) {
    onMutation();
    // selected belongs to the parent and is reached through its accessor pair, so it is written
    // with setSelected rather than a field here.
    super.setSelected(selected);
    return this;
  }

  public boolean selected() {
    return super.getSelected();
  }

  /**
   * Unlike the lifecycle listeners, listener and onCheckedListener count in equals and hashCode
   * through their own equals, so passing a fresh listener instance on each build makes the row
   * look changed.
   */
  @Override
  public InvoiceEpoxyModel_ listener(@org.jetbrains.annotations.Nullable InvoiceItemClickListener listener) {
    onMutation();
    this.listener = listener;
    return this;
  }

  public @org.jetbrains.annotations.Nullable InvoiceItemClickListener listener() {
    return listener;
  }

  @Override
  public InvoiceEpoxyModel_ onCheckedListener(@org.jetbrains.annotations.Nullable InvoiceItemClickListener onCheckedListener) {
    onMutation();
    this.onCheckedListener = onCheckedListener;
    return this;
  }

  public @org.jetbrains.annotations.Nullable InvoiceItemClickListener onCheckedListener() {
    return onCheckedListener;
  }

  /**
   * The id, layout, span and visibility overloads only narrow the parent's return type to this
   * class, so that chained calls keep returning this model.
   */
  @Override
  public InvoiceEpoxyModel_ id(long id) {
    super.id(id);
    return this;
  }

  @Override
  public InvoiceEpoxyModel_ id(@Nullable Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public InvoiceEpoxyModel_ id(long key1, long key2) {
    super.id(key1, key2);
    return this;
  }

  @Override
  public InvoiceEpoxyModel_ id(@Nullable CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public InvoiceEpoxyModel_ id(@Nullable CharSequence key1, @Nullable CharSequence... otherKeys) {
    super.id(key1, otherKeys);
    return this;
  }

  @Override
  public InvoiceEpoxyModel_ id(@Nullable CharSequence key1, long key2) {
    super.id(key1, key2);
    return this;
  }

  @Override
  public InvoiceEpoxyModel_ layout(@LayoutRes int layoutRes) {
    super.layout(layoutRes);
    return this;
  }

  @Override
  public InvoiceEpoxyModel_ spanSizeOverride(@Nullable SpanSizeOverrideCallback spanSizeCallback) {
    super.spanSizeOverride(spanSizeCallback);
    return this;
  }

  @Override
  public InvoiceEpoxyModel_ show() {
    super.show();
    return this;
  }

  @Override
  public InvoiceEpoxyModel_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public InvoiceEpoxyModel_ hide() {
    super.hide();
    return this;
  }

  @Override
  protected InvoiceHolder createNewHolder() {
    // A fresh holder is made for each new view that this model is bound to.
    return new InvoiceHolder();
  }

  @Override
  @LayoutRes
  protected int getDefaultLayout() {
    // The layout used when layout() has not set another one.
    return org.velsatia.eticket.R.layout.item_invoice;
  }

  @Override
  public InvoiceEpoxyModel_ reset() {
    // Each value this class sets goes back to empty: the listeners and the invoice to null and
    // selected to false; the parent's reset runs last.
    this.onModelBoundListener_epoxyGeneratedModel = null;
    this.onModelUnboundListener_epoxyGeneratedModel = null;
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = null;
    this.invoice = null;
    super.setSelected(false);
    this.listener = null;
    this.onCheckedListener = null;
    super.reset();
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof InvoiceEpoxyModel_)) return false;
    // The parent's equality check runs first; only if it passes are this class's own fields
    // compared.
    if (!super.equals(o)) return false;
    InvoiceEpoxyModel_ that = (InvoiceEpoxyModel_) o;
    // Lifecycle listeners are compared only by whether they are set, so replacing one non-null
    // listener with another leaves two models equal.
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
    if (getSelected() != that.getSelected()) {
      return false;
    }
    if (listener != null ? !listener.equals(that.listener) : that.listener != null) {
      return false;
    }
    if (onCheckedListener != null ? !onCheckedListener.equals(that.onCheckedListener) : that.onCheckedListener != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Folds each field into the parent's hash with a factor of 31, in the same order as equals.
    // For example, two models that differ only in selected differ by 1 at that step, and the two
    // later steps multiply this by 31 * 31, giving a difference of 961 (int overflow wraps
    // silently).
    int result = super.hashCode();
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (invoice != null ? invoice.hashCode() : 0);
    result = 31 * result + (getSelected() ? 1 : 0);
    result = 31 * result + (listener != null ? listener.hashCode() : 0);
    result = 31 * result + (onCheckedListener != null ? onCheckedListener.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    // Only the invoice and the selected flag are printed, followed by the parent's text.
    return "InvoiceEpoxyModel_{" +
        "invoice=" + invoice +
        ", selected=" + getSelected() +
        "}" + super.toString();
  }
}
