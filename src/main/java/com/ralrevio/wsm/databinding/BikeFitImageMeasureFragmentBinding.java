/*
 * Gives typed access to the views of the bike_fit_image_measure_fragment layout: a RelativeLayout
 * root holding a button row with previous and next buttons, a divider, a NonSwipeViewPager and its
 * TabLayout. An instance comes from inflate, which inflates the layout and passes the result to
 * bind, or from bind on a view that is already inflated. bind finds all six child views before
 * calling the private constructor, so an instance never exists with a reference unset.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.ralrevio.wsm.R;
import com.ralrevio.wsm.ui.view.NonSwipeViewPager;
import com.ralrevio.wsm.ui.view.UIButton;

public final class BikeFitImageMeasureFragmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ConstraintLayout bfimfButtonLayout;

  @NonNull
  public final View bfimfDivider;

  @NonNull
  public final UIButton bfimfNextButton;

  @NonNull
  public final NonSwipeViewPager bfimfPager;

  @NonNull
  public final TabLayout bfimfPagerTabs;

  @NonNull
  public final UIButton bfimfPreviousButton;

  private BikeFitImageMeasureFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull ConstraintLayout bfimfButtonLayout, @NonNull View bfimfDivider,
      @NonNull UIButton bfimfNextButton, @NonNull NonSwipeViewPager bfimfPager,
      @NonNull TabLayout bfimfPagerTabs, @NonNull UIButton bfimfPreviousButton) {
    this.rootView = rootView;
    this.bfimfButtonLayout = bfimfButtonLayout;
    this.bfimfDivider = bfimfDivider;
    this.bfimfNextButton = bfimfNextButton;
    this.bfimfPager = bfimfPager;
    this.bfimfPagerTabs = bfimfPagerTabs;
    this.bfimfPreviousButton = bfimfPreviousButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BikeFitImageMeasureFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is left unattached for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BikeFitImageMeasureFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, so it returns the layout root itself for bind;
    // attaching is done by hand below, and a true attachToParent therefore needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.bike_fit_image_measure_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BikeFitImageMeasureFragmentBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // A failed lookup breaks out of this labeled block, skipping the return and reaching the throw
    // with id still naming that view; only the first missing view in this order is reported.
    missingId: {
      id = R.id.bfimf_button_layout;
      ConstraintLayout bfimfButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (bfimfButtonLayout == null) {
        break missingId;
      }

      id = R.id.bfimf_divider;
      View bfimfDivider = ViewBindings.findChildViewById(rootView, id);
      if (bfimfDivider == null) {
        break missingId;
      }

      id = R.id.bfimf_next_button;
      UIButton bfimfNextButton = ViewBindings.findChildViewById(rootView, id);
      if (bfimfNextButton == null) {
        break missingId;
      }

      id = R.id.bfimf_pager;
      NonSwipeViewPager bfimfPager = ViewBindings.findChildViewById(rootView, id);
      if (bfimfPager == null) {
        break missingId;
      }

      id = R.id.bfimf_pager_tabs;
      TabLayout bfimfPagerTabs = ViewBindings.findChildViewById(rootView, id);
      if (bfimfPagerTabs == null) {
        break missingId;
      }

      id = R.id.bfimf_previous_button;
      UIButton bfimfPreviousButton = ViewBindings.findChildViewById(rootView, id);
      if (bfimfPreviousButton == null) {
        break missingId;
      }

      // The cast requires the bound view to be a RelativeLayout; any other root type throws
      // ClassCastException here.
      return new BikeFitImageMeasureFragmentBinding((RelativeLayout) rootView, bfimfButtonLayout,
          bfimfDivider, bfimfNextButton, bfimfPager, bfimfPagerTabs, bfimfPreviousButton);
    }
    // If only the divider is absent, id holds R.id.bfimf_divider and getResourceName gives its
    // full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
