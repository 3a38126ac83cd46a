/*
 * Adds to the home-activity list item model the chaining setters, listener slots and state checks
 * that Epoxy needs to show it in a RecyclerView. A caller sets article, showNoMore, a click
 * listener and an id, with each setter calling onMutation() and returning this, and then passes
 * the model to an EpoxyController through addTo. addTo records the model's state, and
 * handlePreBind and handlePostBind check that record around each bind. So the model must be fully
 * set up before it is added and must not change afterwards. The four lifecycle listener fields are
 * called from the bind, unbind and visibility callbacks, and equals and hashCode decide whether
 * Epoxy's diff sees two models as the same content.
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
 * Implements HomeActivityEpoxyModelBuilder so that every setter returns this concrete type for
 * chaining, and GeneratedModel so that the Epoxy adapter calls handlePreBind and handlePostBind
 * around each bind.
 */
public class HomeActivityEpoxyModel_ extends HomeActivityEpoxyModel
    implements GeneratedModel<HomeActivityEpoxyModel.HomeActivityHolder>, HomeActivityEpoxyModelBuilder {
  /**
   * Lifecycle listener slots: each stays null until its setter is called, and reset() clears all
   * four. For equals and hashCode, only whether each one is null counts, not which listener it
   * holds.
   */
  private OnModelBoundListener<HomeActivityEpoxyModel_, HomeActivityHolder> onModelBoundListener_epoxyGeneratedModel;
  private OnModelUnboundListener<HomeActivityEpoxyModel_, HomeActivityHolder> onModelUnboundListener_epoxyGeneratedModel;
  private OnModelVisibilityStateChangedListener<HomeActivityEpoxyModel_, HomeActivityHolder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;
  private OnModelVisibilityChangedListener<HomeActivityEpoxyModel_, HomeActivityHolder> onModelVisibilityChangedListener_epoxyGeneratedModel;

  @Override
  public void addTo(EpoxyController controller) {
    super.addTo(controller);
    // Runs after super.addTo so the model is already registered when its current state is
    // recorded. That record is what validateStateHasNotChangedSinceAdded compares against later.
    addWithDebugValidation(controller);
  }

  @Override
  public void handlePreBind(final EpoxyViewHolder holder, HomeActivityHolder object,
      final int position) {
    // Runs before the holder is bound. If a setter changed state used by equals after addTo, the
    // check fails with this message for the given position.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(HomeActivityHolder object, int position) {
    // The bound listener runs before the second check, so a listener that changes this model
    // during the bind is also reported.
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public HomeActivityEpoxyModel_ onBind(
      OnModelBoundListener<HomeActivityEpoxyModel_, HomeActivityHolder> onModelBoundListener_epoxyGeneratedModel) {
    // onMutation() runs before the field is written, so Epoxy can reject the change if this model
    // is already added to a controller. Every setter below follows the same order.
    onMutation();
    this.onModelBoundListener_epoxyGeneratedModel = onModelBoundListener_epoxyGeneratedModel;
    return this;
  }

  @Override
  public void unbind(HomeActivityHolder object) {
    // super.unbind runs first, so the unbound listener gets the holder only after the base model
    // has finished its own unbinding.
    super.unbind(object);
    if (onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
    }
  }

  @Override
  public HomeActivityEpoxyModel_ onUnbind(
      OnModelUnboundListener<HomeActivityEpoxyModel_, HomeActivityHolder> onModelUnboundListener_epoxyGeneratedModel) {
    onMutation();
    this.onModelUnboundListener_epoxyGeneratedModel = onModelUnboundListener_epoxyGeneratedModel;
    return this;
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState, HomeActivityHolder object) {
    // The listener is called before super here, which is the reverse of the order used in unbind.
    if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
    }
    super.onVisibilityStateChanged(visibilityState, object);
  }

  @Override
  public HomeActivityEpoxyModel_ onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<HomeActivityEpoxyModel_, HomeActivityHolder> onModelVisibilityStateChangedListener_epoxyGeneratedModel) {
    onMutation();
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = onModelVisibilityStateChangedListener_epoxyGeneratedModel;
    return this;
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleHeight, int visibleWidth, HomeActivityHolder object) {
    if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
  }

  @Override
  public HomeActivityEpoxyModel_ onVisibilityChanged(
      OnModelVisibilityChangedListener<HomeActivityEpoxyModel_, HomeActivityHolder> onModelVisibilityChangedListener_epoxyGeneratedModel) {
    onMutation();
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = onModelVisibilityChangedListener_epoxyGeneratedModel;
    return this;
  }

  @Override
  public HomeActivityEpoxyModel_ article(@NotNull Article article) {
    onMutation();
    this.article = article;
    return this;
  }

  @NotNull
  public Article article() {
    return article;
  }

  @Override
  public HomeActivityEpoxyModel_ showNoMore(boolean showNoMore) {
    onMutation();
    // showNoMore is stored in the superclass, so it is written through setShowNoMore rather than
    // through a field of this class.
    super.setShowNoMore(showNoMore);
    return this;
  }

  public boolean showNoMore() {
    return super.getShowNoMore();
  }

  @Override
  public HomeActivityEpoxyModel_ listener(
      @org.jetbrains.annotations.Nullable OnModelClickListener<HomeActivityEpoxyModel_, HomeActivityHolder> clickListener) {
    onMutation();
    // A null click listener clears the stored listener. A non-null one is wrapped into a
    // View.OnClickListener, so listener() later returns the wrapper, not the object passed here.
    if (clickListener == null) {
      super.setListener(null);
    } else {
      super.setListener(new WrappedEpoxyModelClickListener<HomeActivityEpoxyModel_, HomeActivityHolder>(clickListener));
    }
    return this;
  }

  @Override
  public HomeActivityEpoxyModel_ listener(@org.jetbrains.annotations.Nullable View.OnClickListener listener) {
    onMutation();
    // Stores the plain listener as given. This overload and the wrapped one share a single slot,
    // so whichever is called last wins.
    super.setListener(listener);
    return this;
  }

  @org.jetbrains.annotations.Nullable
  public View.OnClickListener listener() {
    return super.getListener();
  }

  @Override
  public HomeActivityEpoxyModel_ id(long id) {
    // The id overloads forward to EpoxyModel and only narrow the return type. Unlike the setters
    // above, they make no onMutation() call in this class.
    super.id(id);
    return this;
  }

  @Override
  public HomeActivityEpoxyModel_ id(@Nullable Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public HomeActivityEpoxyModel_ id(long id1, long id2) {
    super.id(id1, id2);
    return this;
  }

  @Override
  public HomeActivityEpoxyModel_ id(@Nullable CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public HomeActivityEpoxyModel_ id(@Nullable CharSequence key,
      @Nullable CharSequence... otherKeys) {
    super.id(key, otherKeys);
    return this;
  }

  @Override
  public HomeActivityEpoxyModel_ id(@Nullable CharSequence key, long id) {
    super.id(key, id);
    return this;
  }

  @Override
  public HomeActivityEpoxyModel_ layout(@LayoutRes int layoutRes) {
    // An explicit layout here takes the place of getDefaultLayout() for this instance.
    super.layout(layoutRes);
    return this;
  }

  @Override
  public HomeActivityEpoxyModel_ spanSizeOverride(@Nullable SpanSizeOverrideCallback spanSizeOverride) {
    super.spanSizeOverride(spanSizeOverride);
    return this;
  }

  @Override
  public HomeActivityEpoxyModel_ show() {
    super.show();
    return this;
  }

  @Override
  public HomeActivityEpoxyModel_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public HomeActivityEpoxyModel_ hide() {
    super.hide();
    return this;
  }

  @Override
  protected HomeActivityHolder createNewHolder() {
    // Epoxy asks for a holder when it creates a new item view, and each call returns a new,
    // unbound holder.
    return new HomeActivityHolder();
  }

  @Override
  public HomeActivityEpoxyModel_ reset() {
    // Clears every field this class owns and sets showNoMore back to false before super.reset
    // clears the base model state, then returns this for chaining.
    onModelBoundListener_epoxyGeneratedModel = null;
    onModelUnboundListener_epoxyGeneratedModel = null;
    onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
    onModelVisibilityChangedListener_epoxyGeneratedModel = null;
    article = null;
    super.setShowNoMore(false);
    super.setListener(null);
    super.reset();
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof HomeActivityEpoxyModel_)) return false;
    if (!super.equals(o)) return false;
    HomeActivityEpoxyModel_ that = (HomeActivityEpoxyModel_) o;
    // Listeners are compared only by whether they are set. Two models holding different non-null
    // listeners count as equal, so replacing one listener with another does not by itself make
    // Epoxy see changed content.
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
    // The article is compared with its own equals. Two null articles match, while a null and a
    // non-null article do not.
    if (article != null ? !article.equals(that.article) : that.article != null) {
      return false;
    }
    if (getShowNoMore() != that.getShowNoMore()) {
      return false;
    }
    if ((getListener() == null) != (that.getListener() == null)) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Follows equals: each listener adds 1 or 0, so the hash changes when a listener is set or
    // cleared but not when it is swapped. Example with super.hashCode() = 0, showNoMore true and
    // everything else null: the result stays 0 for the first five steps, becomes 31*0+1 = 1 at
    // showNoMore, and ends at 31*1+0 = 31.
    int result = super.hashCode();
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (article != null ? article.hashCode() : 0);
    result = 31 * result + (getShowNoMore() ? 1 : 0);
    result = 31 * result + (getListener() != null ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    // Prints this class's fields first, then appends super.toString() for the base model's state.
    return "HomeActivityEpoxyModel_{" +
        "article=" + article +
        ", showNoMore=" + getShowNoMore() +
        ", listener=" + getListener() +
        "}" + super.toString();
  }

  @Override
  @LayoutRes
  protected int getDefaultLayout() {
    // This is the item layout unless layout(int) has set a different one.
    return R.layout.item_home_activity;
  }
}
