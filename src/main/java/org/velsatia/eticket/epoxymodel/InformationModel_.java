/*
 * Wraps the information list item model so it can be configured by chaining and placed in an
 * Epoxy-driven RecyclerView, holding one Article under the name news plus an optional click
 * listener. Setters call onMutation() before they write, addTo records the state, and the pre-bind
 * and post-bind hooks compare the model against that record. So all configuration must happen
 * before the model is handed to a controller. Four optional lifecycle listeners are called from
 * bind, unbind and visibility events. equals and hashCode, which Epoxy's diff relies on, use news
 * by value and the listeners only by whether they are present.
 */
package org.velsatia.eticket.epoxymodel;

import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.airbnb.epoxy.EpoxyController;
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
import org.velsatia.eticket.data.Article;

/**
 * Through InformationModelBuilder, every setter returns InformationModel_ so calls can be chained.
 * Through GeneratedModel, the adapter can call the pre-bind and post-bind hooks below.
 */
public class InformationModel_ extends InformationModel
    implements GeneratedModel<InformationModel.InformationHolder>, InformationModelBuilder {
  /**
   * Each of these slots starts as null, is set only by its matching setter, and is nulled by
   * reset(). equals and hashCode look only at whether each slot is filled.
   */
  private OnModelBoundListener<InformationModel_, InformationHolder> onModelBoundListener_epoxyGeneratedModel;
  private OnModelUnboundListener<InformationModel_, InformationHolder> onModelUnboundListener_epoxyGeneratedModel;
  private OnModelVisibilityStateChangedListener<InformationModel_, InformationHolder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;
  private OnModelVisibilityChangedListener<InformationModel_, InformationHolder> onModelVisibilityChangedListener_epoxyGeneratedModel;

  @Override
  public void addTo(EpoxyController controller) {
    super.addTo(controller);
    // The state is recorded only once super.addTo has added the model. Any later change to news or
    // to a listener's presence makes the bind-time checks fail.
    addWithDebugValidation(controller);
  }

  @Override
  public void handlePreBind(final EpoxyViewHolder holder, InformationHolder object,
      final int position) {
    // Checks, before binding at this position, that nothing used by equals has changed since addTo
    // recorded the state.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(InformationHolder object, int position) {
    // The listener is called before the check on the next line, so a change made from inside the
    // bound listener is caught at this same bind.
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public InformationModel_ onBind(
      OnModelBoundListener<InformationModel_, InformationHolder> onModelBoundListener_epoxyGeneratedModel) {
    // Calling onMutation() before storing the value gives Epoxy the chance to refuse a change to a
    // model that is already added. The other setters in this class follow the same pattern.
    onMutation();
    this.onModelBoundListener_epoxyGeneratedModel = onModelBoundListener_epoxyGeneratedModel;
    return this;
  }

  @Override
  public void unbind(InformationHolder object) {
    // The base model's unbinding runs first, and the unbound listener runs after it.
    super.unbind(object);
    if (onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
    }
  }

  @Override
  public InformationModel_ onUnbind(
      OnModelUnboundListener<InformationModel_, InformationHolder> onModelUnboundListener_epoxyGeneratedModel) {
    onMutation();
    this.onModelUnboundListener_epoxyGeneratedModel = onModelUnboundListener_epoxyGeneratedModel;
    return this;
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState, InformationHolder object) {
    // The visibility-state listener gets the event before the superclass handles it.
    if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
    }
    super.onVisibilityStateChanged(visibilityState, object);
  }

  @Override
  public InformationModel_ onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<InformationModel_, InformationHolder> onModelVisibilityStateChangedListener_epoxyGeneratedModel) {
    onMutation();
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = onModelVisibilityStateChangedListener_epoxyGeneratedModel;
    return this;
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleHeight, int visibleWidth, InformationHolder object) {
    if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    // As with the state callback, the listener runs first and the superclass's handling of the
    // visible size comes second.
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
  }

  @Override
  public InformationModel_ onVisibilityChanged(
      OnModelVisibilityChangedListener<InformationModel_, InformationHolder> onModelVisibilityChangedListener_epoxyGeneratedModel) {
    onMutation();
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = onModelVisibilityChangedListener_epoxyGeneratedModel;
    return this;
  }

  @Override
  public InformationModel_ news(@NotNull Article news) {
    // Stores the article directly in the inherited news field after the mutation check.
    onMutation();
    this.news = news;
    return this;
  }

  @NotNull
  public Article news() {
    return news;
  }

  @Override
  public InformationModel_ listener(
      @org.jetbrains.annotations.Nullable OnModelClickListener<InformationModel_, InformationHolder> clickListener) {
    onMutation();
    // Passing null clears the click slot. Any other value is wrapped, so listener() returns the
    // wrapping View.OnClickListener rather than the model-aware listener given here.
    if (clickListener == null) {
      super.setListener(null);
    } else {
      super.setListener(new WrappedEpoxyModelClickListener<InformationModel_, InformationHolder>(clickListener));
    }
    return this;
  }

  @Override
  public InformationModel_ listener(@org.jetbrains.annotations.Nullable View.OnClickListener listener) {
    onMutation();
    // The wrapped and unwrapped listener overloads write to the same inherited slot, so the most
    // recent call replaces any earlier one.
    super.setListener(listener);
    return this;
  }

  @org.jetbrains.annotations.Nullable
  public View.OnClickListener listener() {
    return super.getListener();
  }

  @Override
  public InformationModel_ id(long id) {
    // Each id overload hands the value to EpoxyModel and returns this as InformationModel_. No
    // onMutation() call is made in this class for ids.
    super.id(id);
    return this;
  }

  @Override
  public InformationModel_ id(@Nullable Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public InformationModel_ id(long id1, long id2) {
    super.id(id1, id2);
    return this;
  }

  @Override
  public InformationModel_ id(@Nullable CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public InformationModel_ id(@Nullable CharSequence key, @Nullable CharSequence... otherKeys) {
    super.id(key, otherKeys);
    return this;
  }

  @Override
  public InformationModel_ id(@Nullable CharSequence key, long id) {
    super.id(key, id);
    return this;
  }

  @Override
  public InformationModel_ layout(@LayoutRes int layoutRes) {
    // Replaces the layout from getDefaultLayout() for this model only.
    super.layout(layoutRes);
    return this;
  }

  @Override
  public InformationModel_ spanSizeOverride(@Nullable SpanSizeOverrideCallback spanSizeOverride) {
    super.spanSizeOverride(spanSizeOverride);
    return this;
  }

  @Override
  public InformationModel_ show() {
    super.show();
    return this;
  }

  @Override
  public InformationModel_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public InformationModel_ hide() {
    super.hide();
    return this;
  }

  @Override
  protected InformationHolder createNewHolder() {
    // Returns a new holder each time Epoxy needs one for a newly created view.
    return new InformationHolder();
  }

  @Override
  public InformationModel_ reset() {
    // Nulls the four listener slots, news and the click listener, then lets super.reset handle the
    // base state. Unlike the home-activity model, there is no extra flag to reset.
    onModelBoundListener_epoxyGeneratedModel = null;
    onModelUnboundListener_epoxyGeneratedModel = null;
    onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
    onModelVisibilityChangedListener_epoxyGeneratedModel = null;
    news = null;
    super.setListener(null);
    super.reset();
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof InformationModel_)) return false;
    if (!super.equals(o)) return false;
    InformationModel_ that = (InformationModel_) o;
    // Each listener matters only by whether it is present: two models with different non-null
    // bound listeners still compare equal, so a new lambda on every rebuild does not count as a
    // content change.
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
    // news is compared with Article.equals when it is set. Two nulls are equal, and one null
    // against one non-null is not.
    if (news != null ? !news.equals(that.news) : that.news != null) {
      return false;
    }
    if ((getListener() == null) != (that.getListener() == null)) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Uses the same fields as equals, in the same order. Example with super.hashCode() = 0, only
    // the bound listener set and everything else null: the steps give 1, 31, 961, 29791, 923521
    // and finally 28629151.
    int result = super.hashCode();
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (news != null ? news.hashCode() : 0);
    result = 31 * result + (getListener() != null ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    // Shows news and the click listener, then appends the base model's own text.
    return "InformationModel_{" +
        "news=" + news +
        ", listener=" + getListener() +
        "}" + super.toString();
  }

  @Override
  @LayoutRes
  protected int getDefaultLayout() {
    // The default item layout, used whenever layout(int) has not been called.
    return R.layout.item_information;
  }
}
