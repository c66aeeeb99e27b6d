/*
 * Binds the wheel_circumference_activity_header_view layout, a LinearLayout with an edit text, its
 * title and a help button of type UIButton. Either inflate overload ends in bind with the new
 * root. bind resolves the three children by id in order, and if any is missing it throws a
 * NullPointerException naming that id instead of returning a partial binding.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.wsm.R;
import com.ralrevio.wsm.ui.view.UIButton;

public final class WheelCircumferenceActivityHeaderViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatEditText wcahvEditText;

  @NonNull
  public final TextView wcahvEditTextTitle;

  @NonNull
  public final UIButton wcahvHelp;

  private WheelCircumferenceActivityHeaderViewBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatEditText wcahvEditText, @NonNull TextView wcahvEditTextTitle,
      @NonNull UIButton wcahvHelp) {
    this.rootView = rootView;
    this.wcahvEditText = wcahvEditText;
    this.wcahvEditTextTitle = wcahvEditTextTitle;
    this.wcahvHelp = wcahvHelp;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WheelCircumferenceActivityHeaderViewBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Calls the full form with no parent and attachToParent false, so the root is returned
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WheelCircumferenceActivityHeaderViewBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets parent shape the root's layout params without
    // adding it; the add is left to the check below.
    View root = inflater.inflate(R.layout.wheel_circumference_activity_header_view, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WheelCircumferenceActivityHeaderViewBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // id is updated before each lookup, so the break leaves the id of the missing view; e.g. an
    // absent wcahv_help gives a message naming it after the edit text and title were found.
    missingId: {
      id = R.id.wcahv_edit_text;
      AppCompatEditText wcahvEditText = ViewBindings.findChildViewById(rootView, id);
      if (wcahvEditText == null) {
        break missingId;
      }

      id = R.id.wcahv_edit_text_title;
      TextView wcahvEditTextTitle = ViewBindings.findChildViewById(rootView, id);
      if (wcahvEditTextTitle == null) {
        break missingId;
      }

      id = R.id.wcahv_help;
      UIButton wcahvHelp = ViewBindings.findChildViewById(rootView, id);
      if (wcahvHelp == null) {
        break missingId;
      }

      // ClassCastException if the root is not a LinearLayout.
      return new WheelCircumferenceActivityHeaderViewBinding((LinearLayout) rootView, wcahvEditText,
          wcahvEditTextTitle, wcahvHelp);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
