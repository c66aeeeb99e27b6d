/*
 * Gives typed access to one option row of the power meter choice list: its icon and its title.
 * inflate builds kickr_rollr_choose_power_meter_item and passes the root to bind. bind looks up
 * krcpmi_icon, then krcpmi_title, and stores both with the root. If either ID is absent, bind
 * throws a NullPointerException naming the first one missing, so no binding exists with a missing
 * view.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.wsm.R;

/**
 * Holds the views of kickr_rollr_choose_power_meter_item, one power meter option: icon and title.
 */
public final class KickrRollrChoosePowerMeterItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView krcpmiIcon;

  @NonNull
  public final TextView krcpmiTitle;

  private KickrRollrChoosePowerMeterItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView krcpmiIcon,
      @NonNull TextView krcpmiTitle) {
    this.rootView = rootView;
    this.krcpmiIcon = krcpmiIcon;
    this.krcpmiTitle = krcpmiTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KickrRollrChoosePowerMeterItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KickrRollrChoosePowerMeterItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.kickr_rollr_choose_power_meter_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KickrRollrChoosePowerMeterItemBinding bind(@NonNull View rootView) {
    // On the first missing view the block is left with id holding that view's ID.
    int id;
    // If neither view is present, the error names krcpmi_icon, since it is looked up first.
    missingId: {
      id = R.id.krcpmi_icon;
      AppCompatImageView krcpmiIcon = ViewBindings.findChildViewById(rootView, id);
      if (krcpmiIcon == null) {
        break missingId;
      }

      id = R.id.krcpmi_title;
      TextView krcpmiTitle = ViewBindings.findChildViewById(rootView, id);
      if (krcpmiTitle == null) {
        break missingId;
      }

      return new KickrRollrChoosePowerMeterItemBinding((ConstraintLayout) rootView, krcpmiIcon, krcpmiTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
