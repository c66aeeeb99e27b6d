/*
 * Inflates the shifting layout resource and resolves its braking and shifting views by ID into
 * sixteen final public fields under a ConstraintLayout root. Both inflate overloads pass the new
 * view to bind, the only caller of the private constructor. bind looks each ID up in a fixed order
 * and either returns a complete binding or throws a NullPointerException that names the first ID
 * it could not find.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.chip.Chip;
import com.ralrevio.wsm.R;
import com.ralrevio.wsm.ui.view.UIChipGroup;
import com.ralrevio.wsm.ui.view.UIItemHeaderAction;

/**
 * The fields are final and set once, so the binding mirrors one inflated tree and never refers to
 * views from another.
 */
public final class UiKickrBikeShiftingLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView uikbslBrakingDesc;

  /**
   * The two braking chips are stored apart from their UIChipGroup, uikbslBrakingGroup; bind does
   * not check that they are inside it.
   */
  @NonNull
  public final Chip uikbslBrakingFrontLeft;

  @NonNull
  public final Chip uikbslBrakingFrontRight;

  @NonNull
  public final UIChipGroup uikbslBrakingGroup;

  @NonNull
  public final AppCompatImageView uikbslBrakingInfo;

  /**
   * This is the first of the Chip fields for shifting options. Like the braking chips they are
   * held separately from their group, and every one must exist for bind to succeed.
   */
  @NonNull
  public final Chip uikbslShiftingCampagnolo;

  @NonNull
  public final TextView uikbslShiftingDesc;

  @NonNull
  public final AppCompatImageView uikbslShiftingInfo;

  /**
   * Despite its name this is a UIChipGroup, not a layout container, and it has the same type as
   * uikbslBrakingGroup, so the two could be swapped in the constructor without a compile error.
   */
  @NonNull
  public final UIChipGroup uikbslShiftingLayout;

  @NonNull
  public final Chip uikbslShiftingShimanoPlus;

  @NonNull
  public final Chip uikbslShiftingShimanoSynchro;

  @NonNull
  public final Chip uikbslShiftingSramEtap;

  @NonNull
  public final Chip uikbslShiftingSramMechanical;

  @NonNull
  public final TextView uikbslShiftingTitle;

  @NonNull
  public final UIItemHeaderAction uikbslShiftingTitle2;

  /**
   * A nested ConstraintLayout found by ID, separate from rootView, which getRoot returns.
   */
  @NonNull
  public final ConstraintLayout uikbslTopContainer;

  /**
   * Private; its argument order has to match the call at the end of bind, because many
   * neighbouring parameters share the Chip or TextView type.
   */
  private UiKickrBikeShiftingLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView uikbslBrakingDesc, @NonNull Chip uikbslBrakingFrontLeft,
      @NonNull Chip uikbslBrakingFrontRight, @NonNull UIChipGroup uikbslBrakingGroup,
      @NonNull AppCompatImageView uikbslBrakingInfo, @NonNull Chip uikbslShiftingCampagnolo,
      @NonNull TextView uikbslShiftingDesc, @NonNull AppCompatImageView uikbslShiftingInfo,
      @NonNull UIChipGroup uikbslShiftingLayout, @NonNull Chip uikbslShiftingShimanoPlus,
      @NonNull Chip uikbslShiftingShimanoSynchro, @NonNull Chip uikbslShiftingSramEtap,
      @NonNull Chip uikbslShiftingSramMechanical, @NonNull TextView uikbslShiftingTitle,
      @NonNull UIItemHeaderAction uikbslShiftingTitle2,
      @NonNull ConstraintLayout uikbslTopContainer) {
    this.rootView = rootView;
    this.uikbslBrakingDesc = uikbslBrakingDesc;
    this.uikbslBrakingFrontLeft = uikbslBrakingFrontLeft;
    this.uikbslBrakingFrontRight = uikbslBrakingFrontRight;
    this.uikbslBrakingGroup = uikbslBrakingGroup;
    this.uikbslBrakingInfo = uikbslBrakingInfo;
    this.uikbslShiftingCampagnolo = uikbslShiftingCampagnolo;
    this.uikbslShiftingDesc = uikbslShiftingDesc;
    this.uikbslShiftingInfo = uikbslShiftingInfo;
    this.uikbslShiftingLayout = uikbslShiftingLayout;
    this.uikbslShiftingShimanoPlus = uikbslShiftingShimanoPlus;
    this.uikbslShiftingShimanoSynchro = uikbslShiftingShimanoSynchro;
    this.uikbslShiftingSramEtap = uikbslShiftingSramEtap;
    this.uikbslShiftingSramMechanical = uikbslShiftingSramMechanical;
    this.uikbslShiftingTitle = uikbslShiftingTitle;
    this.uikbslShiftingTitle2 = uikbslShiftingTitle2;
    this.uikbslTopContainer = uikbslTopContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // This is the view given to bind, already cast to ConstraintLayout there.
    return rootView;
  }

  @NonNull
  public static UiKickrBikeShiftingLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent to supply layout params for the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UiKickrBikeShiftingLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that root is the new layout and not parent; bind relies on getting
    // the layout's own root view.
    View root = inflater.inflate(R.layout.ui_kickr_bike_shifting_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be this layout's ConstraintLayout root, since the return casts it after every
   * lookup passes.
   */
  @NonNull
  public static UiKickrBikeShiftingLayoutBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one is reported by its ID.
    int id;
    // A failed lookup breaks out of this block to the throw, leaving id set to the ID that was not
    // found.
    missingId: {
      // Example: if the braking views are all present but uikbsl_shifting_desc is missing, the
      // lookups stop there, id is R.id.uikbsl_shifting_desc, and that name appears in the
      // exception.
      id = R.id.uikbsl_braking_desc;
      TextView uikbslBrakingDesc = ViewBindings.findChildViewById(rootView, id);
      if (uikbslBrakingDesc == null) {
        break missingId;
      }

      id = R.id.uikbsl_braking_front_left;
      Chip uikbslBrakingFrontLeft = ViewBindings.findChildViewById(rootView, id);
      if (uikbslBrakingFrontLeft == null) {
        break missingId;
      }

      id = R.id.uikbsl_braking_front_right;
      Chip uikbslBrakingFrontRight = ViewBindings.findChildViewById(rootView, id);
      if (uikbslBrakingFrontRight == null) {
        break missingId;
      }

      id = R.id.uikbsl_braking_group;
      UIChipGroup uikbslBrakingGroup = ViewBindings.findChildViewById(rootView, id);
      if (uikbslBrakingGroup == null) {
        break missingId;
      }

      id = R.id.uikbsl_braking_info;
      AppCompatImageView uikbslBrakingInfo = ViewBindings.findChildViewById(rootView, id);
      if (uikbslBrakingInfo == null) {
        break missingId;
      }

      id = R.id.uikbsl_shifting_campagnolo;
      Chip uikbslShiftingCampagnolo = ViewBindings.findChildViewById(rootView, id);
      if (uikbslShiftingCampagnolo == null) {
        break missingId;
      }

      id = R.id.uikbsl_shifting_desc;
      TextView uikbslShiftingDesc = ViewBindings.findChildViewById(rootView, id);
      if (uikbslShiftingDesc == null) {
        break missingId;
      }

      id = R.id.uikbsl_shifting_info;
      AppCompatImageView uikbslShiftingInfo = ViewBindings.findChildViewById(rootView, id);
      if (uikbslShiftingInfo == null) {
        break missingId;
      }

      id = R.id.uikbsl_shifting_layout;
      UIChipGroup uikbslShiftingLayout = ViewBindings.findChildViewById(rootView, id);
      if (uikbslShiftingLayout == null) {
        break missingId;
      }

      id = R.id.uikbsl_shifting_shimano_plus;
      Chip uikbslShiftingShimanoPlus = ViewBindings.findChildViewById(rootView, id);
      if (uikbslShiftingShimanoPlus == null) {
        break missingId;
      }

      id = R.id.uikbsl_shifting_shimano_synchro;
      Chip uikbslShiftingShimanoSynchro = ViewBindings.findChildViewById(rootView, id);
      if (uikbslShiftingShimanoSynchro == null) {
        break missingId;
      }

      id = R.id.uikbsl_shifting_sram_etap;
      Chip uikbslShiftingSramEtap = ViewBindings.findChildViewById(rootView, id);
      if (uikbslShiftingSramEtap == null) {
        break missingId;
      }

      id = R.id.uikbsl_shifting_sram_mechanical;
      Chip uikbslShiftingSramMechanical = ViewBindings.findChildViewById(rootView, id);
      if (uikbslShiftingSramMechanical == null) {
        break missingId;
      }

      id = R.id.uikbsl_shifting_title;
      TextView uikbslShiftingTitle = ViewBindings.findChildViewById(rootView, id);
      if (uikbslShiftingTitle == null) {
        break missingId;
      }

      id = R.id.uikbsl_shifting_title2;
      UIItemHeaderAction uikbslShiftingTitle2 = ViewBindings.findChildViewById(rootView, id);
      if (uikbslShiftingTitle2 == null) {
        break missingId;
      }

      id = R.id.uikbsl_top_container;
      ConstraintLayout uikbslTopContainer = ViewBindings.findChildViewById(rootView, id);
      if (uikbslTopContainer == null) {
        break missingId;
      }

      // Reached only when all sixteen child views were found; the cast of rootView is the last
      // point at which bind can fail.
      return new UiKickrBikeShiftingLayoutBinding((ConstraintLayout) rootView, uikbslBrakingDesc,
          uikbslBrakingFrontLeft, uikbslBrakingFrontRight, uikbslBrakingGroup, uikbslBrakingInfo,
          uikbslShiftingCampagnolo, uikbslShiftingDesc, uikbslShiftingInfo, uikbslShiftingLayout,
          uikbslShiftingShimanoPlus, uikbslShiftingShimanoSynchro, uikbslShiftingSramEtap,
          uikbslShiftingSramMechanical, uikbslShiftingTitle, uikbslShiftingTitle2,
          uikbslTopContainer);
    }
    // getResourceName gives the full package:type/entry name for the failed id, which makes the
    // message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
