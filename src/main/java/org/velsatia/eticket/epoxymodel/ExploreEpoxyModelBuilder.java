/*
 * Declares chainable setters for a list item model that shows one Article. Each method returns the
 * builder, so calls can be strung together. ExploreEpoxyModel_ implements it and returns its own
 * type from every override.
 */
package org.velsatia.eticket.epoxymodel;

import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

import org.jetbrains.annotations.NotNull;
import org.velsatia.eticket.data.Article;

public interface ExploreEpoxyModelBuilder {
  /**
   * The six id overloads set the model's identity from a long, strings, numbers or pairs of these.
   * The list diff relies on ids to match items across updates.
   */
  ExploreEpoxyModelBuilder id(long id);

  ExploreEpoxyModelBuilder id(@Nullable CharSequence p0);

  ExploreEpoxyModelBuilder id(@Nullable CharSequence p0, long p1);

  ExploreEpoxyModelBuilder id(@Nullable CharSequence p0, @Nullable CharSequence... p1);

  ExploreEpoxyModelBuilder id(@Nullable Number... p0);

  ExploreEpoxyModelBuilder id(long p0, long p1);

  ExploreEpoxyModelBuilder layout(@LayoutRes int p0);

  ExploreEpoxyModelBuilder spanSizeOverride(@Nullable EpoxyModel.SpanSizeOverrideCallback p0);

  /**
   * Sets the item's Article, which the implementation compares with equals when deciding whether
   * two models differ.
   */
  ExploreEpoxyModelBuilder article(@NotNull Article p0);

  /**
   * There are two listener overloads. This one receives the model and its holder; the other takes
   * a plain View click listener. Both go into the same single listener slot, so the later call
   * wins.
   */
  ExploreEpoxyModelBuilder listener(
          @org.jetbrains.annotations.Nullable OnModelClickListener<ExploreEpoxyModel_, ExploreEpoxyModel.ExploreHolder> p0);

  ExploreEpoxyModelBuilder listener(@org.jetbrains.annotations.Nullable View.OnClickListener p0);

  ExploreEpoxyModelBuilder onBind(
          OnModelBoundListener<ExploreEpoxyModel_, ExploreEpoxyModel.ExploreHolder> p0);

  ExploreEpoxyModelBuilder onUnbind(
          OnModelUnboundListener<ExploreEpoxyModel_, ExploreEpoxyModel.ExploreHolder> p0);

  ExploreEpoxyModelBuilder onVisibilityChanged(
          OnModelVisibilityChangedListener<ExploreEpoxyModel_, ExploreEpoxyModel.ExploreHolder> p0);

  ExploreEpoxyModelBuilder onVisibilityStateChanged(
          OnModelVisibilityStateChangedListener<ExploreEpoxyModel_, ExploreEpoxyModel.ExploreHolder> p0);
}
