/*
 * Gives typed access to the views of the bike_fit_image_page_view layout: a ConstraintLayout root
 * holding a MagnifierImageView, an example image, title and description texts, five crank length
 * chips with a UIChipGroup and a RelativeLayout, a wheelbase LinearLayout, and a bfipy set of two
 * chips, a chip group, an edit text, a text layout and a title. inflate inflates the layout
 * resource and passes its root to bind, which finds each of the nineteen child views by id. Only
 * after every lookup succeeds does bind call the private constructor, so every public field of an
 * instance is non-null. The binding only holds references; it sets no listeners, text or state on
 * the views.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.chip.Chip;
import com.ralrevio.wsm.R;
import com.ralrevio.wsm.ui.view.MagnifierImageView;
import com.ralrevio.wsm.ui.view.UIChipGroup;

public final class BikeFitImagePageViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MagnifierImageView bfipvBikeImage;

  /**
   * The five crank length chips and bfipvCrankLengthBtns1 are each found by their own id; this
   * class sets no link between the chips and that group.
   */
  @NonNull
  public final Chip bfipvCrankLengthBtn1;

  @NonNull
  public final Chip bfipvCrankLengthBtn2;

  @NonNull
  public final Chip bfipvCrankLengthBtn3;

  @NonNull
  public final Chip bfipvCrankLengthBtn4;

  @NonNull
  public final Chip bfipvCrankLengthBtn5;

  @NonNull
  public final UIChipGroup bfipvCrankLengthBtns1;

  @NonNull
  public final RelativeLayout bfipvCrankLengthLayout;

  @NonNull
  public final TextView bfipvDescriptionText;

  @NonNull
  public final TextView bfipvDescriptionText2;

  @NonNull
  public final AppCompatImageView bfipvExampleImage;

  @NonNull
  public final TextView bfipvTitleText;

  @NonNull
  public final LinearLayout bfipvWheelbaseLayout;

  @NonNull
  public final Chip bfipyChip1;

  @NonNull
  public final Chip bfipyChip2;

  @NonNull
  public final UIChipGroup bfipyChipGroup;

  /**
   * Typed as AppCompatEditText, so the lookup for bfipy_line2_text hands back an editable field
   * rather than a plain label.
   */
  @NonNull
  public final AppCompatEditText bfipyLine2Text;

  @NonNull
  public final LinearLayout bfipyTextLayout;

  @NonNull
  public final AppCompatTextView bfipyTitleText;

  private BikeFitImagePageViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull MagnifierImageView bfipvBikeImage, @NonNull Chip bfipvCrankLengthBtn1,
      @NonNull Chip bfipvCrankLengthBtn2, @NonNull Chip bfipvCrankLengthBtn3,
      @NonNull Chip bfipvCrankLengthBtn4, @NonNull Chip bfipvCrankLengthBtn5,
      @NonNull UIChipGroup bfipvCrankLengthBtns1, @NonNull RelativeLayout bfipvCrankLengthLayout,
      @NonNull TextView bfipvDescriptionText, @NonNull TextView bfipvDescriptionText2,
      @NonNull AppCompatImageView bfipvExampleImage, @NonNull TextView bfipvTitleText,
      @NonNull LinearLayout bfipvWheelbaseLayout, @NonNull Chip bfipyChip1,
      @NonNull Chip bfipyChip2, @NonNull UIChipGroup bfipyChipGroup,
      @NonNull AppCompatEditText bfipyLine2Text, @NonNull LinearLayout bfipyTextLayout,
      @NonNull AppCompatTextView bfipyTitleText) {
    // Reached only from bind, after all nineteen lookups succeeded, so each argument stored here
    // is non-null.
    this.rootView = rootView;
    this.bfipvBikeImage = bfipvBikeImage;
    this.bfipvCrankLengthBtn1 = bfipvCrankLengthBtn1;
    this.bfipvCrankLengthBtn2 = bfipvCrankLengthBtn2;
    this.bfipvCrankLengthBtn3 = bfipvCrankLengthBtn3;
    this.bfipvCrankLengthBtn4 = bfipvCrankLengthBtn4;
    this.bfipvCrankLengthBtn5 = bfipvCrankLengthBtn5;
    this.bfipvCrankLengthBtns1 = bfipvCrankLengthBtns1;
    this.bfipvCrankLengthLayout = bfipvCrankLengthLayout;
    this.bfipvDescriptionText = bfipvDescriptionText;
    this.bfipvDescriptionText2 = bfipvDescriptionText2;
    this.bfipvExampleImage = bfipvExampleImage;
    this.bfipvTitleText = bfipvTitleText;
    this.bfipvWheelbaseLayout = bfipvWheelbaseLayout;
    this.bfipyChip1 = bfipyChip1;
    this.bfipyChip2 = bfipyChip2;
    this.bfipyChipGroup = bfipyChipGroup;
    this.bfipyLine2Text = bfipyLine2Text;
    this.bfipyTextLayout = bfipyTextLayout;
    this.bfipyTitleText = bfipyTitleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same ConstraintLayout that bind received, typed as the layout's root rather than
    // plain View.
    return rootView;
  }

  @NonNull
  public static BikeFitImagePageViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching, leaving the returned root
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BikeFitImagePageViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not handed to the inflater; when attaching, the inflater would return the
    // parent rather than the layout root, and bind must get the root. A true attachToParent with a
    // null parent fails at addView.
    View root = inflater.inflate(R.layout.bike_fit_image_page_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BikeFitImagePageViewBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Any null lookup breaks out of this labeled block, skipping the constructor call and reaching
    // the throw below with id set to the view that was not found.
    missingId: {
      // Lookups run in a fixed order, so when several views are absent only the first missing one
      // in this order is named in the error.
      id = R.id.bfipv_bike_image;
      MagnifierImageView bfipvBikeImage = ViewBindings.findChildViewById(rootView, id);
      if (bfipvBikeImage == null) {
        break missingId;
      }

      id = R.id.bfipv_crank_length_btn1;
      Chip bfipvCrankLengthBtn1 = ViewBindings.findChildViewById(rootView, id);
      if (bfipvCrankLengthBtn1 == null) {
        break missingId;
      }

      id = R.id.bfipv_crank_length_btn2;
      Chip bfipvCrankLengthBtn2 = ViewBindings.findChildViewById(rootView, id);
      if (bfipvCrankLengthBtn2 == null) {
        break missingId;
      }

      id = R.id.bfipv_crank_length_btn3;
      Chip bfipvCrankLengthBtn3 = ViewBindings.findChildViewById(rootView, id);
      if (bfipvCrankLengthBtn3 == null) {
        break missingId;
      }

      id = R.id.bfipv_crank_length_btn4;
      Chip bfipvCrankLengthBtn4 = ViewBindings.findChildViewById(rootView, id);
      if (bfipvCrankLengthBtn4 == null) {
        break missingId;
      }

      id = R.id.bfipv_crank_length_btn5;
      Chip bfipvCrankLengthBtn5 = ViewBindings.findChildViewById(rootView, id);
      if (bfipvCrankLengthBtn5 == null) {
        break missingId;
      }

      id = R.id.bfipv_crank_length_btns1;
      UIChipGroup bfipvCrankLengthBtns1 = ViewBindings.findChildViewById(rootView, id);
      if (bfipvCrankLengthBtns1 == null) {
        break missingId;
      }

      id = R.id.bfipv_crank_length_layout;
      RelativeLayout bfipvCrankLengthLayout = ViewBindings.findChildViewById(rootView, id);
      if (bfipvCrankLengthLayout == null) {
        break missingId;
      }

      id = R.id.bfipv_description_text;
      TextView bfipvDescriptionText = ViewBindings.findChildViewById(rootView, id);
      if (bfipvDescriptionText == null) {
        break missingId;
      }

      id = R.id.bfipv_description_text2;
      TextView bfipvDescriptionText2 = ViewBindings.findChildViewById(rootView, id);
      if (bfipvDescriptionText2 == null) {
        break missingId;
      }

      id = R.id.bfipv_example_image;
      AppCompatImageView bfipvExampleImage = ViewBindings.findChildViewById(rootView, id);
      if (bfipvExampleImage == null) {
        break missingId;
      }

      id = R.id.bfipv_title_text;
      TextView bfipvTitleText = ViewBindings.findChildViewById(rootView, id);
      if (bfipvTitleText == null) {
        break missingId;
      }

      id = R.id.bfipv_wheelbase_layout;
      LinearLayout bfipvWheelbaseLayout = ViewBindings.findChildViewById(rootView, id);
      if (bfipvWheelbaseLayout == null) {
        break missingId;
      }

      // The bfipy lookups follow the same pattern and feed the last six constructor arguments in
      // this order.
      id = R.id.bfipy_chip1;
      Chip bfipyChip1 = ViewBindings.findChildViewById(rootView, id);
      if (bfipyChip1 == null) {
        break missingId;
      }

      id = R.id.bfipy_chip2;
      Chip bfipyChip2 = ViewBindings.findChildViewById(rootView, id);
      if (bfipyChip2 == null) {
        break missingId;
      }

      id = R.id.bfipy_chip_group;
      UIChipGroup bfipyChipGroup = ViewBindings.findChildViewById(rootView, id);
      if (bfipyChipGroup == null) {
        break missingId;
      }

      id = R.id.bfipy_line2_text;
      AppCompatEditText bfipyLine2Text = ViewBindings.findChildViewById(rootView, id);
      if (bfipyLine2Text == null) {
        break missingId;
      }

      id = R.id.bfipy_text_layout;
      LinearLayout bfipyTextLayout = ViewBindings.findChildViewById(rootView, id);
      if (bfipyTextLayout == null) {
        break missingId;
      }

      id = R.id.bfipy_title_text;
      AppCompatTextView bfipyTitleText = ViewBindings.findChildViewById(rootView, id);
      if (bfipyTitleText == null) {
        break missingId;
      }

      // The cast requires the bound view to be a ConstraintLayout; another root type throws
      // ClassCastException even when all nineteen children are present.
      return new BikeFitImagePageViewBinding((ConstraintLayout) rootView, bfipvBikeImage,
          bfipvCrankLengthBtn1, bfipvCrankLengthBtn2, bfipvCrankLengthBtn3, bfipvCrankLengthBtn4,
          bfipvCrankLengthBtn5, bfipvCrankLengthBtns1, bfipvCrankLengthLayout, bfipvDescriptionText,
          bfipvDescriptionText2, bfipvExampleImage, bfipvTitleText, bfipvWheelbaseLayout,
          bfipyChip1, bfipyChip2, bfipyChipGroup, bfipyLine2Text, bfipyTextLayout, bfipyTitleText);
    }
    // If every view up to the wheelbase layout is found but bfipy_chip1 is not, id still holds
    // R.id.bfipy_chip1, and getResourceName turns it into its full package:type/entry name for the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
