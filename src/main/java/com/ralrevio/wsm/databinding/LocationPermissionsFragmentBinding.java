/*
 * Maps the eight views of one inflated layout onto final fields of a single binding object.
 * Inflate builds the layout resource and hands its root to bind. Bind looks up each required id in
 * a fixed order, stops at the first one that is missing and throws with that view's resource name,
 * and otherwise calls the private constructor. Callers read the views from the public fields and
 * attach the root returned by getRoot.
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

public final class LocationPermissionsFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Looked up and stored as a ConstraintLayout, unlike the UIButton fields lpfGrant and lpfSkip.
   */
  @NonNull
  public final ConstraintLayout lpfButton;

  @NonNull
  public final AppCompatTextView lpfDescription;

  @NonNull
  public final View lpfDivider;

  @NonNull
  public final UIButton lpfGrant;

  @NonNull
  public final UIButton lpfSkip;

  @NonNull
  public final AppCompatTextView lpfTitle;

  @NonNull
  public final AppCompatTextView lpfWhy;

  @NonNull
  public final AppCompatTextView lpfWhyDesc;

  /**
   * Private, so the only way to get an instance is through bind or inflate, after every view was
   * found.
   */
  private LocationPermissionsFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout lpfButton, @NonNull AppCompatTextView lpfDescription,
      @NonNull View lpfDivider, @NonNull UIButton lpfGrant, @NonNull UIButton lpfSkip,
      @NonNull AppCompatTextView lpfTitle, @NonNull AppCompatTextView lpfWhy,
      @NonNull AppCompatTextView lpfWhyDesc) {
    this.rootView = rootView;
    this.lpfButton = lpfButton;
    this.lpfDescription = lpfDescription;
    this.lpfDivider = lpfDivider;
    this.lpfGrant = lpfGrant;
    this.lpfSkip = lpfSkip;
    this.lpfTitle = lpfTitle;
    this.lpfWhy = lpfWhy;
    this.lpfWhyDesc = lpfWhyDesc;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LocationPermissionsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves the root unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LocationPermissionsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // AttachToRoot stays false so inflate returns the layout's root, which bind must receive; a
    // given parent still supplies the root's layout parameters.
    View root = inflater.inflate(R.layout.location_permissions_fragment, parent, false);
    if (attachToParent) {
      // Requires parent to be non-null whenever attachToParent is true, or NullPointerException is
      // thrown.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LocationPermissionsFragmentBinding bind(@NonNull View rootView) {
    // Breaks out of missingId holding the id of the first required view that is not found.
    int id;
    missingId: {
      id = R.id.lpf_button;
      ConstraintLayout lpfButton = ViewBindings.findChildViewById(rootView, id);
      if (lpfButton == null) {
        break missingId;
      }

      id = R.id.lpf_description;
      AppCompatTextView lpfDescription = ViewBindings.findChildViewById(rootView, id);
      if (lpfDescription == null) {
        break missingId;
      }

      id = R.id.lpf_divider;
      View lpfDivider = ViewBindings.findChildViewById(rootView, id);
      if (lpfDivider == null) {
        break missingId;
      }

      id = R.id.lpf_grant;
      UIButton lpfGrant = ViewBindings.findChildViewById(rootView, id);
      if (lpfGrant == null) {
        break missingId;
      }

      id = R.id.lpf_skip;
      UIButton lpfSkip = ViewBindings.findChildViewById(rootView, id);
      if (lpfSkip == null) {
        break missingId;
      }

      id = R.id.lpf_title;
      AppCompatTextView lpfTitle = ViewBindings.findChildViewById(rootView, id);
      if (lpfTitle == null) {
        break missingId;
      }

      id = R.id.lpf_why;
      AppCompatTextView lpfWhy = ViewBindings.findChildViewById(rootView, id);
      if (lpfWhy == null) {
        break missingId;
      }

      // If every view but this one is found, id ends as R.id.lpf_why_desc and the message names
      // that view; if an earlier one is missing, this lookup never runs.
      id = R.id.lpf_why_desc;
      AppCompatTextView lpfWhyDesc = ViewBindings.findChildViewById(rootView, id);
      if (lpfWhyDesc == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeeded, and the cast needs the layout's root
      // element to be a ConstraintLayout.
      return new LocationPermissionsFragmentBinding((ConstraintLayout) rootView, lpfButton,
          lpfDescription, lpfDivider, lpfGrant, lpfSkip, lpfTitle, lpfWhy, lpfWhyDesc);
    }
    // Resolves the id to a name like com.ralrevio.wsm:id/lpf_why_desc so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
