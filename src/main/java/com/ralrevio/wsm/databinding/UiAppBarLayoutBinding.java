/*
 * Binds a single Toolbar that is inflated directly into a given parent, so the binding's root is
 * that parent.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.wsm.R;

import java.util.Objects;

public final class UiAppBarLayoutBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final Toolbar toolbar;

  private UiAppBarLayoutBinding(@NonNull View rootView, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static UiAppBarLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    Objects.requireNonNull(parent, "parent");
    // Attaches the layout to the parent. The parent then serves as both the search root for the
    // toolbar and the binding's root.
    inflater.inflate(R.layout.ui_app_bar_layout, parent);
    return bind(parent);
  }

  @NonNull
  public static UiAppBarLayoutBinding bind(@NonNull View rootView) {
    // With only one child there is no labeled block. A missing toolbar throws immediately, with a
    // message ending in its resource name, for example :id/toolbar.
    int id = R.id.toolbar;
    Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
    if (toolbar == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    return new UiAppBarLayoutBinding(rootView, toolbar);
  }
}
