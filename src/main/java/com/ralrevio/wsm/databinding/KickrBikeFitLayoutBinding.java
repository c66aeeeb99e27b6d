/*
 * Holds typed references to the views of the kickr_bike_fit_layout resource, whose root is a
 * LinearLayout, so callers reach each view without their own id lookups. Callers either inflate
 * the layout through one of the two inflate methods or pass an already inflated tree to bind. Both
 * routes end in bind, which finds every required child by id, wraps each included row in that
 * row's own binding class, and builds the instance through the private constructor. Five rows use
 * KickrBikeFitLayoutItemBinding, while the reach and saddle height rows use their own binding
 * types. A missing child makes bind throw instead of returning a partial object.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.wsm.R;
import com.ralrevio.wsm.ui.view.UIItemAction;
import com.ralrevio.wsm.ui.view.UIItemDetailIcon;

/**
 * Every field is final and set once in the constructor, so one instance describes exactly one
 * inflated tree; a new tree needs a new call to bind.
 */
public final class KickrBikeFitLayoutBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which satisfies the ViewBinding contract with the
   * narrower LinearLayout return type.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Included rows are held as nested binding objects rather than raw views, so their title, value
   * and edit children are reached through the row binding's own fields.
   */
  @NonNull
  public final KickrBikeFitLayoutItemBinding kbflFitCrankLength;

  @NonNull
  public final TextView kbflFitDesc;

  @NonNull
  public final UIItemDetailIcon kbflFitHeader;

  @NonNull
  public final UIItemAction kbflFitHowto;

  @NonNull
  public final TextView kbflFitNofitDesc;

  @NonNull
  public final UIItemAction kbflFitNofitStart;

  @NonNull
  public final KickrBikeFitLayoutItemReachBinding kbflFitReach;

  @NonNull
  public final UIItemAction kbflFitRedo;

  @NonNull
  public final KickrBikeFitLayoutItemSeatpostBinding kbflFitSaddleHeight;

  @NonNull
  public final KickrBikeFitLayoutItemBinding kbflFitSetback;

  @NonNull
  public final KickrBikeFitLayoutItemBinding kbflFitStack;

  @NonNull
  public final KickrBikeFitLayoutItemBinding kbflFitStandoverHeight;

  @NonNull
  public final KickrBikeFitLayoutItemBinding kbflFitTiltRange;

  /**
   * Private so that instances come only from bind, which has already checked that every argument
   * was found.
   */
  private KickrBikeFitLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull KickrBikeFitLayoutItemBinding kbflFitCrankLength, @NonNull TextView kbflFitDesc,
      @NonNull UIItemDetailIcon kbflFitHeader, @NonNull UIItemAction kbflFitHowto,
      @NonNull TextView kbflFitNofitDesc, @NonNull UIItemAction kbflFitNofitStart,
      @NonNull KickrBikeFitLayoutItemReachBinding kbflFitReach, @NonNull UIItemAction kbflFitRedo,
      @NonNull KickrBikeFitLayoutItemSeatpostBinding kbflFitSaddleHeight,
      @NonNull KickrBikeFitLayoutItemBinding kbflFitSetback,
      @NonNull KickrBikeFitLayoutItemBinding kbflFitStack,
      @NonNull KickrBikeFitLayoutItemBinding kbflFitStandoverHeight,
      @NonNull KickrBikeFitLayoutItemBinding kbflFitTiltRange) {
    this.rootView = rootView;
    this.kbflFitCrankLength = kbflFitCrankLength;
    this.kbflFitDesc = kbflFitDesc;
    this.kbflFitHeader = kbflFitHeader;
    this.kbflFitHowto = kbflFitHowto;
    this.kbflFitNofitDesc = kbflFitNofitDesc;
    this.kbflFitNofitStart = kbflFitNofitStart;
    this.kbflFitReach = kbflFitReach;
    this.kbflFitRedo = kbflFitRedo;
    this.kbflFitSaddleHeight = kbflFitSaddleHeight;
    this.kbflFitSetback = kbflFitSetback;
    this.kbflFitStack = kbflFitStack;
    this.kbflFitStandoverHeight = kbflFitStandoverHeight;
    this.kbflFitTiltRange = kbflFitTiltRange;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KickrBikeFitLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the layout's root has no parent to resolve its layout attributes
    // against, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KickrBikeFitLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false and attaches by hand below, so this call returns the
    // layout's own root rather than the parent, which bind needs for its LinearLayout cast.
    View root = inflater.inflate(R.layout.kickr_bike_fit_layout, parent, false);
    if (attachToParent) {
      // Taking this branch requires a non-null parent; with a null parent this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KickrBikeFitLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup writes its id into id before searching, so when a break leaves this block, id
    // names the first child that was not found; success returns from inside the block and never
    // reaches the throw.
    missingId: {
      id = R.id.kbfl_fit_crank_length;
      // findChildViewById searches only the descendants of rootView, not rootView itself, and
      // returns null when rootView is not a ViewGroup, which sends control to the throw.
      View kbflFitCrankLength = ViewBindings.findChildViewById(rootView, id);
      if (kbflFitCrankLength == null) {
        break missingId;
      }
      // The row's root goes to that row's own bind, which checks the row's children in turn, so a
      // missing-view exception can also come from inside an included row.
      KickrBikeFitLayoutItemBinding binding_kbflFitCrankLength = KickrBikeFitLayoutItemBinding.bind(kbflFitCrankLength);

      id = R.id.kbfl_fit_desc;
      TextView kbflFitDesc = ViewBindings.findChildViewById(rootView, id);
      if (kbflFitDesc == null) {
        break missingId;
      }

      id = R.id.kbfl_fit_header;
      UIItemDetailIcon kbflFitHeader = ViewBindings.findChildViewById(rootView, id);
      if (kbflFitHeader == null) {
        break missingId;
      }

      id = R.id.kbfl_fit_howto;
      UIItemAction kbflFitHowto = ViewBindings.findChildViewById(rootView, id);
      if (kbflFitHowto == null) {
        break missingId;
      }

      id = R.id.kbfl_fit_nofit_desc;
      TextView kbflFitNofitDesc = ViewBindings.findChildViewById(rootView, id);
      if (kbflFitNofitDesc == null) {
        break missingId;
      }

      id = R.id.kbfl_fit_nofit_start;
      UIItemAction kbflFitNofitStart = ViewBindings.findChildViewById(rootView, id);
      if (kbflFitNofitStart == null) {
        break missingId;
      }

      id = R.id.kbfl_fit_reach;
      // Looked up as a plain View because only the row's binding class casts the row root to its
      // concrete type.
      View kbflFitReach = ViewBindings.findChildViewById(rootView, id);
      if (kbflFitReach == null) {
        break missingId;
      }
      KickrBikeFitLayoutItemReachBinding binding_kbflFitReach = KickrBikeFitLayoutItemReachBinding.bind(kbflFitReach);

      id = R.id.kbfl_fit_redo;
      UIItemAction kbflFitRedo = ViewBindings.findChildViewById(rootView, id);
      if (kbflFitRedo == null) {
        break missingId;
      }

      id = R.id.kbfl_fit_saddle_height;
      View kbflFitSaddleHeight = ViewBindings.findChildViewById(rootView, id);
      if (kbflFitSaddleHeight == null) {
        break missingId;
      }
      KickrBikeFitLayoutItemSeatpostBinding binding_kbflFitSaddleHeight = KickrBikeFitLayoutItemSeatpostBinding.bind(kbflFitSaddleHeight);

      id = R.id.kbfl_fit_setback;
      View kbflFitSetback = ViewBindings.findChildViewById(rootView, id);
      if (kbflFitSetback == null) {
        break missingId;
      }
      KickrBikeFitLayoutItemBinding binding_kbflFitSetback = KickrBikeFitLayoutItemBinding.bind(kbflFitSetback);

      id = R.id.kbfl_fit_stack;
      View kbflFitStack = ViewBindings.findChildViewById(rootView, id);
      if (kbflFitStack == null) {
        break missingId;
      }
      KickrBikeFitLayoutItemBinding binding_kbflFitStack = KickrBikeFitLayoutItemBinding.bind(kbflFitStack);

      id = R.id.kbfl_fit_standover_height;
      View kbflFitStandoverHeight = ViewBindings.findChildViewById(rootView, id);
      if (kbflFitStandoverHeight == null) {
        break missingId;
      }
      KickrBikeFitLayoutItemBinding binding_kbflFitStandoverHeight = KickrBikeFitLayoutItemBinding.bind(kbflFitStandoverHeight);

      id = R.id.kbfl_fit_tilt_range;
      View kbflFitTiltRange = ViewBindings.findChildViewById(rootView, id);
      if (kbflFitTiltRange == null) {
        break missingId;
      }
      KickrBikeFitLayoutItemBinding binding_kbflFitTiltRange = KickrBikeFitLayoutItemBinding.bind(kbflFitTiltRange);

      // The cast to LinearLayout throws ClassCastException if the layout's root is another type;
      // the arguments must follow the constructor's parameter order, so adding a view means
      // changing the field, the constructor and this call together.
      return new KickrBikeFitLayoutBinding((LinearLayout) rootView, binding_kbflFitCrankLength,
          kbflFitDesc, kbflFitHeader, kbflFitHowto, kbflFitNofitDesc, kbflFitNofitStart,
          binding_kbflFitReach, kbflFitRedo, binding_kbflFitSaddleHeight, binding_kbflFitSetback,
          binding_kbflFitStack, binding_kbflFitStandoverHeight, binding_kbflFitTiltRange);
    }
    // Turns the numeric id into its full resource name, such as com.ralrevio.wsm:id/kbfl_fit_desc,
    // so the message names the view that is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Raised as NullPointerException, so a handler catching only other exception types will not
    // intercept a layout that lacks a required view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
