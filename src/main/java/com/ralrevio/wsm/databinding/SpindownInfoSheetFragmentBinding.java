/*
 * Holds typed references to the ConstraintLayout root of the spindown_info_sheet_fragment layout
 * and to its title, description and button views. Both inflate methods end in bind, which builds
 * the binding only when all three views are found. Otherwise bind throws and names the missing id.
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

public final class SpindownInfoSheetFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView sisfDesc;

  @NonNull
  public final UIButton sisfGotit;

  @NonNull
  public final AppCompatTextView sisfTitle;

  /**
   * Private, so instances come only from bind, which has already checked all three views. The two
   * text views share a type, so swapping sisfDesc and sisfTitle here would still compile.
   */
  private SpindownInfoSheetFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView sisfDesc, @NonNull UIButton sisfGotit,
      @NonNull AppCompatTextView sisfTitle) {
    this.rootView = rootView;
    this.sisfDesc = sisfDesc;
    this.sisfGotit = sisfGotit;
    this.sisfTitle = sisfTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SpindownInfoSheetFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SpindownInfoSheetFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so that the layout root is returned. The root is then added
    // to parent only when attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.spindown_info_sheet_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SpindownInfoSheetFragmentBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.sisf_desc;
      AppCompatTextView sisfDesc = ViewBindings.findChildViewById(rootView, id);
      if (sisfDesc == null) {
        break missingId;
      }

      id = R.id.sisf_gotit;
      UIButton sisfGotit = ViewBindings.findChildViewById(rootView, id);
      if (sisfGotit == null) {
        break missingId;
      }

      id = R.id.sisf_title;
      AppCompatTextView sisfTitle = ViewBindings.findChildViewById(rootView, id);
      if (sisfTitle == null) {
        break missingId;
      }

      // Reached only when all three lookups succeeded. The cast throws ClassCastException if the
      // root is not a ConstraintLayout.
      return new SpindownInfoSheetFragmentBinding((ConstraintLayout) rootView, sisfDesc, sisfGotit,
          sisfTitle);
    }
    // Names the first missing view in order: desc, then gotit, then title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
