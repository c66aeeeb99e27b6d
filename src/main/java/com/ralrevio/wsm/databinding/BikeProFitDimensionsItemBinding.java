/*
 * Wraps an inflated bike_pro_fit_dimensions_item view tree and exposes its detail edit field,
 * image and title as typed fields. Each inflate overload ends in bind, which can also take an
 * already inflated root. bind looks up the three children in a fixed order and calls the private
 * constructor only when all three are found; otherwise it throws, naming the first id it could not
 * find.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.wsm.R;

/**
 * View binding for the bike_pro_fit_dimensions_item layout.
 */
public final class BikeProFitDimensionsItemBinding implements ViewBinding {
  /**
   * Readable only through getRoot; bind casts the root to ConstraintLayout, so a layout with a
   * root of another type fails there with a ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText bpfdiDetail;

  @NonNull
  public final AppCompatImageView bpfdiImageView;

  @NonNull
  public final TextView bpfdiTitle;

  private BikeProFitDimensionsItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditText bpfdiDetail, @NonNull AppCompatImageView bpfdiImageView,
      @NonNull TextView bpfdiTitle) {
    this.rootView = rootView;
    this.bpfdiDetail = bpfdiDetail;
    this.bpfdiImageView = bpfdiImageView;
    this.bpfdiTitle = bpfdiTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BikeProFitDimensionsItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BikeProFitDimensionsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed so the inflater only uses parent to build the root's layout params; the root
    // is attached explicitly below, so the returned view is the inflated root rather than the
    // parent.
    View root = inflater.inflate(R.layout.bike_pro_fit_dimensions_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BikeProFitDimensionsItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.bpfdi_detail;
      EditText bpfdiDetail = ViewBindings.findChildViewById(rootView, id);
      if (bpfdiDetail == null) {
        break missingId;
      }

      id = R.id.bpfdi_image_view;
      AppCompatImageView bpfdiImageView = ViewBindings.findChildViewById(rootView, id);
      if (bpfdiImageView == null) {
        break missingId;
      }

      id = R.id.bpfdi_title;
      TextView bpfdiTitle = ViewBindings.findChildViewById(rootView, id);
      if (bpfdiTitle == null) {
        break missingId;
      }

      return new BikeProFitDimensionsItemBinding((ConstraintLayout) rootView, bpfdiDetail,
          bpfdiImageView, bpfdiTitle);
    }
    // Reached only through a break, so id still holds the lookup that failed. For example, a
    // missing image gives a message ending in id/bpfdi_image_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
