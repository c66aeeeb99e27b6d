/*
 * Exposes the six child views of the device_ready_fragment layout under a ConstraintLayout root.
 * The inflate overloads inflate the layout and hand its root to bind. Bind resolves each child by
 * ID in field order and passes all of them to the private constructor. getRoot returns the same
 * root. A missing ID ends bind with an exception that names it, so a returned binding always has
 * every field set.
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

public final class DeviceReadyFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final UIButton drfButton;

  @NonNull
  public final ConstraintLayout drfButtonLayout;

  @NonNull
  public final AppCompatImageView drfSensorImage;

  @NonNull
  public final AppCompatTextView drfWelcomeText;

  @NonNull
  public final AppCompatTextView drfWelcomeTextDesc;

  @NonNull
  public final AppCompatTextView drfWelcomeTextDesc2;

  /**
   * Reached only from bind after all six lookups succeeded.
   */
  private DeviceReadyFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull UIButton drfButton, @NonNull ConstraintLayout drfButtonLayout,
      @NonNull AppCompatImageView drfSensorImage, @NonNull AppCompatTextView drfWelcomeText,
      @NonNull AppCompatTextView drfWelcomeTextDesc,
      @NonNull AppCompatTextView drfWelcomeTextDesc2) {
    this.rootView = rootView;
    this.drfButton = drfButton;
    this.drfButtonLayout = drfButtonLayout;
    this.drfSensorImage = drfSensorImage;
    this.drfWelcomeText = drfWelcomeText;
    this.drfWelcomeTextDesc = drfWelcomeTextDesc;
    this.drfWelcomeTextDesc2 = drfWelcomeTextDesc2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceReadyFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so no layout params from a container apply until the caller
    // attaches the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeviceReadyFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that bind receives the layout root. Any attachment happens in the
    // explicit addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.device_ready_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceReadyFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing view.
    int id;
    // The id variable tracks the lookup in progress. If drf_welcome_text is missing, the three
    // lookups before it succeed, id stays at R.id.drf_welcome_text, and the two description views
    // are never searched.
    missingId: {
      id = R.id.drf_button;
      // Searches below rootView; null means this ID is not in the layout being bound.
      UIButton drfButton = ViewBindings.findChildViewById(rootView, id);
      if (drfButton == null) {
        break missingId;
      }

      id = R.id.drf_button_layout;
      ConstraintLayout drfButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (drfButtonLayout == null) {
        break missingId;
      }

      id = R.id.drf_sensor_image;
      AppCompatImageView drfSensorImage = ViewBindings.findChildViewById(rootView, id);
      if (drfSensorImage == null) {
        break missingId;
      }

      id = R.id.drf_welcome_text;
      AppCompatTextView drfWelcomeText = ViewBindings.findChildViewById(rootView, id);
      if (drfWelcomeText == null) {
        break missingId;
      }

      id = R.id.drf_welcome_text_desc;
      AppCompatTextView drfWelcomeTextDesc = ViewBindings.findChildViewById(rootView, id);
      if (drfWelcomeTextDesc == null) {
        break missingId;
      }

      id = R.id.drf_welcome_text_desc2;
      AppCompatTextView drfWelcomeTextDesc2 = ViewBindings.findChildViewById(rootView, id);
      if (drfWelcomeTextDesc2 == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new DeviceReadyFragmentBinding((ConstraintLayout) rootView, drfButton, drfButtonLayout,
          drfSensorImage, drfWelcomeText, drfWelcomeTextDesc, drfWelcomeTextDesc2);
    }
    // Only a break reaches here; the recorded ID is turned into its resource name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
