/*
 * Holds typed references to the CoordinatorLayout root of the spindown_advanced_activity layout
 * and to its 24 child views. Both inflate methods end in bind, and a caller can also call bind
 * directly on a view tree it already has. bind looks up every id in a fixed order and calls the
 * constructor only once all of them have been found, so a caller never gets a binding with some
 * fields empty. When a view is missing, bind throws instead, and the message names the first id
 * that failed in that order.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.ralrevio.support.view.Widget;
import com.ralrevio.wsm.R;
import com.ralrevio.wsm.ui.view.UIAppBarLayout;
import com.ralrevio.wsm.ui.view.UIButton;

/**
 * Every view field is final and set once in the constructor, so a binding always points at the
 * views that bind found.
 */
public final class SpindownAdvancedActivityBinding implements ViewBinding {
  /**
   * Kept private and reached only through getRoot, which returns it as a CoordinatorLayout rather
   * than as a plain View.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * This field and every public field below are read directly by callers, and none can be null,
   * because bind builds no binding when any lookup fails.
   */
  @NonNull
  public final UIAppBarLayout saaToolbar;

  @NonNull
  public final UIButton sfFailedTryagain;

  @NonNull
  public final UIButton sfGotit;

  @NonNull
  public final TextView sfPhase;

  @NonNull
  public final Widget sfSpeed;

  @NonNull
  public final LinearLayout sfSpindnupLayout;

  @NonNull
  public final ProgressBar sfSpindownBar;

  @NonNull
  public final TextView sfSpindownDescription;

  @NonNull
  public final TextView sfSpindownResultsDetailsBf;

  @NonNull
  public final TextView sfSpindownResultsDetailsSd1;

  @NonNull
  public final TextView sfSpindownResultsDetailsSd2;

  @NonNull
  public final TextView sfSpindownResultsError;

  @NonNull
  public final TextView sfSpindownResultsSummary;

  @NonNull
  public final TextView sfSpindownText;

  @NonNull
  public final ProgressBar sfSpinupBar;

  @NonNull
  public final TextView sfSpinupText;

  @NonNull
  public final TextView sfStopPedalling;

  @NonNull
  public final UIButton sfSuccessClose;

  @NonNull
  public final LinearLayout sfSuccessLayout;

  @NonNull
  public final ProgressBar sfWarmupBar;

  @NonNull
  public final LinearLayout sfWarmupLayout;

  @NonNull
  public final TextView sfWarmupText;

  @NonNull
  public final MaterialCardView sfWhatsthis;

  @NonNull
  public final ProgressBar sfWorking;

  /**
   * Private, so the only way to get an instance is through bind, which has already checked every
   * argument. The arguments are matched to bind's call by position, and many of them share a type
   * such as TextView or ProgressBar. Swapping two of the same type would still compile, but it
   * would wire the fields to the wrong views.
   */
  private SpindownAdvancedActivityBinding(@NonNull CoordinatorLayout rootView,
      @NonNull UIAppBarLayout saaToolbar, @NonNull UIButton sfFailedTryagain,
      @NonNull UIButton sfGotit, @NonNull TextView sfPhase, @NonNull Widget sfSpeed,
      @NonNull LinearLayout sfSpindnupLayout, @NonNull ProgressBar sfSpindownBar,
      @NonNull TextView sfSpindownDescription, @NonNull TextView sfSpindownResultsDetailsBf,
      @NonNull TextView sfSpindownResultsDetailsSd1,
      @NonNull TextView sfSpindownResultsDetailsSd2, @NonNull TextView sfSpindownResultsError,
      @NonNull TextView sfSpindownResultsSummary, @NonNull TextView sfSpindownText,
      @NonNull ProgressBar sfSpinupBar, @NonNull TextView sfSpinupText,
      @NonNull TextView sfStopPedalling, @NonNull UIButton sfSuccessClose,
      @NonNull LinearLayout sfSuccessLayout, @NonNull ProgressBar sfWarmupBar,
      @NonNull LinearLayout sfWarmupLayout, @NonNull TextView sfWarmupText,
      @NonNull MaterialCardView sfWhatsthis, @NonNull ProgressBar sfWorking) {
    this.rootView = rootView;
    this.saaToolbar = saaToolbar;
    this.sfFailedTryagain = sfFailedTryagain;
    this.sfGotit = sfGotit;
    this.sfPhase = sfPhase;
    this.sfSpeed = sfSpeed;
    this.sfSpindnupLayout = sfSpindnupLayout;
    this.sfSpindownBar = sfSpindownBar;
    this.sfSpindownDescription = sfSpindownDescription;
    this.sfSpindownResultsDetailsBf = sfSpindownResultsDetailsBf;
    this.sfSpindownResultsDetailsSd1 = sfSpindownResultsDetailsSd1;
    this.sfSpindownResultsDetailsSd2 = sfSpindownResultsDetailsSd2;
    this.sfSpindownResultsError = sfSpindownResultsError;
    this.sfSpindownResultsSummary = sfSpindownResultsSummary;
    this.sfSpindownText = sfSpindownText;
    this.sfSpinupBar = sfSpinupBar;
    this.sfSpinupText = sfSpinupText;
    this.sfStopPedalling = sfStopPedalling;
    this.sfSuccessClose = sfSuccessClose;
    this.sfSuccessLayout = sfSuccessLayout;
    this.sfWarmupBar = sfWarmupBar;
    this.sfWarmupLayout = sfWarmupLayout;
    this.sfWarmupText = sfWarmupText;
    this.sfWhatsthis = sfWhatsthis;
    this.sfWorking = sfWorking;
  }

  /**
   * Returns the root that bind cast from its argument. After inflate, this is the root of the
   * newly inflated layout, whether or not it was added to a parent.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching. The root's layout attributes are then not
   * turned into layout params, because LayoutInflater has no parent to build them from.
   */
  @NonNull
  public static SpindownAdvancedActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SpindownAdvancedActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false for attachToRoot, so the inflater returns the layout's own root rather than the
    // parent. When a parent is given, it is still used to build layout params for that root.
    View root = inflater.inflate(R.layout.spindown_advanced_activity, parent, false);
    // The root is attached by hand after inflation, so bind below always receives the layout root.
    // With attachToParent true, parent must not be null.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the root has been attached. If a view is missing, the root is already in
    // parent when the exception is thrown.
    return bind(root);
  }

  /**
   * The root must be a CoordinatorLayout containing all 24 ids. ViewBindings.findChildViewById
   * searches the views below rootView, so the root's own id is never matched.
   */
  @NonNull
  public static SpindownAdvancedActivityBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so the first missing view can be reported by name.
    int id;
    // A failed lookup breaks out of this block and skips straight to the error path after it. The
    // end of the block can be reached only through the return, so no path falls through without a
    // result.
    missingId: {
      id = R.id.saa_toolbar;
      UIAppBarLayout saaToolbar = ViewBindings.findChildViewById(rootView, id);
      if (saaToolbar == null) {
        break missingId;
      }

      id = R.id.sf_failed_tryagain;
      UIButton sfFailedTryagain = ViewBindings.findChildViewById(rootView, id);
      if (sfFailedTryagain == null) {
        break missingId;
      }

      id = R.id.sf_gotit;
      UIButton sfGotit = ViewBindings.findChildViewById(rootView, id);
      if (sfGotit == null) {
        break missingId;
      }

      id = R.id.sf_phase;
      TextView sfPhase = ViewBindings.findChildViewById(rootView, id);
      if (sfPhase == null) {
        break missingId;
      }

      id = R.id.sf_speed;
      Widget sfSpeed = ViewBindings.findChildViewById(rootView, id);
      if (sfSpeed == null) {
        break missingId;
      }

      id = R.id.sf_spindnup_layout;
      LinearLayout sfSpindnupLayout = ViewBindings.findChildViewById(rootView, id);
      if (sfSpindnupLayout == null) {
        break missingId;
      }

      id = R.id.sf_spindown_bar;
      ProgressBar sfSpindownBar = ViewBindings.findChildViewById(rootView, id);
      if (sfSpindownBar == null) {
        break missingId;
      }

      id = R.id.sf_spindown_description;
      TextView sfSpindownDescription = ViewBindings.findChildViewById(rootView, id);
      if (sfSpindownDescription == null) {
        break missingId;
      }

      id = R.id.sf_spindown_results_details_bf;
      TextView sfSpindownResultsDetailsBf = ViewBindings.findChildViewById(rootView, id);
      if (sfSpindownResultsDetailsBf == null) {
        break missingId;
      }

      id = R.id.sf_spindown_results_details_sd1;
      TextView sfSpindownResultsDetailsSd1 = ViewBindings.findChildViewById(rootView, id);
      if (sfSpindownResultsDetailsSd1 == null) {
        break missingId;
      }

      id = R.id.sf_spindown_results_details_sd2;
      TextView sfSpindownResultsDetailsSd2 = ViewBindings.findChildViewById(rootView, id);
      if (sfSpindownResultsDetailsSd2 == null) {
        break missingId;
      }

      id = R.id.sf_spindown_results_error;
      TextView sfSpindownResultsError = ViewBindings.findChildViewById(rootView, id);
      if (sfSpindownResultsError == null) {
        break missingId;
      }

      id = R.id.sf_spindown_results_summary;
      TextView sfSpindownResultsSummary = ViewBindings.findChildViewById(rootView, id);
      if (sfSpindownResultsSummary == null) {
        break missingId;
      }

      id = R.id.sf_spindown_text;
      TextView sfSpindownText = ViewBindings.findChildViewById(rootView, id);
      if (sfSpindownText == null) {
        break missingId;
      }

      id = R.id.sf_spinup_bar;
      ProgressBar sfSpinupBar = ViewBindings.findChildViewById(rootView, id);
      if (sfSpinupBar == null) {
        break missingId;
      }

      id = R.id.sf_spinup_text;
      TextView sfSpinupText = ViewBindings.findChildViewById(rootView, id);
      if (sfSpinupText == null) {
        break missingId;
      }

      id = R.id.sf_stop_pedalling;
      TextView sfStopPedalling = ViewBindings.findChildViewById(rootView, id);
      if (sfStopPedalling == null) {
        break missingId;
      }

      id = R.id.sf_success_close;
      UIButton sfSuccessClose = ViewBindings.findChildViewById(rootView, id);
      if (sfSuccessClose == null) {
        break missingId;
      }

      id = R.id.sf_success_layout;
      LinearLayout sfSuccessLayout = ViewBindings.findChildViewById(rootView, id);
      if (sfSuccessLayout == null) {
        break missingId;
      }

      id = R.id.sf_warmup_bar;
      ProgressBar sfWarmupBar = ViewBindings.findChildViewById(rootView, id);
      if (sfWarmupBar == null) {
        break missingId;
      }

      id = R.id.sf_warmup_layout;
      LinearLayout sfWarmupLayout = ViewBindings.findChildViewById(rootView, id);
      if (sfWarmupLayout == null) {
        break missingId;
      }

      id = R.id.sf_warmup_text;
      TextView sfWarmupText = ViewBindings.findChildViewById(rootView, id);
      if (sfWarmupText == null) {
        break missingId;
      }

      id = R.id.sf_whatsthis;
      MaterialCardView sfWhatsthis = ViewBindings.findChildViewById(rootView, id);
      if (sfWhatsthis == null) {
        break missingId;
      }

      id = R.id.sf_working;
      ProgressBar sfWorking = ViewBindings.findChildViewById(rootView, id);
      if (sfWorking == null) {
        break missingId;
      }

      // Reached only when all 24 lookups succeeded. The cast still throws ClassCastException if
      // rootView is not a CoordinatorLayout.
      return new SpindownAdvancedActivityBinding((CoordinatorLayout) rootView, saaToolbar,
          sfFailedTryagain, sfGotit, sfPhase, sfSpeed, sfSpindnupLayout, sfSpindownBar,
          sfSpindownDescription, sfSpindownResultsDetailsBf, sfSpindownResultsDetailsSd1,
          sfSpindownResultsDetailsSd2, sfSpindownResultsError, sfSpindownResultsSummary,
          sfSpindownText, sfSpinupBar, sfSpinupText, sfStopPedalling, sfSuccessClose,
          sfSuccessLayout, sfWarmupBar, sfWarmupLayout, sfWarmupText, sfWhatsthis, sfWorking);
    }
    // id still holds the id of the lookup that broke out, so the message names the first missing
    // view in check order. For example, if both sf_gotit and sf_warmup_text are absent, only
    // sf_gotit is reported, because the lookups stop at the first null. getResourceName returns
    // the full package:type/entry form of the name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
