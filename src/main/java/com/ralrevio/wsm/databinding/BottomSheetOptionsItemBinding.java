/*
 * Binds the bottom_sheet_options_item view tree, exposing an icon and a text view under a
 * ConstraintLayout root. The inflate overloads inflate the layout, optionally add it to a parent,
 * and pass the root to bind. bind finds each child by id in order and throws with the first
 * missing id's name, so an instance always holds both views.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.wsm.R;

/**
 * View binding for the bottom_sheet_options_item layout.
 */
public final class BottomSheetOptionsItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView bsoiIcon;

  @NonNull
  public final AppCompatTextView bsoiText;

  private BottomSheetOptionsItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView bsoiIcon, @NonNull AppCompatTextView bsoiText) {
    this.rootView = rootView;
    this.bsoiIcon = bsoiIcon;
    this.bsoiText = bsoiText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetOptionsItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetOptionsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the returned root is the item itself; addView below then
    // appends it to parent only when requested.
    View root = inflater.inflate(R.layout.bottom_sheet_options_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetOptionsItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The icon is looked up first, so a tree missing both views reports bsoi_icon.
      id = R.id.bsoi_icon;
      AppCompatImageView bsoiIcon = ViewBindings.findChildViewById(rootView, id);
      if (bsoiIcon == null) {
        break missingId;
      }

      id = R.id.bsoi_text;
      AppCompatTextView bsoiText = ViewBindings.findChildViewById(rootView, id);
      if (bsoiText == null) {
        break missingId;
      }

      // The cast runs after both lookups, so a root that is not a ConstraintLayout fails here with
      // a ClassCastException even if both children exist.
      return new BottomSheetOptionsItemBinding((ConstraintLayout) rootView, bsoiIcon, bsoiText);
    }
    // Turns the id left by the failed lookup into a package:id/entry name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
