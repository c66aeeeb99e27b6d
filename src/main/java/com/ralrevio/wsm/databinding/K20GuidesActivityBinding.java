/*
 * Binds the inflated k20 guides activity layout to typed final fields: a CoordinatorLayout root
 * holding an app bar, a spacer view and six UIItemAction entries. The inflate methods inflate the
 * layout and pass the root to bind. bind finds every child in a fixed order and builds the binding
 * only when all eight exist; otherwise it throws with the first missing child's resource name.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.wsm.R;
import com.ralrevio.wsm.ui.view.UIAppBarLayout;
import com.ralrevio.wsm.ui.view.UIItemAction;

/**
 * The private constructor means instances come from bind alone, so no field is ever null.
 */
public final class K20GuidesActivityBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final UIAppBarLayout k20gaToolbar;

  @NonNull
  public final UIItemAction wfK20gaAutoCalib;

  @NonNull
  public final UIItemAction wfK20gaClimbInstructions;

  @NonNull
  public final UIItemAction wfK20gaDirconInstructions;

  @NonNull
  public final UIItemAction wfK20gaLeds;

  @NonNull
  public final UIItemAction wfK20gaModes;

  /**
   * Typed as plain View, so the lookup for wf_k20ga_spacer accepts a view of any class with that
   * id.
   */
  @NonNull
  public final View wfK20gaSpacer;

  @NonNull
  public final UIItemAction wfK20gaTuningDerailleur;

  private K20GuidesActivityBinding(@NonNull CoordinatorLayout rootView,
      @NonNull UIAppBarLayout k20gaToolbar, @NonNull UIItemAction wfK20gaAutoCalib,
      @NonNull UIItemAction wfK20gaClimbInstructions,
      @NonNull UIItemAction wfK20gaDirconInstructions, @NonNull UIItemAction wfK20gaLeds,
      @NonNull UIItemAction wfK20gaModes, @NonNull View wfK20gaSpacer,
      @NonNull UIItemAction wfK20gaTuningDerailleur) {
    this.rootView = rootView;
    this.k20gaToolbar = k20gaToolbar;
    this.wfK20gaAutoCalib = wfK20gaAutoCalib;
    this.wfK20gaClimbInstructions = wfK20gaClimbInstructions;
    this.wfK20gaDirconInstructions = wfK20gaDirconInstructions;
    this.wfK20gaLeds = wfK20gaLeds;
    this.wfK20gaModes = wfK20gaModes;
    this.wfK20gaSpacer = wfK20gaSpacer;
    this.wfK20gaTuningDerailleur = wfK20gaTuningDerailleur;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static K20GuidesActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates without attaching, then adds the root to parent only when attachToParent is true. The
   * parent is still given to the inflater so the root gets layout params matching that container.
   */
  @NonNull
  public static K20GuidesActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.k20_guides_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static K20GuidesActivityBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    // Because id is overwritten before each lookup, a missing wf_k20ga_auto_calib with
    // k20ga_toolbar present leaves the message naming wf_k20ga_auto_calib, and the remaining six
    // ids are never searched.
    missingId: {
      id = R.id.k20ga_toolbar;
      UIAppBarLayout k20gaToolbar = ViewBindings.findChildViewById(rootView, id);
      if (k20gaToolbar == null) {
        break missingId;
      }

      id = R.id.wf_k20ga_auto_calib;
      UIItemAction wfK20gaAutoCalib = ViewBindings.findChildViewById(rootView, id);
      if (wfK20gaAutoCalib == null) {
        break missingId;
      }

      id = R.id.wf_k20ga_climb_instructions;
      UIItemAction wfK20gaClimbInstructions = ViewBindings.findChildViewById(rootView, id);
      if (wfK20gaClimbInstructions == null) {
        break missingId;
      }

      id = R.id.wf_k20ga_dircon_instructions;
      UIItemAction wfK20gaDirconInstructions = ViewBindings.findChildViewById(rootView, id);
      if (wfK20gaDirconInstructions == null) {
        break missingId;
      }

      id = R.id.wf_k20ga_leds;
      UIItemAction wfK20gaLeds = ViewBindings.findChildViewById(rootView, id);
      if (wfK20gaLeds == null) {
        break missingId;
      }

      id = R.id.wf_k20ga_modes;
      UIItemAction wfK20gaModes = ViewBindings.findChildViewById(rootView, id);
      if (wfK20gaModes == null) {
        break missingId;
      }

      id = R.id.wf_k20ga_spacer;
      View wfK20gaSpacer = ViewBindings.findChildViewById(rootView, id);
      if (wfK20gaSpacer == null) {
        break missingId;
      }

      id = R.id.wf_k20ga_tuning_derailleur;
      UIItemAction wfK20gaTuningDerailleur = ViewBindings.findChildViewById(rootView, id);
      if (wfK20gaTuningDerailleur == null) {
        break missingId;
      }

      // The root must itself be a CoordinatorLayout; a root of any other class fails this cast
      // with ClassCastException.
      return new K20GuidesActivityBinding((CoordinatorLayout) rootView, k20gaToolbar,
          wfK20gaAutoCalib, wfK20gaClimbInstructions, wfK20gaDirconInstructions, wfK20gaLeds,
          wfK20gaModes, wfK20gaSpacer, wfK20gaTuningDerailleur);
    }
    // Converts the numeric id to its full resource name for the message. The NullPointerException
    // thrown next is what callers see when a layout lacks a required child.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
