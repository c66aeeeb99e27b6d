/*
 * Binds the views of the kickr_bike_assembly_fragment layout to typed fields: a button container,
 * a done button and a RecyclerView. It inflates and binds in the same way as the assembly
 * instructions binding. bind checks the three IDs in order and throws a NullPointerException
 * naming the first one absent. The root must be a ConstraintLayout.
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

public final class KickrBikeAssemblyFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout kbafButtonLayout;

  @NonNull
  public final UIButton kbafDone;

  @NonNull
  public final RecyclerView kbafRecyclerView;

  /**
   * Private, so the only way to get an instance is bind, once all three children are found.
   */
  private KickrBikeAssemblyFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout kbafButtonLayout, @NonNull UIButton kbafDone,
      @NonNull RecyclerView kbafRecyclerView) {
    this.rootView = rootView;
    this.kbafButtonLayout = kbafButtonLayout;
    this.kbafDone = kbafDone;
    this.kbafRecyclerView = kbafRecyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KickrBikeAssemblyFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KickrBikeAssemblyFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the layout root, with any attaching done by
    // the addView below.
    View root = inflater.inflate(R.layout.kickr_bike_assembly_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KickrBikeAssemblyFragmentBinding bind(@NonNull View rootView) {
    // On the first missing view the block is left with id holding that view's ID.
    int id;
    // Every id assignment comes before its lookup, so breaking out leaves id naming the view that
    // was just missed.
    missingId: {
      id = R.id.kbaf_button_layout;
      ConstraintLayout kbafButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (kbafButtonLayout == null) {
        break missingId;
      }

      id = R.id.kbaf_done;
      UIButton kbafDone = ViewBindings.findChildViewById(rootView, id);
      if (kbafDone == null) {
        break missingId;
      }

      id = R.id.kbaf_recycler_view;
      RecyclerView kbafRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (kbafRecyclerView == null) {
        break missingId;
      }

      // Casting the root fails with ClassCastException when the layout's top view is not a
      // ConstraintLayout.
      return new KickrBikeAssemblyFragmentBinding((ConstraintLayout) rootView, kbafButtonLayout,
          kbafDone, kbafRecyclerView);
    }
    // Only a break reaches here, so id is always a view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
