/*
 * Binds the kickr_bike_braking_layout to a holder with a chip group, two chips and a header view
 * under a LinearLayout root. inflate builds the tree and passes its root to bind. bind looks up
 * four ids in order and either constructs the holder or throws a NullPointerException naming the
 * first absent id.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.chip.Chip;
import com.ralrevio.wsm.R;
import com.ralrevio.wsm.ui.view.UIChipGroup;
import com.ralrevio.wsm.ui.view.UIItemHeaderAction;

/**
 * Constructed only by bind after all four lookups succeed, so none of its fields is null.
 */
public final class KickrBikeBrakingLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final UIChipGroup kbblBrakingChipGroup;

  @NonNull
  public final Chip kbblBrakingFrontLeft;

  @NonNull
  public final Chip kbblBrakingFrontRight;

  @NonNull
  public final UIItemHeaderAction kbblBrakingTitle;

  private KickrBikeBrakingLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull UIChipGroup kbblBrakingChipGroup, @NonNull Chip kbblBrakingFrontLeft,
      @NonNull Chip kbblBrakingFrontRight, @NonNull UIItemHeaderAction kbblBrakingTitle) {
    this.rootView = rootView;
    this.kbblBrakingChipGroup = kbblBrakingChipGroup;
    this.kbblBrakingFrontLeft = kbblBrakingFrontLeft;
    this.kbblBrakingFrontRight = kbblBrakingFrontRight;
    this.kbblBrakingTitle = kbblBrakingTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KickrBikeBrakingLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KickrBikeBrakingLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes the inflater return the layout's own root, so bind receives the LinearLayout.
    // parent still provides LayoutParams.
    View root = inflater.inflate(R.layout.kickr_bike_braking_layout, parent, false);
    // A true attachToParent with a null parent throws NullPointerException from addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KickrBikeBrakingLayoutBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    // Lookups run chip group, left chip, right chip, then title. The first null one stops the
    // search.
    missingId: {
      id = R.id.kbbl_braking_chip_group;
      UIChipGroup kbblBrakingChipGroup = ViewBindings.findChildViewById(rootView, id);
      if (kbblBrakingChipGroup == null) {
        break missingId;
      }

      id = R.id.kbbl_braking_front_left;
      Chip kbblBrakingFrontLeft = ViewBindings.findChildViewById(rootView, id);
      if (kbblBrakingFrontLeft == null) {
        break missingId;
      }

      id = R.id.kbbl_braking_front_right;
      Chip kbblBrakingFrontRight = ViewBindings.findChildViewById(rootView, id);
      if (kbblBrakingFrontRight == null) {
        break missingId;
      }

      id = R.id.kbbl_braking_title;
      UIItemHeaderAction kbblBrakingTitle = ViewBindings.findChildViewById(rootView, id);
      if (kbblBrakingTitle == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only here, after all lookups. A root of another type
      // therefore fails with ClassCastException only when every child was found.
      return new KickrBikeBrakingLayoutBinding((LinearLayout) rootView, kbblBrakingChipGroup,
          kbblBrakingFrontLeft, kbblBrakingFrontRight, kbblBrakingTitle);
    }
    // Reports the first absent id in lookup order, for example
    // "com.ralrevio.wsm:id/kbbl_braking_title" when only the title is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
