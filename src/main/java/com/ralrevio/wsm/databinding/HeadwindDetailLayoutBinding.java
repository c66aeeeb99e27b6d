/*
 * Binds the views of the headwind_detail_layout resource to typed fields so callers can reach each
 * child without doing their own lookups. The two inflate methods build the view tree from that
 * layout and hand its root to bind. bind looks up every required child by id in a fixed order and
 * only then creates an instance through the private constructor. A caller may also call bind
 * directly on a tree it inflated itself. Each instance holds references into one tree and no
 * static state is shared between instances.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.chip.Chip;
import com.ralrevio.wsm.R;
import com.ralrevio.wsm.ui.view.UIChipGroup;
import com.ralrevio.wsm.ui.view.UIItemActionDetail;

public final class HeadwindDetailLayoutBinding implements ViewBinding {
  /**
   * Root of the bound tree, returned by getRoot; it is typed as ConstraintLayout because bind
   * casts the view it receives to that type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field below refers to a descendant of rootView with the matching id. All are final
   * and set once, and none is null, because bind creates an instance only after every lookup has
   * succeeded.
   */
  @NonNull
  public final Chip ddaHeadwindControl;

  @NonNull
  public final TextView ddaHeadwindControlDesc;

  @NonNull
  public final LinearLayout ddaHeadwindControlLayout;

  @NonNull
  public final TextView ddaHeadwindControlPercent;

  @NonNull
  public final ProgressBar ddaHeadwindControlProgress;

  @NonNull
  public final SeekBar ddaHeadwindControlSlider;

  @NonNull
  public final TextView ddaHeadwindControlTitle;

  @NonNull
  public final Chip ddaHeadwindHeartrate;

  @NonNull
  public final TextView ddaHeadwindHeartrateDesc;

  @NonNull
  public final LinearLayout ddaHeadwindHeartrateLayout;

  @NonNull
  public final UIItemActionDetail ddaHeadwindHeartrateMax;

  @NonNull
  public final UIItemActionDetail ddaHeadwindHeartrateMin;

  @NonNull
  public final Chip ddaHeadwindSpeed;

  @NonNull
  public final TextView ddaHeadwindSpeedDesc;

  @NonNull
  public final LinearLayout ddaHeadwindSpeedLayout;

  @NonNull
  public final UIItemActionDetail ddaHeadwindSpeedMax;

  @NonNull
  public final UIItemActionDetail ddaHeadwindSpeedMin;

  @NonNull
  public final UIChipGroup ddaHeadwindTypesContainer;

  /**
   * Private, so bind is the only way to create an instance, which keeps the non-null guarantee on
   * every field; it stores the arguments as given and does no checks of its own.
   */
  private HeadwindDetailLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull Chip ddaHeadwindControl, @NonNull TextView ddaHeadwindControlDesc,
      @NonNull LinearLayout ddaHeadwindControlLayout, @NonNull TextView ddaHeadwindControlPercent,
      @NonNull ProgressBar ddaHeadwindControlProgress, @NonNull SeekBar ddaHeadwindControlSlider,
      @NonNull TextView ddaHeadwindControlTitle, @NonNull Chip ddaHeadwindHeartrate,
      @NonNull TextView ddaHeadwindHeartrateDesc,
      @NonNull LinearLayout ddaHeadwindHeartrateLayout,
      @NonNull UIItemActionDetail ddaHeadwindHeartrateMax,
      @NonNull UIItemActionDetail ddaHeadwindHeartrateMin, @NonNull Chip ddaHeadwindSpeed,
      @NonNull TextView ddaHeadwindSpeedDesc, @NonNull LinearLayout ddaHeadwindSpeedLayout,
      @NonNull UIItemActionDetail ddaHeadwindSpeedMax,
      @NonNull UIItemActionDetail ddaHeadwindSpeedMin,
      @NonNull UIChipGroup ddaHeadwindTypesContainer) {
    this.rootView = rootView;
    this.ddaHeadwindControl = ddaHeadwindControl;
    this.ddaHeadwindControlDesc = ddaHeadwindControlDesc;
    this.ddaHeadwindControlLayout = ddaHeadwindControlLayout;
    this.ddaHeadwindControlPercent = ddaHeadwindControlPercent;
    this.ddaHeadwindControlProgress = ddaHeadwindControlProgress;
    this.ddaHeadwindControlSlider = ddaHeadwindControlSlider;
    this.ddaHeadwindControlTitle = ddaHeadwindControlTitle;
    this.ddaHeadwindHeartrate = ddaHeadwindHeartrate;
    this.ddaHeadwindHeartrateDesc = ddaHeadwindHeartrateDesc;
    this.ddaHeadwindHeartrateLayout = ddaHeadwindHeartrateLayout;
    this.ddaHeadwindHeartrateMax = ddaHeadwindHeartrateMax;
    this.ddaHeadwindHeartrateMin = ddaHeadwindHeartrateMin;
    this.ddaHeadwindSpeed = ddaHeadwindSpeed;
    this.ddaHeadwindSpeedDesc = ddaHeadwindSpeedDesc;
    this.ddaHeadwindSpeedLayout = ddaHeadwindSpeedLayout;
    this.ddaHeadwindSpeedMax = ddaHeadwindSpeedMax;
    this.ddaHeadwindSpeedMin = ddaHeadwindSpeedMin;
    this.ddaHeadwindTypesContainer = ddaHeadwindTypesContainer;
  }

  /**
   * Returns the same view that was passed to bind, so the root and the child fields always refer
   * to one tree.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is not
   * attached anywhere; the caller must add getRoot to a view tree itself.
   */
  @NonNull
  public static HeadwindDetailLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HeadwindDetailLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent so the inflater can build layout params from it, but always with false, so the
    // call returns the layout's own root rather than the parent; attaching is done by hand below.
    View root = inflater.inflate(R.layout.headwind_detail_layout, parent, false);
    // Precondition: attachToParent true needs a non-null parent, otherwise the addView call throws
    // a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the root is attached, so if a child id is missing the exception is thrown
    // with the root already added to parent.
    return bind(root);
  }

  /**
   * Accepts any view tree whose descendants carry all eighteen ids. If a child is missing it
   * throws a NullPointerException naming that child instead of returning null, and if rootView is
   * not a ConstraintLayout the final cast throws ClassCastException.
   */
  @NonNull
  public static HeadwindDetailLayoutBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its id.
    int id;
    // The labeled block lets a failed lookup jump straight past it, and its only normal exit is
    // the return, so reaching the code after the block always means some lookup returned null.
    missingId: {
      // id is assigned before each lookup so that, on a break, it still holds the id that failed.
      // For example, if dda_headwind_control and dda_headwind_speed are both absent, the first
      // check breaks with id equal to R.id.dda_headwind_control, and the message names only that
      // one.
      id = R.id.dda_headwind_control;
      // findChildViewById returns null when no descendant of rootView carries the id. The declared
      // type must match the view class in the layout, or this assignment fails with
      // ClassCastException.
      Chip ddaHeadwindControl = ViewBindings.findChildViewById(rootView, id);
      if (ddaHeadwindControl == null) {
        break missingId;
      }

      id = R.id.dda_headwind_control_desc;
      TextView ddaHeadwindControlDesc = ViewBindings.findChildViewById(rootView, id);
      if (ddaHeadwindControlDesc == null) {
        break missingId;
      }

      id = R.id.dda_headwind_control_layout;
      LinearLayout ddaHeadwindControlLayout = ViewBindings.findChildViewById(rootView, id);
      if (ddaHeadwindControlLayout == null) {
        break missingId;
      }

      id = R.id.dda_headwind_control_percent;
      TextView ddaHeadwindControlPercent = ViewBindings.findChildViewById(rootView, id);
      if (ddaHeadwindControlPercent == null) {
        break missingId;
      }

      id = R.id.dda_headwind_control_progress;
      ProgressBar ddaHeadwindControlProgress = ViewBindings.findChildViewById(rootView, id);
      if (ddaHeadwindControlProgress == null) {
        break missingId;
      }

      id = R.id.dda_headwind_control_slider;
      SeekBar ddaHeadwindControlSlider = ViewBindings.findChildViewById(rootView, id);
      if (ddaHeadwindControlSlider == null) {
        break missingId;
      }

      id = R.id.dda_headwind_control_title;
      TextView ddaHeadwindControlTitle = ViewBindings.findChildViewById(rootView, id);
      if (ddaHeadwindControlTitle == null) {
        break missingId;
      }

      id = R.id.dda_headwind_heartrate;
      Chip ddaHeadwindHeartrate = ViewBindings.findChildViewById(rootView, id);
      if (ddaHeadwindHeartrate == null) {
        break missingId;
      }

      id = R.id.dda_headwind_heartrate_desc;
      TextView ddaHeadwindHeartrateDesc = ViewBindings.findChildViewById(rootView, id);
      if (ddaHeadwindHeartrateDesc == null) {
        break missingId;
      }

      id = R.id.dda_headwind_heartrate_layout;
      LinearLayout ddaHeadwindHeartrateLayout = ViewBindings.findChildViewById(rootView, id);
      if (ddaHeadwindHeartrateLayout == null) {
        break missingId;
      }

      id = R.id.dda_headwind_heartrate_max;
      UIItemActionDetail ddaHeadwindHeartrateMax = ViewBindings.findChildViewById(rootView, id);
      if (ddaHeadwindHeartrateMax == null) {
        break missingId;
      }

      id = R.id.dda_headwind_heartrate_min;
      UIItemActionDetail ddaHeadwindHeartrateMin = ViewBindings.findChildViewById(rootView, id);
      if (ddaHeadwindHeartrateMin == null) {
        break missingId;
      }

      id = R.id.dda_headwind_speed;
      Chip ddaHeadwindSpeed = ViewBindings.findChildViewById(rootView, id);
      if (ddaHeadwindSpeed == null) {
        break missingId;
      }

      id = R.id.dda_headwind_speed_desc;
      TextView ddaHeadwindSpeedDesc = ViewBindings.findChildViewById(rootView, id);
      if (ddaHeadwindSpeedDesc == null) {
        break missingId;
      }

      id = R.id.dda_headwind_speed_layout;
      LinearLayout ddaHeadwindSpeedLayout = ViewBindings.findChildViewById(rootView, id);
      if (ddaHeadwindSpeedLayout == null) {
        break missingId;
      }

      id = R.id.dda_headwind_speed_max;
      UIItemActionDetail ddaHeadwindSpeedMax = ViewBindings.findChildViewById(rootView, id);
      if (ddaHeadwindSpeedMax == null) {
        break missingId;
      }

      id = R.id.dda_headwind_speed_min;
      UIItemActionDetail ddaHeadwindSpeedMin = ViewBindings.findChildViewById(rootView, id);
      if (ddaHeadwindSpeedMin == null) {
        break missingId;
      }

      // Last lookup; once it succeeds, all eighteen children are known to be non-null.
      id = R.id.dda_headwind_types_container;
      UIChipGroup ddaHeadwindTypesContainer = ViewBindings.findChildViewById(rootView, id);
      if (ddaHeadwindTypesContainer == null) {
        break missingId;
      }

      // rootView is cast to ConstraintLayout only after all children are found, so a root of the
      // wrong type is reported only when every id resolves.
      return new HeadwindDetailLayoutBinding((ConstraintLayout) rootView, ddaHeadwindControl,
          ddaHeadwindControlDesc, ddaHeadwindControlLayout, ddaHeadwindControlPercent,
          ddaHeadwindControlProgress, ddaHeadwindControlSlider, ddaHeadwindControlTitle,
          ddaHeadwindHeartrate, ddaHeadwindHeartrateDesc, ddaHeadwindHeartrateLayout,
          ddaHeadwindHeartrateMax, ddaHeadwindHeartrateMin, ddaHeadwindSpeed, ddaHeadwindSpeedDesc,
          ddaHeadwindSpeedLayout, ddaHeadwindSpeedMax, ddaHeadwindSpeedMin,
          ddaHeadwindTypesContainer);
    }
    // getResourceName turns the numeric id into a full resource name of the form
    // package:type/entry for the message. Reusing the label's name for this local is legal Java
    // because labels and variables live in separate namespaces.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is thrown rather than returned as null, so the @NonNull return type holds on
    // every path.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
