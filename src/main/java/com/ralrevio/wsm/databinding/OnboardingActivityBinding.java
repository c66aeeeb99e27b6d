/*
 * Wraps the onboarding_activity layout so callers get its views as typed fields instead of
 * repeated id lookups. Both inflate overloads build the view tree and pass it to bind, which finds
 * each required child by id and builds the object only when all are present. Callers can also call
 * bind directly on a tree they already inflated, as long as its root is a CoordinatorLayout,
 * because bind casts it.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.wsm.R;
import com.ralrevio.wsm.ui.view.UIAppBarLayout;

public final class OnboardingActivityBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FragmentContainerView oaFragmentContainerView;

  @NonNull
  public final UIAppBarLayout oaToolbar;

  private OnboardingActivityBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FragmentContainerView oaFragmentContainerView,
      @NonNull UIAppBarLayout oaToolbar) {
    this.rootView = rootView;
    this.oaFragmentContainerView = oaFragmentContainerView;
    this.oaToolbar = oaToolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OnboardingActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OnboardingActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so the parent only supplies layout parameters for
    // the root. The manual addView below does the attaching, which keeps the returned view the
    // layout root rather than the parent.
    View root = inflater.inflate(R.layout.onboarding_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OnboardingActivityBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // The error names the first missing view in lookup order: if both views are absent, the
    // message names oa_fragment_container_view.
    missingId: {
      id = R.id.oa_fragment_container_view;
      FragmentContainerView oaFragmentContainerView = ViewBindings.findChildViewById(rootView, id);
      if (oaFragmentContainerView == null) {
        break missingId;
      }

      id = R.id.oa_toolbar;
      UIAppBarLayout oaToolbar = ViewBindings.findChildViewById(rootView, id);
      if (oaToolbar == null) {
        break missingId;
      }

      return new OnboardingActivityBinding((CoordinatorLayout) rootView, oaFragmentContainerView,
          oaToolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
