/*
 * Binds the pair_other_devices_fragment layout: a ConstraintLayout root and six required children
 * held in public final fields. inflate builds the tree and delegates to bind, which checks each id
 * in turn and constructs the object only if all six are present. Otherwise bind throws a
 * NullPointerException naming the first missing id.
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

public final class PairOtherDevicesFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final UIButton podfButton;

  /**
   * A ConstraintLayout found by id under the root, separate from the root view that getRoot
   * returns.
   */
  @NonNull
  public final ConstraintLayout podfButtonLayout;

  @NonNull
  public final AppCompatImageView podfImage;

  @NonNull
  public final UIButton podfPairOtherSensors;

  @NonNull
  public final AppCompatTextView podfSpindownText;

  @NonNull
  public final AppCompatTextView podfWelcomeTextDesc;

  /**
   * Private, so instances come only from bind, after every view has been checked for null.
   */
  private PairOtherDevicesFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull UIButton podfButton, @NonNull ConstraintLayout podfButtonLayout,
      @NonNull AppCompatImageView podfImage, @NonNull UIButton podfPairOtherSensors,
      @NonNull AppCompatTextView podfSpindownText,
      @NonNull AppCompatTextView podfWelcomeTextDesc) {
    this.rootView = rootView;
    this.podfButton = podfButton;
    this.podfButtonLayout = podfButtonLayout;
    this.podfImage = podfImage;
    this.podfPairOtherSensors = podfPairOtherSensors;
    this.podfSpindownText = podfSpindownText;
    this.podfWelcomeTextDesc = podfWelcomeTextDesc;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PairOtherDevicesFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent and no attach give a detached tree whose root has no layout parameters from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PairOtherDevicesFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so the returned view is the layout root; attaching, when
    // requested, is done by the addView below.
    View root = inflater.inflate(R.layout.pair_other_devices_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PairOtherDevicesFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each lookup sets id before checking, so a break leaves the missing view's id behind. For
    // example, if podf_image is absent, the block exits with id set to R.id.podf_image and the
    // three lookups after it never run.
    missingId: {
      id = R.id.podf_button;
      UIButton podfButton = ViewBindings.findChildViewById(rootView, id);
      if (podfButton == null) {
        break missingId;
      }

      id = R.id.podf_button_layout;
      ConstraintLayout podfButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (podfButtonLayout == null) {
        break missingId;
      }

      id = R.id.podf_image;
      AppCompatImageView podfImage = ViewBindings.findChildViewById(rootView, id);
      if (podfImage == null) {
        break missingId;
      }

      id = R.id.podf_pair_other_sensors;
      UIButton podfPairOtherSensors = ViewBindings.findChildViewById(rootView, id);
      if (podfPairOtherSensors == null) {
        break missingId;
      }

      id = R.id.podf_spindown_text;
      AppCompatTextView podfSpindownText = ViewBindings.findChildViewById(rootView, id);
      if (podfSpindownText == null) {
        break missingId;
      }

      id = R.id.podf_welcome_text_desc;
      AppCompatTextView podfWelcomeTextDesc = ViewBindings.findChildViewById(rootView, id);
      if (podfWelcomeTextDesc == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the tree's root is not a ConstraintLayout.
      return new PairOtherDevicesFragmentBinding((ConstraintLayout) rootView, podfButton,
          podfButtonLayout, podfImage, podfPairOtherSensors, podfSpindownText, podfWelcomeTextDesc);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
