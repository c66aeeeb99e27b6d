/*
 * Binds the add_device_activity layout to typed fields: a CoordinatorLayout root, a fragment
 * container and an app bar. inflate builds the view tree without attaching it, optionally adds it
 * to the parent, then hands it to bind. bind looks up each required child by id and throws if any
 * is absent.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.wsm.R;
import com.ralrevio.wsm.ui.view.UIAppBarLayout;

public final class AddDeviceActivityBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FragmentContainerView adaFragmentContainerView;

  @NonNull
  public final UIAppBarLayout adaToolbar;

  private AddDeviceActivityBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FragmentContainerView adaFragmentContainerView,
      @NonNull UIAppBarLayout adaToolbar) {
    this.rootView = rootView;
    this.adaFragmentContainerView = adaFragmentContainerView;
    this.adaToolbar = adaToolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddDeviceActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddDeviceActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attach false so it supplies only layout parameters; attaching is
    // done separately below. With attachToParent true, parent must be non-null.
    View root = inflater.inflate(R.layout.add_device_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddDeviceActivityBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the id being looked up, so after a break it names the view that was not
    // found.
    missingId: {
      id = R.id.ada_fragment_container_view;
      FragmentContainerView adaFragmentContainerView = ViewBindings.findChildViewById(rootView, id);
      if (adaFragmentContainerView == null) {
        break missingId;
      }

      id = R.id.ada_toolbar;
      UIAppBarLayout adaToolbar = ViewBindings.findChildViewById(rootView, id);
      if (adaToolbar == null) {
        break missingId;
      }

      // The layout's root must be a CoordinatorLayout, or this cast throws ClassCastException.
      return new AddDeviceActivityBinding((CoordinatorLayout) rootView, adaFragmentContainerView,
          adaToolbar);
    }
    // The error message shows the resource name of the missing view rather than its number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
