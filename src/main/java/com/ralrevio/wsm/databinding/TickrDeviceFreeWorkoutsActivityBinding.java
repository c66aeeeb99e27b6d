/*
 * Binds a RecyclerView, a SwipeRefreshLayout and a UIAppBarLayout from the
 * tickr_device_free_workouts_activity layout to typed fields. The root of that layout must be a
 * CoordinatorLayout. inflate builds the layout and passes its root to bind. bind returns an
 * instance only when all three ids are found, and otherwise throws, naming the first missing one.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.wsm.R;
import com.ralrevio.wsm.ui.view.UIAppBarLayout;

/**
 * Unlike the calibration screens, the root here is a CoordinatorLayout, so getRoot returns that
 * type.
 */
public final class TickrDeviceFreeWorkoutsActivityBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final RecyclerView tdfwaRecyclerView;

  /**
   * Bound as a separate field from the RecyclerView. Each of the two is found by its own id rather
   * than one being reached through the other.
   */
  @NonNull
  public final SwipeRefreshLayout tdfwaRefreshPuller;

  @NonNull
  public final UIAppBarLayout tdfwaToolbar;

  private TickrDeviceFreeWorkoutsActivityBinding(@NonNull CoordinatorLayout rootView,
      @NonNull RecyclerView tdfwaRecyclerView, @NonNull SwipeRefreshLayout tdfwaRefreshPuller,
      @NonNull UIAppBarLayout tdfwaToolbar) {
    this.rootView = rootView;
    this.tdfwaRecyclerView = tdfwaRecyclerView;
    this.tdfwaRefreshPuller = tdfwaRefreshPuller;
    this.tdfwaToolbar = tdfwaToolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TickrDeviceFreeWorkoutsActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TickrDeviceFreeWorkoutsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters only. Attachment happens in the addView call below,
    // which throws if the flag is set but parent is null.
    View root = inflater.inflate(R.layout.tickr_device_free_workouts_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TickrDeviceFreeWorkoutsActivityBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be named in the exception.
    int id;
    missingId: {
      // Lookups run in the order recycler view, refresh layout, toolbar. The first absent one ends
      // bind.
      id = R.id.tdfwa_recyclerView;
      RecyclerView tdfwaRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (tdfwaRecyclerView == null) {
        break missingId;
      }

      id = R.id.tdfwa_refresh_puller;
      SwipeRefreshLayout tdfwaRefreshPuller = ViewBindings.findChildViewById(rootView, id);
      if (tdfwaRefreshPuller == null) {
        break missingId;
      }

      id = R.id.tdfwa_toolbar;
      UIAppBarLayout tdfwaToolbar = ViewBindings.findChildViewById(rootView, id);
      if (tdfwaToolbar == null) {
        break missingId;
      }

      // Casting rootView to CoordinatorLayout throws a ClassCastException if the root of the
      // layout is a different class, even when all three children were found.
      return new TickrDeviceFreeWorkoutsActivityBinding((CoordinatorLayout) rootView,
          tdfwaRecyclerView, tdfwaRefreshPuller, tdfwaToolbar);
    }
    // id names the first lookup that failed. getResourceName turns it into the resource name used
    // in the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
