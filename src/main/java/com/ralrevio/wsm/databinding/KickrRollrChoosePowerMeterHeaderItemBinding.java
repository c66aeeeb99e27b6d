/*
 * Wraps the root of the power meter list's header row. The row exposes no child view, so bind only
 * checks the root and casts it. inflate builds kickr_rollr_choose_power_meter_header_item and
 * hands its root to bind, as the other bindings do.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.ralrevio.wsm.R;

/**
 * Holds the views of kickr_rollr_choose_power_meter_header_item, the list header. It binds no child view.
 */
public final class KickrRollrChoosePowerMeterHeaderItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private KickrRollrChoosePowerMeterHeaderItemBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KickrRollrChoosePowerMeterHeaderItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KickrRollrChoosePowerMeterHeaderItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.kickr_rollr_choose_power_meter_header_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KickrRollrChoosePowerMeterHeaderItemBinding bind(@NonNull View rootView) {
    // Casting null succeeds in Java, so without this check a null rootView would yield a binding
    // whose getRoot returns null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new KickrRollrChoosePowerMeterHeaderItemBinding((ConstraintLayout) rootView);
  }
}
