/*
 * Adapts the model that shows one MessageListRows entry in the item_message layout so it can be
 * set up by chained setters and checked for changes. Setters call onMutation, store the value and
 * return this. The message field and the click listener are written directly on the base class's
 * fields. equals and hashCode compare the message in full but callbacks only by whether they are
 * set. That hash is what addTo records and the bind hooks recheck. Bound, unbound and visibility
 * callbacks are optional and fire around the base class's handling.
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
import org.velsatia.eticket.data.MessageListRows;

public class MessageEpoxyModel_ extends MessageEpoxyModel
    implements GeneratedModel<MessageEpoxyModel.MessageHolder>, MessageEpoxyModelBuilder {
  /**
   * Each callback stays null until its builder method sets it; only its presence affects equality
   * and the hash.
   */
  private OnModelBoundListener<MessageEpoxyModel_, MessageHolder> onModelBoundListener_epoxyGeneratedModel;
  private OnModelUnboundListener<MessageEpoxyModel_, MessageHolder> onModelUnboundListener_epoxyGeneratedModel;
  private OnModelVisibilityStateChangedListener<MessageEpoxyModel_, MessageHolder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;
  private OnModelVisibilityChangedListener<MessageEpoxyModel_, MessageHolder> onModelVisibilityChangedListener_epoxyGeneratedModel;

  @Override
  public void addTo(EpoxyController controller) {
    // addWithDebugValidation runs after the base add so the recorded state is the one the
    // controller now holds.
    super.addTo(controller);
    addWithDebugValidation(controller);
  }

  @Override
  public void handlePreBind(EpoxyViewHolder eModel,
      final MessageHolder holder, final int position) {
    // Throws when the hash no longer matches the one taken on add, catching setters called after
    // the model went to the controller.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(final MessageHolder holder, int position) {
    // The bound callback runs before the check, so any change it makes to this model is reported
    // as made during the bind call.
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      onModelBoundListener_epoxyGeneratedModel.onModelBound(this, holder, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public MessageEpoxyModel_ onBind(OnModelBoundListener<MessageEpoxyModel_, MessageHolder> listener) {
    // onMutation lets Epoxy reject the change if the model is already in a controller with debug
    // validation on.
    onMutation();
    this.onModelBoundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void unbind(MessageHolder holder) {
    // The base class unbinds before the unbound callback is called.
    super.unbind(holder);
    if (onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, holder);
    }
  }

  @Override
  public MessageEpoxyModel_ onUnbind(OnModelUnboundListener<MessageEpoxyModel_, MessageHolder> listener) {
    onMutation();
    this.onModelUnboundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState, MessageHolder holder) {
    // The visibility-state callback runs before the base class sees the same state.
    if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, holder, visibilityState);
    }
    super.onVisibilityStateChanged(visibilityState, holder);
  }

  @Override
  public MessageEpoxyModel_ onVisibilityStateChanged(OnModelVisibilityStateChangedListener<MessageEpoxyModel_, MessageHolder> listener) {
    onMutation();
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight, int visibleWidth, MessageHolder holder) {
    // The callback gets the same visible fractions and pixel sizes before they reach the base
    // class.
    if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, holder, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, holder);
  }

  @Override
  public MessageEpoxyModel_ onVisibilityChanged(OnModelVisibilityChangedListener<MessageEpoxyModel_, MessageHolder> listener) {
    onMutation();
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public MessageEpoxyModel_ message(@NotNull MessageListRows message) {
    onMutation();
    // The message is the one data value compared with its own equals, so a different but equal
    // MessageListRows does not count as a change.
    this.message = message;
    return this;
  }

  @NotNull
  public MessageListRows message() {
    return message;
  }

  @Override
  public MessageEpoxyModel_ listener(
      @NotNull OnModelClickListener<MessageEpoxyModel_, MessageHolder> listener) {
    onMutation();
    // Null clears the field; a model-click listener is otherwise wrapped so it can be stored as a
    // plain View.OnClickListener.
    if (listener == null) {
      this.listener = null;
    } else {
      this.listener = new WrappedEpoxyModelClickListener<>(listener);
    }
    return this;
  }

  @Override
  public MessageEpoxyModel_ listener(@NotNull View.OnClickListener listener) {
    onMutation();
    // Shares the field with the other overload, so whichever listener is set last wins.
    this.listener = listener;
    return this;
  }

  @NotNull
  public View.OnClickListener listener() {
    return listener;
  }

  @Override
  public MessageEpoxyModel_ id(long id) {
    // Id, layout and display calls pass straight to the base class and return this as the subclass
    // type for chaining.
    super.id(id);
    return this;
  }

  @Override
  public MessageEpoxyModel_ id(@Nullable Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public MessageEpoxyModel_ id(long key1, long key2) {
    super.id(key1, key2);
    return this;
  }

  @Override
  public MessageEpoxyModel_ id(@Nullable CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public MessageEpoxyModel_ id(@Nullable CharSequence key, @Nullable CharSequence... otherKeys) {
    super.id(key, otherKeys);
    return this;
  }

  @Override
  public MessageEpoxyModel_ id(@Nullable CharSequence key, long secondaryKey) {
    super.id(key, secondaryKey);
    return this;
  }

  @Override
  public MessageEpoxyModel_ layout(@LayoutRes int layoutRes) {
    super.layout(layoutRes);
    return this;
  }

  @Override
  public MessageEpoxyModel_ spanSizeOverride(
      @Nullable EpoxyModel.SpanSizeOverrideCallback spanSizeOverride) {
    super.spanSizeOverride(spanSizeOverride);
    return this;
  }

  @Override
  public MessageEpoxyModel_ show() {
    super.show();
    return this;
  }

  @Override
  public MessageEpoxyModel_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public MessageEpoxyModel_ hide() {
    super.hide();
    return this;
  }

  @Override
  protected MessageHolder createNewHolder() {
    return new MessageHolder();
  }

  @Override
  @LayoutRes
  protected int getDefaultLayout() {
    // Used as the layout unless layout() sets another resource.
    return R.layout.item_message;
  }

  @Override
  public MessageEpoxyModel_ reset() {
    // Nulls every callback, the message and the click listener, then lets the base class reset its
    // own state.
    onModelBoundListener_epoxyGeneratedModel = null;
    onModelUnboundListener_epoxyGeneratedModel = null;
    onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
    onModelVisibilityChangedListener_epoxyGeneratedModel = null;
    this.message = null;
    this.listener = null;
    super.reset();
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof MessageEpoxyModel_)) return false;
    if (!super.equals(o)) return false;
    MessageEpoxyModel_ that = (MessageEpoxyModel_) o;
    // Only null versus non-null is compared for callbacks, so replacing one callback with another
    // leaves two models equal.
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
    // Two null messages match; if exactly one is null they differ; otherwise
    // MessageListRows.equals decides.
    if (message != null ? !message.equals(that.message) : that.message != null) {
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
    // With base hash h, only the bound callback set and no message or listener, the steps give
    // 887503681·h + 28629151 (31^6·h + 31^5), with int overflow wrapping.
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (message != null ? message.hashCode() : 0);
    result = 31 * result + (listener != null ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    // Lists the message and the listener, followed by the base class's description.
    return "MessageEpoxyModel_{" +
        "message=" + message +
        ", listener=" + listener +
        "}" + super.toString();
  }
}
