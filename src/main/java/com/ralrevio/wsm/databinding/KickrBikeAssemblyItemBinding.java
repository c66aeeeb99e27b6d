/*
 * Binds the kickr_bike_assembly_item layout to a typed holder so callers reach its child views
 * through public final fields instead of repeated id lookups. Either inflate overload builds the
 * view tree and hands the root to bind. bind casts the root, looks up every required child by id
 * in a fixed order, and builds the holder only when all of them exist. If any child is absent,
 * bind throws instead of returning a partly filled holder. The root ConstraintLayout is stored
 * twice: as the private rootView returned by getRoot and as kbaiContentLayout.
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
 * Holds one reference for each bound view of an inflated item. bind is the only place that
 * constructs it, and only after every lookup succeeded, so no field of a built instance is null.
 * The fields are final, so a holder stays tied to one view tree; binding another tree needs a new
 * bind call.
 */
public final class KickrBikeAssemblyItemBinding implements ViewBinding {
  /**
   * Returned by getRoot. When built by bind this is the same object as kbaiContentLayout, because
   * both come from the one rootView argument.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Not found by id: bind fills it by casting the root view itself, so kbaiContentLayout and
   * getRoot() always return the same ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout kbaiContentLayout;

  /**
   * The description views come in numbered triples, 1 to 7. Each triple is a TextView, a TextView
   * whose name ends in a letter (A with 1, B with 2, up to G with 7), and a RelativeLayout. bind
   * looks them up triple by triple in that order.
   */
  @NonNull
  public final TextView kbaiDescriptionText1;

  @NonNull
  public final TextView kbaiDescriptionText1A;

  /**
   * Declared as RelativeLayout, so the view with this id must be a RelativeLayout or a subclass.
   * Any other type fails the cast in bind rather than returning null.
   */
  @NonNull
  public final RelativeLayout kbaiDescriptionText1Layout;

  @NonNull
  public final TextView kbaiDescriptionText2;

  @NonNull
  public final TextView kbaiDescriptionText2B;

  @NonNull
  public final RelativeLayout kbaiDescriptionText2Layout;

  @NonNull
  public final TextView kbaiDescriptionText3;

  @NonNull
  public final TextView kbaiDescriptionText3C;

  @NonNull
  public final RelativeLayout kbaiDescriptionText3Layout;

  @NonNull
  public final TextView kbaiDescriptionText4;

  @NonNull
  public final TextView kbaiDescriptionText4D;

  @NonNull
  public final RelativeLayout kbaiDescriptionText4Layout;

  @NonNull
  public final TextView kbaiDescriptionText5;

  @NonNull
  public final TextView kbaiDescriptionText5E;

  @NonNull
  public final RelativeLayout kbaiDescriptionText5Layout;

  @NonNull
  public final TextView kbaiDescriptionText6;

  @NonNull
  public final TextView kbaiDescriptionText6F;

  @NonNull
  public final RelativeLayout kbaiDescriptionText6Layout;

  @NonNull
  public final TextView kbaiDescriptionText7;

  @NonNull
  public final TextView kbaiDescriptionText7G;

  @NonNull
  public final RelativeLayout kbaiDescriptionText7Layout;

  /**
   * Same type as kbaiPictureView but bound from a different id, kbai_image_view, so each field
   * refers to its own view.
   */
  @NonNull
  public final AppCompatImageView kbaiImageView;

  /**
   * A ConstraintLayout nested below the root. Unlike kbaiContentLayout it is found by id, so it is
   * a separate object from getRoot().
   */
  @NonNull
  public final ConstraintLayout kbaiInstructionTextLayout;

  /**
   * A TextView found by the id kbai_pedal_crank_length_text. Like every other child, it is
   * required: bind throws if the id is absent.
   */
  @NonNull
  public final TextView kbaiPedalCrankLengthText;

  /**
   * Looked up before the four pedal note TextViews. If this layout is missing, bind reports its id
   * and never searches for those notes.
   */
  @NonNull
  public final ConstraintLayout kbaiPedalNoteLayout;

  @NonNull
  public final TextView kbaiPedalTextNote1;

  @NonNull
  public final TextView kbaiPedalTextNote2;

  @NonNull
  public final TextView kbaiPedalTextNote3;

  @NonNull
  public final TextView kbaiPedalTextNote4;

  @NonNull
  public final AppCompatImageView kbaiPictureView;

  @NonNull
  public final TextView kbaiTitleText;

  @NonNull
  public final TextView kbaiTopDescriptionPedalHeader;

  @NonNull
  public final TextView kbaiTopDescriptionText1;

  @NonNull
  public final TextView kbaiTopDescriptionText2;

  @NonNull
  public final TextView kbaiTopDescriptionText3;

  /**
   * Typed only as View, so any widget carrying this id satisfies the lookup. This also holds for
   * kbaiTopSpacer.
   */
  @NonNull
  public final View kbaiTopDivider;

  @NonNull
  public final View kbaiTopSpacer;

  /**
   * The last view bind looks up. If it is the only absent view, every earlier lookup has already
   * run before the throw.
   */
  @NonNull
  public final VideoView kbaiVideoView;

  /**
   * Private, so the holder can only be built through bind. Arguments are positional and many share
   * the type TextView, so swapping two in bind's call would still compile but would attach fields
   * to the wrong views. The constructor stores each reference without checking it.
   */
  private KickrBikeAssemblyItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout kbaiContentLayout, @NonNull TextView kbaiDescriptionText1,
      @NonNull TextView kbaiDescriptionText1A, @NonNull RelativeLayout kbaiDescriptionText1Layout,
      @NonNull TextView kbaiDescriptionText2, @NonNull TextView kbaiDescriptionText2B,
      @NonNull RelativeLayout kbaiDescriptionText2Layout, @NonNull TextView kbaiDescriptionText3,
      @NonNull TextView kbaiDescriptionText3C, @NonNull RelativeLayout kbaiDescriptionText3Layout,
      @NonNull TextView kbaiDescriptionText4, @NonNull TextView kbaiDescriptionText4D,
      @NonNull RelativeLayout kbaiDescriptionText4Layout, @NonNull TextView kbaiDescriptionText5,
      @NonNull TextView kbaiDescriptionText5E, @NonNull RelativeLayout kbaiDescriptionText5Layout,
      @NonNull TextView kbaiDescriptionText6, @NonNull TextView kbaiDescriptionText6F,
      @NonNull RelativeLayout kbaiDescriptionText6Layout, @NonNull TextView kbaiDescriptionText7,
      @NonNull TextView kbaiDescriptionText7G, @NonNull RelativeLayout kbaiDescriptionText7Layout,
      @NonNull AppCompatImageView kbaiImageView, @NonNull ConstraintLayout kbaiInstructionTextLayout,
      @NonNull TextView kbaiPedalCrankLengthText, @NonNull ConstraintLayout kbaiPedalNoteLayout,
      @NonNull TextView kbaiPedalTextNote1, @NonNull TextView kbaiPedalTextNote2,
      @NonNull TextView kbaiPedalTextNote3, @NonNull TextView kbaiPedalTextNote4,
      @NonNull AppCompatImageView kbaiPictureView, @NonNull TextView kbaiTitleText,
      @NonNull TextView kbaiTopDescriptionPedalHeader, @NonNull TextView kbaiTopDescriptionText1,
      @NonNull TextView kbaiTopDescriptionText2, @NonNull TextView kbaiTopDescriptionText3,
      @NonNull View kbaiTopDivider, @NonNull View kbaiTopSpacer, @NonNull VideoView kbaiVideoView) {
    this.rootView = rootView;
    this.kbaiContentLayout = kbaiContentLayout;
    this.kbaiDescriptionText1 = kbaiDescriptionText1;
    this.kbaiDescriptionText1A = kbaiDescriptionText1A;
    this.kbaiDescriptionText1Layout = kbaiDescriptionText1Layout;
    this.kbaiDescriptionText2 = kbaiDescriptionText2;
    this.kbaiDescriptionText2B = kbaiDescriptionText2B;
    this.kbaiDescriptionText2Layout = kbaiDescriptionText2Layout;
    this.kbaiDescriptionText3 = kbaiDescriptionText3;
    this.kbaiDescriptionText3C = kbaiDescriptionText3C;
    this.kbaiDescriptionText3Layout = kbaiDescriptionText3Layout;
    this.kbaiDescriptionText4 = kbaiDescriptionText4;
    this.kbaiDescriptionText4D = kbaiDescriptionText4D;
    this.kbaiDescriptionText4Layout = kbaiDescriptionText4Layout;
    this.kbaiDescriptionText5 = kbaiDescriptionText5;
    this.kbaiDescriptionText5E = kbaiDescriptionText5E;
    this.kbaiDescriptionText5Layout = kbaiDescriptionText5Layout;
    this.kbaiDescriptionText6 = kbaiDescriptionText6;
    this.kbaiDescriptionText6F = kbaiDescriptionText6F;
    this.kbaiDescriptionText6Layout = kbaiDescriptionText6Layout;
    this.kbaiDescriptionText7 = kbaiDescriptionText7;
    this.kbaiDescriptionText7G = kbaiDescriptionText7G;
    this.kbaiDescriptionText7Layout = kbaiDescriptionText7Layout;
    this.kbaiImageView = kbaiImageView;
    this.kbaiInstructionTextLayout = kbaiInstructionTextLayout;
    this.kbaiPedalCrankLengthText = kbaiPedalCrankLengthText;
    this.kbaiPedalNoteLayout = kbaiPedalNoteLayout;
    this.kbaiPedalTextNote1 = kbaiPedalTextNote1;
    this.kbaiPedalTextNote2 = kbaiPedalTextNote2;
    this.kbaiPedalTextNote3 = kbaiPedalTextNote3;
    this.kbaiPedalTextNote4 = kbaiPedalTextNote4;
    this.kbaiPictureView = kbaiPictureView;
    this.kbaiTitleText = kbaiTitleText;
    this.kbaiTopDescriptionPedalHeader = kbaiTopDescriptionPedalHeader;
    this.kbaiTopDescriptionText1 = kbaiTopDescriptionText1;
    this.kbaiTopDescriptionText2 = kbaiTopDescriptionText2;
    this.kbaiTopDescriptionText3 = kbaiTopDescriptionText3;
    this.kbaiTopDivider = kbaiTopDivider;
    this.kbaiTopSpacer = kbaiTopSpacer;
    this.kbaiVideoView = kbaiVideoView;
  }

  /**
   * Gives the root of the inflated item. Callers add this view to their hierarchy or return it
   * from an adapter.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent. The root therefore gets no LayoutParams from a container and is not
   * attached anywhere; the caller must add it.
   */
  @NonNull
  public static KickrBikeAssemblyItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because parent.addView is called
   * directly. A null parent with true fails with NullPointerException after inflation.
   */
  @NonNull
  public static KickrBikeAssemblyItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout's own root instead of parent. parent, when
    // given, still supplies LayoutParams. Attaching by hand afterwards keeps the value handed to
    // bind the ConstraintLayout that bind casts.
    View root = inflater.inflate(R.layout.kickr_bike_assembly_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so a missing child throws only after the root has already been
    // added to parent.
    return bind(root);
  }

  /**
   * Wraps an already-inflated tree. This can be a root from inflate or a view a caller inflated or
   * recycled on its own. rootView must be a ConstraintLayout and must contain every id listed
   * below.
   */
  @NonNull
  public static KickrBikeAssemblyItemBinding bind(@NonNull View rootView) {
    // This cast happens before any lookup. A root of another type fails at once with
    // ClassCastException, not with the missing-view exception.
    ConstraintLayout kbaiContentLayout = (ConstraintLayout) rootView;
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    // The block ends in a return, so control reaches the code after it only through a break. Each
    // break leaves id set to the id that was just searched.
    missingId: {
      id = R.id.kbai_description_text1;
      // findChildViewById is generic, and the result is cast to the declared type at this
      // assignment. A view that has the right id but an incompatible type throws
      // ClassCastException here instead of being reported as missing.
      TextView kbaiDescriptionText1 = ViewBindings.findChildViewById(rootView, id);
      if (kbaiDescriptionText1 == null) {
        break missingId;
      }

      id = R.id.kbai_description_text1_a;
      TextView kbaiDescriptionText1A = ViewBindings.findChildViewById(rootView, id);
      if (kbaiDescriptionText1A == null) {
        break missingId;
      }

      id = R.id.kbai_description_text1_layout;
      RelativeLayout kbaiDescriptionText1Layout = ViewBindings.findChildViewById(rootView, id);
      if (kbaiDescriptionText1Layout == null) {
        break missingId;
      }

      id = R.id.kbai_description_text2;
      TextView kbaiDescriptionText2 = ViewBindings.findChildViewById(rootView, id);
      if (kbaiDescriptionText2 == null) {
        break missingId;
      }

      id = R.id.kbai_description_text2_b;
      TextView kbaiDescriptionText2B = ViewBindings.findChildViewById(rootView, id);
      if (kbaiDescriptionText2B == null) {
        break missingId;
      }

      id = R.id.kbai_description_text2_layout;
      RelativeLayout kbaiDescriptionText2Layout = ViewBindings.findChildViewById(rootView, id);
      if (kbaiDescriptionText2Layout == null) {
        break missingId;
      }

      id = R.id.kbai_description_text3;
      TextView kbaiDescriptionText3 = ViewBindings.findChildViewById(rootView, id);
      if (kbaiDescriptionText3 == null) {
        break missingId;
      }

      id = R.id.kbai_description_text3_c;
      TextView kbaiDescriptionText3C = ViewBindings.findChildViewById(rootView, id);
      if (kbaiDescriptionText3C == null) {
        break missingId;
      }

      id = R.id.kbai_description_text3_layout;
      RelativeLayout kbaiDescriptionText3Layout = ViewBindings.findChildViewById(rootView, id);
      if (kbaiDescriptionText3Layout == null) {
        break missingId;
      }

      id = R.id.kbai_description_text4;
      TextView kbaiDescriptionText4 = ViewBindings.findChildViewById(rootView, id);
      if (kbaiDescriptionText4 == null) {
        break missingId;
      }

      id = R.id.kbai_description_text4_d;
      TextView kbaiDescriptionText4D = ViewBindings.findChildViewById(rootView, id);
      if (kbaiDescriptionText4D == null) {
        break missingId;
      }

      id = R.id.kbai_description_text4_layout;
      RelativeLayout kbaiDescriptionText4Layout = ViewBindings.findChildViewById(rootView, id);
      if (kbaiDescriptionText4Layout == null) {
        break missingId;
      }

      id = R.id.kbai_description_text5;
      TextView kbaiDescriptionText5 = ViewBindings.findChildViewById(rootView, id);
      if (kbaiDescriptionText5 == null) {
        break missingId;
      }

      id = R.id.kbai_description_text5_e;
      TextView kbaiDescriptionText5E = ViewBindings.findChildViewById(rootView, id);
      if (kbaiDescriptionText5E == null) {
        break missingId;
      }

      id = R.id.kbai_description_text5_layout;
      RelativeLayout kbaiDescriptionText5Layout = ViewBindings.findChildViewById(rootView, id);
      if (kbaiDescriptionText5Layout == null) {
        break missingId;
      }

      id = R.id.kbai_description_text6;
      TextView kbaiDescriptionText6 = ViewBindings.findChildViewById(rootView, id);
      if (kbaiDescriptionText6 == null) {
        break missingId;
      }

      id = R.id.kbai_description_text6_f;
      TextView kbaiDescriptionText6F = ViewBindings.findChildViewById(rootView, id);
      if (kbaiDescriptionText6F == null) {
        break missingId;
      }

      id = R.id.kbai_description_text6_layout;
      RelativeLayout kbaiDescriptionText6Layout = ViewBindings.findChildViewById(rootView, id);
      if (kbaiDescriptionText6Layout == null) {
        break missingId;
      }

      id = R.id.kbai_description_text7;
      TextView kbaiDescriptionText7 = ViewBindings.findChildViewById(rootView, id);
      if (kbaiDescriptionText7 == null) {
        break missingId;
      }

      id = R.id.kbai_description_text7_g;
      TextView kbaiDescriptionText7G = ViewBindings.findChildViewById(rootView, id);
      if (kbaiDescriptionText7G == null) {
        break missingId;
      }

      id = R.id.kbai_description_text7_layout;
      RelativeLayout kbaiDescriptionText7Layout = ViewBindings.findChildViewById(rootView, id);
      if (kbaiDescriptionText7Layout == null) {
        break missingId;
      }

      // From here the lookups leave the description triples and move on to the remaining single
      // views. Their fixed order, from image view to video view, decides which id is reported when
      // several are missing.
      id = R.id.kbai_image_view;
      AppCompatImageView kbaiImageView = ViewBindings.findChildViewById(rootView, id);
      if (kbaiImageView == null) {
        break missingId;
      }

      id = R.id.kbai_instruction_text_layout;
      ConstraintLayout kbaiInstructionTextLayout = ViewBindings.findChildViewById(rootView, id);
      if (kbaiInstructionTextLayout == null) {
        break missingId;
      }

      id = R.id.kbai_pedal_crank_length_text;
      TextView kbaiPedalCrankLengthText = ViewBindings.findChildViewById(rootView, id);
      if (kbaiPedalCrankLengthText == null) {
        break missingId;
      }

      id = R.id.kbai_pedal_note_layout;
      ConstraintLayout kbaiPedalNoteLayout = ViewBindings.findChildViewById(rootView, id);
      if (kbaiPedalNoteLayout == null) {
        break missingId;
      }

      // Trace: if kbai_pedal_text_note2 is absent, note1 is found, id is set to note2's id, this
      // block's next lookup returns null, and the break skips every later lookup.
      id = R.id.kbai_pedal_text_note1;
      TextView kbaiPedalTextNote1 = ViewBindings.findChildViewById(rootView, id);
      if (kbaiPedalTextNote1 == null) {
        break missingId;
      }

      id = R.id.kbai_pedal_text_note2;
      TextView kbaiPedalTextNote2 = ViewBindings.findChildViewById(rootView, id);
      if (kbaiPedalTextNote2 == null) {
        break missingId;
      }

      id = R.id.kbai_pedal_text_note3;
      TextView kbaiPedalTextNote3 = ViewBindings.findChildViewById(rootView, id);
      if (kbaiPedalTextNote3 == null) {
        break missingId;
      }

      id = R.id.kbai_pedal_text_note4;
      TextView kbaiPedalTextNote4 = ViewBindings.findChildViewById(rootView, id);
      if (kbaiPedalTextNote4 == null) {
        break missingId;
      }

      id = R.id.kbai_picture_view;
      AppCompatImageView kbaiPictureView = ViewBindings.findChildViewById(rootView, id);
      if (kbaiPictureView == null) {
        break missingId;
      }

      id = R.id.kbai_title_text;
      TextView kbaiTitleText = ViewBindings.findChildViewById(rootView, id);
      if (kbaiTitleText == null) {
        break missingId;
      }

      id = R.id.kbai_top_description_pedal_header;
      TextView kbaiTopDescriptionPedalHeader = ViewBindings.findChildViewById(rootView, id);
      if (kbaiTopDescriptionPedalHeader == null) {
        break missingId;
      }

      id = R.id.kbai_top_description_text1;
      TextView kbaiTopDescriptionText1 = ViewBindings.findChildViewById(rootView, id);
      if (kbaiTopDescriptionText1 == null) {
        break missingId;
      }

      id = R.id.kbai_top_description_text2;
      TextView kbaiTopDescriptionText2 = ViewBindings.findChildViewById(rootView, id);
      if (kbaiTopDescriptionText2 == null) {
        break missingId;
      }

      id = R.id.kbai_top_description_text3;
      TextView kbaiTopDescriptionText3 = ViewBindings.findChildViewById(rootView, id);
      if (kbaiTopDescriptionText3 == null) {
        break missingId;
      }

      id = R.id.kbai_top_divider;
      View kbaiTopDivider = ViewBindings.findChildViewById(rootView, id);
      if (kbaiTopDivider == null) {
        break missingId;
      }

      id = R.id.kbai_top_spacer;
      View kbaiTopSpacer = ViewBindings.findChildViewById(rootView, id);
      if (kbaiTopSpacer == null) {
        break missingId;
      }

      id = R.id.kbai_video_view;
      VideoView kbaiVideoView = ViewBindings.findChildViewById(rootView, id);
      if (kbaiVideoView == null) {
        break missingId;
      }

      // Reached only when all lookups returned non-null. rootView is passed both cast as the
      // private root and, through kbaiContentLayout, as the content field.
      return new KickrBikeAssemblyItemBinding((ConstraintLayout) rootView, kbaiContentLayout,
          kbaiDescriptionText1, kbaiDescriptionText1A, kbaiDescriptionText1Layout,
          kbaiDescriptionText2, kbaiDescriptionText2B, kbaiDescriptionText2Layout,
          kbaiDescriptionText3, kbaiDescriptionText3C, kbaiDescriptionText3Layout,
          kbaiDescriptionText4, kbaiDescriptionText4D, kbaiDescriptionText4Layout,
          kbaiDescriptionText5, kbaiDescriptionText5E, kbaiDescriptionText5Layout,
          kbaiDescriptionText6, kbaiDescriptionText6F, kbaiDescriptionText6Layout,
          kbaiDescriptionText7, kbaiDescriptionText7G, kbaiDescriptionText7Layout, kbaiImageView,
          kbaiInstructionTextLayout, kbaiPedalCrankLengthText, kbaiPedalNoteLayout,
          kbaiPedalTextNote1, kbaiPedalTextNote2, kbaiPedalTextNote3, kbaiPedalTextNote4,
          kbaiPictureView, kbaiTitleText, kbaiTopDescriptionPedalHeader, kbaiTopDescriptionText1,
          kbaiTopDescriptionText2, kbaiTopDescriptionText3, kbaiTopDivider, kbaiTopSpacer,
          kbaiVideoView);
    }
    // Converts the numeric id to its full resource name, for example
    // "com.ralrevio.wsm:id/kbai_video_view". The message then names the view in the layout
    // rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is an unchecked NullPointerException, so callers are not forced to handle it.
    // The message ends with the resource name that getResourceName resolved.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
