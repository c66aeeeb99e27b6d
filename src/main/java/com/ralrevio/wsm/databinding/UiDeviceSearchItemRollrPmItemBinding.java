/*
 * Gives typed access to the nine child views of a device search item layout whose root is a
 * ConstraintLayout. Callers either inflate the layout with inflate, which always ends in bind, or
 * pass an existing view straight to bind. bind looks up every child by id in a fixed order and
 * throws on the first one it cannot find. Only when all nine are found does it build an instance,
 * so every public field is set and final from the start.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.support.view.SignalStrengthView;
import com.ralrevio.wsm.R;

@SuppressWarnings("unused")
public final class UiDeviceSearchItemRollrPmItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageButton uiDsrpiAction;

  @NonNull
  public final AppCompatTextView uiDsrpiDetail;

  @NonNull
  public final AppCompatImageView uiDsrpiFwuIcon;

  @NonNull
  public final AppCompatImageView uiDsrpiIcon;

  @NonNull
  public final AppCompatTextView uiDsrpiLine2;

  @NonNull
  public final AppCompatTextView uiDsrpiLine3;

  @NonNull
  public final ProgressBar uiDsrpiProgress;

  /**
   * SignalStrengthView is an app view class; findChildViewById returns it already typed, so a view
   * of another class at this id throws ClassCastException inside bind.
   */
  @NonNull
  public final SignalStrengthView uiDsrpiRssi;

  @NonNull
  public final AppCompatTextView uiDsrpiTitle;

  /**
   * Private, so instances come only from bind, which passes a non-null value for each argument.
   */
  private UiDeviceSearchItemRollrPmItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageButton uiDsrpiAction, @NonNull AppCompatTextView uiDsrpiDetail,
      @NonNull AppCompatImageView uiDsrpiFwuIcon, @NonNull AppCompatImageView uiDsrpiIcon,
      @NonNull AppCompatTextView uiDsrpiLine2, @NonNull AppCompatTextView uiDsrpiLine3,
      @NonNull ProgressBar uiDsrpiProgress, @NonNull SignalStrengthView uiDsrpiRssi,
      @NonNull AppCompatTextView uiDsrpiTitle) {
    this.rootView = rootView;
    this.uiDsrpiAction = uiDsrpiAction;
    this.uiDsrpiDetail = uiDsrpiDetail;
    this.uiDsrpiFwuIcon = uiDsrpiFwuIcon;
    this.uiDsrpiIcon = uiDsrpiIcon;
    this.uiDsrpiLine2 = uiDsrpiLine2;
    this.uiDsrpiLine3 = uiDsrpiLine3;
    this.uiDsrpiProgress = uiDsrpiProgress;
    this.uiDsrpiRssi = uiDsrpiRssi;
    this.uiDsrpiTitle = uiDsrpiTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UiDeviceSearchItemRollrPmItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the new view stays detached and the layout attributes on its root are
    // not resolved against any parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UiDeviceSearchItemRollrPmItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false so the returned view is the layout's own root rather than
    // the parent; a non-null parent only supplies layout params here.
    View root = inflater.inflate(R.layout.ui_device_search_item_rollr_pm_item, parent, false);
    // When attachToParent is true, parent must not be null; the root is added as parent's last
    // child before binding.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UiDeviceSearchItemRollrPmItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // The lookup order decides which id is reported when several views are absent: with both
    // detail and title missing, detail is named, since it is checked second and title ninth.
    missingId: {
      id = R.id.ui_dsrpi_action;
      AppCompatImageButton uiDsrpiAction = ViewBindings.findChildViewById(rootView, id);
      if (uiDsrpiAction == null) {
        break missingId;
      }

      id = R.id.ui_dsrpi_detail;
      AppCompatTextView uiDsrpiDetail = ViewBindings.findChildViewById(rootView, id);
      if (uiDsrpiDetail == null) {
        break missingId;
      }

      id = R.id.ui_dsrpi_fwu_icon;
      AppCompatImageView uiDsrpiFwuIcon = ViewBindings.findChildViewById(rootView, id);
      if (uiDsrpiFwuIcon == null) {
        break missingId;
      }

      id = R.id.ui_dsrpi_icon;
      AppCompatImageView uiDsrpiIcon = ViewBindings.findChildViewById(rootView, id);
      if (uiDsrpiIcon == null) {
        break missingId;
      }

      id = R.id.ui_dsrpi_line2;
      AppCompatTextView uiDsrpiLine2 = ViewBindings.findChildViewById(rootView, id);
      if (uiDsrpiLine2 == null) {
        break missingId;
      }

      id = R.id.ui_dsrpi_line3;
      AppCompatTextView uiDsrpiLine3 = ViewBindings.findChildViewById(rootView, id);
      if (uiDsrpiLine3 == null) {
        break missingId;
      }

      id = R.id.ui_dsrpi_progress;
      ProgressBar uiDsrpiProgress = ViewBindings.findChildViewById(rootView, id);
      if (uiDsrpiProgress == null) {
        break missingId;
      }

      id = R.id.ui_dsrpi_rssi;
      SignalStrengthView uiDsrpiRssi = ViewBindings.findChildViewById(rootView, id);
      if (uiDsrpiRssi == null) {
        break missingId;
      }

      id = R.id.ui_dsrpi_title;
      AppCompatTextView uiDsrpiTitle = ViewBindings.findChildViewById(rootView, id);
      if (uiDsrpiTitle == null) {
        break missingId;
      }

      // The cast requires the root to be a ConstraintLayout; any other class throws
      // ClassCastException, but only after all nine lookups have succeeded.
      return new UiDeviceSearchItemRollrPmItemBinding((ConstraintLayout) rootView, uiDsrpiAction,
          uiDsrpiDetail, uiDsrpiFwuIcon, uiDsrpiIcon, uiDsrpiLine2, uiDsrpiLine3, uiDsrpiProgress,
          uiDsrpiRssi, uiDsrpiTitle);
    }
    // id still holds the value from the failed lookup, and getResourceName turns it into a full
    // name of the form package:id/entry for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means a caller never gets an instance with some fields left null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
