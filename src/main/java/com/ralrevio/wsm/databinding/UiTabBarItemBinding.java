/*
 * Binds the icon, indicator and text views of ui_tab_bar_item. As with
 * UiSearchingOverlayViewBinding, inflate puts the layout's views straight into the given parent
 * and binds against that parent, which then serves as the root. bind finds the three children by
 * id in order and throws, naming the first one absent.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.wsm.R;

import java.util.Objects;

public final class UiTabBarItemBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final AppCompatImageView uiTbiIcon;

  @NonNull
  public final AppCompatImageView uiTbiIndicator;

  @NonNull
  public final TextView uiTbiText;

  private UiTabBarItemBinding(@NonNull View rootView, @NonNull AppCompatImageView uiTbiIcon,
      @NonNull AppCompatImageView uiTbiIndicator, @NonNull TextView uiTbiText) {
    this.rootView = rootView;
    this.uiTbiIcon = uiTbiIcon;
    this.uiTbiIndicator = uiTbiIndicator;
    this.uiTbiText = uiTbiText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static UiTabBarItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent stops here with the message parent, before any inflation.
    Objects.requireNonNull(parent, "parent");
    // With a parent given, this inflate attaches and returns parent, so its return value is not
    // needed.
    inflater.inflate(R.layout.ui_tab_bar_item, parent);
    return bind(parent);
  }

  @NonNull
  public static UiTabBarItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // id always holds the id being searched, so a break leaves it naming the missing view; e.g. a
    // missing ui_tbi_indicator yields a message with that name and skips the text lookup.
    missingId: {
      id = R.id.ui_tbi_icon;
      AppCompatImageView uiTbiIcon = ViewBindings.findChildViewById(rootView, id);
      if (uiTbiIcon == null) {
        break missingId;
      }

      id = R.id.ui_tbi_indicator;
      AppCompatImageView uiTbiIndicator = ViewBindings.findChildViewById(rootView, id);
      if (uiTbiIndicator == null) {
        break missingId;
      }

      id = R.id.ui_tbi_text;
      TextView uiTbiText = ViewBindings.findChildViewById(rootView, id);
      if (uiTbiText == null) {
        break missingId;
      }

      // rootView is stored uncast, so it may be any ViewGroup whose children carry the three ids.
      return new UiTabBarItemBinding(rootView, uiTbiIcon, uiTbiIndicator, uiTbiText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
