/*
 * Binds the views of the kickr_assembly_instructions_fragment layout to typed fields, so callers
 * can reach the web view, its progress bar, the divider and the option buttons without repeated
 * lookups. Both inflate overloads end in bind. bind looks up every required child by ID in a fixed
 * order and builds the instance only when all six are found. The first ID that is missing is named
 * in a NullPointerException, and the root must itself be a ConstraintLayout because bind casts it.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.wsm.R;
import com.ralrevio.wsm.ui.view.UIButton;

public final class KickrAssemblyInstructionsFragmentBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which narrows the ViewBinding return type to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView kaifDivider;

  @NonNull
  public final ConstraintLayout kaifOptions;

  @NonNull
  public final UIButton kaifOptionsNext;

  @NonNull
  public final UIButton kaifOptionsPrevious;

  @NonNull
  public final WebView kaifWebview;

  @NonNull
  public final ProgressBar kaifWebviewProgressBar;

  /**
   * Private, so instances come only from bind, after every view has been found non-null.
   */
  private KickrAssemblyInstructionsFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView kaifDivider, @NonNull ConstraintLayout kaifOptions,
      @NonNull UIButton kaifOptionsNext, @NonNull UIButton kaifOptionsPrevious,
      @NonNull WebView kaifWebview, @NonNull ProgressBar kaifWebviewProgressBar) {
    this.rootView = rootView;
    this.kaifDivider = kaifDivider;
    this.kaifOptions = kaifOptions;
    this.kaifOptionsNext = kaifOptionsNext;
    this.kaifOptionsPrevious = kaifOptionsPrevious;
    this.kaifWebview = kaifWebview;
    this.kaifWebviewProgressBar = kaifWebviewProgressBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KickrAssemblyInstructionsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's own layout_ attributes are not turned into LayoutParams until
    // it is added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KickrAssemblyInstructionsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with attachToRoot false even when a parent is given, so the parent
    // still supplies LayoutParams while inflate returns the root rather than the parent. Attaching
    // is then done separately by addView.
    View root = inflater.inflate(R.layout.kickr_assembly_instructions_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KickrAssemblyInstructionsFragmentBinding bind(@NonNull View rootView) {
    // On the first missing view the block is left with id holding that view's ID.
    int id;
    // Lookups stop at the first miss, so later views are never searched. For example, if the
    // divider is found but kaif_options is not, the block exits with id equal to
    // R.id.kaif_options.
    missingId: {
      id = R.id.kaif_divider;
      AppCompatImageView kaifDivider = ViewBindings.findChildViewById(rootView, id);
      if (kaifDivider == null) {
        break missingId;
      }

      id = R.id.kaif_options;
      ConstraintLayout kaifOptions = ViewBindings.findChildViewById(rootView, id);
      if (kaifOptions == null) {
        break missingId;
      }

      id = R.id.kaif_options_next;
      UIButton kaifOptionsNext = ViewBindings.findChildViewById(rootView, id);
      if (kaifOptionsNext == null) {
        break missingId;
      }

      id = R.id.kaif_options_previous;
      UIButton kaifOptionsPrevious = ViewBindings.findChildViewById(rootView, id);
      if (kaifOptionsPrevious == null) {
        break missingId;
      }

      id = R.id.kaif_webview;
      WebView kaifWebview = ViewBindings.findChildViewById(rootView, id);
      if (kaifWebview == null) {
        break missingId;
      }

      id = R.id.kaif_webview_progress_bar;
      ProgressBar kaifWebviewProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (kaifWebviewProgressBar == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the bound root is not a ConstraintLayout.
      return new KickrAssemblyInstructionsFragmentBinding((ConstraintLayout) rootView, kaifDivider,
          kaifOptions, kaifOptionsNext, kaifOptionsPrevious, kaifWebview, kaifWebviewProgressBar);
    }
    // Reached only through a break. getResourceName turns the numeric ID into its
    // package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
