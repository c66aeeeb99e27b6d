/*
 * Binds a small ConstraintLayout-rooted layout. The inflate overloads create the view tree and
 * hand it to bind, which looks up each required child by id in a fixed order. The first child not
 * found stops bind with an exception naming its id. Otherwise bind returns a binding whose fields
 * are all non-null.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.wsm.R;
import com.ralrevio.wsm.ui.view.UIButton;

public final class BikeFitImageIntroFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout bfiifButtonLayout;

  @NonNull
  public final TextView bfiifDesc;

  @NonNull
  public final UIButton bfiifReady;

  @NonNull
  public final TextView bfiifTitle;

  /**
   * Private, so bind is the only caller and every field passed has already been null-checked.
   */
  private BikeFitImageIntroFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout bfiifButtonLayout, @NonNull TextView bfiifDesc,
      @NonNull UIButton bfiifReady, @NonNull TextView bfiifTitle) {
    this.rootView = rootView;
    this.bfiifButtonLayout = bfiifButtonLayout;
    this.bfiifDesc = bfiifDesc;
    this.bfiifReady = bfiifReady;
    this.bfiifTitle = bfiifTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BikeFitImageIntroFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BikeFitImageIntroFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. When attachToParent is true, parent must be
    // non-null, because the next step adds the view to it.
    View root = inflater.inflate(R.layout.bike_fit_image_intro_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BikeFitImageIntroFragmentBinding bind(@NonNull View rootView) {
    int id;
    // id holds the id of the most recent lookup, so a break from any check leaves the failing id
    // for the message after the block.
    missingId: {
      id = R.id.bfiif_button_layout;
      ConstraintLayout bfiifButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (bfiifButtonLayout == null) {
        break missingId;
      }

      id = R.id.bfiif_desc;
      TextView bfiifDesc = ViewBindings.findChildViewById(rootView, id);
      if (bfiifDesc == null) {
        break missingId;
      }

      id = R.id.bfiif_ready;
      UIButton bfiifReady = ViewBindings.findChildViewById(rootView, id);
      if (bfiifReady == null) {
        break missingId;
      }

      id = R.id.bfiif_title;
      TextView bfiifTitle = ViewBindings.findChildViewById(rootView, id);
      if (bfiifTitle == null) {
        break missingId;
      }

      // Casting fails with ClassCastException if the given root is not a ConstraintLayout.
      return new BikeFitImageIntroFragmentBinding((ConstraintLayout) rootView, bfiifButtonLayout,
          bfiifDesc, bfiifReady, bfiifTitle);
    }
    // Converts the failed id into its package:type/entry resource name, then throws instead of
    // returning a partial binding.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
