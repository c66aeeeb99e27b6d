/*
 * Binds a device detail row to eight typed children. They cover battery icon and percentage text,
 * connection-type image, device icon, second text line, progress bar, signal-strength view and
 * title. inflate either leaves the row detached or adds it to a given parent, and in both cases
 * passes the row's own root to bind. bind looks up every child under that root, in a fixed order,
 * and builds the binding only if all eight exist. Otherwise it throws, naming the first absent ID.
 * Afterwards the fields are final, so one binding always refers to the same views.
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

public final class UiDeviceDetailItemBinding implements ViewBinding {
  /**
   * Typed as ConstraintLayout because bind casts the root before constructing. getRoot can then
   * return that type without a further cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView ddiBatteryIcon;

  @NonNull
  public final TextView ddiBatteryPercent;

  @NonNull
  public final AppCompatImageView ddiConnectionType;

  @NonNull
  public final AppCompatImageView ddiIcon;

  @NonNull
  public final TextView ddiLine2;

  @NonNull
  public final ProgressBar ddiProgress;

  @NonNull
  public final SignalStrengthView ddiRssi;

  @NonNull
  public final TextView ddiTitle;

  private UiDeviceDetailItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView ddiBatteryIcon, @NonNull TextView ddiBatteryPercent,
      @NonNull AppCompatImageView ddiConnectionType, @NonNull AppCompatImageView ddiIcon,
      @NonNull TextView ddiLine2, @NonNull ProgressBar ddiProgress,
      @NonNull SignalStrengthView ddiRssi, @NonNull TextView ddiTitle) {
    this.rootView = rootView;
    this.ddiBatteryIcon = ddiBatteryIcon;
    this.ddiBatteryPercent = ddiBatteryPercent;
    this.ddiConnectionType = ddiConnectionType;
    this.ddiIcon = ddiIcon;
    this.ddiLine2 = ddiLine2;
    this.ddiProgress = ddiProgress;
    this.ddiRssi = ddiRssi;
    this.ddiTitle = ddiTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UiDeviceDetailItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UiDeviceDetailItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The row is created detached with parent-based layout parameters and then added by hand.
    // Passing attachToParent true with a null parent would therefore fail at addView.
    View root = inflater.inflate(R.layout.ui_device_detail_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UiDeviceDetailItemBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    // Each lookup sets id before searching. A break leaves the block with id naming exactly the
    // view that was not found.
    missingId: {
      id = R.id.ddi_battery_icon;
      AppCompatImageView ddiBatteryIcon = ViewBindings.findChildViewById(rootView, id);
      if (ddiBatteryIcon == null) {
        break missingId;
      }

      id = R.id.ddi_battery_percent;
      TextView ddiBatteryPercent = ViewBindings.findChildViewById(rootView, id);
      if (ddiBatteryPercent == null) {
        break missingId;
      }

      id = R.id.ddi_connection_type;
      AppCompatImageView ddiConnectionType = ViewBindings.findChildViewById(rootView, id);
      if (ddiConnectionType == null) {
        break missingId;
      }

      id = R.id.ddi_icon;
      AppCompatImageView ddiIcon = ViewBindings.findChildViewById(rootView, id);
      if (ddiIcon == null) {
        break missingId;
      }

      id = R.id.ddi_line2;
      TextView ddiLine2 = ViewBindings.findChildViewById(rootView, id);
      if (ddiLine2 == null) {
        break missingId;
      }

      id = R.id.ddi_progress;
      ProgressBar ddiProgress = ViewBindings.findChildViewById(rootView, id);
      if (ddiProgress == null) {
        break missingId;
      }

      id = R.id.ddi_rssi;
      // The lookup is generic, so the expected type comes from the variable being assigned. A
      // child with this ID that is not a SignalStrengthView fails here with a ClassCastException,
      // not with the missing-view message.
      SignalStrengthView ddiRssi = ViewBindings.findChildViewById(rootView, id);
      if (ddiRssi == null) {
        break missingId;
      }

      id = R.id.ddi_title;
      TextView ddiTitle = ViewBindings.findChildViewById(rootView, id);
      if (ddiTitle == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeeded. The cast additionally requires the row root
      // to be a ConstraintLayout.
      return new UiDeviceDetailItemBinding((ConstraintLayout) rootView, ddiBatteryIcon,
          ddiBatteryPercent, ddiConnectionType, ddiIcon, ddiLine2, ddiProgress, ddiRssi, ddiTitle);
    }
    // Converts the integer id into a package:type/entry name. For example, a missing title yields
    // a message ending in com.ralrevio.wsm:id/ddi_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
