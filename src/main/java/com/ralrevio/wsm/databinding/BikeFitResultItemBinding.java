/*
 * Gives typed, non-null references to the views of the bike_fit_result_item layout, so callers
 * avoid repeated id lookups. Both inflate overloads lead into inflate(inflater, parent,
 * attachToParent). That method inflates the layout, optionally adds it to the parent, and hands
 * the root to bind. bind looks up each required id in a fixed order and stops at the first one
 * that is absent, throwing a NullPointerException that names it. Only when every lookup succeeds
 * does it call the private constructor, which sets each final field once, so an instance never
 * holds a partly bound layout.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.wsm.R;

/**
 * Instances come only from bind, either directly on an existing view tree or through inflate;
 * holding one means the root was a ConstraintLayout and all 36 child views were found.
 */
public final class BikeFitResultItemBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot; it is the same view object that bind received, cast but
   * not wrapped or copied.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field below is final and never null for a built instance, because bind throws
   * before construction when any lookup fails; callers can use them without null checks.
   */
  @NonNull
  public final ConstraintLayout bfriContentLayout;

  /**
   * Each numbered description text has a lettered companion and a RelativeLayout with its own id;
   * the binding finds all three independently from the root, so it records no parent-child link
   * between them.
   */
  @NonNull
  public final TextView bfriDescriptionText1;

  @NonNull
  public final TextView bfriDescriptionText1A;

  @NonNull
  public final RelativeLayout bfriDescriptionText1Layout;

  @NonNull
  public final TextView bfriDescriptionText2;

  @NonNull
  public final TextView bfriDescriptionText2B;

  @NonNull
  public final RelativeLayout bfriDescriptionText2Layout;

  @NonNull
  public final TextView bfriDescriptionText3;

  @NonNull
  public final TextView bfriDescriptionText3C;

  @NonNull
  public final RelativeLayout bfriDescriptionText3Layout;

  @NonNull
  public final TextView bfriDescriptionText4;

  @NonNull
  public final TextView bfriDescriptionText4D;

  @NonNull
  public final RelativeLayout bfriDescriptionText4Layout;

  /**
   * Bound as a TextView and a LinearLayout; like every field here, they get no text, visibility or
   * listener from the binding itself.
   */
  @NonNull
  public final TextView bfriPedalDescriptionText;

  @NonNull
  public final LinearLayout bfriPedalInstallationLayout;

  @NonNull
  public final AppCompatImageView bfriPictureView;

  /**
   * The error-reach group is a ConstraintLayout plus a title and a description text view, each
   * bound by its own id rather than through the container.
   */
  @NonNull
  public final ConstraintLayout bfriResultErrorReach;

  @NonNull
  public final AppCompatTextView bfriResultErrorReachDesc;

  @NonNull
  public final AppCompatTextView bfriResultErrorReachTitle;

  /**
   * The seatpost group has a container, an image, three divider views and two option rows, stock
   * and custom, each row with a button view, a radio button, a title and a description.
   */
  @NonNull
  public final ConstraintLayout bfriResultErrorSeatpost;

  /**
   * Declared as plain View, so any view class with this id satisfies bind; code that needs
   * button-specific methods has to cast it itself.
   */
  @NonNull
  public final View bfriResultErrorSeatpostCustomButton;

  @NonNull
  public final AppCompatTextView bfriResultErrorSeatpostCustomDesc;

  /**
   * The stock and custom radio buttons are separate fields; nothing in this binding links their
   * checked states.
   */
  @NonNull
  public final AppCompatRadioButton bfriResultErrorSeatpostCustomRadio;

  @NonNull
  public final AppCompatTextView bfriResultErrorSeatpostCustomTitle;

  @NonNull
  public final View bfriResultErrorSeatpostDiv1;

  @NonNull
  public final View bfriResultErrorSeatpostDiv2;

  @NonNull
  public final View bfriResultErrorSeatpostDiv3;

  @NonNull
  public final AppCompatImageView bfriResultErrorSeatpostImage;

  @NonNull
  public final View bfriResultErrorSeatpostStockButton;

  @NonNull
  public final AppCompatTextView bfriResultErrorSeatpostStockDesc;

  @NonNull
  public final AppCompatRadioButton bfriResultErrorSeatpostStockRadio;

  @NonNull
  public final AppCompatTextView bfriResultErrorSeatpostStockTitle;

  @NonNull
  public final TextView bfriResultValueText;

  @NonNull
  public final TextView bfriTitleText;

  @NonNull
  public final View bfriTopDivider;

  /**
   * Only found and stored here; the binding sets no video source and starts no playback.
   */
  @NonNull
  public final VideoView bfriVideoView;

  /**
   * Private, so bind is the only way to build an instance; it stores its 37 arguments in
   * declaration order. Many parameters share a type, so a swapped pair in the call from bind would
   * still compile. The two argument lists must be kept in step whenever a view is added or
   * removed.
   */
  private BikeFitResultItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout bfriContentLayout, @NonNull TextView bfriDescriptionText1,
      @NonNull TextView bfriDescriptionText1A, @NonNull RelativeLayout bfriDescriptionText1Layout,
      @NonNull TextView bfriDescriptionText2, @NonNull TextView bfriDescriptionText2B,
      @NonNull RelativeLayout bfriDescriptionText2Layout, @NonNull TextView bfriDescriptionText3,
      @NonNull TextView bfriDescriptionText3C, @NonNull RelativeLayout bfriDescriptionText3Layout,
      @NonNull TextView bfriDescriptionText4, @NonNull TextView bfriDescriptionText4D,
      @NonNull RelativeLayout bfriDescriptionText4Layout, @NonNull TextView bfriPedalDescriptionText,
      @NonNull LinearLayout bfriPedalInstallationLayout, @NonNull AppCompatImageView bfriPictureView,
      @NonNull ConstraintLayout bfriResultErrorReach,
      @NonNull AppCompatTextView bfriResultErrorReachDesc,
      @NonNull AppCompatTextView bfriResultErrorReachTitle,
      @NonNull ConstraintLayout bfriResultErrorSeatpost,
      @NonNull View bfriResultErrorSeatpostCustomButton,
      @NonNull AppCompatTextView bfriResultErrorSeatpostCustomDesc,
      @NonNull AppCompatRadioButton bfriResultErrorSeatpostCustomRadio,
      @NonNull AppCompatTextView bfriResultErrorSeatpostCustomTitle,
      @NonNull View bfriResultErrorSeatpostDiv1, @NonNull View bfriResultErrorSeatpostDiv2,
      @NonNull View bfriResultErrorSeatpostDiv3,
      @NonNull AppCompatImageView bfriResultErrorSeatpostImage,
      @NonNull View bfriResultErrorSeatpostStockButton,
      @NonNull AppCompatTextView bfriResultErrorSeatpostStockDesc,
      @NonNull AppCompatRadioButton bfriResultErrorSeatpostStockRadio,
      @NonNull AppCompatTextView bfriResultErrorSeatpostStockTitle,
      @NonNull TextView bfriResultValueText, @NonNull TextView bfriTitleText,
      @NonNull View bfriTopDivider, @NonNull VideoView bfriVideoView) {
    // Plain reference assignments; no view is touched or configured, so building a binding has no
    // visible effect on the UI.
    this.rootView = rootView;
    this.bfriContentLayout = bfriContentLayout;
    this.bfriDescriptionText1 = bfriDescriptionText1;
    this.bfriDescriptionText1A = bfriDescriptionText1A;
    this.bfriDescriptionText1Layout = bfriDescriptionText1Layout;
    this.bfriDescriptionText2 = bfriDescriptionText2;
    this.bfriDescriptionText2B = bfriDescriptionText2B;
    this.bfriDescriptionText2Layout = bfriDescriptionText2Layout;
    this.bfriDescriptionText3 = bfriDescriptionText3;
    this.bfriDescriptionText3C = bfriDescriptionText3C;
    this.bfriDescriptionText3Layout = bfriDescriptionText3Layout;
    this.bfriDescriptionText4 = bfriDescriptionText4;
    this.bfriDescriptionText4D = bfriDescriptionText4D;
    this.bfriDescriptionText4Layout = bfriDescriptionText4Layout;
    this.bfriPedalDescriptionText = bfriPedalDescriptionText;
    this.bfriPedalInstallationLayout = bfriPedalInstallationLayout;
    this.bfriPictureView = bfriPictureView;
    this.bfriResultErrorReach = bfriResultErrorReach;
    this.bfriResultErrorReachDesc = bfriResultErrorReachDesc;
    this.bfriResultErrorReachTitle = bfriResultErrorReachTitle;
    this.bfriResultErrorSeatpost = bfriResultErrorSeatpost;
    this.bfriResultErrorSeatpostCustomButton = bfriResultErrorSeatpostCustomButton;
    this.bfriResultErrorSeatpostCustomDesc = bfriResultErrorSeatpostCustomDesc;
    this.bfriResultErrorSeatpostCustomRadio = bfriResultErrorSeatpostCustomRadio;
    this.bfriResultErrorSeatpostCustomTitle = bfriResultErrorSeatpostCustomTitle;
    this.bfriResultErrorSeatpostDiv1 = bfriResultErrorSeatpostDiv1;
    this.bfriResultErrorSeatpostDiv2 = bfriResultErrorSeatpostDiv2;
    this.bfriResultErrorSeatpostDiv3 = bfriResultErrorSeatpostDiv3;
    this.bfriResultErrorSeatpostImage = bfriResultErrorSeatpostImage;
    this.bfriResultErrorSeatpostStockButton = bfriResultErrorSeatpostStockButton;
    this.bfriResultErrorSeatpostStockDesc = bfriResultErrorSeatpostStockDesc;
    this.bfriResultErrorSeatpostStockRadio = bfriResultErrorSeatpostStockRadio;
    this.bfriResultErrorSeatpostStockTitle = bfriResultErrorSeatpostStockTitle;
    this.bfriResultValueText = bfriResultValueText;
    this.bfriTitleText = bfriTitleText;
    this.bfriTopDivider = bfriTopDivider;
    this.bfriVideoView = bfriVideoView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the ConstraintLayout that bind received; every call gives the same object.
    return rootView;
  }

  @NonNull
  public static BikeFitResultItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the root's layout attributes from the XML are
    // not resolved against any container; use the three-argument form when a parent is known.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BikeFitResultItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false to LayoutInflater, so the return value is the inflated root itself
    // rather than the parent; a non-null parent is still used to build the root's layout
    // parameters.
    View root = inflater.inflate(R.layout.bike_fit_result_item, parent, false);
    // Attaching is done by hand after inflation; attachToParent true with a null parent fails here
    // with a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so if a required view is missing, the exception is thrown while
    // the root is already inside the parent.
    return bind(root);
  }

  /**
   * Walks the 36 required ids in field order and keeps the current one in id, so the failure path
   * can name it. For a view tree that lacks both bfri_description_text2 and bfri_video_view, the
   * message names bfri_description_text2, the earlier check.
   */
  @NonNull
  public static BikeFitResultItemBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error message.
    int id;
    // The labeled block has one normal exit, the return at its end; every null check leaves
    // through break, so the code after the block runs only for a missing view.
    missingId: {
      id = R.id.bfri_content_layout;
      // findChildViewById searches the views under the root, not the root itself. It is generic,
      // and the cast to the declared type happens on assignment. A view with the right id but an
      // unrelated class therefore throws ClassCastException instead of the missing-view exception.
      ConstraintLayout bfriContentLayout = ViewBindings.findChildViewById(rootView, id);
      if (bfriContentLayout == null) {
        break missingId;
      }

      id = R.id.bfri_description_text1;
      TextView bfriDescriptionText1 = ViewBindings.findChildViewById(rootView, id);
      if (bfriDescriptionText1 == null) {
        break missingId;
      }

      id = R.id.bfri_description_text1_a;
      TextView bfriDescriptionText1A = ViewBindings.findChildViewById(rootView, id);
      if (bfriDescriptionText1A == null) {
        break missingId;
      }

      id = R.id.bfri_description_text1_layout;
      RelativeLayout bfriDescriptionText1Layout = ViewBindings.findChildViewById(rootView, id);
      if (bfriDescriptionText1Layout == null) {
        break missingId;
      }

      id = R.id.bfri_description_text2;
      TextView bfriDescriptionText2 = ViewBindings.findChildViewById(rootView, id);
      if (bfriDescriptionText2 == null) {
        break missingId;
      }

      id = R.id.bfri_description_text2_b;
      TextView bfriDescriptionText2B = ViewBindings.findChildViewById(rootView, id);
      if (bfriDescriptionText2B == null) {
        break missingId;
      }

      id = R.id.bfri_description_text2_layout;
      RelativeLayout bfriDescriptionText2Layout = ViewBindings.findChildViewById(rootView, id);
      if (bfriDescriptionText2Layout == null) {
        break missingId;
      }

      id = R.id.bfri_description_text3;
      TextView bfriDescriptionText3 = ViewBindings.findChildViewById(rootView, id);
      if (bfriDescriptionText3 == null) {
        break missingId;
      }

      id = R.id.bfri_description_text3_c;
      TextView bfriDescriptionText3C = ViewBindings.findChildViewById(rootView, id);
      if (bfriDescriptionText3C == null) {
        break missingId;
      }

      id = R.id.bfri_description_text3_layout;
      RelativeLayout bfriDescriptionText3Layout = ViewBindings.findChildViewById(rootView, id);
      if (bfriDescriptionText3Layout == null) {
        break missingId;
      }

      id = R.id.bfri_description_text4;
      TextView bfriDescriptionText4 = ViewBindings.findChildViewById(rootView, id);
      if (bfriDescriptionText4 == null) {
        break missingId;
      }

      id = R.id.bfri_description_text4_d;
      TextView bfriDescriptionText4D = ViewBindings.findChildViewById(rootView, id);
      if (bfriDescriptionText4D == null) {
        break missingId;
      }

      id = R.id.bfri_description_text4_layout;
      RelativeLayout bfriDescriptionText4Layout = ViewBindings.findChildViewById(rootView, id);
      if (bfriDescriptionText4Layout == null) {
        break missingId;
      }

      id = R.id.bfri_pedal_description_text;
      TextView bfriPedalDescriptionText = ViewBindings.findChildViewById(rootView, id);
      if (bfriPedalDescriptionText == null) {
        break missingId;
      }

      id = R.id.bfri_pedal_installation_layout;
      LinearLayout bfriPedalInstallationLayout = ViewBindings.findChildViewById(rootView, id);
      if (bfriPedalInstallationLayout == null) {
        break missingId;
      }

      id = R.id.bfri_picture_view;
      AppCompatImageView bfriPictureView = ViewBindings.findChildViewById(rootView, id);
      if (bfriPictureView == null) {
        break missingId;
      }

      // The lookups continue in the same pattern for the error-reach group; reordering these
      // checks changes only which id a failure reports, not the result when all views are present.
      id = R.id.bfri_result_error_reach;
      ConstraintLayout bfriResultErrorReach = ViewBindings.findChildViewById(rootView, id);
      if (bfriResultErrorReach == null) {
        break missingId;
      }

      id = R.id.bfri_result_error_reach_desc;
      AppCompatTextView bfriResultErrorReachDesc = ViewBindings.findChildViewById(rootView, id);
      if (bfriResultErrorReachDesc == null) {
        break missingId;
      }

      id = R.id.bfri_result_error_reach_title;
      AppCompatTextView bfriResultErrorReachTitle = ViewBindings.findChildViewById(rootView, id);
      if (bfriResultErrorReachTitle == null) {
        break missingId;
      }

      id = R.id.bfri_result_error_seatpost;
      ConstraintLayout bfriResultErrorSeatpost = ViewBindings.findChildViewById(rootView, id);
      if (bfriResultErrorSeatpost == null) {
        break missingId;
      }

      id = R.id.bfri_result_error_seatpost_custom_button;
      // Assigned to View, so this check accepts any view class; only an absent view fails it.
      View bfriResultErrorSeatpostCustomButton = ViewBindings.findChildViewById(rootView, id);
      if (bfriResultErrorSeatpostCustomButton == null) {
        break missingId;
      }

      id = R.id.bfri_result_error_seatpost_custom_desc;
      AppCompatTextView bfriResultErrorSeatpostCustomDesc = ViewBindings.findChildViewById(rootView, id);
      if (bfriResultErrorSeatpostCustomDesc == null) {
        break missingId;
      }

      id = R.id.bfri_result_error_seatpost_custom_radio;
      AppCompatRadioButton bfriResultErrorSeatpostCustomRadio = ViewBindings.findChildViewById(rootView, id);
      if (bfriResultErrorSeatpostCustomRadio == null) {
        break missingId;
      }

      id = R.id.bfri_result_error_seatpost_custom_title;
      AppCompatTextView bfriResultErrorSeatpostCustomTitle = ViewBindings.findChildViewById(rootView, id);
      if (bfriResultErrorSeatpostCustomTitle == null) {
        break missingId;
      }

      id = R.id.bfri_result_error_seatpost_div1;
      View bfriResultErrorSeatpostDiv1 = ViewBindings.findChildViewById(rootView, id);
      if (bfriResultErrorSeatpostDiv1 == null) {
        break missingId;
      }

      id = R.id.bfri_result_error_seatpost_div2;
      View bfriResultErrorSeatpostDiv2 = ViewBindings.findChildViewById(rootView, id);
      if (bfriResultErrorSeatpostDiv2 == null) {
        break missingId;
      }

      id = R.id.bfri_result_error_seatpost_div3;
      View bfriResultErrorSeatpostDiv3 = ViewBindings.findChildViewById(rootView, id);
      if (bfriResultErrorSeatpostDiv3 == null) {
        break missingId;
      }

      id = R.id.bfri_result_error_seatpost_image;
      AppCompatImageView bfriResultErrorSeatpostImage = ViewBindings.findChildViewById(rootView, id);
      if (bfriResultErrorSeatpostImage == null) {
        break missingId;
      }

      id = R.id.bfri_result_error_seatpost_stock_button;
      View bfriResultErrorSeatpostStockButton = ViewBindings.findChildViewById(rootView, id);
      if (bfriResultErrorSeatpostStockButton == null) {
        break missingId;
      }

      id = R.id.bfri_result_error_seatpost_stock_desc;
      AppCompatTextView bfriResultErrorSeatpostStockDesc = ViewBindings.findChildViewById(rootView, id);
      if (bfriResultErrorSeatpostStockDesc == null) {
        break missingId;
      }

      id = R.id.bfri_result_error_seatpost_stock_radio;
      AppCompatRadioButton bfriResultErrorSeatpostStockRadio = ViewBindings.findChildViewById(rootView, id);
      if (bfriResultErrorSeatpostStockRadio == null) {
        break missingId;
      }

      id = R.id.bfri_result_error_seatpost_stock_title;
      AppCompatTextView bfriResultErrorSeatpostStockTitle = ViewBindings.findChildViewById(rootView, id);
      if (bfriResultErrorSeatpostStockTitle == null) {
        break missingId;
      }

      id = R.id.bfri_result_value_text;
      TextView bfriResultValueText = ViewBindings.findChildViewById(rootView, id);
      if (bfriResultValueText == null) {
        break missingId;
      }

      id = R.id.bfri_title_text;
      TextView bfriTitleText = ViewBindings.findChildViewById(rootView, id);
      if (bfriTitleText == null) {
        break missingId;
      }

      id = R.id.bfri_top_divider;
      View bfriTopDivider = ViewBindings.findChildViewById(rootView, id);
      if (bfriTopDivider == null) {
        break missingId;
      }

      // Last of the 36 lookups; past this check every local is non-null.
      id = R.id.bfri_video_view;
      VideoView bfriVideoView = ViewBindings.findChildViewById(rootView, id);
      if (bfriVideoView == null) {
        break missingId;
      }

      // The root is cast only after all children are found, so a root that is not a
      // ConstraintLayout surfaces as a ClassCastException here even when every child exists.
      return new BikeFitResultItemBinding((ConstraintLayout) rootView, bfriContentLayout,
          bfriDescriptionText1, bfriDescriptionText1A, bfriDescriptionText1Layout,
          bfriDescriptionText2, bfriDescriptionText2B, bfriDescriptionText2Layout,
          bfriDescriptionText3, bfriDescriptionText3C, bfriDescriptionText3Layout,
          bfriDescriptionText4, bfriDescriptionText4D, bfriDescriptionText4Layout,
          bfriPedalDescriptionText, bfriPedalInstallationLayout, bfriPictureView,
          bfriResultErrorReach, bfriResultErrorReachDesc, bfriResultErrorReachTitle,
          bfriResultErrorSeatpost, bfriResultErrorSeatpostCustomButton,
          bfriResultErrorSeatpostCustomDesc, bfriResultErrorSeatpostCustomRadio,
          bfriResultErrorSeatpostCustomTitle, bfriResultErrorSeatpostDiv1,
          bfriResultErrorSeatpostDiv2, bfriResultErrorSeatpostDiv3, bfriResultErrorSeatpostImage,
          bfriResultErrorSeatpostStockButton, bfriResultErrorSeatpostStockDesc,
          bfriResultErrorSeatpostStockRadio, bfriResultErrorSeatpostStockTitle,
          bfriResultValueText, bfriTitleText, bfriTopDivider, bfriVideoView);
    }
    // Reached only through a break, with id holding the first absent view. getResourceName returns
    // the full package:type/entry name. For a missing video view, the message is the fixed prefix
    // followed by a name ending in id/bfri_video_view.
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
