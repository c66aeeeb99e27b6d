/*
 * Collects the six views of one inflated layout into final, typed fields so callers need no id
 * lookups of their own. The two inflate overloads inflate the layout resource and pass its root to
 * bind. Bind checks every required id in a fixed order and throws on the first one it cannot find;
 * only when all six are present does it call the private constructor. GetRoot returns that root
 * for the caller to place in the view hierarchy.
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

public final class KickrRollrPurchasePowrlinkFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout krppfButtonsLayout;

  @NonNull
  public final UIButton krppfContinue;

  @NonNull
  public final AppCompatTextView krppfDesc;

  @NonNull
  public final AppCompatImageView krppfImage;

  @NonNull
  public final UIButton krppfPurchase;

  @NonNull
  public final AppCompatTextView krppfTitle;

  /**
   * Assigns each looked-up view once; the fields are final, so a binding never points at other
   * views later.
   */
  private KickrRollrPurchasePowrlinkFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout krppfButtonsLayout, @NonNull UIButton krppfContinue,
      @NonNull AppCompatTextView krppfDesc, @NonNull AppCompatImageView krppfImage,
      @NonNull UIButton krppfPurchase, @NonNull AppCompatTextView krppfTitle) {
    this.rootView = rootView;
    this.krppfButtonsLayout = krppfButtonsLayout;
    this.krppfContinue = krppfContinue;
    this.krppfDesc = krppfDesc;
    this.krppfImage = krppfImage;
    this.krppfPurchase = krppfPurchase;
    this.krppfTitle = krppfTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KickrRollrPurchasePowrlinkFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KickrRollrPurchasePowrlinkFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the returned view is the layout's root, which bind needs; the
    // parent, if given, only supplies its layout parameters.
    View root = inflater.inflate(R.layout.kickr_rollr_purchase_powrlink_fragment, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KickrRollrPurchasePowrlinkFragmentBinding bind(@NonNull View rootView) {
    // Breaks out of missingId holding the id of the first required view that is not found.
    int id;
    missingId: {
      id = R.id.krppf_buttons_layout;
      ConstraintLayout krppfButtonsLayout = ViewBindings.findChildViewById(rootView, id);
      if (krppfButtonsLayout == null) {
        break missingId;
      }

      id = R.id.krppf_continue;
      UIButton krppfContinue = ViewBindings.findChildViewById(rootView, id);
      if (krppfContinue == null) {
        break missingId;
      }

      id = R.id.krppf_desc;
      AppCompatTextView krppfDesc = ViewBindings.findChildViewById(rootView, id);
      if (krppfDesc == null) {
        break missingId;
      }

      id = R.id.krppf_image;
      AppCompatImageView krppfImage = ViewBindings.findChildViewById(rootView, id);
      if (krppfImage == null) {
        break missingId;
      }

      // If the first four views exist but this one does not, id is R.id.krppf_purchase and the
      // message ends with com.ralrevio.wsm:id/krppf_purchase; krppf_title is then never checked.
      id = R.id.krppf_purchase;
      UIButton krppfPurchase = ViewBindings.findChildViewById(rootView, id);
      if (krppfPurchase == null) {
        break missingId;
      }

      id = R.id.krppf_title;
      AppCompatTextView krppfTitle = ViewBindings.findChildViewById(rootView, id);
      if (krppfTitle == null) {
        break missingId;
      }

      // Reached only after all six lookups succeed, and the root itself must be a ConstraintLayout
      // for the cast to pass.
      return new KickrRollrPurchasePowrlinkFragmentBinding((ConstraintLayout) rootView,
          krppfButtonsLayout, krppfContinue, krppfDesc, krppfImage, krppfPurchase, krppfTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
