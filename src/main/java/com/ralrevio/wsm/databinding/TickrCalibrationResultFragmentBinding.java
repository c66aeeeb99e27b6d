/*
 * Binds the five views of the tickr_calibration_result_fragment layout: three UIButton fields, a
 * description and a title, all under a ConstraintLayout root. inflate creates the layout and
 * passes its root to bind. bind checks each id in order and either builds a fully populated
 * instance or throws, naming the first id it could not find.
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
import com.ralrevio.wsm.ui.view.UIButton;

/**
 * Instances exist only through bind, so every field refers to a view that was found under the
 * root.
 */
public final class TickrCalibrationResultFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final UIButton tcrfButtonClose;

  @NonNull
  public final UIButton tcrfButtonOk;

  @NonNull
  public final UIButton tcrfButtonRetry;

  @NonNull
  public final AppCompatTextView tcrfDesc;

  @NonNull
  public final AppCompatTextView tcrfTitle;

  /**
   * Called only from bind after all five views were found. It stores its arguments without
   * checking them.
   */
  private TickrCalibrationResultFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull UIButton tcrfButtonClose, @NonNull UIButton tcrfButtonOk,
      @NonNull UIButton tcrfButtonRetry, @NonNull AppCompatTextView tcrfDesc,
      @NonNull AppCompatTextView tcrfTitle) {
    this.rootView = rootView;
    this.tcrfButtonClose = tcrfButtonClose;
    this.tcrfButtonOk = tcrfButtonOk;
    this.tcrfButtonRetry = tcrfButtonRetry;
    this.tcrfDesc = tcrfDesc;
    this.tcrfTitle = tcrfTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TickrCalibrationResultFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TickrCalibrationResultFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is turned off for the inflater so that the addView below decides attachment
    // alone. A true flag with a null parent throws at that addView call.
    View root = inflater.inflate(R.layout.tickr_calibration_result_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TickrCalibrationResultFragmentBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be named in the exception.
    int id;
    missingId: {
      // The three button lookups come first. A layout without tcrf_button_close fails here before
      // the ok and retry ids are tried.
      id = R.id.tcrf_button_close;
      UIButton tcrfButtonClose = ViewBindings.findChildViewById(rootView, id);
      if (tcrfButtonClose == null) {
        break missingId;
      }

      id = R.id.tcrf_button_ok;
      UIButton tcrfButtonOk = ViewBindings.findChildViewById(rootView, id);
      if (tcrfButtonOk == null) {
        break missingId;
      }

      id = R.id.tcrf_button_retry;
      UIButton tcrfButtonRetry = ViewBindings.findChildViewById(rootView, id);
      if (tcrfButtonRetry == null) {
        break missingId;
      }

      id = R.id.tcrf_desc;
      AppCompatTextView tcrfDesc = ViewBindings.findChildViewById(rootView, id);
      if (tcrfDesc == null) {
        break missingId;
      }

      id = R.id.tcrf_title;
      AppCompatTextView tcrfTitle = ViewBindings.findChildViewById(rootView, id);
      if (tcrfTitle == null) {
        break missingId;
      }

      // The three UIButton arguments share one type. The order close, ok, retry must match the
      // constructor's parameter order, or the buttons would be bound to the wrong fields without
      // any compile error.
      return new TickrCalibrationResultFragmentBinding((ConstraintLayout) rootView, tcrfButtonClose,
          tcrfButtonOk, tcrfButtonRetry, tcrfDesc, tcrfTitle);
    }
    // id holds the first id whose lookup returned null. That id is turned into its resource name
    // for the NullPointerException below.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
