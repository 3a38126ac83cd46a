/*
 * Implements the year header row model's builder: setters store the year or a listener and return
 * this for chaining, and the bind, unbind and visibility hooks run the stored listener around the
 * superclass behaviour. Every setter that changes state calls onMutation first, and the bind hooks
 * check that the state has not changed since the model was added to the controller. reset, equals
 * and hashCode all cover the same five fields: the year and the four listeners.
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
import org.velsatia.eticket.epoxymodel.YearViewEpoxyModel.YearHolder;

/**
 * Generated-model form of YearViewEpoxyModel (year header row), written in the same form as
 * DayViewEpoxyModel_.
 */
public class YearViewEpoxyModel_ extends YearViewEpoxyModel implements GeneratedModel<YearHolder>, YearViewEpoxyModelBuilder {
  /**
   * Each listener is null until its setter is called and goes back to null after reset; equals and
   * hashCode look only at whether it is set, not at which listener it is.
   */
  private OnModelBoundListener<YearViewEpoxyModel_, YearHolder> onModelBoundListener_epoxyGeneratedModelCallback;

  private OnModelUnboundListener<YearViewEpoxyModel_, YearHolder> onModelUnboundListener_epoxyGeneratedModelCallback;

  private OnModelVisibilityStateChangedListener<YearViewEpoxyModel_, YearHolder> onModelVisibilityStateChangedListener_epoxyGeneratedModelCallback;

  private OnModelVisibilityChangedListener<YearViewEpoxyModel_, YearHolder> onModelVisibilityChangedListener_epoxyGeneratedModelCallback;

  @Override
  @SuppressWarnings({"unchecked"})
  public void addTo(EpoxyController modelCollector) {
    super.addTo(modelCollector);
    // After the superclass adds the model, this records its state so the checks in handlePreBind
    // and handlePostBind have something to compare against.
    addWithDebugValidation(modelCollector);
  }

  @Override
  public void handlePreBind(final EpoxyViewHolder viewHolder, final YearHolder object, final int position) {
    // Runs before the view is bound, so a change made after addTo is caught here, with the
    // position in the error.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(final YearHolder object, int position) {
    if (onModelBoundListener_epoxyGeneratedModelCallback != null) {
      // The listener sees the holder after binding has finished, and the check below then catches
      // a change the listener itself made.
      onModelBoundListener_epoxyGeneratedModelCallback.onModelBound(this, object, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public YearViewEpoxyModel_ onBind(
      OnModelBoundListener<YearViewEpoxyModel_, YearHolder> listener) {
    // Called before the field changes, so a model already added to the controller is refused
    // rather than silently altered.
    onMutation();
    this.onModelBoundListener_epoxyGeneratedModelCallback = listener;
    return this;
  }

  @Override
  @SuppressWarnings({"unchecked", "MethodCallSideOnly"})
  public void unbind(YearHolder object) {
    // Unlike the visibility hooks, the superclass runs first here and the listener is told
    // afterwards.
    super.unbind(object);
    if (onModelUnboundListener_epoxyGeneratedModelCallback != null) {
      onModelUnboundListener_epoxyGeneratedModelCallback.onModelUnbound(this, object);
    }
  }

  @Override
  public YearViewEpoxyModel_ onUnbind(
      OnModelUnboundListener<YearViewEpoxyModel_, YearHolder> listener) {
    onMutation();
    this.onModelUnboundListener_epoxyGeneratedModelCallback = listener;
    return this;
  }

  @Override
  @SuppressWarnings({"unchecked", "MethodCallSideOnly"})
  public void onVisibilityStateChanged(int visibilityState, YearHolder object) {
    if (onModelVisibilityStateChangedListener_epoxyGeneratedModelCallback != null) {
      // The listener sees the new state before the superclass handles it; the arguments are
      // reordered so the model comes first.
      onModelVisibilityStateChangedListener_epoxyGeneratedModelCallback.onVisibilityStateChanged(this, object, visibilityState);
    }
    super.onVisibilityStateChanged(visibilityState, object);
  }

  @Override
  public YearViewEpoxyModel_ onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<YearViewEpoxyModel_, YearHolder> listener) {
    onMutation();
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModelCallback = listener;
    return this;
  }

  @Override
  @SuppressWarnings({"unchecked", "MethodCallSideOnly"})
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleHeight, int visibleWidth, YearHolder object) {
    if (onModelVisibilityChangedListener_epoxyGeneratedModelCallback != null) {
      // Same order as the state hook: listener first, then the superclass with the four sizes.
      onModelVisibilityChangedListener_epoxyGeneratedModelCallback.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
  }

  @Override
  public YearViewEpoxyModel_ onVisibilityChanged(
      OnModelVisibilityChangedListener<YearViewEpoxyModel_, YearHolder> listener) {
    onMutation();
    this.onModelVisibilityChangedListener_epoxyGeneratedModelCallback = listener;
    return this;
  }

  @Override
  public YearViewEpoxyModel_ year(@NotNull String year) {
    onMutation();
    // The year lives in the superclass field, so the change counts in equals, hashCode and the
    // mutation checks.
    this.year = year;
    return this;
  }

  @NotNull
  public String year() {
    return this.year;
  }

  @Override
  public YearViewEpoxyModel_ id(long id) {
    // Each id overload only delegates and narrows the return type to this class, so chained calls
    // keep access to year and the listener setters.
    super.id(id);
    return this;
  }

  @Override
  public YearViewEpoxyModel_ id(@Nullable Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public YearViewEpoxyModel_ id(long id1, long id2) {
    super.id(id1, id2);
    return this;
  }

  @Override
  public YearViewEpoxyModel_ id(@Nullable CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public YearViewEpoxyModel_ id(@Nullable CharSequence key1, @Nullable CharSequence... key2) {
    super.id(key1, key2);
    return this;
  }

  @Override
  public YearViewEpoxyModel_ id(@Nullable CharSequence key1, long key2) {
    super.id(key1, key2);
    return this;
  }

  @Override
  public YearViewEpoxyModel_ layout(@LayoutRes int layoutRes) {
    super.layout(layoutRes);
    return this;
  }

  @Override
  public YearViewEpoxyModel_ spanSizeOverride(@Nullable EpoxyModel.SpanSizeOverrideCallback spanSizeOverride) {
    super.spanSizeOverride(spanSizeOverride);
    return this;
  }

  /**
   * show and hide likewise delegate and return this for chaining.
   */
  @Override
  public YearViewEpoxyModel_ show() {
    super.show();
    return this;
  }

  @Override
  public YearViewEpoxyModel_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public YearViewEpoxyModel_ hide() {
    super.hide();
    return this;
  }

  @Override
  protected YearHolder createNewHolder() {
    // Each new view gets a fresh YearHolder.
    return new YearHolder();
  }

  @Override
  public YearViewEpoxyModel_ reset() {
    // Clears all five fields of this class, then lets the superclass reset its own state.
    onModelBoundListener_epoxyGeneratedModelCallback = null;
    onModelUnboundListener_epoxyGeneratedModelCallback = null;
    onModelVisibilityStateChangedListener_epoxyGeneratedModelCallback = null;
    onModelVisibilityChangedListener_epoxyGeneratedModelCallback = null;
    this.year = null;
    super.reset();
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof YearViewEpoxyModel_)) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }
    YearViewEpoxyModel_ that = (YearViewEpoxyModel_) o;
    // Two models with different non-null listeners of the same kind compare equal; only a set
    // versus unset listener, or a different year, makes them differ. The year test is null-safe,
    // so two null years are equal.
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
    if (year != null ? !year.equals(that.year) : that.year != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    // Adds 1 per set listener and then the year's hash, matching equals. Example: with only the
    // bound listener set and no year, the result is (h*31+1)*31*31*31*31 for a superclass hash h.
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModelCallback != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModelCallback != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModelCallback != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModelCallback != null ? 1 : 0);
    result = 31 * result + (year != null ? year.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    // Prints only the year, followed by the superclass's own text.
    return "YearViewEpoxyModel_{" +
        "year=" + year +
        "}" + super.toString();
  }

  @Override
  @LayoutRes
  protected int getDefaultLayout() {
    // The row layout used when layout() was never set.
    return org.velsatia.eticket.R.layout.item_year;
  }
}
