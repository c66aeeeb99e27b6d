/*
 * Binds the wheel_circumference_activity layout: a CoordinatorLayout root holding a RecyclerView
 * and a UIAppBarLayout toolbar. inflate builds the layout and calls bind, which finds both
 * children by id, recycler view first, and throws naming the first one missing.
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

public final class WheelCircumferenceActivityBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final RecyclerView wcaRecyclerView;

  @NonNull
  public final UIAppBarLayout wcaToolbar;

  private WheelCircumferenceActivityBinding(@NonNull CoordinatorLayout rootView,
      @NonNull RecyclerView wcaRecyclerView, @NonNull UIAppBarLayout wcaToolbar) {
    this.rootView = rootView;
    this.wcaRecyclerView = wcaRecyclerView;
    this.wcaToolbar = wcaToolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WheelCircumferenceActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WheelCircumferenceActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the root, not parent, comes back; attaching is done separately
    // below.
    View root = inflater.inflate(R.layout.wheel_circumference_activity, parent, false);
    if (attachToParent) {
      // NullPointerException here when attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WheelCircumferenceActivityBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Both lookups set id first; if wca_recyclerView is missing, the break happens with that id
    // and wca_toolbar is never searched.
    missingId: {
      id = R.id.wca_recyclerView;
      // Only children of rootView are searched; a root that is not a ViewGroup gives null and so
      // fails on this first id.
      RecyclerView wcaRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (wcaRecyclerView == null) {
        break missingId;
      }

      id = R.id.wca_toolbar;
      UIAppBarLayout wcaToolbar = ViewBindings.findChildViewById(rootView, id);
      if (wcaToolbar == null) {
        break missingId;
      }

      // ClassCastException if the root is not a CoordinatorLayout.
      return new WheelCircumferenceActivityBinding((CoordinatorLayout) rootView, wcaRecyclerView,
          wcaToolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
