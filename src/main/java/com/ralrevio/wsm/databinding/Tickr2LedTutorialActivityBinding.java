/*
 * Binds the tickr2_led_tutorial_activity layout: a CoordinatorLayout root holding a toolbar view
 * and an included layout. bind finds the toolbar, then finds the included view and hands it to
 * Tickr2LedTutorialFragmentBinding.bind. The result therefore nests a full binding for that layout
 * rather than a plain View. inflate creates the layout detached and then binds it.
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

public final class Tickr2LedTutorialActivityBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final UIAppBarLayout t2ltaToolbar;

  /**
   * Nested binding over the included layout; its own views are reached through this binding's
   * fields.
   */
  @NonNull
  public final Tickr2LedTutorialFragmentBinding tickr2LedTutorialLayout;

  private Tickr2LedTutorialActivityBinding(@NonNull CoordinatorLayout rootView,
      @NonNull UIAppBarLayout t2ltaToolbar,
      @NonNull Tickr2LedTutorialFragmentBinding tickr2LedTutorialLayout) {
    this.rootView = rootView;
    this.t2ltaToolbar = t2ltaToolbar;
    this.tickr2LedTutorialLayout = tickr2LedTutorialLayout;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Tickr2LedTutorialActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Tickr2LedTutorialActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching; addView below attaches it when asked, which needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.tickr2_led_tutorial_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Tickr2LedTutorialActivityBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.t2lta_toolbar;
      UIAppBarLayout t2ltaToolbar = ViewBindings.findChildViewById(rootView, id);
      if (t2ltaToolbar == null) {
        break missingId;
      }

      id = R.id.tickr_2_led_tutorial_layout;
      View tickr2LedTutorialLayout = ViewBindings.findChildViewById(rootView, id);
      if (tickr2LedTutorialLayout == null) {
        break missingId;
      }
      // The nested bind can throw its own NullPointerException naming an id from the included
      // layout. It also casts the included view to ConstraintLayout, so that view's type must
      // match.
      Tickr2LedTutorialFragmentBinding binding_tickr2LedTutorialLayout = Tickr2LedTutorialFragmentBinding.bind(tickr2LedTutorialLayout);

      return new Tickr2LedTutorialActivityBinding((CoordinatorLayout) rootView, t2ltaToolbar,
          binding_tickr2LedTutorialLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
