/*
 * Wraps an inflated layout whose root is a CoordinatorLayout and keeps final references to twelve
 * views inside it. They are five text views, two progress bars, an image, a frame, two UIButton
 * instances and a UIAppBarLayout. Both inflate overloads delegate to bind, which looks up each
 * view by id in a fixed order and builds the binding only when all twelve are present. A missing
 * view makes bind throw a NullPointerException naming the first absent id, so callers never
 * receive a binding with empty fields.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.wsm.R;
import com.ralrevio.wsm.ui.view.UIAppBarLayout;
import com.ralrevio.wsm.ui.view.UIButton;

/**
 * The private constructor makes bind the only way to obtain an instance, which is what lets every
 * field be marked non-null.
 */
public final class FwuActivityBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FrameLayout fwuaButton;

  @NonNull
  public final UIButton fwuaButtonError;

  @NonNull
  public final AppCompatTextView fwuaButtonText;

  @NonNull
  public final AppCompatTextView fwuaDesc;

  @NonNull
  public final AppCompatTextView fwuaDescError;

  @NonNull
  public final AppCompatTextView fwuaDescLine2;

  @NonNull
  public final UIButton fwuaInstallUpdate;

  /**
   * Determinate and indeterminate progress are two separate ProgressBar views rather than one bar
   * switched between modes, so both references exist at once and each keeps its own state.
   */
  @NonNull
  public final ProgressBar fwuaProgressDeterminate;

  @NonNull
  public final ProgressBar fwuaProgressIndeterminate;

  @NonNull
  public final AppCompatImageView fwuaSensorImage;

  @NonNull
  public final AppCompatTextView fwuaTitle;

  /**
   * UIAppBarLayout is a project class; a view with this id of a different class would make the
   * assignment in bind throw ClassCastException.
   */
  @NonNull
  public final UIAppBarLayout fwuaToolbar;

  private FwuActivityBinding(@NonNull CoordinatorLayout rootView, @NonNull FrameLayout fwuaButton,
      @NonNull UIButton fwuaButtonError, @NonNull AppCompatTextView fwuaButtonText,
      @NonNull AppCompatTextView fwuaDesc, @NonNull AppCompatTextView fwuaDescError,
      @NonNull AppCompatTextView fwuaDescLine2, @NonNull UIButton fwuaInstallUpdate,
      @NonNull ProgressBar fwuaProgressDeterminate,
      @NonNull ProgressBar fwuaProgressIndeterminate, @NonNull AppCompatImageView fwuaSensorImage,
      @NonNull AppCompatTextView fwuaTitle, @NonNull UIAppBarLayout fwuaToolbar) {
    this.rootView = rootView;
    this.fwuaButton = fwuaButton;
    this.fwuaButtonError = fwuaButtonError;
    this.fwuaButtonText = fwuaButtonText;
    this.fwuaDesc = fwuaDesc;
    this.fwuaDescError = fwuaDescError;
    this.fwuaDescLine2 = fwuaDescLine2;
    this.fwuaInstallUpdate = fwuaInstallUpdate;
    this.fwuaProgressDeterminate = fwuaProgressDeterminate;
    this.fwuaProgressIndeterminate = fwuaProgressIndeterminate;
    this.fwuaSensorImage = fwuaSensorImage;
    this.fwuaTitle = fwuaTitle;
    this.fwuaToolbar = fwuaToolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Builds the tree with no container, so the root is unattached and has no parent layout params.
   */
  @NonNull
  public static FwuActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true the parent must be non-null, because the root is added to it with
   * addView after inflation instead of by the inflater.
   */
  @NonNull
  public static FwuActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false makes the call return the layout's own root, which is
    // what bind expects to search and cast to CoordinatorLayout.
    View root = inflater.inflate(R.layout.fwu_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwuActivityBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be reported by resource name.
    int id;
    // A break from any check exits with id set to the failed lookup and skips the remaining ones,
    // so only the first missing view is reported even when several are absent.
    missingId: {
      id = R.id.fwua_button;
      FrameLayout fwuaButton = ViewBindings.findChildViewById(rootView, id);
      if (fwuaButton == null) {
        break missingId;
      }

      id = R.id.fwua_button_error;
      UIButton fwuaButtonError = ViewBindings.findChildViewById(rootView, id);
      if (fwuaButtonError == null) {
        break missingId;
      }

      id = R.id.fwua_button_text;
      AppCompatTextView fwuaButtonText = ViewBindings.findChildViewById(rootView, id);
      if (fwuaButtonText == null) {
        break missingId;
      }

      id = R.id.fwua_desc;
      AppCompatTextView fwuaDesc = ViewBindings.findChildViewById(rootView, id);
      if (fwuaDesc == null) {
        break missingId;
      }

      id = R.id.fwua_desc_error;
      AppCompatTextView fwuaDescError = ViewBindings.findChildViewById(rootView, id);
      if (fwuaDescError == null) {
        break missingId;
      }

      id = R.id.fwua_desc_line2;
      AppCompatTextView fwuaDescLine2 = ViewBindings.findChildViewById(rootView, id);
      if (fwuaDescLine2 == null) {
        break missingId;
      }

      id = R.id.fwua_install_update;
      UIButton fwuaInstallUpdate = ViewBindings.findChildViewById(rootView, id);
      if (fwuaInstallUpdate == null) {
        break missingId;
      }

      id = R.id.fwua_progress_determinate;
      ProgressBar fwuaProgressDeterminate = ViewBindings.findChildViewById(rootView, id);
      if (fwuaProgressDeterminate == null) {
        break missingId;
      }

      id = R.id.fwua_progress_indeterminate;
      ProgressBar fwuaProgressIndeterminate = ViewBindings.findChildViewById(rootView, id);
      if (fwuaProgressIndeterminate == null) {
        break missingId;
      }

      id = R.id.fwua_sensor_image;
      AppCompatImageView fwuaSensorImage = ViewBindings.findChildViewById(rootView, id);
      if (fwuaSensorImage == null) {
        break missingId;
      }

      id = R.id.fwua_title;
      AppCompatTextView fwuaTitle = ViewBindings.findChildViewById(rootView, id);
      if (fwuaTitle == null) {
        break missingId;
      }

      id = R.id.fwua_toolbar;
      UIAppBarLayout fwuaToolbar = ViewBindings.findChildViewById(rootView, id);
      if (fwuaToolbar == null) {
        break missingId;
      }

      // Reached only after all twelve lookups succeed; the cast throws ClassCastException if the
      // bound root is not a CoordinatorLayout.
      return new FwuActivityBinding((CoordinatorLayout) rootView, fwuaButton, fwuaButtonError,
          fwuaButtonText, fwuaDesc, fwuaDescError, fwuaDescLine2, fwuaInstallUpdate,
          fwuaProgressDeterminate, fwuaProgressIndeterminate, fwuaSensorImage, fwuaTitle,
          fwuaToolbar);
    }
    // Resolves the failing numeric id to its resource name so the exception text identifies the
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
