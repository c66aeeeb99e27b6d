/*
 * Gives typed access to a layout rooted in a MaterialCardView holding a button, an information
 * item and a long text view. inflate builds the view detached, optionally adds it to a parent, and
 * hands it to bind. bind looks up the three children by id in a fixed order, throws naming the
 * first that is absent, and otherwise stores them with the root in final fields.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.ralrevio.wsm.R;
import com.ralrevio.wsm.ui.view.UIButton;
import com.ralrevio.wsm.ui.view.UIItemInformation;

@SuppressWarnings("unused")
public final class UiHealthcheckDetailViewBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  /**
   * UIButton and UIItemInformation, used for the next field too, are app view classes; a view of
   * another class at either id throws ClassCastException in bind.
   */
  @NonNull
  public final UIButton uiHcdvButton;

  @NonNull
  public final UIItemInformation uiHcdvInformation;

  @NonNull
  public final AppCompatTextView uiHcdvLongtext;

  private UiHealthcheckDetailViewBinding(@NonNull MaterialCardView rootView,
      @NonNull UIButton uiHcdvButton, @NonNull UIItemInformation uiHcdvInformation,
      @NonNull AppCompatTextView uiHcdvLongtext) {
    this.rootView = rootView;
    this.uiHcdvButton = uiHcdvButton;
    this.uiHcdvInformation = uiHcdvInformation;
    this.uiHcdvLongtext = uiHcdvLongtext;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static UiHealthcheckDetailViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UiHealthcheckDetailViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here, so the binding's root stays the card itself and
    // not the parent.
    View root = inflater.inflate(R.layout.ui_healthcheck_detail_view, parent, false);
    // parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UiHealthcheckDetailViewBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Example: if only the long text view is absent, the button and information lookups succeed,
    // the third breaks out, and the exception names ui_hcdv_longtext.
    missingId: {
      id = R.id.ui_hcdv_button;
      UIButton uiHcdvButton = ViewBindings.findChildViewById(rootView, id);
      if (uiHcdvButton == null) {
        break missingId;
      }

      id = R.id.ui_hcdv_information;
      UIItemInformation uiHcdvInformation = ViewBindings.findChildViewById(rootView, id);
      if (uiHcdvInformation == null) {
        break missingId;
      }

      id = R.id.ui_hcdv_longtext;
      AppCompatTextView uiHcdvLongtext = ViewBindings.findChildViewById(rootView, id);
      if (uiHcdvLongtext == null) {
        break missingId;
      }

      // The root must be a MaterialCardView, or the cast throws ClassCastException.
      return new UiHealthcheckDetailViewBinding((MaterialCardView) rootView, uiHcdvButton,
          uiHcdvInformation, uiHcdvLongtext);
    }
    // Converts the id left by the failed lookup into its resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
