/*
 * Binds the searching_other_devices_fragment layout: a ConstraintLayout with a UIButton in its own
 * container, a RecyclerView, a UISearchingOverlayView, and an empty-state block handled by a
 * nested DeviceSearchFragmentEmptyViewBinding. inflate passes the new tree to bind, which resolves
 * the children one by one. For the empty-state view, bind hands off to the nested binding's own
 * bind. The finished object exposes the nested binding rather than a plain View, so the
 * empty-state children are reached through sodfEmptyView.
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
import com.ralrevio.wsm.ui.view.UISearchingOverlayView;

public final class SearchingOtherDevicesFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final UIButton sodfButton;

  @NonNull
  public final ConstraintLayout sodfButtonLayout;

  /**
   * Holds a binding object rather than a View, so the empty-state children are reached as
   * sodfEmptyView's own fields.
   */
  @NonNull
  public final DeviceSearchFragmentEmptyViewBinding sodfEmptyView;

  @NonNull
  public final ConstraintLayout sodfEmptyViewContainer;

  @NonNull
  public final RecyclerView sodfRecyclerView;

  @NonNull
  public final UISearchingOverlayView sodfSearchingOverlay;

  private SearchingOtherDevicesFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull UIButton sodfButton, @NonNull ConstraintLayout sodfButtonLayout,
      @NonNull DeviceSearchFragmentEmptyViewBinding sodfEmptyView,
      @NonNull ConstraintLayout sodfEmptyViewContainer, @NonNull RecyclerView sodfRecyclerView,
      @NonNull UISearchingOverlayView sodfSearchingOverlay) {
    this.rootView = rootView;
    this.sodfButton = sodfButton;
    this.sodfButtonLayout = sodfButtonLayout;
    this.sodfEmptyView = sodfEmptyView;
    this.sodfEmptyViewContainer = sodfEmptyViewContainer;
    this.sodfRecyclerView = sodfRecyclerView;
    this.sodfSearchingOverlay = sodfSearchingOverlay;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchingOtherDevicesFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchingOtherDevicesFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater size the root for that parent.
    // addView below attaches only on request, which needs a non-null parent.
    View root = inflater.inflate(R.layout.searching_other_devices_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchingOtherDevicesFragmentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.sodf_button;
      UIButton sodfButton = ViewBindings.findChildViewById(rootView, id);
      if (sodfButton == null) {
        break missingId;
      }

      id = R.id.sodf_button_layout;
      ConstraintLayout sodfButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (sodfButtonLayout == null) {
        break missingId;
      }

      id = R.id.sodf_empty_view;
      // Looked up as a plain View because the ID marks an included layout; its contents are
      // checked by the nested bind below, not here.
      View sodfEmptyView = ViewBindings.findChildViewById(rootView, id);
      if (sodfEmptyView == null) {
        break missingId;
      }
      // The nested bind checks its own required children and may throw its own missing-view error
      // before the container, list and overlay below are looked up.
      DeviceSearchFragmentEmptyViewBinding binding_sodfEmptyView = DeviceSearchFragmentEmptyViewBinding.bind(sodfEmptyView);

      id = R.id.sodf_empty_view_container;
      ConstraintLayout sodfEmptyViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (sodfEmptyViewContainer == null) {
        break missingId;
      }

      id = R.id.sodf_recyclerView;
      RecyclerView sodfRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (sodfRecyclerView == null) {
        break missingId;
      }

      id = R.id.sodf_searching_overlay;
      UISearchingOverlayView sodfSearchingOverlay = ViewBindings.findChildViewById(rootView, id);
      if (sodfSearchingOverlay == null) {
        break missingId;
      }

      // All six lookups succeeded, so the constructor receives non-null values for every field,
      // including the nested binding in place of the raw empty-state view.
      return new SearchingOtherDevicesFragmentBinding((ConstraintLayout) rootView, sodfButton,
          sodfButtonLayout, binding_sodfEmptyView, sodfEmptyViewContainer, sodfRecyclerView,
          sodfSearchingOverlay);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
