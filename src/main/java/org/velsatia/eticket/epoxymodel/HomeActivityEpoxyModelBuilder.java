/*
 * Declares chainable setters for the HomeActivity item model, each returning the builder so calls
 * can be strung together. It offers the same id, layout, span, Article, listener and lifecycle
 * setters as the Explore builder, plus showNoMore, which takes a boolean flag.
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

public interface HomeActivityEpoxyModelBuilder {
  /**
   * The six id overloads accept a long, a string, strings, numbers or pairs of these as the
   * model's identity.
   */
  HomeActivityEpoxyModelBuilder id(long id);

  HomeActivityEpoxyModelBuilder id(@Nullable CharSequence p0);

  HomeActivityEpoxyModelBuilder id(@Nullable CharSequence p0, long p1);

  HomeActivityEpoxyModelBuilder id(@Nullable CharSequence p0, @Nullable CharSequence... p1);

  HomeActivityEpoxyModelBuilder id(@Nullable Number... p0);

  HomeActivityEpoxyModelBuilder id(long p0, long p1);

  HomeActivityEpoxyModelBuilder layout(@LayoutRes int p0);

  HomeActivityEpoxyModelBuilder spanSizeOverride(@Nullable EpoxyModel.SpanSizeOverrideCallback p0);

  HomeActivityEpoxyModelBuilder article(@NotNull Article p0);

  HomeActivityEpoxyModelBuilder showNoMore(boolean p0);

  /**
   * The listener overloads take either a model-aware click listener typed to
   * HomeActivityEpoxyModel_ and its HomeActivityHolder, or a plain View click listener.
   */
  HomeActivityEpoxyModelBuilder listener(
          @org.jetbrains.annotations.Nullable OnModelClickListener<HomeActivityEpoxyModel_, HomeActivityEpoxyModel.HomeActivityHolder> p0);

  HomeActivityEpoxyModelBuilder listener(@org.jetbrains.annotations.Nullable View.OnClickListener p0);

  /**
   * The four lifecycle callbacks are typed to HomeActivityEpoxyModel_, so each one receives the
   * concrete model and its holder.
   */
  HomeActivityEpoxyModelBuilder onBind(
          OnModelBoundListener<HomeActivityEpoxyModel_, HomeActivityEpoxyModel.HomeActivityHolder> p0);

  HomeActivityEpoxyModelBuilder onUnbind(
          OnModelUnboundListener<HomeActivityEpoxyModel_, HomeActivityEpoxyModel.HomeActivityHolder> p0);

  HomeActivityEpoxyModelBuilder onVisibilityChanged(
          OnModelVisibilityChangedListener<HomeActivityEpoxyModel_, HomeActivityEpoxyModel.HomeActivityHolder> p0);

  HomeActivityEpoxyModelBuilder onVisibilityStateChanged(
          OnModelVisibilityStateChangedListener<HomeActivityEpoxyModel_, HomeActivityEpoxyModel.HomeActivityHolder> p0);
}
