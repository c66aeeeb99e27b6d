/*
 * Binds the profile configuration section, a LinearLayout root that holds five custom section
 * views (braking, cassette, chainring, fit and shifting) and four plain spacer views. inflate
 * builds the tree from R.layout.kickr_bike_profile_cfg_layout. bind is also called from
 * KickrBikeProfileCfgActivityBinding.bind to wrap the copy embedded in that screen. Either way,
 * bind returns a holder with no null fields or throws a NullPointerException naming the first
 * missing id.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.wsm.R;
import com.ralrevio.wsm.ui.view.kickrbike.KickrBikeBrakingLayout;
import com.ralrevio.wsm.ui.view.kickrbike.KickrBikeFitLayout;
import com.ralrevio.wsm.ui.view.kickrbike.UIKickrBikeCassetteLayout;
import com.ralrevio.wsm.ui.view.kickrbike.UIKickrBikeChainRingLayout;
import com.ralrevio.wsm.ui.view.kickrbike.UIKickrBikeShiftingLayout;

public final class KickrBikeProfileCfgLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final KickrBikeBrakingLayout kbpclBraking;

  /**
   * The spacers are plain View references. No spacer follows kbpclShifting, so the five sections
   * have only four spacers between them.
   */
  @NonNull
  public final View kbpclBrakingSpacer;

  @NonNull
  public final UIKickrBikeCassetteLayout kbpclCassette;

  @NonNull
  public final View kbpclCassetteSpacer;

  @NonNull
  public final UIKickrBikeChainRingLayout kbpclChainring;

  @NonNull
  public final View kbpclChainringSpacer;

  /**
   * The element at R.id.kbpcl_fit must be a KickrBikeFitLayout or a subclass, or the typed
   * assignment in bind throws ClassCastException. The same holds for each custom section field.
   */
  @NonNull
  public final KickrBikeFitLayout kbpclFit;

  @NonNull
  public final View kbpclFitSpacer;

  @NonNull
  public final UIKickrBikeShiftingLayout kbpclShifting;

  private KickrBikeProfileCfgLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull KickrBikeBrakingLayout kbpclBraking, @NonNull View kbpclBrakingSpacer,
      @NonNull UIKickrBikeCassetteLayout kbpclCassette, @NonNull View kbpclCassetteSpacer,
      @NonNull UIKickrBikeChainRingLayout kbpclChainring, @NonNull View kbpclChainringSpacer,
      @NonNull KickrBikeFitLayout kbpclFit, @NonNull View kbpclFitSpacer,
      @NonNull UIKickrBikeShiftingLayout kbpclShifting) {
    this.rootView = rootView;
    this.kbpclBraking = kbpclBraking;
    this.kbpclBrakingSpacer = kbpclBrakingSpacer;
    this.kbpclCassette = kbpclCassette;
    this.kbpclCassetteSpacer = kbpclCassetteSpacer;
    this.kbpclChainring = kbpclChainring;
    this.kbpclChainringSpacer = kbpclChainringSpacer;
    this.kbpclFit = kbpclFit;
    this.kbpclFitSpacer = kbpclFitSpacer;
    this.kbpclShifting = kbpclShifting;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KickrBikeProfileCfgLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must not be null, because addView is called on it.
   */
  @NonNull
  public static KickrBikeProfileCfgLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToParent false lets the root resolve its layout params against
    // parent without adding it. addView below attaches it only when asked.
    View root = inflater.inflate(R.layout.kickr_bike_profile_cfg_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a LinearLayout. When this is called from the activity binding, rootView is
   * the view found under R.id.kbpca_kickr_bike_profile_cfg_layout, not that screen's root.
   */
  @NonNull
  public static KickrBikeProfileCfgLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // For example, if kbpcl_cassette is absent, kbpcl_braking and its spacer have already passed.
    // The break leaves id as R.id.kbpcl_cassette, the message names it, and the later ids are
    // never looked up.
    missingId: {
      id = R.id.kbpcl_braking;
      KickrBikeBrakingLayout kbpclBraking = ViewBindings.findChildViewById(rootView, id);
      if (kbpclBraking == null) {
        break missingId;
      }

      id = R.id.kbpcl_braking_spacer;
      View kbpclBrakingSpacer = ViewBindings.findChildViewById(rootView, id);
      if (kbpclBrakingSpacer == null) {
        break missingId;
      }

      id = R.id.kbpcl_cassette;
      UIKickrBikeCassetteLayout kbpclCassette = ViewBindings.findChildViewById(rootView, id);
      if (kbpclCassette == null) {
        break missingId;
      }

      id = R.id.kbpcl_cassette_spacer;
      View kbpclCassetteSpacer = ViewBindings.findChildViewById(rootView, id);
      if (kbpclCassetteSpacer == null) {
        break missingId;
      }

      id = R.id.kbpcl_chainring;
      UIKickrBikeChainRingLayout kbpclChainring = ViewBindings.findChildViewById(rootView, id);
      if (kbpclChainring == null) {
        break missingId;
      }

      id = R.id.kbpcl_chainring_spacer;
      View kbpclChainringSpacer = ViewBindings.findChildViewById(rootView, id);
      if (kbpclChainringSpacer == null) {
        break missingId;
      }

      id = R.id.kbpcl_fit;
      KickrBikeFitLayout kbpclFit = ViewBindings.findChildViewById(rootView, id);
      if (kbpclFit == null) {
        break missingId;
      }

      id = R.id.kbpcl_fit_spacer;
      View kbpclFitSpacer = ViewBindings.findChildViewById(rootView, id);
      if (kbpclFitSpacer == null) {
        break missingId;
      }

      id = R.id.kbpcl_shifting;
      UIKickrBikeShiftingLayout kbpclShifting = ViewBindings.findChildViewById(rootView, id);
      if (kbpclShifting == null) {
        break missingId;
      }

      // This is reached only when all nine lookups succeed. The cast throws ClassCastException if
      // the root is not a LinearLayout.
      return new KickrBikeProfileCfgLayoutBinding((LinearLayout) rootView, kbpclBraking,
          kbpclBrakingSpacer, kbpclCassette, kbpclCassetteSpacer, kbpclChainring,
          kbpclChainringSpacer, kbpclFit, kbpclFitSpacer, kbpclShifting);
    }
    // getResourceName produces the full package:type/entry name of the failing id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
