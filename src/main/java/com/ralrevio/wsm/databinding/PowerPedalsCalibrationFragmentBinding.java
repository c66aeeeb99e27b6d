/*
 * Connects the views of the power_pedals_calibration_fragment layout to typed final fields, so
 * callers reach them without repeated lookups. Either inflate overload builds the view tree and
 * hands its root to bind. bind finds each of the thirteen child views by id in a fixed order and
 * only then calls the private constructor. A binding therefore exists only when every listed view
 * was found; the first missing one ends bind with a NullPointerException that names its resource.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.wsm.R;
import com.ralrevio.wsm.ui.view.UIButton;

public final class PowerPedalsCalibrationFragmentBinding implements ViewBinding {
  /**
   * Root of the inflated layout; kept private and reached only through getRoot, unlike the public
   * child fields.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final UIButton ppcfButton;

  @NonNull
  public final UIButton ppcfButtonFail;

  @NonNull
  public final ConstraintLayout ppcfButtons;

  @NonNull
  public final AppCompatTextView ppcfCalibrationDesc;

  @NonNull
  public final AppCompatTextView ppcfCalibrationDesc2;

  @NonNull
  public final AppCompatTextView ppcfCalibrationDesc3;

  @NonNull
  public final AppCompatImageView ppcfCalibrationFailImg;

  @NonNull
  public final AppCompatImageView ppcfCalibrationRightImg;

  @NonNull
  public final AppCompatTextView ppcfCalibrationRightStatus;

  @NonNull
  public final AppCompatTextView ppcfCalibrationStatus;

  @NonNull
  public final AppCompatImageView ppcfCalibrationSuccessImg;

  @NonNull
  public final AppCompatTextView ppcfFailureDesc;

  @NonNull
  public final AppCompatTextView ppcfLastCalibrationTime;

  /**
   * Private, so bind is the only way to create an instance; by then every argument has already
   * been checked against null.
   */
  private PowerPedalsCalibrationFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull UIButton ppcfButton, @NonNull UIButton ppcfButtonFail,
      @NonNull ConstraintLayout ppcfButtons, @NonNull AppCompatTextView ppcfCalibrationDesc,
      @NonNull AppCompatTextView ppcfCalibrationDesc2,
      @NonNull AppCompatTextView ppcfCalibrationDesc3,
      @NonNull AppCompatImageView ppcfCalibrationFailImg,
      @NonNull AppCompatImageView ppcfCalibrationRightImg,
      @NonNull AppCompatTextView ppcfCalibrationRightStatus,
      @NonNull AppCompatTextView ppcfCalibrationStatus,
      @NonNull AppCompatImageView ppcfCalibrationSuccessImg,
      @NonNull AppCompatTextView ppcfFailureDesc,
      @NonNull AppCompatTextView ppcfLastCalibrationTime) {
    this.rootView = rootView;
    this.ppcfButton = ppcfButton;
    this.ppcfButtonFail = ppcfButtonFail;
    this.ppcfButtons = ppcfButtons;
    this.ppcfCalibrationDesc = ppcfCalibrationDesc;
    this.ppcfCalibrationDesc2 = ppcfCalibrationDesc2;
    this.ppcfCalibrationDesc3 = ppcfCalibrationDesc3;
    this.ppcfCalibrationFailImg = ppcfCalibrationFailImg;
    this.ppcfCalibrationRightImg = ppcfCalibrationRightImg;
    this.ppcfCalibrationRightStatus = ppcfCalibrationRightStatus;
    this.ppcfCalibrationStatus = ppcfCalibrationStatus;
    this.ppcfCalibrationSuccessImg = ppcfCalibrationSuccessImg;
    this.ppcfFailureDesc = ppcfFailureDesc;
    this.ppcfLastCalibrationTime = ppcfLastCalibrationTime;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PowerPedalsCalibrationFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PowerPedalsCalibrationFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attaching, so inflate returns the layout root rather than the parent;
    // the parent only supplies layout params here, and attaching is done on the next line instead.
    View root = inflater.inflate(R.layout.power_pedals_calibration_fragment, parent, false);
    // attachToParent set to true needs a non-null parent, because the root is added through
    // parent.addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PowerPedalsCalibrationFragmentBinding bind(@NonNull View rootView) {
    // Set before each lookup, so when a lookup fails it still holds that view's id for the error
    // message after the block.
    int id;
    // Each failed lookup breaks out of this labelled block; since the block ends in a return, the
    // code after it runs only after a break.
    missingId: {
      id = R.id.ppcf_button;
      // Looks for the id beneath rootView and returns null if it is absent; the generic result is
      // cast to UIButton on assignment, so a view with this id but another class throws
      // ClassCastException instead of giving null.
      UIButton ppcfButton = ViewBindings.findChildViewById(rootView, id);
      if (ppcfButton == null) {
        break missingId;
      }

      id = R.id.ppcf_button_fail;
      UIButton ppcfButtonFail = ViewBindings.findChildViewById(rootView, id);
      if (ppcfButtonFail == null) {
        break missingId;
      }

      id = R.id.ppcf_buttons;
      ConstraintLayout ppcfButtons = ViewBindings.findChildViewById(rootView, id);
      if (ppcfButtons == null) {
        break missingId;
      }

      id = R.id.ppcf_calibration_desc;
      AppCompatTextView ppcfCalibrationDesc = ViewBindings.findChildViewById(rootView, id);
      if (ppcfCalibrationDesc == null) {
        break missingId;
      }

      id = R.id.ppcf_calibration_desc2;
      AppCompatTextView ppcfCalibrationDesc2 = ViewBindings.findChildViewById(rootView, id);
      if (ppcfCalibrationDesc2 == null) {
        break missingId;
      }

      id = R.id.ppcf_calibration_desc3;
      AppCompatTextView ppcfCalibrationDesc3 = ViewBindings.findChildViewById(rootView, id);
      if (ppcfCalibrationDesc3 == null) {
        break missingId;
      }

      id = R.id.ppcf_calibration_fail_img;
      AppCompatImageView ppcfCalibrationFailImg = ViewBindings.findChildViewById(rootView, id);
      if (ppcfCalibrationFailImg == null) {
        break missingId;
      }

      id = R.id.ppcf_calibration_right_img;
      AppCompatImageView ppcfCalibrationRightImg = ViewBindings.findChildViewById(rootView, id);
      if (ppcfCalibrationRightImg == null) {
        break missingId;
      }

      id = R.id.ppcf_calibration_right_status;
      AppCompatTextView ppcfCalibrationRightStatus = ViewBindings.findChildViewById(rootView, id);
      if (ppcfCalibrationRightStatus == null) {
        break missingId;
      }

      id = R.id.ppcf_calibration_status;
      AppCompatTextView ppcfCalibrationStatus = ViewBindings.findChildViewById(rootView, id);
      if (ppcfCalibrationStatus == null) {
        break missingId;
      }

      id = R.id.ppcf_calibration_success_img;
      AppCompatImageView ppcfCalibrationSuccessImg = ViewBindings.findChildViewById(rootView, id);
      if (ppcfCalibrationSuccessImg == null) {
        break missingId;
      }

      id = R.id.ppcf_failure_desc;
      AppCompatTextView ppcfFailureDesc = ViewBindings.findChildViewById(rootView, id);
      if (ppcfFailureDesc == null) {
        break missingId;
      }

      id = R.id.ppcf_last_calibration_time;
      AppCompatTextView ppcfLastCalibrationTime = ViewBindings.findChildViewById(rootView, id);
      if (ppcfLastCalibrationTime == null) {
        break missingId;
      }

      // Reached only after all thirteen lookups returned non-null. The cast requires the layout
      // root to be a ConstraintLayout; any other root type throws ClassCastException here.
      return new PowerPedalsCalibrationFragmentBinding((ConstraintLayout) rootView, ppcfButton,
          ppcfButtonFail, ppcfButtons, ppcfCalibrationDesc, ppcfCalibrationDesc2,
          ppcfCalibrationDesc3, ppcfCalibrationFailImg, ppcfCalibrationRightImg,
          ppcfCalibrationRightStatus, ppcfCalibrationStatus, ppcfCalibrationSuccessImg,
          ppcfFailureDesc, ppcfLastCalibrationTime);
    }
    // getResourceName gives the full package:type/entry name. For example, if ppcf_buttons were
    // absent, the first two lookups succeed, id is left at R.id.ppcf_buttons, and the message ends
    // with that entry under the id type.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
