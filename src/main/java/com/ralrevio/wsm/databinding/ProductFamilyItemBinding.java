/*
 * Holds typed references to the views of the product_family_item layout: a ConstraintLayout root
 * with two text views, an image view and a guideline. The inflate overloads build the view tree
 * and pass it to bind. bind looks up each child by ID and either returns a filled instance or
 * throws, naming the first view it could not find. Every field is set once in the private
 * constructor, so callers get instances only through inflate or bind.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.wsm.R;

public final class ProductFamilyItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView pfiDesc;

  @NonNull
  public final Guideline pfiGuide;

  @NonNull
  public final AppCompatImageView pfiIcon;

  @NonNull
  public final AppCompatTextView pfiTitle;

  private ProductFamilyItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView pfiDesc, @NonNull Guideline pfiGuide,
      @NonNull AppCompatImageView pfiIcon, @NonNull AppCompatTextView pfiTitle) {
    this.rootView = rootView;
    this.pfiDesc = pfiDesc;
    this.pfiGuide = pfiGuide;
    this.pfiIcon = pfiIcon;
    this.pfiTitle = pfiTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProductFamilyItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProductFamilyItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout parameters from it. Attachment is
    // left false here and done by addView below, so attachToParent true with a null parent fails
    // at that call.
    View root = inflater.inflate(R.layout.product_family_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProductFamilyItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Each lookup first stores its ID in id, so that a break out of the block leaves id naming
      // the view that was not found.
      id = R.id.pfi_desc;
      AppCompatTextView pfiDesc = ViewBindings.findChildViewById(rootView, id);
      if (pfiDesc == null) {
        break missingId;
      }

      id = R.id.pfi_guide;
      Guideline pfiGuide = ViewBindings.findChildViewById(rootView, id);
      if (pfiGuide == null) {
        break missingId;
      }

      id = R.id.pfi_icon;
      AppCompatImageView pfiIcon = ViewBindings.findChildViewById(rootView, id);
      if (pfiIcon == null) {
        break missingId;
      }

      id = R.id.pfi_title;
      AppCompatTextView pfiTitle = ViewBindings.findChildViewById(rootView, id);
      if (pfiTitle == null) {
        break missingId;
      }

      return new ProductFamilyItemBinding((ConstraintLayout) rootView, pfiDesc, pfiGuide, pfiIcon,
          pfiTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
