/*
 * Extends NoticeModel so an Epoxy controller can build, diff and bind one notice row from the
 * item_notice layout through chainable setters. Setters call onMutation before writing, and addTo
 * records the model's hash so the pre- and post-bind checks can detect any change made after the
 * model joined the controller. The notice and click listener are fields of NoticeModel written
 * directly here, while the four lifecycle listeners live in this class and are fired from bind,
 * unbind and the visibility callbacks. equals and hashCode compare the notice by value and every
 * listener only by presence.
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
import org.velsatia.eticket.data.Notice;

public class NoticeModel_ extends NoticeModel implements GeneratedModel<NoticeModel.NoticeHolder>, NoticeModelBuilder {
  /**
   * Called after each bind with this model, the holder and the adapter position; stays null when
   * no callback is set.
   */
  private OnModelBoundListener<NoticeModel_, NoticeModel.NoticeHolder> onModelBoundListener_epoxyGeneratedModel;
  private OnModelUnboundListener<NoticeModel_, NoticeModel.NoticeHolder> onModelUnboundListener_epoxyGeneratedModel;
  private OnModelVisibilityStateChangedListener<NoticeModel_, NoticeModel.NoticeHolder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;
  private OnModelVisibilityChangedListener<NoticeModel_, NoticeModel.NoticeHolder> onModelVisibilityChangedListener_epoxyGeneratedModel;

  @Override
  public void addTo(EpoxyController controller) {
    // Attaches through the base first, then records the hash used by the later validate calls.
    super.addTo(controller);
    addWithDebugValidation(controller);
  }

  @Override
  public void handlePreBind(EpoxyViewHolder poxyViewHolder, NoticeModel.NoticeHolder object, int position) {
    // Fails when the hash differs from the one taken in addTo, that is, when the model was changed
    // after being added.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(NoticeModel.NoticeHolder object, int position) {
    // The bound listener runs before the final check, so a change it or the bind step makes is
    // reported.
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
  public NoticeModel_ onBind(OnModelBoundListener<NoticeModel_, NoticeModel.NoticeHolder> listener) {
    // onMutation is called before the write so that altering a model already added to a controller
    // is refused.
    onMutation();
    this.onModelBoundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void unbind(NoticeModel.NoticeHolder object) {
    // The unbound listener sees the holder only after the base unbind is done.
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
  public NoticeModel_ onUnbind(OnModelUnboundListener<NoticeModel_, NoticeModel.NoticeHolder> listener) {
    onMutation();
    this.onModelUnboundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState, NoticeModel.NoticeHolder object) {
    // The visibility listeners are notified before the base implementation, the reverse order of
    // unbind.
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
  public NoticeModel_ onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<NoticeModel_, NoticeModel.NoticeHolder> listener) {
    onMutation();
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleWidth, int visibleHeight, NoticeModel.NoticeHolder object) {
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
  public NoticeModel_ onVisibilityChanged(
      OnModelVisibilityChangedListener<NoticeModel_, NoticeModel.NoticeHolder> listener) {
    onMutation();
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public NoticeModel_ notice(@NotNull Notice notice) {
    onMutation();
    // The notice takes part in equals and hashCode by value, so a different notice triggers a
    // rebind.
    this.notice = notice;
    return this;
  }

  @NotNull
  public Notice notice() {
    return this.notice;
  }

  @Override
  public NoticeModel_ listener(@NotNull OnModelClickListener<NoticeModel_, NoticeModel.NoticeHolder> listener) {
    onMutation();
    // Wrapping turns the typed callback into the View.OnClickListener the field holds, so a click
    // can deliver the model and holder.
    if (listener == null) {
      this.listener = null;
    } else {
      this.listener = new WrappedEpoxyModelClickListener<NoticeModel_, NoticeModel.NoticeHolder>(listener);
    }
    return this;
  }

  @Override
  public NoticeModel_ listener(@NotNull android.view.View.OnClickListener listener) {
    onMutation();
    // Stored as is, replacing any listener set by either overload.
    this.listener = listener;
    return this;
  }

  @NotNull
  public android.view.View.OnClickListener listener() {
    return this.listener;
  }

  @Override
  public NoticeModel_ id(long id) {
    // Every id overload delegates to the base and narrows the return type so chains keep access to
    // the NoticeModel_ setters.
    super.id(id);
    return this;
  }

  @Override
  public NoticeModel_ id(@Nullable Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public NoticeModel_ id(long key1, long key2) {
    super.id(key1, key2);
    return this;
  }

  @Override
  public NoticeModel_ id(@Nullable CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public NoticeModel_ id(@Nullable CharSequence key1, @Nullable CharSequence... otherKeys) {
    super.id(key1, otherKeys);
    return this;
  }

  @Override
  public NoticeModel_ id(@Nullable CharSequence key, long id) {
    super.id(key, id);
    return this;
  }

  @Override
  public NoticeModel_ layout(@LayoutRes int layoutRes) {
    super.layout(layoutRes);
    return this;
  }

  @Override
  public NoticeModel_ spanSizeOverride(@Nullable EpoxyModel.SpanSizeOverrideCallback spanSizeOverride) {
    super.spanSizeOverride(spanSizeOverride);
    return this;
  }

  @Override
  public NoticeModel_ show() {
    super.show();
    return this;
  }

  @Override
  public NoticeModel_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public NoticeModel_ hide() {
    super.hide();
    return this;
  }

  @Override
  protected NoticeModel.NoticeHolder createNewHolder() {
    // Used when a new view is created for this model.
    return new NoticeModel.NoticeHolder();
  }

  @Override
  @LayoutRes
  protected int getDefaultLayout() {
    // Layout used unless another is set through the layout setter.
    return R.layout.item_notice;
  }

  @Override
  public NoticeModel_ reset() {
    // All fields read by equals and hashCode are cleared before the base reset, so a reused model
    // compares like a new one.
    onModelBoundListener_epoxyGeneratedModel = null;
    onModelUnboundListener_epoxyGeneratedModel = null;
    onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
    onModelVisibilityChangedListener_epoxyGeneratedModel = null;
    this.notice = null;
    this.listener = null;
    super.reset();
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof NoticeModel_)) return false;
    if (!super.equals(o)) return false;
    NoticeModel_ that = (NoticeModel_) o;
    // Listeners count only by presence: replacing one non-null callback with another is not a
    // change and does not rebind the row.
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
    // Null-safe: two null notices are equal, a null and a set one are not.
    if (notice != null ? !notice.equals(that.notice) : that.notice != null) {
      return false;
    }
    if ((listener == null) != (that.listener == null)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // For example, with a base hash of 0, no lifecycle listeners, no notice and a click listener
    // set, each step stays 0 until the last adds 1, giving 1.
    int result = super.hashCode();
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (notice != null ? notice.hashCode() : 0);
    result = 31 * result + (listener != null ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    // The lifecycle listeners are omitted; the base toString is appended after the brace.
    return "NoticeModel_{" +
        "notice=" + notice +
        ", listener=" + listener +
        "}" + super.toString();
  }
}
