/*
 * Builds and binds one station row. Callers set the station, a hasInfo flag, a click listener,
 * ids, layout and lifecycle listeners through chained calls, then add the model to a controller.
 * Every setter calls onMutation before it writes. addTo and the pre- and post-bind checks compare
 * the model against its state when it was added. Those checks and list diffing use equals and
 * hashCode, which compare the station and hasInfo by value and listeners only by whether they are
 * set. Bind, unbind and visibility events go on to whichever listeners are set.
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
 * Adds only the four lifecycle listener slots. The station, the click listener and the hasInfo
 * property are inherited from StationModel.
 */
public class StationModel_ extends StationModel implements GeneratedModel<StationModel.StationHolder>, StationModelBuilder {
  /**
   * Each slot is null until its setter runs and is nulled again by reset.
   */
  private OnModelBoundListener<StationModel_, StationModel.StationHolder> onModelBoundListener_epoxyGeneratedModel;
  private OnModelUnboundListener<StationModel_, StationModel.StationHolder> onModelUnboundListener_epoxyGeneratedModel;
  private OnModelVisibilityStateChangedListener<StationModel_, StationModel.StationHolder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;
  private OnModelVisibilityChangedListener<StationModel_, StationModel.StationHolder> onModelVisibilityChangedListener_epoxyGeneratedModel;

  @Override
  public void addTo(EpoxyController controller) {
    super.addTo(controller);
    // Runs after super.addTo so that the state captured for validation is the state at the moment
    // the model was added.
    addWithDebugValidation(controller);
  }

  @Override
  public void handlePreBind(EpoxyViewHolder info, final StationModel.StationHolder holder, final int position) {
    // For example, calling station() with a Station that is not equal to the old one after addTo
    // makes this fail on the next bind.
    this.validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(final StationModel.StationHolder holder, final int position) {
    // The bound listener runs before the check, so any change it makes to the model is reported as
    // a change during bind.
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      onModelBoundListener_epoxyGeneratedModel.onModelBound(this, holder, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public StationModel_ onBind(OnModelBoundListener<StationModel_, StationModel.StationHolder> listener) {
    onMutation();
    this.onModelBoundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void unbind(final StationModel.StationHolder holder) {
    // The base unbind runs first, then the unbound listener if one is set.
    super.unbind(holder);
    if (onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, holder);
    }
  }

  @Override
  public StationModel_ onUnbind(OnModelUnboundListener<StationModel_, StationModel.StationHolder> listener) {
    onMutation();
    this.onModelUnboundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState, final StationModel.StationHolder holder) {
    // The listener is called before the base model handles the state change.
    if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, holder, visibilityState);
    }
    super.onVisibilityStateChanged(visibilityState, holder);
  }

  @Override
  public StationModel_ onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<StationModel_, StationModel.StationHolder> listener) {
    onMutation();
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleHeight, int visibleWidth, final StationModel.StationHolder holder) {
    if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, holder, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, holder);
  }

  @Override
  public StationModel_ onVisibilityChanged(
      OnModelVisibilityChangedListener<StationModel_, StationModel.StationHolder> listener) {
    onMutation();
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public StationModel_ station(@NotNull Station station) {
    // A station that is not equal to the old one changes both equals and hashCode. Diffing then
    // treats the row as changed, and the bind checks fail if the change happens after addTo.
    onMutation();
    this.station = station;
    return this;
  }

  @NotNull
  public Station station() {
    return station;
  }

  @Override
  public StationModel_ listener(@NotNull OnModelClickListener<StationModel_, StationModel.StationHolder> listener) {
    onMutation();
    // Null clears the click listener. Any other listener is wrapped so that the callback receives
    // this model and its holder.
    if (listener == null) {
      this.listener = null;
    } else {
      this.listener = new WrappedEpoxyModelClickListener<StationModel_, StationModel.StationHolder>(listener);
    }
    return this;
  }

  @Override
  public StationModel_ listener(@NotNull View.OnClickListener listener) {
    onMutation();
    // The view listener is stored unwrapped.
    this.listener = listener;
    return this;
  }

  @NotNull
  public View.OnClickListener listener() {
    return listener;
  }

  @Override
  public StationModel_ hasInfo(boolean hasInfo) {
    onMutation();
    // The flag is written through the base class's setter rather than a field.
    super.setHasInfo(hasInfo);
    return this;
  }

  /**
   * Reads the flag back through the base getter. equals, hashCode and toString use the same
   * getter.
   */
  public boolean hasInfo() {
    return super.getHasInfo();
  }

  @Override
  public StationModel_ id(long id) {
    // The id, layout, span and visibility overloads below only forward to the base model and
    // return this as StationModel_.
    super.id(id);
    return this;
  }

  @Override
  public StationModel_ id(@Nullable Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public StationModel_ id(long id1, long id2) {
    super.id(id1, id2);
    return this;
  }

  @Override
  public StationModel_ id(@Nullable CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public StationModel_ id(@Nullable CharSequence key1, @Nullable CharSequence... key2) {
    super.id(key1, key2);
    return this;
  }

  @Override
  public StationModel_ id(@Nullable CharSequence key, long id) {
    super.id(key, id);
    return this;
  }

  @Override
  public StationModel_ layout(@LayoutRes int layoutRes) {
    super.layout(layoutRes);
    return this;
  }

  @Override
  public StationModel_ spanSizeOverride(@Nullable EpoxyModel.SpanSizeOverrideCallback spanSizeOverride) {
    super.spanSizeOverride(spanSizeOverride);
    return this;
  }

  @Override
  public StationModel_ show() {
    super.show();
    return this;
  }

  @Override
  public StationModel_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public StationModel_ hide() {
    super.hide();
    return this;
  }

  @Override
  protected StationModel.StationHolder createNewHolder() {
    // Every new view holder starts as a fresh StationHolder.
    return new StationModel.StationHolder();
  }

  @Override
  public StationModel_ reset() {
    // Listeners, the station and the click listener are cleared, and hasInfo is set back to false,
    // before the base reset. A reused model therefore starts from these defaults.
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
    if (!(o instanceof StationModel_)) return false;
    if (!super.equals(o)) return false;
    StationModel_ that = (StationModel_) o;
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
    // The station is compared with Station.equals, and null matches only null. Listeners are
    // compared by presence alone, and hasInfo by value.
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
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    // Take base hash h, no lifecycle listeners, a station whose hashCode is s, a click listener
    // set and hasInfo true. The chain then gives h*31^7 + s*961 + 32, in int arithmetic that may
    // wrap.
    result = 31 * result + (station != null ? station.hashCode() : 0);
    result = 31 * result + (listener != null ? 1 : 0);
    result = 31 * result + (getHasInfo() ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    // The lifecycle listeners are left out of the text. The base model's description follows the
    // closing brace.
    return "StationModel_{"
        + "station=" + station
        + ", listener=" + listener
        + ", hasInfo=" + getHasInfo()
        + "}" + super.toString();
  }

  @Override
  @LayoutRes
  protected int getDefaultLayout() {
    // This layout is used when layout() was never called.
    return R.layout.item_station;
  }
}
