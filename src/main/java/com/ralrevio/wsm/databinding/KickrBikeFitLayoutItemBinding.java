/*
 * Binds one measurement row from the kickr_bike_fit_layout_item resource: a ConstraintLayout
 * holding a guideline, an image, a title, a value text, an edit field and an info icon. A row
 * comes either from inflate, which inflates the resource and passes the root to bind, or straight
 * from bind when the row already sits in a larger tree, as KickrBikeFitLayoutBinding does for five
 * of its rows. bind resolves all six children by id in a fixed order and throws with the resource
 * name of the first absent one.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.wsm.R;

/**
 * Instances are immutable holders of one row's views; the root is reached through getRoot.
 */
public final class KickrBikeFitLayoutItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Guideline kbfliGuide;

  @NonNull
  public final AppCompatImageView kbfliImage;

  @NonNull
  public final AppCompatTextView kbfliTitle;

  @NonNull
  public final AppCompatTextView kbfliValue;

  /**
   * Sits beside kbfliValue, so a row holds both a text view and an edit field for its value.
   */
  @NonNull
  public final AppCompatEditText kbfliValueEdit;

  @NonNull
  public final AppCompatImageView kbfliValueInfoIcon;

  /**
   * Reached only through bind, after every argument has been found.
   */
  private KickrBikeFitLayoutItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline kbfliGuide, @NonNull AppCompatImageView kbfliImage,
      @NonNull AppCompatTextView kbfliTitle, @NonNull AppCompatTextView kbfliValue,
      @NonNull AppCompatEditText kbfliValueEdit,
      @NonNull AppCompatImageView kbfliValueInfoIcon) {
    this.rootView = rootView;
    this.kbfliGuide = kbfliGuide;
    this.kbfliImage = kbfliImage;
    this.kbfliTitle = kbfliTitle;
    this.kbfliValue = kbfliValue;
    this.kbfliValueEdit = kbfliValueEdit;
    this.kbfliValueInfoIcon = kbfliValueInfoIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KickrBikeFitLayoutItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Neither attaches the row nor gives its root a parent for resolving layout attributes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KickrBikeFitLayoutItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the row's ConstraintLayout even when a
    // parent is given, which the cast in bind relies on.
    View root = inflater.inflate(R.layout.kickr_bike_fit_layout_item, parent, false);
    if (attachToParent) {
      // parent must be non-null on this branch, or the call throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KickrBikeFitLayoutItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id always holds the id being searched, so a break leaves it naming the view that was not
    // found.
    missingId: {
      id = R.id.kbfli_guide;
      // A Guideline is a view in the tree, so it is found and required like any other child.
      Guideline kbfliGuide = ViewBindings.findChildViewById(rootView, id);
      if (kbfliGuide == null) {
        break missingId;
      }

      id = R.id.kbfli_image;
      AppCompatImageView kbfliImage = ViewBindings.findChildViewById(rootView, id);
      if (kbfliImage == null) {
        break missingId;
      }

      id = R.id.kbfli_title;
      AppCompatTextView kbfliTitle = ViewBindings.findChildViewById(rootView, id);
      if (kbfliTitle == null) {
        break missingId;
      }

      id = R.id.kbfli_value;
      AppCompatTextView kbfliValue = ViewBindings.findChildViewById(rootView, id);
      if (kbfliValue == null) {
        break missingId;
      }

      id = R.id.kbfli_value_edit;
      AppCompatEditText kbfliValueEdit = ViewBindings.findChildViewById(rootView, id);
      if (kbfliValueEdit == null) {
        break missingId;
      }

      id = R.id.kbfli_value_info_icon;
      AppCompatImageView kbfliValueInfoIcon = ViewBindings.findChildViewById(rootView, id);
      if (kbfliValueInfoIcon == null) {
        break missingId;
      }

      // The cast requires the row's root to be a ConstraintLayout and throws ClassCastException
      // otherwise.
      return new KickrBikeFitLayoutItemBinding((ConstraintLayout) rootView, kbfliGuide, kbfliImage,
          kbfliTitle, kbfliValue, kbfliValueEdit, kbfliValueInfoIcon);
    }
    // The full resource name, such as com.ralrevio.wsm:id/kbfli_value, identifies which child is
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
