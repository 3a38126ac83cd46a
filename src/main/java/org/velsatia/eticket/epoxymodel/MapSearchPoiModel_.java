/*
 * Implements MapSearchPoiModelBuilder on top of MapSearchPoiModel and adds Epoxy's change checks
 * and lifecycle callbacks. Each setter for data, click handling or a callback calls onMutation,
 * stores the value and returns this, so chains keep the concrete type. After addTo, handlePreBind
 * and handlePostBind check that the model's state is unchanged. equals and hashCode define that
 * state, comparing the POI item and key by value but the listeners only by whether they are set.
 * The bind, unbind and visibility hooks forward each event to the stored callback when one is set.
 */
package org.velsatia.eticket.epoxymodel;

import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyModel.SpanSizeOverrideCallback;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.airbnb.epoxy.WrappedEpoxyModelClickListener;
import com.amap.api.services.core.PoiItem;

import org.jetbrains.annotations.NotNull;
import org.velsatia.eticket.R;

public class MapSearchPoiModel_ extends MapSearchPoiModel
        implements GeneratedModel<MapSearchPoiModel.MapSearchPoiHolder>, MapSearchPoiModelBuilder {
    /**
     * These optional callbacks are set through onBind, onUnbind, onVisibilityStateChanged and
     * onVisibilityChanged; each stays null until set and is put back to null by reset().
     */
    private OnModelBoundListener<MapSearchPoiModel_, MapSearchPoiModel.MapSearchPoiHolder> onModelBoundListener_epoxyGeneratedModel;
    private OnModelUnboundListener<MapSearchPoiModel_, MapSearchPoiModel.MapSearchPoiHolder> onModelUnboundListener_epoxyGeneratedModel;
    private OnModelVisibilityStateChangedListener<MapSearchPoiModel_, MapSearchPoiModel.MapSearchPoiHolder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;
    private OnModelVisibilityChangedListener<MapSearchPoiModel_, MapSearchPoiModel.MapSearchPoiHolder> onModelVisibilityChangedListener_epoxyGeneratedModel;

    /**
     * The parent adds the model first, then Epoxy records its state so that later binds can detect
     * a change made after adding.
     */
    @Override
    public void addTo(EpoxyController controller) {
        super.addTo(controller);
        addWithDebugValidation(controller);
    }

    /**
     * This runs before the holder is bound and fails the bind if any value covered by equals and
     * hashCode was changed after addTo; it does not touch the holder.
     */
    @Override
    public void handlePreBind(final EpoxyViewHolder holder,
                              final MapSearchPoiModel.MapSearchPoiHolder object, final int position) {
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }


    @Override
    public MapSearchPoiModel_ onBind(
            OnModelBoundListener<MapSearchPoiModel_, MapSearchPoiModel.MapSearchPoiHolder> listener) {
        // onMutation comes before the store so Epoxy can reject or flag a change to a model
        // already added to a controller; the same order holds in every callback and data setter
        // here.
        onMutation();
        this.onModelBoundListener_epoxyGeneratedModel = listener;
        return this;
    }


    /**
     * Called after binding. The bound callback runs first, so a callback that alters the model is
     * caught by the check that follows.
     */
    @Override
    public void handlePostBind(final MapSearchPoiModel.MapSearchPoiHolder object, int position) {
        if (onModelBoundListener_epoxyGeneratedModel != null) {
            onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
        }
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    @Override
    public MapSearchPoiModel_ onUnbind(
            OnModelUnboundListener<MapSearchPoiModel_, MapSearchPoiModel.MapSearchPoiHolder> listener) {
        onMutation();
        this.onModelUnboundListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public void unbind(MapSearchPoiModel.MapSearchPoiHolder holder) {
        // The parent unbind runs before the callback, so the callback sees the holder after the
        // parent's unbind.
        super.unbind(holder);
        if (onModelUnboundListener_epoxyGeneratedModel != null) {
            onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, holder);
        }
    }

    @Override
    public MapSearchPoiModel_ onVisibilityStateChanged(
            OnModelVisibilityStateChangedListener<MapSearchPoiModel_, MapSearchPoiModel.MapSearchPoiHolder> listener) {
        onMutation();
        this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public void onVisibilityStateChanged(int visibilityState, MapSearchPoiModel.MapSearchPoiHolder object) {
        // The order here is the reverse of unbind: the callback gets the new state before the
        // parent's handling runs.
        if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
            onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
        }
        super.onVisibilityStateChanged(visibilityState, object);
    }


    @Override
    public MapSearchPoiModel_ onVisibilityChanged(
            OnModelVisibilityChangedListener<MapSearchPoiModel_, MapSearchPoiModel.MapSearchPoiHolder> listener) {
        onMutation();
        this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
                                    int visibleHeight, int visibleWidth, MapSearchPoiModel.MapSearchPoiHolder object) {
        // All four measurements are forwarded unchanged, percentages as floats and visible sizes
        // as ints, and then the parent handles the event.
        if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
            onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
        }
        super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
    }

    @Override
    public MapSearchPoiModel_ mPoiItem(@NotNull PoiItem mPoiItem) {
        onMutation();
        // The field is inherited and written directly, unlike mKey and listener, which go through
        // the parent's setters.
        this.mPoiItem = mPoiItem;
        return this;
    }

    @NotNull
    public PoiItem mPoiItem() {
        return mPoiItem;
    }

    @Override
    public MapSearchPoiModel_ mKey(@org.jetbrains.annotations.Nullable String mKey) {
        onMutation();
        super.setMKey(mKey);
        return this;
    }

    @org.jetbrains.annotations.Nullable
    public String mKey() {
        return super.getMKey();
    }

    /**
     * A non-null model click listener is wrapped in WrappedEpoxyModelClickListener so it can be
     * stored as a plain View.OnClickListener and still receive this model and its holder; null
     * clears the handler without creating a wrapper.
     */
    @Override
    public MapSearchPoiModel_ listener(@org.jetbrains.annotations.Nullable OnModelClickListener<MapSearchPoiModel_, MapSearchPoiModel.MapSearchPoiHolder> listener) {
        onMutation();
        if (listener == null) {
            super.setListener(null);
        } else {
            super.setListener(new WrappedEpoxyModelClickListener<MapSearchPoiModel_, MapSearchPoiModel.MapSearchPoiHolder>(listener));
        }
        return this;
    }

    @Override
    public MapSearchPoiModel_ listener(@org.jetbrains.annotations.Nullable View.OnClickListener listener) {
        onMutation();
        super.setListener(listener);
        return this;
    }

    /**
     * Returns the stored handler, which is the wrapper when the model-aware overload was used, not
     * the listener passed in.
     */
    @org.jetbrains.annotations.Nullable
    public View.OnClickListener listener() {
        return super.getListener();
    }

    /**
     * The id, layout, span and visibility overloads only delegate and return this narrowed to
     * MapSearchPoiModel_, so a chain can continue with this class's setters.
     */
    @Override
    public MapSearchPoiModel_ id(long id) {
        super.id(id);
        return this;
    }

    @Override
    public MapSearchPoiModel_ id(@Nullable Number... ids) {
        super.id(ids);
        return this;
    }

    @Override
    public MapSearchPoiModel_ id(long id1, long id2) {
        super.id(id1, id2);
        return this;
    }

    @Override
    public MapSearchPoiModel_ id(@Nullable CharSequence key) {
        super.id(key);
        return this;
    }

    @Override
    public MapSearchPoiModel_ id(@Nullable CharSequence key, @Nullable CharSequence... otherKeys) {
        super.id(key, otherKeys);
        return this;
    }

    @Override
    public MapSearchPoiModel_ id(@Nullable CharSequence key, long id) {
        super.id(key, id);
        return this;
    }

    @Override
    public MapSearchPoiModel_ layout(@LayoutRes int layoutRes) {
        super.layout(layoutRes);
        return this;
    }

    @Override
    public MapSearchPoiModel_ spanSizeOverride(@Nullable SpanSizeOverrideCallback spanSizeOverride) {
        super.spanSizeOverride(spanSizeOverride);
        return this;
    }

    @Override
    public MapSearchPoiModel_ show() {
        super.show();
        return this;
    }

    @Override
    public MapSearchPoiModel_ show(boolean show) {
        super.show(show);
        return this;
    }

    @Override
    public MapSearchPoiModel_ hide() {
        super.hide();
        return this;
    }

    /**
     * Supplies a fresh holder each time Epoxy needs a new view for this model.
     */
    @Override
    protected MapSearchPoiModel.MapSearchPoiHolder createNewHolder() {
        return new MapSearchPoiModel.MapSearchPoiHolder();
    }


    /**
     * This layout is used when layout(int) was not called on the model.
     */
    @Override
    @LayoutRes
    protected int getDefaultLayout() {
        return R.layout.item_map_search_poi;
    }

    /**
     * Clears every value this class stores (the four callbacks, the POI item, the key and the
     * click listener) before the parent resets its own state, so a reused model starts empty.
     */
    @Override
    public MapSearchPoiModel_ reset() {
        onModelBoundListener_epoxyGeneratedModel = null;
        onModelUnboundListener_epoxyGeneratedModel = null;
        onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
        onModelVisibilityChangedListener_epoxyGeneratedModel = null;
        mPoiItem = null;
        super.setMKey(null);
        super.setListener(null);
        super.reset();
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof MapSearchPoiModel_)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        MapSearchPoiModel_ that = (MapSearchPoiModel_) o;

        // Listeners are compared only by null versus non-null, so replacing one set listener with
        // another leaves the model equal and does not trip the change checks.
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
        // The POI item and key are compared by value, and two nulls count as equal.
        if (mPoiItem != null ? !mPoiItem.equals(that.mPoiItem) : that.mPoiItem != null) {
            return false;
        }
        if (getMKey() != null ? !getMKey().equals(that.getMKey()) : that.getMKey() != null) {
            return false;
        }
        return (getListener() == null) == (that.getListener() == null);
    }

    /**
     * Mirrors equals, folding each field into the parent hash with the factor 31 and int overflow.
     * For example, with parent hash h, all four callbacks null, no POI item or key, and a click
     * listener set, the result is h*31^7 + 1.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (mPoiItem != null ? mPoiItem.hashCode() : 0);
        result = 31 * result + (getMKey() != null ? getMKey().hashCode() : 0);
        result = 31 * result + (getListener() != null ? 1 : 0);
        return result;
    }

    /**
     * Lists the POI item, key and click listener, then appends the parent's string; the lifecycle
     * callbacks are left out.
     */
    @Override
    public String toString() {
        return "MapSearchPoiModel_{" +
                "mPoiItem=" + mPoiItem +
                ", mKey=" + getMKey() +
                ", listener=" + getListener() +
                "}" + super.toString();
    }
}
