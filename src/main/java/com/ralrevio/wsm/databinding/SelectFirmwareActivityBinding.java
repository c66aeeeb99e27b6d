/*
 * Exposes the select_firmware_activity layout, a CoordinatorLayout holding a RecyclerView and a
 * UIAppBarLayout toolbar. bind looks up the list and then the toolbar, and returns an instance
 * only when both exist. inflate reaches the same result starting from a LayoutInflater.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.wsm.R;
import com.ralrevio.wsm.ui.view.UIAppBarLayout;

public final class SelectFirmwareActivityBinding implements ViewBinding {
  /**
   * Declared as CoordinatorLayout so getRoot matches the layout's outer element; bind casts the
   * given root to this type.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final RecyclerView sfwaRecyclerView;

  @NonNull
  public final UIAppBarLayout sfwaToolbar;

  private SelectFirmwareActivityBinding(@NonNull CoordinatorLayout rootView,
      @NonNull RecyclerView sfwaRecyclerView, @NonNull UIAppBarLayout sfwaToolbar) {
    this.rootView = rootView;
    this.sfwaRecyclerView = sfwaRecyclerView;
    this.sfwaToolbar = sfwaToolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectFirmwareActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectFirmwareActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches on its own; addView below does it only when attachToParent is true,
    // so a null parent works only with false.
    View root = inflater.inflate(R.layout.select_firmware_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectFirmwareActivityBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The list is checked first; if both views were absent, the error would name
      // sfwa_recyclerView, the first lookup that failed.
      id = R.id.sfwa_recyclerView;
      RecyclerView sfwaRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (sfwaRecyclerView == null) {
        break missingId;
      }

      id = R.id.sfwa_toolbar;
      UIAppBarLayout sfwaToolbar = ViewBindings.findChildViewById(rootView, id);
      if (sfwaToolbar == null) {
        break missingId;
      }

      return new SelectFirmwareActivityBinding((CoordinatorLayout) rootView, sfwaRecyclerView,
          sfwaToolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown with the resource name of the missing ID, for example the toolbar's name when only
    // the list was found.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
