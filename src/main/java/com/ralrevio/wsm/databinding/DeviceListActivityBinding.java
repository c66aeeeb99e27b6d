/*
 * Holds the two child views of the device_list_activity layout, a RecyclerView and a
 * UIAppBarLayout, under a CoordinatorLayout root. The inflate overloads inflate the layout and
 * pass its root to bind. Bind looks up both views by ID and throws if either is absent, so the
 * private constructor runs only once both were found.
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

public final class DeviceListActivityBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final RecyclerView maRecyclerView;

  @NonNull
  public final UIAppBarLayout maToolbar;

  private DeviceListActivityBinding(@NonNull CoordinatorLayout rootView,
      @NonNull RecyclerView maRecyclerView, @NonNull UIAppBarLayout maToolbar) {
    this.rootView = rootView;
    this.maRecyclerView = maRecyclerView;
    this.maToolbar = maToolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceListActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeviceListActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so that bind always gets the layout root. The optional addView
    // below attaches it, and it requires a non-null parent.
    View root = inflater.inflate(R.layout.device_list_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceListActivityBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing view.
    int id;
    missingId: {
      // The recycler view is looked up first; if it is missing, the toolbar lookup is skipped and
      // the error names ma_recyclerView.
      id = R.id.ma_recyclerView;
      RecyclerView maRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (maRecyclerView == null) {
        break missingId;
      }

      id = R.id.ma_toolbar;
      UIAppBarLayout maToolbar = ViewBindings.findChildViewById(rootView, id);
      if (maToolbar == null) {
        break missingId;
      }

      // The cast assumes the layout root is a CoordinatorLayout.
      return new DeviceListActivityBinding((CoordinatorLayout) rootView, maRecyclerView, maToolbar);
    }
    // Resolves the recorded ID to its resource name so the thrown message identifies the missing
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
