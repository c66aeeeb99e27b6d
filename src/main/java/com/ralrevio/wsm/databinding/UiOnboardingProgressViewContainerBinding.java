/*
 * Binds a progress bar that is inflated straight into a parent supplied by the caller, so the
 * parent itself becomes the binding's root. inflate must be given a parent. bind then looks up the
 * progress bar under that parent and either returns the binding or throws, naming the missing ID.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.wsm.R;

import java.util.Objects;

public final class UiOnboardingProgressViewContainerBinding implements ViewBinding {
  @NonNull
  @Override
  public View getRoot() {
    return rootView;
  }

  /**
   * Typed as View rather than a layout class, because bind accepts any view and does no cast.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ProgressBar uiopvcProgressBar;

  private UiOnboardingProgressViewContainerBinding(@NonNull View rootView,
                                                   @NonNull ProgressBar uiopvcProgressBar) {
    this.rootView = rootView;
    this.uiopvcProgressBar = uiopvcProgressBar;
  }

  @NonNull
  public static UiOnboardingProgressViewContainerBinding inflate(@NonNull LayoutInflater inflater,
                                                                 @NonNull ViewGroup parent) {
    // Checked before inflating, so a null parent fails at once with the message "parent".
    Objects.requireNonNull(parent, "parent");
    // The two-argument inflate attaches the new content to parent, so no attach flag exists and
    // this layout cannot be inflated detached.
    inflater.inflate(R.layout.ui_onboarding_progress_view_container, parent);
    // Binding parent rather than the inflated content means getRoot returns the caller's own
    // container.
    return bind(parent);
  }

  /**
   * rootView can be any View containing the progress bar ID; unlike the other bindings, there is
   * no cast that could fail.
   */
  @NonNull
  public static UiOnboardingProgressViewContainerBinding bind(@NonNull View rootView) {
    // Looks up the required view; if it is missing, it is reported by its ID.
    int id;
    missingId: {
      id = R.id.uiopvc_progress_bar;
      ProgressBar uiopvcProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (uiopvcProgressBar == null) {
        break missingId;
      }

      return new UiOnboardingProgressViewContainerBinding(rootView, uiopvcProgressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
