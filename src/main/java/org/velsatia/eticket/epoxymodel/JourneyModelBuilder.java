/*
 * Declares the chainable setters a controller uses to configure a journey list row: its identity,
 * lifecycle and visibility callbacks, layout, grid span, the Journey to show, a click listener and
 * a last date string. Every setter returns the builder so calls can chain, and JourneyModel_
 * implements each of them, narrowing the return type to itself.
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
import org.velsatia.eticket.data.Journey;

/**
 * Interface for generating models with a builder API.
 */
public interface JourneyModelBuilder {
  /**
   * Each id overload sets the single identity Epoxy uses to match this row from one model build to
   * the next.
   */
  JourneyModelBuilder id(long id);

  JourneyModelBuilder id(long id1, long id2);

  JourneyModelBuilder id(@Nullable CharSequence key);

  JourneyModelBuilder id(@Nullable CharSequence key1, long id2);

  JourneyModelBuilder id(@Nullable CharSequence key1, @Nullable CharSequence... keys);

  JourneyModelBuilder id(@Nullable final Number... ids);

  /**
   * Callbacks receive the JourneyModel_ together with its JourneyHolder, not just the view.
   */
  JourneyModelBuilder onBind(
      OnModelBoundListener<JourneyModel_, JourneyModel.JourneyHolder> listener);

  JourneyModelBuilder onUnbind(
      OnModelUnboundListener<JourneyModel_, JourneyModel.JourneyHolder> listener);

  JourneyModelBuilder onVisibilityChanged(
      OnModelVisibilityChangedListener<JourneyModel_, JourneyModel.JourneyHolder> listener);

  JourneyModelBuilder onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<JourneyModel_, JourneyModel.JourneyHolder> listener);

  JourneyModelBuilder layout(@LayoutRes int layoutRes);

  JourneyModelBuilder spanSizeOverride(@Nullable EpoxyModel.SpanSizeOverrideCallback spanSizeOverride);

  /**
   * journey is declared non-null, and JourneyModel_ compares it by value in equals and hashCode.
   */
  JourneyModelBuilder journey(@NotNull Journey journey);

  /**
   * Either listener overload replaces the row's click listener, and passing null to either one
   * clears it.
   */
  JourneyModelBuilder listener(@org.jetbrains.annotations.Nullable View.OnClickListener _listener);

  JourneyModelBuilder listener(
      @org.jetbrains.annotations.Nullable OnModelClickListener<JourneyModel_, JourneyModel.JourneyHolder> listener);

  /**
   * lastDate may be null; two null dates count as equal.
   */
  JourneyModelBuilder lastDate(@org.jetbrains.annotations.Nullable String lastDate);
}
