/*
 * Gives typed access to the views of the assembly step row. Both inflate overloads build
 * R.layout.kickr_rollr_assembly_item and pass its root to bind. bind looks up seventeen child
 * views by ID and hands them, with the root, to the private constructor. Callers that already hold
 * an inflated view can call bind directly. The binding keeps nothing but these final view
 * references. A layout lacking any of the seventeen IDs makes bind throw rather than return a
 * partial binding.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.wsm.R;

/**
 * Holds the views of kickr_rollr_assembly_item, one assembly step: title, media (video, picture or
 * image) and up to four description lines.
 */
public final class KickrRollrAssemblyItemBinding implements ViewBinding {
  /**
   * Kept private and reached through getRoot, as ViewBinding requires; its ConstraintLayout type
   * comes from the cast in bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView kraiDescriptionText1;

  @NonNull
  public final RelativeLayout kraiDescriptionText1Layout;

  @NonNull
  public final TextView kraiDescriptionText2;

  @NonNull
  public final RelativeLayout kraiDescriptionText2Layout;

  @NonNull
  public final TextView kraiDescriptionText3;

  @NonNull
  public final RelativeLayout kraiDescriptionText3Layout;

  @NonNull
  public final TextView kraiDescriptionText4;

  @NonNull
  public final RelativeLayout kraiDescriptionText4Layout;

  @NonNull
  public final TextView kraiDisclaimerText;

  @NonNull
  public final AppCompatImageView kraiImageView;

  @NonNull
  public final ConstraintLayout kraiInstructionTextLayout;

  @NonNull
  public final AppCompatImageView kraiPictureView;

  @NonNull
  public final TextView kraiTitleText;

  @NonNull
  public final TextView kraiTopDescriptionText;

  @NonNull
  public final View kraiTopDivider;

  @NonNull
  public final View kraiTopSpacer;

  @NonNull
  public final VideoView kraiVideoView;

  /**
   * Private, so bind is the only way to get an instance, and every instance holds all seventeen
   * views; the arguments are stored as given.
   */
  private KickrRollrAssemblyItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView kraiDescriptionText1,
      @NonNull RelativeLayout kraiDescriptionText1Layout,
      @NonNull TextView kraiDescriptionText2,
      @NonNull RelativeLayout kraiDescriptionText2Layout,
      @NonNull TextView kraiDescriptionText3,
      @NonNull RelativeLayout kraiDescriptionText3Layout,
      @NonNull TextView kraiDescriptionText4,
      @NonNull RelativeLayout kraiDescriptionText4Layout,
      @NonNull TextView kraiDisclaimerText,
      @NonNull AppCompatImageView kraiImageView,
      @NonNull ConstraintLayout kraiInstructionTextLayout,
      @NonNull AppCompatImageView kraiPictureView,
      @NonNull TextView kraiTitleText,
      @NonNull TextView kraiTopDescriptionText,
      @NonNull View kraiTopDivider,
      @NonNull View kraiTopSpacer,
      @NonNull VideoView kraiVideoView) {
    this.rootView = rootView;
    this.kraiDescriptionText1 = kraiDescriptionText1;
    this.kraiDescriptionText1Layout = kraiDescriptionText1Layout;
    this.kraiDescriptionText2 = kraiDescriptionText2;
    this.kraiDescriptionText2Layout = kraiDescriptionText2Layout;
    this.kraiDescriptionText3 = kraiDescriptionText3;
    this.kraiDescriptionText3Layout = kraiDescriptionText3Layout;
    this.kraiDescriptionText4 = kraiDescriptionText4;
    this.kraiDescriptionText4Layout = kraiDescriptionText4Layout;
    this.kraiDisclaimerText = kraiDisclaimerText;
    this.kraiImageView = kraiImageView;
    this.kraiInstructionTextLayout = kraiInstructionTextLayout;
    this.kraiPictureView = kraiPictureView;
    this.kraiTitleText = kraiTitleText;
    this.kraiTopDescriptionText = kraiTopDescriptionText;
    this.kraiTopDivider = kraiTopDivider;
    this.kraiTopSpacer = kraiTopSpacer;
    this.kraiVideoView = kraiVideoView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KickrRollrAssemblyItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KickrRollrAssemblyItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the root gets layout params resolved against it. Attaching is left
    // false so the root view itself, not the parent, is returned and handed to bind.
    View root = inflater.inflate(R.layout.kickr_rollr_assembly_item, parent, false);
    // attachToParent true needs a non-null parent, since addView is then called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KickrRollrAssemblyItemBinding bind(@NonNull View rootView) {
    // On the first missing view the block is left with id holding that view's ID.
    int id;
    // The IDs are checked in the order below and the first absent one is reported. If both
    // krai_title_text and krai_video_view are missing, the error names krai_title_text, because it
    // is checked first.
    missingId: {
      id = R.id.krai_description_text1;
      TextView kraiDescriptionText1 = ViewBindings.findChildViewById(rootView, id);
      if (kraiDescriptionText1 == null) {
        break missingId;
      }

      id = R.id.krai_description_text1_layout;
      RelativeLayout kraiDescriptionText1Layout = ViewBindings.findChildViewById(rootView, id);
      if (kraiDescriptionText1Layout == null) {
        break missingId;
      }

      id = R.id.krai_description_text2;
      TextView kraiDescriptionText2 = ViewBindings.findChildViewById(rootView, id);
      if (kraiDescriptionText2 == null) {
        break missingId;
      }

      id = R.id.krai_description_text2_layout;
      RelativeLayout kraiDescriptionText2Layout = ViewBindings.findChildViewById(rootView, id);
      if (kraiDescriptionText2Layout == null) {
        break missingId;
      }

      id = R.id.krai_description_text3;
      TextView kraiDescriptionText3 = ViewBindings.findChildViewById(rootView, id);
      if (kraiDescriptionText3 == null) {
        break missingId;
      }

      id = R.id.krai_description_text3_layout;
      RelativeLayout kraiDescriptionText3Layout = ViewBindings.findChildViewById(rootView, id);
      if (kraiDescriptionText3Layout == null) {
        break missingId;
      }

      id = R.id.krai_description_text4;
      TextView kraiDescriptionText4 = ViewBindings.findChildViewById(rootView, id);
      if (kraiDescriptionText4 == null) {
        break missingId;
      }

      id = R.id.krai_description_text4_layout;
      RelativeLayout kraiDescriptionText4Layout = ViewBindings.findChildViewById(rootView, id);
      if (kraiDescriptionText4Layout == null) {
        break missingId;
      }

      id = R.id.krai_disclaimer_text;
      TextView kraiDisclaimerText = ViewBindings.findChildViewById(rootView, id);
      if (kraiDisclaimerText == null) {
        break missingId;
      }

      id = R.id.krai_image_view;
      AppCompatImageView kraiImageView = ViewBindings.findChildViewById(rootView, id);
      if (kraiImageView == null) {
        break missingId;
      }

      id = R.id.krai_instruction_text_layout;
      ConstraintLayout kraiInstructionTextLayout = ViewBindings.findChildViewById(rootView, id);
      if (kraiInstructionTextLayout == null) {
        break missingId;
      }

      id = R.id.krai_picture_view;
      AppCompatImageView kraiPictureView = ViewBindings.findChildViewById(rootView, id);
      if (kraiPictureView == null) {
        break missingId;
      }

      id = R.id.krai_title_text;
      TextView kraiTitleText = ViewBindings.findChildViewById(rootView, id);
      if (kraiTitleText == null) {
        break missingId;
      }

      id = R.id.krai_top_description_text;
      TextView kraiTopDescriptionText = ViewBindings.findChildViewById(rootView, id);
      if (kraiTopDescriptionText == null) {
        break missingId;
      }

      id = R.id.krai_top_divider;
      View kraiTopDivider = ViewBindings.findChildViewById(rootView, id);
      if (kraiTopDivider == null) {
        break missingId;
      }

      id = R.id.krai_top_spacer;
      View kraiTopSpacer = ViewBindings.findChildViewById(rootView, id);
      if (kraiTopSpacer == null) {
        break missingId;
      }

      id = R.id.krai_video_view;
      VideoView kraiVideoView = ViewBindings.findChildViewById(rootView, id);
      if (kraiVideoView == null) {
        break missingId;
      }

      // Reached only when all seventeen lookups succeeded. The cast throws ClassCastException if
      // the layout's root is not a ConstraintLayout.
      return new KickrRollrAssemblyItemBinding((ConstraintLayout) rootView, kraiDescriptionText1, kraiDescriptionText1Layout, kraiDescriptionText2, kraiDescriptionText2Layout, kraiDescriptionText3, kraiDescriptionText3Layout, kraiDescriptionText4, kraiDescriptionText4Layout, kraiDisclaimerText, kraiImageView, kraiInstructionTextLayout, kraiPictureView, kraiTitleText, kraiTopDescriptionText, kraiTopDivider, kraiTopSpacer, kraiVideoView);
    }
    // getResourceName gives the full package:type/entry name, so the message reads like "Missing
    // required view with ID: com.ralrevio.wsm:id/krai_video_view". An ID unknown to the resources
    // makes it throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
