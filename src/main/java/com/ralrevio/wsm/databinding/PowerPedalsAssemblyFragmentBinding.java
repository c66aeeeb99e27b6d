/*
 * Binds the power_pedals_assembly_fragment layout, exposing a WebView, a ProgressBar, two UIButton
 * controls and a ConstraintLayout as typed fields. Callers inflate through either overload or hand
 * an existing tree to bind. bind resolves the five ids in order and throws a NullPointerException
 * naming the first one it cannot find.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.wsm.R;
import com.ralrevio.wsm.ui.view.UIButton;

public final class PowerPedalsAssemblyFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as a ConstraintLayout; bind assigns the view found under this id to that class.
   */
  @NonNull
  public final ConstraintLayout ppafDivider;

  @NonNull
  public final UIButton ppafOptionsNext;

  @NonNull
  public final UIButton ppafOptionsPrevious;

  /**
   * Only the reference is bound here; nothing in this class loads content into or configures the
   * WebView.
   */
  @NonNull
  public final WebView ppafWebview;

  @NonNull
  public final ProgressBar ppafWebviewProgressBar;

  private PowerPedalsAssemblyFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout ppafDivider, @NonNull UIButton ppafOptionsNext,
      @NonNull UIButton ppafOptionsPrevious, @NonNull WebView ppafWebview,
      @NonNull ProgressBar ppafWebviewProgressBar) {
    this.rootView = rootView;
    this.ppafDivider = ppafDivider;
    this.ppafOptionsNext = ppafOptionsNext;
    this.ppafOptionsPrevious = ppafOptionsPrevious;
    this.ppafWebview = ppafWebview;
    this.ppafWebviewProgressBar = ppafWebviewProgressBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PowerPedalsAssemblyFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attach, returning a tree the caller must attach itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PowerPedalsAssemblyFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so the layout root is returned; the parent, if given, only
    // lends layout parameters until the addView below.
    View root = inflater.inflate(R.layout.power_pedals_assembly_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PowerPedalsAssemblyFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.ppaf_divider;
      ConstraintLayout ppafDivider = ViewBindings.findChildViewById(rootView, id);
      if (ppafDivider == null) {
        break missingId;
      }

      id = R.id.ppaf_options_next;
      UIButton ppafOptionsNext = ViewBindings.findChildViewById(rootView, id);
      if (ppafOptionsNext == null) {
        break missingId;
      }

      id = R.id.ppaf_options_previous;
      UIButton ppafOptionsPrevious = ViewBindings.findChildViewById(rootView, id);
      if (ppafOptionsPrevious == null) {
        break missingId;
      }

      id = R.id.ppaf_webview;
      // If this WebView is missing, binding stops here and the progress bar is never checked.
      WebView ppafWebview = ViewBindings.findChildViewById(rootView, id);
      if (ppafWebview == null) {
        break missingId;
      }

      id = R.id.ppaf_webview_progress_bar;
      ProgressBar ppafWebviewProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (ppafWebviewProgressBar == null) {
        break missingId;
      }

      return new PowerPedalsAssemblyFragmentBinding((ConstraintLayout) rootView, ppafDivider,
          ppafOptionsNext, ppafOptionsPrevious, ppafWebview, ppafWebviewProgressBar);
    }
    // Resolving the name only on failure turns the int id into a readable package:type/entry
    // string for the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
