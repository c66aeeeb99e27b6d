/*
 * Wraps the device_list_activity_item_header layout, whose only bound child is a UIButton under a
 * ConstraintLayout root. Both inflate paths end in bind, which finds that button by ID or throws
 * an exception naming the ID.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.wsm.R;
import com.ralrevio.wsm.ui.view.UIButton;

public final class DeviceListActivityItemHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final UIButton maihAdd;

  private DeviceListActivityItemHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull UIButton maihAdd) {
    this.rootView = rootView;
    this.maihAdd = maihAdd;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceListActivityItemHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeviceListActivityItemHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the layout root, not the parent, reaches bind. A true
    // attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.device_list_activity_item_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceListActivityItemHeaderBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing view.
    int id;
    missingId: {
      id = R.id.maih_add;
      // A null result sends control straight to the exception below, with id still holding
      // R.id.maih_add.
      UIButton maihAdd = ViewBindings.findChildViewById(rootView, id);
      if (maihAdd == null) {
        break missingId;
      }

      // Casting rootView requires the layout root to be a ConstraintLayout.
      return new DeviceListActivityItemHeaderBinding((ConstraintLayout) rootView, maihAdd);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
