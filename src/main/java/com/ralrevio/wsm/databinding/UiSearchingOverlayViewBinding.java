/*
 * Binds the six views of the ui_searching_overlay_view layout: an icon, four ring images and a
 * text view. It keeps no root from the layout itself: inflate adds the layout's views straight
 * into the caller's parent and binds against that parent, so getRoot returns the parent. bind then
 * resolves each child by id in order and throws on the first one missing.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.wsm.R;

import java.util.Objects;

public final class UiSearchingOverlayViewBinding implements ViewBinding {
  /**
   * The view the lookups were made against; after inflate this is the caller's parent, not a view
   * from the layout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final AppCompatImageView sOverlayViewIcon;

  @NonNull
  public final AppCompatImageView sOverlayViewRing1;

  @NonNull
  public final AppCompatImageView sOverlayViewRing2;

  @NonNull
  public final AppCompatImageView sOverlayViewRing3;

  @NonNull
  public final AppCompatImageView sOverlayViewRing4;

  @NonNull
  public final AppCompatTextView sOverlayViewText;

  private UiSearchingOverlayViewBinding(@NonNull View rootView,
      @NonNull AppCompatImageView sOverlayViewIcon, @NonNull AppCompatImageView sOverlayViewRing1,
      @NonNull AppCompatImageView sOverlayViewRing2, @NonNull AppCompatImageView sOverlayViewRing3,
      @NonNull AppCompatImageView sOverlayViewRing4, @NonNull AppCompatTextView sOverlayViewText) {
    this.rootView = rootView;
    this.sOverlayViewIcon = sOverlayViewIcon;
    this.sOverlayViewRing1 = sOverlayViewRing1;
    this.sOverlayViewRing2 = sOverlayViewRing2;
    this.sOverlayViewRing3 = sOverlayViewRing3;
    this.sOverlayViewRing4 = sOverlayViewRing4;
    this.sOverlayViewText = sOverlayViewText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static UiSearchingOverlayViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent fails here with the message parent, since the layout has to be inflated into
    // an existing container.
    Objects.requireNonNull(parent, "parent");
    // The two-argument inflate attaches the layout's views to parent and returns parent, so the
    // result is ignored and parent is bound instead.
    inflater.inflate(R.layout.ui_searching_overlay_view, parent);
    // bind searches all of parent's children in order, so views already in parent take part in the
    // lookups too.
    return bind(parent);
  }

  @NonNull
  public static UiSearchingOverlayViewBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // id is set before each search, so after a break it holds the missing view's id; e.g. when
    // ring2 is absent, the message names s_overlay_view_ring2, and ring3, ring4 and the text are
    // never looked up.
    missingId: {
      id = R.id.s_overlay_view_icon;
      AppCompatImageView sOverlayViewIcon = ViewBindings.findChildViewById(rootView, id);
      if (sOverlayViewIcon == null) {
        break missingId;
      }

      id = R.id.s_overlay_view_ring1;
      AppCompatImageView sOverlayViewRing1 = ViewBindings.findChildViewById(rootView, id);
      if (sOverlayViewRing1 == null) {
        break missingId;
      }

      id = R.id.s_overlay_view_ring2;
      AppCompatImageView sOverlayViewRing2 = ViewBindings.findChildViewById(rootView, id);
      if (sOverlayViewRing2 == null) {
        break missingId;
      }

      id = R.id.s_overlay_view_ring3;
      AppCompatImageView sOverlayViewRing3 = ViewBindings.findChildViewById(rootView, id);
      if (sOverlayViewRing3 == null) {
        break missingId;
      }

      id = R.id.s_overlay_view_ring4;
      AppCompatImageView sOverlayViewRing4 = ViewBindings.findChildViewById(rootView, id);
      if (sOverlayViewRing4 == null) {
        break missingId;
      }

      id = R.id.s_overlay_view_text;
      AppCompatTextView sOverlayViewText = ViewBindings.findChildViewById(rootView, id);
      if (sOverlayViewText == null) {
        break missingId;
      }

      // No cast here: the root stays a plain View, so any ViewGroup whose children hold all six
      // ids can be bound.
      return new UiSearchingOverlayViewBinding(rootView, sOverlayViewIcon, sOverlayViewRing1,
          sOverlayViewRing2, sOverlayViewRing3, sOverlayViewRing4, sOverlayViewText);
    }
    // Reached only by a break out of the block above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
