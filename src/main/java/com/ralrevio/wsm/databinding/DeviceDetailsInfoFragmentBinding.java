/*
 * Gives typed access to the views of the device_details_info_fragment layout, so callers use
 * fields instead of looking views up by id. Both inflate overloads build the view tree and pass
 * its root to bind. bind finds each of the eight child views by id and only then calls the private
 * constructor, so every field is non-null once an instance exists. If a child is missing, the
 * lookup stops at the first absent id and throws rather than returning a partly filled binding.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.wsm.R;
import com.ralrevio.wsm.ui.view.UIButton;
import com.ralrevio.wsm.ui.view.UIDeviceDetailItem;
import com.ralrevio.wsm.ui.view.UIItemActionDetail;

/**
 * Instances come only from bind, because the constructor is private, and the fields never change
 * after construction.
 */
public final class DeviceDetailsInfoFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final UIItemActionDetail ddifCrankLength;

  @NonNull
  public final UIDeviceDetailItem ddifRemoteDesc;

  @NonNull
  public final UIDeviceDetailItem ddifSensorDesc;

  @NonNull
  public final AppCompatImageView ddifSensorImg;

  @NonNull
  public final EditText ddifSensorName;

  @NonNull
  public final UIButton ddifSensorSaveToProfile;

  @NonNull
  public final UIButton ddifSensorUpdateFirmware;

  @NonNull
  public final ConstraintLayout ddifSensorUpdateFirmwareContainer;

  private DeviceDetailsInfoFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull UIItemActionDetail ddifCrankLength, @NonNull UIDeviceDetailItem ddifRemoteDesc,
      @NonNull UIDeviceDetailItem ddifSensorDesc, @NonNull AppCompatImageView ddifSensorImg,
      @NonNull EditText ddifSensorName, @NonNull UIButton ddifSensorSaveToProfile,
      @NonNull UIButton ddifSensorUpdateFirmware,
      @NonNull ConstraintLayout ddifSensorUpdateFirmwareContainer) {
    this.rootView = rootView;
    this.ddifCrankLength = ddifCrankLength;
    this.ddifRemoteDesc = ddifRemoteDesc;
    this.ddifSensorDesc = ddifSensorDesc;
    this.ddifSensorImg = ddifSensorImg;
    this.ddifSensorName = ddifSensorName;
    this.ddifSensorSaveToProfile = ddifSensorSaveToProfile;
    this.ddifSensorUpdateFirmware = ddifSensorUpdateFirmware;
    this.ddifSensorUpdateFirmwareContainer = ddifSensorUpdateFirmwareContainer;
  }

  /**
   * Returns the same view that was passed to bind, typed as the LinearLayout it was cast to there.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceDetailsInfoFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container type to build layout params for, so the root's
    // layout width and height attributes are not applied and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeviceDetailsInfoFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach forced to false still gives the root layout params suited to that
    // parent's type, while the addView below decides attachment separately.
    View root = inflater.inflate(R.layout.device_details_info_fragment, parent, false);
    // A true attachToParent requires a non-null parent; with a null parent, addView is called on
    // null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceDetailsInfoFragmentBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // Ids are checked in this fixed order, so when several are missing the earliest one is
      // reported. For example, if crank length is found and remote desc is not, id holds
      // R.id.ddif_remote_desc when the break runs.
      id = R.id.ddif_crank_length;
      // findChildViewById is generic, so the result is cast to UIItemActionDetail on assignment. A
      // view of another class under this id throws ClassCastException instead of taking the
      // missing-id path.
      UIItemActionDetail ddifCrankLength = ViewBindings.findChildViewById(rootView, id);
      if (ddifCrankLength == null) {
        break missingId;
      }

      id = R.id.ddif_remote_desc;
      UIDeviceDetailItem ddifRemoteDesc = ViewBindings.findChildViewById(rootView, id);
      if (ddifRemoteDesc == null) {
        break missingId;
      }

      id = R.id.ddif_sensor_desc;
      UIDeviceDetailItem ddifSensorDesc = ViewBindings.findChildViewById(rootView, id);
      if (ddifSensorDesc == null) {
        break missingId;
      }

      id = R.id.ddif_sensor_img;
      AppCompatImageView ddifSensorImg = ViewBindings.findChildViewById(rootView, id);
      if (ddifSensorImg == null) {
        break missingId;
      }

      id = R.id.ddif_sensor_name;
      EditText ddifSensorName = ViewBindings.findChildViewById(rootView, id);
      if (ddifSensorName == null) {
        break missingId;
      }

      id = R.id.ddif_sensor_save_to_profile;
      UIButton ddifSensorSaveToProfile = ViewBindings.findChildViewById(rootView, id);
      if (ddifSensorSaveToProfile == null) {
        break missingId;
      }

      id = R.id.ddif_sensor_update_firmware;
      UIButton ddifSensorUpdateFirmware = ViewBindings.findChildViewById(rootView, id);
      if (ddifSensorUpdateFirmware == null) {
        break missingId;
      }

      id = R.id.ddif_sensor_update_firmware_container;
      ConstraintLayout ddifSensorUpdateFirmwareContainer = ViewBindings.findChildViewById(rootView, id);
      if (ddifSensorUpdateFirmwareContainer == null) {
        break missingId;
      }

      // The cast requires the root handed to bind to be a LinearLayout; any other root type fails
      // here with ClassCastException.
      return new DeviceDetailsInfoFragmentBinding((LinearLayout) rootView, ddifCrankLength,
          ddifRemoteDesc, ddifSensorDesc, ddifSensorImg, ddifSensorName, ddifSensorSaveToProfile,
          ddifSensorUpdateFirmware, ddifSensorUpdateFirmwareContainer);
    }
    // Reached only through a break. getResourceName turns the numeric id into a readable name of
    // the form package:id/entry for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
