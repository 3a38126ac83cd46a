package org.velsatia.eticket.epoxymodel;

import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.ag;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

import org.b.a.d_2;
import org.velsatia.eticket.data.Station;

/**
 * Same setters as StationModelBuilder, but typed to StationSearchModel_ and
 * StationSearchModel.StationHolder. That holder is a different class from
 * StationModel.StationHolder despite the shared name, so callbacks written for one do not fit the
 * other.
 */
public interface StationSearchModelBuilder {
  StationSearchModelBuilder id(long id);

  StationSearchModelBuilder id(long id1, long id2);

  StationSearchModelBuilder id(@ag CharSequence key);

  StationSearchModelBuilder id(@ag CharSequence key1, @ag CharSequence... key2);

  StationSearchModelBuilder id(@ag CharSequence key, long id);

  StationSearchModelBuilder id(@ag Number... ids);

  StationSearchModelBuilder layout(@LayoutRes int layoutRes);

  StationSearchModelBuilder spanSizeOverride(@ag EpoxyModel.SpanSizeOverrideCallback spanSizeOverride);

  StationSearchModelBuilder onBind(OnModelBoundListener<StationSearchModel_, StationSearchModel.StationHolder> listener);

  StationSearchModelBuilder onUnbind(OnModelUnboundListener<StationSearchModel_, StationSearchModel.StationHolder> listener);

  StationSearchModelBuilder onVisibilityChanged(OnModelVisibilityChangedListener<StationSearchModel_, StationSearchModel.StationHolder> listener);

  StationSearchModelBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<StationSearchModel_, StationSearchModel.StationHolder> listener);

  /**
   * The station shown by this search row.
   */
  StationSearchModelBuilder station(@d_2 Station station);

  /**
   * One click form receives the search model and its holder, and the other takes a plain View
   * listener.
   */
  StationSearchModelBuilder listener(@d_2 OnModelClickListener<StationSearchModel_, StationSearchModel.StationHolder> listener);

  StationSearchModelBuilder listener(@d_2 View.OnClickListener listener);

  /**
   * This sets whether the search row shows info for its station.
   */
  StationSearchModelBuilder hasInfo(boolean hasInfo);
}
