/*
 * Turns one inflated layout resource into an object whose public final fields hold its required
 * child views, each found by resource id. Callers either inflate the layout through one of the two
 * inflate overloads, which then call bind, or pass an existing root straight to bind. bind looks
 * up the views in a fixed order and keeps the id of the one it is checking. A missing view ends
 * the lookups and raises an exception that names that id, so a returned instance never has a null
 * field.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.chip.Chip;
import com.ralrevio.wsm.R;
import com.ralrevio.wsm.ui.view.UIButton;
import com.ralrevio.wsm.ui.view.UIChipGroup;

/**
 * Instances come only from bind, because the constructor is private, so each field has already
 * passed bind's null check.
 */
public final class BikeFitBodyDimensFragmentBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot. bind stores the ConstraintLayout cast of the
   * view it was given, so it is the same object the caller passed in.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The public fields are assigned once in the constructor and never reassigned. Callers can read
   * them directly for the life of the binding without any null check.
   */
  @NonNull
  public final AppCompatImageView bfbdfBodyPositionImageView;

  @NonNull
  public final TextView bfbdfBodyPositionTextView;

  @NonNull
  public final ConstraintLayout bfbdfButtonLayout;

  @NonNull
  public final Chip bfbdfHeightChipCm;

  @NonNull
  public final UIChipGroup bfbdfHeightChipGroup;

  @NonNull
  public final Chip bfbdfHeightChipIn;

  @NonNull
  public final EditText bfbdfHeightEditText;

  @NonNull
  public final TextView bfbdfHeightTitleText;

  @NonNull
  public final EditText bfbdfInseamEditText;

  @NonNull
  public final TextView bfbdfInseamTitleText;

  @NonNull
  public final LinearLayout bfbdfMiddleCard;

  @NonNull
  public final UIButton bfbdfNextButton;

  @NonNull
  public final AppCompatImageView bfbdfNextButtonSpace;

  @NonNull
  public final Chip bfbdfPositionChipEndurance;

  @NonNull
  public final UIChipGroup bfbdfPositionChipGroup;

  @NonNull
  public final Chip bfbdfPositionChipRace;

  @NonNull
  public final Chip bfbdfPositionChipRelaxed;

  @NonNull
  public final NestedScrollView bfbdfScrollView;

  @NonNull
  public final LinearLayout bfbdfTopCard;

  /**
   * Plain field assignment with no validation: bind does all the lookups and null checks before it
   * calls this.
   */
  private BikeFitBodyDimensFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView bfbdfBodyPositionImageView,
      @NonNull TextView bfbdfBodyPositionTextView, @NonNull ConstraintLayout bfbdfButtonLayout,
      @NonNull Chip bfbdfHeightChipCm, @NonNull UIChipGroup bfbdfHeightChipGroup,
      @NonNull Chip bfbdfHeightChipIn, @NonNull EditText bfbdfHeightEditText,
      @NonNull TextView bfbdfHeightTitleText, @NonNull EditText bfbdfInseamEditText,
      @NonNull TextView bfbdfInseamTitleText, @NonNull LinearLayout bfbdfMiddleCard,
      @NonNull UIButton bfbdfNextButton, @NonNull AppCompatImageView bfbdfNextButtonSpace,
      @NonNull Chip bfbdfPositionChipEndurance, @NonNull UIChipGroup bfbdfPositionChipGroup,
      @NonNull Chip bfbdfPositionChipRace, @NonNull Chip bfbdfPositionChipRelaxed,
      @NonNull NestedScrollView bfbdfScrollView, @NonNull LinearLayout bfbdfTopCard) {
    this.rootView = rootView;
    this.bfbdfBodyPositionImageView = bfbdfBodyPositionImageView;
    this.bfbdfBodyPositionTextView = bfbdfBodyPositionTextView;
    this.bfbdfButtonLayout = bfbdfButtonLayout;
    this.bfbdfHeightChipCm = bfbdfHeightChipCm;
    this.bfbdfHeightChipGroup = bfbdfHeightChipGroup;
    this.bfbdfHeightChipIn = bfbdfHeightChipIn;
    this.bfbdfHeightEditText = bfbdfHeightEditText;
    this.bfbdfHeightTitleText = bfbdfHeightTitleText;
    this.bfbdfInseamEditText = bfbdfInseamEditText;
    this.bfbdfInseamTitleText = bfbdfInseamTitleText;
    this.bfbdfMiddleCard = bfbdfMiddleCard;
    this.bfbdfNextButton = bfbdfNextButton;
    this.bfbdfNextButtonSpace = bfbdfNextButtonSpace;
    this.bfbdfPositionChipEndurance = bfbdfPositionChipEndurance;
    this.bfbdfPositionChipGroup = bfbdfPositionChipGroup;
    this.bfbdfPositionChipRace = bfbdfPositionChipRace;
    this.bfbdfPositionChipRelaxed = bfbdfPositionChipRelaxed;
    this.bfbdfScrollView = bfbdfScrollView;
    this.bfbdfTopCard = bfbdfTopCard;
  }

  /**
   * Returns the stored root without a new lookup, so repeated calls give the same view.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut for inflating with no parent. The view tree comes back unattached, and the caller
   * adds getRoot() to a container itself.
   */
  @NonNull
  public static BikeFitBodyDimensFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: when attachToParent is true, parent must be non-null, because it is dereferenced
   * to add the new root.
   */
  @NonNull
  public static BikeFitBodyDimensFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent here lets the inflater build layout params suited to that container. The
    // false flag keeps the inflater from attaching, so attaching happens only in the explicit step
    // below.
    View root = inflater.inflate(R.layout.bike_fit_body_dimens_fragment, parent, false);
    // Attaching by hand before bind runs means the new root is already in the parent if bind then
    // throws for a missing view.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BikeFitBodyDimensFragmentBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so its last value is still readable after a break.
    int id;
    // Each break leaves this block and falls through to the throw below. Only the final return
    // exits normally, so bind either returns a full binding or throws.
    missingId: {
      // id is set before each lookup, so on failure it names exactly the view that was not found.
      id = R.id.bfbdf_body_position_image_view;
      // ViewBindings.findChildViewById searches the root's descendants, not the root itself, and
      // returns null when no matching view exists.
      AppCompatImageView bfbdfBodyPositionImageView = ViewBindings.findChildViewById(rootView, id);
      if (bfbdfBodyPositionImageView == null) {
        break missingId;
      }

      id = R.id.bfbdf_body_position_text_view;
      TextView bfbdfBodyPositionTextView = ViewBindings.findChildViewById(rootView, id);
      if (bfbdfBodyPositionTextView == null) {
        break missingId;
      }

      id = R.id.bfbdf_button_layout;
      ConstraintLayout bfbdfButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (bfbdfButtonLayout == null) {
        break missingId;
      }

      id = R.id.bfbdf_height_chip_cm;
      Chip bfbdfHeightChipCm = ViewBindings.findChildViewById(rootView, id);
      if (bfbdfHeightChipCm == null) {
        break missingId;
      }

      id = R.id.bfbdf_height_chip_group;
      UIChipGroup bfbdfHeightChipGroup = ViewBindings.findChildViewById(rootView, id);
      if (bfbdfHeightChipGroup == null) {
        break missingId;
      }

      id = R.id.bfbdf_height_chip_in;
      Chip bfbdfHeightChipIn = ViewBindings.findChildViewById(rootView, id);
      if (bfbdfHeightChipIn == null) {
        break missingId;
      }

      // The order of these checks decides which id is reported. If this view and bfbdf_top_card
      // were both missing, the first six lookups succeed, the break happens here with id =
      // R.id.bfbdf_height_edit_text, the later lookups never run, and only this id appears in the
      // message.
      id = R.id.bfbdf_height_edit_text;
      EditText bfbdfHeightEditText = ViewBindings.findChildViewById(rootView, id);
      if (bfbdfHeightEditText == null) {
        break missingId;
      }

      id = R.id.bfbdf_height_title_text;
      TextView bfbdfHeightTitleText = ViewBindings.findChildViewById(rootView, id);
      if (bfbdfHeightTitleText == null) {
        break missingId;
      }

      id = R.id.bfbdf_inseam_edit_text;
      EditText bfbdfInseamEditText = ViewBindings.findChildViewById(rootView, id);
      if (bfbdfInseamEditText == null) {
        break missingId;
      }

      id = R.id.bfbdf_inseam_title_text;
      TextView bfbdfInseamTitleText = ViewBindings.findChildViewById(rootView, id);
      if (bfbdfInseamTitleText == null) {
        break missingId;
      }

      id = R.id.bfbdf_middle_card;
      LinearLayout bfbdfMiddleCard = ViewBindings.findChildViewById(rootView, id);
      if (bfbdfMiddleCard == null) {
        break missingId;
      }

      id = R.id.bfbdf_next_button;
      UIButton bfbdfNextButton = ViewBindings.findChildViewById(rootView, id);
      if (bfbdfNextButton == null) {
        break missingId;
      }

      id = R.id.bfbdf_next_button_space;
      AppCompatImageView bfbdfNextButtonSpace = ViewBindings.findChildViewById(rootView, id);
      if (bfbdfNextButtonSpace == null) {
        break missingId;
      }

      id = R.id.bfbdf_position_chip_endurance;
      Chip bfbdfPositionChipEndurance = ViewBindings.findChildViewById(rootView, id);
      if (bfbdfPositionChipEndurance == null) {
        break missingId;
      }

      id = R.id.bfbdf_position_chip_group;
      UIChipGroup bfbdfPositionChipGroup = ViewBindings.findChildViewById(rootView, id);
      if (bfbdfPositionChipGroup == null) {
        break missingId;
      }

      id = R.id.bfbdf_position_chip_race;
      Chip bfbdfPositionChipRace = ViewBindings.findChildViewById(rootView, id);
      if (bfbdfPositionChipRace == null) {
        break missingId;
      }

      id = R.id.bfbdf_position_chip_relaxed;
      Chip bfbdfPositionChipRelaxed = ViewBindings.findChildViewById(rootView, id);
      if (bfbdfPositionChipRelaxed == null) {
        break missingId;
      }

      id = R.id.bfbdf_scroll_view;
      NestedScrollView bfbdfScrollView = ViewBindings.findChildViewById(rootView, id);
      if (bfbdfScrollView == null) {
        break missingId;
      }

      id = R.id.bfbdf_top_card;
      LinearLayout bfbdfTopCard = ViewBindings.findChildViewById(rootView, id);
      if (bfbdfTopCard == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the view passed in is not a ConstraintLayout, even
      // when all children were found.
      return new BikeFitBodyDimensFragmentBinding((ConstraintLayout) rootView,
          bfbdfBodyPositionImageView, bfbdfBodyPositionTextView, bfbdfButtonLayout,
          bfbdfHeightChipCm, bfbdfHeightChipGroup, bfbdfHeightChipIn, bfbdfHeightEditText,
          bfbdfHeightTitleText, bfbdfInseamEditText, bfbdfInseamTitleText, bfbdfMiddleCard,
          bfbdfNextButton, bfbdfNextButtonSpace, bfbdfPositionChipEndurance, bfbdfPositionChipGroup,
          bfbdfPositionChipRace, bfbdfPositionChipRelaxed, bfbdfScrollView, bfbdfTopCard);
    }
    // getResourceName gives the full package:type/entry form of the id, which makes the message
    // readable where the raw int would not be.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown instead of returning null, so callers of bind and inflate
    // never have to null-check the binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
