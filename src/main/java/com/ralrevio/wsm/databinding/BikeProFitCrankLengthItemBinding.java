/*
 * Binds the bike_pro_fit_crank_length_item layout, a ConstraintLayout root holding a spinner, an
 * image and a title text. inflate either works detached or adds the root to a given parent, then
 * calls bind. bind finds the three ids in order and throws a NullPointerException naming the first
 * absent one. Only a complete set reaches the private constructor.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.wsm.R;

public final class BikeProFitCrankLengthItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The AppCompatSpinner is bound without an adapter or a selection; this binding supplies no
   * choices for it.
   */
  @NonNull
  public final AppCompatSpinner bpfcliDropdown;

  @NonNull
  public final AppCompatImageView bpfcliImageView;

  @NonNull
  public final TextView bpfcliTitle;

  private BikeProFitCrankLengthItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatSpinner bpfcliDropdown, @NonNull AppCompatImageView bpfcliImageView,
      @NonNull TextView bpfcliTitle) {
    this.rootView = rootView;
    this.bpfcliDropdown = bpfcliDropdown;
    this.bpfcliImageView = bpfcliImageView;
    this.bpfcliTitle = bpfcliTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BikeProFitCrankLengthItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BikeProFitCrankLengthItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps LayoutInflater from attaching, so the root, not the parent, is returned;
    // attaching happens in the next step and requires a non-null parent.
    View root = inflater.inflate(R.layout.bike_pro_fit_crank_length_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BikeProFitCrankLengthItemBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error message.
    int id;
    missingId: {
      id = R.id.bpfcli_dropdown;
      AppCompatSpinner bpfcliDropdown = ViewBindings.findChildViewById(rootView, id);
      if (bpfcliDropdown == null) {
        break missingId;
      }

      id = R.id.bpfcli_image_view;
      AppCompatImageView bpfcliImageView = ViewBindings.findChildViewById(rootView, id);
      if (bpfcliImageView == null) {
        break missingId;
      }

      id = R.id.bpfcli_title;
      TextView bpfcliTitle = ViewBindings.findChildViewById(rootView, id);
      if (bpfcliTitle == null) {
        break missingId;
      }

      // The root cast happens last, so a root that is not a ConstraintLayout fails with
      // ClassCastException only after all three children were found.
      return new BikeProFitCrankLengthItemBinding((ConstraintLayout) rootView, bpfcliDropdown,
          bpfcliImageView, bpfcliTitle);
    }
    // id holds the failing lookup; for example, it is bpfcli_image_view if the spinner exists but
    // the image does not.
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
