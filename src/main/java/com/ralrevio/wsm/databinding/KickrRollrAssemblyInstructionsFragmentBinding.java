/*
 * Gives typed access to the done button and the step list of the
 * kickr_rollr_assembly_instructions_fragment layout, whose root must be a ConstraintLayout.
 * inflate builds the layout unattached, adds it to the parent by hand when requested and hands the
 * root to bind. bind finds both children by ID in order and builds the binding, and getRoot
 * exposes the root for display. bind throws as soon as a required view is absent, so both fields
 * are always set.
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

/**
 * Holds the views of kickr_rollr_assembly_instructions_fragment: the list of assembly steps and the done button.
 */
public final class KickrRollrAssemblyInstructionsFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final UIButton kraifDone;

  @NonNull
  public final RecyclerView kraifRecyclerView;

  private KickrRollrAssemblyInstructionsFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull UIButton kraifDone,
      @NonNull RecyclerView kraifRecyclerView) {
    this.rootView = rootView;
    this.kraifDone = kraifDone;
    this.kraifRecyclerView = kraifRecyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KickrRollrAssemblyInstructionsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KickrRollrAssemblyInstructionsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is false here so the root stays the layout's own root for bind to cast; it is
    // added by hand below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.kickr_rollr_assembly_instructions_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KickrRollrAssemblyInstructionsFragmentBinding bind(@NonNull View rootView) {
    // On the first missing view the block is left with id holding that view's ID.
    int id;
    missingId: {
      id = R.id.kraif_done;
      UIButton kraifDone = ViewBindings.findChildViewById(rootView, id);
      if (kraifDone == null) {
        break missingId;
      }

      id = R.id.kraif_recycler_view;
      // Looked up only after the done button was found; a layout missing both reports the done
      // button's ID.
      RecyclerView kraifRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (kraifRecyclerView == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout's root is not a ConstraintLayout.
      return new KickrRollrAssemblyInstructionsFragmentBinding((ConstraintLayout) rootView, kraifDone, kraifRecyclerView);
    }
    // Turns the numeric ID into its package-qualified resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
