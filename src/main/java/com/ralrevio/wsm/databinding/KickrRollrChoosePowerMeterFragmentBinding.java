/*
 * Gives typed access to the single RecyclerView of the power meter choice screen. inflate builds
 * kickr_rollr_choose_power_meter_fragment and passes the root to bind, which finds
 * krcpmf_recyclerview and stores it with the root. A missing list view makes bind throw a
 * NullPointerException naming its ID.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.wsm.R;

/**
 * Holds the views of kickr_rollr_choose_power_meter_fragment: the list of power meter options.
 */
public final class KickrRollrChoosePowerMeterFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView krcpmfRecyclerview;

  private KickrRollrChoosePowerMeterFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView krcpmfRecyclerview) {
    this.rootView = rootView;
    this.krcpmfRecyclerview = krcpmfRecyclerview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KickrRollrChoosePowerMeterFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KickrRollrChoosePowerMeterFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.kickr_rollr_choose_power_meter_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KickrRollrChoosePowerMeterFragmentBinding bind(@NonNull View rootView) {
    // On the first missing view the block is left with id holding that view's ID.
    int id;
    missingId: {
      id = R.id.krcpmf_recyclerview;
      RecyclerView krcpmfRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (krcpmfRecyclerview == null) {
        break missingId;
      }

      // Assumes the layout's root is a ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new KickrRollrChoosePowerMeterFragmentBinding((ConstraintLayout) rootView, krcpmfRecyclerview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
