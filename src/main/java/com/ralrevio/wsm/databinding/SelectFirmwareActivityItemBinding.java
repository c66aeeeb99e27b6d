/*
 * Holds the two text views of the select_firmware_activity_item layout, a description and a
 * version, under a ConstraintLayout root. inflate builds that tree, optionally attaches it to a
 * parent and calls bind. bind resolves both children and throws with the name of the first missing
 * ID.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.wsm.R;

public final class SelectFirmwareActivityItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView sfwiDesc;

  @NonNull
  public final AppCompatTextView sfwiVersion;

  private SelectFirmwareActivityItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView sfwiDesc, @NonNull AppCompatTextView sfwiVersion) {
    this.rootView = rootView;
    this.sfwiDesc = sfwiDesc;
    this.sfwiVersion = sfwiVersion;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectFirmwareActivityItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectFirmwareActivityItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent stays false for the inflater and is applied through addView. That way the
    // inflated root, not the parent, is what bind receives in either case.
    View root = inflater.inflate(R.layout.select_firmware_activity_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectFirmwareActivityItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Each assignment to id comes before its lookup, so after a break the error path can report
      // exactly which of the two IDs was absent.
      id = R.id.sfwi_desc;
      AppCompatTextView sfwiDesc = ViewBindings.findChildViewById(rootView, id);
      if (sfwiDesc == null) {
        break missingId;
      }

      id = R.id.sfwi_version;
      AppCompatTextView sfwiVersion = ViewBindings.findChildViewById(rootView, id);
      if (sfwiVersion == null) {
        break missingId;
      }

      // The cast requires the root to be a ConstraintLayout; returning here skips the error lines
      // after the block.
      return new SelectFirmwareActivityItemBinding((ConstraintLayout) rootView, sfwiDesc,
          sfwiVersion);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
