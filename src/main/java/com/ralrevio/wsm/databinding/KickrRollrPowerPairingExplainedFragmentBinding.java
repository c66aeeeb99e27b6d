/*
 * Binds the four views of one inflated layout to final fields of a single object. Inflate builds
 * the layout resource and always hands its root to bind. Bind checks each required id in a fixed
 * order and throws on the first missing one, so every field of a returned instance holds a found
 * view.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.wsm.R;
import com.ralrevio.wsm.ui.view.UIButton;

public final class KickrRollrPowerPairingExplainedFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final UIButton krppefButton;

  @NonNull
  public final ConstraintLayout krppefButtonLayout;

  @NonNull
  public final AppCompatTextView krppefDesc;

  @NonNull
  public final AppCompatImageView krppefImage;

  /**
   * Reached only from bind, after each of the four views was found.
   */
  private KickrRollrPowerPairingExplainedFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull UIButton krppefButton, @NonNull ConstraintLayout krppefButtonLayout,
      @NonNull AppCompatTextView krppefDesc, @NonNull AppCompatImageView krppefImage) {
    this.rootView = rootView;
    this.krppefButton = krppefButton;
    this.krppefButtonLayout = krppefButtonLayout;
    this.krppefDesc = krppefDesc;
    this.krppefImage = krppefImage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KickrRollrPowerPairingExplainedFragmentBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With no parent the root comes back detached, and the caller attaches it through getRoot.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KickrRollrPowerPairingExplainedFragmentBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attachToRoot false so it only supplies layout parameters for the
    // root; passing true would make the inflater return the parent instead of the root that bind
    // expects.
    View root = inflater.inflate(R.layout.kickr_rollr_power_pairing_explained_fragment, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KickrRollrPowerPairingExplainedFragmentBinding bind(@NonNull View rootView) {
    // Breaks out of missingId holding the id of the first required view that is not found.
    int id;
    missingId: {
      id = R.id.krppef_button;
      UIButton krppefButton = ViewBindings.findChildViewById(rootView, id);
      if (krppefButton == null) {
        break missingId;
      }

      id = R.id.krppef_button_layout;
      // A nested ConstraintLayout found by id, distinct from the root ConstraintLayout stored in
      // rootView.
      ConstraintLayout krppefButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (krppefButtonLayout == null) {
        break missingId;
      }

      id = R.id.krppef_desc;
      AppCompatTextView krppefDesc = ViewBindings.findChildViewById(rootView, id);
      if (krppefDesc == null) {
        break missingId;
      }

      id = R.id.krppef_image;
      AppCompatImageView krppefImage = ViewBindings.findChildViewById(rootView, id);
      if (krppefImage == null) {
        break missingId;
      }

      // Casting needs the layout's root element to be a ConstraintLayout; a different root type
      // fails here with ClassCastException.
      return new KickrRollrPowerPairingExplainedFragmentBinding((ConstraintLayout) rootView,
          krppefButton, krppefButtonLayout, krppefDesc, krppefImage);
    }
    // Turns the int id into its resource name, for example com.ralrevio.wsm:id/krppef_desc, so
    // the exception message names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
