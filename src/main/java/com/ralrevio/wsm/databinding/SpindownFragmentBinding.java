/*
 * Holds typed references to the ConstraintLayout root of the spindown_fragment layout and to its
 * 17 child views. The two inflate methods end in bind, which looks up every id in a fixed order.
 * bind calls the private constructor only after all 17 lookups have succeeded, so every public
 * field is non-null. The first id that cannot be found makes bind throw a NullPointerException
 * naming that id.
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

/**
 * Fields are final and assigned once, so the binding always refers to the views that bind found.
 */
public final class SpindownFragmentBinding implements ViewBinding {
  /**
   * Exposed only through getRoot, which keeps the ConstraintLayout type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A ConstraintLayout nested under the root. Like every field below, it is public, final and
   * guaranteed non-null by bind.
   */
  @NonNull
  public final ConstraintLayout ppcfButtons;

  @NonNull
  public final UIButton sfCancel;

  @NonNull
  public final AppCompatTextView sfCompleteDetails;

  @NonNull
  public final AppCompatImageView sfCompleteIcon;

  @NonNull
  public final AppCompatTextView sfCompleteText;

  @NonNull
  public final UIButton sfDone;

  @NonNull
  public final AppCompatTextView sfLastSpindownTime;

  @NonNull
  public final UIButton sfRetry;

  @NonNull
  public final AppCompatTextView sfSpindownDesc;

  /**
   * This field and sfSpinupSpeedBackground are typed as plain View, so only View methods are
   * available on them without a cast.
   */
  @NonNull
  public final View sfSpindownOverlay;

  @NonNull
  public final AppCompatImageView sfSpindownProgressIcon;

  @NonNull
  public final ProgressBar sfSpinupProgressBackground;

  @NonNull
  public final ProgressBar sfSpinupProgressInner;

  @NonNull
  public final ProgressBar sfSpinupProgressOuter;

  @NonNull
  public final View sfSpinupSpeedBackground;

  @NonNull
  public final AppCompatTextView sfSpinupSpeedText;

  @NonNull
  public final AppCompatTextView sfSpinupSpeedUnits;

  /**
   * The arguments are matched to bind's return statement by position. Several share a type, such
   * as the AppCompatTextViews, the UIButtons and the three ProgressBars, so a reordering that
   * still compiles would wire fields to the wrong views.
   */
  private SpindownFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout ppcfButtons, @NonNull UIButton sfCancel,
      @NonNull AppCompatTextView sfCompleteDetails, @NonNull AppCompatImageView sfCompleteIcon,
      @NonNull AppCompatTextView sfCompleteText, @NonNull UIButton sfDone,
      @NonNull AppCompatTextView sfLastSpindownTime, @NonNull UIButton sfRetry,
      @NonNull AppCompatTextView sfSpindownDesc, @NonNull View sfSpindownOverlay,
      @NonNull AppCompatImageView sfSpindownProgressIcon,
      @NonNull ProgressBar sfSpinupProgressBackground, @NonNull ProgressBar sfSpinupProgressInner,
      @NonNull ProgressBar sfSpinupProgressOuter, @NonNull View sfSpinupSpeedBackground,
      @NonNull AppCompatTextView sfSpinupSpeedText, @NonNull AppCompatTextView sfSpinupSpeedUnits) {
    this.rootView = rootView;
    this.ppcfButtons = ppcfButtons;
    this.sfCancel = sfCancel;
    this.sfCompleteDetails = sfCompleteDetails;
    this.sfCompleteIcon = sfCompleteIcon;
    this.sfCompleteText = sfCompleteText;
    this.sfDone = sfDone;
    this.sfLastSpindownTime = sfLastSpindownTime;
    this.sfRetry = sfRetry;
    this.sfSpindownDesc = sfSpindownDesc;
    this.sfSpindownOverlay = sfSpindownOverlay;
    this.sfSpindownProgressIcon = sfSpindownProgressIcon;
    this.sfSpinupProgressBackground = sfSpinupProgressBackground;
    this.sfSpinupProgressInner = sfSpinupProgressInner;
    this.sfSpinupProgressOuter = sfSpinupProgressOuter;
    this.sfSpinupSpeedBackground = sfSpinupSpeedBackground;
    this.sfSpinupSpeedText = sfSpinupSpeedText;
    this.sfSpinupSpeedUnits = sfSpinupSpeedUnits;
  }

  /**
   * Returns the same ConstraintLayout that bind cast from its argument.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so no layout params are built for the root.
   */
  @NonNull
  public static SpindownFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SpindownFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false for attachToRoot so that the returned view is always the layout root, while a
    // non-null parent still shapes that root's layout params.
    View root = inflater.inflate(R.layout.spindown_fragment, parent, false);
    // Attaching is done here by hand. parent must not be null when attachToParent is true, and
    // bind runs only after the root has been added.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Expects a ConstraintLayout root whose descendants hold all 17 ids.
   * ViewBindings.findChildViewById searches only below rootView, never the root itself.
   */
  @NonNull
  public static SpindownFragmentBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so the first missing view can be reported by name.
    int id;
    // Any null lookup breaks out of this labelled block to the error path after it. The block can
    // finish normally only through its return.
    missingId: {
      id = R.id.ppcf_buttons;
      ConstraintLayout ppcfButtons = ViewBindings.findChildViewById(rootView, id);
      if (ppcfButtons == null) {
        break missingId;
      }

      id = R.id.sf_cancel;
      UIButton sfCancel = ViewBindings.findChildViewById(rootView, id);
      if (sfCancel == null) {
        break missingId;
      }

      id = R.id.sf_complete_details;
      AppCompatTextView sfCompleteDetails = ViewBindings.findChildViewById(rootView, id);
      if (sfCompleteDetails == null) {
        break missingId;
      }

      id = R.id.sf_complete_icon;
      AppCompatImageView sfCompleteIcon = ViewBindings.findChildViewById(rootView, id);
      if (sfCompleteIcon == null) {
        break missingId;
      }

      id = R.id.sf_complete_text;
      AppCompatTextView sfCompleteText = ViewBindings.findChildViewById(rootView, id);
      if (sfCompleteText == null) {
        break missingId;
      }

      id = R.id.sf_done;
      UIButton sfDone = ViewBindings.findChildViewById(rootView, id);
      if (sfDone == null) {
        break missingId;
      }

      id = R.id.sf_last_spindown_time;
      AppCompatTextView sfLastSpindownTime = ViewBindings.findChildViewById(rootView, id);
      if (sfLastSpindownTime == null) {
        break missingId;
      }

      id = R.id.sf_retry;
      UIButton sfRetry = ViewBindings.findChildViewById(rootView, id);
      if (sfRetry == null) {
        break missingId;
      }

      id = R.id.sf_spindown_desc;
      AppCompatTextView sfSpindownDesc = ViewBindings.findChildViewById(rootView, id);
      if (sfSpindownDesc == null) {
        break missingId;
      }

      id = R.id.sf_spindown_overlay;
      View sfSpindownOverlay = ViewBindings.findChildViewById(rootView, id);
      if (sfSpindownOverlay == null) {
        break missingId;
      }

      id = R.id.sf_spindown_progress_icon;
      AppCompatImageView sfSpindownProgressIcon = ViewBindings.findChildViewById(rootView, id);
      if (sfSpindownProgressIcon == null) {
        break missingId;
      }

      id = R.id.sf_spinup_progress_background;
      ProgressBar sfSpinupProgressBackground = ViewBindings.findChildViewById(rootView, id);
      if (sfSpinupProgressBackground == null) {
        break missingId;
      }

      id = R.id.sf_spinup_progress_inner;
      ProgressBar sfSpinupProgressInner = ViewBindings.findChildViewById(rootView, id);
      if (sfSpinupProgressInner == null) {
        break missingId;
      }

      id = R.id.sf_spinup_progress_outer;
      ProgressBar sfSpinupProgressOuter = ViewBindings.findChildViewById(rootView, id);
      if (sfSpinupProgressOuter == null) {
        break missingId;
      }

      id = R.id.sf_spinup_speed_background;
      View sfSpinupSpeedBackground = ViewBindings.findChildViewById(rootView, id);
      if (sfSpinupSpeedBackground == null) {
        break missingId;
      }

      id = R.id.sf_spinup_speed_text;
      AppCompatTextView sfSpinupSpeedText = ViewBindings.findChildViewById(rootView, id);
      if (sfSpinupSpeedText == null) {
        break missingId;
      }

      id = R.id.sf_spinup_speed_units;
      AppCompatTextView sfSpinupSpeedUnits = ViewBindings.findChildViewById(rootView, id);
      if (sfSpinupSpeedUnits == null) {
        break missingId;
      }

      // Reached only after every lookup succeeded. A rootView that is not a ConstraintLayout fails
      // here with ClassCastException.
      return new SpindownFragmentBinding((ConstraintLayout) rootView, ppcfButtons, sfCancel,
          sfCompleteDetails, sfCompleteIcon, sfCompleteText, sfDone, sfLastSpindownTime, sfRetry,
          sfSpindownDesc, sfSpindownOverlay, sfSpindownProgressIcon, sfSpinupProgressBackground,
          sfSpinupProgressInner, sfSpinupProgressOuter, sfSpinupSpeedBackground, sfSpinupSpeedText,
          sfSpinupSpeedUnits);
    }
    // id is the one that triggered the break, so only the first missing view in check order is
    // named. For example, if both sf_retry and sf_spinup_speed_units are missing, the message
    // names sf_retry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
