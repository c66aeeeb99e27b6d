/*
 * Binds the bottom_sheet_options_fragment view tree, in which the root ConstraintLayout is itself
 * exposed as bsofLayout next to an options container and a text view. The inflate overloads
 * inflate the layout, optionally attach it, and delegate to bind. bind uses the root directly for
 * bsofLayout, looks up the other two views below it, and throws with the name of the first missing
 * id.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.wsm.R;

/**
 * View binding for the bottom_sheet_options_fragment layout.
 */
public final class BottomSheetOptionsFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Refers to the same object as rootView, so bsofLayout and getRoot() return the same view.
   */
  @NonNull
  public final ConstraintLayout bsofLayout;

  @NonNull
  public final LinearLayout bsofOptions;

  @NonNull
  public final AppCompatTextView bsofText;

  private BottomSheetOptionsFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout bsofLayout, @NonNull LinearLayout bsofOptions,
      @NonNull AppCompatTextView bsofText) {
    this.rootView = rootView;
    this.bsofLayout = bsofLayout;
    this.bsofOptions = bsofOptions;
    this.bsofText = bsofText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetOptionsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetOptionsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.bottom_sheet_options_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetOptionsFragmentBinding bind(@NonNull View rootView) {
    int id;
    // The root is cast before any lookup, so a root of another type fails with a
    // ClassCastException before the missing-id path. It is taken directly because
    // findChildViewById searches only below the root, never the root itself.
    missingId: {
      // The root view itself is the bsof_layout view.
      ConstraintLayout bsofLayout = (ConstraintLayout) rootView;

      // Checked before bsof_text, so if both are absent only bsof_options is reported.
      id = R.id.bsof_options;
      LinearLayout bsofOptions = ViewBindings.findChildViewById(rootView, id);
      if (bsofOptions == null) {
        break missingId;
      }

      id = R.id.bsof_text;
      AppCompatTextView bsofText = ViewBindings.findChildViewById(rootView, id);
      if (bsofText == null) {
        break missingId;
      }

      return new BottomSheetOptionsFragmentBinding((ConstraintLayout) rootView, bsofLayout,
          bsofOptions, bsofText);
    }
    // Only the two lookups can break here; the root cast cannot, so the reported id is always
    // bsof_options or bsof_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
