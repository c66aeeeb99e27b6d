/*
 * Binds the views of the device_info_activity layout to typed fields under a CoordinatorLayout
 * root. Both inflate overloads funnel into bind, which resolves fourteen required child views by
 * ID in a fixed order. It then passes them with the root to the private constructor. Nothing is
 * stored beyond these references, and getRoot returns the root view. If any ID is not found under
 * the root, bind throws an exception naming that ID rather than returning a binding.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.wsm.R;
import com.ralrevio.wsm.ui.view.UIAppBarLayout;
import com.ralrevio.wsm.ui.view.UIItemDetail;
import com.ralrevio.wsm.ui.view.UIItemHeader;

public final class DeviceInfoActivityBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final UIItemDetail diaAntId;

  @NonNull
  public final UIItemDetail diaFirmwareVersion;

  @NonNull
  public final UIItemDetail diaFullName;

  @NonNull
  public final UIItemDetail diaHardwareVersion;

  @NonNull
  public final UIItemHeader diaLocalSensorHeader;

  /**
   * Typed as a plain View, so whatever view class carries this ID is accepted; the same holds for
   * diaRemoteSensorHeaderSpacer.
   */
  @NonNull
  public final View diaLocalSensorHeaderSpacer;

  @NonNull
  public final UIItemDetail diaRegistration;

  @NonNull
  public final UIItemDetail diaRemoteFirmwareVersion;

  @NonNull
  public final UIItemDetail diaRemoteHardwareVersion;

  @NonNull
  public final UIItemHeader diaRemoteSensorHeader;

  @NonNull
  public final View diaRemoteSensorHeaderSpacer;

  @NonNull
  public final UIItemDetail diaRemoteSerial;

  @NonNull
  public final UIItemDetail diaSerial;

  @NonNull
  public final UIAppBarLayout diaToolbar;

  /**
   * Only bind calls this, and only once all fourteen views were found, so no field is ever left
   * null.
   */
  private DeviceInfoActivityBinding(@NonNull CoordinatorLayout rootView,
      @NonNull UIItemDetail diaAntId, @NonNull UIItemDetail diaFirmwareVersion,
      @NonNull UIItemDetail diaFullName, @NonNull UIItemDetail diaHardwareVersion,
      @NonNull UIItemHeader diaLocalSensorHeader, @NonNull View diaLocalSensorHeaderSpacer,
      @NonNull UIItemDetail diaRegistration, @NonNull UIItemDetail diaRemoteFirmwareVersion,
      @NonNull UIItemDetail diaRemoteHardwareVersion, @NonNull UIItemHeader diaRemoteSensorHeader,
      @NonNull View diaRemoteSensorHeaderSpacer, @NonNull UIItemDetail diaRemoteSerial,
      @NonNull UIItemDetail diaSerial, @NonNull UIAppBarLayout diaToolbar) {
    this.rootView = rootView;
    this.diaAntId = diaAntId;
    this.diaFirmwareVersion = diaFirmwareVersion;
    this.diaFullName = diaFullName;
    this.diaHardwareVersion = diaHardwareVersion;
    this.diaLocalSensorHeader = diaLocalSensorHeader;
    this.diaLocalSensorHeaderSpacer = diaLocalSensorHeaderSpacer;
    this.diaRegistration = diaRegistration;
    this.diaRemoteFirmwareVersion = diaRemoteFirmwareVersion;
    this.diaRemoteHardwareVersion = diaRemoteHardwareVersion;
    this.diaRemoteSensorHeader = diaRemoteSensorHeader;
    this.diaRemoteSensorHeaderSpacer = diaRemoteSensorHeaderSpacer;
    this.diaRemoteSerial = diaRemoteSerial;
    this.diaSerial = diaSerial;
    this.diaToolbar = diaToolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceInfoActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attachment; attaching the returned root to the screen is up to the
    // caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeviceInfoActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only informs layout params here. Attachment happens through the explicit addView
    // below, so the view handed to bind is always the layout's own root.
    View root = inflater.inflate(R.layout.device_info_activity, parent, false);
    // Calling with attachToParent true and a null parent fails at addView, so the two arguments
    // must agree.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceInfoActivityBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing view.
    int id;
    // A break exits with id still set to the failed lookup. If dia_registration is missing, the
    // six lookups before it succeed, id is left at R.id.dia_registration, and none of the remote
    // views are searched.
    missingId: {
      id = R.id.dia_ant_id;
      // Searches the descendants of rootView; null means the layout has no view with this ID.
      UIItemDetail diaAntId = ViewBindings.findChildViewById(rootView, id);
      if (diaAntId == null) {
        break missingId;
      }

      id = R.id.dia_firmware_version;
      UIItemDetail diaFirmwareVersion = ViewBindings.findChildViewById(rootView, id);
      if (diaFirmwareVersion == null) {
        break missingId;
      }

      id = R.id.dia_full_name;
      UIItemDetail diaFullName = ViewBindings.findChildViewById(rootView, id);
      if (diaFullName == null) {
        break missingId;
      }

      id = R.id.dia_hardware_version;
      UIItemDetail diaHardwareVersion = ViewBindings.findChildViewById(rootView, id);
      if (diaHardwareVersion == null) {
        break missingId;
      }

      id = R.id.dia_local_sensor_header;
      UIItemHeader diaLocalSensorHeader = ViewBindings.findChildViewById(rootView, id);
      if (diaLocalSensorHeader == null) {
        break missingId;
      }

      id = R.id.dia_local_sensor_header_spacer;
      View diaLocalSensorHeaderSpacer = ViewBindings.findChildViewById(rootView, id);
      if (diaLocalSensorHeaderSpacer == null) {
        break missingId;
      }

      id = R.id.dia_registration;
      UIItemDetail diaRegistration = ViewBindings.findChildViewById(rootView, id);
      if (diaRegistration == null) {
        break missingId;
      }

      id = R.id.dia_remote_firmware_version;
      UIItemDetail diaRemoteFirmwareVersion = ViewBindings.findChildViewById(rootView, id);
      if (diaRemoteFirmwareVersion == null) {
        break missingId;
      }

      id = R.id.dia_remote_hardware_version;
      UIItemDetail diaRemoteHardwareVersion = ViewBindings.findChildViewById(rootView, id);
      if (diaRemoteHardwareVersion == null) {
        break missingId;
      }

      id = R.id.dia_remote_sensor_header;
      UIItemHeader diaRemoteSensorHeader = ViewBindings.findChildViewById(rootView, id);
      if (diaRemoteSensorHeader == null) {
        break missingId;
      }

      id = R.id.dia_remote_sensor_header_spacer;
      View diaRemoteSensorHeaderSpacer = ViewBindings.findChildViewById(rootView, id);
      if (diaRemoteSensorHeaderSpacer == null) {
        break missingId;
      }

      id = R.id.dia_remote_serial;
      UIItemDetail diaRemoteSerial = ViewBindings.findChildViewById(rootView, id);
      if (diaRemoteSerial == null) {
        break missingId;
      }

      id = R.id.dia_serial;
      UIItemDetail diaSerial = ViewBindings.findChildViewById(rootView, id);
      if (diaSerial == null) {
        break missingId;
      }

      id = R.id.dia_toolbar;
      UIAppBarLayout diaToolbar = ViewBindings.findChildViewById(rootView, id);
      if (diaToolbar == null) {
        break missingId;
      }

      // The root is cast to CoordinatorLayout, so binding a view of another type throws
      // ClassCastException even when every child was found.
      return new DeviceInfoActivityBinding((CoordinatorLayout) rootView, diaAntId,
          diaFirmwareVersion, diaFullName, diaHardwareVersion, diaLocalSensorHeader,
          diaLocalSensorHeaderSpacer, diaRegistration, diaRemoteFirmwareVersion,
          diaRemoteHardwareVersion, diaRemoteSensorHeader, diaRemoteSensorHeaderSpacer,
          diaRemoteSerial, diaSerial, diaToolbar);
    }
    // Converts the ID recorded at the failed step into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
