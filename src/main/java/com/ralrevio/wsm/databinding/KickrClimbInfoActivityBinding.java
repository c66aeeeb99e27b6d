/*
 * Binds an info screen layout rooted at a CoordinatorLayout and exposes twelve child views: seven
 * UIItemDetail rows, two LinearLayouts, a UIDeviceDetailItem, a UIAppBarLayout and a UIButton. The
 * inflate overloads build the tree and pass its root to bind. bind resolves all twelve children by
 * ID in a fixed order and calls the private constructor only after every lookup succeeds. Every
 * field is final and set once, so a binding cannot later point at a different view, and working
 * with a fresh root needs a new bind call.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.wsm.R;
import com.ralrevio.wsm.ui.view.UIAppBarLayout;
import com.ralrevio.wsm.ui.view.UIButton;
import com.ralrevio.wsm.ui.view.UIDeviceDetailItem;
import com.ralrevio.wsm.ui.view.UIItemDetail;

public final class KickrClimbInfoActivityBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Like every child field, this is non-null once the binding exists, because bind throws rather
   * than leave any field null.
   */
  @NonNull
  public final UIItemDetail kciaAntId;

  /**
   * This LinearLayout and kcia_ant_id are looked up separately by their own IDs, so each must be
   * present under the root.
   */
  @NonNull
  public final LinearLayout kciaAntIdLayout;

  @NonNull
  public final UIItemDetail kciaFirmwateVersion;

  @NonNull
  public final UIItemDetail kciaHubHeight;

  @NonNull
  public final UIItemDetail kciaMaximumTilt;

  @NonNull
  public final UIItemDetail kciaMinimumTilt;

  @NonNull
  public final UIItemDetail kciaRegistration;

  @NonNull
  public final UIDeviceDetailItem kciaSensorDesc;

  @NonNull
  public final LinearLayout kciaSensorLayout;

  @NonNull
  public final UIItemDetail kciaSerial;

  @NonNull
  public final UIAppBarLayout kciaToolbar;

  @NonNull
  public final UIButton kciaUpdateFirmware;

  /**
   * Only bind calls this constructor, and only after every argument has been found, so no
   * parameter reaches it as null.
   */
  private KickrClimbInfoActivityBinding(@NonNull CoordinatorLayout rootView,
      @NonNull UIItemDetail kciaAntId, @NonNull LinearLayout kciaAntIdLayout,
      @NonNull UIItemDetail kciaFirmwateVersion, @NonNull UIItemDetail kciaHubHeight,
      @NonNull UIItemDetail kciaMaximumTilt, @NonNull UIItemDetail kciaMinimumTilt,
      @NonNull UIItemDetail kciaRegistration, @NonNull UIDeviceDetailItem kciaSensorDesc,
      @NonNull LinearLayout kciaSensorLayout, @NonNull UIItemDetail kciaSerial,
      @NonNull UIAppBarLayout kciaToolbar, @NonNull UIButton kciaUpdateFirmware) {
    this.rootView = rootView;
    this.kciaAntId = kciaAntId;
    this.kciaAntIdLayout = kciaAntIdLayout;
    this.kciaFirmwateVersion = kciaFirmwateVersion;
    this.kciaHubHeight = kciaHubHeight;
    this.kciaMaximumTilt = kciaMaximumTilt;
    this.kciaMinimumTilt = kciaMinimumTilt;
    this.kciaRegistration = kciaRegistration;
    this.kciaSensorDesc = kciaSensorDesc;
    this.kciaSensorLayout = kciaSensorLayout;
    this.kciaSerial = kciaSerial;
    this.kciaToolbar = kciaToolbar;
    this.kciaUpdateFirmware = kciaUpdateFirmware;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KickrClimbInfoActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attach; the caller must add getRoot() to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KickrClimbInfoActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the CoordinatorLayout itself, which bind needs;
    // true would make it return parent instead.
    View root = inflater.inflate(R.layout.kickr_climb_info_activity, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KickrClimbInfoActivityBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    // The checks run in the order the fields are declared, so the first absent ID in that order is
    // the one reported. If kcia_serial and kcia_toolbar are both missing, id holds
    // R.id.kcia_serial when the break fires and the toolbar is never looked up.
    missingId: {
      id = R.id.kcia_ant_id;
      UIItemDetail kciaAntId = ViewBindings.findChildViewById(rootView, id);
      if (kciaAntId == null) {
        break missingId;
      }

      id = R.id.kcia_ant_id_layout;
      LinearLayout kciaAntIdLayout = ViewBindings.findChildViewById(rootView, id);
      if (kciaAntIdLayout == null) {
        break missingId;
      }

      id = R.id.kcia_firmwate_version;
      UIItemDetail kciaFirmwateVersion = ViewBindings.findChildViewById(rootView, id);
      if (kciaFirmwateVersion == null) {
        break missingId;
      }

      id = R.id.kcia_hub_height;
      UIItemDetail kciaHubHeight = ViewBindings.findChildViewById(rootView, id);
      if (kciaHubHeight == null) {
        break missingId;
      }

      id = R.id.kcia_maximum_tilt;
      UIItemDetail kciaMaximumTilt = ViewBindings.findChildViewById(rootView, id);
      if (kciaMaximumTilt == null) {
        break missingId;
      }

      id = R.id.kcia_minimum_tilt;
      UIItemDetail kciaMinimumTilt = ViewBindings.findChildViewById(rootView, id);
      if (kciaMinimumTilt == null) {
        break missingId;
      }

      id = R.id.kcia_registration;
      UIItemDetail kciaRegistration = ViewBindings.findChildViewById(rootView, id);
      if (kciaRegistration == null) {
        break missingId;
      }

      id = R.id.kcia_sensor_desc;
      UIDeviceDetailItem kciaSensorDesc = ViewBindings.findChildViewById(rootView, id);
      if (kciaSensorDesc == null) {
        break missingId;
      }

      id = R.id.kcia_sensor_layout;
      LinearLayout kciaSensorLayout = ViewBindings.findChildViewById(rootView, id);
      if (kciaSensorLayout == null) {
        break missingId;
      }

      id = R.id.kcia_serial;
      UIItemDetail kciaSerial = ViewBindings.findChildViewById(rootView, id);
      if (kciaSerial == null) {
        break missingId;
      }

      id = R.id.kcia_toolbar;
      UIAppBarLayout kciaToolbar = ViewBindings.findChildViewById(rootView, id);
      if (kciaToolbar == null) {
        break missingId;
      }

      // This is the last lookup, and a missing button still fails the whole bind even when the
      // other eleven views were found.
      id = R.id.kcia_update_firmware;
      UIButton kciaUpdateFirmware = ViewBindings.findChildViewById(rootView, id);
      if (kciaUpdateFirmware == null) {
        break missingId;
      }

      // The root is cast only after all lookups, so a root of the wrong type passes the ID checks
      // and only then throws ClassCastException.
      return new KickrClimbInfoActivityBinding((CoordinatorLayout) rootView, kciaAntId,
          kciaAntIdLayout, kciaFirmwateVersion, kciaHubHeight, kciaMaximumTilt, kciaMinimumTilt,
          kciaRegistration, kciaSensorDesc, kciaSensorLayout, kciaSerial, kciaToolbar,
          kciaUpdateFirmware);
    }
    // Reached only by a break, so id is always one of the twelve IDs above, and its
    // package:id/name form goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
