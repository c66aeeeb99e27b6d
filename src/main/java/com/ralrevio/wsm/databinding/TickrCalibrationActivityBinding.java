/*
 * Binds the tickr_calibration_activity layout: a CoordinatorLayout root with a toolbar and a
 * FragmentContainerView. inflate creates the layout detached and passes it to bind. bind finds the
 * container first and the toolbar second. It throws with the first missing id, or otherwise
 * returns the filled holder.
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

public final class TickrCalibrationActivityBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Only the container view is held here; nothing in this class adds a fragment to it.
   */
  @NonNull
  public final FragmentContainerView tcaFragmentContainerView;

  @NonNull
  public final UIAppBarLayout tcaToolbar;

  private TickrCalibrationActivityBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FragmentContainerView tcaFragmentContainerView,
      @NonNull UIAppBarLayout tcaToolbar) {
    this.rootView = rootView;
    this.tcaFragmentContainerView = tcaFragmentContainerView;
    this.tcaToolbar = tcaToolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TickrCalibrationActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TickrCalibrationActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to addView below, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.tickr_calibration_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TickrCalibrationActivityBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    missingId: {
      // Checked before the toolbar, so a layout missing both reports tca_fragment_container_view.
      id = R.id.tca_fragment_container_view;
      FragmentContainerView tcaFragmentContainerView = ViewBindings.findChildViewById(rootView, id);
      if (tcaFragmentContainerView == null) {
        break missingId;
      }

      id = R.id.tca_toolbar;
      UIAppBarLayout tcaToolbar = ViewBindings.findChildViewById(rootView, id);
      if (tcaToolbar == null) {
        break missingId;
      }

      // The root must be a CoordinatorLayout, unlike the fragment bindings above, whose roots are
      // ConstraintLayout.
      return new TickrCalibrationActivityBinding((CoordinatorLayout) rootView,
          tcaFragmentContainerView, tcaToolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
