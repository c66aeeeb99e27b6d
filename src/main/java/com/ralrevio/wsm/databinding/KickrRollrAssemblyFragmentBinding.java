/*
 * Gives typed access to the two buttons of the kickr_rollr_assembly_fragment layout, whose root
 * must be a ConstraintLayout. inflate builds the layout without attaching it, adds it to the
 * parent afterwards if asked, then passes the root to bind. bind looks up each required child by
 * ID and builds the binding, and getRoot returns that root for display. A missing child makes bind
 * throw at once, so no field is ever left null.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.wsm.R;
import com.ralrevio.wsm.ui.view.UIButton;

/**
 * Holds the views of kickr_rollr_assembly_fragment: the instructions and skip buttons.
 */
public final class KickrRollrAssemblyFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final UIButton krafInstructions;

  @NonNull
  public final UIButton krafSkipAssembly;

  private KickrRollrAssemblyFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull UIButton krafInstructions,
      @NonNull UIButton krafSkipAssembly) {
    this.rootView = rootView;
    this.krafInstructions = krafInstructions;
    this.krafSkipAssembly = krafSkipAssembly;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KickrRollrAssemblyFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KickrRollrAssemblyFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached so the returned root is the layout's own root, which bind casts;
    // with attachToParent true, parent must not be null.
    View root = inflater.inflate(R.layout.kickr_rollr_assembly_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KickrRollrAssemblyFragmentBinding bind(@NonNull View rootView) {
    // On the first missing view the block is left with id holding that view's ID.
    int id;
    missingId: {
      id = R.id.kraf_instructions;
      UIButton krafInstructions = ViewBindings.findChildViewById(rootView, id);
      if (krafInstructions == null) {
        break missingId;
      }

      id = R.id.kraf_skip_assembly;
      UIButton krafSkipAssembly = ViewBindings.findChildViewById(rootView, id);
      if (krafSkipAssembly == null) {
        break missingId;
      }

      // Fails with ClassCastException if the root is not a ConstraintLayout.
      return new KickrRollrAssemblyFragmentBinding((ConstraintLayout) rootView, krafInstructions, krafSkipAssembly);
    }
    // getResourceName gives the package-qualified name of the missing ID for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
