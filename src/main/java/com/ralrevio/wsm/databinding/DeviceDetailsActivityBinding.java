/*
 * Binds the device_details_activity layout to typed final fields: a CoordinatorLayout root holding
 * six FragmentContainerView slots and a UIAppBarLayout. inflate builds the tree and hands it to
 * bind, and bind can also be called on a root that other code has already inflated. Lookups run in
 * a fixed order and stop at the first absent id. A returned object therefore always has all seven
 * views, and a failure names exactly one view.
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

public final class DeviceDetailsActivityBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FragmentContainerView ddaDeviceBottomActionsFragment;

  @NonNull
  public final FragmentContainerView ddaDeviceConfigureFragment;

  @NonNull
  public final FragmentContainerView ddaDeviceInfoFragment;

  @NonNull
  public final FragmentContainerView ddaDeviceProfilesFragment;

  @NonNull
  public final FragmentContainerView ddaDeviceRemoteDevicesFragment;

  @NonNull
  public final FragmentContainerView ddaDeviceStatusFragment;

  @NonNull
  public final UIAppBarLayout ddaToolbar;

  /**
   * Called only from bind after all seven lookups have succeeded, so none of its arguments is
   * null.
   */
  private DeviceDetailsActivityBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FragmentContainerView ddaDeviceBottomActionsFragment,
      @NonNull FragmentContainerView ddaDeviceConfigureFragment,
      @NonNull FragmentContainerView ddaDeviceInfoFragment,
      @NonNull FragmentContainerView ddaDeviceProfilesFragment,
      @NonNull FragmentContainerView ddaDeviceRemoteDevicesFragment,
      @NonNull FragmentContainerView ddaDeviceStatusFragment, @NonNull UIAppBarLayout ddaToolbar) {
    this.rootView = rootView;
    this.ddaDeviceBottomActionsFragment = ddaDeviceBottomActionsFragment;
    this.ddaDeviceConfigureFragment = ddaDeviceConfigureFragment;
    this.ddaDeviceInfoFragment = ddaDeviceInfoFragment;
    this.ddaDeviceProfilesFragment = ddaDeviceProfilesFragment;
    this.ddaDeviceRemoteDevicesFragment = ddaDeviceRemoteDevicesFragment;
    this.ddaDeviceStatusFragment = ddaDeviceStatusFragment;
    this.ddaToolbar = ddaToolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceDetailsActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with no parent and no attachment; the caller decides where the returned
    // root goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeviceDetailsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.device_details_activity, parent, false);
    // addView is used instead of letting the inflater attach, so bind always receives the inflated
    // root. Inflating with attach set to true would return the parent instead.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceDetailsActivityBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The first missing id wins. If both the bottom-actions container and the toolbar were
      // absent, id would still equal dda_device_bottom_actions_fragment when the block is left,
      // because the later assignments never run.
      id = R.id.dda_device_bottom_actions_fragment;
      FragmentContainerView ddaDeviceBottomActionsFragment = ViewBindings.findChildViewById(rootView, id);
      if (ddaDeviceBottomActionsFragment == null) {
        break missingId;
      }

      id = R.id.dda_device_configure_fragment;
      FragmentContainerView ddaDeviceConfigureFragment = ViewBindings.findChildViewById(rootView, id);
      if (ddaDeviceConfigureFragment == null) {
        break missingId;
      }

      id = R.id.dda_device_info_fragment;
      FragmentContainerView ddaDeviceInfoFragment = ViewBindings.findChildViewById(rootView, id);
      if (ddaDeviceInfoFragment == null) {
        break missingId;
      }

      id = R.id.dda_device_profiles_fragment;
      FragmentContainerView ddaDeviceProfilesFragment = ViewBindings.findChildViewById(rootView, id);
      if (ddaDeviceProfilesFragment == null) {
        break missingId;
      }

      id = R.id.dda_device_remote_devices_fragment;
      FragmentContainerView ddaDeviceRemoteDevicesFragment = ViewBindings.findChildViewById(rootView, id);
      if (ddaDeviceRemoteDevicesFragment == null) {
        break missingId;
      }

      id = R.id.dda_device_status_fragment;
      FragmentContainerView ddaDeviceStatusFragment = ViewBindings.findChildViewById(rootView, id);
      if (ddaDeviceStatusFragment == null) {
        break missingId;
      }

      id = R.id.dda_toolbar;
      UIAppBarLayout ddaToolbar = ViewBindings.findChildViewById(rootView, id);
      if (ddaToolbar == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root passed to bind is not a CoordinatorLayout,
      // even when every child id was found.
      return new DeviceDetailsActivityBinding((CoordinatorLayout) rootView,
          ddaDeviceBottomActionsFragment, ddaDeviceConfigureFragment, ddaDeviceInfoFragment,
          ddaDeviceProfilesFragment, ddaDeviceRemoteDevicesFragment, ddaDeviceStatusFragment,
          ddaToolbar);
    }
    // getResourceName turns the numeric id into package:type/entry form, such as
    // "com.ralrevio.wsm:id/dda_toolbar", so the error is readable.
    String missingId = rootView.getResources().getResourceName(id);
    // bind throws NullPointerException rather than returning null, which keeps the NonNull
    // contract on its return value.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
