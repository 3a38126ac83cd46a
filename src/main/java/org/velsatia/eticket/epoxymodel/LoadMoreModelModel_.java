/*
 * Row model for the load-more footer, whose LoadMoreModel view is built in code rather than
 * inflated from a layout. It carries no data of its own: besides the builder setters, it holds
 * four optional lifecycle and visibility callbacks, and equals and hashCode only check whether
 * each of them is set. Layout resources are rejected, each position spans the full grid width, and
 * the view type is fixed at 0. As with the journey row, adding the model to a controller records
 * its state, and the bind hooks check that state again.
 */
package org.velsatia.eticket.epoxymodel;

import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

import java.util.BitSet;

public class LoadMoreModelModel_ extends EpoxyModel<LoadMoreModel> implements GeneratedModel<LoadMoreModel>, LoadMoreModelModelBuilder {
  /**
   * Bit set of assigned attributes, created empty, which reset clears along with the callbacks.
   */
  private final BitSet assignedAttributes_epoxyGeneratedModel = new BitSet(0);

  private OnModelBoundListener<LoadMoreModelModel_, LoadMoreModel> onModelBoundListener_epoxyGeneratedModel;

  private OnModelUnboundListener<LoadMoreModelModel_, LoadMoreModel> onModelUnboundListener_epoxyGeneratedModel;

  private OnModelVisibilityStateChangedListener<LoadMoreModelModel_, LoadMoreModel> onModelVisibilityStateChangedListener_epoxyGeneratedModel;

  private OnModelVisibilityChangedListener<LoadMoreModelModel_, LoadMoreModel> onModelVisibilityChangedListener_epoxyGeneratedModel;

  @Override
  public void addTo(EpoxyController controller) {
    super.addTo(controller);
    addWithDebugValidation(controller);
  }

  @Override
  protected LoadMoreModel buildView(ViewGroup parent) {
    // The view is constructed from the parent's context, takes the parent's full width and the
    // height of its content, and gets margin-capable layout params.
    LoadMoreModel v = new LoadMoreModel(parent.getContext());
    v.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    return v;
  }

  @Override
  public void handlePreBind(final EpoxyViewHolder holder, LoadMoreModel object,
      final int position) {
    // Reports a model whose hashCode has changed between being added and being bound.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void bind(LoadMoreModel object) {
    // The view has no attributes to set, so only the base bind runs.
    super.bind(object);
  }

  @Override
  public void bind(LoadMoreModel object, EpoxyModel previousModel) {
    // A previous model of another type falls back to a full bind; otherwise there is nothing to
    // compare, so both paths end in the same base bind.
    if (!(previousModel instanceof LoadMoreModelModel_)) {
      bind(object);
      return;
    }
    LoadMoreModelModel_ that = (LoadMoreModelModel_) previousModel;
    super.bind(object);
  }

  @Override
  public void handlePostBind(final LoadMoreModel object, int position) {
    // The bound callback runs after binding, and the state check after it also catches changes the
    // callback makes.
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public LoadMoreModelModel_ onBind(
      OnModelBoundListener<LoadMoreModelModel_, LoadMoreModel> listener) {
    onMutation();
    this.onModelBoundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void unbind(LoadMoreModel object) {
    super.unbind(object);
    // The unbound callback runs after the base unbind.
    if (onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
    }
  }

  @Override
  public LoadMoreModelModel_ onUnbind(
      OnModelUnboundListener<LoadMoreModelModel_, LoadMoreModel> listener) {
    onMutation();
    this.onModelUnboundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState, LoadMoreModel object) {
    // User callbacks run before the base class handles the visibility change.
    if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
    }
    super.onVisibilityStateChanged(visibilityState, object);
  }

  @Override
  public LoadMoreModelModel_ onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<LoadMoreModelModel_, LoadMoreModel> listener) {
    onMutation();
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleHeight, int visibleWidth, LoadMoreModel object) {
    if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
  }

  @Override
  public LoadMoreModelModel_ onVisibilityChanged(
      OnModelVisibilityChangedListener<LoadMoreModelModel_, LoadMoreModel> listener) {
    onMutation();
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public LoadMoreModelModel_ id(long id) {
    // The id, span and show setters only narrow the return type for chaining.
    super.id(id);
    return this;
  }

  @Override
  public LoadMoreModelModel_ id(@Nullable Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public LoadMoreModelModel_ id(long id1, long id2) {
    super.id(id1, id2);
    return this;
  }

  @Override
  public LoadMoreModelModel_ id(@Nullable CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public LoadMoreModelModel_ id(@Nullable CharSequence key1, @Nullable CharSequence... keys) {
    super.id(key1, keys);
    return this;
  }

  @Override
  public LoadMoreModelModel_ id(@Nullable CharSequence key1, long id2) {
    super.id(key1, id2);
    return this;
  }

  @Override
  public LoadMoreModelModel_ layout(@LayoutRes int layoutRes) {
    // Always throws: the view comes only from buildView, and getDefaultLayout throws as well.
    throw new UnsupportedOperationException("Layout resources are unsupported with programmatic views.");
  }

  @Override
  public LoadMoreModelModel_ spanSizeOverride(@Nullable EpoxyModel.SpanSizeOverrideCallback spanSizeOverride) {
    super.spanSizeOverride(spanSizeOverride);
    return this;
  }

  @Override
  public LoadMoreModelModel_ show() {
    super.show();
    return this;
  }

  @Override
  public LoadMoreModelModel_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public LoadMoreModelModel_ hide() {
    super.hide();
    return this;
  }

  @Override
  public int getSpanSize(int totalSpanCount, int position, int itemCount) {
    // Returns the whole span count so the row fills a full line; in a 3-span grid it returns 3
    // whatever the position or item count.
    return totalSpanCount;
  }

  @Override
  @LayoutRes
  protected int getDefaultLayout() {
    throw new UnsupportedOperationException("Layout resources are unsupported for views created programmatically.");
  }

  @Override
  public LoadMoreModelModel_ reset() {
    // Clears the four callbacks and the attribute bits, then lets EpoxyModel reset the rest.
    onModelBoundListener_epoxyGeneratedModel = null;
    onModelUnboundListener_epoxyGeneratedModel = null;
    onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
    onModelVisibilityChangedListener_epoxyGeneratedModel = null;
    assignedAttributes_epoxyGeneratedModel.clear();
    super.reset();
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof LoadMoreModelModel_)) return false;
    if (!super.equals(o)) return false;
    LoadMoreModelModel_ that = (LoadMoreModelModel_) o;
    // Only the presence of each callback is compared, because the row has no other fields to
    // compare.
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
    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    // With only the bound callback set and a base hash of h, the steps give 31h+1, then multiply
    // by 31 three times, for 29791·(31h+1), wrapping on int overflow.
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    // Prints an empty field list, followed by the base description.
    return "LoadMoreModelModel_{" +
        "}" + super.toString();
  }

  @Override
  protected int getViewType() {
    // Returning 0 means the base getViewType, which reads the layout and so would reach the
    // throwing getDefaultLayout, is not used.
    return 0;
  }
}
