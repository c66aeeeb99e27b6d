/*
 * Binds a list-item layout to four typed children: a description text, an icon image, a progress
 * bar and a title text. Both inflate overloads funnel into bind, which finds each child under the
 * root, in a fixed order, before the constructor runs. The resulting fields are final and
 * guaranteed non-null, so item code can read them without checks. If the layout lacks any of the
 * four IDs, bind throws instead of returning.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.wsm.R;

public final class TickrDeviceFreeWorkoutsItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView tdfwiDesc;

  @NonNull
  public final AppCompatImageView tdfwiIcon;

  @NonNull
  public final ProgressBar tdfwiProgress;

  @NonNull
  public final AppCompatTextView tdfwiTitle;

  private TickrDeviceFreeWorkoutsItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView tdfwiDesc, @NonNull AppCompatImageView tdfwiIcon,
      @NonNull ProgressBar tdfwiProgress, @NonNull AppCompatTextView tdfwiTitle) {
    this.rootView = rootView;
    this.tdfwiDesc = tdfwiDesc;
    this.tdfwiIcon = tdfwiIcon;
    this.tdfwiProgress = tdfwiProgress;
    this.tdfwiTitle = tdfwiTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TickrDeviceFreeWorkoutsItemBinding inflate(@NonNull LayoutInflater inflater) {
    // A convenience overload that inflates detached and without parent layout parameters, leaving
    // placement to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TickrDeviceFreeWorkoutsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false and then calling addView separately means the inflater
    // always returns the item's own root. That root, not the parent, is what bind must receive.
    View root = inflater.inflate(R.layout.tickr_device_free_workouts_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TickrDeviceFreeWorkoutsItemBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    // Lookups run in the order desc, icon, progress, title. If both the icon and the title are
    // absent, the icon is reported, because the break happens at the first failure.
    missingId: {
      id = R.id.tdfwi_desc;
      AppCompatTextView tdfwiDesc = ViewBindings.findChildViewById(rootView, id);
      if (tdfwiDesc == null) {
        break missingId;
      }

      id = R.id.tdfwi_icon;
      AppCompatImageView tdfwiIcon = ViewBindings.findChildViewById(rootView, id);
      if (tdfwiIcon == null) {
        break missingId;
      }

      id = R.id.tdfwi_progress;
      ProgressBar tdfwiProgress = ViewBindings.findChildViewById(rootView, id);
      if (tdfwiProgress == null) {
        break missingId;
      }

      id = R.id.tdfwi_title;
      AppCompatTextView tdfwiTitle = ViewBindings.findChildViewById(rootView, id);
      if (tdfwiTitle == null) {
        break missingId;
      }

      // Reached only after all four lookups returned non-null. The cast also requires the root to
      // be a ConstraintLayout.
      return new TickrDeviceFreeWorkoutsItemBinding((ConstraintLayout) rootView, tdfwiDesc,
          tdfwiIcon, tdfwiProgress, tdfwiTitle);
    }
    // The numeric id is turned back into its resource name, so the message reads like "Missing
    // required view with ID: com.ralrevio.wsm:id/tdfwi_title" instead of showing a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
