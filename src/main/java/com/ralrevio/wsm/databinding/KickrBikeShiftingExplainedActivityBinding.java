/*
 * Binds a screen made of a CoordinatorLayout root, a RecyclerView and a UIAppBarLayout toolbar.
 * inflate builds it from R.layout.kickr_bike_shifting_explained_activity and passes the tree to
 * bind. bind looks up the two ids and either returns a holder with both fields set or throws a
 * NullPointerException that names the missing id.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.wsm.R;
import com.ralrevio.wsm.ui.view.UIAppBarLayout;

public final class KickrBikeShiftingExplainedActivityBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Nothing in this class sets an adapter or a layout manager on this RecyclerView.
   */
  @NonNull
  public final RecyclerView kbseaRecyclerView;

  @NonNull
  public final UIAppBarLayout kbseaToolbar;

  private KickrBikeShiftingExplainedActivityBinding(@NonNull CoordinatorLayout rootView,
      @NonNull RecyclerView kbseaRecyclerView, @NonNull UIAppBarLayout kbseaToolbar) {
    this.rootView = rootView;
    this.kbseaRecyclerView = kbseaRecyclerView;
    this.kbseaToolbar = kbseaToolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KickrBikeShiftingExplainedActivityBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KickrBikeShiftingExplainedActivityBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Attaching happens below and needs parent
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.kickr_bike_shifting_explained_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KickrBikeShiftingExplainedActivityBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // If kbsea_recyclerView is absent, the break happens here and kbsea_toolbar is never looked
      // up, so only the first missing id is reported.
      id = R.id.kbsea_recyclerView;
      RecyclerView kbseaRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (kbseaRecyclerView == null) {
        break missingId;
      }

      id = R.id.kbsea_toolbar;
      UIAppBarLayout kbseaToolbar = ViewBindings.findChildViewById(rootView, id);
      if (kbseaToolbar == null) {
        break missingId;
      }

      // This is reached only when both views exist. rootView must be a CoordinatorLayout, or the
      // cast throws ClassCastException.
      return new KickrBikeShiftingExplainedActivityBinding((CoordinatorLayout) rootView,
          kbseaRecyclerView, kbseaToolbar);
    }
    // id still holds whichever of the two ids failed, and getResourceName renders it as a full
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
