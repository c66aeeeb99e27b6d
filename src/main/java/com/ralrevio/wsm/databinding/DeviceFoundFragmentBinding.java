/*
 * Gives typed access to the views of the device_found_fragment layout. Callers either inflate the
 * layout through one of the two inflate methods or pass an already inflated root to bind. Both
 * routes end in bind, which looks up each required child by ID and hands them all to the private
 * constructor. The resulting object keeps no other state: each public field holds one view found
 * under the root, and getRoot returns that root. A layout lacking any of the twenty listed IDs
 * makes bind throw instead of producing a partly filled object.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.wsm.R;
import com.ralrevio.wsm.ui.view.UIButton;

public final class DeviceFoundFragmentBinding implements ViewBinding {
  /**
   * Root of the layout as it was passed to bind; it is private and reachable only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout dffButton;

  /**
   * This field and the following fields up to dffCap3Value form three parallel sets: a
   * ConstraintLayout, a Guideline and three TextViews each, looked up by the matching dff_capN
   * IDs.
   */
  @NonNull
  public final ConstraintLayout dffCap1;

  @NonNull
  public final Guideline dffCap1Guide;

  @NonNull
  public final TextView dffCap1Title;

  @NonNull
  public final TextView dffCap1Units;

  @NonNull
  public final TextView dffCap1Value;

  @NonNull
  public final ConstraintLayout dffCap2;

  @NonNull
  public final Guideline dffCap2Guide;

  @NonNull
  public final TextView dffCap2Title;

  @NonNull
  public final TextView dffCap2Units;

  @NonNull
  public final TextView dffCap2Value;

  @NonNull
  public final ConstraintLayout dffCap3;

  @NonNull
  public final Guideline dffCap3Guide;

  @NonNull
  public final TextView dffCap3Title;

  @NonNull
  public final TextView dffCap3Units;

  @NonNull
  public final TextView dffCap3Value;

  @NonNull
  public final ProgressBar dffFetchingProgress;

  @NonNull
  public final TextView dffFetchingText;

  @NonNull
  public final UIButton dffPair;

  @NonNull
  public final AppCompatImageView dffSensorImage;

  private DeviceFoundFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout dffButton, @NonNull ConstraintLayout dffCap1,
      @NonNull Guideline dffCap1Guide, @NonNull TextView dffCap1Title,
      @NonNull TextView dffCap1Units, @NonNull TextView dffCap1Value,
      @NonNull ConstraintLayout dffCap2, @NonNull Guideline dffCap2Guide,
      @NonNull TextView dffCap2Title, @NonNull TextView dffCap2Units, @NonNull TextView dffCap2Value,
      @NonNull ConstraintLayout dffCap3, @NonNull Guideline dffCap3Guide,
      @NonNull TextView dffCap3Title, @NonNull TextView dffCap3Units, @NonNull TextView dffCap3Value,
      @NonNull ProgressBar dffFetchingProgress, @NonNull TextView dffFetchingText,
      @NonNull UIButton dffPair, @NonNull AppCompatImageView dffSensorImage) {
    this.rootView = rootView;
    this.dffButton = dffButton;
    this.dffCap1 = dffCap1;
    this.dffCap1Guide = dffCap1Guide;
    this.dffCap1Title = dffCap1Title;
    this.dffCap1Units = dffCap1Units;
    this.dffCap1Value = dffCap1Value;
    this.dffCap2 = dffCap2;
    this.dffCap2Guide = dffCap2Guide;
    this.dffCap2Title = dffCap2Title;
    this.dffCap2Units = dffCap2Units;
    this.dffCap2Value = dffCap2Value;
    this.dffCap3 = dffCap3;
    this.dffCap3Guide = dffCap3Guide;
    this.dffCap3Title = dffCap3Title;
    this.dffCap3Units = dffCap3Units;
    this.dffCap3Value = dffCap3Value;
    this.dffFetchingProgress = dffFetchingProgress;
    this.dffFetchingText = dffFetchingText;
    this.dffPair = dffPair;
    this.dffSensorImage = dffSensorImage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so the returned root stands alone until the caller
   * adds it to a view hierarchy.
   */
  @NonNull
  public static DeviceFoundFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeviceFoundFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false and adds the view afterwards, so bind receives the
    // inflated layout root rather than the parent, which inflating with true would return. The
    // parent is still passed so the inflater can create layout params for the root.
    View root = inflater.inflate(R.layout.device_found_fragment, parent, false);
    // A true attachToParent needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceFoundFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing view.
    int id;
    // Each step stores the ID before looking it up, so a break leaves id naming exactly the view
    // that was not found. For example, if dff_cap2 is absent, the six lookups before it succeed,
    // id holds R.id.dff_cap2, and no later IDs are tried.
    missingId: {
      id = R.id.dff_button;
      // findChildViewById searches the views under rootView. A null result means this ID is absent
      // from the layout being bound.
      ConstraintLayout dffButton = ViewBindings.findChildViewById(rootView, id);
      if (dffButton == null) {
        break missingId;
      }

      id = R.id.dff_cap1;
      ConstraintLayout dffCap1 = ViewBindings.findChildViewById(rootView, id);
      if (dffCap1 == null) {
        break missingId;
      }

      id = R.id.dff_cap1_guide;
      Guideline dffCap1Guide = ViewBindings.findChildViewById(rootView, id);
      if (dffCap1Guide == null) {
        break missingId;
      }

      id = R.id.dff_cap1_title;
      TextView dffCap1Title = ViewBindings.findChildViewById(rootView, id);
      if (dffCap1Title == null) {
        break missingId;
      }

      id = R.id.dff_cap1_units;
      TextView dffCap1Units = ViewBindings.findChildViewById(rootView, id);
      if (dffCap1Units == null) {
        break missingId;
      }

      id = R.id.dff_cap1_value;
      TextView dffCap1Value = ViewBindings.findChildViewById(rootView, id);
      if (dffCap1Value == null) {
        break missingId;
      }

      id = R.id.dff_cap2;
      ConstraintLayout dffCap2 = ViewBindings.findChildViewById(rootView, id);
      if (dffCap2 == null) {
        break missingId;
      }

      id = R.id.dff_cap2_guide;
      Guideline dffCap2Guide = ViewBindings.findChildViewById(rootView, id);
      if (dffCap2Guide == null) {
        break missingId;
      }

      id = R.id.dff_cap2_title;
      TextView dffCap2Title = ViewBindings.findChildViewById(rootView, id);
      if (dffCap2Title == null) {
        break missingId;
      }

      id = R.id.dff_cap2_units;
      TextView dffCap2Units = ViewBindings.findChildViewById(rootView, id);
      if (dffCap2Units == null) {
        break missingId;
      }

      id = R.id.dff_cap2_value;
      TextView dffCap2Value = ViewBindings.findChildViewById(rootView, id);
      if (dffCap2Value == null) {
        break missingId;
      }

      id = R.id.dff_cap3;
      ConstraintLayout dffCap3 = ViewBindings.findChildViewById(rootView, id);
      if (dffCap3 == null) {
        break missingId;
      }

      id = R.id.dff_cap3_guide;
      Guideline dffCap3Guide = ViewBindings.findChildViewById(rootView, id);
      if (dffCap3Guide == null) {
        break missingId;
      }

      id = R.id.dff_cap3_title;
      TextView dffCap3Title = ViewBindings.findChildViewById(rootView, id);
      if (dffCap3Title == null) {
        break missingId;
      }

      id = R.id.dff_cap3_units;
      TextView dffCap3Units = ViewBindings.findChildViewById(rootView, id);
      if (dffCap3Units == null) {
        break missingId;
      }

      id = R.id.dff_cap3_value;
      TextView dffCap3Value = ViewBindings.findChildViewById(rootView, id);
      if (dffCap3Value == null) {
        break missingId;
      }

      id = R.id.dff_fetching_progress;
      ProgressBar dffFetchingProgress = ViewBindings.findChildViewById(rootView, id);
      if (dffFetchingProgress == null) {
        break missingId;
      }

      id = R.id.dff_fetching_text;
      TextView dffFetchingText = ViewBindings.findChildViewById(rootView, id);
      if (dffFetchingText == null) {
        break missingId;
      }

      id = R.id.dff_pair;
      UIButton dffPair = ViewBindings.findChildViewById(rootView, id);
      if (dffPair == null) {
        break missingId;
      }

      id = R.id.dff_sensor_image;
      AppCompatImageView dffSensorImage = ViewBindings.findChildViewById(rootView, id);
      if (dffSensorImage == null) {
        break missingId;
      }

      // Reached only when all twenty lookups succeeded. The cast throws ClassCastException if the
      // given root is not a ConstraintLayout.
      return new DeviceFoundFragmentBinding((ConstraintLayout) rootView, dffButton, dffCap1,
          dffCap1Guide, dffCap1Title, dffCap1Units, dffCap1Value, dffCap2, dffCap2Guide,
          dffCap2Title, dffCap2Units, dffCap2Value, dffCap3, dffCap3Guide, dffCap3Title,
          dffCap3Units, dffCap3Value, dffFetchingProgress, dffFetchingText, dffPair,
          dffSensorImage);
    }
    // Reached only through a break. getResourceName turns the numeric ID into its
    // package:type/name form, so the exception message names the missing view readably.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
