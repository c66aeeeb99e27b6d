/*
 * Holds typed references to the six named children of an inflated item layout with a
 * ConstraintLayout root: two image views, three text views and a LinearLayout. The inflate
 * overloads inflate the layout and pass its root to bind. bind looks up every child by ID and
 * builds the binding only if all six are found, and otherwise throws before any binding exists.
 * The fields are final, so a binding keeps pointing at the views found when bind ran.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.wsm.R;

public final class KickrBikeShiftingExplainedItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView kbseiLeftImg;

  @NonNull
  public final AppCompatTextView kbseiLowText;

  @NonNull
  public final AppCompatTextView kbseiMidText;

  @NonNull
  public final AppCompatImageView kbseiRightImg;

  @NonNull
  public final LinearLayout kbseiTextLayout;

  @NonNull
  public final AppCompatTextView kbseiTopText;

  private KickrBikeShiftingExplainedItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView kbseiLeftImg, @NonNull AppCompatTextView kbseiLowText,
      @NonNull AppCompatTextView kbseiMidText, @NonNull AppCompatImageView kbseiRightImg,
      @NonNull LinearLayout kbseiTextLayout, @NonNull AppCompatTextView kbseiTopText) {
    this.rootView = rootView;
    this.kbseiLeftImg = kbseiLeftImg;
    this.kbseiLowText = kbseiLowText;
    this.kbseiMidText = kbseiMidText;
    this.kbseiRightImg = kbseiRightImg;
    this.kbseiTextLayout = kbseiTextLayout;
    this.kbseiTopText = kbseiTopText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KickrBikeShiftingExplainedItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attach, so the caller must add getRoot() to a container
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KickrBikeShiftingExplainedItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the inflater can create matching layout params. attachToRoot stays
    // false so the returned view is the inflated root, which bind needs, and the root is added at
    // most once, by the branch below.
    View root = inflater.inflate(R.layout.kickr_bike_shifting_explained_item, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KickrBikeShiftingExplainedItemBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    // Each check sets id before its lookup, so on break id still names the view that failed. The
    // order of the checks fixes which ID is reported: if both kbsei_mid_text and kbsei_top_text
    // are absent, the message names kbsei_mid_text and the later lookups never run.
    missingId: {
      id = R.id.kbsei_left_img;
      AppCompatImageView kbseiLeftImg = ViewBindings.findChildViewById(rootView, id);
      if (kbseiLeftImg == null) {
        break missingId;
      }

      id = R.id.kbsei_low_text;
      AppCompatTextView kbseiLowText = ViewBindings.findChildViewById(rootView, id);
      if (kbseiLowText == null) {
        break missingId;
      }

      id = R.id.kbsei_mid_text;
      AppCompatTextView kbseiMidText = ViewBindings.findChildViewById(rootView, id);
      if (kbseiMidText == null) {
        break missingId;
      }

      id = R.id.kbsei_right_img;
      AppCompatImageView kbseiRightImg = ViewBindings.findChildViewById(rootView, id);
      if (kbseiRightImg == null) {
        break missingId;
      }

      id = R.id.kbsei_text_layout;
      LinearLayout kbseiTextLayout = ViewBindings.findChildViewById(rootView, id);
      if (kbseiTextLayout == null) {
        break missingId;
      }

      id = R.id.kbsei_top_text;
      AppCompatTextView kbseiTopText = ViewBindings.findChildViewById(rootView, id);
      if (kbseiTopText == null) {
        break missingId;
      }

      // The cast runs after every lookup, so a root that is not a ConstraintLayout passes the ID
      // checks and only then throws ClassCastException.
      return new KickrBikeShiftingExplainedItemBinding((ConstraintLayout) rootView, kbseiLeftImg,
          kbseiLowText, kbseiMidText, kbseiRightImg, kbseiTextLayout, kbseiTopText);
    }
    // Reached only through a break; getResourceName gives the full package:id/name form for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
