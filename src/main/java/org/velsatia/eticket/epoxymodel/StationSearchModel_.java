/*
 * Extends StationSearchModel with the chainable setters of StationSearchModelBuilder and with the
 * bind, unbind and visibility hooks that Epoxy calls. Each setter calls onMutation before it
 * writes, which Epoxy uses to catch changes made after the model was added to a controller.
 * handlePreBind and handlePostBind then check that the model's hash has not moved since it was
 * added. equals and hashCode compare station and hasInfo by value but listeners only by whether
 * they are set. As a result, Epoxy's diff rebinds a row when its station or hasInfo changes, but
 * not when only a listener object is replaced.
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
import org.velsatia.eticket.data.Station;

/**
 * Generated-model form of StationSearchModel (search result row), written in the same form as
 * the other checked-in Epoxy models.
 */
public class StationSearchModel_ extends StationSearchModel implements GeneratedModel<StationSearchModel.StationHolder>, StationSearchModelBuilder {
  /**
   * Optional hooks stored by onBind, onUnbind and the two visibility setters; null means the hook
   * is not called, and reset clears all four.
   */
  private OnModelBoundListener<StationSearchModel_, StationSearchModel.StationHolder> onModelBoundListener_epoxyGeneratedModel;
  private OnModelUnboundListener<StationSearchModel_, StationSearchModel.StationHolder> onModelUnboundListener_epoxyGeneratedModel;
  private OnModelVisibilityStateChangedListener<StationSearchModel_, StationSearchModel.StationHolder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;
  private OnModelVisibilityChangedListener<StationSearchModel_, StationSearchModel.StationHolder> onModelVisibilityChangedListener_epoxyGeneratedModel;

  @Override
  public void addTo(EpoxyController controller) {
    super.addTo(controller);
    // Runs after super.addTo. Epoxy records the model's hash here so that the later
    // validateStateHasNotChangedSinceAdded checks have a value to compare against.
    addWithDebugValidation(controller);
  }

  @Override
  public void handlePreBind(EpoxyViewHolder info, final StationSearchModel.StationHolder holder, final int position) {
    // Compares the current hash with the one taken when the model was added. A difference means a
    // setter ran after adding, and Epoxy reports it with this message.
    this.validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(final StationSearchModel.StationHolder holder, final int position) {
    // The bound listener runs after binding and before the second check. A listener that changes
    // the model is therefore reported with the "during the bind call" message.
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      onModelBoundListener_epoxyGeneratedModel.onModelBound(this, holder, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public StationSearchModel_ onBind(OnModelBoundListener<StationSearchModel_, StationSearchModel.StationHolder> listener) {
    // onMutation runs before the assignment, so a change that Epoxy rejects never reaches the
    // field.
    onMutation();
    this.onModelBoundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void unbind(final StationSearchModel.StationHolder holder) {
    // StationSearchModel's own unbind runs first, then the unbound listener is told.
    super.unbind(holder);
    if (onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, holder);
    }
  }

  @Override
  public StationSearchModel_ onUnbind(OnModelUnboundListener<StationSearchModel_, StationSearchModel.StationHolder> listener) {
    onMutation();
    this.onModelUnboundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState, final StationSearchModel.StationHolder holder) {
    // The listener runs before the superclass, the reverse of the order used in unbind.
    if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, holder, visibilityState);
    }
    super.onVisibilityStateChanged(visibilityState, holder);
  }

  @Override
  public StationSearchModel_ onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<StationSearchModel_, StationSearchModel.StationHolder> listener) {
    onMutation();
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleHeight, int visibleWidth, final StationSearchModel.StationHolder holder) {
    if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, holder, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, holder);
  }

  @Override
  public StationSearchModel_ onVisibilityChanged(
      OnModelVisibilityChangedListener<StationSearchModel_, StationSearchModel.StationHolder> listener) {
    onMutation();
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public StationSearchModel_ station(@NotNull Station station) {
    onMutation();
    // The station takes part in equals and hashCode, so a new station changes the model's identity
    // for diffing.
    this.station = station;
    return this;
  }

  @NotNull
  public Station station() {
    return station;
  }

  @Override
  public StationSearchModel_ listener(@NotNull OnModelClickListener<StationSearchModel_, StationSearchModel.StationHolder> listener) {
    onMutation();
    // A model click listener is wrapped in WrappedEpoxyModelClickListener, which turns a plain
    // view click into a call that carries this model and its holder.
    if (listener == null) {
      this.listener = null;
    } else {
      this.listener = new WrappedEpoxyModelClickListener<StationSearchModel_, StationSearchModel.StationHolder>(listener);
    }
    return this;
  }

  @Override
  public StationSearchModel_ listener(@NotNull View.OnClickListener listener) {
    onMutation();
    // Writes the same field as the other overload, so whichever of the two is called last decides
    // the click handler.
    this.listener = listener;
    return this;
  }

  @NotNull
  public View.OnClickListener listener() {
    return listener;
  }

  @Override
  public StationSearchModel_ hasInfo(boolean hasInfo) {
    onMutation();
    // Stored through the superclass's setter rather than a field here, and read back with
    // getHasInfo.
    super.setHasInfo(hasInfo);
    return this;
  }

  public boolean hasInfo() {
    return super.getHasInfo();
  }

  @Override
  public StationSearchModel_ id(long id) {
    // The id overloads only narrow the return type to this class so that chained calls keep the
    // builder's methods; EpoxyModel computes the id itself.
    super.id(id);
    return this;
  }

  @Override
  public StationSearchModel_ id(@Nullable Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public StationSearchModel_ id(long id1, long id2) {
    super.id(id1, id2);
    return this;
  }

  @Override
  public StationSearchModel_ id(@Nullable CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public StationSearchModel_ id(@Nullable CharSequence key1, @Nullable CharSequence... key2) {
    super.id(key1, key2);
    return this;
  }

  @Override
  public StationSearchModel_ id(@Nullable CharSequence key, long id) {
    super.id(key, id);
    return this;
  }

  @Override
  public StationSearchModel_ layout(@LayoutRes int layoutRes) {
    super.layout(layoutRes);
    return this;
  }

  @Override
  public StationSearchModel_ spanSizeOverride(@Nullable EpoxyModel.SpanSizeOverrideCallback spanSizeOverride) {
    super.spanSizeOverride(spanSizeOverride);
    return this;
  }

  @Override
  public StationSearchModel_ show() {
    super.show();
    return this;
  }

  @Override
  public StationSearchModel_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public StationSearchModel_ hide() {
    super.hide();
    return this;
  }

  @Override
  protected StationSearchModel.StationHolder createNewHolder() {
    // Epoxy asks for a new empty holder for each new view; the model does not reuse holders.
    return new StationSearchModel.StationHolder();
  }

  @Override
  public StationSearchModel_ reset() {
    // Returns the model to the state of a new one: all listeners and the station null, hasInfo
    // false, and then EpoxyModel.reset clears its own state.
    this.onModelBoundListener_epoxyGeneratedModel = null;
    this.onModelUnboundListener_epoxyGeneratedModel = null;
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = null;
    this.station = null;
    this.listener = null;
    super.setHasInfo(false);
    super.reset();
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof StationSearchModel_)) return false;
    // The base comparison covers what EpoxyModel holds before this class compares its own fields.
    if (!super.equals(o)) return false;
    StationSearchModel_ that = (StationSearchModel_) o;
    // Listeners count only as present or absent, so two models with different non-null listeners
    // still compare equal and a lambda recreated on each build does not force a rebind.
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
    // Station is compared with its own equals, so equal station values keep the row unchanged in
    // the diff.
    if (station != null ? !station.equals(that.station) : that.station != null) {
      return false;
    }
    if ((listener == null) != (that.listener == null)) {
      return false;
    }
    if (getHasInfo() != that.getHasInfo()) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    // Mirrors equals field for field. For example, with base hash h, no listeners, station hash s
    // and hasInfo true, the result is h·31^7 + s·31^2 + 1 in int arithmetic that wraps on
    // overflow.
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (station != null ? station.hashCode() : 0);
    result = 31 * result + (listener != null ? 1 : 0);
    result = 31 * result + (getHasInfo() ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    // Prints station, the click listener and hasInfo, followed by the base model's string; the
    // four hook listeners are not printed.
    return "StationSearchModel_{"
        + "station=" + station
        + ", listener=" + listener
        + ", hasInfo=" + getHasInfo()
        + "}" + super.toString();
  }

  @Override
  @LayoutRes
  protected int getDefaultLayout() {
    // Used when no layout() call has set a layout on the model.
    return R.layout.item_station_search;
  }
}
