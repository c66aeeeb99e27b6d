/*
 * Binds a layout whose whole content is a single AppCompatTextView, so the root is the only view
 * it exposes, through getRoot, and there are no child lookups. Both inflate overloads end in bind,
 * which only checks for null and casts.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import com.ralrevio.wsm.R;

public final class KickrBikeShiftingExplainedTextItemBinding implements ViewBinding {
  @NonNull
  private final AppCompatTextView rootView;

  private KickrBikeShiftingExplainedTextItemBinding(@NonNull AppCompatTextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public AppCompatTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static KickrBikeShiftingExplainedTextItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KickrBikeShiftingExplainedTextItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is attached to parent below only when asked, and parent must then be non-null.
    View root = inflater.inflate(R.layout.kickr_bike_shifting_explained_text_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KickrBikeShiftingExplainedTextItemBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other view type fails here with ClassCastException.
    return new KickrBikeShiftingExplainedTextItemBinding((AppCompatTextView) rootView);
  }
}
