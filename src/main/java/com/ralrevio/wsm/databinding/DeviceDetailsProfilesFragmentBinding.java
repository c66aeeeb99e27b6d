/*
 * Binds the three child views of the device_details_profiles_fragment layout into final fields of
 * a binding rooted at a LinearLayout. inflate builds the tree and delegates to bind. bind checks
 * the capabilities view, the workout profiles view and its container in that order. It builds the
 * binding only when all three are found, and otherwise throws naming the first missing id.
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
import com.ralrevio.wsm.ui.view.DeviceDetailsCapabilitiesView;
import com.ralrevio.wsm.ui.view.UIItemActionIcons;

public final class DeviceDetailsProfilesFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final DeviceDetailsCapabilitiesView ddpfSensorCapabilities;

  @NonNull
  public final UIItemActionIcons ddpfSensorWorkoutProfiles;

  @NonNull
  public final LinearLayout ddpfSensorWorkoutProfilesContainer;

  private DeviceDetailsProfilesFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull DeviceDetailsCapabilitiesView ddpfSensorCapabilities,
      @NonNull UIItemActionIcons ddpfSensorWorkoutProfiles,
      @NonNull LinearLayout ddpfSensorWorkoutProfilesContainer) {
    this.rootView = rootView;
    this.ddpfSensorCapabilities = ddpfSensorCapabilities;
    this.ddpfSensorWorkoutProfiles = ddpfSensorWorkoutProfiles;
    this.ddpfSensorWorkoutProfilesContainer = ddpfSensorWorkoutProfilesContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceDetailsProfilesFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's layout params from the layout file are not applied, and the
    // caller must attach the root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeviceDetailsProfilesFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching still produces layout params for that parent; the
    // addView below runs only on request, and then parent must not be null.
    View root = inflater.inflate(R.layout.device_details_profiles_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceDetailsProfilesFragmentBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // The check order decides which id is reported. If both workout profile views are absent but
      // capabilities is present, the message names ddpf_sensor_workout_profiles.
      id = R.id.ddpf_sensor_capabilities;
      DeviceDetailsCapabilitiesView ddpfSensorCapabilities = ViewBindings.findChildViewById(rootView, id);
      if (ddpfSensorCapabilities == null) {
        break missingId;
      }

      id = R.id.ddpf_sensor_workout_profiles;
      UIItemActionIcons ddpfSensorWorkoutProfiles = ViewBindings.findChildViewById(rootView, id);
      if (ddpfSensorWorkoutProfiles == null) {
        break missingId;
      }

      id = R.id.ddpf_sensor_workout_profiles_container;
      LinearLayout ddpfSensorWorkoutProfilesContainer = ViewBindings.findChildViewById(rootView, id);
      if (ddpfSensorWorkoutProfilesContainer == null) {
        break missingId;
      }

      // The cast throws ClassCastException if bind is given a root that is not a LinearLayout.
      return new DeviceDetailsProfilesFragmentBinding((LinearLayout) rootView,
          ddpfSensorCapabilities, ddpfSensorWorkoutProfiles, ddpfSensorWorkoutProfilesContainer);
    }
    // The id still holds the value set just before the failed lookup; it is turned into its
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
