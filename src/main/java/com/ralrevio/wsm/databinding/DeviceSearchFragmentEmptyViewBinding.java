/*
 * Binds the device_search_fragment_empty_view layout. inflate builds the view tree and calls bind,
 * which finds the button container, the instruction text, the search-again button and the title by
 * id and stores them with the root. DeviceSearchFragmentBinding also calls bind on a view that
 * already sits inside the fragment layout, so every id looked up here must exist under that view
 * too.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.wsm.R;
import com.ralrevio.wsm.ui.view.UIButton;

public final class DeviceSearchFragmentEmptyViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout dsfEmptyButton;

  @NonNull
  public final AppCompatTextView dsfEmptyInstr;

  @NonNull
  public final UIButton dsfEmptySearchAgain;

  @NonNull
  public final AppCompatTextView dsfEmptyTitle;

  private DeviceSearchFragmentEmptyViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout dsfEmptyButton, @NonNull AppCompatTextView dsfEmptyInstr,
      @NonNull UIButton dsfEmptySearchAgain, @NonNull AppCompatTextView dsfEmptyTitle) {
    this.rootView = rootView;
    this.dsfEmptyButton = dsfEmptyButton;
    this.dsfEmptyInstr = dsfEmptyInstr;
    this.dsfEmptySearchAgain = dsfEmptySearchAgain;
    this.dsfEmptyTitle = dsfEmptyTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceSearchFragmentEmptyViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds a detached tree. When this layout is already part of the fragment layout, bind is
    // used on that view instead, so no second tree is inflated.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeviceSearchFragmentEmptyViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent lets the inflater derive layout params without attaching; if
    // attachToParent is true, parent must be non-null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.device_search_fragment_empty_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceSearchFragmentEmptyViewBinding bind(@NonNull View rootView) {
    // Leaving the block means the view with the current id was not found.
    int id;
    // Each lookup sets id before testing the result, so after a break id holds exactly the lookup
    // that failed. For example, with both the title and the button missing, the message names
    // dsf_empty_button, because it is checked first.
    missingId: {
      id = R.id.dsf_empty_button;
      ConstraintLayout dsfEmptyButton = ViewBindings.findChildViewById(rootView, id);
      if (dsfEmptyButton == null) {
        break missingId;
      }

      id = R.id.dsf_empty_instr;
      AppCompatTextView dsfEmptyInstr = ViewBindings.findChildViewById(rootView, id);
      if (dsfEmptyInstr == null) {
        break missingId;
      }

      id = R.id.dsf_empty_search_again;
      UIButton dsfEmptySearchAgain = ViewBindings.findChildViewById(rootView, id);
      if (dsfEmptySearchAgain == null) {
        break missingId;
      }

      id = R.id.dsf_empty_title;
      AppCompatTextView dsfEmptyTitle = ViewBindings.findChildViewById(rootView, id);
      if (dsfEmptyTitle == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so a root of any other type throws
      // ClassCastException.
      return new DeviceSearchFragmentEmptyViewBinding((ConstraintLayout) rootView,
          dsfEmptyButton, dsfEmptyInstr, dsfEmptySearchAgain, dsfEmptyTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
