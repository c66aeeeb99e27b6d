/*
 * Wraps an inflated header item layout whose root view is itself a UIItemHeader, so the binding
 * exposes that one view under two names. Callers either use an inflate overload, which inflates
 * the layout and hands the root to bind, or call bind directly on a view already inflated from the
 * same layout.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ralrevio.wsm.R;
import com.ralrevio.wsm.ui.view.UIItemHeader;

public final class KickrBikeShiftingExplainedHeaderItemBinding implements ViewBinding {
  @NonNull
  private final UIItemHeader rootView;

  /**
   * Same instance as rootView, because bind passes the one root cast twice, so changes made
   * through either name affect the same view.
   */
  @NonNull
  public final UIItemHeader kbsehiHeader;

  private KickrBikeShiftingExplainedHeaderItemBinding(@NonNull UIItemHeader rootView,
      @NonNull UIItemHeader kbsehiHeader) {
    this.rootView = rootView;
    this.kbsehiHeader = kbsehiHeader;
  }

  @Override
  @NonNull
  public UIItemHeader getRoot() {
    return rootView;
  }

  @NonNull
  public static KickrBikeShiftingExplainedHeaderItemBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KickrBikeShiftingExplainedHeaderItemBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the inflated header rather than parent; parent
    // only supplies layout params here.
    View root = inflater.inflate(R.layout.kickr_bike_shifting_explained_header_item, parent, false);
    // A true attachToParent needs a non-null parent, otherwise addView throws
    // NullPointerException; the one-argument inflate passes null and false, so it skips this
    // branch.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KickrBikeShiftingExplainedHeaderItemBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    UIItemHeader kbsehiHeader = (UIItemHeader) rootView;

    return new KickrBikeShiftingExplainedHeaderItemBinding((UIItemHeader) rootView, kbsehiHeader);
  }
}
