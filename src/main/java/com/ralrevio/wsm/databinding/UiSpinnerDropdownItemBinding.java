/*
 * Binds the ui_spinner_dropdown_item layout, whose root is itself the one CheckedTextView, so the
 * root and the single public field are the same object. inflate creates that view and hands it to
 * bind, which only checks for null and casts, doing no child lookup.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ralrevio.wsm.R;

public final class UiSpinnerDropdownItemBinding implements ViewBinding {
  @NonNull
  private final CheckedTextView rootView;

  @NonNull
  public final CheckedTextView uiiSpinnerDropdownItem;

  private UiSpinnerDropdownItemBinding(@NonNull CheckedTextView rootView,
      @NonNull CheckedTextView uiiSpinnerDropdownItem) {
    this.rootView = rootView;
    this.uiiSpinnerDropdownItem = uiiSpinnerDropdownItem;
  }

  @Override
  @NonNull
  public CheckedTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static UiSpinnerDropdownItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UiSpinnerDropdownItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.ui_spinner_dropdown_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UiSpinnerDropdownItemBinding bind(@NonNull View rootView) {
    // A null root fails here with the message rootView rather than later in the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException when the root is not a CheckedTextView.
    CheckedTextView uiiSpinnerDropdownItem = (CheckedTextView) rootView;

    return new UiSpinnerDropdownItemBinding((CheckedTextView) rootView, uiiSpinnerDropdownItem);
  }
}
