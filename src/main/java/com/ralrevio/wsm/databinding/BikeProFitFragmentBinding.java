/*
 * Binds the bike_pro_fit_fragment view tree to twenty-one typed public fields plus a private root,
 * for code that drives the fit screen. Both inflate overloads inflate the layout, optionally
 * attach it to a parent, and hand the root to bind; callers with an inflated tree can call bind
 * directly. bind fills the fields in one fixed sequence of id lookups and builds the instance only
 * when every view was found. The first absent view stops the sequence, and its resource name goes
 * into the exception, so a binding object never exists with a missing view.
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
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.chip.Chip;
import com.ralrevio.wsm.R;
import com.ralrevio.wsm.ui.view.UIButton;
import com.ralrevio.wsm.ui.view.UIChipGroup;
import com.ralrevio.wsm.ui.view.UIItemHeader;
import com.ralrevio.wsm.ui.view.kickrbike.BikeProFitCrankLengthItem;
import com.ralrevio.wsm.ui.view.kickrbike.BikeProFitDimensionsItem;

/**
 * View binding for the bike_pro_fit_fragment layout.
 */
public final class BikeProFitFragmentBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot; it is the same object bind received, narrowed
   * to ConstraintLayout by a cast that throws for any other root type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final UIChipGroup bfipyChipGroup;

  @NonNull
  public final ConstraintLayout bpffButtonLayout;

  @NonNull
  public final BikeProFitCrankLengthItem bpffCrankLengthItem;

  /**
   * The four dimension items share one type and are told apart only by id; field number n is bound
   * from bpff_dimen_item_n.
   */
  @NonNull
  public final BikeProFitDimensionsItem bpffDimenItem1;

  @NonNull
  public final BikeProFitDimensionsItem bpffDimenItem2;

  @NonNull
  public final BikeProFitDimensionsItem bpffDimenItem3;

  @NonNull
  public final BikeProFitDimensionsItem bpffDimenItem4;

  @NonNull
  public final ConstraintLayout bpffGuruSaddleThicknessBody;

  @NonNull
  public final UIItemHeader bpffGuruSaddleThicknessHeader;

  @NonNull
  public final AppCompatImageView bpffGuruSaddleThicknessImage;

  @NonNull
  public final AppCompatTextView bpffGuruSaddleThicknessText1;

  @NonNull
  public final AppCompatTextView bpffGuruSaddleThicknessText2;

  @NonNull
  public final AppCompatEditText bpffGuruSaddleThicknessThicknessEdit;

  @NonNull
  public final Chip bpffGuruSaddleThicknessThicknessIn;

  @NonNull
  public final Chip bpffGuruSaddleThicknessThicknessMm;

  @NonNull
  public final AppCompatTextView bpffGuruSaddleThicknessThicknessTitle;

  @NonNull
  public final TextView bpffHeader1;

  @NonNull
  public final TextView bpffHeader2;

  @NonNull
  public final UIButton bpffNextButton;

  /**
   * Found like every other field by searching below the root, so the scroll view may sit at any
   * depth; the views it contains are bound the same way.
   */
  @NonNull
  public final NestedScrollView bpffScrollView;

  @NonNull
  public final LinearLayout bpffTopCard;

  /**
   * Private, so every instance comes from bind, which has already checked each of the twenty-one
   * looked-up views for null; callers can read the fields without null checks.
   */
  private BikeProFitFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull UIChipGroup bfipyChipGroup, @NonNull ConstraintLayout bpffButtonLayout,
      @NonNull BikeProFitCrankLengthItem bpffCrankLengthItem,
      @NonNull BikeProFitDimensionsItem bpffDimenItem1,
      @NonNull BikeProFitDimensionsItem bpffDimenItem2,
      @NonNull BikeProFitDimensionsItem bpffDimenItem3,
      @NonNull BikeProFitDimensionsItem bpffDimenItem4,
      @NonNull ConstraintLayout bpffGuruSaddleThicknessBody,
      @NonNull UIItemHeader bpffGuruSaddleThicknessHeader,
      @NonNull AppCompatImageView bpffGuruSaddleThicknessImage,
      @NonNull AppCompatTextView bpffGuruSaddleThicknessText1,
      @NonNull AppCompatTextView bpffGuruSaddleThicknessText2,
      @NonNull AppCompatEditText bpffGuruSaddleThicknessThicknessEdit,
      @NonNull Chip bpffGuruSaddleThicknessThicknessIn,
      @NonNull Chip bpffGuruSaddleThicknessThicknessMm,
      @NonNull AppCompatTextView bpffGuruSaddleThicknessThicknessTitle,
      @NonNull TextView bpffHeader1, @NonNull TextView bpffHeader2, @NonNull UIButton bpffNextButton,
      @NonNull NestedScrollView bpffScrollView, @NonNull LinearLayout bpffTopCard) {
    // The assignments mirror the parameter list one to one. Adding a view means adding a field, a
    // parameter, an assignment here and a lookup in bind, all in matching positions.
    this.rootView = rootView;
    this.bfipyChipGroup = bfipyChipGroup;
    this.bpffButtonLayout = bpffButtonLayout;
    this.bpffCrankLengthItem = bpffCrankLengthItem;
    this.bpffDimenItem1 = bpffDimenItem1;
    this.bpffDimenItem2 = bpffDimenItem2;
    this.bpffDimenItem3 = bpffDimenItem3;
    this.bpffDimenItem4 = bpffDimenItem4;
    this.bpffGuruSaddleThicknessBody = bpffGuruSaddleThicknessBody;
    this.bpffGuruSaddleThicknessHeader = bpffGuruSaddleThicknessHeader;
    this.bpffGuruSaddleThicknessImage = bpffGuruSaddleThicknessImage;
    this.bpffGuruSaddleThicknessText1 = bpffGuruSaddleThicknessText1;
    this.bpffGuruSaddleThicknessText2 = bpffGuruSaddleThicknessText2;
    this.bpffGuruSaddleThicknessThicknessEdit = bpffGuruSaddleThicknessThicknessEdit;
    this.bpffGuruSaddleThicknessThicknessIn = bpffGuruSaddleThicknessThicknessIn;
    this.bpffGuruSaddleThicknessThicknessMm = bpffGuruSaddleThicknessThicknessMm;
    this.bpffGuruSaddleThicknessThicknessTitle = bpffGuruSaddleThicknessThicknessTitle;
    this.bpffHeader1 = bpffHeader1;
    this.bpffHeader2 = bpffHeader2;
    this.bpffNextButton = bpffNextButton;
    this.bpffScrollView = bpffScrollView;
    this.bpffTopCard = bpffTopCard;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BikeProFitFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout params are not resolved against any container, and nothing
    // is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BikeProFitFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching, so the returned view is always the inflated root
    // even when a parent is given; parent still supplies the layout params.
    View root = inflater.inflate(R.layout.bike_pro_fit_fragment, parent, false);
    if (attachToParent) {
      // addView appends the root as the parent's last child, using the layout params built during
      // inflation.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BikeProFitFragmentBinding bind(@NonNull View rootView) {
    // id is set before each lookup so that, when a break leaves the block, it names the view that
    // was not found; every break follows an assignment, so id is always defined after the block.
    int id;
    missingId: {
      // Lookups run in this order and stop at the first miss, so only the earliest absent view is
      // reported. For example, if both the chip group and the next button are missing, the message
      // names bfipy_chip_group.
      id = R.id.bfipy_chip_group;
      // findChildViewById calls findViewById on each child of the root in turn and returns the
      // first non-null result. The root itself is never matched, and with duplicate ids the first
      // child subtree that contains the id wins.
      UIChipGroup bfipyChipGroup = ViewBindings.findChildViewById(rootView, id);
      if (bfipyChipGroup == null) {
        break missingId;
      }

      id = R.id.bpff_button_layout;
      ConstraintLayout bpffButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (bpffButtonLayout == null) {
        break missingId;
      }

      id = R.id.bpff_crank_length_item;
      BikeProFitCrankLengthItem bpffCrankLengthItem = ViewBindings.findChildViewById(rootView, id);
      if (bpffCrankLengthItem == null) {
        break missingId;
      }

      id = R.id.bpff_dimen_item_1;
      BikeProFitDimensionsItem bpffDimenItem1 = ViewBindings.findChildViewById(rootView, id);
      if (bpffDimenItem1 == null) {
        break missingId;
      }

      id = R.id.bpff_dimen_item_2;
      BikeProFitDimensionsItem bpffDimenItem2 = ViewBindings.findChildViewById(rootView, id);
      if (bpffDimenItem2 == null) {
        break missingId;
      }

      id = R.id.bpff_dimen_item_3;
      BikeProFitDimensionsItem bpffDimenItem3 = ViewBindings.findChildViewById(rootView, id);
      if (bpffDimenItem3 == null) {
        break missingId;
      }

      id = R.id.bpff_dimen_item_4;
      BikeProFitDimensionsItem bpffDimenItem4 = ViewBindings.findChildViewById(rootView, id);
      if (bpffDimenItem4 == null) {
        break missingId;
      }

      id = R.id.bpff_guru_saddle_thickness_body;
      ConstraintLayout bpffGuruSaddleThicknessBody = ViewBindings.findChildViewById(rootView, id);
      if (bpffGuruSaddleThicknessBody == null) {
        break missingId;
      }

      id = R.id.bpff_guru_saddle_thickness_header;
      UIItemHeader bpffGuruSaddleThicknessHeader = ViewBindings.findChildViewById(rootView, id);
      if (bpffGuruSaddleThicknessHeader == null) {
        break missingId;
      }

      id = R.id.bpff_guru_saddle_thickness_image;
      AppCompatImageView bpffGuruSaddleThicknessImage = ViewBindings.findChildViewById(rootView, id);
      if (bpffGuruSaddleThicknessImage == null) {
        break missingId;
      }

      id = R.id.bpff_guru_saddle_thickness_text1;
      AppCompatTextView bpffGuruSaddleThicknessText1 = ViewBindings.findChildViewById(rootView, id);
      if (bpffGuruSaddleThicknessText1 == null) {
        break missingId;
      }

      id = R.id.bpff_guru_saddle_thickness_text2;
      AppCompatTextView bpffGuruSaddleThicknessText2 = ViewBindings.findChildViewById(rootView, id);
      if (bpffGuruSaddleThicknessText2 == null) {
        break missingId;
      }

      id = R.id.bpff_guru_saddle_thickness_thickness_edit;
      // The found view is cast to the local's declared type, so a layout that uses a different
      // widget class for this id fails here with a ClassCastException, not the missing-view
      // message.
      AppCompatEditText bpffGuruSaddleThicknessThicknessEdit = ViewBindings.findChildViewById(rootView, id);
      if (bpffGuruSaddleThicknessThicknessEdit == null) {
        break missingId;
      }

      id = R.id.bpff_guru_saddle_thickness_thickness_in;
      Chip bpffGuruSaddleThicknessThicknessIn = ViewBindings.findChildViewById(rootView, id);
      if (bpffGuruSaddleThicknessThicknessIn == null) {
        break missingId;
      }

      id = R.id.bpff_guru_saddle_thickness_thickness_mm;
      Chip bpffGuruSaddleThicknessThicknessMm = ViewBindings.findChildViewById(rootView, id);
      if (bpffGuruSaddleThicknessThicknessMm == null) {
        break missingId;
      }

      id = R.id.bpff_guru_saddle_thickness_thickness_title;
      AppCompatTextView bpffGuruSaddleThicknessThicknessTitle = ViewBindings.findChildViewById(rootView, id);
      if (bpffGuruSaddleThicknessThicknessTitle == null) {
        break missingId;
      }

      id = R.id.bpff_header_1;
      TextView bpffHeader1 = ViewBindings.findChildViewById(rootView, id);
      if (bpffHeader1 == null) {
        break missingId;
      }

      id = R.id.bpff_header_2;
      TextView bpffHeader2 = ViewBindings.findChildViewById(rootView, id);
      if (bpffHeader2 == null) {
        break missingId;
      }

      id = R.id.bpff_next_button;
      UIButton bpffNextButton = ViewBindings.findChildViewById(rootView, id);
      if (bpffNextButton == null) {
        break missingId;
      }

      id = R.id.bpff_scroll_view;
      NestedScrollView bpffScrollView = ViewBindings.findChildViewById(rootView, id);
      if (bpffScrollView == null) {
        break missingId;
      }

      id = R.id.bpff_top_card;
      LinearLayout bpffTopCard = ViewBindings.findChildViewById(rootView, id);
      if (bpffTopCard == null) {
        break missingId;
      }

      // Reached only when all lookups succeeded. The arguments must follow the constructor's
      // order; swapping two of the same type, such as two dimension items or the two headers,
      // still compiles but binds the wrong views.
      return new BikeProFitFragmentBinding((ConstraintLayout) rootView, bfipyChipGroup,
          bpffButtonLayout, bpffCrankLengthItem, bpffDimenItem1, bpffDimenItem2, bpffDimenItem3,
          bpffDimenItem4, bpffGuruSaddleThicknessBody, bpffGuruSaddleThicknessHeader,
          bpffGuruSaddleThicknessImage, bpffGuruSaddleThicknessText1, bpffGuruSaddleThicknessText2,
          bpffGuruSaddleThicknessThicknessEdit, bpffGuruSaddleThicknessThicknessIn,
          bpffGuruSaddleThicknessThicknessMm, bpffGuruSaddleThicknessThicknessTitle, bpffHeader1,
          bpffHeader2, bpffNextButton, bpffScrollView, bpffTopCard);
    }
    // getResourceName turns the numeric id left by the failed lookup into a package:id/entry name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces as this exception, not as a null field, so inflate and bind never
    // return a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
