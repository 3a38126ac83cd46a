/*
 * Builds and binds one order row in an Epoxy list. Callers chain setters for ids, layout, a click
 * listener and up to four lifecycle listeners, then add the model to a controller. Each setter
 * calls onMutation before it writes, so the base model can reject changes made after the model was
 * added. addTo records the model's state, and handlePreBind and handlePostBind check it again
 * through validateStateHasNotChangedSinceAdded. That check and list diffing both rely on equals
 * and hashCode, which treat listeners only as set or unset. The bind, unbind and visibility hooks
 * pass each event to the matching listener when one is set.
 */
package org.velsatia.eticket.epoxymodel;

import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.airbnb.epoxy.WrappedEpoxyModelClickListener;

import org.jetbrains.annotations.NotNull;
import org.velsatia.eticket.R;

/**
 * Adds only the four lifecycle listener slots. The order data and the click listener field that
 * this class writes are inherited from OrderModel.
 */
public class OrderModel_ extends OrderModel implements GeneratedModel<OrderModel.OrderHolder>, OrderModelBuilder {
  /**
   * Each slot stays null until its setter runs, and reset nulls all four again.
   */
  private OnModelBoundListener<OrderModel_, OrderModel.OrderHolder> onModelBoundListener_epoxyGeneratedModel;
  private OnModelUnboundListener<OrderModel_, OrderModel.OrderHolder> onModelUnboundListener_epoxyGeneratedModel;
  private OnModelVisibilityStateChangedListener<OrderModel_, OrderModel.OrderHolder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;
  private OnModelVisibilityChangedListener<OrderModel_, OrderModel.OrderHolder> onModelVisibilityChangedListener_epoxyGeneratedModel;

  @Override
  public void addTo(EpoxyController controller) {
    // super.addTo must run first. addWithDebugValidation then captures the model's state so that
    // later bind calls can detect a change.
    super.addTo(controller);
    addWithDebugValidation(controller);
  }

  @Override
  public void handlePreBind(EpoxyViewHolder info, final OrderModel.OrderHolder holder, final int position) {
    // Fails through the base model if any state covered by equals and hashCode changed after
    // addTo. For example, setting a click listener on a model that had none when it was added
    // makes this fail.
    this.validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(final OrderModel.OrderHolder holder, final int position) {
    // The bound listener runs before the second check, so a listener that mutates the model makes
    // that check fail.
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      onModelBoundListener_epoxyGeneratedModel.onModelBound(this, holder, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public OrderModel_ onBind(OnModelBoundListener<OrderModel_, OrderModel.OrderHolder> listener) {
    onMutation();
    this.onModelBoundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void unbind(final OrderModel.OrderHolder holder) {
    // The base unbind runs before the unbound listener is told. The visibility hooks use the
    // opposite order and call their listener first.
    super.unbind(holder);
    if (onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, holder);
    }
  }

  @Override
  public OrderModel_ onUnbind(OnModelUnboundListener<OrderModel_, OrderModel.OrderHolder> listener) {
    onMutation();
    this.onModelUnboundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState, final OrderModel.OrderHolder holder) {
    // The listener sees the event before the base model handles it.
    if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, holder, visibilityState);
    }
    super.onVisibilityStateChanged(visibilityState, holder);
  }

  @Override
  public OrderModel_ onVisibilityStateChanged(OnModelVisibilityStateChangedListener<OrderModel_, OrderModel.OrderHolder> listener) {
    onMutation();
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight, int visibleWidth, final OrderModel.OrderHolder holder) {
    if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, holder, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, holder);
  }

  @Override
  public OrderModel_ onVisibilityChanged(OnModelVisibilityChangedListener<OrderModel_, OrderModel.OrderHolder> listener) {
    onMutation();
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public OrderModel_ listener(@NotNull OnModelClickListener<OrderModel_, OrderModel.OrderHolder> listener) {
    onMutation();
    // A null argument clears the click listener despite the annotation. Any other listener is
    // wrapped into a View.OnClickListener so that the callback receives this model and its holder.
    if (listener == null) {
      this.listener = null;
    } else {
      this.listener = new WrappedEpoxyModelClickListener<OrderModel_, OrderModel.OrderHolder>(listener);
    }
    return this;
  }

  @Override
  public OrderModel_ listener(@NotNull View.OnClickListener listener) {
    onMutation();
    // The plain view listener is stored as given, with no wrapping.
    this.listener = listener;
    return this;
  }

  @NotNull
  public View.OnClickListener listener() {
    return listener;
  }

  @Override
  public OrderModel_ id(long id) {
    // Every id overload only forwards to the base model and returns this as OrderModel_, so
    // chained calls keep the subclass type.
    super.id(id);
    return this;
  }

  @Override
  public OrderModel_ id(@Nullable Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public OrderModel_ id(long id1, long id2) {
    super.id(id1, id2);
    return this;
  }

  @Override
  public OrderModel_ id(@Nullable CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public OrderModel_ id(@Nullable CharSequence key1, @Nullable CharSequence... key2) {
    super.id(key1, key2);
    return this;
  }

  @Override
  public OrderModel_ id(@Nullable CharSequence key, long id) {
    super.id(key, id);
    return this;
  }

  @Override
  public OrderModel_ layout(@LayoutRes int layoutRes) {
    super.layout(layoutRes);
    return this;
  }

  @Override
  public OrderModel_ spanSizeOverride(@Nullable EpoxyModel.SpanSizeOverrideCallback spanSizeOverride) {
    super.spanSizeOverride(spanSizeOverride);
    return this;
  }

  @Override
  public OrderModel_ show() {
    super.show();
    return this;
  }

  @Override
  public OrderModel_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public OrderModel_ hide() {
    super.hide();
    return this;
  }

  @Override
  protected OrderModel.OrderHolder createNewHolder() {
    // Each new view holder starts as a fresh OrderHolder instance.
    return new OrderModel.OrderHolder();
  }

  @Override
  public OrderModel_ reset() {
    // All listeners are cleared before super.reset, so none carries over if the model is reused.
    this.onModelBoundListener_epoxyGeneratedModel = null;
    this.onModelUnboundListener_epoxyGeneratedModel = null;
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = null;
    this.listener = null;
    super.reset();
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof OrderModel_)) return false;
    if (!super.equals(o)) return false;
    OrderModel_ that = (OrderModel_) o;
    // Listeners are compared only by whether they are set. Replacing one listener with another
    // keeps the model equal and does not count as a change, but setting or clearing one does.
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
    if ((listener == null) != (that.listener == null)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    // Mirrors equals: each listener adds 1 or 0 in a chain based on 31. With base hash h and only
    // the click listener set, the result is h*31^5 + 1 = h*28629151 + 1, computed in int
    // arithmetic that may wrap.
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (listener != null ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    // Only the click listener is printed here, followed by the base model's text.
    return "OrderModel_{"
        + "listener=" + listener
        + "}" + super.toString();
  }

  @Override
  @LayoutRes
  protected int getDefaultLayout() {
    // This layout is used whenever layout() was never called.
    return R.layout.item_order;
  }
}
