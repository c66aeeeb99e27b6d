/*
 * Holds typed references to the views of the wsm_test_activity layout: a CoordinatorLayout root, a
 * ConstraintLayout, a toolbar and four buttons. Callers either inflate the layout through inflate,
 * which hands the new root to bind, or pass an already inflated root straight to bind. bind looks
 * up each child by id in a fixed order and builds the object only after every lookup succeeds, so
 * every public field is non-null on a returned instance.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.wsm.R;
import com.ralrevio.wsm.ui.view.UIAppBarLayout;
import com.ralrevio.wsm.ui.view.UIButton;

public final class WsmTestActivityBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ConstraintLayout wsmtaConstraint;

  @NonNull
  public final UIButton wsmtaDeviceListButton;

  @NonNull
  public final UIButton wsmtaOnboardingButton;

  @NonNull
  public final UIButton wsmtaSpeedTypeButton;

  @NonNull
  public final UIAppBarLayout wsmtaToolbar;

  @NonNull
  public final UIButton wsmtaUserProfileButton;

  /**
   * Private, so bind is the only way to create an instance, and it calls this only after all six
   * lookups found their views.
   */
  private WsmTestActivityBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ConstraintLayout wsmtaConstraint, @NonNull UIButton wsmtaDeviceListButton,
      @NonNull UIButton wsmtaOnboardingButton, @NonNull UIButton wsmtaSpeedTypeButton,
      @NonNull UIAppBarLayout wsmtaToolbar, @NonNull UIButton wsmtaUserProfileButton) {
    this.rootView = rootView;
    this.wsmtaConstraint = wsmtaConstraint;
    this.wsmtaDeviceListButton = wsmtaDeviceListButton;
    this.wsmtaOnboardingButton = wsmtaOnboardingButton;
    this.wsmtaSpeedTypeButton = wsmtaSpeedTypeButton;
    this.wsmtaToolbar = wsmtaToolbar;
    this.wsmtaUserProfileButton = wsmtaUserProfileButton;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WsmTestActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent and false inflates the layout detached, for use as a whole screen such
    // as with setContentView(getRoot()).
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WsmTestActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach fixed at false makes the returned view the layout root rather than the
    // parent, so bind always receives the root. Attaching, when asked, is done by hand on the next
    // lines.
    View root = inflater.inflate(R.layout.wsm_test_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WsmTestActivityBinding bind(@NonNull View rootView) {
    // id holds the view looked up last, so a missing one can be reported by name
    int id;
    // A failed lookup breaks out of this labeled block to the error path below, with id still set
    // to the view that was not found.
    missingId: {
      id = R.id.wsmta_constraint;
      ConstraintLayout wsmtaConstraint = ViewBindings.findChildViewById(rootView, id);
      if (wsmtaConstraint == null) {
        break missingId;
      }

      id = R.id.wsmta_device_list_button;
      UIButton wsmtaDeviceListButton = ViewBindings.findChildViewById(rootView, id);
      if (wsmtaDeviceListButton == null) {
        break missingId;
      }

      id = R.id.wsmta_onboarding_button;
      UIButton wsmtaOnboardingButton = ViewBindings.findChildViewById(rootView, id);
      if (wsmtaOnboardingButton == null) {
        break missingId;
      }

      id = R.id.wsmta_speed_type_button;
      UIButton wsmtaSpeedTypeButton = ViewBindings.findChildViewById(rootView, id);
      if (wsmtaSpeedTypeButton == null) {
        break missingId;
      }

      id = R.id.wsmta_toolbar;
      UIAppBarLayout wsmtaToolbar = ViewBindings.findChildViewById(rootView, id);
      if (wsmtaToolbar == null) {
        break missingId;
      }

      id = R.id.wsmta_user_profile_button;
      UIButton wsmtaUserProfileButton = ViewBindings.findChildViewById(rootView, id);
      if (wsmtaUserProfileButton == null) {
        break missingId;
      }

      // The cast requires the layout root to be a CoordinatorLayout; any other root type fails
      // here with a ClassCastException.
      return new WsmTestActivityBinding((CoordinatorLayout) rootView, wsmtaConstraint,
          wsmtaDeviceListButton, wsmtaOnboardingButton, wsmtaSpeedTypeButton, wsmtaToolbar,
          wsmtaUserProfileButton);
    }
    // getResourceName turns the numeric id into a readable name. For example, a missing toolbar
    // gives a name of the form package:id/wsmta_toolbar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
