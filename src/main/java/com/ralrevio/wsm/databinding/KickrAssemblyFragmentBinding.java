/*
 * Binds the inflated kickr assembly fragment layout to typed final fields: a ConstraintLayout root
 * holding a nested ConstraintLayout, two UIButton views, two text views and an image. inflate
 * hands the new root to bind, which looks up all six children in order and returns a binding only
 * when none is missing; otherwise it throws, naming the first absent id.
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

public final class KickrAssemblyFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as ConstraintLayout despite the button name, and it is a separate view from the root
   * even though both share that type.
   */
  @NonNull
  public final ConstraintLayout kafButton;

  @NonNull
  public final UIButton kafInstructions;

  @NonNull
  public final AppCompatTextView kafSetupAssemblyText;

  @NonNull
  public final AppCompatImageView kafSetupImage;

  @NonNull
  public final AppCompatTextView kafSetupWelcomeText;

  @NonNull
  public final UIButton kafSkipAssembly;

  private KickrAssemblyFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout kafButton, @NonNull UIButton kafInstructions,
      @NonNull AppCompatTextView kafSetupAssemblyText, @NonNull AppCompatImageView kafSetupImage,
      @NonNull AppCompatTextView kafSetupWelcomeText, @NonNull UIButton kafSkipAssembly) {
    this.rootView = rootView;
    this.kafButton = kafButton;
    this.kafInstructions = kafInstructions;
    this.kafSetupAssemblyText = kafSetupAssemblyText;
    this.kafSetupImage = kafSetupImage;
    this.kafSetupWelcomeText = kafSetupWelcomeText;
    this.kafSkipAssembly = kafSkipAssembly;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KickrAssemblyFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Always inflates detached and adds the root to parent only when attachToParent is true. Passing
   * a parent with false therefore gives the root matching layout params without attaching it.
   */
  @NonNull
  public static KickrAssemblyFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.kickr_assembly_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KickrAssemblyFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    // A missing kaf_setup_image, for instance, ends the search with id set to it before
    // kaf_setup_welcome_text and kaf_skip_assembly are tried.
    missingId: {
      id = R.id.kaf_button;
      ConstraintLayout kafButton = ViewBindings.findChildViewById(rootView, id);
      if (kafButton == null) {
        break missingId;
      }

      id = R.id.kaf_instructions;
      UIButton kafInstructions = ViewBindings.findChildViewById(rootView, id);
      if (kafInstructions == null) {
        break missingId;
      }

      id = R.id.kaf_setup_assembly_text;
      AppCompatTextView kafSetupAssemblyText = ViewBindings.findChildViewById(rootView, id);
      if (kafSetupAssemblyText == null) {
        break missingId;
      }

      id = R.id.kaf_setup_image;
      AppCompatImageView kafSetupImage = ViewBindings.findChildViewById(rootView, id);
      if (kafSetupImage == null) {
        break missingId;
      }

      id = R.id.kaf_setup_welcome_text;
      AppCompatTextView kafSetupWelcomeText = ViewBindings.findChildViewById(rootView, id);
      if (kafSetupWelcomeText == null) {
        break missingId;
      }

      id = R.id.kaf_skip_assembly;
      UIButton kafSkipAssembly = ViewBindings.findChildViewById(rootView, id);
      if (kafSkipAssembly == null) {
        break missingId;
      }

      // Runs only after all six children were found. It casts the root to ConstraintLayout, so
      // binding a root of another type fails with ClassCastException.
      return new KickrAssemblyFragmentBinding((ConstraintLayout) rootView, kafButton,
          kafInstructions, kafSetupAssemblyText, kafSetupImage, kafSetupWelcomeText,
          kafSkipAssembly);
    }
    // The resource name lets the thrown message identify the child by its entry name rather than
    // by a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
