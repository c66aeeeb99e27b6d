/*
 * Binds the fit_wizard_selector_activity layout to typed fields for its fragment container and
 * toolbar, using the same inflate-then-bind path. inflate builds the tree, bind looks up both
 * children and throws naming the first one missing, and the private constructor stores the results
 * under a CoordinatorLayout root.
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

public final class FitWizardSelectorActivityBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FragmentContainerView fwsaFragmentContainerView;

  @NonNull
  public final UIAppBarLayout fwsaToolbar;

  private FitWizardSelectorActivityBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FragmentContainerView fwsaFragmentContainerView,
      @NonNull UIAppBarLayout fwsaToolbar) {
    this.rootView = rootView;
    this.fwsaFragmentContainerView = fwsaFragmentContainerView;
    this.fwsaToolbar = fwsaToolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FitWizardSelectorActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FitWizardSelectorActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // As in the other overload, parent here only supplies layout params; attaching is done by the
    // addView below, which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fit_wizard_selector_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FitWizardSelectorActivityBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The container is checked before the toolbar, so if both are missing the exception names
      // fwsa_fragment_container_view.
      id = R.id.fwsa_fragment_container_view;
      FragmentContainerView fwsaFragmentContainerView = ViewBindings.findChildViewById(rootView, id);
      if (fwsaFragmentContainerView == null) {
        break missingId;
      }

      id = R.id.fwsa_toolbar;
      UIAppBarLayout fwsaToolbar = ViewBindings.findChildViewById(rootView, id);
      if (fwsaToolbar == null) {
        break missingId;
      }

      // Unchecked cast: a root that is not a CoordinatorLayout throws ClassCastException even
      // after both lookups succeed.
      return new FitWizardSelectorActivityBinding((CoordinatorLayout) rootView,
          fwsaFragmentContainerView, fwsaToolbar);
    }
    // Reached only when a lookup broke out of the block; id still holds that failed ID, so the
    // message names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
