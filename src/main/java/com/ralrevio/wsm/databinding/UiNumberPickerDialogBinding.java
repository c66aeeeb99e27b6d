/*
 * Inflates the number picker dialog layout, whose root is a LinearLayout, and exposes its OK
 * label, title label and UINumberPicker as final fields. Both inflate overloads hand the new view
 * to bind. bind finds the three children by ID and either returns a complete binding or throws,
 * naming the first ID it could not find.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.wsm.R;
import com.ralrevio.wsm.ui.view.UINumberPicker;

public final class UiNumberPickerDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView uiNpdOk;

  @NonNull
  public final UINumberPicker uiNpdPicker;

  @NonNull
  public final TextView uiNpdTitle;

  /**
   * Private; reached only from bind after all three lookups succeed, with the arguments in field
   * order.
   */
  private UiNumberPickerDialogBinding(@NonNull LinearLayout rootView, @NonNull TextView uiNpdOk,
      @NonNull UINumberPicker uiNpdPicker, @NonNull TextView uiNpdTitle) {
    this.rootView = rootView;
    this.uiNpdOk = uiNpdOk;
    this.uiNpdPicker = uiNpdPicker;
    this.uiNpdTitle = uiNpdTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UiNumberPickerDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UiNumberPickerDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.ui_number_picker_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UiNumberPickerDialogBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.ui_npd_ok;
      TextView uiNpdOk = ViewBindings.findChildViewById(rootView, id);
      if (uiNpdOk == null) {
        break missingId;
      }

      id = R.id.ui_npd_picker;
      UINumberPicker uiNpdPicker = ViewBindings.findChildViewById(rootView, id);
      if (uiNpdPicker == null) {
        break missingId;
      }

      id = R.id.ui_npd_title;
      TextView uiNpdTitle = ViewBindings.findChildViewById(rootView, id);
      if (uiNpdTitle == null) {
        break missingId;
      }

      return new UiNumberPickerDialogBinding((LinearLayout) rootView, uiNpdOk, uiNpdPicker,
          uiNpdTitle);
    }
    // id holds the last ID tried, which is the missing one, because each break follows straight
    // after its own lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
