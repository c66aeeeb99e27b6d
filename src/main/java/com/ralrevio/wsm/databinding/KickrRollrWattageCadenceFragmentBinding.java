/*
 * Holds typed references to the five views of one inflated layout. Inflate builds the layout
 * resource and always passes its root to bind, which looks each required id up in a fixed order
 * and throws on the first view that is missing. The private constructor then stores all five views
 * with the root. Every field is final and set once.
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

public final class KickrRollrWattageCadenceFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final UIButton krwcfButton;

  @NonNull
  public final ConstraintLayout krwcfButtonLayout;

  @NonNull
  public final AppCompatTextView krwcfDesc;

  @NonNull
  public final AppCompatImageView krwcfImage;

  @NonNull
  public final AppCompatTextView krwcfTitle;

  /**
   * Called only from bind, so each argument is a view bind has already found.
   */
  private KickrRollrWattageCadenceFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull UIButton krwcfButton, @NonNull ConstraintLayout krwcfButtonLayout,
      @NonNull AppCompatTextView krwcfDesc, @NonNull AppCompatImageView krwcfImage,
      @NonNull AppCompatTextView krwcfTitle) {
    this.rootView = rootView;
    this.krwcfButton = krwcfButton;
    this.krwcfButtonLayout = krwcfButtonLayout;
    this.krwcfDesc = krwcfDesc;
    this.krwcfImage = krwcfImage;
    this.krwcfTitle = krwcfTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KickrRollrWattageCadenceFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument inflate with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KickrRollrWattageCadenceFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached on purpose, because with attachToRoot true the inflater would return the
    // parent, not the root bind needs, so attaching happens below instead.
    View root = inflater.inflate(R.layout.kickr_rollr_wattage_cadence_fragment, parent, false);
    if (attachToParent) {
      // NullPointerException here if attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KickrRollrWattageCadenceFragmentBinding bind(@NonNull View rootView) {
    // Breaks out of missingId holding the id of the first required view that is not found.
    int id;
    missingId: {
      id = R.id.krwcf_button;
      UIButton krwcfButton = ViewBindings.findChildViewById(rootView, id);
      if (krwcfButton == null) {
        break missingId;
      }

      id = R.id.krwcf_button_layout;
      ConstraintLayout krwcfButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (krwcfButtonLayout == null) {
        break missingId;
      }

      id = R.id.krwcf_desc;
      AppCompatTextView krwcfDesc = ViewBindings.findChildViewById(rootView, id);
      if (krwcfDesc == null) {
        break missingId;
      }

      id = R.id.krwcf_image;
      AppCompatImageView krwcfImage = ViewBindings.findChildViewById(rootView, id);
      if (krwcfImage == null) {
        break missingId;
      }

      // When only this last view is missing, id is R.id.krwcf_title and the exception message ends
      // in com.ralrevio.wsm:id/krwcf_title.
      id = R.id.krwcf_title;
      AppCompatTextView krwcfTitle = ViewBindings.findChildViewById(rootView, id);
      if (krwcfTitle == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout or the cast throws ClassCastException.
      return new KickrRollrWattageCadenceFragmentBinding((ConstraintLayout) rootView, krwcfButton,
          krwcfButtonLayout, krwcfDesc, krwcfImage, krwcfTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException, after the missing view's name has been resolved above.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
