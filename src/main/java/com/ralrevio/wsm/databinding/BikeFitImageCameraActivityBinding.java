/*
 * Wraps one inflated layout resource whose root is a ConstraintLayout. Its required child views
 * are exposed as public final fields, along with a field that points back at the root itself. The
 * inflate overloads create the view tree and pass it to bind. bind finds each child by id in a
 * fixed order, and the first one missing stops the search and causes an exception naming that id.
 * Only the final return builds an instance, so a returned binding never has a null field.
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
import com.ralrevio.wsm.ui.view.AutofitTextureView;

/**
 * The private constructor leaves bind as the only way to build an instance.
 */
public final class BikeFitImageCameraActivityBinding implements ViewBinding {
  /**
   * bficfCameraLayout below holds this same object, so getRoot() and that field are
   * interchangeable.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AutofitTextureView bficaCamera;

  @NonNull
  public final AppCompatImageView bficaCameraButton;

  @NonNull
  public final AppCompatImageView bficaExitButton;

  @NonNull
  public final AppCompatImageView bficaImage;

  /**
   * The level views that are declared as plain View give callers only View methods. Anything more
   * specific requires the caller's own cast.
   */
  @NonNull
  public final View bficaLevel;

  @NonNull
  public final View bficaLevelBottom;

  @NonNull
  public final TextView bficaLevelCrouchTiltUp;

  @NonNull
  public final ConstraintLayout bficaLevelLayout;

  @NonNull
  public final View bficaLevelMiddle;

  @NonNull
  public final TextView bficaLevelOk;

  @NonNull
  public final AppCompatImageView bficaLevelTick;

  @NonNull
  public final TextView bficaLevelTiltDown;

  @NonNull
  public final View bficaLevelTop;

  @NonNull
  public final TextView bficaNotif;

  @NonNull
  public final ConstraintLayout bficaPrompt;

  @NonNull
  public final TextView bficaPromptGotit;

  @NonNull
  public final TextView bficaPromptText1;

  @NonNull
  public final TextView bficaPromptText2;

  @NonNull
  public final View bficaPromptWindow;

  /**
   * It is not looked up by id like the others. bind assigns it the cast root, so it can never be
   * the cause of the missing-view exception.
   */
  @NonNull
  public final ConstraintLayout bficfCameraLayout;

  /**
   * Only stores references. All validation happens in bind before this runs.
   */
  private BikeFitImageCameraActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull AutofitTextureView bficaCamera, @NonNull AppCompatImageView bficaCameraButton,
      @NonNull AppCompatImageView bficaExitButton, @NonNull AppCompatImageView bficaImage,
      @NonNull View bficaLevel, @NonNull View bficaLevelBottom,
      @NonNull TextView bficaLevelCrouchTiltUp, @NonNull ConstraintLayout bficaLevelLayout,
      @NonNull View bficaLevelMiddle, @NonNull TextView bficaLevelOk,
      @NonNull AppCompatImageView bficaLevelTick, @NonNull TextView bficaLevelTiltDown,
      @NonNull View bficaLevelTop, @NonNull TextView bficaNotif,
      @NonNull ConstraintLayout bficaPrompt, @NonNull TextView bficaPromptGotit,
      @NonNull TextView bficaPromptText1, @NonNull TextView bficaPromptText2,
      @NonNull View bficaPromptWindow, @NonNull ConstraintLayout bficfCameraLayout) {
    this.rootView = rootView;
    this.bficaCamera = bficaCamera;
    this.bficaCameraButton = bficaCameraButton;
    this.bficaExitButton = bficaExitButton;
    this.bficaImage = bficaImage;
    this.bficaLevel = bficaLevel;
    this.bficaLevelBottom = bficaLevelBottom;
    this.bficaLevelCrouchTiltUp = bficaLevelCrouchTiltUp;
    this.bficaLevelLayout = bficaLevelLayout;
    this.bficaLevelMiddle = bficaLevelMiddle;
    this.bficaLevelOk = bficaLevelOk;
    this.bficaLevelTick = bficaLevelTick;
    this.bficaLevelTiltDown = bficaLevelTiltDown;
    this.bficaLevelTop = bficaLevelTop;
    this.bficaNotif = bficaNotif;
    this.bficaPrompt = bficaPrompt;
    this.bficaPromptGotit = bficaPromptGotit;
    this.bficaPromptText1 = bficaPromptText1;
    this.bficaPromptText2 = bficaPromptText2;
    this.bficaPromptWindow = bficaPromptWindow;
    this.bficfCameraLayout = bficfCameraLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BikeFitImageCameraActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and leaves the result unattached. The caller adds getRoot() to a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BikeFitImageCameraActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives the inflater the context to produce matching layout params, while
    // attachment is left to the explicit step below.
    View root = inflater.inflate(R.layout.bike_fit_image_camera_activity, parent, false);
    // When attachToParent is true, parent must be non-null, since it is dereferenced here. The
    // view is added before bind runs, so it stays attached even if bind then throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BikeFitImageCameraActivityBinding bind(@NonNull View rootView) {
    // Lives outside the labeled block so the throw after it can still see the id of the failed
    // lookup.
    int id;
    // A break from any check jumps straight past the return to the exception. Normal completion of
    // the block happens only through the return, so this method never returns null.
    missingId: {
      // Each id is assigned before its lookup. If, for example, bfica_camera and bfica_notif were
      // both missing, the very first check breaks with id = R.id.bfica_camera, and bfica_notif is
      // never reached or reported.
      id = R.id.bfica_camera;
      AutofitTextureView bficaCamera = ViewBindings.findChildViewById(rootView, id);
      if (bficaCamera == null) {
        break missingId;
      }

      id = R.id.bfica_camera_button;
      AppCompatImageView bficaCameraButton = ViewBindings.findChildViewById(rootView, id);
      if (bficaCameraButton == null) {
        break missingId;
      }

      id = R.id.bfica_exit_button;
      AppCompatImageView bficaExitButton = ViewBindings.findChildViewById(rootView, id);
      if (bficaExitButton == null) {
        break missingId;
      }

      id = R.id.bfica_image;
      AppCompatImageView bficaImage = ViewBindings.findChildViewById(rootView, id);
      if (bficaImage == null) {
        break missingId;
      }

      // ViewBindings.findChildViewById looks only among the root's descendants and returns null
      // when nothing with this id is found.
      id = R.id.bfica_level;
      View bficaLevel = ViewBindings.findChildViewById(rootView, id);
      if (bficaLevel == null) {
        break missingId;
      }

      id = R.id.bfica_level_bottom;
      View bficaLevelBottom = ViewBindings.findChildViewById(rootView, id);
      if (bficaLevelBottom == null) {
        break missingId;
      }

      id = R.id.bfica_level_crouch_tilt_up;
      TextView bficaLevelCrouchTiltUp = ViewBindings.findChildViewById(rootView, id);
      if (bficaLevelCrouchTiltUp == null) {
        break missingId;
      }

      id = R.id.bfica_level_layout;
      ConstraintLayout bficaLevelLayout = ViewBindings.findChildViewById(rootView, id);
      if (bficaLevelLayout == null) {
        break missingId;
      }

      id = R.id.bfica_level_middle;
      View bficaLevelMiddle = ViewBindings.findChildViewById(rootView, id);
      if (bficaLevelMiddle == null) {
        break missingId;
      }

      id = R.id.bfica_level_ok;
      TextView bficaLevelOk = ViewBindings.findChildViewById(rootView, id);
      if (bficaLevelOk == null) {
        break missingId;
      }

      id = R.id.bfica_level_tick;
      AppCompatImageView bficaLevelTick = ViewBindings.findChildViewById(rootView, id);
      if (bficaLevelTick == null) {
        break missingId;
      }

      id = R.id.bfica_level_tilt_down;
      TextView bficaLevelTiltDown = ViewBindings.findChildViewById(rootView, id);
      if (bficaLevelTiltDown == null) {
        break missingId;
      }

      id = R.id.bfica_level_top;
      View bficaLevelTop = ViewBindings.findChildViewById(rootView, id);
      if (bficaLevelTop == null) {
        break missingId;
      }

      id = R.id.bfica_notif;
      TextView bficaNotif = ViewBindings.findChildViewById(rootView, id);
      if (bficaNotif == null) {
        break missingId;
      }

      id = R.id.bfica_prompt;
      ConstraintLayout bficaPrompt = ViewBindings.findChildViewById(rootView, id);
      if (bficaPrompt == null) {
        break missingId;
      }

      id = R.id.bfica_prompt_gotit;
      TextView bficaPromptGotit = ViewBindings.findChildViewById(rootView, id);
      if (bficaPromptGotit == null) {
        break missingId;
      }

      id = R.id.bfica_prompt_text1;
      TextView bficaPromptText1 = ViewBindings.findChildViewById(rootView, id);
      if (bficaPromptText1 == null) {
        break missingId;
      }

      id = R.id.bfica_prompt_text2;
      TextView bficaPromptText2 = ViewBindings.findChildViewById(rootView, id);
      if (bficaPromptText2 == null) {
        break missingId;
      }

      // This is the last id-based lookup. After it, the root is reused directly rather than
      // searched for.
      id = R.id.bfica_prompt_window;
      View bficaPromptWindow = ViewBindings.findChildViewById(rootView, id);
      if (bficaPromptWindow == null) {
        break missingId;
      }

      // The camera layout is the root view itself.
      ConstraintLayout bficfCameraLayout = (ConstraintLayout) rootView;

      // The root cast here and the one above act on the same reference. A root that is not a
      // ConstraintLayout throws ClassCastException even when every lookup succeeded.
      return new BikeFitImageCameraActivityBinding((ConstraintLayout) rootView, bficaCamera,
          bficaCameraButton, bficaExitButton, bficaImage, bficaLevel, bficaLevelBottom,
          bficaLevelCrouchTiltUp, bficaLevelLayout, bficaLevelMiddle, bficaLevelOk, bficaLevelTick,
          bficaLevelTiltDown, bficaLevelTop, bficaNotif, bficaPrompt, bficaPromptGotit,
          bficaPromptText1, bficaPromptText2, bficaPromptWindow, bficfCameraLayout);
    }
    // getResourceName turns the failing int id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Reported as NullPointerException, so callers see a failure at bind time instead of a null
    // field later.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
