/*
 * Gives typed access to an action button, a detail and a title text view, and four image views,
 * all inflated directly into a caller's parent. inflate requires that parent, fills it, and binds
 * it as the root. bind looks up the seven children in a fixed order and either returns an instance
 * with every field set or throws naming the first missing id.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.wsm.R;

@SuppressWarnings("unused")
public final class UiItemActionIconsBinding implements ViewBinding {
  /**
   * Holds the view passed to bind, which is the caller's parent when built through inflate.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final AppCompatImageButton uiiaiAction;

  @NonNull
  public final TextView uiiaiDetail;

  /**
   * The four image views, this one and the next three, are bound separately and each is required;
   * a layout with fewer of them makes bind throw.
   */
  @NonNull
  public final AppCompatImageView uiiaiImage1;

  @NonNull
  public final AppCompatImageView uiiaiImage2;

  @NonNull
  public final AppCompatImageView uiiaiImage3;

  @NonNull
  public final AppCompatImageView uiiaiImage4;

  @NonNull
  public final TextView uiiaiTitle;

  private UiItemActionIconsBinding(@NonNull View rootView,
      @NonNull AppCompatImageButton uiiaiAction, @NonNull TextView uiiaiDetail,
      @NonNull AppCompatImageView uiiaiImage1, @NonNull AppCompatImageView uiiaiImage2,
      @NonNull AppCompatImageView uiiaiImage3, @NonNull AppCompatImageView uiiaiImage4,
      @NonNull TextView uiiaiTitle) {
    this.rootView = rootView;
    this.uiiaiAction = uiiaiAction;
    this.uiiaiDetail = uiiaiDetail;
    this.uiiaiImage1 = uiiaiImage1;
    this.uiiaiImage2 = uiiaiImage2;
    this.uiiaiImage3 = uiiaiImage3;
    this.uiiaiImage4 = uiiaiImage4;
    this.uiiaiTitle = uiiaiTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static UiItemActionIconsBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Explicit check so a null parent fails with the message "parent" before the layout is
    // inflated.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Inflating with a non-null parent attaches the views to it, and the returned view is not kept
    // because binding runs on parent.
    inflater.inflate(R.layout.ui_item_action_icons, parent);
    // Binds against the whole parent, which becomes this binding's root.
    return bind(parent);
  }

  @NonNull
  public static UiItemActionIconsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Example: if the third image is absent, four lookups (action, detail, image 1, image 2)
    // succeed, the fifth breaks out, and the message names uiiai_image_3.
    missingId: {
      id = R.id.uiiai_action;
      AppCompatImageButton uiiaiAction = ViewBindings.findChildViewById(rootView, id);
      if (uiiaiAction == null) {
        break missingId;
      }

      id = R.id.uiiai_detail;
      TextView uiiaiDetail = ViewBindings.findChildViewById(rootView, id);
      if (uiiaiDetail == null) {
        break missingId;
      }

      id = R.id.uiiai_image_1;
      AppCompatImageView uiiaiImage1 = ViewBindings.findChildViewById(rootView, id);
      if (uiiaiImage1 == null) {
        break missingId;
      }

      id = R.id.uiiai_image_2;
      AppCompatImageView uiiaiImage2 = ViewBindings.findChildViewById(rootView, id);
      if (uiiaiImage2 == null) {
        break missingId;
      }

      id = R.id.uiiai_image_3;
      AppCompatImageView uiiaiImage3 = ViewBindings.findChildViewById(rootView, id);
      if (uiiaiImage3 == null) {
        break missingId;
      }

      id = R.id.uiiai_image_4;
      AppCompatImageView uiiaiImage4 = ViewBindings.findChildViewById(rootView, id);
      if (uiiaiImage4 == null) {
        break missingId;
      }

      id = R.id.uiiai_title;
      TextView uiiaiTitle = ViewBindings.findChildViewById(rootView, id);
      if (uiiaiTitle == null) {
        break missingId;
      }

      // The root is stored as given, with no cast, so any view class can serve as the root.
      return new UiItemActionIconsBinding(rootView, uiiaiAction, uiiaiDetail, uiiaiImage1,
          uiiaiImage2, uiiaiImage3, uiiaiImage4, uiiaiTitle);
    }
    // Resolves the id of the failed lookup to its full resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
