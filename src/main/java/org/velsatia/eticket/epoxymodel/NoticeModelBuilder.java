/*
 * Declares the chainable setters that build a NoticeModel row: its ids, layout, lifecycle and
 * visibility callbacks, the shown Notice, a click listener and span size. NoticeModel_ implements
 * it, and each method returns the builder so calls can be chained in a single expression.
 */
package org.velsatia.eticket.epoxymodel;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

import org.jetbrains.annotations.NotNull;
import org.velsatia.eticket.data.Notice;

/**
 * A builder interface to ease building {@link NoticeModel}'s attributes
 */
public interface NoticeModelBuilder {

  /**
   * The id overloads are alternative ways to give the model its single stable id, used to match
   * rows between builds.
   */
  NoticeModelBuilder id(long id);

  NoticeModelBuilder id(long key1, long key2);

  NoticeModelBuilder id(@Nullable CharSequence key);

  NoticeModelBuilder id(@Nullable CharSequence key1, long key2);

  NoticeModelBuilder id(@Nullable CharSequence key1, @Nullable CharSequence... key2s);

  NoticeModelBuilder id(@Nullable Number... ids);

  NoticeModelBuilder layout(@LayoutRes int layoutRes);

  /**
   * These callbacks take the concrete NoticeModel_ and its holder, so a handler can read the
   * model's attributes directly.
   */
  NoticeModelBuilder onBind(OnModelBoundListener<NoticeModel_, NoticeModel.NoticeHolder> onModelBoundListener);

  NoticeModelBuilder onUnbind(OnModelUnboundListener<NoticeModel_, NoticeModel.NoticeHolder> onModelUnboundListener);

  NoticeModelBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<NoticeModel_, NoticeModel.NoticeHolder> onModelVisibilityStateChangedListener);

  NoticeModelBuilder onVisibilityChanged(OnModelVisibilityChangedListener<NoticeModel_, NoticeModel.NoticeHolder> onModelVisibilityChangedListener);

  /**
   * The notice is compared by value when Epoxy decides whether a row changed.
   */
  NoticeModelBuilder notice(@NotNull Notice notice);

  /**
   * Either a typed model callback or a plain view listener can be given; both end up as the same
   * click listener on the model.
   */
  NoticeModelBuilder listener(@NotNull OnModelClickListener<NoticeModel_, NoticeModel.NoticeHolder> listener);

  NoticeModelBuilder listener(@NotNull android.view.View.OnClickListener listener);

  /**
   * Lets a grid layout ask this row for a span size instead of the default.
   */
  NoticeModelBuilder spanSizeOverride(@Nullable EpoxyModel.SpanSizeOverrideCallback spanSizeOverride);
}
