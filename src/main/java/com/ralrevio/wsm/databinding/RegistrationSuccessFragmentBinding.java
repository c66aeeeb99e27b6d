/*
 * Wraps the registration_success_fragment layout, whose ConstraintLayout root holds a UIButton
 * inside its own ConstraintLayout container plus three text views. inflate creates the tree and
 * forwards it to bind. bind resolves the five children in the order button, button layout,
 * description, sensors, title, and calls the private constructor only when all five are present.
 * The resulting object holds those references for whoever displays the screen.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.wsm.R;
import com.ralrevio.wsm.ui.view.UIButton;

public final class RegistrationSuccessFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final UIButton rsfButton;

  @NonNull
  public final ConstraintLayout rsfButtonLayout;

  @NonNull
  public final AppCompatTextView rsfDescr;

  @NonNull
  public final AppCompatTextView rsfSensors;

  @NonNull
  public final AppCompatTextView rsfTitle;

  private RegistrationSuccessFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull UIButton rsfButton, @NonNull ConstraintLayout rsfButtonLayout,
      @NonNull AppCompatTextView rsfDescr, @NonNull AppCompatTextView rsfSensors,
      @NonNull AppCompatTextView rsfTitle) {
    this.rootView = rootView;
    this.rsfButton = rsfButton;
    this.rsfButtonLayout = rsfButtonLayout;
    this.rsfDescr = rsfDescr;
    this.rsfSensors = rsfSensors;
    this.rsfTitle = rsfTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RegistrationSuccessFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RegistrationSuccessFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching gives the root layout parameters suited to
    // that parent. The optional addView afterwards does the attaching, so the shorter overload
    // leaves the root detached with no parent at all.
    View root = inflater.inflate(R.layout.registration_success_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RegistrationSuccessFragmentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The checks run in field order and stop at the first failure; if both rsf_button and
      // rsf_title were absent, only rsf_button would appear in the exception message.
      id = R.id.rsf_button;
      UIButton rsfButton = ViewBindings.findChildViewById(rootView, id);
      if (rsfButton == null) {
        break missingId;
      }

      id = R.id.rsf_button_layout;
      ConstraintLayout rsfButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (rsfButtonLayout == null) {
        break missingId;
      }

      id = R.id.rsf_descr;
      AppCompatTextView rsfDescr = ViewBindings.findChildViewById(rootView, id);
      if (rsfDescr == null) {
        break missingId;
      }

      id = R.id.rsf_sensors;
      AppCompatTextView rsfSensors = ViewBindings.findChildViewById(rootView, id);
      if (rsfSensors == null) {
        break missingId;
      }

      id = R.id.rsf_title;
      AppCompatTextView rsfTitle = ViewBindings.findChildViewById(rootView, id);
      if (rsfTitle == null) {
        break missingId;
      }

      // Casting the root assumes the layout's outer element is a ConstraintLayout; a view of
      // another type passed in here raises ClassCastException instead of the missing-view error.
      return new RegistrationSuccessFragmentBinding((ConstraintLayout) rootView, rsfButton,
          rsfButtonLayout, rsfDescr, rsfSensors, rsfTitle);
    }
    // Reached only after a break, with id holding the last ID tried; getResourceName turns it into
    // its package:type/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
