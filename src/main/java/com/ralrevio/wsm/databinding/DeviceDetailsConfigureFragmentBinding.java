/*
 * Holds typed references to the views of the device_details_configure_fragment layout, so callers
 * can reach them without repeating id lookups. A caller either uses an inflate overload, which
 * builds the layout and passes the new root to bind, or calls bind on a view tree that already
 * exists. bind finds each required child by resource id, wraps one included subtree in its own
 * binding, and hands everything to the private constructor, which stores it in final fields. After
 * that the instance never looks views up again, so a view swapped into the tree later is not
 * reflected here.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.wsm.R;
import com.ralrevio.wsm.ui.view.HeadwindDetailLayout;
import com.ralrevio.wsm.ui.view.UIButton;
import com.ralrevio.wsm.ui.view.UIItemAction;
import com.ralrevio.wsm.ui.view.UIItemActionDetail;
import com.ralrevio.wsm.ui.view.UIItemHeader;
import com.ralrevio.wsm.ui.view.UIItemSwitch;
import com.ralrevio.wsm.ui.view.UIItemSwitchLine2;

/**
 * Every public field is final and non-null once an instance exists, because bind refuses to build
 * one when any lookup fails; callers can use the fields without null checks.
 */
public final class DeviceDetailsConfigureFragmentBinding implements ViewBinding {
  /**
   * The top view of the layout, kept private and exposed through getRoot; it is the same object
   * that was passed to bind, cast to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final UIItemAction ddcfKickr20Guides;

  @NonNull
  public final UIButton ddcfKickrBikeCreate;

  @NonNull
  public final AppCompatTextView ddcfKickrBikeDesc;

  @NonNull
  public final UIItemHeader ddcfKickrBikeHeader;

  @NonNull
  public final LinearLayout ddcfKickrBikeMultiple;

  /**
   * Not a view but the nested binding built from the view found under
   * ddcf_kickr_bike_profile_cfg_layout; callers reach that subtree's children through this
   * object's own fields.
   */
  @NonNull
  public final KickrBikeProfileCfgLayoutBinding ddcfKickrBikeProfileCfgLayout;

  @NonNull
  public final View ddcfKickrBikeProfileCfgLayoutSpacer;

  /**
   * Only the list view itself is held; bind attaches no adapter, so whatever fills this list must
   * set one up after binding.
   */
  @NonNull
  public final RecyclerView ddcfKickrBikeProfiles;

  @NonNull
  public final ConstraintLayout ddcfKickrBikeSingleCreate;

  @NonNull
  public final UIButton ddcfKickrBikeSingleCreateButton;

  @NonNull
  public final AppCompatTextView ddcfKickrBikeSingleCreateDesc;

  @NonNull
  public final View ddcfKickrBikeSingleCreateSpacer;

  @NonNull
  public final AppCompatTextView ddcfKickrBikeSingleCreateTitle;

  @NonNull
  public final View ddcfKickrBikeSpacer;

  @NonNull
  public final UIItemActionDetail ddcfSensorBike;

  @NonNull
  public final UIItemSwitch ddcfSensorControlPowerMeter;

  @NonNull
  public final UIItemSwitchLine2 ddcfSensorErgModePowerSmoothing;

  @NonNull
  public final UIItemSwitchLine2 ddcfSensorErgModeSim;

  @NonNull
  public final LinearLayout ddcfSensorHeadwindContainer;

  @NonNull
  public final HeadwindDetailLayout ddcfSensorHeadwindLayout;

  @NonNull
  public final UIItemAction ddcfSensorInfo;

  @NonNull
  public final UIItemSwitchLine2 ddcfSensorPowrlinkAutoCalibration;

  @NonNull
  public final UIItemAction ddcfSensorPowrlinkCleatAssembly;

  @NonNull
  public final LinearLayout ddcfSensorPowrlinkGuidesContainer;

  @NonNull
  public final UIItemAction ddcfSensorPowrlinkHowtoLeds;

  @NonNull
  public final UIItemAction ddcfSensorPowrlinkPowerAccuracy;

  @NonNull
  public final UIItemAction ddcfSensorPowrlinkPowerMetrics;

  @NonNull
  public final UIItemAction ddcfSensorTickrDevicefreeworkouts;

  @NonNull
  public final LinearLayout ddcfSensorTickrGuidesContainer;

  @NonNull
  public final UIItemAction ddcfSensorTickrTutorialLeds;

  @NonNull
  public final UIItemAction ddcfSensorTickrTutorialsDevicefreeworkout;

  @NonNull
  public final UIItemAction ddcfSensorTickrTutorialsDoubletap;

  @NonNull
  public final UIItemAction ddcfSensorTickrTutorialsIndoorcycling;

  @NonNull
  public final UIItemAction ddcfSensorTickrTutorialsLeds;

  @NonNull
  public final UIItemAction ddcfSensorTickrTutorialsRunningsmoothness;

  @NonNull
  public final UIItemAction ddcfSensorTickrTutorialsTreadmill;

  @NonNull
  public final UIItemActionDetail ddcfSensorWheelCircumference;

  /**
   * Held as a plain EditText, so reading it yields raw text; any parsing or range check of the
   * entered value is left to the code that reads it.
   */
  @NonNull
  public final EditText ddcfSensorWheelbase;

  @NonNull
  public final LinearLayout ddcfSensorWheelbaseContainer;

  /**
   * Private, so instances come only from bind, which has already rejected every null; the
   * constructor itself makes no checks and only copies references.
   */
  private DeviceDetailsConfigureFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull UIItemAction ddcfKickr20Guides, @NonNull UIButton ddcfKickrBikeCreate,
      @NonNull AppCompatTextView ddcfKickrBikeDesc, @NonNull UIItemHeader ddcfKickrBikeHeader,
      @NonNull LinearLayout ddcfKickrBikeMultiple,
      @NonNull KickrBikeProfileCfgLayoutBinding ddcfKickrBikeProfileCfgLayout,
      @NonNull View ddcfKickrBikeProfileCfgLayoutSpacer, @NonNull RecyclerView ddcfKickrBikeProfiles,
      @NonNull ConstraintLayout ddcfKickrBikeSingleCreate,
      @NonNull UIButton ddcfKickrBikeSingleCreateButton,
      @NonNull AppCompatTextView ddcfKickrBikeSingleCreateDesc,
      @NonNull View ddcfKickrBikeSingleCreateSpacer,
      @NonNull AppCompatTextView ddcfKickrBikeSingleCreateTitle, @NonNull View ddcfKickrBikeSpacer,
      @NonNull UIItemActionDetail ddcfSensorBike, @NonNull UIItemSwitch ddcfSensorControlPowerMeter,
      @NonNull UIItemSwitchLine2 ddcfSensorErgModePowerSmoothing,
      @NonNull UIItemSwitchLine2 ddcfSensorErgModeSim,
      @NonNull LinearLayout ddcfSensorHeadwindContainer,
      @NonNull HeadwindDetailLayout ddcfSensorHeadwindLayout, @NonNull UIItemAction ddcfSensorInfo,
      @NonNull UIItemSwitchLine2 ddcfSensorPowrlinkAutoCalibration,
      @NonNull UIItemAction ddcfSensorPowrlinkCleatAssembly,
      @NonNull LinearLayout ddcfSensorPowrlinkGuidesContainer,
      @NonNull UIItemAction ddcfSensorPowrlinkHowtoLeds,
      @NonNull UIItemAction ddcfSensorPowrlinkPowerAccuracy,
      @NonNull UIItemAction ddcfSensorPowrlinkPowerMetrics,
      @NonNull UIItemAction ddcfSensorTickrDevicefreeworkouts,
      @NonNull LinearLayout ddcfSensorTickrGuidesContainer,
      @NonNull UIItemAction ddcfSensorTickrTutorialLeds,
      @NonNull UIItemAction ddcfSensorTickrTutorialsDevicefreeworkout,
      @NonNull UIItemAction ddcfSensorTickrTutorialsDoubletap,
      @NonNull UIItemAction ddcfSensorTickrTutorialsIndoorcycling,
      @NonNull UIItemAction ddcfSensorTickrTutorialsLeds,
      @NonNull UIItemAction ddcfSensorTickrTutorialsRunningsmoothness,
      @NonNull UIItemAction ddcfSensorTickrTutorialsTreadmill,
      @NonNull UIItemActionDetail ddcfSensorWheelCircumference, @NonNull EditText ddcfSensorWheelbase,
      @NonNull LinearLayout ddcfSensorWheelbaseContainer) {
    // Each field is written exactly once, here, which is what allows all of them to be final; the
    // order of these assignments carries no meaning.
    this.rootView = rootView;
    this.ddcfKickr20Guides = ddcfKickr20Guides;
    this.ddcfKickrBikeCreate = ddcfKickrBikeCreate;
    this.ddcfKickrBikeDesc = ddcfKickrBikeDesc;
    this.ddcfKickrBikeHeader = ddcfKickrBikeHeader;
    this.ddcfKickrBikeMultiple = ddcfKickrBikeMultiple;
    // Stores the nested binding object that bind created, not the raw included view it was built
    // from.
    this.ddcfKickrBikeProfileCfgLayout = ddcfKickrBikeProfileCfgLayout;
    this.ddcfKickrBikeProfileCfgLayoutSpacer = ddcfKickrBikeProfileCfgLayoutSpacer;
    this.ddcfKickrBikeProfiles = ddcfKickrBikeProfiles;
    this.ddcfKickrBikeSingleCreate = ddcfKickrBikeSingleCreate;
    this.ddcfKickrBikeSingleCreateButton = ddcfKickrBikeSingleCreateButton;
    this.ddcfKickrBikeSingleCreateDesc = ddcfKickrBikeSingleCreateDesc;
    this.ddcfKickrBikeSingleCreateSpacer = ddcfKickrBikeSingleCreateSpacer;
    this.ddcfKickrBikeSingleCreateTitle = ddcfKickrBikeSingleCreateTitle;
    this.ddcfKickrBikeSpacer = ddcfKickrBikeSpacer;
    this.ddcfSensorBike = ddcfSensorBike;
    this.ddcfSensorControlPowerMeter = ddcfSensorControlPowerMeter;
    this.ddcfSensorErgModePowerSmoothing = ddcfSensorErgModePowerSmoothing;
    this.ddcfSensorErgModeSim = ddcfSensorErgModeSim;
    this.ddcfSensorHeadwindContainer = ddcfSensorHeadwindContainer;
    this.ddcfSensorHeadwindLayout = ddcfSensorHeadwindLayout;
    this.ddcfSensorInfo = ddcfSensorInfo;
    this.ddcfSensorPowrlinkAutoCalibration = ddcfSensorPowrlinkAutoCalibration;
    this.ddcfSensorPowrlinkCleatAssembly = ddcfSensorPowrlinkCleatAssembly;
    this.ddcfSensorPowrlinkGuidesContainer = ddcfSensorPowrlinkGuidesContainer;
    this.ddcfSensorPowrlinkHowtoLeds = ddcfSensorPowrlinkHowtoLeds;
    this.ddcfSensorPowrlinkPowerAccuracy = ddcfSensorPowrlinkPowerAccuracy;
    this.ddcfSensorPowrlinkPowerMetrics = ddcfSensorPowrlinkPowerMetrics;
    this.ddcfSensorTickrDevicefreeworkouts = ddcfSensorTickrDevicefreeworkouts;
    this.ddcfSensorTickrGuidesContainer = ddcfSensorTickrGuidesContainer;
    this.ddcfSensorTickrTutorialLeds = ddcfSensorTickrTutorialLeds;
    this.ddcfSensorTickrTutorialsDevicefreeworkout = ddcfSensorTickrTutorialsDevicefreeworkout;
    this.ddcfSensorTickrTutorialsDoubletap = ddcfSensorTickrTutorialsDoubletap;
    this.ddcfSensorTickrTutorialsIndoorcycling = ddcfSensorTickrTutorialsIndoorcycling;
    this.ddcfSensorTickrTutorialsLeds = ddcfSensorTickrTutorialsLeds;
    this.ddcfSensorTickrTutorialsRunningsmoothness = ddcfSensorTickrTutorialsRunningsmoothness;
    this.ddcfSensorTickrTutorialsTreadmill = ddcfSensorTickrTutorialsTreadmill;
    this.ddcfSensorWheelCircumference = ddcfSensorWheelCircumference;
    this.ddcfSensorWheelbase = ddcfSensorWheelbase;
    this.ddcfSensorWheelbaseContainer = ddcfSensorWheelbaseContainer;
  }

  /**
   * Overrides the interface method with the narrower LinearLayout return type, so callers can use
   * layout-specific methods on the root without a cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for the three-argument form with no parent and no attach, so the root is built
   * without layout params from any parent.
   */
  @NonNull
  public static DeviceDetailsConfigureFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates against parent when one is given, so the root's layout attributes are turned into
   * that parent's kind of LayoutParams, yet the inflater itself never attaches it.
   */
  @NonNull
  public static DeviceDetailsConfigureFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is always passed here, even when attachToParent is true, because with true the
    // inflater would return parent instead of the new root, and bind needs the layout's own root
    // both to search its children and to cast it.
    View root = inflater.inflate(R.layout.device_details_configure_fragment, parent, false);
    // When attachToParent is true, parent must be non-null, or addView fails with a
    // NullPointerException before bind runs. Attaching happens before binding, so if bind then
    // throws, the root has already been added to parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding right after inflation means a layout that lacks a required id fails here with an
    // exception, instead of leaving a field null for some later caller to trip over.
    return bind(root);
  }

  /**
   * Precondition: rootView must be a LinearLayout whose descendants carry every id below with a
   * compatible type. Each lookup's result type is inferred from the variable it is assigned to, so
   * a view with the right id but an unrelated class fails at that assignment with a
   * ClassCastException, not through the missing-id path.
   */
  @NonNull
  public static DeviceDetailsConfigureFragmentBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out of the block with its id set for the error below.
    int id;
    // A labeled block instead of early returns: every failed lookup jumps past the constructor
    // call to the single shared throw, and the block can only be left normally through the return
    // at its end.
    missingId: {
      // Lookups run in this fixed order, and when several ids are missing, only the first in the
      // sequence is reported. For example, if both ddcf_kickr_bike_desc and ddcf_sensor_info are
      // absent, the scan stops at the third lookup and the message names the desc id.
      id = R.id.ddcf_kickr20_guides;
      // findChildViewById looks only below rootView, child by child, never at rootView itself; if
      // rootView is not a ViewGroup it returns null, so this first lookup fails and the error
      // names ddcf_kickr20_guides. When an id occurs more than once, the first match in child
      // order wins.
      UIItemAction ddcfKickr20Guides = ViewBindings.findChildViewById(rootView, id);
      if (ddcfKickr20Guides == null) {
        break missingId;
      }

      id = R.id.ddcf_kickr_bike_create;
      UIButton ddcfKickrBikeCreate = ViewBindings.findChildViewById(rootView, id);
      if (ddcfKickrBikeCreate == null) {
        break missingId;
      }

      id = R.id.ddcf_kickr_bike_desc;
      AppCompatTextView ddcfKickrBikeDesc = ViewBindings.findChildViewById(rootView, id);
      if (ddcfKickrBikeDesc == null) {
        break missingId;
      }

      id = R.id.ddcf_kickr_bike_header;
      UIItemHeader ddcfKickrBikeHeader = ViewBindings.findChildViewById(rootView, id);
      if (ddcfKickrBikeHeader == null) {
        break missingId;
      }

      id = R.id.ddcf_kickr_bike_multiple;
      LinearLayout ddcfKickrBikeMultiple = ViewBindings.findChildViewById(rootView, id);
      if (ddcfKickrBikeMultiple == null) {
        break missingId;
      }

      // The included subtree is first checked like any other child, so its absence is reported
      // under its own id here rather than inside the nested binding.
      id = R.id.ddcf_kickr_bike_profile_cfg_layout;
      View ddcfKickrBikeProfileCfgLayout = ViewBindings.findChildViewById(rootView, id);
      if (ddcfKickrBikeProfileCfgLayout == null) {
        break missingId;
      }
      // Whatever checks the nested bind makes on its own children run at this point, in the middle
      // of the sequence, so they can fail before any later id in this method is tried.
      KickrBikeProfileCfgLayoutBinding binding_ddcfKickrBikeProfileCfgLayout = KickrBikeProfileCfgLayoutBinding.bind(ddcfKickrBikeProfileCfgLayout);

      id = R.id.ddcf_kickr_bike_profile_cfg_layout_spacer;
      View ddcfKickrBikeProfileCfgLayoutSpacer = ViewBindings.findChildViewById(rootView, id);
      if (ddcfKickrBikeProfileCfgLayoutSpacer == null) {
        break missingId;
      }

      id = R.id.ddcf_kickr_bike_profiles;
      RecyclerView ddcfKickrBikeProfiles = ViewBindings.findChildViewById(rootView, id);
      if (ddcfKickrBikeProfiles == null) {
        break missingId;
      }

      id = R.id.ddcf_kickr_bike_single_create;
      ConstraintLayout ddcfKickrBikeSingleCreate = ViewBindings.findChildViewById(rootView, id);
      if (ddcfKickrBikeSingleCreate == null) {
        break missingId;
      }

      id = R.id.ddcf_kickr_bike_single_create_button;
      UIButton ddcfKickrBikeSingleCreateButton = ViewBindings.findChildViewById(rootView, id);
      if (ddcfKickrBikeSingleCreateButton == null) {
        break missingId;
      }

      id = R.id.ddcf_kickr_bike_single_create_desc;
      AppCompatTextView ddcfKickrBikeSingleCreateDesc = ViewBindings.findChildViewById(rootView, id);
      if (ddcfKickrBikeSingleCreateDesc == null) {
        break missingId;
      }

      id = R.id.ddcf_kickr_bike_single_create_spacer;
      View ddcfKickrBikeSingleCreateSpacer = ViewBindings.findChildViewById(rootView, id);
      if (ddcfKickrBikeSingleCreateSpacer == null) {
        break missingId;
      }

      id = R.id.ddcf_kickr_bike_single_create_title;
      AppCompatTextView ddcfKickrBikeSingleCreateTitle = ViewBindings.findChildViewById(rootView, id);
      if (ddcfKickrBikeSingleCreateTitle == null) {
        break missingId;
      }

      id = R.id.ddcf_kickr_bike_spacer;
      View ddcfKickrBikeSpacer = ViewBindings.findChildViewById(rootView, id);
      if (ddcfKickrBikeSpacer == null) {
        break missingId;
      }

      id = R.id.ddcf_sensor_bike;
      UIItemActionDetail ddcfSensorBike = ViewBindings.findChildViewById(rootView, id);
      if (ddcfSensorBike == null) {
        break missingId;
      }

      id = R.id.ddcf_sensor_control_power_meter;
      UIItemSwitch ddcfSensorControlPowerMeter = ViewBindings.findChildViewById(rootView, id);
      if (ddcfSensorControlPowerMeter == null) {
        break missingId;
      }

      id = R.id.ddcf_sensor_erg_mode_power_smoothing;
      UIItemSwitchLine2 ddcfSensorErgModePowerSmoothing = ViewBindings.findChildViewById(rootView, id);
      if (ddcfSensorErgModePowerSmoothing == null) {
        break missingId;
      }

      id = R.id.ddcf_sensor_erg_mode_sim;
      UIItemSwitchLine2 ddcfSensorErgModeSim = ViewBindings.findChildViewById(rootView, id);
      if (ddcfSensorErgModeSim == null) {
        break missingId;
      }

      // The container and the custom layout are looked up separately, and both are required: a
      // layout that keeps only one of them still aborts the bind.
      id = R.id.ddcf_sensor_headwind_container;
      LinearLayout ddcfSensorHeadwindContainer = ViewBindings.findChildViewById(rootView, id);
      if (ddcfSensorHeadwindContainer == null) {
        break missingId;
      }

      id = R.id.ddcf_sensor_headwind_layout;
      HeadwindDetailLayout ddcfSensorHeadwindLayout = ViewBindings.findChildViewById(rootView, id);
      if (ddcfSensorHeadwindLayout == null) {
        break missingId;
      }

      id = R.id.ddcf_sensor_info;
      UIItemAction ddcfSensorInfo = ViewBindings.findChildViewById(rootView, id);
      if (ddcfSensorInfo == null) {
        break missingId;
      }

      id = R.id.ddcf_sensor_powrlink_auto_calibration;
      UIItemSwitchLine2 ddcfSensorPowrlinkAutoCalibration = ViewBindings.findChildViewById(rootView, id);
      if (ddcfSensorPowrlinkAutoCalibration == null) {
        break missingId;
      }

      id = R.id.ddcf_sensor_powrlink_cleat_assembly;
      UIItemAction ddcfSensorPowrlinkCleatAssembly = ViewBindings.findChildViewById(rootView, id);
      if (ddcfSensorPowrlinkCleatAssembly == null) {
        break missingId;
      }

      id = R.id.ddcf_sensor_powrlink_guides_container;
      LinearLayout ddcfSensorPowrlinkGuidesContainer = ViewBindings.findChildViewById(rootView, id);
      if (ddcfSensorPowrlinkGuidesContainer == null) {
        break missingId;
      }

      id = R.id.ddcf_sensor_powrlink_howto_leds;
      UIItemAction ddcfSensorPowrlinkHowtoLeds = ViewBindings.findChildViewById(rootView, id);
      if (ddcfSensorPowrlinkHowtoLeds == null) {
        break missingId;
      }

      id = R.id.ddcf_sensor_powrlink_power_accuracy;
      UIItemAction ddcfSensorPowrlinkPowerAccuracy = ViewBindings.findChildViewById(rootView, id);
      if (ddcfSensorPowrlinkPowerAccuracy == null) {
        break missingId;
      }

      id = R.id.ddcf_sensor_powrlink_power_metrics;
      UIItemAction ddcfSensorPowrlinkPowerMetrics = ViewBindings.findChildViewById(rootView, id);
      if (ddcfSensorPowrlinkPowerMetrics == null) {
        break missingId;
      }

      id = R.id.ddcf_sensor_tickr_devicefreeworkouts;
      UIItemAction ddcfSensorTickrDevicefreeworkouts = ViewBindings.findChildViewById(rootView, id);
      if (ddcfSensorTickrDevicefreeworkouts == null) {
        break missingId;
      }

      id = R.id.ddcf_sensor_tickr_guides_container;
      LinearLayout ddcfSensorTickrGuidesContainer = ViewBindings.findChildViewById(rootView, id);
      if (ddcfSensorTickrGuidesContainer == null) {
        break missingId;
      }

      id = R.id.ddcf_sensor_tickr_tutorial_leds;
      UIItemAction ddcfSensorTickrTutorialLeds = ViewBindings.findChildViewById(rootView, id);
      if (ddcfSensorTickrTutorialLeds == null) {
        break missingId;
      }

      id = R.id.ddcf_sensor_tickr_tutorials_devicefreeworkout;
      UIItemAction ddcfSensorTickrTutorialsDevicefreeworkout = ViewBindings.findChildViewById(rootView, id);
      if (ddcfSensorTickrTutorialsDevicefreeworkout == null) {
        break missingId;
      }

      id = R.id.ddcf_sensor_tickr_tutorials_doubletap;
      UIItemAction ddcfSensorTickrTutorialsDoubletap = ViewBindings.findChildViewById(rootView, id);
      if (ddcfSensorTickrTutorialsDoubletap == null) {
        break missingId;
      }

      id = R.id.ddcf_sensor_tickr_tutorials_indoorcycling;
      UIItemAction ddcfSensorTickrTutorialsIndoorcycling = ViewBindings.findChildViewById(rootView, id);
      if (ddcfSensorTickrTutorialsIndoorcycling == null) {
        break missingId;
      }

      id = R.id.ddcf_sensor_tickr_tutorials_leds;
      UIItemAction ddcfSensorTickrTutorialsLeds = ViewBindings.findChildViewById(rootView, id);
      if (ddcfSensorTickrTutorialsLeds == null) {
        break missingId;
      }

      id = R.id.ddcf_sensor_tickr_tutorials_runningsmoothness;
      UIItemAction ddcfSensorTickrTutorialsRunningsmoothness = ViewBindings.findChildViewById(rootView, id);
      if (ddcfSensorTickrTutorialsRunningsmoothness == null) {
        break missingId;
      }

      id = R.id.ddcf_sensor_tickr_tutorials_treadmill;
      UIItemAction ddcfSensorTickrTutorialsTreadmill = ViewBindings.findChildViewById(rootView, id);
      if (ddcfSensorTickrTutorialsTreadmill == null) {
        break missingId;
      }

      id = R.id.ddcf_sensor_wheel_circumference;
      UIItemActionDetail ddcfSensorWheelCircumference = ViewBindings.findChildViewById(rootView, id);
      if (ddcfSensorWheelCircumference == null) {
        break missingId;
      }

      // The declared EditText type fixes the field type; a layout that turns this id into a
      // different widget class fails at this assignment rather than reporting it as missing.
      id = R.id.ddcf_sensor_wheelbase;
      EditText ddcfSensorWheelbase = ViewBindings.findChildViewById(rootView, id);
      if (ddcfSensorWheelbase == null) {
        break missingId;
      }

      id = R.id.ddcf_sensor_wheelbase_container;
      LinearLayout ddcfSensorWheelbaseContainer = ViewBindings.findChildViewById(rootView, id);
      if (ddcfSensorWheelbaseContainer == null) {
        break missingId;
      }

      // Reached only when every lookup above returned non-null, so the constructor never receives
      // a null. The cast of rootView is checked only here: a root of another type throws
      // ClassCastException even though all its children were found. The arguments must follow the
      // constructor's parameter order exactly, because many neighbours share a type, such as the
      // run of UIItemAction values, and a swap would still compile while binding the wrong views.
      return new DeviceDetailsConfigureFragmentBinding((LinearLayout) rootView, ddcfKickr20Guides,
          ddcfKickrBikeCreate, ddcfKickrBikeDesc, ddcfKickrBikeHeader, ddcfKickrBikeMultiple,
          binding_ddcfKickrBikeProfileCfgLayout, ddcfKickrBikeProfileCfgLayoutSpacer,
          ddcfKickrBikeProfiles, ddcfKickrBikeSingleCreate, ddcfKickrBikeSingleCreateButton,
          ddcfKickrBikeSingleCreateDesc, ddcfKickrBikeSingleCreateSpacer,
          ddcfKickrBikeSingleCreateTitle, ddcfKickrBikeSpacer, ddcfSensorBike,
          ddcfSensorControlPowerMeter, ddcfSensorErgModePowerSmoothing, ddcfSensorErgModeSim,
          ddcfSensorHeadwindContainer, ddcfSensorHeadwindLayout, ddcfSensorInfo,
          ddcfSensorPowrlinkAutoCalibration, ddcfSensorPowrlinkCleatAssembly,
          ddcfSensorPowrlinkGuidesContainer, ddcfSensorPowrlinkHowtoLeds,
          ddcfSensorPowrlinkPowerAccuracy, ddcfSensorPowrlinkPowerMetrics,
          ddcfSensorTickrDevicefreeworkouts, ddcfSensorTickrGuidesContainer,
          ddcfSensorTickrTutorialLeds, ddcfSensorTickrTutorialsDevicefreeworkout,
          ddcfSensorTickrTutorialsDoubletap, ddcfSensorTickrTutorialsIndoorcycling,
          ddcfSensorTickrTutorialsLeds, ddcfSensorTickrTutorialsRunningsmoothness,
          ddcfSensorTickrTutorialsTreadmill, ddcfSensorWheelCircumference, ddcfSensorWheelbase,
          ddcfSensorWheelbaseContainer);
    }
    // The id always holds the last resource id tried before the break, so it is a real id from R
    // and resolves to a full name. For example, a missing info item gives
    // "com.ralrevio.wsm:id/ddcf_sensor_info", which is more useful in a crash report than the
    // raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception is unchecked, so inflate and bind declare nothing; only the resolved name
    // after the fixed prefix changes from one failure to the next, which makes the missing id easy
    // to search for in the layout.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
