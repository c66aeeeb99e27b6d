/*
 * Binds the spindown_activity layout: a CoordinatorLayout with a UIAppBarLayout toolbar and an
 * embedded block handled by SpindownFragmentBinding. bind finds the embedded view, hands it to
 * that nested binding, and then finds the toolbar. It builds the instance only after both steps
 * succeed.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.wsm.R;
import com.ralrevio.wsm.ui.view.UIAppBarLayout;

public final class SpindownActivityBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final SpindownFragmentBinding saSpindownLayout;

  @NonNull
  public final UIAppBarLayout saToolbar;

  private SpindownActivityBinding(@NonNull CoordinatorLayout rootView,
      @NonNull SpindownFragmentBinding saSpindownLayout, @NonNull UIAppBarLayout saToolbar) {
    this.rootView = rootView;
    this.saSpindownLayout = saSpindownLayout;
    this.saToolbar = saToolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SpindownActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SpindownActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.spindown_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SpindownActivityBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.sa_spindown_layout;
      // Found as a plain View; checking its contents is left to SpindownFragmentBinding.bind on
      // the next step.
      View saSpindownLayout = ViewBindings.findChildViewById(rootView, id);
      if (saSpindownLayout == null) {
        break missingId;
      }
      // This runs before the toolbar lookup, so a failure inside the embedded layout is reported
      // by the nested bind even when sa_toolbar is also absent.
      SpindownFragmentBinding binding_saSpindownLayout = SpindownFragmentBinding.bind(saSpindownLayout);

      id = R.id.sa_toolbar;
      UIAppBarLayout saToolbar = ViewBindings.findChildViewById(rootView, id);
      if (saToolbar == null) {
        break missingId;
      }

      return new SpindownActivityBinding((CoordinatorLayout) rootView, binding_saSpindownLayout,
          saToolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
