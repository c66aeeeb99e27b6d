/*
 * Connects the fifteen child views of the product_family_description_fragment layout to public
 * final fields. The tree holds a horizontal scroll area, its row layout, six square image views,
 * several texts and a bottom section with a continue button. inflate builds the tree and passes
 * the root to bind. bind looks up every id in a fixed order and returns a binding only when all
 * were found, so the layout must contain all six image views whatever number a caller later fills.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.wsm.R;
import com.ralrevio.wsm.ui.view.UIButton;
import com.ralrevio.wsm.ui.view.UISquareImageView;

public final class ProductFamilyDescriptionFragmentBinding implements ViewBinding {
  /**
   * Layout root, kept private and exposed through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout pfdfBottomSection;

  /**
   * Typed as a ConstraintLayout, matching the cast in bind; pfdfContinue is the only UIButton
   * field.
   */
  @NonNull
  public final ConstraintLayout pfdfButton;

  @NonNull
  public final UIButton pfdfContinue;

  @NonNull
  public final UISquareImageView pfdfDeviceImage1;

  @NonNull
  public final UISquareImageView pfdfDeviceImage2;

  @NonNull
  public final UISquareImageView pfdfDeviceImage3;

  @NonNull
  public final UISquareImageView pfdfDeviceImage4;

  @NonNull
  public final UISquareImageView pfdfDeviceImage5;

  @NonNull
  public final UISquareImageView pfdfDeviceImageSingle;

  @NonNull
  public final AppCompatTextView pfdfDirconSetup;

  @NonNull
  public final AppCompatTextView pfdfFamilyList;

  @NonNull
  public final LinearLayout pfdfHorizontalLayout;

  @NonNull
  public final AppCompatTextView pfdfInstr;

  @NonNull
  public final HorizontalScrollView pfdfScrollview;

  @NonNull
  public final AppCompatTextView pfdfTitle;

  /**
   * Private; bind is the only caller, and it passes only views it found.
   */
  private ProductFamilyDescriptionFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout pfdfBottomSection, @NonNull ConstraintLayout pfdfButton,
      @NonNull UIButton pfdfContinue, @NonNull UISquareImageView pfdfDeviceImage1,
      @NonNull UISquareImageView pfdfDeviceImage2, @NonNull UISquareImageView pfdfDeviceImage3,
      @NonNull UISquareImageView pfdfDeviceImage4, @NonNull UISquareImageView pfdfDeviceImage5,
      @NonNull UISquareImageView pfdfDeviceImageSingle, @NonNull AppCompatTextView pfdfDirconSetup,
      @NonNull AppCompatTextView pfdfFamilyList, @NonNull LinearLayout pfdfHorizontalLayout,
      @NonNull AppCompatTextView pfdfInstr, @NonNull HorizontalScrollView pfdfScrollview,
      @NonNull AppCompatTextView pfdfTitle) {
    this.rootView = rootView;
    this.pfdfBottomSection = pfdfBottomSection;
    this.pfdfButton = pfdfButton;
    this.pfdfContinue = pfdfContinue;
    this.pfdfDeviceImage1 = pfdfDeviceImage1;
    this.pfdfDeviceImage2 = pfdfDeviceImage2;
    this.pfdfDeviceImage3 = pfdfDeviceImage3;
    this.pfdfDeviceImage4 = pfdfDeviceImage4;
    this.pfdfDeviceImage5 = pfdfDeviceImage5;
    this.pfdfDeviceImageSingle = pfdfDeviceImageSingle;
    this.pfdfDirconSetup = pfdfDirconSetup;
    this.pfdfFamilyList = pfdfFamilyList;
    this.pfdfHorizontalLayout = pfdfHorizontalLayout;
    this.pfdfInstr = pfdfInstr;
    this.pfdfScrollview = pfdfScrollview;
    this.pfdfTitle = pfdfTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProductFamilyDescriptionFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProductFamilyDescriptionFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so the returned view is the layout root, which bind needs;
    // attaching is done afterwards by addView.
    View root = inflater.inflate(R.layout.product_family_description_fragment, parent, false);
    // Requesting attachment with a null parent fails at parent.addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProductFamilyDescriptionFragmentBinding bind(@NonNull View rootView) {
    // Updated before every lookup so the id of the first missing view survives the break.
    int id;
    // Any null lookup breaks here to the error path; the block itself can only end by returning
    // the binding.
    missingId: {
      id = R.id.pfdf_bottom_section;
      // Searches the tree below rootView, so views nested inside other containers, such as the
      // images inside pfdfHorizontalLayout, are also found.
      ConstraintLayout pfdfBottomSection = ViewBindings.findChildViewById(rootView, id);
      if (pfdfBottomSection == null) {
        break missingId;
      }

      id = R.id.pfdf_button;
      ConstraintLayout pfdfButton = ViewBindings.findChildViewById(rootView, id);
      if (pfdfButton == null) {
        break missingId;
      }

      id = R.id.pfdf_continue;
      UIButton pfdfContinue = ViewBindings.findChildViewById(rootView, id);
      if (pfdfContinue == null) {
        break missingId;
      }

      id = R.id.pfdf_device_image1;
      // The five numbered images and the single image are separate required views; removing any
      // one from the layout makes bind throw.
      UISquareImageView pfdfDeviceImage1 = ViewBindings.findChildViewById(rootView, id);
      if (pfdfDeviceImage1 == null) {
        break missingId;
      }

      id = R.id.pfdf_device_image2;
      UISquareImageView pfdfDeviceImage2 = ViewBindings.findChildViewById(rootView, id);
      if (pfdfDeviceImage2 == null) {
        break missingId;
      }

      id = R.id.pfdf_device_image3;
      UISquareImageView pfdfDeviceImage3 = ViewBindings.findChildViewById(rootView, id);
      if (pfdfDeviceImage3 == null) {
        break missingId;
      }

      id = R.id.pfdf_device_image4;
      UISquareImageView pfdfDeviceImage4 = ViewBindings.findChildViewById(rootView, id);
      if (pfdfDeviceImage4 == null) {
        break missingId;
      }

      id = R.id.pfdf_device_image5;
      UISquareImageView pfdfDeviceImage5 = ViewBindings.findChildViewById(rootView, id);
      if (pfdfDeviceImage5 == null) {
        break missingId;
      }

      id = R.id.pfdf_device_image_single;
      UISquareImageView pfdfDeviceImageSingle = ViewBindings.findChildViewById(rootView, id);
      if (pfdfDeviceImageSingle == null) {
        break missingId;
      }

      id = R.id.pfdf_dircon_setup;
      AppCompatTextView pfdfDirconSetup = ViewBindings.findChildViewById(rootView, id);
      if (pfdfDirconSetup == null) {
        break missingId;
      }

      id = R.id.pfdf_family_list;
      AppCompatTextView pfdfFamilyList = ViewBindings.findChildViewById(rootView, id);
      if (pfdfFamilyList == null) {
        break missingId;
      }

      id = R.id.pfdf_horizontal_layout;
      LinearLayout pfdfHorizontalLayout = ViewBindings.findChildViewById(rootView, id);
      if (pfdfHorizontalLayout == null) {
        break missingId;
      }

      id = R.id.pfdf_instr;
      AppCompatTextView pfdfInstr = ViewBindings.findChildViewById(rootView, id);
      if (pfdfInstr == null) {
        break missingId;
      }

      id = R.id.pfdf_scrollview;
      // The generic lookup is cast to HorizontalScrollView on assignment, so a view with this id
      // of another class throws ClassCastException rather than taking the missing-view path.
      HorizontalScrollView pfdfScrollview = ViewBindings.findChildViewById(rootView, id);
      if (pfdfScrollview == null) {
        break missingId;
      }

      id = R.id.pfdf_title;
      AppCompatTextView pfdfTitle = ViewBindings.findChildViewById(rootView, id);
      if (pfdfTitle == null) {
        break missingId;
      }

      // Reached only after all fifteen lookups succeeded; the cast assumes a ConstraintLayout
      // root.
      return new ProductFamilyDescriptionFragmentBinding((ConstraintLayout) rootView,
          pfdfBottomSection, pfdfButton, pfdfContinue, pfdfDeviceImage1, pfdfDeviceImage2,
          pfdfDeviceImage3, pfdfDeviceImage4, pfdfDeviceImage5, pfdfDeviceImageSingle,
          pfdfDirconSetup, pfdfFamilyList, pfdfHorizontalLayout, pfdfInstr, pfdfScrollview,
          pfdfTitle);
    }
    // Only reached by a break. For example, if pfdf_instr were missing, the first twelve lookups
    // succeed and the message ends with the full package:id/entry name of R.id.pfdf_instr.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
