/*
 * Holds typed references to the six views of the ui_searching_other_device_item layout, under a
 * ConstraintLayout root. Callers either inflate the layout through one of the inflate methods,
 * both of which end in bind, or hand an already inflated view to bind directly. bind looks up each
 * child by id in a fixed order and stops at the first one absent, so a binding object only exists
 * when every field is non-null.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.support.view.SignalStrengthView;
import com.ralrevio.wsm.R;

public final class UiSearchingOtherDeviceItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView sodiIcon;

  @NonNull
  public final TextView sodiLine2;

  @NonNull
  public final TextView sodiLine3;

  @NonNull
  public final ProgressBar sodiProgress;

  @NonNull
  public final SignalStrengthView sodiRssi;

  @NonNull
  public final TextView sodiTitle;

  private UiSearchingOtherDeviceItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView sodiIcon, @NonNull TextView sodiLine2,
      @NonNull TextView sodiLine3, @NonNull ProgressBar sodiProgress,
      @NonNull SignalStrengthView sodiRssi, @NonNull TextView sodiTitle) {
    this.rootView = rootView;
    this.sodiIcon = sodiIcon;
    this.sodiLine2 = sodiLine2;
    this.sodiLine3 = sodiLine3;
    this.sodiProgress = sodiProgress;
    this.sodiRssi = sodiRssi;
    this.sodiTitle = sodiTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UiSearchingOtherDeviceItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container; use the
    // three-argument form when the root will be placed in one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UiSearchingOtherDeviceItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching, so parent only supplies layout params here and
    // inflate returns the new root rather than parent; the add happens below.
    View root = inflater.inflate(R.layout.ui_searching_other_device_item, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UiSearchingOtherDeviceItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each lookup sets id before searching, so on break the id still names the view that was not
    // found; e.g. if sodi_line3 is missing, id is R.id.sodi_line3 and sodi_progress, sodi_rssi and
    // sodi_title are never searched.
    missingId: {
      id = R.id.sodi_icon;
      // findChildViewById searches the children of rootView, not rootView itself, and returns null
      // when rootView is not a ViewGroup, which makes bind fail on this first id.
      AppCompatImageView sodiIcon = ViewBindings.findChildViewById(rootView, id);
      if (sodiIcon == null) {
        break missingId;
      }

      id = R.id.sodi_line2;
      TextView sodiLine2 = ViewBindings.findChildViewById(rootView, id);
      if (sodiLine2 == null) {
        break missingId;
      }

      id = R.id.sodi_line3;
      TextView sodiLine3 = ViewBindings.findChildViewById(rootView, id);
      if (sodiLine3 == null) {
        break missingId;
      }

      id = R.id.sodi_progress;
      ProgressBar sodiProgress = ViewBindings.findChildViewById(rootView, id);
      if (sodiProgress == null) {
        break missingId;
      }

      id = R.id.sodi_rssi;
      SignalStrengthView sodiRssi = ViewBindings.findChildViewById(rootView, id);
      if (sodiRssi == null) {
        break missingId;
      }

      id = R.id.sodi_title;
      TextView sodiTitle = ViewBindings.findChildViewById(rootView, id);
      if (sodiTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root view is not a ConstraintLayout.
      return new UiSearchingOtherDeviceItemBinding((ConstraintLayout) rootView, sodiIcon, sodiLine2,
          sodiLine3, sodiProgress, sodiRssi, sodiTitle);
    }
    // Reached only through a break; the resource name makes the message show which id is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
