/*
 * Binds the wheel_circumference_activity_item_view layout: a LinearLayout with a checkmark image
 * and three text views for circumference, description and ISO description. inflate makes the
 * layout and passes its root to bind, and bind may also be given a root already inflated. Lookups
 * go in a fixed order, and the first missing child stops the binding with an exception that names
 * its resource.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.wsm.R;

public final class WheelCircumferenceActivityItemViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView wcaivCheckmark;

  @NonNull
  public final TextView wcaivCircumference;

  @NonNull
  public final TextView wcaivDescription;

  @NonNull
  public final TextView wcaivDescriptionIso;

  private WheelCircumferenceActivityItemViewBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView wcaivCheckmark, @NonNull TextView wcaivCircumference,
      @NonNull TextView wcaivDescription, @NonNull TextView wcaivDescriptionIso) {
    this.rootView = rootView;
    this.wcaivCheckmark = wcaivCheckmark;
    this.wcaivCircumference = wcaivCircumference;
    this.wcaivDescription = wcaivDescription;
    this.wcaivDescriptionIso = wcaivDescriptionIso;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WheelCircumferenceActivityItemViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment; the caller must add the root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WheelCircumferenceActivityItemViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent may be null here; when given, it only supplies layout params because attachToRoot is
    // false.
    View root = inflater.inflate(R.layout.wheel_circumference_activity_item_view, parent, false);
    if (attachToParent) {
      // A true attachToParent needs a non-null parent, or NullPointerException is thrown here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WheelCircumferenceActivityItemViewBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // id tracks the current lookup; e.g. with the checkmark and circumference present but
    // wcaiv_description missing, the break leaves R.id.wcaiv_description in id and
    // wcaiv_description_iso is not searched.
    missingId: {
      id = R.id.wcaiv_checkmark;
      // Only children of rootView are searched, so an id set on rootView itself is not found.
      AppCompatImageView wcaivCheckmark = ViewBindings.findChildViewById(rootView, id);
      if (wcaivCheckmark == null) {
        break missingId;
      }

      id = R.id.wcaiv_circumference;
      TextView wcaivCircumference = ViewBindings.findChildViewById(rootView, id);
      if (wcaivCircumference == null) {
        break missingId;
      }

      id = R.id.wcaiv_description;
      TextView wcaivDescription = ViewBindings.findChildViewById(rootView, id);
      if (wcaivDescription == null) {
        break missingId;
      }

      id = R.id.wcaiv_description_iso;
      TextView wcaivDescriptionIso = ViewBindings.findChildViewById(rootView, id);
      if (wcaivDescriptionIso == null) {
        break missingId;
      }

      // The cast fails with ClassCastException unless the root is a LinearLayout.
      return new WheelCircumferenceActivityItemViewBinding((LinearLayout) rootView, wcaivCheckmark,
          wcaivCircumference, wcaivDescription, wcaivDescriptionIso);
    }
    // Reached only by a break; the resource name makes the message show which id is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
