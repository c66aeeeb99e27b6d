/*
 * Wraps an inflated header layout with typed references to its description text, two divider
 * views, a UIItemHeader and a progress bar. Callers get an instance in one of two ways. inflate
 * builds the layout and then hands the new root to bind. Alternatively, bind can be called
 * directly on a view that was inflated elsewhere. bind resolves every child once and stores it in
 * a final field, so the binding stays tied to that one view tree. A missing child stops
 * construction with an exception rather than producing a partly filled binding.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.wsm.R;
import com.ralrevio.wsm.ui.view.UIItemHeader;

public final class TickrDeviceFreeWorkoutsHeaderBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, so callers see the ConstraintLayout type that bind
   * enforces with its cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView tdfwhDesc;

  @NonNull
  public final View tdfwhOfflineDiv1;

  @NonNull
  public final View tdfwhOfflineDiv2;

  @NonNull
  public final UIItemHeader tdfwhOfflineHeader;

  @NonNull
  public final ProgressBar tdfwhOfflineProgress;

  private TickrDeviceFreeWorkoutsHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView tdfwhDesc, @NonNull View tdfwhOfflineDiv1,
      @NonNull View tdfwhOfflineDiv2, @NonNull UIItemHeader tdfwhOfflineHeader,
      @NonNull ProgressBar tdfwhOfflineProgress) {
    this.rootView = rootView;
    this.tdfwhDesc = tdfwhDesc;
    this.tdfwhOfflineDiv1 = tdfwhOfflineDiv1;
    this.tdfwhOfflineDiv2 = tdfwhOfflineDiv2;
    this.tdfwhOfflineHeader = tdfwhOfflineHeader;
    this.tdfwhOfflineProgress = tdfwhOfflineProgress;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TickrDeviceFreeWorkoutsHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no parent-derived layout parameters and stays detached
    // until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TickrDeviceFreeWorkoutsHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only so the inflater can build layout parameters for the root. Attaching
    // is done by the explicit addView below, which needs a non-null parent whenever attachToParent
    // is true.
    View root = inflater.inflate(R.layout.tickr_device_free_workouts_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TickrDeviceFreeWorkoutsHeaderBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    // Each failed lookup breaks out of this labeled block while id still holds the ID just tried.
    // The return inside the block runs only when all five lookups succeed.
    missingId: {
      id = R.id.tdfwh_desc;
      AppCompatTextView tdfwhDesc = ViewBindings.findChildViewById(rootView, id);
      if (tdfwhDesc == null) {
        break missingId;
      }

      id = R.id.tdfwh_offline_div1;
      View tdfwhOfflineDiv1 = ViewBindings.findChildViewById(rootView, id);
      if (tdfwhOfflineDiv1 == null) {
        break missingId;
      }

      id = R.id.tdfwh_offline_div2;
      View tdfwhOfflineDiv2 = ViewBindings.findChildViewById(rootView, id);
      if (tdfwhOfflineDiv2 == null) {
        break missingId;
      }

      id = R.id.tdfwh_offline_header;
      UIItemHeader tdfwhOfflineHeader = ViewBindings.findChildViewById(rootView, id);
      if (tdfwhOfflineHeader == null) {
        break missingId;
      }

      id = R.id.tdfwh_offline_progress;
      ProgressBar tdfwhOfflineProgress = ViewBindings.findChildViewById(rootView, id);
      if (tdfwhOfflineProgress == null) {
        break missingId;
      }

      // The cast requires the root itself to be a ConstraintLayout. Any other root type fails here
      // with a ClassCastException, even when every child was found.
      return new TickrDeviceFreeWorkoutsHeaderBinding((ConstraintLayout) rootView, tdfwhDesc,
          tdfwhOfflineDiv1, tdfwhOfflineDiv2, tdfwhOfflineHeader, tdfwhOfflineProgress);
    }
    // For example, if the second divider is absent, id is R.id.tdfwh_offline_div2, and the message
    // ends with a name in package:type/entry form, such as com.ralrevio.wsm:id/tdfwh_offline_div2.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
