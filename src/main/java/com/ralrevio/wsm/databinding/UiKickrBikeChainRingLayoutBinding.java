/*
 * Inflates the chain ring layout resource and resolves its child views by ID into final public
 * fields, so callers can reach the chips, edit fields, labels and images without their own
 * lookups. Both inflate overloads end in bind, and bind is the only caller of the private
 * constructor. bind either returns an instance with all seventeen child fields set, or throws, so
 * no field is null after construction. The root view must be a ConstraintLayout, because bind
 * casts it to one when it builds the result.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.chip.Chip;
import com.ralrevio.wsm.R;
import com.ralrevio.wsm.ui.view.UIChipGroup;
import com.ralrevio.wsm.ui.view.UIItemHeaderAction;

/**
 * Each field is assigned once in the constructor and points into one inflated view tree, so a
 * binding stays tied to that tree for its whole life.
 */
public final class UiKickrBikeChainRingLayoutBinding implements ViewBinding {
  /**
   * Returned by getRoot; this is the view passed to bind, cast to ConstraintLayout, and not one of
   * the looked-up children.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The 1x, 2x and 3x chips are kept as fields separate from the uikbcrlChainringOptions chip
   * group; bind checks only that each ID exists, not which parent holds it.
   */
  @NonNull
  public final Chip uikbcrlChainring1x;

  @NonNull
  public final Chip uikbcrlChainring2x;

  @NonNull
  public final Chip uikbcrlChainring3x;

  @NonNull
  public final TextView uikbcrlChainringDesc;

  /**
   * The three EditText fields share one type, as do the matching TextView fields further down, so
   * the compiler cannot catch two of them being swapped in the constructor call.
   */
  @NonNull
  public final EditText uikbcrlChainringEditBottomleft;

  @NonNull
  public final EditText uikbcrlChainringEditBottomright;

  @NonNull
  public final EditText uikbcrlChainringEditTopright;

  /**
   * A Guideline is a ConstraintLayout helper rather than a visible widget, yet bind requires it
   * like any other child, and a missing one fails the whole bind.
   */
  @NonNull
  public final Guideline uikbcrlChainringGuide;

  @NonNull
  public final AppCompatImageView uikbcrlChainringImage;

  @NonNull
  public final AppCompatImageView uikbcrlChainringInfo;

  @NonNull
  public final UIChipGroup uikbcrlChainringOptions;

  @NonNull
  public final TextView uikbcrlChainringTextBottomleft;

  @NonNull
  public final TextView uikbcrlChainringTextBottomright;

  @NonNull
  public final TextView uikbcrlChainringTextTopright;

  @NonNull
  public final TextView uikbcrlChainringTitle;

  @NonNull
  public final UIItemHeaderAction uikbcrlChainringTitle2;

  /**
   * A nested ConstraintLayout found by ID; it is distinct from rootView even though both have the
   * same type.
   */
  @NonNull
  public final ConstraintLayout uikbcrlTopLayout;

  /**
   * Private, so bind is the only way to build an instance; the argument order must match the call
   * at the end of bind exactly.
   */
  private UiKickrBikeChainRingLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull Chip uikbcrlChainring1x, @NonNull Chip uikbcrlChainring2x,
      @NonNull Chip uikbcrlChainring3x, @NonNull TextView uikbcrlChainringDesc,
      @NonNull EditText uikbcrlChainringEditBottomleft,
      @NonNull EditText uikbcrlChainringEditBottomright,
      @NonNull EditText uikbcrlChainringEditTopright, @NonNull Guideline uikbcrlChainringGuide,
      @NonNull AppCompatImageView uikbcrlChainringImage,
      @NonNull AppCompatImageView uikbcrlChainringInfo,
      @NonNull UIChipGroup uikbcrlChainringOptions,
      @NonNull TextView uikbcrlChainringTextBottomleft,
      @NonNull TextView uikbcrlChainringTextBottomright,
      @NonNull TextView uikbcrlChainringTextTopright, @NonNull TextView uikbcrlChainringTitle,
      @NonNull UIItemHeaderAction uikbcrlChainringTitle2,
      @NonNull ConstraintLayout uikbcrlTopLayout) {
    // Only assignments happen here and no view is checked, so the non-null guarantee rests
    // entirely on the lookups in bind.
    this.rootView = rootView;
    this.uikbcrlChainring1x = uikbcrlChainring1x;
    this.uikbcrlChainring2x = uikbcrlChainring2x;
    this.uikbcrlChainring3x = uikbcrlChainring3x;
    this.uikbcrlChainringDesc = uikbcrlChainringDesc;
    this.uikbcrlChainringEditBottomleft = uikbcrlChainringEditBottomleft;
    this.uikbcrlChainringEditBottomright = uikbcrlChainringEditBottomright;
    this.uikbcrlChainringEditTopright = uikbcrlChainringEditTopright;
    this.uikbcrlChainringGuide = uikbcrlChainringGuide;
    this.uikbcrlChainringImage = uikbcrlChainringImage;
    this.uikbcrlChainringInfo = uikbcrlChainringInfo;
    this.uikbcrlChainringOptions = uikbcrlChainringOptions;
    this.uikbcrlChainringTextBottomleft = uikbcrlChainringTextBottomleft;
    this.uikbcrlChainringTextBottomright = uikbcrlChainringTextBottomright;
    this.uikbcrlChainringTextTopright = uikbcrlChainringTextTopright;
    this.uikbcrlChainringTitle = uikbcrlChainringTitle;
    this.uikbcrlChainringTitle2 = uikbcrlChainringTitle2;
    this.uikbcrlTopLayout = uikbcrlTopLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // This is the same ConstraintLayout given to bind, so it is the view to show or add to a
    // container.
    return rootView;
  }

  @NonNull
  public static UiKickrBikeChainRingLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has nothing to resolve the root's layout attributes against
    // until the caller adds the view somewhere.
    return inflate(inflater, null, false);
  }

  /**
   * If attachToParent is true, parent must be non-null, because parent.addView is then called on
   * it directly.
   */
  @NonNull
  public static UiKickrBikeChainRingLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the inflater can build layout params for the root. attachToRoot
    // stays false so the returned view is the layout root and not the parent, which is the view
    // bind expects.
    View root = inflater.inflate(R.layout.ui_kickr_bike_chain_ring_layout, parent, false);
    // Adding the view after inflation, rather than through the inflater, keeps root pointing at
    // the new view in both branches.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Precondition: rootView must be the root of this layout and a ConstraintLayout; otherwise the
   * cast at the return throws ClassCastException, after all the lookups have passed.
   */
  @NonNull
  public static UiKickrBikeChainRingLayoutBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one is reported by its ID.
    int id;
    // Every failed lookup breaks out of this labelled block to the single throw below, with id
    // still holding the ID that failed; only a complete set of views reaches the return.
    missingId: {
      // Example: if both the 1x and 2x chips are found but uikbcrl_chainring_3x is not, id ends as
      // R.id.uikbcrl_chainring_3x, the message names that ID, and the later views are never looked
      // up.
      id = R.id.uikbcrl_chainring_1x;
      Chip uikbcrlChainring1x = ViewBindings.findChildViewById(rootView, id);
      if (uikbcrlChainring1x == null) {
        break missingId;
      }

      id = R.id.uikbcrl_chainring_2x;
      Chip uikbcrlChainring2x = ViewBindings.findChildViewById(rootView, id);
      if (uikbcrlChainring2x == null) {
        break missingId;
      }

      id = R.id.uikbcrl_chainring_3x;
      Chip uikbcrlChainring3x = ViewBindings.findChildViewById(rootView, id);
      if (uikbcrlChainring3x == null) {
        break missingId;
      }

      id = R.id.uikbcrl_chainring_desc;
      TextView uikbcrlChainringDesc = ViewBindings.findChildViewById(rootView, id);
      if (uikbcrlChainringDesc == null) {
        break missingId;
      }

      id = R.id.uikbcrl_chainring_edit_bottomleft;
      EditText uikbcrlChainringEditBottomleft = ViewBindings.findChildViewById(rootView, id);
      if (uikbcrlChainringEditBottomleft == null) {
        break missingId;
      }

      id = R.id.uikbcrl_chainring_edit_bottomright;
      EditText uikbcrlChainringEditBottomright = ViewBindings.findChildViewById(rootView, id);
      if (uikbcrlChainringEditBottomright == null) {
        break missingId;
      }

      id = R.id.uikbcrl_chainring_edit_topright;
      EditText uikbcrlChainringEditTopright = ViewBindings.findChildViewById(rootView, id);
      if (uikbcrlChainringEditTopright == null) {
        break missingId;
      }

      id = R.id.uikbcrl_chainring_guide;
      Guideline uikbcrlChainringGuide = ViewBindings.findChildViewById(rootView, id);
      if (uikbcrlChainringGuide == null) {
        break missingId;
      }

      id = R.id.uikbcrl_chainring_image;
      AppCompatImageView uikbcrlChainringImage = ViewBindings.findChildViewById(rootView, id);
      if (uikbcrlChainringImage == null) {
        break missingId;
      }

      id = R.id.uikbcrl_chainring_info;
      AppCompatImageView uikbcrlChainringInfo = ViewBindings.findChildViewById(rootView, id);
      if (uikbcrlChainringInfo == null) {
        break missingId;
      }

      id = R.id.uikbcrl_chainring_options;
      UIChipGroup uikbcrlChainringOptions = ViewBindings.findChildViewById(rootView, id);
      if (uikbcrlChainringOptions == null) {
        break missingId;
      }

      id = R.id.uikbcrl_chainring_text_bottomleft;
      TextView uikbcrlChainringTextBottomleft = ViewBindings.findChildViewById(rootView, id);
      if (uikbcrlChainringTextBottomleft == null) {
        break missingId;
      }

      id = R.id.uikbcrl_chainring_text_bottomright;
      TextView uikbcrlChainringTextBottomright = ViewBindings.findChildViewById(rootView, id);
      if (uikbcrlChainringTextBottomright == null) {
        break missingId;
      }

      id = R.id.uikbcrl_chainring_text_topright;
      TextView uikbcrlChainringTextTopright = ViewBindings.findChildViewById(rootView, id);
      if (uikbcrlChainringTextTopright == null) {
        break missingId;
      }

      id = R.id.uikbcrl_chainring_title;
      TextView uikbcrlChainringTitle = ViewBindings.findChildViewById(rootView, id);
      if (uikbcrlChainringTitle == null) {
        break missingId;
      }

      id = R.id.uikbcrl_chainring_title2;
      UIItemHeaderAction uikbcrlChainringTitle2 = ViewBindings.findChildViewById(rootView, id);
      if (uikbcrlChainringTitle2 == null) {
        break missingId;
      }

      id = R.id.uikbcrl_top_layout;
      ConstraintLayout uikbcrlTopLayout = ViewBindings.findChildViewById(rootView, id);
      if (uikbcrlTopLayout == null) {
        break missingId;
      }

      // The cast happens only here, once all seventeen child lookups have succeeded.
      return new UiKickrBikeChainRingLayoutBinding((ConstraintLayout) rootView, uikbcrlChainring1x,
          uikbcrlChainring2x, uikbcrlChainring3x, uikbcrlChainringDesc,
          uikbcrlChainringEditBottomleft, uikbcrlChainringEditBottomright,
          uikbcrlChainringEditTopright, uikbcrlChainringGuide, uikbcrlChainringImage,
          uikbcrlChainringInfo, uikbcrlChainringOptions, uikbcrlChainringTextBottomleft,
          uikbcrlChainringTextBottomright, uikbcrlChainringTextTopright, uikbcrlChainringTitle,
          uikbcrlChainringTitle2, uikbcrlTopLayout);
    }
    // getResourceName turns the numeric id into its full package:type/entry name, so the message
    // points at the layout ID that is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // The method throws instead of returning null, so a caller never receives a partly bound
    // instance.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
