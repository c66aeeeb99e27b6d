/*
 * Collects the seven child views of the device_details_remote_devices_fragment layout into typed
 * final fields beside a LinearLayout root. inflate builds the view tree and passes its root to
 * bind. bind resolves each id in declaration order and throws with the resource name of the first
 * id that has no matching view. Otherwise it calls the private constructor, so no binding ever
 * holds a null view, and callers can use every field without a null check.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.wsm.R;
import com.ralrevio.wsm.ui.view.KickrRemoteItem;
import com.ralrevio.wsm.ui.view.KickrRollrPmItem;
import com.ralrevio.wsm.ui.view.UIItemHeader;

/**
 * Field values are fixed by bind at construction; the private constructor keeps any other code
 * from building a binding with views that were never looked up.
 */
public final class DeviceDetailsRemoteDevicesFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final UIItemHeader ddrdfKickrPowerMeterHeader;

  @NonNull
  public final KickrRollrPmItem ddrdfKickrPowerMeterItem;

  @NonNull
  public final KickrRemoteItem ddrdfSensorDircon;

  @NonNull
  public final LinearLayout ddrdfSensorDirconContainer;

  @NonNull
  public final KickrRemoteItem ddrdfSensorKickrClimb;

  @NonNull
  public final LinearLayout ddrdfSensorKickrClimbContainer;

  @NonNull
  public final LinearLayout ddrdfSensorPowerMeter;

  private DeviceDetailsRemoteDevicesFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull UIItemHeader ddrdfKickrPowerMeterHeader,
      @NonNull KickrRollrPmItem ddrdfKickrPowerMeterItem,
      @NonNull KickrRemoteItem ddrdfSensorDircon,
      @NonNull LinearLayout ddrdfSensorDirconContainer,
      @NonNull KickrRemoteItem ddrdfSensorKickrClimb,
      @NonNull LinearLayout ddrdfSensorKickrClimbContainer,
      @NonNull LinearLayout ddrdfSensorPowerMeter) {
    this.rootView = rootView;
    this.ddrdfKickrPowerMeterHeader = ddrdfKickrPowerMeterHeader;
    this.ddrdfKickrPowerMeterItem = ddrdfKickrPowerMeterItem;
    this.ddrdfSensorDircon = ddrdfSensorDircon;
    this.ddrdfSensorDirconContainer = ddrdfSensorDirconContainer;
    this.ddrdfSensorKickrClimb = ddrdfSensorKickrClimb;
    this.ddrdfSensorKickrClimbContainer = ddrdfSensorKickrClimbContainer;
    this.ddrdfSensorPowerMeter = ddrdfSensorPowerMeter;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceDetailsRemoteDevicesFragmentBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment, so the returned root is detached and carries
    // no parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeviceDetailsRemoteDevicesFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not forwarded to the inflater; attaching is done by hand below, so the
    // returned root is always the inflated layout root rather than the parent.
    View root = inflater.inflate(R.layout.device_details_remote_devices_fragment, parent, false);
    // A true attachToParent with a null parent ends in a NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceDetailsRemoteDevicesFragmentBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // Lookups run in this order and the first null wins. For example, with the header and power
      // meter item present but ddrdf_sensor_dircon absent, the break leaves id at
      // R.id.ddrdf_sensor_dircon, and the error names that id.
      id = R.id.ddrdf_kickr_power_meter_header;
      UIItemHeader ddrdfKickrPowerMeterHeader = ViewBindings.findChildViewById(rootView, id);
      if (ddrdfKickrPowerMeterHeader == null) {
        break missingId;
      }

      id = R.id.ddrdf_kickr_power_meter_item;
      KickrRollrPmItem ddrdfKickrPowerMeterItem = ViewBindings.findChildViewById(rootView, id);
      if (ddrdfKickrPowerMeterItem == null) {
        break missingId;
      }

      id = R.id.ddrdf_sensor_dircon;
      // Two ids resolve to KickrRemoteItem. The lookup matches by id only, and the assignment's
      // cast checks the class, so a view of another class here throws ClassCastException rather
      // than being reported as missing.
      KickrRemoteItem ddrdfSensorDircon = ViewBindings.findChildViewById(rootView, id);
      if (ddrdfSensorDircon == null) {
        break missingId;
      }

      id = R.id.ddrdf_sensor_dircon_container;
      LinearLayout ddrdfSensorDirconContainer = ViewBindings.findChildViewById(rootView, id);
      if (ddrdfSensorDirconContainer == null) {
        break missingId;
      }

      id = R.id.ddrdf_sensor_kickr_climb;
      KickrRemoteItem ddrdfSensorKickrClimb = ViewBindings.findChildViewById(rootView, id);
      if (ddrdfSensorKickrClimb == null) {
        break missingId;
      }

      id = R.id.ddrdf_sensor_kickr_climb_container;
      LinearLayout ddrdfSensorKickrClimbContainer = ViewBindings.findChildViewById(rootView, id);
      if (ddrdfSensorKickrClimbContainer == null) {
        break missingId;
      }

      id = R.id.ddrdf_sensor_power_meter;
      // Typed as a plain LinearLayout, unlike the KickrRollrPmItem found under
      // ddrdf_kickr_power_meter_item.
      LinearLayout ddrdfSensorPowerMeter = ViewBindings.findChildViewById(rootView, id);
      if (ddrdfSensorPowerMeter == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeed. The cast requires a LinearLayout root and
      // throws ClassCastException otherwise.
      return new DeviceDetailsRemoteDevicesFragmentBinding((LinearLayout) rootView,
          ddrdfKickrPowerMeterHeader, ddrdfKickrPowerMeterItem, ddrdfSensorDircon,
          ddrdfSensorDirconContainer, ddrdfSensorKickrClimb, ddrdfSensorKickrClimbContainer,
          ddrdfSensorPowerMeter);
    }
    // getResourceName converts the id saved before the break into a package:id/entry name for the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
