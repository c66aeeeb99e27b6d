/*
 * Connects the seven child views of the power_pedals_needs_calibrate_fragment layout (buttons,
 * texts, an image and a button container) to public final fields. inflate builds the tree and
 * passes its root to bind. bind checks each view by id in field order and constructs the binding
 * only once all of them are present. Otherwise it throws a NullPointerException naming the first
 * missing id.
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
import com.ralrevio.wsm.ui.view.UIButton;

public final class PowerPedalsNeedsCalibrateFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout hppncfButtonLayout;

  @NonNull
  public final UIButton ppncfButtonCalib;

  @NonNull
  public final UIButton ppncfButtonSkip;

  @NonNull
  public final AppCompatTextView ppncfDesc;

  @NonNull
  public final AppCompatImageView ppncfImg;

  @NonNull
  public final AppCompatTextView ppncfTitle;

  @NonNull
  public final AppCompatTextView ppncfWelcomeTextDesc2;

  /**
   * Private, so a binding is only made by bind after all seven views were found.
   */
  private PowerPedalsNeedsCalibrateFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout hppncfButtonLayout, @NonNull UIButton ppncfButtonCalib,
      @NonNull UIButton ppncfButtonSkip, @NonNull AppCompatTextView ppncfDesc,
      @NonNull AppCompatImageView ppncfImg, @NonNull AppCompatTextView ppncfTitle,
      @NonNull AppCompatTextView ppncfWelcomeTextDesc2) {
    this.rootView = rootView;
    this.hppncfButtonLayout = hppncfButtonLayout;
    this.ppncfButtonCalib = ppncfButtonCalib;
    this.ppncfButtonSkip = ppncfButtonSkip;
    this.ppncfDesc = ppncfDesc;
    this.ppncfImg = ppncfImg;
    this.ppncfTitle = ppncfTitle;
    this.ppncfWelcomeTextDesc2 = ppncfWelcomeTextDesc2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PowerPedalsNeedsCalibrateFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PowerPedalsNeedsCalibrateFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps inflate returning the layout root itself; attaching, when requested, is a
    // separate addView on the next line, which needs a non-null parent.
    View root = inflater.inflate(R.layout.power_pedals_needs_calibrate_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PowerPedalsNeedsCalibrateFragmentBinding bind(@NonNull View rootView) {
    // Tracks the id of the lookup in progress so that a break leaves the failing id here for the
    // message below.
    int id;
    missingId: {
      id = R.id.hppncf_button_layout;
      // The result is cast to ConstraintLayout on assignment; null means the id is not under
      // rootView and ends the block.
      ConstraintLayout hppncfButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (hppncfButtonLayout == null) {
        break missingId;
      }

      id = R.id.ppncf_button_calib;
      UIButton ppncfButtonCalib = ViewBindings.findChildViewById(rootView, id);
      if (ppncfButtonCalib == null) {
        break missingId;
      }

      id = R.id.ppncf_button_skip;
      UIButton ppncfButtonSkip = ViewBindings.findChildViewById(rootView, id);
      if (ppncfButtonSkip == null) {
        break missingId;
      }

      id = R.id.ppncf_desc;
      AppCompatTextView ppncfDesc = ViewBindings.findChildViewById(rootView, id);
      if (ppncfDesc == null) {
        break missingId;
      }

      id = R.id.ppncf_img;
      AppCompatImageView ppncfImg = ViewBindings.findChildViewById(rootView, id);
      if (ppncfImg == null) {
        break missingId;
      }

      id = R.id.ppncf_title;
      AppCompatTextView ppncfTitle = ViewBindings.findChildViewById(rootView, id);
      if (ppncfTitle == null) {
        break missingId;
      }

      id = R.id.ppncf_welcome_text_desc2;
      AppCompatTextView ppncfWelcomeTextDesc2 = ViewBindings.findChildViewById(rootView, id);
      if (ppncfWelcomeTextDesc2 == null) {
        break missingId;
      }

      // Runs only when every lookup succeeded; the cast needs the layout root to be a
      // ConstraintLayout.
      return new PowerPedalsNeedsCalibrateFragmentBinding((ConstraintLayout) rootView,
          hppncfButtonLayout, ppncfButtonCalib, ppncfButtonSkip, ppncfDesc, ppncfImg, ppncfTitle,
          ppncfWelcomeTextDesc2);
    }
    // Reached only through a break; for example, a layout lacking ppncf_img passes the first four
    // checks and reports the full resource name of R.id.ppncf_img.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
