/*
 * Wraps the view tree of the climb_instructions_fragment layout and exposes its root
 * ConstraintLayout and seven child views as typed final fields. Both inflate overloads end in
 * bind. bind looks up each child by id and either returns a fully populated object or throws, so a
 * caller never gets a partly filled one.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.wsm.R;
import com.ralrevio.wsm.ui.view.UIButton;

public final class ClimbInstructionsFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final UIButton cifButton;

  @NonNull
  public final ConstraintLayout cifButtonLayout;

  @NonNull
  public final View cifDivider;

  @NonNull
  public final AppCompatImageView cifImage;

  @NonNull
  public final TableLayout cifInstrTable;

  @NonNull
  public final TextView cifTitle;

  @NonNull
  public final TextView cifTitleDesc;

  /**
   * Private so that bind is the only way to build an instance; it stores the views that bind has
   * already checked for null.
   */
  private ClimbInstructionsFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull UIButton cifButton, @NonNull ConstraintLayout cifButtonLayout,
      @NonNull View cifDivider, @NonNull AppCompatImageView cifImage,
      @NonNull TableLayout cifInstrTable, @NonNull TextView cifTitle,
      @NonNull TextView cifTitleDesc) {
    this.rootView = rootView;
    this.cifButton = cifButton;
    this.cifButtonLayout = cifButtonLayout;
    this.cifDivider = cifDivider;
    this.cifImage = cifImage;
    this.cifInstrTable = cifInstrTable;
    this.cifTitle = cifTitle;
    this.cifTitleDesc = cifTitleDesc;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ClimbInstructionsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ClimbInstructionsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build the root's layout parameters from it.
    // Attaching is left to the addView below, which throws NullPointerException if attachToParent
    // is true while parent is null.
    View root = inflater.inflate(R.layout.climb_instructions_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ClimbInstructionsFragmentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step sets id before searching, so when a lookup returns null the break leaves id
    // holding the first missing view in this fixed order, and only that view is reported.
    missingId: {
      id = R.id.cif_button;
      UIButton cifButton = ViewBindings.findChildViewById(rootView, id);
      if (cifButton == null) {
        break missingId;
      }

      id = R.id.cif_button_layout;
      ConstraintLayout cifButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (cifButtonLayout == null) {
        break missingId;
      }

      id = R.id.cif_divider;
      View cifDivider = ViewBindings.findChildViewById(rootView, id);
      if (cifDivider == null) {
        break missingId;
      }

      id = R.id.cif_image;
      AppCompatImageView cifImage = ViewBindings.findChildViewById(rootView, id);
      if (cifImage == null) {
        break missingId;
      }

      id = R.id.cif_instr_table;
      TableLayout cifInstrTable = ViewBindings.findChildViewById(rootView, id);
      if (cifInstrTable == null) {
        break missingId;
      }

      id = R.id.cif_title;
      TextView cifTitle = ViewBindings.findChildViewById(rootView, id);
      if (cifTitle == null) {
        break missingId;
      }

      id = R.id.cif_title_desc;
      TextView cifTitleDesc = ViewBindings.findChildViewById(rootView, id);
      if (cifTitleDesc == null) {
        break missingId;
      }

      // All seven views were found. The cast assumes the layout's root is a ConstraintLayout and
      // throws ClassCastException for a root of any other type.
      return new ClimbInstructionsFragmentBinding((ConstraintLayout) rootView, cifButton,
          cifButtonLayout, cifDivider, cifImage, cifInstrTable, cifTitle, cifTitleDesc);
    }
    // For example, a missing cif_title gives "Missing required view with ID:
    // com.ralrevio.wsm:id/cif_title".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
