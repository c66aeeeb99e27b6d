/*
 * Wraps the kickr_dircon_info_activity layout in a typed holder so callers reach its fourteen
 * child views as final fields instead of looking each one up by id. Either inflate overload builds
 * the view tree and hands it to bind. bind looks up every child by id, stops at the first one
 * absent, and otherwise passes them all with the root to the private constructor. The fields are
 * final and set once, so the holder never re-queries the tree.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.wsm.R;
import com.ralrevio.wsm.ui.view.UIAppBarLayout;
import com.ralrevio.wsm.ui.view.UIButton;
import com.ralrevio.wsm.ui.view.UIHealthCheckDetailView;
import com.ralrevio.wsm.ui.view.UIItemDetail;

/**
 * The constructor is private and bind is its only caller, so every instance has all fields
 * non-null.
 */
public final class KickrDirconInfoActivityBinding implements ViewBinding {
  /**
   * Exposed through getRoot; bind casts the supplied root to CoordinatorLayout, so a tree topped
   * by any other view type fails with a ClassCastException.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final UIItemDetail kdiaFirmwareVersion;

  @NonNull
  public final UIItemDetail kdiaHardwareVersion;

  @NonNull
  public final ConstraintLayout kdiaHeader;

  @NonNull
  public final UIHealthCheckDetailView kdiaHealthcheckStatus;

  @NonNull
  public final UIItemDetail kdiaHostname;

  @NonNull
  public final UIItemDetail kdiaIpAddress;

  @NonNull
  public final UIItemDetail kdiaMacAddress;

  @NonNull
  public final UIItemDetail kdiaRegistration;

  @NonNull
  public final LinearLayout kdiaRegistrationLayout;

  @NonNull
  public final LinearLayout kdiaSensorLayout;

  @NonNull
  public final UIItemDetail kdiaSerial;

  @NonNull
  public final UIAppBarLayout kdiaToolbar;

  @NonNull
  public final UIButton kdiaUpdateFirmware;

  @NonNull
  public final AppCompatImageView kdiaUpdateFirmwareIcon;

  /**
   * Stores the references as given without checking them, because bind has already rejected every
   * null.
   */
  private KickrDirconInfoActivityBinding(@NonNull CoordinatorLayout rootView,
      @NonNull UIItemDetail kdiaFirmwareVersion, @NonNull UIItemDetail kdiaHardwareVersion,
      @NonNull ConstraintLayout kdiaHeader,
      @NonNull UIHealthCheckDetailView kdiaHealthcheckStatus, @NonNull UIItemDetail kdiaHostname,
      @NonNull UIItemDetail kdiaIpAddress, @NonNull UIItemDetail kdiaMacAddress,
      @NonNull UIItemDetail kdiaRegistration, @NonNull LinearLayout kdiaRegistrationLayout,
      @NonNull LinearLayout kdiaSensorLayout, @NonNull UIItemDetail kdiaSerial,
      @NonNull UIAppBarLayout kdiaToolbar, @NonNull UIButton kdiaUpdateFirmware,
      @NonNull AppCompatImageView kdiaUpdateFirmwareIcon) {
    this.rootView = rootView;
    this.kdiaFirmwareVersion = kdiaFirmwareVersion;
    this.kdiaHardwareVersion = kdiaHardwareVersion;
    this.kdiaHeader = kdiaHeader;
    this.kdiaHealthcheckStatus = kdiaHealthcheckStatus;
    this.kdiaHostname = kdiaHostname;
    this.kdiaIpAddress = kdiaIpAddress;
    this.kdiaMacAddress = kdiaMacAddress;
    this.kdiaRegistration = kdiaRegistration;
    this.kdiaRegistrationLayout = kdiaRegistrationLayout;
    this.kdiaSensorLayout = kdiaSensorLayout;
    this.kdiaSerial = kdiaSerial;
    this.kdiaToolbar = kdiaToolbar;
    this.kdiaUpdateFirmware = kdiaUpdateFirmware;
    this.kdiaUpdateFirmwareIcon = kdiaUpdateFirmwareIcon;
  }

  /**
   * Returns the same object bind received, meeting the ViewBinding contract so generic code can
   * reach the top of the tree.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so layout params from the root's XML are not resolved against any
   * container and the view is not attached anywhere.
   */
  @NonNull
  public static KickrDirconInfoActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KickrDirconInfoActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false to the inflater. With true, the inflater would return the parent rather
    // than the layout's own root. Passing parent still lets the root's layout params be built for
    // that container.
    View root = inflater.inflate(R.layout.kickr_dircon_info_activity, parent, false);
    // Attaching is done by hand here, appending root as the parent's last child. parent must be
    // non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after the attach, so if a view is missing, the exception comes once root is
    // already inside the parent.
    return bind(root);
  }

  /**
   * Also binds a tree inflated elsewhere, as long as it holds every id below and its top view is a
   * CoordinatorLayout.
   */
  @NonNull
  public static KickrDirconInfoActivityBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    // Each failed lookup jumps straight to the shared error code after the block. id always holds
    // the id last tried, which is the one reported.
    missingId: {
      // Lookups run in a fixed order, so only the first missing view in this order is named. For
      // example, a tree lacking both kdia_header and kdia_serial reports kdia_header.
      id = R.id.kdia_firmware_version;
      UIItemDetail kdiaFirmwareVersion = ViewBindings.findChildViewById(rootView, id);
      if (kdiaFirmwareVersion == null) {
        break missingId;
      }

      id = R.id.kdia_hardware_version;
      UIItemDetail kdiaHardwareVersion = ViewBindings.findChildViewById(rootView, id);
      if (kdiaHardwareVersion == null) {
        break missingId;
      }

      id = R.id.kdia_header;
      ConstraintLayout kdiaHeader = ViewBindings.findChildViewById(rootView, id);
      if (kdiaHeader == null) {
        break missingId;
      }

      id = R.id.kdia_healthcheck_status;
      UIHealthCheckDetailView kdiaHealthcheckStatus = ViewBindings.findChildViewById(rootView, id);
      if (kdiaHealthcheckStatus == null) {
        break missingId;
      }

      id = R.id.kdia_hostname;
      UIItemDetail kdiaHostname = ViewBindings.findChildViewById(rootView, id);
      if (kdiaHostname == null) {
        break missingId;
      }

      id = R.id.kdia_ip_address;
      UIItemDetail kdiaIpAddress = ViewBindings.findChildViewById(rootView, id);
      if (kdiaIpAddress == null) {
        break missingId;
      }

      id = R.id.kdia_mac_address;
      UIItemDetail kdiaMacAddress = ViewBindings.findChildViewById(rootView, id);
      if (kdiaMacAddress == null) {
        break missingId;
      }

      id = R.id.kdia_registration;
      UIItemDetail kdiaRegistration = ViewBindings.findChildViewById(rootView, id);
      if (kdiaRegistration == null) {
        break missingId;
      }

      id = R.id.kdia_registration_layout;
      LinearLayout kdiaRegistrationLayout = ViewBindings.findChildViewById(rootView, id);
      if (kdiaRegistrationLayout == null) {
        break missingId;
      }

      id = R.id.kdia_sensor_layout;
      LinearLayout kdiaSensorLayout = ViewBindings.findChildViewById(rootView, id);
      if (kdiaSensorLayout == null) {
        break missingId;
      }

      id = R.id.kdia_serial;
      UIItemDetail kdiaSerial = ViewBindings.findChildViewById(rootView, id);
      if (kdiaSerial == null) {
        break missingId;
      }

      id = R.id.kdia_toolbar;
      UIAppBarLayout kdiaToolbar = ViewBindings.findChildViewById(rootView, id);
      if (kdiaToolbar == null) {
        break missingId;
      }

      id = R.id.kdia_update_firmware;
      UIButton kdiaUpdateFirmware = ViewBindings.findChildViewById(rootView, id);
      if (kdiaUpdateFirmware == null) {
        break missingId;
      }

      id = R.id.kdia_update_firmware_icon;
      AppCompatImageView kdiaUpdateFirmwareIcon = ViewBindings.findChildViewById(rootView, id);
      if (kdiaUpdateFirmwareIcon == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups succeeded.
      return new KickrDirconInfoActivityBinding((CoordinatorLayout) rootView, kdiaFirmwareVersion,
          kdiaHardwareVersion, kdiaHeader, kdiaHealthcheckStatus, kdiaHostname, kdiaIpAddress,
          kdiaMacAddress, kdiaRegistration, kdiaRegistrationLayout, kdiaSensorLayout, kdiaSerial,
          kdiaToolbar, kdiaUpdateFirmware, kdiaUpdateFirmwareIcon);
    }
    // Turns the numeric id back into its full resource name so the message names the view rather
    // than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // The message ends with a name of the form package:id/kdia_header for whichever view was
    // missing.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
