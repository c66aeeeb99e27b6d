/*
 * Gives typed access to an action button and two text views inflated straight into a
 * caller-supplied parent, which becomes the binding's root. inflate therefore needs a parent and
 * has no detached variant. bind searches under the given view in a fixed order and throws naming
 * the first child it cannot find.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.wsm.R;

@SuppressWarnings("unused")
public final class UiItemActionDetailBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final AppCompatImageButton uiiadAction;

  @NonNull
  public final TextView uiiadDetail;

  @NonNull
  public final TextView uiiadTitle;

  private UiItemActionDetailBinding(@NonNull View rootView,
      @NonNull AppCompatImageButton uiiadAction, @NonNull TextView uiiadDetail,
      @NonNull TextView uiiadTitle) {
    this.rootView = rootView;
    this.uiiadAction = uiiadAction;
    this.uiiadDetail = uiiadDetail;
    this.uiiadTitle = uiiadTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static UiItemActionDetailBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Fails with the message "parent" before any inflation, since every later step depends on
    // parent receiving the inflated views.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null parent and no attach flag, LayoutInflater attaches the inflated views to
    // parent; its return value is not needed because bind works on parent.
    inflater.inflate(R.layout.ui_item_action_detail, parent);
    // bind searches everything under parent, not only the views just inflated.
    return bind(parent);
  }

  @NonNull
  public static UiItemActionDetailBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Example: if only the title is absent, the action and detail lookups succeed, the third
    // breaks out, and the message names uiiad_title.
    missingId: {
      id = R.id.uiiad_action;
      AppCompatImageButton uiiadAction = ViewBindings.findChildViewById(rootView, id);
      if (uiiadAction == null) {
        break missingId;
      }

      id = R.id.uiiad_detail;
      TextView uiiadDetail = ViewBindings.findChildViewById(rootView, id);
      if (uiiadDetail == null) {
        break missingId;
      }

      id = R.id.uiiad_title;
      TextView uiiadTitle = ViewBindings.findChildViewById(rootView, id);
      if (uiiadTitle == null) {
        break missingId;
      }

      // No cast is done, so a root of any view class is accepted.
      return new UiItemActionDetailBinding(rootView, uiiadAction, uiiadDetail, uiiadTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
