/*
 * Journey list row model that adds builder setters, four optional lifecycle and visibility
 * callbacks, and the equality rules Epoxy relies on when diffing to JourneyModel. A controller
 * chains setters such as journey, listener and lastDate, then adds the model. Each setter declared
 * here that stores a field calls onMutation first, and the bind hooks check again that hashCode
 * still matches its value when the model was added. The bound and unbound callbacks run after
 * JourneyModel's own bind and unbind, while the visibility callbacks run before the base handling.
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
import org.velsatia.eticket.data.Journey;

public class JourneyModel_ extends JourneyModel implements GeneratedModel<JourneyModel.JourneyHolder>, JourneyModelBuilder {
  /**
   * Optional callbacks, each null until set; only whether each one is set counts toward equals and
   * hashCode.
   */
  private OnModelBoundListener<JourneyModel_, JourneyModel.JourneyHolder> onModelBoundListener_epoxyGeneratedModel;

  private OnModelUnboundListener<JourneyModel_, JourneyModel.JourneyHolder> onModelUnboundListener_epoxyGeneratedModel;

  private OnModelVisibilityStateChangedListener<JourneyModel_, JourneyModel.JourneyHolder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;

  private OnModelVisibilityChangedListener<JourneyModel_, JourneyModel.JourneyHolder> onModelVisibilityChangedListener_epoxyGeneratedModel;

  @Override
  public void addTo(EpoxyController controller) {
    super.addTo(controller);
    // Registers the model for debug validation after adding it, so that later checks can tell
    // whether its state has changed since.
    addWithDebugValidation(controller);
  }

  @Override
  public void handlePreBind(final EpoxyViewHolder holder, JourneyModel.JourneyHolder object,
      final int position) {
    // Runs before binding and reports, with this message, a model whose hashCode has moved since
    // it was added.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(final JourneyModel.JourneyHolder object, int position) {
    // The bound callback runs after the holder has been bound, and the state check follows so that
    // a callback which changes the model is also caught.
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public JourneyModel_ onBind(
      OnModelBoundListener<JourneyModel_, JourneyModel.JourneyHolder> listener) {
    // onMutation comes before the assignment, so the check happens while the field still holds its
    // old value.
    onMutation();
    this.onModelBoundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void unbind(JourneyModel.JourneyHolder object) {
    super.unbind(object);
    // The unbound callback runs only after JourneyModel's own unbind has finished.
    if (onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
    }
  }

  @Override
  public JourneyModel_ onUnbind(
      OnModelUnboundListener<JourneyModel_, JourneyModel.JourneyHolder> listener) {
    onMutation();
    this.onModelUnboundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState, JourneyModel.JourneyHolder object) {
    // The user callback sees the model, holder and new state before the base class handles the
    // change.
    if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
    }
    super.onVisibilityStateChanged(visibilityState, object);
  }

  @Override
  public JourneyModel_ onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<JourneyModel_, JourneyModel.JourneyHolder> listener) {
    onMutation();
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleHeight, int visibleWidth, JourneyModel.JourneyHolder object) {
    // Same order as the state callback: the user listener first, then the base handling with the
    // same four measurements.
    if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
  }

  @Override
  public JourneyModel_ onVisibilityChanged(
      OnModelVisibilityChangedListener<JourneyModel_, JourneyModel.JourneyHolder> listener) {
    onMutation();
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public JourneyModel_ journey(@NotNull Journey journey) {
    onMutation();
    // Writes the inherited field directly, whereas listener and lastDate go through JourneyModel's
    // setters.
    this.journey = journey;
    return this;
  }

  @NotNull
  public Journey journey() {
    return journey;
  }

  @Override
  public JourneyModel_ listener(@org.jetbrains.annotations.Nullable OnModelClickListener<JourneyModel_, JourneyModel.JourneyHolder> listener) {
    onMutation();
    // A model-aware listener is wrapped into a View.OnClickListener so that JourneyModel stores
    // only one listener type; null skips the wrapper and clears it.
    if (listener == null) {
      super.setListener(null);
    } else {
      super.setListener(new WrappedEpoxyModelClickListener<>(listener));
    }
    return this;
  }

  @Override
  public JourneyModel_ listener(@org.jetbrains.annotations.Nullable View.OnClickListener _listener) {
    onMutation();
    // A plain listener is stored as it is, replacing any wrapper that was set earlier.
    super.setListener(_listener);
    return this;
  }

  @org.jetbrains.annotations.Nullable
  public View.OnClickListener listener() {
    // Returns whatever is stored, which is the wrapper if the model-aware overload was used.
    return super.getListener();
  }

  @Override
  public JourneyModel_ lastDate(@org.jetbrains.annotations.Nullable String lastDate) {
    onMutation();
    super.setLastDate(lastDate);
    return this;
  }

  @org.jetbrains.annotations.Nullable
  public String lastDate() {
    return super.getLastDate();
  }

  /**
   * The id, layout, span and show setters only narrow the return type to JourneyModel_, so a chain
   * keeps access to journey and the other row setters.
   */
  @Override
  public JourneyModel_ id(long id) {
    super.id(id);
    return this;
  }

  @Override
  public JourneyModel_ id(@Nullable Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public JourneyModel_ id(long id1, long id2) {
    super.id(id1, id2);
    return this;
  }

  @Override
  public JourneyModel_ id(@Nullable CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public JourneyModel_ id(@Nullable CharSequence key1, @Nullable CharSequence... keys) {
    super.id(key1, keys);
    return this;
  }

  @Override
  public JourneyModel_ id(@Nullable CharSequence key1, long id2) {
    super.id(key1, id2);
    return this;
  }

  @Override
  public JourneyModel_ layout(@LayoutRes int layoutRes) {
    super.layout(layoutRes);
    return this;
  }

  @Override
  public JourneyModel_ spanSizeOverride(@Nullable EpoxyModel.SpanSizeOverrideCallback spanSizeOverride) {
    super.spanSizeOverride(spanSizeOverride);
    return this;
  }

  @Override
  public JourneyModel_ show() {
    super.show();
    return this;
  }

  @Override
  public JourneyModel_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public JourneyModel_ hide() {
    super.hide();
    return this;
  }

  @Override
  protected JourneyModel.JourneyHolder createNewHolder() {
    // Epoxy calls this to create a fresh holder for each new view of this row.
    return new JourneyHolder();
  }

  @Override
  @LayoutRes
  protected int getDefaultLayout() {
    // Used whenever layout was never called.
    return R.layout.item_journey;
  }

  @Override
  public JourneyModel_ reset() {
    // Clears every callback, the journey and JourneyModel's listener and date, then lets the base
    // reset the rest, and returns the model so it can be configured again.
    onModelBoundListener_epoxyGeneratedModel = null;
    onModelUnboundListener_epoxyGeneratedModel = null;
    onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
    onModelVisibilityChangedListener_epoxyGeneratedModel = null;
    journey = null;
    super.setListener(null);
    super.setLastDate(null);
    super.reset();
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof JourneyModel_)) return false;
    if (!super.equals(o)) return false;
    JourneyModel_ that = (JourneyModel_) o;
    // Listeners compare only by presence, so swapping one set callback for another keeps two
    // models equal, and Epoxy does not rebind for that alone.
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
    // journey and lastDate compare by value, and two nulls count as equal.
    if (journey != null ? !journey.equals(that.journey) : that.journey != null) {
      return false;
    }
    if ((getListener() == null) != (that.getListener() == null)) {
      return false;
    }
    if (getLastDate() != null ? !getLastDate().equals(that.getLastDate()) : that.getLastDate() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    // Each step multiplies by 31 and adds the next field's part; a set listener adds 1 and an
    // unset one adds 0. For example, from a base of 0 with only onBind set, the first four steps
    // give 1, 31, 961 and 29791 before journey's hash is mixed in.
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (journey != null ? journey.hashCode() : 0);
    result = 31 * result + (getListener() != null ? 1 : 0);
    result = 31 * result + (getLastDate() != null ? getLastDate().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    // The listener prints through its own toString, and the base description follows the closing
    // brace.
    return "JourneyModel_{" +
        "journey=" + journey +
        ", listener=" + getListener() +
        ", lastDate=" + getLastDate() +
        "}" + super.toString();
  }
}
