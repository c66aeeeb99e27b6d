/*
 * Binds the device_search_fragment layout. inflate builds the view tree and calls bind, which
 * looks up four children by id, one of them a nested empty-state layout that it wraps by calling
 * DeviceSearchFragmentEmptyViewBinding.bind. The resulting holder exposes the recycler view, the
 * empty-state container, the searching overlay and the nested binding. Callers reach the empty
 * state's own widgets through dsfEmptyView rather than by looking up ids.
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
import com.ralrevio.wsm.ui.view.UISearchingOverlayView;

public final class DeviceSearchFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This field is a nested binding, not a plain view; its getRoot is the view found under
   * dsf_empty_view.
   */
  @NonNull
  public final DeviceSearchFragmentEmptyViewBinding dsfEmptyView;

  @NonNull
  public final ConstraintLayout dsfEmptyViewContainer;

  @NonNull
  public final RecyclerView dsfRecyclerView;

  @NonNull
  public final UISearchingOverlayView dsfSearchingOverlay;

  private DeviceSearchFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull DeviceSearchFragmentEmptyViewBinding dsfEmptyView,
      @NonNull ConstraintLayout dsfEmptyViewContainer, @NonNull RecyclerView dsfRecyclerView,
      @NonNull UISearchingOverlayView dsfSearchingOverlay) {
    this.rootView = rootView;
    this.dsfEmptyView = dsfEmptyView;
    this.dsfEmptyViewContainer = dsfEmptyViewContainer;
    this.dsfRecyclerView = dsfRecyclerView;
    this.dsfSearchingOverlay = dsfSearchingOverlay;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceSearchFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeviceSearchFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only so the inflater can build layout params; attaching happens in the
    // next step, where attachToParent true with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.device_search_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceSearchFragmentBinding bind(@NonNull View rootView) {
    // Leaving the block means the view with the current id was not found.
    int id;
    missingId: {
      id = R.id.dsf_empty_view;
      View dsfEmptyView = ViewBindings.findChildViewById(rootView, id);
      if (dsfEmptyView == null) {
        break missingId;
      }
      // The nested bind runs before the remaining ids here are checked. So a child missing inside
      // the empty view throws from the nested bind, naming that child's id, even if views later in
      // this method are also absent.
      DeviceSearchFragmentEmptyViewBinding binding_dsfEmptyView = DeviceSearchFragmentEmptyViewBinding.bind(dsfEmptyView);

      id = R.id.dsf_empty_view_container;
      ConstraintLayout dsfEmptyViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (dsfEmptyViewContainer == null) {
        break missingId;
      }

      id = R.id.dsf_recyclerView;
      RecyclerView dsfRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (dsfRecyclerView == null) {
        break missingId;
      }

      id = R.id.dsf_searching_overlay;
      UISearchingOverlayView dsfSearchingOverlay = ViewBindings.findChildViewById(rootView, id);
      if (dsfSearchingOverlay == null) {
        break missingId;
      }

      // The layout root must be a ConstraintLayout; any other type makes this cast throw
      // ClassCastException.
      return new DeviceSearchFragmentBinding((ConstraintLayout) rootView, binding_dsfEmptyView,
          dsfEmptyViewContainer, dsfRecyclerView, dsfSearchingOverlay);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
