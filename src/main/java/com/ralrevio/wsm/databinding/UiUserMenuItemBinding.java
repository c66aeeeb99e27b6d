/*
 * Binds the ui_user_menu_item layout, a ConstraintLayout holding a MaterialCardView container and
 * two text views. The inflate overloads build the layout and pass its root to bind, and bind can
 * also take a view inflated elsewhere. Lookups run in a fixed order and the first missing id ends
 * in an exception, so a returned binding has all fields set.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.ralrevio.wsm.R;

public final class UiUserMenuItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialCardView uisumiContainer;

  @NonNull
  public final TextView uisumiLetter;

  @NonNull
  public final TextView uisumiName;

  private UiUserMenuItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialCardView uisumiContainer, @NonNull TextView uisumiLetter,
      @NonNull TextView uisumiName) {
    this.rootView = rootView;
    this.uisumiContainer = uisumiContainer;
    this.uisumiLetter = uisumiLetter;
    this.uisumiName = uisumiName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UiUserMenuItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached with no parent, so the root has no parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UiUserMenuItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only provides layout params; attaching is done by addView below, so root, not parent,
    // is returned and bound.
    View root = inflater.inflate(R.layout.ui_user_menu_item, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UiUserMenuItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // The id is assigned before each search, so after a break it names the missing view; with
    // uisumi_letter absent, for example, the message names it and uisumi_name is not searched.
    missingId: {
      id = R.id.uisumi_container;
      MaterialCardView uisumiContainer = ViewBindings.findChildViewById(rootView, id);
      if (uisumiContainer == null) {
        break missingId;
      }

      id = R.id.uisumi_letter;
      TextView uisumiLetter = ViewBindings.findChildViewById(rootView, id);
      if (uisumiLetter == null) {
        break missingId;
      }

      id = R.id.uisumi_name;
      TextView uisumiName = ViewBindings.findChildViewById(rootView, id);
      if (uisumiName == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout.
      return new UiUserMenuItemBinding((ConstraintLayout) rootView, uisumiContainer, uisumiLetter,
          uisumiName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
