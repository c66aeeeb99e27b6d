/*
 * Gives typed, non-null access to the seatpost fit item's view tree, which is 17 child views under
 * a ConstraintLayout root. Either inflate overload builds the tree from
 * R.layout.kickr_bike_fit_layout_item_seatpost and passes it to bind. Calling bind alone wraps a
 * tree that other code already inflated. bind resolves every child by id before the private
 * constructor runs, so a returned object never holds a null field. If an id is absent, no object
 * is returned and a NullPointerException names the first id that was missing. Callers display or
 * attach getRoot() and read the public fields directly.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.wsm.R;

/**
 * Instances are immutable holders: every field is final and set once in the private constructor,
 * and bind is the only caller of that constructor in this class.
 */
public final class KickrBikeFitLayoutItemSeatpostBinding implements ViewBinding {
  /**
   * This is the same object bind received, cast to ConstraintLayout, and getRoot hands it back
   * unchanged.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This field and the other View-typed fields only require a View at the matching id, so any view
   * class in the layout satisfies them, but only View methods are available without a cast.
   */
  @NonNull
  public final View kbflisGuide;

  @NonNull
  public final AppCompatImageView kbflisImage;

  @NonNull
  public final View kbflisSeatpostCustomButton;

  @NonNull
  public final AppCompatTextView kbflisSeatpostCustomDesc;

  /**
   * The stock and custom options each get a button view, a radio, a title and a description.
   * Nothing in this class links the two radios to each other.
   */
  @NonNull
  public final AppCompatRadioButton kbflisSeatpostCustomRadio;

  @NonNull
  public final AppCompatTextView kbflisSeatpostCustomTitle;

  @NonNull
  public final View kbflisSeatpostDiv1;

  @NonNull
  public final View kbflisSeatpostDiv2;

  @NonNull
  public final View kbflisSeatpostDiv3;

  @NonNull
  public final View kbflisSeatpostStockButton;

  @NonNull
  public final AppCompatTextView kbflisSeatpostStockDesc;

  @NonNull
  public final AppCompatRadioButton kbflisSeatpostStockRadio;

  @NonNull
  public final AppCompatTextView kbflisSeatpostStockTitle;

  @NonNull
  public final AppCompatTextView kbflisTitle;

  @NonNull
  public final AppCompatTextView kbflisValue;

  /**
   * The view at R.id.kbflis_value_edit must be an AppCompatEditText or a subclass, or the typed
   * assignment in bind throws ClassCastException.
   */
  @NonNull
  public final AppCompatEditText kbflisValueEdit;

  @NonNull
  public final AppCompatImageView kbflisValueInfoIcon;

  private KickrBikeFitLayoutItemSeatpostBinding(@NonNull ConstraintLayout rootView,
      @NonNull View kbflisGuide, @NonNull AppCompatImageView kbflisImage,
      @NonNull View kbflisSeatpostCustomButton, @NonNull AppCompatTextView kbflisSeatpostCustomDesc,
      @NonNull AppCompatRadioButton kbflisSeatpostCustomRadio,
      @NonNull AppCompatTextView kbflisSeatpostCustomTitle, @NonNull View kbflisSeatpostDiv1,
      @NonNull View kbflisSeatpostDiv2, @NonNull View kbflisSeatpostDiv3,
      @NonNull View kbflisSeatpostStockButton, @NonNull AppCompatTextView kbflisSeatpostStockDesc,
      @NonNull AppCompatRadioButton kbflisSeatpostStockRadio,
      @NonNull AppCompatTextView kbflisSeatpostStockTitle, @NonNull AppCompatTextView kbflisTitle,
      @NonNull AppCompatTextView kbflisValue, @NonNull AppCompatEditText kbflisValueEdit,
      @NonNull AppCompatImageView kbflisValueInfoIcon) {
    this.rootView = rootView;
    this.kbflisGuide = kbflisGuide;
    this.kbflisImage = kbflisImage;
    this.kbflisSeatpostCustomButton = kbflisSeatpostCustomButton;
    this.kbflisSeatpostCustomDesc = kbflisSeatpostCustomDesc;
    this.kbflisSeatpostCustomRadio = kbflisSeatpostCustomRadio;
    this.kbflisSeatpostCustomTitle = kbflisSeatpostCustomTitle;
    this.kbflisSeatpostDiv1 = kbflisSeatpostDiv1;
    this.kbflisSeatpostDiv2 = kbflisSeatpostDiv2;
    this.kbflisSeatpostDiv3 = kbflisSeatpostDiv3;
    this.kbflisSeatpostStockButton = kbflisSeatpostStockButton;
    this.kbflisSeatpostStockDesc = kbflisSeatpostStockDesc;
    this.kbflisSeatpostStockRadio = kbflisSeatpostStockRadio;
    this.kbflisSeatpostStockTitle = kbflisSeatpostStockTitle;
    this.kbflisTitle = kbflisTitle;
    this.kbflisValue = kbflisValue;
    this.kbflisValueEdit = kbflisValueEdit;
    this.kbflisValueInfoIcon = kbflisValueInfoIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, LayoutInflater ignores the root element's layout_* attributes, and the result
   * is not attached anywhere.
   */
  @NonNull
  public static KickrBikeFitLayoutItemSeatpostBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because addView is called on it
   * directly.
   */
  @NonNull
  public static KickrBikeFitLayoutItemSeatpostBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // LayoutInflater always gets false here, so parent only supplies layout params for root.
    // Attaching happens separately below, so the method still receives the inflated root rather
    // than the parent that an attaching inflate would return.
    View root = inflater.inflate(R.layout.kickr_bike_fit_layout_item_seatpost, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so if an id is missing the exception is thrown while root may
    // already sit inside parent.
    return bind(root);
  }

  /**
   * Precondition: rootView must be a ConstraintLayout with all 17 ids somewhere beneath it,
   * because ViewBindings.findChildViewById searches below rootView rather than rootView itself.
   */
  @NonNull
  public static KickrBikeFitLayoutItemSeatpostBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is reassigned before each lookup, so when a check breaks out of this block it still holds
    // the failing id. For example, if kbflis_image is absent, id equals R.id.kbflis_image when the
    // block is left, and the exception names that resource.
    missingId: {
      // The lookups run in a fixed order and stop at the first failure, so only one missing id is
      // reported even when several are absent.
      id = R.id.kbflis_guide;
      View kbflisGuide = ViewBindings.findChildViewById(rootView, id);
      if (kbflisGuide == null) {
        break missingId;
      }

      id = R.id.kbflis_image;
      AppCompatImageView kbflisImage = ViewBindings.findChildViewById(rootView, id);
      if (kbflisImage == null) {
        break missingId;
      }

      id = R.id.kbflis_seatpost_custom_button;
      View kbflisSeatpostCustomButton = ViewBindings.findChildViewById(rootView, id);
      if (kbflisSeatpostCustomButton == null) {
        break missingId;
      }

      id = R.id.kbflis_seatpost_custom_desc;
      AppCompatTextView kbflisSeatpostCustomDesc = ViewBindings.findChildViewById(rootView, id);
      if (kbflisSeatpostCustomDesc == null) {
        break missingId;
      }

      id = R.id.kbflis_seatpost_custom_radio;
      AppCompatRadioButton kbflisSeatpostCustomRadio = ViewBindings.findChildViewById(rootView, id);
      if (kbflisSeatpostCustomRadio == null) {
        break missingId;
      }

      id = R.id.kbflis_seatpost_custom_title;
      AppCompatTextView kbflisSeatpostCustomTitle = ViewBindings.findChildViewById(rootView, id);
      if (kbflisSeatpostCustomTitle == null) {
        break missingId;
      }

      id = R.id.kbflis_seatpost_div1;
      View kbflisSeatpostDiv1 = ViewBindings.findChildViewById(rootView, id);
      if (kbflisSeatpostDiv1 == null) {
        break missingId;
      }

      id = R.id.kbflis_seatpost_div2;
      View kbflisSeatpostDiv2 = ViewBindings.findChildViewById(rootView, id);
      if (kbflisSeatpostDiv2 == null) {
        break missingId;
      }

      id = R.id.kbflis_seatpost_div3;
      View kbflisSeatpostDiv3 = ViewBindings.findChildViewById(rootView, id);
      if (kbflisSeatpostDiv3 == null) {
        break missingId;
      }

      id = R.id.kbflis_seatpost_stock_button;
      View kbflisSeatpostStockButton = ViewBindings.findChildViewById(rootView, id);
      if (kbflisSeatpostStockButton == null) {
        break missingId;
      }

      id = R.id.kbflis_seatpost_stock_desc;
      AppCompatTextView kbflisSeatpostStockDesc = ViewBindings.findChildViewById(rootView, id);
      if (kbflisSeatpostStockDesc == null) {
        break missingId;
      }

      id = R.id.kbflis_seatpost_stock_radio;
      AppCompatRadioButton kbflisSeatpostStockRadio = ViewBindings.findChildViewById(rootView, id);
      if (kbflisSeatpostStockRadio == null) {
        break missingId;
      }

      id = R.id.kbflis_seatpost_stock_title;
      AppCompatTextView kbflisSeatpostStockTitle = ViewBindings.findChildViewById(rootView, id);
      if (kbflisSeatpostStockTitle == null) {
        break missingId;
      }

      id = R.id.kbflis_title;
      AppCompatTextView kbflisTitle = ViewBindings.findChildViewById(rootView, id);
      if (kbflisTitle == null) {
        break missingId;
      }

      id = R.id.kbflis_value;
      AppCompatTextView kbflisValue = ViewBindings.findChildViewById(rootView, id);
      if (kbflisValue == null) {
        break missingId;
      }

      id = R.id.kbflis_value_edit;
      AppCompatEditText kbflisValueEdit = ViewBindings.findChildViewById(rootView, id);
      if (kbflisValueEdit == null) {
        break missingId;
      }

      id = R.id.kbflis_value_info_icon;
      AppCompatImageView kbflisValueInfoIcon = ViewBindings.findChildViewById(rootView, id);
      if (kbflisValueInfoIcon == null) {
        break missingId;
      }

      // This is reached only after all 17 lookups succeed. The cast throws ClassCastException if
      // the root is some other ViewGroup type.
      return new KickrBikeFitLayoutItemSeatpostBinding((ConstraintLayout) rootView, kbflisGuide,
          kbflisImage, kbflisSeatpostCustomButton, kbflisSeatpostCustomDesc,
          kbflisSeatpostCustomRadio, kbflisSeatpostCustomTitle, kbflisSeatpostDiv1,
          kbflisSeatpostDiv2, kbflisSeatpostDiv3, kbflisSeatpostStockButton,
          kbflisSeatpostStockDesc, kbflisSeatpostStockRadio, kbflisSeatpostStockTitle, kbflisTitle,
          kbflisValue, kbflisValueEdit, kbflisValueInfoIcon);
    }
    // getResourceName turns the numeric id into its full package:type/entry name, which is more
    // readable in the message than the number.
    String missingId = rootView.getResources().getResourceName(id);
    // The method throws here instead of returning null, which keeps bind's @NonNull return true.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
