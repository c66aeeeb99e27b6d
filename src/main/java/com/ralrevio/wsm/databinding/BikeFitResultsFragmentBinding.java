/*
 * Binds the bike_fit_results_fragment layout, a ConstraintLayout root with a button container, a
 * UIButton and a RecyclerView. inflate creates the root, attaches it by hand if asked, and passes
 * it to bind. bind looks up the three ids in order and throws a NullPointerException naming the
 * first missing one; otherwise it builds the instance through the private constructor.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.wsm.R;
import com.ralrevio.wsm.ui.view.UIButton;

public final class BikeFitResultsFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout bfrfButtonLayout;

  /**
   * Typed as UIButton, so the view with id bfrf_done must be that class or a subclass, or the
   * assignment in bind throws ClassCastException.
   */
  @NonNull
  public final UIButton bfrfDone;

  @NonNull
  public final RecyclerView bfrfRecyclerView;

  private BikeFitResultsFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout bfrfButtonLayout, @NonNull UIButton bfrfDone,
      @NonNull RecyclerView bfrfRecyclerView) {
    this.rootView = rootView;
    this.bfrfButtonLayout = bfrfButtonLayout;
    this.bfrfDone = bfrfDone;
    this.bfrfRecyclerView = bfrfRecyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BikeFitResultsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BikeFitResultsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching and then adds the root to the parent by hand, which needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.bike_fit_results_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BikeFitResultsFragmentBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error message.
    int id;
    missingId: {
      id = R.id.bfrf_button_layout;
      ConstraintLayout bfrfButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (bfrfButtonLayout == null) {
        break missingId;
      }

      id = R.id.bfrf_done;
      UIButton bfrfDone = ViewBindings.findChildViewById(rootView, id);
      if (bfrfDone == null) {
        break missingId;
      }

      id = R.id.bfrf_recycler_view;
      RecyclerView bfrfRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (bfrfRecyclerView == null) {
        break missingId;
      }

      // The RecyclerView is returned as found; this binding sets no adapter or layout manager on
      // it.
      return new BikeFitResultsFragmentBinding((ConstraintLayout) rootView, bfrfButtonLayout,
          bfrfDone, bfrfRecyclerView);
    }
    // Reached only by break; id then names the absent view, checked in the order button layout,
    // done button, recycler view.
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
