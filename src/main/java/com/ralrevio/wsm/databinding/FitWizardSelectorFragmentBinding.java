/*
 * Wraps an inflated selector layout and keeps direct references to its root ConstraintLayout plus
 * sixteen child views, so callers can reach them without repeated lookups. Both inflate overloads
 * funnel into bind, which resolves each child by resource id in a fixed order. bind passes them
 * all to the private constructor only when every lookup succeeds. If a view is absent, bind stops
 * at the first gap and throws a NullPointerException naming that id, rather than returning a
 * partly filled object. Every reference is final and set once, so a binding reflects one view tree
 * for its whole life.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.wsm.R;

/**
 * The constructor is private, so bind is the only way to obtain an instance, and that is what
 * guarantees every public field is non-null.
 */
public final class FitWizardSelectorFragmentBinding implements ViewBinding {
  /**
   * The layout's root, cast from the view passed to bind; getRoot exposes it so the caller can
   * attach it to a window or container.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The public views come in three parallel groups of five, one each for body, photo and pro:
   * accuracy text, chevron icon, description text, header text and an enclosing ConstraintLayout.
   * A single header text sits outside the groups.
   */
  @NonNull
  public final TextView fwsfBodyFitAccuracyText;

  @NonNull
  public final AppCompatImageView fwsfBodyFitChevronIcon;

  @NonNull
  public final TextView fwsfBodyFitDescriptionText;

  @NonNull
  public final TextView fwsfBodyFitHeaderText;

  @NonNull
  public final ConstraintLayout fwsfBodyFitLayout;

  @NonNull
  public final TextView fwsfHeader;

  @NonNull
  public final TextView fwsfPhotoFitAccuracyText;

  @NonNull
  public final AppCompatImageView fwsfPhotoFitChevronIcon;

  @NonNull
  public final TextView fwsfPhotoFitDescriptionText;

  @NonNull
  public final TextView fwsfPhotoFitHeaderText;

  @NonNull
  public final ConstraintLayout fwsfPhotoFitLayout;

  @NonNull
  public final TextView fwsfProFitAccuracyText;

  @NonNull
  public final AppCompatImageView fwsfProFitChevronIcon;

  @NonNull
  public final TextView fwsfProFitDescriptionText;

  @NonNull
  public final TextView fwsfProFitHeaderText;

  @NonNull
  public final ConstraintLayout fwsfProFitLayout;

  /**
   * Only stores references and performs no checks, because bind has already confirmed that each
   * view exists.
   */
  private FitWizardSelectorFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView fwsfBodyFitAccuracyText, @NonNull AppCompatImageView fwsfBodyFitChevronIcon,
      @NonNull TextView fwsfBodyFitDescriptionText, @NonNull TextView fwsfBodyFitHeaderText,
      @NonNull ConstraintLayout fwsfBodyFitLayout, @NonNull TextView fwsfHeader,
      @NonNull TextView fwsfPhotoFitAccuracyText,
      @NonNull AppCompatImageView fwsfPhotoFitChevronIcon,
      @NonNull TextView fwsfPhotoFitDescriptionText, @NonNull TextView fwsfPhotoFitHeaderText,
      @NonNull ConstraintLayout fwsfPhotoFitLayout, @NonNull TextView fwsfProFitAccuracyText,
      @NonNull AppCompatImageView fwsfProFitChevronIcon, @NonNull TextView fwsfProFitDescriptionText,
      @NonNull TextView fwsfProFitHeaderText, @NonNull ConstraintLayout fwsfProFitLayout) {
    this.rootView = rootView;
    this.fwsfBodyFitAccuracyText = fwsfBodyFitAccuracyText;
    this.fwsfBodyFitChevronIcon = fwsfBodyFitChevronIcon;
    this.fwsfBodyFitDescriptionText = fwsfBodyFitDescriptionText;
    this.fwsfBodyFitHeaderText = fwsfBodyFitHeaderText;
    this.fwsfBodyFitLayout = fwsfBodyFitLayout;
    this.fwsfHeader = fwsfHeader;
    this.fwsfPhotoFitAccuracyText = fwsfPhotoFitAccuracyText;
    this.fwsfPhotoFitChevronIcon = fwsfPhotoFitChevronIcon;
    this.fwsfPhotoFitDescriptionText = fwsfPhotoFitDescriptionText;
    this.fwsfPhotoFitHeaderText = fwsfPhotoFitHeaderText;
    this.fwsfPhotoFitLayout = fwsfPhotoFitLayout;
    this.fwsfProFitAccuracyText = fwsfProFitAccuracyText;
    this.fwsfProFitChevronIcon = fwsfProFitChevronIcon;
    this.fwsfProFitDescriptionText = fwsfProFitDescriptionText;
    this.fwsfProFitHeaderText = fwsfProFitHeaderText;
    this.fwsfProFitLayout = fwsfProFitLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is not
   * attached anywhere; the caller must add it.
   */
  @NonNull
  public static FitWizardSelectorFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing the parent to the inflater lets the root's layout attributes resolve against it, while
   * attaching is done separately with addView, so attachToParent true needs a non-null parent.
   */
  @NonNull
  public static FitWizardSelectorFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is always passed here so that the call returns the layout root itself rather than the
    // parent; bind needs that root to search and cast.
    View root = inflater.inflate(R.layout.fit_wizard_selector_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups search below rootView, and rootView itself must be a ConstraintLayout or the cast at
   * construction throws ClassCastException.
   */
  @NonNull
  public static FitWizardSelectorFragmentBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be reported by resource name.
    int id;
    // Any break leaves this block with id still holding the lookup that failed, so the code after
    // the block knows which view to report; only a full run reaches the return inside.
    missingId: {
      id = R.id.fwsf_body_fit_accuracy_text;
      TextView fwsfBodyFitAccuracyText = ViewBindings.findChildViewById(rootView, id);
      if (fwsfBodyFitAccuracyText == null) {
        break missingId;
      }

      id = R.id.fwsf_body_fit_chevron_icon;
      AppCompatImageView fwsfBodyFitChevronIcon = ViewBindings.findChildViewById(rootView, id);
      if (fwsfBodyFitChevronIcon == null) {
        break missingId;
      }

      id = R.id.fwsf_body_fit_description_text;
      TextView fwsfBodyFitDescriptionText = ViewBindings.findChildViewById(rootView, id);
      if (fwsfBodyFitDescriptionText == null) {
        break missingId;
      }

      id = R.id.fwsf_body_fit_header_text;
      TextView fwsfBodyFitHeaderText = ViewBindings.findChildViewById(rootView, id);
      if (fwsfBodyFitHeaderText == null) {
        break missingId;
      }

      id = R.id.fwsf_body_fit_layout;
      ConstraintLayout fwsfBodyFitLayout = ViewBindings.findChildViewById(rootView, id);
      if (fwsfBodyFitLayout == null) {
        break missingId;
      }

      // Example: if the five body lookups above succeed but this one returns null, id is
      // R.id.fwsf_header when the break fires. The photo and pro lookups after it never run, and
      // the exception names this resource.
      id = R.id.fwsf_header;
      TextView fwsfHeader = ViewBindings.findChildViewById(rootView, id);
      if (fwsfHeader == null) {
        break missingId;
      }

      id = R.id.fwsf_photo_fit_accuracy_text;
      TextView fwsfPhotoFitAccuracyText = ViewBindings.findChildViewById(rootView, id);
      if (fwsfPhotoFitAccuracyText == null) {
        break missingId;
      }

      id = R.id.fwsf_photo_fit_chevron_icon;
      AppCompatImageView fwsfPhotoFitChevronIcon = ViewBindings.findChildViewById(rootView, id);
      if (fwsfPhotoFitChevronIcon == null) {
        break missingId;
      }

      id = R.id.fwsf_photo_fit_description_text;
      TextView fwsfPhotoFitDescriptionText = ViewBindings.findChildViewById(rootView, id);
      if (fwsfPhotoFitDescriptionText == null) {
        break missingId;
      }

      id = R.id.fwsf_photo_fit_header_text;
      TextView fwsfPhotoFitHeaderText = ViewBindings.findChildViewById(rootView, id);
      if (fwsfPhotoFitHeaderText == null) {
        break missingId;
      }

      id = R.id.fwsf_photo_fit_layout;
      ConstraintLayout fwsfPhotoFitLayout = ViewBindings.findChildViewById(rootView, id);
      if (fwsfPhotoFitLayout == null) {
        break missingId;
      }

      id = R.id.fwsf_pro_fit_accuracy_text;
      TextView fwsfProFitAccuracyText = ViewBindings.findChildViewById(rootView, id);
      if (fwsfProFitAccuracyText == null) {
        break missingId;
      }

      id = R.id.fwsf_pro_fit_chevron_icon;
      AppCompatImageView fwsfProFitChevronIcon = ViewBindings.findChildViewById(rootView, id);
      if (fwsfProFitChevronIcon == null) {
        break missingId;
      }

      id = R.id.fwsf_pro_fit_description_text;
      TextView fwsfProFitDescriptionText = ViewBindings.findChildViewById(rootView, id);
      if (fwsfProFitDescriptionText == null) {
        break missingId;
      }

      id = R.id.fwsf_pro_fit_header_text;
      TextView fwsfProFitHeaderText = ViewBindings.findChildViewById(rootView, id);
      if (fwsfProFitHeaderText == null) {
        break missingId;
      }

      id = R.id.fwsf_pro_fit_layout;
      ConstraintLayout fwsfProFitLayout = ViewBindings.findChildViewById(rootView, id);
      if (fwsfProFitLayout == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups returned views; several parameters share a type, so
      // the argument order must match the constructor's parameter list exactly.
      return new FitWizardSelectorFragmentBinding((ConstraintLayout) rootView,
          fwsfBodyFitAccuracyText, fwsfBodyFitChevronIcon, fwsfBodyFitDescriptionText,
          fwsfBodyFitHeaderText, fwsfBodyFitLayout, fwsfHeader, fwsfPhotoFitAccuracyText,
          fwsfPhotoFitChevronIcon, fwsfPhotoFitDescriptionText, fwsfPhotoFitHeaderText,
          fwsfPhotoFitLayout, fwsfProFitAccuracyText, fwsfProFitChevronIcon,
          fwsfProFitDescriptionText, fwsfProFitHeaderText, fwsfProFitLayout);
    }
    // getResourceName turns the numeric id into a readable package:type/entry string, for instance
    // one ending in id/fwsf_header, for the error text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
