/*
 * Binds the seven required child views of the headwind_instructions_fragment layout to typed
 * fields on one object. inflate builds the tree from the layout, adds it to a parent if asked, and
 * passes the root to bind. bind looks up each child by id in a fixed order and throws on the first
 * absent one. Only then does it call the private constructor, so every field of an instance is
 * non-null.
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

public final class HeadwindInstructionsFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final UIButton hifButton;

  @NonNull
  public final ConstraintLayout hifButtonLayout;

  /**
   * Typed only as View, so a view of any class with this id satisfies the lookup.
   */
  @NonNull
  public final View hifDivider;

  @NonNull
  public final AppCompatImageView hifImage;

  @NonNull
  public final TableLayout hifInstrTable;

  @NonNull
  public final TextView hifTitle;

  @NonNull
  public final TextView hifTitleDesc;

  /**
   * Called only from bind, after every lookup has succeeded.
   */
  private HeadwindInstructionsFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull UIButton hifButton, @NonNull ConstraintLayout hifButtonLayout, @NonNull View hifDivider,
      @NonNull AppCompatImageView hifImage, @NonNull TableLayout hifInstrTable,
      @NonNull TextView hifTitle, @NonNull TextView hifTitleDesc) {
    this.rootView = rootView;
    this.hifButton = hifButton;
    this.hifButtonLayout = hifButtonLayout;
    this.hifDivider = hifDivider;
    this.hifImage = hifImage;
    this.hifInstrTable = hifInstrTable;
    this.hifTitle = hifTitle;
    this.hifTitleDesc = hifTitleDesc;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HeadwindInstructionsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HeadwindInstructionsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used here only to build layout params; attaching happens separately below.
    // Passing true for attachToParent with a null parent throws at addView.
    View root = inflater.inflate(R.layout.headwind_instructions_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HeadwindInstructionsFragmentBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its id.
    int id;
    // id is set before each lookup, so a break leaves the failing id in place. If hif_image and
    // hif_title are both missing, the message names hif_image because it is checked first.
    missingId: {
      id = R.id.hif_button;
      UIButton hifButton = ViewBindings.findChildViewById(rootView, id);
      if (hifButton == null) {
        break missingId;
      }

      id = R.id.hif_button_layout;
      ConstraintLayout hifButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (hifButtonLayout == null) {
        break missingId;
      }

      id = R.id.hif_divider;
      View hifDivider = ViewBindings.findChildViewById(rootView, id);
      if (hifDivider == null) {
        break missingId;
      }

      id = R.id.hif_image;
      AppCompatImageView hifImage = ViewBindings.findChildViewById(rootView, id);
      if (hifImage == null) {
        break missingId;
      }

      id = R.id.hif_instr_table;
      TableLayout hifInstrTable = ViewBindings.findChildViewById(rootView, id);
      if (hifInstrTable == null) {
        break missingId;
      }

      id = R.id.hif_title;
      TextView hifTitle = ViewBindings.findChildViewById(rootView, id);
      if (hifTitle == null) {
        break missingId;
      }

      id = R.id.hif_title_desc;
      TextView hifTitleDesc = ViewBindings.findChildViewById(rootView, id);
      if (hifTitleDesc == null) {
        break missingId;
      }

      // The cast to ConstraintLayout comes last, so a root of another type throws
      // ClassCastException only after all seven ids resolve.
      return new HeadwindInstructionsFragmentBinding((ConstraintLayout) rootView, hifButton,
          hifButtonLayout, hifDivider, hifImage, hifInstrTable, hifTitle, hifTitleDesc);
    }
    // Converts the numeric id to its resource name, so the exception message shows the layout id
    // by name rather than as a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
