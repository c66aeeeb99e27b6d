/*
 * Wraps the select_firmware_activity_header layout, whose root is itself a UIItemHeader with no
 * children to look up. bind only checks the root for null and casts it, so rootView and
 * sfwahHeader refer to the same object.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ralrevio.wsm.R;
import com.ralrevio.wsm.ui.view.UIItemHeader;

public final class SelectFirmwareActivityHeaderBinding implements ViewBinding {
  @NonNull
  private final UIItemHeader rootView;

  @NonNull
  public final UIItemHeader sfwahHeader;

  private SelectFirmwareActivityHeaderBinding(@NonNull UIItemHeader rootView,
      @NonNull UIItemHeader sfwahHeader) {
    this.rootView = rootView;
    this.sfwahHeader = sfwahHeader;
  }

  @Override
  @NonNull
  public UIItemHeader getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectFirmwareActivityHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectFirmwareActivityHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.select_firmware_activity_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectFirmwareActivityHeaderBinding bind(@NonNull View rootView) {
    // There are no child IDs to report here, so a null argument is rejected with a message naming
    // the parameter.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException if the view passed in is not a UIItemHeader.
    UIItemHeader sfwahHeader = (UIItemHeader) rootView;

    return new SelectFirmwareActivityHeaderBinding((UIItemHeader) rootView, sfwahHeader);
  }
}
