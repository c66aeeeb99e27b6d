/*
 * Binds the product_family_header_item layout, whose root is itself the single text view. bind
 * does no child lookup: it casts the root and stores it twice, so rootView and pfhiText refer to
 * the same object.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import com.ralrevio.wsm.R;

public final class ProductFamilyHeaderItemBinding implements ViewBinding {
  @NonNull
  private final AppCompatTextView rootView;

  @NonNull
  public final AppCompatTextView pfhiText;

  private ProductFamilyHeaderItemBinding(@NonNull AppCompatTextView rootView,
      @NonNull AppCompatTextView pfhiText) {
    this.rootView = rootView;
    this.pfhiText = pfhiText;
  }

  @Override
  @NonNull
  public AppCompatTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ProductFamilyHeaderItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProductFamilyHeaderItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the returned view is the text view itself, as bind requires.
    View root = inflater.inflate(R.layout.product_family_header_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProductFamilyHeaderItemBinding bind(@NonNull View rootView) {
    // Checked explicitly because no lookup runs here that would otherwise report a missing view.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Same object as the root; if the layout root is not an AppCompatTextView, this cast throws
    // ClassCastException.
    AppCompatTextView pfhiText = (AppCompatTextView) rootView;

    return new ProductFamilyHeaderItemBinding((AppCompatTextView) rootView, pfhiText);
  }
}
