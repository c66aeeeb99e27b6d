/*
 * Binds the views of one inflated layout resource to typed final fields so callers can reach each
 * child without repeated lookups. A caller either inflates the layout through one of the inflate
 * overloads, which both end in bind, or passes an already inflated view straight to bind. bind
 * resolves each child by resource ID under the given root, and it calls the private constructor
 * only if every lookup succeeds; the constructor copies the found views into the fields. getRoot
 * then hands back the root those lookups ran against. The binding holds view references only and
 * keeps no other state, so each call to bind or inflate yields a new, independent instance.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.chip.Chip;
import com.ralrevio.wsm.R;
import com.ralrevio.wsm.ui.view.UIChipGroup;
import com.ralrevio.wsm.ui.view.UIItemHeader;

/**
 * Implements ViewBinding, so getRoot is the one method generic code can rely on; all other access
 * goes through the public final fields, which are set once in the constructor and never
 * reassigned.
 */
public final class UiKickrBikeCassetteLayoutBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which narrows the return type to ConstraintLayout.
   * bind casts the passed view to that type, so a root of another class makes bind throw
   * ClassCastException, but only after all child lookups have succeeded.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Child container found by the uikbcl_cassette_custom ID. Like every public field here, it is
   * non-null once construction finishes, because bind builds nothing unless each lookup found a
   * view.
   */
  @NonNull
  public final ConstraintLayout uikbclCassetteCustom;

  @NonNull
  public final TextView uikbclCassetteDesc;

  /**
   * First of twelve EditText fields, one per named position from smallest through twelfth. Fields
   * are declared in alphabetical order of their names, not in position order, so eighth and
   * eleventh come before fifth. Each has a TextView partner with the matching Text name declared
   * further down.
   */
  @NonNull
  public final EditText uikbclCassetteEditEighth;

  @NonNull
  public final EditText uikbclCassetteEditEleventh;

  @NonNull
  public final EditText uikbclCassetteEditFifth;

  @NonNull
  public final EditText uikbclCassetteEditFourth;

  @NonNull
  public final EditText uikbclCassetteEditNinth;

  @NonNull
  public final EditText uikbclCassetteEditSecond;

  @NonNull
  public final EditText uikbclCassetteEditSeventh;

  @NonNull
  public final EditText uikbclCassetteEditSixth;

  @NonNull
  public final EditText uikbclCassetteEditSmallest;

  @NonNull
  public final EditText uikbclCassetteEditTenth;

  @NonNull
  public final EditText uikbclCassetteEditThird;

  @NonNull
  public final EditText uikbclCassetteEditTwelfth;

  /**
   * A Guideline is a ConstraintLayout helper that draws nothing and only positions siblings, but
   * it still needs an ID match. A layout without it fails bind like any other missing child.
   */
  @NonNull
  public final Guideline uikbclCassetteGuide;

  /**
   * The view found under this ID must be an AppCompatImageView or a subclass, or the typed
   * assignment in bind throws ClassCastException.
   */
  @NonNull
  public final AppCompatImageView uikbclCassetteImage;

  /**
   * The four numCogs chips, numbered 9 through 12 in their names, are declared with 9 last because
   * the names sort as text, and there 10, 11 and 12 come before 9.
   */
  @NonNull
  public final Chip uikbclCassetteNumCogs10;

  @NonNull
  public final Chip uikbclCassetteNumCogs11;

  @NonNull
  public final Chip uikbclCassetteNumCogs12;

  @NonNull
  public final Chip uikbclCassetteNumCogs9;

  /**
   * UIChipGroup bound alongside the numCogs chips. The binding stores the reference only and
   * attaches no listeners, so any selection behaviour comes from that class and from callers.
   */
  @NonNull
  public final UIChipGroup uikbclCassetteNumCogsOptions;

  /**
   * First of sixteen range chips lettered A to P. range_p sits after range_options in both field
   * and lookup order because options sorts before p, so code that walks the chips in letter order
   * must not assume they are declared next to each other.
   */
  @NonNull
  public final Chip uikbclCassetteRangeA;

  @NonNull
  public final Chip uikbclCassetteRangeB;

  @NonNull
  public final Chip uikbclCassetteRangeC;

  @NonNull
  public final Chip uikbclCassetteRangeD;

  @NonNull
  public final Chip uikbclCassetteRangeE;

  @NonNull
  public final Chip uikbclCassetteRangeF;

  @NonNull
  public final Chip uikbclCassetteRangeG;

  @NonNull
  public final Chip uikbclCassetteRangeH;

  @NonNull
  public final Chip uikbclCassetteRangeI;

  @NonNull
  public final Chip uikbclCassetteRangeJ;

  @NonNull
  public final Chip uikbclCassetteRangeK;

  @NonNull
  public final Chip uikbclCassetteRangeL;

  @NonNull
  public final Chip uikbclCassetteRangeM;

  @NonNull
  public final Chip uikbclCassetteRangeN;

  @NonNull
  public final Chip uikbclCassetteRangeO;

  /**
   * Second UIChipGroup, bound next to the lettered range chips; like the numCogs group, it
   * receives no configuration here.
   */
  @NonNull
  public final UIChipGroup uikbclCassetteRangeOptions;

  @NonNull
  public final Chip uikbclCassetteRangeP;

  /**
   * First of fourteen TextView fields with Text in their names. Twelve match the EditText
   * positions one to one, and the other two carry the numcogs and range names also used by the
   * chip groups.
   */
  @NonNull
  public final TextView uikbclCassetteTextEighth;

  @NonNull
  public final TextView uikbclCassetteTextEleventh;

  @NonNull
  public final TextView uikbclCassetteTextFifth;

  @NonNull
  public final TextView uikbclCassetteTextFourth;

  @NonNull
  public final TextView uikbclCassetteTextNinth;

  @NonNull
  public final TextView uikbclCassetteTextNumcogs;

  @NonNull
  public final TextView uikbclCassetteTextRange;

  @NonNull
  public final TextView uikbclCassetteTextSecond;

  @NonNull
  public final TextView uikbclCassetteTextSeventh;

  @NonNull
  public final TextView uikbclCassetteTextSixth;

  @NonNull
  public final TextView uikbclCassetteTextSmallest;

  @NonNull
  public final TextView uikbclCassetteTextTenth;

  @NonNull
  public final TextView uikbclCassetteTextThird;

  @NonNull
  public final TextView uikbclCassetteTextTwelfth;

  /**
   * Two title views of different types, a plain TextView here and a UIItemHeader below. Both are
   * required, so removing either from the layout makes bind throw.
   */
  @NonNull
  public final TextView uikbclCassetteTitle;

  @NonNull
  public final UIItemHeader uikbclCassetteTitle2;

  /**
   * Found by ID beneath the root, unlike rootView, which is the view passed to bind itself; the
   * two must not be confused when adding children or reading layout params.
   */
  @NonNull
  public final ConstraintLayout uikbclTopLayout;

  /**
   * Private so that instances come only from bind, which guarantees every argument was found. It
   * performs no checks of its own. The argument order must match the call in bind exactly, because
   * many parameters share a type, and a swap would compile yet bind the wrong view.
   */
  private UiKickrBikeCassetteLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout uikbclCassetteCustom, @NonNull TextView uikbclCassetteDesc,
      @NonNull EditText uikbclCassetteEditEighth, @NonNull EditText uikbclCassetteEditEleventh,
      @NonNull EditText uikbclCassetteEditFifth, @NonNull EditText uikbclCassetteEditFourth,
      @NonNull EditText uikbclCassetteEditNinth, @NonNull EditText uikbclCassetteEditSecond,
      @NonNull EditText uikbclCassetteEditSeventh, @NonNull EditText uikbclCassetteEditSixth,
      @NonNull EditText uikbclCassetteEditSmallest, @NonNull EditText uikbclCassetteEditTenth,
      @NonNull EditText uikbclCassetteEditThird, @NonNull EditText uikbclCassetteEditTwelfth,
      @NonNull Guideline uikbclCassetteGuide, @NonNull AppCompatImageView uikbclCassetteImage,
      @NonNull Chip uikbclCassetteNumCogs10, @NonNull Chip uikbclCassetteNumCogs11,
      @NonNull Chip uikbclCassetteNumCogs12, @NonNull Chip uikbclCassetteNumCogs9,
      @NonNull UIChipGroup uikbclCassetteNumCogsOptions, @NonNull Chip uikbclCassetteRangeA,
      @NonNull Chip uikbclCassetteRangeB, @NonNull Chip uikbclCassetteRangeC,
      @NonNull Chip uikbclCassetteRangeD, @NonNull Chip uikbclCassetteRangeE,
      @NonNull Chip uikbclCassetteRangeF, @NonNull Chip uikbclCassetteRangeG,
      @NonNull Chip uikbclCassetteRangeH, @NonNull Chip uikbclCassetteRangeI,
      @NonNull Chip uikbclCassetteRangeJ, @NonNull Chip uikbclCassetteRangeK,
      @NonNull Chip uikbclCassetteRangeL, @NonNull Chip uikbclCassetteRangeM,
      @NonNull Chip uikbclCassetteRangeN, @NonNull Chip uikbclCassetteRangeO,
      @NonNull UIChipGroup uikbclCassetteRangeOptions, @NonNull Chip uikbclCassetteRangeP,
      @NonNull TextView uikbclCassetteTextEighth, @NonNull TextView uikbclCassetteTextEleventh,
      @NonNull TextView uikbclCassetteTextFifth, @NonNull TextView uikbclCassetteTextFourth,
      @NonNull TextView uikbclCassetteTextNinth, @NonNull TextView uikbclCassetteTextNumcogs,
      @NonNull TextView uikbclCassetteTextRange, @NonNull TextView uikbclCassetteTextSecond,
      @NonNull TextView uikbclCassetteTextSeventh, @NonNull TextView uikbclCassetteTextSixth,
      @NonNull TextView uikbclCassetteTextSmallest, @NonNull TextView uikbclCassetteTextTenth,
      @NonNull TextView uikbclCassetteTextThird, @NonNull TextView uikbclCassetteTextTwelfth,
      @NonNull TextView uikbclCassetteTitle, @NonNull UIItemHeader uikbclCassetteTitle2,
      @NonNull ConstraintLayout uikbclTopLayout) {
    // Plain reference copies. The views stay part of their hierarchy, and holding the binding
    // keeps all of them reachable for as long as the binding lives.
    this.rootView = rootView;
    this.uikbclCassetteCustom = uikbclCassetteCustom;
    this.uikbclCassetteDesc = uikbclCassetteDesc;
    this.uikbclCassetteEditEighth = uikbclCassetteEditEighth;
    this.uikbclCassetteEditEleventh = uikbclCassetteEditEleventh;
    this.uikbclCassetteEditFifth = uikbclCassetteEditFifth;
    this.uikbclCassetteEditFourth = uikbclCassetteEditFourth;
    this.uikbclCassetteEditNinth = uikbclCassetteEditNinth;
    this.uikbclCassetteEditSecond = uikbclCassetteEditSecond;
    this.uikbclCassetteEditSeventh = uikbclCassetteEditSeventh;
    this.uikbclCassetteEditSixth = uikbclCassetteEditSixth;
    this.uikbclCassetteEditSmallest = uikbclCassetteEditSmallest;
    this.uikbclCassetteEditTenth = uikbclCassetteEditTenth;
    this.uikbclCassetteEditThird = uikbclCassetteEditThird;
    this.uikbclCassetteEditTwelfth = uikbclCassetteEditTwelfth;
    this.uikbclCassetteGuide = uikbclCassetteGuide;
    this.uikbclCassetteImage = uikbclCassetteImage;
    this.uikbclCassetteNumCogs10 = uikbclCassetteNumCogs10;
    this.uikbclCassetteNumCogs11 = uikbclCassetteNumCogs11;
    this.uikbclCassetteNumCogs12 = uikbclCassetteNumCogs12;
    this.uikbclCassetteNumCogs9 = uikbclCassetteNumCogs9;
    this.uikbclCassetteNumCogsOptions = uikbclCassetteNumCogsOptions;
    this.uikbclCassetteRangeA = uikbclCassetteRangeA;
    this.uikbclCassetteRangeB = uikbclCassetteRangeB;
    this.uikbclCassetteRangeC = uikbclCassetteRangeC;
    this.uikbclCassetteRangeD = uikbclCassetteRangeD;
    this.uikbclCassetteRangeE = uikbclCassetteRangeE;
    this.uikbclCassetteRangeF = uikbclCassetteRangeF;
    this.uikbclCassetteRangeG = uikbclCassetteRangeG;
    this.uikbclCassetteRangeH = uikbclCassetteRangeH;
    this.uikbclCassetteRangeI = uikbclCassetteRangeI;
    this.uikbclCassetteRangeJ = uikbclCassetteRangeJ;
    this.uikbclCassetteRangeK = uikbclCassetteRangeK;
    this.uikbclCassetteRangeL = uikbclCassetteRangeL;
    this.uikbclCassetteRangeM = uikbclCassetteRangeM;
    this.uikbclCassetteRangeN = uikbclCassetteRangeN;
    this.uikbclCassetteRangeO = uikbclCassetteRangeO;
    this.uikbclCassetteRangeOptions = uikbclCassetteRangeOptions;
    this.uikbclCassetteRangeP = uikbclCassetteRangeP;
    this.uikbclCassetteTextEighth = uikbclCassetteTextEighth;
    this.uikbclCassetteTextEleventh = uikbclCassetteTextEleventh;
    this.uikbclCassetteTextFifth = uikbclCassetteTextFifth;
    this.uikbclCassetteTextFourth = uikbclCassetteTextFourth;
    this.uikbclCassetteTextNinth = uikbclCassetteTextNinth;
    this.uikbclCassetteTextNumcogs = uikbclCassetteTextNumcogs;
    this.uikbclCassetteTextRange = uikbclCassetteTextRange;
    this.uikbclCassetteTextSecond = uikbclCassetteTextSecond;
    this.uikbclCassetteTextSeventh = uikbclCassetteTextSeventh;
    this.uikbclCassetteTextSixth = uikbclCassetteTextSixth;
    this.uikbclCassetteTextSmallest = uikbclCassetteTextSmallest;
    this.uikbclCassetteTextTenth = uikbclCassetteTextTenth;
    this.uikbclCassetteTextThird = uikbclCassetteTextThird;
    this.uikbclCassetteTextTwelfth = uikbclCassetteTextTwelfth;
    this.uikbclCassetteTitle = uikbclCassetteTitle;
    this.uikbclCassetteTitle2 = uikbclCassetteTitle2;
    this.uikbclTopLayout = uikbclTopLayout;
  }

  /**
   * Returns the same view bind received, typed as ConstraintLayout. After inflate with
   * attachToParent true, this is the newly inflated child, not the parent it was added to.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience overload for callers with no container yet.
   */
  @NonNull
  public static UiKickrBikeCassetteLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with attach false is the one combination that needs no parent. Layout
    // parameters declared on the layout's root element are then not resolved against any
    // container, and the caller must attach the returned root itself.
    return inflate(inflater, null, false);
  }

  /**
   * The parent argument plays two roles: it is the source of layout parameters during inflation
   * and the target of addView. attachToParent decides only the second role.
   */
  @NonNull
  public static UiKickrBikeCassetteLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false for attach while still giving the parent lets LayoutInflater build layout
    // parameters from that parent yet return the inflated view itself. With true it would return
    // the parent, and bind would then search and cast the wrong view.
    View root = inflater.inflate(R.layout.ui_kickr_bike_cassette_layout, parent, false);
    // Attaching happens here instead, after inflation. parent must be non-null whenever
    // attachToParent is true; otherwise addView is called on null and throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // The new root goes through the same lookup path as any caller-supplied view, so a layout
    // missing a required ID fails here too.
    return bind(root);
  }

  /**
   * Accepts a view already inflated from this layout and never inflates anything itself. The
   * returned binding refers only to views inside that one tree.
   */
  @NonNull
  public static UiKickrBikeCassetteLayoutBinding bind(@NonNull View rootView) {
    // Each required child view is looked up in turn; the first missing one ends the
    // lookup and its resource name is reported.
    int id;
    // The labeled block lets each failed lookup skip the constructor call with a single break
    // while id still holds the failing ID. Leaving the block through a break is the only path to
    // the throw below, since the block otherwise ends in a return.
    missingId: {
      // Lookups follow resource names sorted as text, so if several views are missing, the one
      // reported is the first in this order, not the first in the layout. Example: with both
      // uikbcl_cassette_desc and uikbcl_top_layout absent, desc fails at the second check and
      // top_layout is never tried.
      id = R.id.uikbcl_cassette_custom;
      // The generic return type is inferred from the assignment, so a view with the right ID but
      // an incompatible class raises ClassCastException here rather than the missing-view error.
      ConstraintLayout uikbclCassetteCustom = ViewBindings.findChildViewById(rootView, id);
      if (uikbclCassetteCustom == null) {
        break missingId;
      }

      id = R.id.uikbcl_cassette_desc;
      TextView uikbclCassetteDesc = ViewBindings.findChildViewById(rootView, id);
      if (uikbclCassetteDesc == null) {
        break missingId;
      }

      id = R.id.uikbcl_cassette_edit_eighth;
      EditText uikbclCassetteEditEighth = ViewBindings.findChildViewById(rootView, id);
      if (uikbclCassetteEditEighth == null) {
        break missingId;
      }

      id = R.id.uikbcl_cassette_edit_eleventh;
      EditText uikbclCassetteEditEleventh = ViewBindings.findChildViewById(rootView, id);
      if (uikbclCassetteEditEleventh == null) {
        break missingId;
      }

      id = R.id.uikbcl_cassette_edit_fifth;
      EditText uikbclCassetteEditFifth = ViewBindings.findChildViewById(rootView, id);
      if (uikbclCassetteEditFifth == null) {
        break missingId;
      }

      id = R.id.uikbcl_cassette_edit_fourth;
      EditText uikbclCassetteEditFourth = ViewBindings.findChildViewById(rootView, id);
      if (uikbclCassetteEditFourth == null) {
        break missingId;
      }

      id = R.id.uikbcl_cassette_edit_ninth;
      EditText uikbclCassetteEditNinth = ViewBindings.findChildViewById(rootView, id);
      if (uikbclCassetteEditNinth == null) {
        break missingId;
      }

      id = R.id.uikbcl_cassette_edit_second;
      EditText uikbclCassetteEditSecond = ViewBindings.findChildViewById(rootView, id);
      if (uikbclCassetteEditSecond == null) {
        break missingId;
      }

      id = R.id.uikbcl_cassette_edit_seventh;
      EditText uikbclCassetteEditSeventh = ViewBindings.findChildViewById(rootView, id);
      if (uikbclCassetteEditSeventh == null) {
        break missingId;
      }

      id = R.id.uikbcl_cassette_edit_sixth;
      EditText uikbclCassetteEditSixth = ViewBindings.findChildViewById(rootView, id);
      if (uikbclCassetteEditSixth == null) {
        break missingId;
      }

      id = R.id.uikbcl_cassette_edit_smallest;
      EditText uikbclCassetteEditSmallest = ViewBindings.findChildViewById(rootView, id);
      if (uikbclCassetteEditSmallest == null) {
        break missingId;
      }

      id = R.id.uikbcl_cassette_edit_tenth;
      EditText uikbclCassetteEditTenth = ViewBindings.findChildViewById(rootView, id);
      if (uikbclCassetteEditTenth == null) {
        break missingId;
      }

      id = R.id.uikbcl_cassette_edit_third;
      EditText uikbclCassetteEditThird = ViewBindings.findChildViewById(rootView, id);
      if (uikbclCassetteEditThird == null) {
        break missingId;
      }

      id = R.id.uikbcl_cassette_edit_twelfth;
      EditText uikbclCassetteEditTwelfth = ViewBindings.findChildViewById(rootView, id);
      if (uikbclCassetteEditTwelfth == null) {
        break missingId;
      }

      id = R.id.uikbcl_cassette_guide;
      Guideline uikbclCassetteGuide = ViewBindings.findChildViewById(rootView, id);
      if (uikbclCassetteGuide == null) {
        break missingId;
      }

      id = R.id.uikbcl_cassette_image;
      AppCompatImageView uikbclCassetteImage = ViewBindings.findChildViewById(rootView, id);
      if (uikbclCassetteImage == null) {
        break missingId;
      }

      id = R.id.uikbcl_cassette_numCogs_10;
      Chip uikbclCassetteNumCogs10 = ViewBindings.findChildViewById(rootView, id);
      if (uikbclCassetteNumCogs10 == null) {
        break missingId;
      }

      id = R.id.uikbcl_cassette_numCogs_11;
      Chip uikbclCassetteNumCogs11 = ViewBindings.findChildViewById(rootView, id);
      if (uikbclCassetteNumCogs11 == null) {
        break missingId;
      }

      id = R.id.uikbcl_cassette_numCogs_12;
      Chip uikbclCassetteNumCogs12 = ViewBindings.findChildViewById(rootView, id);
      if (uikbclCassetteNumCogs12 == null) {
        break missingId;
      }

      id = R.id.uikbcl_cassette_numCogs_9;
      Chip uikbclCassetteNumCogs9 = ViewBindings.findChildViewById(rootView, id);
      if (uikbclCassetteNumCogs9 == null) {
        break missingId;
      }

      id = R.id.uikbcl_cassette_numCogs_options;
      UIChipGroup uikbclCassetteNumCogsOptions = ViewBindings.findChildViewById(rootView, id);
      if (uikbclCassetteNumCogsOptions == null) {
        break missingId;
      }

      id = R.id.uikbcl_cassette_range_a;
      Chip uikbclCassetteRangeA = ViewBindings.findChildViewById(rootView, id);
      if (uikbclCassetteRangeA == null) {
        break missingId;
      }

      id = R.id.uikbcl_cassette_range_b;
      Chip uikbclCassetteRangeB = ViewBindings.findChildViewById(rootView, id);
      if (uikbclCassetteRangeB == null) {
        break missingId;
      }

      id = R.id.uikbcl_cassette_range_c;
      Chip uikbclCassetteRangeC = ViewBindings.findChildViewById(rootView, id);
      if (uikbclCassetteRangeC == null) {
        break missingId;
      }

      id = R.id.uikbcl_cassette_range_d;
      Chip uikbclCassetteRangeD = ViewBindings.findChildViewById(rootView, id);
      if (uikbclCassetteRangeD == null) {
        break missingId;
      }

      id = R.id.uikbcl_cassette_range_e;
      Chip uikbclCassetteRangeE = ViewBindings.findChildViewById(rootView, id);
      if (uikbclCassetteRangeE == null) {
        break missingId;
      }

      id = R.id.uikbcl_cassette_range_f;
      Chip uikbclCassetteRangeF = ViewBindings.findChildViewById(rootView, id);
      if (uikbclCassetteRangeF == null) {
        break missingId;
      }

      id = R.id.uikbcl_cassette_range_g;
      Chip uikbclCassetteRangeG = ViewBindings.findChildViewById(rootView, id);
      if (uikbclCassetteRangeG == null) {
        break missingId;
      }

      id = R.id.uikbcl_cassette_range_h;
      Chip uikbclCassetteRangeH = ViewBindings.findChildViewById(rootView, id);
      if (uikbclCassetteRangeH == null) {
        break missingId;
      }

      id = R.id.uikbcl_cassette_range_i;
      Chip uikbclCassetteRangeI = ViewBindings.findChildViewById(rootView, id);
      if (uikbclCassetteRangeI == null) {
        break missingId;
      }

      id = R.id.uikbcl_cassette_range_j;
      Chip uikbclCassetteRangeJ = ViewBindings.findChildViewById(rootView, id);
      if (uikbclCassetteRangeJ == null) {
        break missingId;
      }

      id = R.id.uikbcl_cassette_range_k;
      Chip uikbclCassetteRangeK = ViewBindings.findChildViewById(rootView, id);
      if (uikbclCassetteRangeK == null) {
        break missingId;
      }

      id = R.id.uikbcl_cassette_range_l;
      Chip uikbclCassetteRangeL = ViewBindings.findChildViewById(rootView, id);
      if (uikbclCassetteRangeL == null) {
        break missingId;
      }

      id = R.id.uikbcl_cassette_range_m;
      Chip uikbclCassetteRangeM = ViewBindings.findChildViewById(rootView, id);
      if (uikbclCassetteRangeM == null) {
        break missingId;
      }

      id = R.id.uikbcl_cassette_range_n;
      Chip uikbclCassetteRangeN = ViewBindings.findChildViewById(rootView, id);
      if (uikbclCassetteRangeN == null) {
        break missingId;
      }

      id = R.id.uikbcl_cassette_range_o;
      Chip uikbclCassetteRangeO = ViewBindings.findChildViewById(rootView, id);
      if (uikbclCassetteRangeO == null) {
        break missingId;
      }

      id = R.id.uikbcl_cassette_range_options;
      UIChipGroup uikbclCassetteRangeOptions = ViewBindings.findChildViewById(rootView, id);
      if (uikbclCassetteRangeOptions == null) {
        break missingId;
      }

      // Checked after range_options for the same sorting reason, so a layout missing both
      // range_options and range_p reports range_options.
      id = R.id.uikbcl_cassette_range_p;
      Chip uikbclCassetteRangeP = ViewBindings.findChildViewById(rootView, id);
      if (uikbclCassetteRangeP == null) {
        break missingId;
      }

      id = R.id.uikbcl_cassette_text_eighth;
      TextView uikbclCassetteTextEighth = ViewBindings.findChildViewById(rootView, id);
      if (uikbclCassetteTextEighth == null) {
        break missingId;
      }

      id = R.id.uikbcl_cassette_text_eleventh;
      TextView uikbclCassetteTextEleventh = ViewBindings.findChildViewById(rootView, id);
      if (uikbclCassetteTextEleventh == null) {
        break missingId;
      }

      id = R.id.uikbcl_cassette_text_fifth;
      TextView uikbclCassetteTextFifth = ViewBindings.findChildViewById(rootView, id);
      if (uikbclCassetteTextFifth == null) {
        break missingId;
      }

      id = R.id.uikbcl_cassette_text_fourth;
      TextView uikbclCassetteTextFourth = ViewBindings.findChildViewById(rootView, id);
      if (uikbclCassetteTextFourth == null) {
        break missingId;
      }

      id = R.id.uikbcl_cassette_text_ninth;
      TextView uikbclCassetteTextNinth = ViewBindings.findChildViewById(rootView, id);
      if (uikbclCassetteTextNinth == null) {
        break missingId;
      }

      id = R.id.uikbcl_cassette_text_numcogs;
      TextView uikbclCassetteTextNumcogs = ViewBindings.findChildViewById(rootView, id);
      if (uikbclCassetteTextNumcogs == null) {
        break missingId;
      }

      id = R.id.uikbcl_cassette_text_range;
      TextView uikbclCassetteTextRange = ViewBindings.findChildViewById(rootView, id);
      if (uikbclCassetteTextRange == null) {
        break missingId;
      }

      id = R.id.uikbcl_cassette_text_second;
      TextView uikbclCassetteTextSecond = ViewBindings.findChildViewById(rootView, id);
      if (uikbclCassetteTextSecond == null) {
        break missingId;
      }

      id = R.id.uikbcl_cassette_text_seventh;
      TextView uikbclCassetteTextSeventh = ViewBindings.findChildViewById(rootView, id);
      if (uikbclCassetteTextSeventh == null) {
        break missingId;
      }

      id = R.id.uikbcl_cassette_text_sixth;
      TextView uikbclCassetteTextSixth = ViewBindings.findChildViewById(rootView, id);
      if (uikbclCassetteTextSixth == null) {
        break missingId;
      }

      id = R.id.uikbcl_cassette_text_smallest;
      TextView uikbclCassetteTextSmallest = ViewBindings.findChildViewById(rootView, id);
      if (uikbclCassetteTextSmallest == null) {
        break missingId;
      }

      id = R.id.uikbcl_cassette_text_tenth;
      TextView uikbclCassetteTextTenth = ViewBindings.findChildViewById(rootView, id);
      if (uikbclCassetteTextTenth == null) {
        break missingId;
      }

      id = R.id.uikbcl_cassette_text_third;
      TextView uikbclCassetteTextThird = ViewBindings.findChildViewById(rootView, id);
      if (uikbclCassetteTextThird == null) {
        break missingId;
      }

      id = R.id.uikbcl_cassette_text_twelfth;
      TextView uikbclCassetteTextTwelfth = ViewBindings.findChildViewById(rootView, id);
      if (uikbclCassetteTextTwelfth == null) {
        break missingId;
      }

      id = R.id.uikbcl_cassette_title;
      TextView uikbclCassetteTitle = ViewBindings.findChildViewById(rootView, id);
      if (uikbclCassetteTitle == null) {
        break missingId;
      }

      id = R.id.uikbcl_cassette_title2;
      UIItemHeader uikbclCassetteTitle2 = ViewBindings.findChildViewById(rootView, id);
      if (uikbclCassetteTitle2 == null) {
        break missingId;
      }

      // Last check; reaching the return below means every lookup returned non-null.
      id = R.id.uikbcl_top_layout;
      ConstraintLayout uikbclTopLayout = ViewBindings.findChildViewById(rootView, id);
      if (uikbclTopLayout == null) {
        break missingId;
      }

      // The root cast happens only now, after every child was found. A root that is not a
      // ConstraintLayout therefore passes all the lookups first and then throws
      // ClassCastException, not the missing-view error.
      return new UiKickrBikeCassetteLayoutBinding((ConstraintLayout) rootView,
          uikbclCassetteCustom, uikbclCassetteDesc, uikbclCassetteEditEighth,
          uikbclCassetteEditEleventh, uikbclCassetteEditFifth, uikbclCassetteEditFourth,
          uikbclCassetteEditNinth, uikbclCassetteEditSecond, uikbclCassetteEditSeventh,
          uikbclCassetteEditSixth, uikbclCassetteEditSmallest, uikbclCassetteEditTenth,
          uikbclCassetteEditThird, uikbclCassetteEditTwelfth, uikbclCassetteGuide,
          uikbclCassetteImage, uikbclCassetteNumCogs10, uikbclCassetteNumCogs11,
          uikbclCassetteNumCogs12, uikbclCassetteNumCogs9, uikbclCassetteNumCogsOptions,
          uikbclCassetteRangeA, uikbclCassetteRangeB, uikbclCassetteRangeC, uikbclCassetteRangeD,
          uikbclCassetteRangeE, uikbclCassetteRangeF, uikbclCassetteRangeG, uikbclCassetteRangeH,
          uikbclCassetteRangeI, uikbclCassetteRangeJ, uikbclCassetteRangeK, uikbclCassetteRangeL,
          uikbclCassetteRangeM, uikbclCassetteRangeN, uikbclCassetteRangeO, uikbclCassetteRangeOptions,
          uikbclCassetteRangeP, uikbclCassetteTextEighth, uikbclCassetteTextEleventh,
          uikbclCassetteTextFifth, uikbclCassetteTextFourth, uikbclCassetteTextNinth,
          uikbclCassetteTextNumcogs, uikbclCassetteTextRange, uikbclCassetteTextSecond,
          uikbclCassetteTextSeventh, uikbclCassetteTextSixth, uikbclCassetteTextSmallest,
          uikbclCassetteTextTenth, uikbclCassetteTextThird, uikbclCassetteTextTwelfth,
          uikbclCassetteTitle, uikbclCassetteTitle2, uikbclTopLayout);
    }
    // Reached only through a break, so id holds the failing ID, and getResourceName turns it into
    // a readable name in package:type/entry form. Example: if no view carries
    // uikbcl_cassette_guide, the message ends with that entry name.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is unchecked, so bind and both inflate overloads can throw it without
    // declaring it. The views found before the failure are dropped and no binding is returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
