/*
 * Binds a device search row to fourteen typed children. These are five separate capability images,
 * connection-type, icon, indicator and warning images, two text views, a LinearLayout line, a
 * progress bar and a signal-strength view. inflate creates the row and adds it to a parent only on
 * request, then passes the row root to bind. bind resolves every child in a fixed sequence inside
 * one labeled block, and constructs the binding only after the last lookup succeeds. The first
 * missing ID ends the process with an exception that carries that ID's resource name, so a binding
 * never exists with any field unset.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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

public final class UiDeviceSearchItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The five capability images are separate fields rather than an array. Each is found by its own
   * ID and must be present for the binding to be built.
   */
  @NonNull
  public final AppCompatImageView dsiCap1;

  @NonNull
  public final AppCompatImageView dsiCap2;

  @NonNull
  public final AppCompatImageView dsiCap3;

  @NonNull
  public final AppCompatImageView dsiCap4;

  @NonNull
  public final AppCompatImageView dsiCap5;

  @NonNull
  public final AppCompatImageView dsiConnectionType;

  @NonNull
  public final AppCompatImageView dsiIcon;

  @NonNull
  public final AppCompatImageView dsiIndicator;

  @NonNull
  public final TextView dsiLine2;

  /**
   * Bound as a container only. Its own children are not resolved here, so code that fills this
   * line works through the LinearLayout itself.
   */
  @NonNull
  public final LinearLayout dsiLine3;

  @NonNull
  public final ProgressBar dsiProgress;

  @NonNull
  public final SignalStrengthView dsiRssi;

  @NonNull
  public final TextView dsiTitle;

  @NonNull
  public final AppCompatImageView dsiWarning;

  /**
   * Private and fed only by bind, which supplies fourteen non-null views plus the root. Adding a
   * view to the layout means extending this signature, the field list and the lookup sequence
   * together.
   */
  private UiDeviceSearchItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView dsiCap1, @NonNull AppCompatImageView dsiCap2,
      @NonNull AppCompatImageView dsiCap3, @NonNull AppCompatImageView dsiCap4,
      @NonNull AppCompatImageView dsiCap5, @NonNull AppCompatImageView dsiConnectionType,
      @NonNull AppCompatImageView dsiIcon, @NonNull AppCompatImageView dsiIndicator,
      @NonNull TextView dsiLine2, @NonNull LinearLayout dsiLine3, @NonNull ProgressBar dsiProgress,
      @NonNull SignalStrengthView dsiRssi, @NonNull TextView dsiTitle,
      @NonNull AppCompatImageView dsiWarning) {
    this.rootView = rootView;
    this.dsiCap1 = dsiCap1;
    this.dsiCap2 = dsiCap2;
    this.dsiCap3 = dsiCap3;
    this.dsiCap4 = dsiCap4;
    this.dsiCap5 = dsiCap5;
    this.dsiConnectionType = dsiConnectionType;
    this.dsiIcon = dsiIcon;
    this.dsiIndicator = dsiIndicator;
    this.dsiLine2 = dsiLine2;
    this.dsiLine3 = dsiLine3;
    this.dsiProgress = dsiProgress;
    this.dsiRssi = dsiRssi;
    this.dsiTitle = dsiTitle;
    this.dsiWarning = dsiWarning;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UiDeviceSearchItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UiDeviceSearchItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The row is inflated with attachToRoot false, so the returned view is the row's own root. It
    // is added to the parent only when asked, which requires a non-null parent in that case.
    View root = inflater.inflate(R.layout.ui_device_search_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UiDeviceSearchItemBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    // On the first null lookup, control breaks to the code after this block. The id variable is
    // assigned before each search, so it always matches the failing lookup.
    missingId: {
      // The five capability images are checked first, in numeric order. If dsi_cap3 and dsi_title
      // are both missing, only dsi_cap3 is reported.
      id = R.id.dsi_cap1;
      AppCompatImageView dsiCap1 = ViewBindings.findChildViewById(rootView, id);
      if (dsiCap1 == null) {
        break missingId;
      }

      id = R.id.dsi_cap2;
      AppCompatImageView dsiCap2 = ViewBindings.findChildViewById(rootView, id);
      if (dsiCap2 == null) {
        break missingId;
      }

      id = R.id.dsi_cap3;
      AppCompatImageView dsiCap3 = ViewBindings.findChildViewById(rootView, id);
      if (dsiCap3 == null) {
        break missingId;
      }

      id = R.id.dsi_cap4;
      AppCompatImageView dsiCap4 = ViewBindings.findChildViewById(rootView, id);
      if (dsiCap4 == null) {
        break missingId;
      }

      id = R.id.dsi_cap5;
      AppCompatImageView dsiCap5 = ViewBindings.findChildViewById(rootView, id);
      if (dsiCap5 == null) {
        break missingId;
      }

      id = R.id.dsi_connection_type;
      AppCompatImageView dsiConnectionType = ViewBindings.findChildViewById(rootView, id);
      if (dsiConnectionType == null) {
        break missingId;
      }

      id = R.id.dsi_icon;
      AppCompatImageView dsiIcon = ViewBindings.findChildViewById(rootView, id);
      if (dsiIcon == null) {
        break missingId;
      }

      id = R.id.dsi_indicator;
      AppCompatImageView dsiIndicator = ViewBindings.findChildViewById(rootView, id);
      if (dsiIndicator == null) {
        break missingId;
      }

      id = R.id.dsi_line2;
      TextView dsiLine2 = ViewBindings.findChildViewById(rootView, id);
      if (dsiLine2 == null) {
        break missingId;
      }

      id = R.id.dsi_line3;
      // Typed as LinearLayout through the generic lookup. A different view type under this ID
      // would fail the assignment with a ClassCastException.
      LinearLayout dsiLine3 = ViewBindings.findChildViewById(rootView, id);
      if (dsiLine3 == null) {
        break missingId;
      }

      id = R.id.dsi_progress;
      ProgressBar dsiProgress = ViewBindings.findChildViewById(rootView, id);
      if (dsiProgress == null) {
        break missingId;
      }

      id = R.id.dsi_rssi;
      SignalStrengthView dsiRssi = ViewBindings.findChildViewById(rootView, id);
      if (dsiRssi == null) {
        break missingId;
      }

      id = R.id.dsi_title;
      TextView dsiTitle = ViewBindings.findChildViewById(rootView, id);
      if (dsiTitle == null) {
        break missingId;
      }

      id = R.id.dsi_warning;
      AppCompatImageView dsiWarning = ViewBindings.findChildViewById(rootView, id);
      if (dsiWarning == null) {
        break missingId;
      }

      // Reached only after all fourteen lookups returned non-null. The root must also be a
      // ConstraintLayout for the cast to succeed.
      return new UiDeviceSearchItemBinding((ConstraintLayout) rootView, dsiCap1, dsiCap2, dsiCap3,
          dsiCap4, dsiCap5, dsiConnectionType, dsiIcon, dsiIndicator, dsiLine2, dsiLine3,
          dsiProgress, dsiRssi, dsiTitle, dsiWarning);
    }
    // Turns the numeric ID into its resource name. For example, an absent warning icon produces a
    // message ending in com.ralrevio.wsm:id/dsi_warning.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
