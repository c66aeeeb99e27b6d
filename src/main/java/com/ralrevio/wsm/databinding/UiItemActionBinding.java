/*
 * Gives typed access to a layout with a ConstraintLayout root and six children: two image buttons,
 * a divider, a highlight image and two text views. inflate creates the root detached, optionally
 * attaches it to a parent, then calls bind. bind collects the children by id in a fixed order and
 * either returns a fully set instance or throws naming the first id it could not find.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.wsm.R;

@SuppressWarnings("unused")
public final class UiItemActionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageButton uiiaAction;

  /**
   * A separate image button with its own id from uiiaAction; bind requires both and checks
   * uiiaAction first.
   */
  @NonNull
  public final AppCompatImageButton uiiaActionInner;

  /**
   * Declared as a plain View, so any view class placed at this id is accepted.
   */
  @NonNull
  public final View uiiaDivider;

  @NonNull
  public final AppCompatImageView uiiaHighlight;

  @NonNull
  public final TextView uiiaTitle;

  @NonNull
  public final TextView uiiaTitle2;

  private UiItemActionBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageButton uiiaAction, @NonNull AppCompatImageButton uiiaActionInner,
      @NonNull View uiiaDivider, @NonNull AppCompatImageView uiiaHighlight,
      @NonNull TextView uiiaTitle, @NonNull TextView uiiaTitle2) {
    this.rootView = rootView;
    this.uiiaAction = uiiaAction;
    this.uiiaActionInner = uiiaActionInner;
    this.uiiaDivider = uiiaDivider;
    this.uiiaHighlight = uiiaHighlight;
    this.uiiaTitle = uiiaTitle;
    this.uiiaTitle2 = uiiaTitle2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UiItemActionBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout attributes are not resolved and the view is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UiItemActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the returned view is this layout's ConstraintLayout rather than the
    // parent.
    View root = inflater.inflate(R.layout.ui_item_action, parent, false);
    // Requires a non-null parent when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UiItemActionBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Example with six lookups: if both the inner action button and the highlight image are
    // absent, the inner button is reported, because it is checked second and the highlight fourth.
    missingId: {
      id = R.id.uiia_action;
      AppCompatImageButton uiiaAction = ViewBindings.findChildViewById(rootView, id);
      if (uiiaAction == null) {
        break missingId;
      }

      id = R.id.uiia_action_inner;
      AppCompatImageButton uiiaActionInner = ViewBindings.findChildViewById(rootView, id);
      if (uiiaActionInner == null) {
        break missingId;
      }

      id = R.id.uiia_divider;
      // Because View is the base class, this lookup cannot fail on type; it fails only when no
      // view has the id.
      View uiiaDivider = ViewBindings.findChildViewById(rootView, id);
      if (uiiaDivider == null) {
        break missingId;
      }

      id = R.id.uiia_highlight;
      AppCompatImageView uiiaHighlight = ViewBindings.findChildViewById(rootView, id);
      if (uiiaHighlight == null) {
        break missingId;
      }

      id = R.id.uiia_title;
      TextView uiiaTitle = ViewBindings.findChildViewById(rootView, id);
      if (uiiaTitle == null) {
        break missingId;
      }

      id = R.id.uiia_title2;
      TextView uiiaTitle2 = ViewBindings.findChildViewById(rootView, id);
      if (uiiaTitle2 == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; the cast runs only after all six children are found.
      return new UiItemActionBinding((ConstraintLayout) rootView, uiiaAction, uiiaActionInner,
          uiiaDivider, uiiaHighlight, uiiaTitle, uiiaTitle2);
    }
    // The id from the failed lookup is turned into a package:id/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
