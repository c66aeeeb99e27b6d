/*
 * Binds a screen layout rooted at a CoordinatorLayout that holds a RecyclerView and a
 * UIAppBarLayout, and hands both to callers as final fields. inflate builds the view tree and
 * passes its root to bind. bind resolves the two children by ID and constructs the binding only
 * when both exist, so code that holds a binding can use either field without a null check.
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

public final class KickrBikeSizeActivityBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final RecyclerView kbsaRecyclerView;

  @NonNull
  public final UIAppBarLayout kbsaToolbar;

  private KickrBikeSizeActivityBinding(@NonNull CoordinatorLayout rootView,
      @NonNull RecyclerView kbsaRecyclerView, @NonNull UIAppBarLayout kbsaToolbar) {
    this.rootView = rootView;
    this.kbsaRecyclerView = kbsaRecyclerView;
    this.kbsaToolbar = kbsaToolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KickrBikeSizeActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KickrBikeSizeActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the call returns the inflated CoordinatorLayout itself; with true it
    // would return parent, which bind could not cast.
    View root = inflater.inflate(R.layout.kickr_bike_size_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KickrBikeSizeActivityBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    // The recycler view is checked first, so if both children are missing the error names
    // kbsa_recyclerView and the toolbar is never looked up.
    missingId: {
      id = R.id.kbsa_recyclerView;
      RecyclerView kbsaRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (kbsaRecyclerView == null) {
        break missingId;
      }

      id = R.id.kbsa_toolbar;
      UIAppBarLayout kbsaToolbar = ViewBindings.findChildViewById(rootView, id);
      if (kbsaToolbar == null) {
        break missingId;
      }

      // A root that is not a CoordinatorLayout throws ClassCastException here, after both lookups
      // have succeeded.
      return new KickrBikeSizeActivityBinding((CoordinatorLayout) rootView, kbsaRecyclerView, kbsaToolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
