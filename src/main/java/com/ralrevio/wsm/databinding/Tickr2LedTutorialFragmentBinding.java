/*
 * Gives typed access to the tickr_2_led_tutorial_fragment layout: a title, a description, an
 * image, nine numbered text views and a button inside its own ConstraintLayout. The binding is
 * built standalone through inflate, or nested when Tickr2LedTutorialActivityBinding.bind passes
 * the included layout's root to bind. bind checks all fourteen views in a fixed order. The first
 * missing one stops the search and is the one reported.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.wsm.R;
import com.ralrevio.wsm.ui.view.UIButton;

public final class Tickr2LedTutorialFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final UIButton ttltfButton;

  /**
   * Looked up separately from ttltfButton, so the button's container must carry its own id in the
   * layout.
   */
  @NonNull
  public final ConstraintLayout ttltfButtonLayout;

  @NonNull
  public final AppCompatTextView ttltfDesc;

  @NonNull
  public final AppCompatImageView ttltfImage;

  /**
   * ttltfText1 to ttltfText9 are found in numeric order and passed to the constructor in that
   * order. The constructor assigns by position and all nine share one type, so reordering the
   * arguments would swap views without any compile error.
   */
  @NonNull
  public final AppCompatTextView ttltfText1;

  @NonNull
  public final AppCompatTextView ttltfText2;

  @NonNull
  public final AppCompatTextView ttltfText3;

  @NonNull
  public final AppCompatTextView ttltfText4;

  @NonNull
  public final AppCompatTextView ttltfText5;

  @NonNull
  public final AppCompatTextView ttltfText6;

  @NonNull
  public final AppCompatTextView ttltfText7;

  @NonNull
  public final AppCompatTextView ttltfText8;

  @NonNull
  public final AppCompatTextView ttltfText9;

  @NonNull
  public final AppCompatTextView ttltfTitle;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   */
  private Tickr2LedTutorialFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull UIButton ttltfButton, @NonNull ConstraintLayout ttltfButtonLayout,
      @NonNull AppCompatTextView ttltfDesc, @NonNull AppCompatImageView ttltfImage,
      @NonNull AppCompatTextView ttltfText1, @NonNull AppCompatTextView ttltfText2,
      @NonNull AppCompatTextView ttltfText3, @NonNull AppCompatTextView ttltfText4,
      @NonNull AppCompatTextView ttltfText5, @NonNull AppCompatTextView ttltfText6,
      @NonNull AppCompatTextView ttltfText7, @NonNull AppCompatTextView ttltfText8,
      @NonNull AppCompatTextView ttltfText9, @NonNull AppCompatTextView ttltfTitle) {
    this.rootView = rootView;
    this.ttltfButton = ttltfButton;
    this.ttltfButtonLayout = ttltfButtonLayout;
    this.ttltfDesc = ttltfDesc;
    this.ttltfImage = ttltfImage;
    this.ttltfText1 = ttltfText1;
    this.ttltfText2 = ttltfText2;
    this.ttltfText3 = ttltfText3;
    this.ttltfText4 = ttltfText4;
    this.ttltfText5 = ttltfText5;
    this.ttltfText6 = ttltfText6;
    this.ttltfText7 = ttltfText7;
    this.ttltfText8 = ttltfText8;
    this.ttltfText9 = ttltfText9;
    this.ttltfTitle = ttltfTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Tickr2LedTutorialFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means no layout params from a container; the three-argument overload supplies
    // them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Tickr2LedTutorialFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching, so the parent, if any, only shapes layout
    // params. addView below attaches when asked and needs a non-null parent.
    View root = inflater.inflate(R.layout.tickr_2_led_tutorial_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Tickr2LedTutorialFragmentBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    missingId: {
      // Order matters for the message: if ttltf_button and ttltf_title are both absent, the break
      // happens here and ttltf_button is named.
      id = R.id.ttltf_button;
      UIButton ttltfButton = ViewBindings.findChildViewById(rootView, id);
      if (ttltfButton == null) {
        break missingId;
      }

      id = R.id.ttltf_button_layout;
      ConstraintLayout ttltfButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (ttltfButtonLayout == null) {
        break missingId;
      }

      id = R.id.ttltf_desc;
      AppCompatTextView ttltfDesc = ViewBindings.findChildViewById(rootView, id);
      if (ttltfDesc == null) {
        break missingId;
      }

      id = R.id.ttltf_image;
      AppCompatImageView ttltfImage = ViewBindings.findChildViewById(rootView, id);
      if (ttltfImage == null) {
        break missingId;
      }

      // The nine numbered text views are checked one after another. A layout missing, say,
      // ttltf_text5 fails after text1 to text4 were found, and those found views are discarded.
      id = R.id.ttltf_text1;
      AppCompatTextView ttltfText1 = ViewBindings.findChildViewById(rootView, id);
      if (ttltfText1 == null) {
        break missingId;
      }

      id = R.id.ttltf_text2;
      AppCompatTextView ttltfText2 = ViewBindings.findChildViewById(rootView, id);
      if (ttltfText2 == null) {
        break missingId;
      }

      id = R.id.ttltf_text3;
      AppCompatTextView ttltfText3 = ViewBindings.findChildViewById(rootView, id);
      if (ttltfText3 == null) {
        break missingId;
      }

      id = R.id.ttltf_text4;
      AppCompatTextView ttltfText4 = ViewBindings.findChildViewById(rootView, id);
      if (ttltfText4 == null) {
        break missingId;
      }

      id = R.id.ttltf_text5;
      AppCompatTextView ttltfText5 = ViewBindings.findChildViewById(rootView, id);
      if (ttltfText5 == null) {
        break missingId;
      }

      id = R.id.ttltf_text6;
      AppCompatTextView ttltfText6 = ViewBindings.findChildViewById(rootView, id);
      if (ttltfText6 == null) {
        break missingId;
      }

      id = R.id.ttltf_text7;
      AppCompatTextView ttltfText7 = ViewBindings.findChildViewById(rootView, id);
      if (ttltfText7 == null) {
        break missingId;
      }

      id = R.id.ttltf_text8;
      AppCompatTextView ttltfText8 = ViewBindings.findChildViewById(rootView, id);
      if (ttltfText8 == null) {
        break missingId;
      }

      id = R.id.ttltf_text9;
      AppCompatTextView ttltfText9 = ViewBindings.findChildViewById(rootView, id);
      if (ttltfText9 == null) {
        break missingId;
      }

      id = R.id.ttltf_title;
      AppCompatTextView ttltfTitle = ViewBindings.findChildViewById(rootView, id);
      if (ttltfTitle == null) {
        break missingId;
      }

      // Reached only after all fourteen lookups returned non-null; the root cast requires a
      // ConstraintLayout.
      return new Tickr2LedTutorialFragmentBinding((ConstraintLayout) rootView, ttltfButton,
          ttltfButtonLayout, ttltfDesc, ttltfImage, ttltfText1, ttltfText2, ttltfText3, ttltfText4,
          ttltfText5, ttltfText6, ttltfText7, ttltfText8, ttltfText9, ttltfTitle);
    }
    // The exception carries the resource name of the first missing view, for example one ending in
    // id/ttltf_text5.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
