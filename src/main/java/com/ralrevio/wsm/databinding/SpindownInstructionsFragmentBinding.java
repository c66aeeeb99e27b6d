/*
 * Holds typed references to the views of the spindown_instructions_fragment layout: two buttons, a
 * button container, an image and two text views. Either inflate overload creates the layout and
 * hands the new root to bind. bind looks up each of the six views by id and throws if any is
 * absent; otherwise it builds the holder. Callers that already have the inflated view can call
 * bind directly.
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

public final class SpindownInstructionsFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final UIButton sifButton;

  @NonNull
  public final ConstraintLayout sifButtonLayout;

  @NonNull
  public final AppCompatImageView sifDeviceImage;

  @NonNull
  public final UIButton sifPerformSpindown;

  @NonNull
  public final AppCompatTextView sifSpindownText;

  @NonNull
  public final AppCompatTextView sifWelcomeTextDesc;

  private SpindownInstructionsFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull UIButton sifButton, @NonNull ConstraintLayout sifButtonLayout,
      @NonNull AppCompatImageView sifDeviceImage, @NonNull UIButton sifPerformSpindown,
      @NonNull AppCompatTextView sifSpindownText,
      @NonNull AppCompatTextView sifWelcomeTextDesc) {
    this.rootView = rootView;
    this.sifButton = sifButton;
    this.sifButtonLayout = sifButtonLayout;
    this.sifDeviceImage = sifDeviceImage;
    this.sifPerformSpindown = sifPerformSpindown;
    this.sifSpindownText = sifSpindownText;
    this.sifWelcomeTextDesc = sifWelcomeTextDesc;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SpindownInstructionsFragmentBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SpindownInstructionsFragmentBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching, so the parent only supplies layout params;
    // addView below does the attaching, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.spindown_instructions_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs on the new root whether or not it was attached.
    return bind(root);
  }

  @NonNull
  public static SpindownInstructionsFragmentBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.sif_button;
      // Lookups run in field order, so when several views are missing only the first one is named,
      // here sif_button.
      UIButton sifButton = ViewBindings.findChildViewById(rootView, id);
      if (sifButton == null) {
        break missingId;
      }

      id = R.id.sif_button_layout;
      ConstraintLayout sifButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (sifButtonLayout == null) {
        break missingId;
      }

      id = R.id.sif_device_image;
      AppCompatImageView sifDeviceImage = ViewBindings.findChildViewById(rootView, id);
      if (sifDeviceImage == null) {
        break missingId;
      }

      id = R.id.sif_perform_spindown;
      UIButton sifPerformSpindown = ViewBindings.findChildViewById(rootView, id);
      if (sifPerformSpindown == null) {
        break missingId;
      }

      id = R.id.sif_spindown_text;
      AppCompatTextView sifSpindownText = ViewBindings.findChildViewById(rootView, id);
      if (sifSpindownText == null) {
        break missingId;
      }

      id = R.id.sif_welcome_text_desc;
      AppCompatTextView sifWelcomeTextDesc = ViewBindings.findChildViewById(rootView, id);
      if (sifWelcomeTextDesc == null) {
        break missingId;
      }

      // Reached only when all six lookups succeeded; the cast throws ClassCastException if the
      // root is not a ConstraintLayout.
      return new SpindownInstructionsFragmentBinding((ConstraintLayout) rootView, sifButton,
          sifButtonLayout, sifDeviceImage, sifPerformSpindown, sifSpindownText,
          sifWelcomeTextDesc);
    }
    // Reached only through a break, when id still holds the id that failed. getResourceName turns
    // it into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
