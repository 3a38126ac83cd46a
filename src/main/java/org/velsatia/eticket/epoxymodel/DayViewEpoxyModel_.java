/*
 * Extends DayViewEpoxyModel with the listener fields, chainable setters, equality and default
 * layout that the Epoxy library needs to diff and bind it. Every setter calls onMutation before it
 * changes state. equals and hashCode cover day and whether each of the four listeners is set, so
 * the checks in handlePreBind and handlePostBind can detect a model changed after it was added to
 * a controller. Bind, unbind and visibility events are forwarded to any listener set through the
 * matching setter, before or after the base class handles them.
 */
package org.velsatia.eticket.epoxymodel;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.airbnb.epoxy.EpoxyController;

import org.jetbrains.annotations.NotNull;
import org.velsatia.eticket.epoxymodel.DayViewEpoxyModel.DayHolder;

public class DayViewEpoxyModel_ extends DayViewEpoxyModel implements GeneratedModel<DayHolder>, DayViewEpoxyModelBuilder {
  /**
   * Each listener field stays null until its setter is called, and reset clears all four.
   */
  private OnModelBoundListener<DayViewEpoxyModel_, DayHolder> onModelBoundListener_epoxyGeneratedModelCallback;

  private OnModelUnboundListener<DayViewEpoxyModel_, DayHolder> onModelUnboundListener_epoxyGeneratedModelCallback;

  private OnModelVisibilityStateChangedListener<DayViewEpoxyModel_, DayHolder> onModelVisibilityStateChangedListener_epoxyGeneratedModelCallback;

  private OnModelVisibilityChangedListener<DayViewEpoxyModel_, DayHolder> onModelVisibilityChangedListener_epoxyGeneratedModelCallback;

  @Override
  @SuppressWarnings({"unchecked"})
  public void addTo(EpoxyController modelCollector) {
    super.addTo(modelCollector);
    // After super.addTo registers the model, this records the state that
    // validateStateHasNotChangedSinceAdded later compares against.
    addWithDebugValidation(modelCollector);
  }

  @Override
  public void handlePreBind(final EpoxyViewHolder viewHolder, final DayHolder object, final int position) {
    // Runs before binding and fails if day or any listener's presence changed since the model was
    // added, since hashCode covers both.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(final DayHolder object, int position) {
    if (onModelBoundListener_epoxyGeneratedModelCallback != null) {
      // The bound listener runs before the check below, so a listener that changes the model
      // during bind is also caught.
      onModelBoundListener_epoxyGeneratedModelCallback.onModelBound(this, object, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public DayViewEpoxyModel_ onBind(
      OnModelBoundListener<DayViewEpoxyModel_, DayHolder> listener) {
    // onMutation lets the base model refuse this change if the model is already in a controller.
    // The same holds for every setter in this class.
    onMutation();
    this.onModelBoundListener_epoxyGeneratedModelCallback = listener;
    return this;
  }

  @Override
  @SuppressWarnings({"unchecked", "MethodCallSideOnly"})
  public void unbind(DayHolder object) {
    // Base unbind runs before the listener here, the reverse of the order in the two visibility
    // callbacks below.
    super.unbind(object);
    if (onModelUnboundListener_epoxyGeneratedModelCallback != null) {
      onModelUnboundListener_epoxyGeneratedModelCallback.onModelUnbound(this, object);
    }
  }

  @Override
  public DayViewEpoxyModel_ onUnbind(
      OnModelUnboundListener<DayViewEpoxyModel_, DayHolder> listener) {
    onMutation();
    this.onModelUnboundListener_epoxyGeneratedModelCallback = listener;
    return this;
  }

  @Override
  @SuppressWarnings({"unchecked", "MethodCallSideOnly"})
  public void onVisibilityStateChanged(int visibilityState, DayHolder object) {
    if (onModelVisibilityStateChangedListener_epoxyGeneratedModelCallback != null) {
      // The listener runs before the base class handles the visibility state.
      onModelVisibilityStateChangedListener_epoxyGeneratedModelCallback.onVisibilityStateChanged(this, object, visibilityState);
    }
    super.onVisibilityStateChanged(visibilityState, object);
  }

  @Override
  public DayViewEpoxyModel_ onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<DayViewEpoxyModel_, DayHolder> listener) {
    onMutation();
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModelCallback = listener;
    return this;
  }

  @Override
  @SuppressWarnings({"unchecked", "MethodCallSideOnly"})
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleHeight, int visibleWidth, DayHolder object) {
    if (onModelVisibilityChangedListener_epoxyGeneratedModelCallback != null) {
      onModelVisibilityChangedListener_epoxyGeneratedModelCallback.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
  }

  @Override
  public DayViewEpoxyModel_ onVisibilityChanged(
      OnModelVisibilityChangedListener<DayViewEpoxyModel_, DayHolder> listener) {
    onMutation();
    this.onModelVisibilityChangedListener_epoxyGeneratedModelCallback = listener;
    return this;
  }

  @Override
  public DayViewEpoxyModel_ day(@NotNull String day) {
    onMutation();
    // day is part of equals and hashCode, so changing it makes Epoxy treat the model as changed.
    this.day = day;
    return this;
  }

  @NotNull
  public String day() {
    // Returns null after reset until day is set again.
    return this.day;
  }

  @Override
  public DayViewEpoxyModel_ id(long id) {
    // Each id, layout, span and visibility overload forwards to the base class and returns this as
    // DayViewEpoxyModel_, so chained calls keep the subclass type.
    super.id(id);
    return this;
  }

  @Override
  public DayViewEpoxyModel_ id(@Nullable Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public DayViewEpoxyModel_ id(long id1, long id2) {
    super.id(id1, id2);
    return this;
  }

  @Override
  public DayViewEpoxyModel_ id(@Nullable CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public DayViewEpoxyModel_ id(@Nullable CharSequence key1, @Nullable CharSequence... key2) {
    super.id(key1, key2);
    return this;
  }

  @Override
  public DayViewEpoxyModel_ id(@Nullable CharSequence key1, long key2) {
    super.id(key1, key2);
    return this;
  }

  @Override
  public DayViewEpoxyModel_ layout(@LayoutRes int layoutRes) {
    super.layout(layoutRes);
    return this;
  }

  @Override
  public DayViewEpoxyModel_ spanSizeOverride(@Nullable EpoxyModel.SpanSizeOverrideCallback spanSizeOverride) {
    super.spanSizeOverride(spanSizeOverride);
    return this;
  }

  @Override
  public DayViewEpoxyModel_ show() {
    super.show();
    return this;
  }

  @Override
  public DayViewEpoxyModel_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public DayViewEpoxyModel_ hide() {
    super.hide();
    return this;
  }

  @Override
  protected DayHolder createNewHolder() {
    // Gives each new view a fresh DayHolder for the base class to bind.
    return new DayHolder();
  }

  @Override
  public DayViewEpoxyModel_ reset() {
    // Clears the listeners and day before the base reset, which returns the model to its
    // unconfigured state.
    onModelBoundListener_epoxyGeneratedModelCallback = null;
    onModelUnboundListener_epoxyGeneratedModelCallback = null;
    onModelVisibilityStateChangedListener_epoxyGeneratedModelCallback = null;
    onModelVisibilityChangedListener_epoxyGeneratedModelCallback = null;
    this.day = null;
    super.reset();
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof DayViewEpoxyModel_)) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }
    DayViewEpoxyModel_ that = (DayViewEpoxyModel_) o;
    // Listeners are compared only by whether they are set. Replacing one listener with another
    // therefore never makes two models unequal and does not trigger a rebind.
    if ((onModelBoundListener_epoxyGeneratedModelCallback == null) != (that.onModelBoundListener_epoxyGeneratedModelCallback == null)) {
      return false;
    }
    if ((onModelUnboundListener_epoxyGeneratedModelCallback == null) != (that.onModelUnboundListener_epoxyGeneratedModelCallback == null)) {
      return false;
    }
    if ((onModelVisibilityStateChangedListener_epoxyGeneratedModelCallback == null) != (that.onModelVisibilityStateChangedListener_epoxyGeneratedModelCallback == null)) {
      return false;
    }
    if ((onModelVisibilityChangedListener_epoxyGeneratedModelCallback == null) != (that.onModelVisibilityChangedListener_epoxyGeneratedModelCallback == null)) {
      return false;
    }
    // day is compared by value, and null equals only null.
    if (day != null ? !day.equals(that.day) : that.day != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    // Example: a model with only a bound listener adds 1 at this step. Setting or clearing a
    // listener changes the hash, but swapping one non-null listener for another does not.
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModelCallback != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModelCallback != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModelCallback != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModelCallback != null ? 1 : 0);
    result = 31 * result + (day != null ? day.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "DayViewEpoxyModel_{" +
        "day=" + day +
        "}" + super.toString();
  }

  @Override
  @LayoutRes
  protected int getDefaultLayout() {
    // Layout used when layout() is never called.
    return org.velsatia.eticket.R.layout.item_day;
  }
}
