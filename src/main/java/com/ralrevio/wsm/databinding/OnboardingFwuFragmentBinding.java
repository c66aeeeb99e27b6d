/*
 * Holds typed references to the nine required views of the onboarding_fwu_fragment layout, rooted
 * at a ConstraintLayout. Construction follows one path: an inflate overload inflates that layout,
 * optionally adds it to a parent and calls bind. bind resolves each id in order and builds the
 * instance only once all are found. A missing view ends binding with a NullPointerException naming
 * the first absent id, so a partly bound object never exists.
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

public final class OnboardingFwuFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar ofwufCheckingProgressDeterminate;

  @NonNull
  public final ProgressBar ofwufCheckingProgressIndeterminate;

  @NonNull
  public final AppCompatTextView ofwufDescText;

  @NonNull
  public final UIButton ofwufInstallUpdate;

  @NonNull
  public final AppCompatImageView ofwufSensorImage;

  @NonNull
  public final UIButton ofwufSkip;

  @NonNull
  public final AppCompatTextView ofwufTitleText;

  @NonNull
  public final AppCompatTextView ofwufUpdatingText;

  /**
   * Typed as a ConstraintLayout. bind looks it up last, so it is reported missing only after every
   * other view has been found.
   */
  @NonNull
  public final ConstraintLayout owfufButton;

  /**
   * Private, so bind is the only way in, and it passes only non-null views it has already checked.
   */
  private OnboardingFwuFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar ofwufCheckingProgressDeterminate,
      @NonNull ProgressBar ofwufCheckingProgressIndeterminate,
      @NonNull AppCompatTextView ofwufDescText, @NonNull UIButton ofwufInstallUpdate,
      @NonNull AppCompatImageView ofwufSensorImage, @NonNull UIButton ofwufSkip,
      @NonNull AppCompatTextView ofwufTitleText, @NonNull AppCompatTextView ofwufUpdatingText,
      @NonNull ConstraintLayout owfufButton) {
    this.rootView = rootView;
    this.ofwufCheckingProgressDeterminate = ofwufCheckingProgressDeterminate;
    this.ofwufCheckingProgressIndeterminate = ofwufCheckingProgressIndeterminate;
    this.ofwufDescText = ofwufDescText;
    this.ofwufInstallUpdate = ofwufInstallUpdate;
    this.ofwufSensorImage = ofwufSensorImage;
    this.ofwufSkip = ofwufSkip;
    this.ofwufTitleText = ofwufTitleText;
    this.ofwufUpdatingText = ofwufUpdatingText;
    this.owfufButton = owfufButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OnboardingFwuFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach, so the result is a detached tree the caller must
    // add to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OnboardingFwuFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the layout root; a non-null parent still
    // lends layout parameters, and the attach happens just below.
    View root = inflater.inflate(R.layout.onboarding_fwu_fragment, parent, false);
    // Adding by hand after inflating keeps the return value the layout root; a null parent with
    // attachToParent true fails here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OnboardingFwuFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // The labeled block gives one failure exit carrying the id of the first missing view; the
    // return inside runs only if all nine lookups succeed.
    missingId: {
      id = R.id.ofwuf_checking_progress_determinate;
      // The order of these lookups decides which id the exception reports: if both progress bars
      // were missing, the message would name ofwuf_checking_progress_determinate.
      ProgressBar ofwufCheckingProgressDeterminate = ViewBindings.findChildViewById(rootView, id);
      if (ofwufCheckingProgressDeterminate == null) {
        break missingId;
      }

      id = R.id.ofwuf_checking_progress_indeterminate;
      ProgressBar ofwufCheckingProgressIndeterminate = ViewBindings.findChildViewById(rootView, id);
      if (ofwufCheckingProgressIndeterminate == null) {
        break missingId;
      }

      id = R.id.ofwuf_desc_text;
      AppCompatTextView ofwufDescText = ViewBindings.findChildViewById(rootView, id);
      if (ofwufDescText == null) {
        break missingId;
      }

      id = R.id.ofwuf_install_update;
      UIButton ofwufInstallUpdate = ViewBindings.findChildViewById(rootView, id);
      if (ofwufInstallUpdate == null) {
        break missingId;
      }

      id = R.id.ofwuf_sensor_image;
      AppCompatImageView ofwufSensorImage = ViewBindings.findChildViewById(rootView, id);
      if (ofwufSensorImage == null) {
        break missingId;
      }

      id = R.id.ofwuf_skip;
      UIButton ofwufSkip = ViewBindings.findChildViewById(rootView, id);
      if (ofwufSkip == null) {
        break missingId;
      }

      id = R.id.ofwuf_title_text;
      AppCompatTextView ofwufTitleText = ViewBindings.findChildViewById(rootView, id);
      if (ofwufTitleText == null) {
        break missingId;
      }

      id = R.id.ofwuf_updating_text;
      AppCompatTextView ofwufUpdatingText = ViewBindings.findChildViewById(rootView, id);
      if (ofwufUpdatingText == null) {
        break missingId;
      }

      id = R.id.owfuf_button;
      ConstraintLayout owfufButton = ViewBindings.findChildViewById(rootView, id);
      if (owfufButton == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root of the given tree is not a
      // ConstraintLayout.
      return new OnboardingFwuFragmentBinding((ConstraintLayout) rootView,
          ofwufCheckingProgressDeterminate, ofwufCheckingProgressIndeterminate, ofwufDescText,
          ofwufInstallUpdate, ofwufSensorImage, ofwufSkip, ofwufTitleText, ofwufUpdatingText,
          owfufButton);
    }
    // The id is turned into its resource name only on failure, so the success path does no name
    // lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
