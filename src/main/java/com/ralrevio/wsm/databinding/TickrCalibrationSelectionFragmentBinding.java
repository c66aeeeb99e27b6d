/*
 * Binds thirteen views of the tickr_calibration_selection_fragment layout to typed fields on a
 * ConstraintLayout root. The fields form two parallel sets, indoor and outdoor, each made of a
 * ConstraintLayout, an AppCompatImageView and two TextView fields. Around them sit a button, a
 * description and three dividers. Both inflate overloads build the layout and call bind. bind
 * looks up every id in order and returns an instance only when all of them exist. Otherwise it
 * throws, naming the first id that was missing.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.wsm.R;
import com.ralrevio.wsm.ui.view.UIButton;

/**
 * The constructor is private and all fields are final, so bind is the only way to get an instance.
 */
public final class TickrCalibrationSelectionFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final UIButton tcsfButton;

  @NonNull
  public final AppCompatTextView tcsfDesc;

  /**
   * The dividers are typed as plain View. Only View members are available on them without a cast.
   */
  @NonNull
  public final View tcsfDivider1;

  @NonNull
  public final View tcsfDivider2;

  @NonNull
  public final View tcsfDivider3;

  /**
   * The indoor container is bound as a ConstraintLayout, so a view of another class at tcsf_indoor
   * makes bind throw a ClassCastException.
   */
  @NonNull
  public final ConstraintLayout tcsfIndoor;

  @NonNull
  public final AppCompatImageView tcsfIndoorAction;

  /**
   * Typed as TextView, unlike tcsfDesc, which is an AppCompatTextView. Since AppCompatTextView
   * extends TextView, code that needs only TextView methods can treat all of these alike.
   */
  @NonNull
  public final TextView tcsfIndoorLine2;

  @NonNull
  public final TextView tcsfIndoorTitle;

  @NonNull
  public final ConstraintLayout tcsfOutdoor;

  @NonNull
  public final AppCompatImageView tcsfOutdoorAction;

  @NonNull
  public final TextView tcsfOutdoorLine2;

  @NonNull
  public final TextView tcsfOutdoorTitle;

  /**
   * Called only by bind, once all thirteen lookups have produced non-null views.
   */
  private TickrCalibrationSelectionFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull UIButton tcsfButton, @NonNull AppCompatTextView tcsfDesc,
      @NonNull View tcsfDivider1, @NonNull View tcsfDivider2, @NonNull View tcsfDivider3,
      @NonNull ConstraintLayout tcsfIndoor, @NonNull AppCompatImageView tcsfIndoorAction,
      @NonNull TextView tcsfIndoorLine2, @NonNull TextView tcsfIndoorTitle,
      @NonNull ConstraintLayout tcsfOutdoor, @NonNull AppCompatImageView tcsfOutdoorAction,
      @NonNull TextView tcsfOutdoorLine2, @NonNull TextView tcsfOutdoorTitle) {
    this.rootView = rootView;
    this.tcsfButton = tcsfButton;
    this.tcsfDesc = tcsfDesc;
    this.tcsfDivider1 = tcsfDivider1;
    this.tcsfDivider2 = tcsfDivider2;
    this.tcsfDivider3 = tcsfDivider3;
    this.tcsfIndoor = tcsfIndoor;
    this.tcsfIndoorAction = tcsfIndoorAction;
    this.tcsfIndoorLine2 = tcsfIndoorLine2;
    this.tcsfIndoorTitle = tcsfIndoorTitle;
    this.tcsfOutdoor = tcsfOutdoor;
    this.tcsfOutdoorAction = tcsfOutdoorAction;
    this.tcsfOutdoorLine2 = tcsfOutdoorLine2;
    this.tcsfOutdoorTitle = tcsfOutdoorTitle;
  }

  /**
   * Returns the same ConstraintLayout that bind searched and cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TickrCalibrationSelectionFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TickrCalibrationSelectionFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, is used only for layout parameters at this step. Attachment is left
    // to the addView call below.
    View root = inflater.inflate(R.layout.tickr_calibration_selection_fragment, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true, or this call throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TickrCalibrationSelectionFragmentBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be named in the exception.
    int id;
    missingId: {
      // Each lookup searches the views under rootView and casts the result to the declared type. A
      // missing id breaks out to the error path, and a wrong view class throws a
      // ClassCastException instead.
      id = R.id.tcsf_button;
      UIButton tcsfButton = ViewBindings.findChildViewById(rootView, id);
      if (tcsfButton == null) {
        break missingId;
      }

      id = R.id.tcsf_desc;
      AppCompatTextView tcsfDesc = ViewBindings.findChildViewById(rootView, id);
      if (tcsfDesc == null) {
        break missingId;
      }

      id = R.id.tcsf_divider1;
      View tcsfDivider1 = ViewBindings.findChildViewById(rootView, id);
      if (tcsfDivider1 == null) {
        break missingId;
      }

      id = R.id.tcsf_divider2;
      View tcsfDivider2 = ViewBindings.findChildViewById(rootView, id);
      if (tcsfDivider2 == null) {
        break missingId;
      }

      id = R.id.tcsf_divider3;
      View tcsfDivider3 = ViewBindings.findChildViewById(rootView, id);
      if (tcsfDivider3 == null) {
        break missingId;
      }

      // The indoor lookups run before the outdoor ones. A layout missing ids from both sets
      // reports an indoor id first.
      id = R.id.tcsf_indoor;
      ConstraintLayout tcsfIndoor = ViewBindings.findChildViewById(rootView, id);
      if (tcsfIndoor == null) {
        break missingId;
      }

      id = R.id.tcsf_indoor_action;
      AppCompatImageView tcsfIndoorAction = ViewBindings.findChildViewById(rootView, id);
      if (tcsfIndoorAction == null) {
        break missingId;
      }

      id = R.id.tcsf_indoor_line2;
      TextView tcsfIndoorLine2 = ViewBindings.findChildViewById(rootView, id);
      if (tcsfIndoorLine2 == null) {
        break missingId;
      }

      id = R.id.tcsf_indoor_title;
      TextView tcsfIndoorTitle = ViewBindings.findChildViewById(rootView, id);
      if (tcsfIndoorTitle == null) {
        break missingId;
      }

      id = R.id.tcsf_outdoor;
      ConstraintLayout tcsfOutdoor = ViewBindings.findChildViewById(rootView, id);
      if (tcsfOutdoor == null) {
        break missingId;
      }

      id = R.id.tcsf_outdoor_action;
      AppCompatImageView tcsfOutdoorAction = ViewBindings.findChildViewById(rootView, id);
      if (tcsfOutdoorAction == null) {
        break missingId;
      }

      id = R.id.tcsf_outdoor_line2;
      TextView tcsfOutdoorLine2 = ViewBindings.findChildViewById(rootView, id);
      if (tcsfOutdoorLine2 == null) {
        break missingId;
      }

      id = R.id.tcsf_outdoor_title;
      TextView tcsfOutdoorTitle = ViewBindings.findChildViewById(rootView, id);
      if (tcsfOutdoorTitle == null) {
        break missingId;
      }

      // The indoor and outdoor arguments have identical types position for position. Swapping the
      // two sets would compile but bind each field to the other set's view, so the order must
      // match the constructor.
      return new TickrCalibrationSelectionFragmentBinding((ConstraintLayout) rootView,
          tcsfButton, tcsfDesc, tcsfDivider1, tcsfDivider2, tcsfDivider3, tcsfIndoor,
          tcsfIndoorAction, tcsfIndoorLine2, tcsfIndoorTitle, tcsfOutdoor, tcsfOutdoorAction,
          tcsfOutdoorLine2, tcsfOutdoorTitle);
    }
    // id is the first id whose lookup failed. For example, if only tcsf_divider2 is missing, the
    // button, description and first divider were found, and the message names tcsf_divider2.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
