/*
 * Holds typed references to the eleven required children of the
 * onboarding_fwu_bottom_sheet_fragment layout and to its ConstraintLayout root. The inflate
 * overloads build the tree from that layout and pass it to bind. bind looks up every id in a fixed
 * order and constructs the object only when all are found, so every public field is non-null once
 * an instance exists. Any missing id aborts the whole binding with a NullPointerException naming
 * that id.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.wsm.R;
import com.ralrevio.wsm.ui.view.UIButton;

public final class OnboardingFwuBottomSheetFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final UIButton ofwubsfButton;

  @NonNull
  public final ProgressBar ofwubsfCheckingProgressDeterminate;

  @NonNull
  public final ProgressBar ofwubsfCheckingProgressIndeterminate;

  /**
   * Typed as a plain View, so bind accepts a view of any class under this id.
   */
  @NonNull
  public final View ofwubsfDivider;

  @NonNull
  public final UIButton ofwubsfInstallUpdate;

  @NonNull
  public final AppCompatImageView ofwubsfSensorImage;

  @NonNull
  public final AppCompatTextView ofwubsfTitle;

  @NonNull
  public final AppCompatTextView ofwubsfTitleText;

  @NonNull
  public final AppCompatTextView ofwubsfUpdatingText;

  @NonNull
  public final AppCompatTextView ofwubsfWelcomeTextDesc;

  /**
   * Looked up last in bind, so the error names it only when every other view is present.
   */
  @NonNull
  public final ConstraintLayout sifButtonLayout;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   */
  private OnboardingFwuBottomSheetFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull UIButton ofwubsfButton, @NonNull ProgressBar ofwubsfCheckingProgressDeterminate,
      @NonNull ProgressBar ofwubsfCheckingProgressIndeterminate, @NonNull View ofwubsfDivider,
      @NonNull UIButton ofwubsfInstallUpdate, @NonNull AppCompatImageView ofwubsfSensorImage,
      @NonNull AppCompatTextView ofwubsfTitle, @NonNull AppCompatTextView ofwubsfTitleText,
      @NonNull AppCompatTextView ofwubsfUpdatingText,
      @NonNull AppCompatTextView ofwubsfWelcomeTextDesc,
      @NonNull ConstraintLayout sifButtonLayout) {
    this.rootView = rootView;
    this.ofwubsfButton = ofwubsfButton;
    this.ofwubsfCheckingProgressDeterminate = ofwubsfCheckingProgressDeterminate;
    this.ofwubsfCheckingProgressIndeterminate = ofwubsfCheckingProgressIndeterminate;
    this.ofwubsfDivider = ofwubsfDivider;
    this.ofwubsfInstallUpdate = ofwubsfInstallUpdate;
    this.ofwubsfSensorImage = ofwubsfSensorImage;
    this.ofwubsfTitle = ofwubsfTitle;
    this.ofwubsfTitleText = ofwubsfTitleText;
    this.ofwubsfUpdatingText = ofwubsfUpdatingText;
    this.ofwubsfWelcomeTextDesc = ofwubsfWelcomeTextDesc;
    this.sifButtonLayout = sifButtonLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OnboardingFwuBottomSheetFragmentBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout parameters from a container; a caller that needs
    // those should pass the parent through the other overload.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OnboardingFwuBottomSheetFragmentBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. With a non-null parent the inflater still builds matching
    // layout parameters for the root, and the addView below attaches it only when asked.
    View root = inflater.inflate(R.layout.onboarding_fwu_bottom_sheet_fragment, parent, false);
    // parent must be non-null whenever attachToParent is true, since it is dereferenced here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OnboardingFwuBottomSheetFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // The labeled block is a single exit: each failed lookup breaks out with id already set to the
    // missing view, and the return inside is reached only when every lookup succeeds.
    missingId: {
      id = R.id.ofwubsf_button;
      // A null result means the id is absent. The result is assigned to a UIButton, so a view of
      // another class under this id fails with ClassCastException rather than null.
      UIButton ofwubsfButton = ViewBindings.findChildViewById(rootView, id);
      if (ofwubsfButton == null) {
        break missingId;
      }

      id = R.id.ofwubsf_checking_progress_determinate;
      ProgressBar ofwubsfCheckingProgressDeterminate = ViewBindings.findChildViewById(rootView, id);
      if (ofwubsfCheckingProgressDeterminate == null) {
        break missingId;
      }

      id = R.id.ofwubsf_checking_progress_indeterminate;
      ProgressBar ofwubsfCheckingProgressIndeterminate = ViewBindings.findChildViewById(rootView, id);
      if (ofwubsfCheckingProgressIndeterminate == null) {
        break missingId;
      }

      id = R.id.ofwubsf_divider;
      View ofwubsfDivider = ViewBindings.findChildViewById(rootView, id);
      if (ofwubsfDivider == null) {
        break missingId;
      }

      id = R.id.ofwubsf_install_update;
      UIButton ofwubsfInstallUpdate = ViewBindings.findChildViewById(rootView, id);
      if (ofwubsfInstallUpdate == null) {
        break missingId;
      }

      id = R.id.ofwubsf_sensor_image;
      AppCompatImageView ofwubsfSensorImage = ViewBindings.findChildViewById(rootView, id);
      if (ofwubsfSensorImage == null) {
        break missingId;
      }

      id = R.id.ofwubsf_title;
      AppCompatTextView ofwubsfTitle = ViewBindings.findChildViewById(rootView, id);
      if (ofwubsfTitle == null) {
        break missingId;
      }

      id = R.id.ofwubsf_title_text;
      AppCompatTextView ofwubsfTitleText = ViewBindings.findChildViewById(rootView, id);
      if (ofwubsfTitleText == null) {
        break missingId;
      }

      id = R.id.ofwubsf_updating_text;
      AppCompatTextView ofwubsfUpdatingText = ViewBindings.findChildViewById(rootView, id);
      if (ofwubsfUpdatingText == null) {
        break missingId;
      }

      id = R.id.ofwubsf_welcome_text_desc;
      AppCompatTextView ofwubsfWelcomeTextDesc = ViewBindings.findChildViewById(rootView, id);
      if (ofwubsfWelcomeTextDesc == null) {
        break missingId;
      }

      id = R.id.sif_button_layout;
      ConstraintLayout sifButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (sifButtonLayout == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the tree came from a layout whose root is not a
      // ConstraintLayout.
      return new OnboardingFwuBottomSheetFragmentBinding((ConstraintLayout) rootView, ofwubsfButton,
          ofwubsfCheckingProgressDeterminate, ofwubsfCheckingProgressIndeterminate,
          ofwubsfDivider, ofwubsfInstallUpdate, ofwubsfSensorImage, ofwubsfTitle,
          ofwubsfTitleText, ofwubsfUpdatingText, ofwubsfWelcomeTextDesc, sifButtonLayout);
    }
    // getResourceName expands the int id to its full package:type/entry form. For example, a
    // missing ofwubsf_title yields a message ending in id/ofwubsf_title rather than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
