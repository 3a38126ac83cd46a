/*
 * Adapts the model that shows one BusPath in the item_map_search_route layout so it can be set up
 * by chained setters and checked for changes. Each setter calls onMutation, stores a value and
 * returns this. equals and hashCode fold in the path but only whether each listener is set. addTo
 * records the model with debug validation, and the pre- and post-bind hooks check that its hash
 * has not moved since then, so every setter must run before the model is added. Optional bound,
 * unbound and visibility callbacks are held here and fired around the base class's own handling.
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
import com.amap.api.services.route.BusPath;

import org.jetbrains.annotations.NotNull;
import org.velsatia.eticket.R;

public class MapSearchRouteModel_ extends MapSearchRouteModel
    implements GeneratedModel<MapSearchRouteModel.MapSearchRouteHolder>, MapSearchRouteModelBuilder {
  /**
   * Optional callbacks set through the builder methods; each stays null until set, and only
   * whether it is set, not which object it is, counts in equals and hashCode.
   */
  private OnModelBoundListener<MapSearchRouteModel_, MapSearchRouteHolder> onModelBoundListener_epoxyGeneratedModel;
  private OnModelUnboundListener<MapSearchRouteModel_, MapSearchRouteHolder> onModelUnboundListener_epoxyGeneratedModel;
  private OnModelVisibilityStateChangedListener<MapSearchRouteModel_, MapSearchRouteHolder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;
  private OnModelVisibilityChangedListener<MapSearchRouteModel_, MapSearchRouteHolder> onModelVisibilityChangedListener_epoxyGeneratedModel;

  @Override
  public void addTo(EpoxyController controller) {
    // The model is added to the controller first; addWithDebugValidation then records its state so
    // later binds can detect changes made after this point.
    super.addTo(controller);
    addWithDebugValidation(controller);
  }

  @Override
  public void handlePreBind(EpoxyViewHolder eModel,
      final MapSearchRouteHolder holder, final int position) {
    // Runs before binding and fails when the model's hash differs from the one recorded on add,
    // which means a setter ran after the model was handed to the controller.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(final MapSearchRouteHolder holder, int position) {
    // The bound callback runs before the second check, so a callback that changes this model is
    // caught with the "during the bind call" message.
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      onModelBoundListener_epoxyGeneratedModel.onModelBound(this, holder, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public MapSearchRouteModel_ onBind(OnModelBoundListener<MapSearchRouteModel_, MapSearchRouteHolder> listener) {
    // onMutation lets Epoxy reject this change once the model has been added to a controller with
    // debug validation; every setter in this class does the same.
    onMutation();
    this.onModelBoundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void unbind(MapSearchRouteHolder holder) {
    // The base class unbinds first; the unbound callback is told afterwards.
    super.unbind(holder);
    if (onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, holder);
    }
  }

  @Override
  public MapSearchRouteModel_ onUnbind(OnModelUnboundListener<MapSearchRouteModel_, MapSearchRouteHolder> listener) {
    onMutation();
    this.onModelUnboundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState, MapSearchRouteHolder holder) {
    // Unlike unbind, the callback here hears of the new state before the base class handles it.
    if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, holder, visibilityState);
    }
    super.onVisibilityStateChanged(visibilityState, holder);
  }

  @Override
  public MapSearchRouteModel_ onVisibilityStateChanged(OnModelVisibilityStateChangedListener<MapSearchRouteModel_, MapSearchRouteHolder> listener) {
    onMutation();
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight, int visibleWidth, MapSearchRouteHolder holder) {
    // Same order as the state callback: the listener first, then the base class with the same
    // percentages and pixel sizes.
    if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, holder, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, holder);
  }

  @Override
  public MapSearchRouteModel_ onVisibilityChanged(OnModelVisibilityChangedListener<MapSearchRouteModel_, MapSearchRouteHolder> listener) {
    onMutation();
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public MapSearchRouteModel_ mBusPath(@NotNull BusPath mBusPath) {
    onMutation();
    // The BusPath is the only data field and the only value compared in full by equals and
    // hashCode, so replacing it with an equal path leaves the hash unchanged.
    this.mBusPath = mBusPath;
    return this;
  }

  @NotNull
  public BusPath mBusPath() {
    return mBusPath;
  }

  @Override
  public MapSearchRouteModel_ listener(
      @Nullable OnModelClickListener<MapSearchRouteModel_, MapSearchRouteHolder> listener) {
    onMutation();
    // A null model-click listener clears the click handler; otherwise it is wrapped so it fits the
    // View.OnClickListener slot the base class holds.
    if (listener == null) {
      super.setListener(null);
    } else {
      super.setListener(new WrappedEpoxyModelClickListener<>(listener));
    }
    return this;
  }

  @Override
  public MapSearchRouteModel_ listener(@Nullable View.OnClickListener listener) {
    onMutation();
    // Both listener overloads write the same base slot, so this replaces any wrapped model-click
    // listener set earlier.
    super.setListener(listener);
    return this;
  }

  @Nullable
  public View.OnClickListener listener() {
    return super.getListener();
  }

  @Override
  public MapSearchRouteModel_ id(long id) {
    // Each id and display overload defers to the base class and returns this typed as the
    // subclass, so calls chain without casts.
    super.id(id);
    return this;
  }

  @Override
  public MapSearchRouteModel_ id(@Nullable Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public MapSearchRouteModel_ id(long key1, long key2) {
    super.id(key1, key2);
    return this;
  }

  @Override
  public MapSearchRouteModel_ id(@Nullable CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public MapSearchRouteModel_ id(@Nullable CharSequence key, @Nullable CharSequence... otherKeys) {
    super.id(key, otherKeys);
    return this;
  }

  @Override
  public MapSearchRouteModel_ id(@Nullable CharSequence key, long secondaryKey) {
    super.id(key, secondaryKey);
    return this;
  }

  @Override
  public MapSearchRouteModel_ layout(@LayoutRes int layoutRes) {
    super.layout(layoutRes);
    return this;
  }

  @Override
  public MapSearchRouteModel_ spanSizeOverride(
      @Nullable EpoxyModel.SpanSizeOverrideCallback spanSizeOverride) {
    super.spanSizeOverride(spanSizeOverride);
    return this;
  }

  @Override
  public MapSearchRouteModel_ show() {
    super.show();
    return this;
  }

  @Override
  public MapSearchRouteModel_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public MapSearchRouteModel_ hide() {
    super.hide();
    return this;
  }

  @Override
  protected MapSearchRouteHolder createNewHolder() {
    return new MapSearchRouteHolder();
  }

  @Override
  @LayoutRes
  protected int getDefaultLayout() {
    // Used as the layout unless layout() supplies another resource.
    return R.layout.item_map_search_route;
  }

  @Override
  public MapSearchRouteModel_ reset() {
    // Clears every field this class adds, the click listener included, before the base reset,
    // leaving the model as if newly built.
    onModelBoundListener_epoxyGeneratedModel = null;
    onModelUnboundListener_epoxyGeneratedModel = null;
    onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
    onModelVisibilityChangedListener_epoxyGeneratedModel = null;
    this.mBusPath = null;
    super.setListener(null);
    super.reset();
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof MapSearchRouteModel_)) return false;
    if (!super.equals(o)) return false;
    MapSearchRouteModel_ that = (MapSearchRouteModel_) o;
    // Listeners compare by presence only: two models holding different non-null callbacks are
    // equal, so swapping one callback for another does not by itself mark the item as changed.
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
    // Two null paths match, a null and a non-null path do not, and otherwise BusPath.equals
    // decides.
    if (mBusPath != null ? !mBusPath.equals(that.mBusPath) : that.mBusPath != null) {
      return false;
    }
    if ((getListener() == null) != (that.getListener() == null)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    // Each step multiplies by 31 and adds the next part; with base hash h, no callbacks, no path
    // and a click listener set, the result is 887503681·h + 1 (31^6 = 887503681), wrapping on int
    // overflow.
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (mBusPath != null ? mBusPath.hashCode() : 0);
    result = 31 * result + (getListener() != null ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    // Shows the path and the listener, then appends the base class's own description.
    return "MapSearchRouteModel_{" +
        "mBusPath=" + mBusPath +
        ", listener=" + getListener() +
        "}" + super.toString();
  }
}
