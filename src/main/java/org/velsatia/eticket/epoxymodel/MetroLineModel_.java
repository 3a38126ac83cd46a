/*
 * Extends MetroLineModel so an Epoxy controller can build, diff and bind one metro-line row from
 * the item_metro_line layout through chainable setters. Each setter calls onMutation before
 * writing, and addTo records the model's state so handlePreBind and handlePostBind can detect
 * changes made after the model was handed to the controller. equals and hashCode compare the line
 * info and the selected flag by value but every listener only by whether it is set, and that is
 * what Epoxy's diff uses to decide whether a row needs rebinding.
 */
package org.velsatia.eticket.epoxymodel;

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
import org.velsatia.eticket.data.MetroLineInfo;

public class MetroLineModel_ extends MetroLineModel implements GeneratedModel<MetroLineModel.MetroLineHolder>, MetroLineModelBuilder {
  /**
   * Invoked after each bind with this model, the holder and the adapter position; null means no
   * callback.
   */
  private OnModelBoundListener<MetroLineModel_, MetroLineModel.MetroLineHolder> onModelBoundListener_epoxyGeneratedModel;
  private OnModelUnboundListener<MetroLineModel_, MetroLineModel.MetroLineHolder> onModelUnboundListener_epoxyGeneratedModel;
  private OnModelVisibilityStateChangedListener<MetroLineModel_, MetroLineModel.MetroLineHolder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;
  private OnModelVisibilityChangedListener<MetroLineModel_, MetroLineModel.MetroLineHolder> onModelVisibilityChangedListener_epoxyGeneratedModel;

  @Override
  public void addTo(EpoxyController controller) {
    // The base addTo attaches the model first; addWithDebugValidation then records its hash, which
    // the later validate calls compare against.
    super.addTo(controller);
    addWithDebugValidation(controller);
  }

  @Override
  public void handlePreBind(EpoxyViewHolder poxyViewHolder, MetroLineModel.MetroLineHolder object, int position) {
    // Fails if the hash no longer matches the one taken in addTo, meaning a setter ran after the
    // model was added.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(MetroLineModel.MetroLineHolder object, int position) {
    // The bound listener runs before the second check, so a listener or bind step that alters the
    // model is reported as a change during bind.
    if (onModelBoundListener_epoxyGeneratedModel != null)     {
      onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  /**
   * Register a listener that will be called when this model is bound to a view.
   *
   * @param listener The callback that will be called.
   */
  @Override
  public MetroLineModel_ onBind(OnModelBoundListener<MetroLineModel_, MetroLineModel.MetroLineHolder> listener) {
    // onMutation runs before the write so that changing a model already added to a controller is
    // refused instead of drifting from the state Epoxy diffed.
    onMutation();
    this.onModelBoundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void unbind(MetroLineModel.MetroLineHolder object) {
    // The base unbind finishes before the unbound listener is given the holder.
    super.unbind(object);
    if (onModelUnboundListener_epoxyGeneratedModel != null)     {
      onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
    }
  }

  /**
   * Register a listener that will be called when this model is unbound from a view.
   *
   * @param listener The callback that will be called.
   */
  @Override
  public MetroLineModel_ onUnbind(OnModelUnboundListener<MetroLineModel_, MetroLineModel.MetroLineHolder> listener) {
    onMutation();
    this.onModelUnboundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState, MetroLineModel.MetroLineHolder object) {
    // Unlike unbind, the listener here is notified before the base implementation runs.
    if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null)     {
      onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
    }
    super.onVisibilityStateChanged(visibilityState, object);
  }

  /**
   * Register a listener that will be called when this model visibility state has changed.
   *
   * @param listener The callback that will be called.
   */
  @Override
  public MetroLineModel_ onVisibilityStateChanged(OnModelVisibilityStateChangedListener<MetroLineModel_, MetroLineModel.MetroLineHolder> listener) {
    onMutation();
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleWidth, int visibleHeight, MetroLineModel.MetroLineHolder object) {
    if (onModelVisibilityChangedListener_epoxyGeneratedModel != null)     {
      onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleWidth, visibleHeight);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleWidth, visibleHeight, object);
  }

  /**
   * Register a listener that will be called when this model visibility has changed.
   *
   * @param listener The callback that will be called.
   */
  @Override
  public MetroLineModel_ onVisibilityChanged(
      OnModelVisibilityChangedListener<MetroLineModel_, MetroLineModel.MetroLineHolder> listener) {
    onMutation();
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public MetroLineModel_ mMetroLineInfo(@NotNull MetroLineInfo mMetroLineInfo) {
    onMutation();
    // equals and hashCode compare this value with MetroLineInfo.equals, so a different line info
    // makes Epoxy rebind the row.
    this.mMetroLineInfo = mMetroLineInfo;
    return this;
  }

  @NotNull
  public MetroLineInfo mMetroLineInfo() {
    return this.mMetroLineInfo;
  }

  @Override
  public MetroLineModel_ listener(@Nullable OnModelClickListener<MetroLineModel_, MetroLineModel.MetroLineHolder> listener) {
    onMutation();
    // Null clears the base listener; any other callback is wrapped so the View.OnClickListener
    // stored on the base can pass the typed model and holder to it.
    if (listener == null) {
      super.setListener(null);
    } else {
      super.setListener(new WrappedEpoxyModelClickListener<MetroLineModel_, MetroLineModel.MetroLineHolder>(listener));
    }
    return this;
  }

  @Override
  public MetroLineModel_ listener(@Nullable android.view.View.OnClickListener listener) {
    onMutation();
    // Stored unwrapped, replacing whatever either overload set before.
    super.setListener(listener);
    return this;
  }

  @Nullable
  public android.view.View.OnClickListener listener() {
    return super.getListener();
  }

  @Override
  public MetroLineModel_ selected(boolean selected) {
    onMutation();
    super.setSelected(selected);
    return this;
  }

  public boolean selected() {
    return super.getSelected();
  }

  @Override
  public MetroLineModel_ id(long id) {
    // Each id overload delegates to the base and narrows the return type, so a chain keeps access
    // to the MetroLineModel_ setters.
    super.id(id);
    return this;
  }

  @Override
  public MetroLineModel_ id(@Nullable Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public MetroLineModel_ id(long key1, long key2) {
    super.id(key1, key2);
    return this;
  }

  @Override
  public MetroLineModel_ id(@Nullable CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public MetroLineModel_ id(@Nullable CharSequence key1, @Nullable CharSequence... otherKeys) {
    super.id(key1, otherKeys);
    return this;
  }

  @Override
  public MetroLineModel_ id(@Nullable CharSequence key, long id) {
    super.id(key, id);
    return this;
  }

  @Override
  public MetroLineModel_ layout(@LayoutRes int layoutRes) {
    super.layout(layoutRes);
    return this;
  }

  @Override
  public MetroLineModel_ spanSizeOverride(@Nullable EpoxyModel.SpanSizeOverrideCallback spanSizeOverride) {
    super.spanSizeOverride(spanSizeOverride);
    return this;
  }

  @Override
  public MetroLineModel_ show() {
    super.show();
    return this;
  }

  @Override
  public MetroLineModel_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public MetroLineModel_ hide() {
    super.hide();
    return this;
  }

  @Override
  protected MetroLineModel.MetroLineHolder createNewHolder() {
    // Used when a new view is created for this model; binding then fills its views.
    return new MetroLineModel.MetroLineHolder();
  }

  @Override
  @LayoutRes
  protected int getDefaultLayout() {
    // Layout used when no layout is set through the layout setter.
    return R.layout.item_metro_line;
  }

  @Override
  public MetroLineModel_ reset() {
    // Every field that equals and hashCode read goes back to its default before the base reset, so
    // a reused model compares like a fresh one.
    onModelBoundListener_epoxyGeneratedModel = null;
    onModelUnboundListener_epoxyGeneratedModel = null;
    onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
    onModelVisibilityChangedListener_epoxyGeneratedModel = null;
    this.mMetroLineInfo = null;
    super.setListener(null);
    super.setSelected(false);
    super.reset();
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof MetroLineModel_)) return false;
    if (!super.equals(o)) return false;
    MetroLineModel_ that = (MetroLineModel_) o;
    // Listeners are compared only by presence: swapping one non-null callback for another does not
    // count as a change and does not force a rebind, while adding or removing one does.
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
    // Null-safe value comparison: two null infos are equal, one null and one set are not.
    if (mMetroLineInfo != null ? !mMetroLineInfo.equals(that.mMetroLineInfo) : that.mMetroLineInfo != null) {
      return false;
    }
    if ((getListener() == null) != (that.getListener() == null)) {
      return false;
    }
    if (getSelected() != that.getSelected()) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // Each step is 31 * result plus a field term; for example with a base hash of 0, no listeners,
    // no info and selected true, every step gives 0 until the last adds 1, so the result is 1.
    int result = super.hashCode();
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (mMetroLineInfo != null ? mMetroLineInfo.hashCode() : 0);
    result = 31 * result + (getListener() != null ? 1 : 0);
    result = 31 * result + (getSelected() ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    // The four lifecycle listeners are left out; the base toString follows the closing brace.
    return "MetroLineModel_{" +
        "mMetroLineInfo=" + mMetroLineInfo +
        ", listener=" + getListener() +
        ", selected=" + getSelected() +
        "}" + super.toString();
  }
}
