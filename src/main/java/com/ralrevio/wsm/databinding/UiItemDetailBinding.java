/*
 * Gives typed access to a title and a detail text view inflated into a caller-supplied parent,
 * which becomes the binding's root. bind requires both views and throws naming the first missing
 * one.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.wsm.R;

@SuppressWarnings("unused")
public final class UiItemDetailBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView uiidDetail;

  @NonNull
  public final TextView uiidTitle;

  private UiItemDetailBinding(@NonNull View rootView, @NonNull TextView uiidDetail,
      @NonNull TextView uiidTitle) {
    this.rootView = rootView;
    this.uiidDetail = uiidDetail;
    this.uiidTitle = uiidTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static UiItemDetailBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent fails here with the message "parent", before any inflation.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Attaches the inflated views to parent and ignores the return value, since bind looks under
    // parent.
    inflater.inflate(R.layout.ui_item_detail, parent);
    return bind(parent);
  }

  @NonNull
  public static UiItemDetailBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Detail is checked before title, so with both absent the message names uiid_detail.
    missingId: {
      id = R.id.uiid_detail;
      TextView uiidDetail = ViewBindings.findChildViewById(rootView, id);
      if (uiidDetail == null) {
        break missingId;
      }

      id = R.id.uiid_title;
      TextView uiidTitle = ViewBindings.findChildViewById(rootView, id);
      if (uiidTitle == null) {
        break missingId;
      }

      // Both text views are known to be non-null at this point; the root is kept with no cast.
      return new UiItemDetailBinding(rootView, uiidDetail, uiidTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
