/*
 * Model for one Explore list item, drawn with item_explore. It holds an Article, a click listener
 * and four optional lifecycle callbacks. A controller adds it through addTo; the library calls
 * handlePreBind before binding and handlePostBind after, and both check that the model has not
 * changed since it was added. Each setter here for the Article, listener or callbacks calls
 * onMutation before writing and returns this for chaining. equals and hashCode compare the Article
 * by value but listeners only by presence.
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
import org.velsatia.eticket.data.Article;

public class ExploreEpoxyModel_ extends ExploreEpoxyModel
        implements GeneratedModel<ExploreEpoxyModel.ExploreHolder>, ExploreEpoxyModelBuilder {
  /**
   * Callback run in handlePostBind after each bind; null means none. reset clears it, and equals
   * only checks whether it is set.
   */
  private OnModelBoundListener<ExploreEpoxyModel_, ExploreEpoxyModel.ExploreHolder> onModelBoundListener_epoxyGeneratedModel;

  /**
   * Callback run from unbind, after the superclass unbind, with the same holder.
   */
  private OnModelUnboundListener<ExploreEpoxyModel_, ExploreEpoxyModel.ExploreHolder> onModelUnboundListener_epoxyGeneratedModel;

  private OnModelVisibilityChangedListener<ExploreEpoxyModel_, ExploreEpoxyModel.ExploreHolder> onModelVisibilityChangedListener_epoxyGeneratedModel;

  private OnModelVisibilityStateChangedListener<ExploreEpoxyModel_, ExploreEpoxyModel.ExploreHolder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;

  @Override
  public void addTo(EpoxyController controller) {
    super.addTo(controller);
    // Registers with the controller first, then lets the library record the model's state so the
    // later validate calls can detect changes.
    addWithDebugValidation(controller);
  }

  @Override
  public void handlePreBind(EpoxyViewHolder viewHolder, ExploreEpoxyModel.ExploreHolder object,
                            int position) {
    // Runs before the holder is bound and reports this message if the model was changed after
    // being added to the controller.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(ExploreEpoxyModel.ExploreHolder object, int position) {
    // The bound listener runs after bind. The check that follows then catches any change that the
    // bind or this listener made to the model.
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public ExploreEpoxyModel_ onBind(
          OnModelBoundListener<ExploreEpoxyModel_, ExploreEpoxyModel.ExploreHolder> listener) {
    // onMutation comes before the write, so a change to a model that is already added can be
    // flagged before its state moves.
    onMutation();
    onModelBoundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void unbind(ExploreEpoxyModel.ExploreHolder object) {
    super.unbind(object);
    if (onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
    }
  }

  @Override
  public ExploreEpoxyModel_ onUnbind(
          OnModelUnboundListener<ExploreEpoxyModel_, ExploreEpoxyModel.ExploreHolder> listener) {
    onMutation();
    onModelUnboundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState,
                                       ExploreEpoxyModel.ExploreHolder object) {
    // Here the listener runs before the superclass handler, the reverse of the order in unbind.
    if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
    }
    super.onVisibilityStateChanged(visibilityState, object);
  }

  @Override
  public ExploreEpoxyModel_ onVisibilityStateChanged(
          OnModelVisibilityStateChangedListener<ExploreEpoxyModel_, ExploreEpoxyModel.ExploreHolder> listener) {
    onMutation();
    onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
                                  int visibleHeight, int visibleWidth,
                                  ExploreEpoxyModel.ExploreHolder object) {
    // As with the state callback, the listener sees the visibility numbers before the superclass
    // handler runs.
    if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
  }

  @Override
  public ExploreEpoxyModel_ onVisibilityChanged(
          OnModelVisibilityChangedListener<ExploreEpoxyModel_, ExploreEpoxyModel.ExploreHolder> listener) {
    onMutation();
    onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  @LayoutRes
  protected int getDefaultLayout() {
    // Layout used when layout() has not been given another resource.
    return R.layout.item_explore;
  }

  @Override
  public ExploreEpoxyModel_ article(@NotNull Article article) {
    onMutation();
    this.article = article;
    return this;
  }

  @NotNull
  public Article article() {
    return article;
  }

  @Override
  public ExploreEpoxyModel_ listener(
          @org.jetbrains.annotations.Nullable OnModelClickListener<ExploreEpoxyModel_, ExploreEpoxyModel.ExploreHolder> listener) {
    onMutation();
    // A null listener clears the slot. Otherwise the model-aware listener is wrapped so it can be
    // stored as a plain View click listener, and listener() later returns that wrapper, not the
    // object passed in.
    if (listener == null) {
      super.setListener(null);
    } else {
      super.setListener(new WrappedEpoxyModelClickListener<ExploreEpoxyModel_, ExploreEpoxyModel.ExploreHolder>(listener));
    }
    return this;
  }

  @Override
  public ExploreEpoxyModel_ listener(@org.jetbrains.annotations.Nullable View.OnClickListener listener) {
    // Shares the slot with the other overload, so whichever is called last replaces the other.
    onMutation();
    super.setListener(listener);
    return this;
  }

  @org.jetbrains.annotations.Nullable
  public View.OnClickListener listener() {
    return super.getListener();
  }

  @Override
  public ExploreEpoxyModel_ id(long id) {
    // The id, layout and span setters only forward to the superclass and return this. Unlike the
    // setters above, they do not call onMutation in this class.
    super.id(id);
    return this;
  }

  @Override
  public ExploreEpoxyModel_ id(@Nullable Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public ExploreEpoxyModel_ id(long id1, long id2) {
    super.id(id1, id2);
    return this;
  }

  @Override
  public ExploreEpoxyModel_ id(@Nullable CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public ExploreEpoxyModel_ id(@Nullable CharSequence key1, @Nullable CharSequence... keys) {
    super.id(key1, keys);
    return this;
  }

  @Override
  public ExploreEpoxyModel_ id(@Nullable CharSequence key, long id) {
    super.id(key, id);
    return this;
  }

  @Override
  public ExploreEpoxyModel_ layout(@LayoutRes int layoutRes) {
    super.layout(layoutRes);
    return this;
  }

  @Override
  public ExploreEpoxyModel_ spanSizeOverride(@Nullable EpoxyModel.SpanSizeOverrideCallback spanSizeOverride) {
    super.spanSizeOverride(spanSizeOverride);
    return this;
  }

  @Override
  public ExploreEpoxyModel_ show() {
    super.show();
    return this;
  }

  @Override
  public ExploreEpoxyModel_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public ExploreEpoxyModel_ hide() {
    super.hide();
    return this;
  }

  @Override
  protected ExploreEpoxyModel.ExploreHolder createNewHolder() {
    // Each call makes a new, separate holder.
    return new ExploreHolder();
  }

  @Override
  public ExploreEpoxyModel_ reset() {
    // Clears every field this class owns, including the listener slot, before the superclass
    // resets its own state, so the model can be filled again from scratch.
    onModelBoundListener_epoxyGeneratedModel = null;
    onModelUnboundListener_epoxyGeneratedModel = null;
    onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
    onModelVisibilityChangedListener_epoxyGeneratedModel = null;
    this.article = null;
    super.setListener(null);
    super.reset();
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Rejects other model types before any superclass fields are compared.
    if (!(o instanceof ExploreEpoxyModel_)) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }
    ExploreEpoxyModel_ that = (ExploreEpoxyModel_) o;
    // Listeners count only as set or unset. Replacing one non-null listener with another leaves
    // two models equal, while adding or removing one makes them differ.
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
    // The Article is compared by value with its own equals, and two null Articles match.
    if (article != null ? !article.equals(that.article) : that.article != null) {
      return false;
    }
    if ((getListener() == null) != (that.getListener() == null)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Mirrors equals field by field, so equal models hash equal. Each flag adds 1 or 0 after
    // multiplying by 31. Starting from a super hash of 0 with only the bound listener set, the
    // four callback steps give 1, 31, 961 and 29791, and the Article step gives 923521 plus the
    // Article's hash.
    int result = super.hashCode();
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (article != null ? article.hashCode() : 0);
    result = 31 * result + (getListener() != null ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    // The listener prints through its own toString; after the model-aware overload, that is the
    // wrapper object.
    return "ExploreEpoxyModel_{" +
            "article=" + article +
            ", listener=" + getListener() +
            "}" + super.toString();
  }
}
