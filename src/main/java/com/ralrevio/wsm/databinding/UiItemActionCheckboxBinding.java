/*
 * Gives typed access to a layout with a ConstraintLayout root holding a checkbox, an icon and a
 * title. inflate produces the root detached, attaches it if asked, and passes it to bind. bind
 * resolves the three children by id in order, throws naming the first absent one, and otherwise
 * builds an instance whose fields are all non-null.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.wsm.R;

@SuppressWarnings("unused")
public final class UiItemActionCheckboxBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The action here is an AppCompatCheckBox; a view of another class at this id makes bind throw
   * ClassCastException.
   */
  @NonNull
  public final AppCompatCheckBox uiiacAction;

  @NonNull
  public final AppCompatImageView uiiacIcon;

  @NonNull
  public final TextView uiiacTitle;

  private UiItemActionCheckboxBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatCheckBox uiiacAction, @NonNull AppCompatImageView uiiacIcon,
      @NonNull TextView uiiacTitle) {
    this.rootView = rootView;
    this.uiiacAction = uiiacAction;
    this.uiiacIcon = uiiacIcon;
    this.uiiacTitle = uiiacTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UiItemActionCheckboxBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the result is detached and its root layout attributes are
    // not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UiItemActionCheckboxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so bind receives the layout's root, not the parent.
    View root = inflater.inflate(R.layout.ui_item_action_checkbox, parent, false);
    // A null parent with attachToParent true is not allowed here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UiItemActionCheckboxBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Checkbox first, then icon, then title: with icon and title both absent, the message names
    // the icon.
    missingId: {
      id = R.id.uiiac_action;
      AppCompatCheckBox uiiacAction = ViewBindings.findChildViewById(rootView, id);
      if (uiiacAction == null) {
        break missingId;
      }

      id = R.id.uiiac_icon;
      AppCompatImageView uiiacIcon = ViewBindings.findChildViewById(rootView, id);
      if (uiiacIcon == null) {
        break missingId;
      }

      id = R.id.uiiac_title;
      TextView uiiacTitle = ViewBindings.findChildViewById(rootView, id);
      if (uiiacTitle == null) {
        break missingId;
      }

      // Casting the root to ConstraintLayout throws ClassCastException for any other root class.
      return new UiItemActionCheckboxBinding((ConstraintLayout) rootView, uiiacAction, uiiacIcon,
          uiiacTitle);
    }
    // getResourceName maps the failing id to its full resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
