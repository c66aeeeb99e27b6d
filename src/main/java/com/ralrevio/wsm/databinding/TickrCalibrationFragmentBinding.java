/*
 * Holds typed references to the views of the tickr_calibration_fragment layout, whose root is a
 * ConstraintLayout. Both inflate overloads build the layout and hand its root to bind. bind looks
 * up twenty-two views by id in a fixed order and stops at the first one it cannot find. If every
 * view is found, bind passes them all to the private constructor, so a returned instance never has
 * a null field. Otherwise the caller gets a NullPointerException that names the missing resource.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.chip.Chip;
import com.ralrevio.wsm.R;
import com.ralrevio.wsm.ui.view.UIButton;
import com.ralrevio.wsm.ui.view.UIChipGroup;

/**
 * The constructor is private, so instances come only from bind, and the fields are final. A
 * binding therefore keeps the views it was built with for its whole life.
 */
public final class TickrCalibrationFragmentBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot. bind casts the searched view to ConstraintLayout
   * before storing it here.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final UIButton tcfButton;

  /**
   * This and the next two fields are typed as plain View, so only View members can be used on them
   * without a cast.
   */
  @NonNull
  public final View tcfCalibAccuracy;

  @NonNull
  public final View tcfCalibAccuracy1;

  @NonNull
  public final View tcfCalibAccuracy2;

  @NonNull
  public final AppCompatTextView tcfCalibPace;

  @NonNull
  public final AppCompatTextView tcfCalibPerc;

  @NonNull
  public final ProgressBar tcfCalibPercProgress;

  @NonNull
  public final ProgressBar tcfCalibPercProgressIndeterminate;

  @NonNull
  public final AppCompatTextView tcfCalibText1;

  @NonNull
  public final AppCompatTextView tcfCalibText2;

  @NonNull
  public final ConstraintLayout tcfStart;

  @NonNull
  public final UIButton tcfStartButton;

  @NonNull
  public final AppCompatTextView tcfStartDesc;

  @NonNull
  public final Guideline tcfStartGuideline;

  @NonNull
  public final Chip tcfStartKph;

  @NonNull
  public final Chip tcfStartMph;

  @NonNull
  public final AppCompatTextView tcfStartPace;

  @NonNull
  public final AppCompatTextView tcfStartSpeed;

  @NonNull
  public final UIChipGroup tcfStartSpeedGroup;

  @NonNull
  public final AppCompatTextView tcfStartSpeedMinus;

  @NonNull
  public final AppCompatTextView tcfStartSpeedPlus;

  @NonNull
  public final AppCompatTextView tcfStartSpeedUnits;

  /**
   * Only bind calls this, and only after every lookup has succeeded. Every argument is therefore
   * non-null, and the values are stored without further checks.
   */
  private TickrCalibrationFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull UIButton tcfButton, @NonNull View tcfCalibAccuracy, @NonNull View tcfCalibAccuracy1,
      @NonNull View tcfCalibAccuracy2, @NonNull AppCompatTextView tcfCalibPace,
      @NonNull AppCompatTextView tcfCalibPerc, @NonNull ProgressBar tcfCalibPercProgress,
      @NonNull ProgressBar tcfCalibPercProgressIndeterminate,
      @NonNull AppCompatTextView tcfCalibText1, @NonNull AppCompatTextView tcfCalibText2,
      @NonNull ConstraintLayout tcfStart, @NonNull UIButton tcfStartButton,
      @NonNull AppCompatTextView tcfStartDesc, @NonNull Guideline tcfStartGuideline,
      @NonNull Chip tcfStartKph, @NonNull Chip tcfStartMph, @NonNull AppCompatTextView tcfStartPace,
      @NonNull AppCompatTextView tcfStartSpeed, @NonNull UIChipGroup tcfStartSpeedGroup,
      @NonNull AppCompatTextView tcfStartSpeedMinus, @NonNull AppCompatTextView tcfStartSpeedPlus,
      @NonNull AppCompatTextView tcfStartSpeedUnits) {
    this.rootView = rootView;
    this.tcfButton = tcfButton;
    this.tcfCalibAccuracy = tcfCalibAccuracy;
    this.tcfCalibAccuracy1 = tcfCalibAccuracy1;
    this.tcfCalibAccuracy2 = tcfCalibAccuracy2;
    this.tcfCalibPace = tcfCalibPace;
    this.tcfCalibPerc = tcfCalibPerc;
    this.tcfCalibPercProgress = tcfCalibPercProgress;
    this.tcfCalibPercProgressIndeterminate = tcfCalibPercProgressIndeterminate;
    this.tcfCalibText1 = tcfCalibText1;
    this.tcfCalibText2 = tcfCalibText2;
    this.tcfStart = tcfStart;
    this.tcfStartButton = tcfStartButton;
    this.tcfStartDesc = tcfStartDesc;
    this.tcfStartGuideline = tcfStartGuideline;
    this.tcfStartKph = tcfStartKph;
    this.tcfStartMph = tcfStartMph;
    this.tcfStartPace = tcfStartPace;
    this.tcfStartSpeed = tcfStartSpeed;
    this.tcfStartSpeedGroup = tcfStartSpeedGroup;
    this.tcfStartSpeedMinus = tcfStartSpeedMinus;
    this.tcfStartSpeedPlus = tcfStartSpeedPlus;
    this.tcfStartSpeedUnits = tcfStartSpeedUnits;
  }

  /**
   * Returns the exact view that was passed to bind, which is the view inflate created when the
   * binding came from inflate.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TickrCalibrationFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the XML layout parameters of the root are not resolved against any
    // container, and the view is returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TickrCalibrationFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so that it can supply layout parameters, but attachment is forced off
    // here. Whether the root is added is decided separately by the addView call below.
    View root = inflater.inflate(R.layout.tickr_calibration_fragment, parent, false);
    if (attachToParent) {
      // If attachToParent is true and parent is null, this call throws a NullPointerException. A
      // parent must be supplied whenever attachment is requested.
      parent.addView(root);
    }
    // bind runs after the root has been attached. If a view is missing, the exception is thrown
    // while the root is already inside the parent.
    return bind(root);
  }

  /**
   * Accepts any root that has already been inflated. The root must be a ConstraintLayout, or the
   * cast at the constructor call throws a ClassCastException.
   */
  @NonNull
  public static TickrCalibrationFragmentBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be named in the exception.
    int id;
    // The labeled block sends every failed lookup to one shared error path. The block can end only
    // through break, because its last statement returns.
    missingId: {
      id = R.id.tcf_button;
      // findChildViewById searches below the root, not the root itself. Its result is cast to the
      // declared type, so a view of a different class at this id throws a ClassCastException here
      // instead of breaking out.
      UIButton tcfButton = ViewBindings.findChildViewById(rootView, id);
      if (tcfButton == null) {
        break missingId;
      }

      id = R.id.tcf_calib_accuracy;
      View tcfCalibAccuracy = ViewBindings.findChildViewById(rootView, id);
      if (tcfCalibAccuracy == null) {
        break missingId;
      }

      id = R.id.tcf_calib_accuracy1;
      View tcfCalibAccuracy1 = ViewBindings.findChildViewById(rootView, id);
      if (tcfCalibAccuracy1 == null) {
        break missingId;
      }

      id = R.id.tcf_calib_accuracy2;
      View tcfCalibAccuracy2 = ViewBindings.findChildViewById(rootView, id);
      if (tcfCalibAccuracy2 == null) {
        break missingId;
      }

      id = R.id.tcf_calib_pace;
      AppCompatTextView tcfCalibPace = ViewBindings.findChildViewById(rootView, id);
      if (tcfCalibPace == null) {
        break missingId;
      }

      id = R.id.tcf_calib_perc;
      AppCompatTextView tcfCalibPerc = ViewBindings.findChildViewById(rootView, id);
      if (tcfCalibPerc == null) {
        break missingId;
      }

      id = R.id.tcf_calib_perc_progress;
      ProgressBar tcfCalibPercProgress = ViewBindings.findChildViewById(rootView, id);
      if (tcfCalibPercProgress == null) {
        break missingId;
      }

      id = R.id.tcf_calib_perc_progress_indeterminate;
      ProgressBar tcfCalibPercProgressIndeterminate = ViewBindings.findChildViewById(rootView, id);
      if (tcfCalibPercProgressIndeterminate == null) {
        break missingId;
      }

      id = R.id.tcf_calib_text1;
      AppCompatTextView tcfCalibText1 = ViewBindings.findChildViewById(rootView, id);
      if (tcfCalibText1 == null) {
        break missingId;
      }

      id = R.id.tcf_calib_text2;
      AppCompatTextView tcfCalibText2 = ViewBindings.findChildViewById(rootView, id);
      if (tcfCalibText2 == null) {
        break missingId;
      }

      // This container is a required lookup like the leaf views. If it is absent, bind fails on
      // its id, and the lookups after it are not attempted.
      id = R.id.tcf_start;
      ConstraintLayout tcfStart = ViewBindings.findChildViewById(rootView, id);
      if (tcfStart == null) {
        break missingId;
      }

      id = R.id.tcf_start_button;
      UIButton tcfStartButton = ViewBindings.findChildViewById(rootView, id);
      if (tcfStartButton == null) {
        break missingId;
      }

      id = R.id.tcf_start_desc;
      AppCompatTextView tcfStartDesc = ViewBindings.findChildViewById(rootView, id);
      if (tcfStartDesc == null) {
        break missingId;
      }

      id = R.id.tcf_start_guideline;
      Guideline tcfStartGuideline = ViewBindings.findChildViewById(rootView, id);
      if (tcfStartGuideline == null) {
        break missingId;
      }

      id = R.id.tcf_start_kph;
      Chip tcfStartKph = ViewBindings.findChildViewById(rootView, id);
      if (tcfStartKph == null) {
        break missingId;
      }

      id = R.id.tcf_start_mph;
      Chip tcfStartMph = ViewBindings.findChildViewById(rootView, id);
      if (tcfStartMph == null) {
        break missingId;
      }

      id = R.id.tcf_start_pace;
      AppCompatTextView tcfStartPace = ViewBindings.findChildViewById(rootView, id);
      if (tcfStartPace == null) {
        break missingId;
      }

      id = R.id.tcf_start_speed;
      AppCompatTextView tcfStartSpeed = ViewBindings.findChildViewById(rootView, id);
      if (tcfStartSpeed == null) {
        break missingId;
      }

      id = R.id.tcf_start_speed_group;
      UIChipGroup tcfStartSpeedGroup = ViewBindings.findChildViewById(rootView, id);
      if (tcfStartSpeedGroup == null) {
        break missingId;
      }

      id = R.id.tcf_start_speed_minus;
      AppCompatTextView tcfStartSpeedMinus = ViewBindings.findChildViewById(rootView, id);
      if (tcfStartSpeedMinus == null) {
        break missingId;
      }

      id = R.id.tcf_start_speed_plus;
      AppCompatTextView tcfStartSpeedPlus = ViewBindings.findChildViewById(rootView, id);
      if (tcfStartSpeedPlus == null) {
        break missingId;
      }

      id = R.id.tcf_start_speed_units;
      AppCompatTextView tcfStartSpeedUnits = ViewBindings.findChildViewById(rootView, id);
      if (tcfStartSpeedUnits == null) {
        break missingId;
      }

      // Reached only when all twenty-two lookups have succeeded. Many arguments share the type
      // AppCompatTextView or View, so swapping two of them would still compile but would bind the
      // wrong views. The argument order must match the parameter order exactly.
      return new TickrCalibrationFragmentBinding((ConstraintLayout) rootView, tcfButton,
          tcfCalibAccuracy, tcfCalibAccuracy1, tcfCalibAccuracy2, tcfCalibPace, tcfCalibPerc,
          tcfCalibPercProgress, tcfCalibPercProgressIndeterminate, tcfCalibText1, tcfCalibText2,
          tcfStart, tcfStartButton, tcfStartDesc, tcfStartGuideline, tcfStartKph, tcfStartMph,
          tcfStartPace, tcfStartSpeed, tcfStartSpeedGroup, tcfStartSpeedMinus, tcfStartSpeedPlus,
          tcfStartSpeedUnits);
    }
    // id still holds the last id tried, which is the first missing one. For example, if
    // tcf_calib_pace is absent, the four ids before it were found, and the message names
    // tcf_calib_pace.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception goes to whoever called bind or inflate. No partially filled binding is ever
    // returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
