/*
 * Wraps the nine views of one inflated layout in a single object with final, non-null fields.
 * Inflate builds the layout resource and hands the root to bind, or a caller can bind a root
 * inflated elsewhere. Bind fetches each required id in the order the fields are declared and stops
 * at the first missing view, throwing with that view's resource name, so a binding is never built
 * with a partial set of views. The private constructor then stores the nine views and the root,
 * which getRoot exposes.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.support.view.StdRecyclerView;
import com.ralrevio.wsm.R;
import com.ralrevio.wsm.ui.view.UIDeviceSearchRollrPmItem;
import com.ralrevio.wsm.ui.view.UIItemHeader;

public final class KickrRollrSelectPmFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout krspfBusy;

  @NonNull
  public final View krspfDivider;

  @NonNull
  public final UIItemHeader krspfPairedHeader;

  @NonNull
  public final UIDeviceSearchRollrPmItem krspfPairedSensor;

  @NonNull
  public final AppCompatTextView krspfPairedSensorEmpty;

  @NonNull
  public final AppCompatTextView krspfUnpairedEmpty;

  /**
   * Found by id as its own ConstraintLayout, separate from the root and from
   * krspfUnpairedHeaderItem.
   */
  @NonNull
  public final ConstraintLayout krspfUnpairedHeader;

  @NonNull
  public final UIItemHeader krspfUnpairedHeaderItem;

  @NonNull
  public final StdRecyclerView krspfUnpairedRecycler;

  /**
   * Only bind calls this, and only once every one of the nine lookups has returned a view.
   */
  private KickrRollrSelectPmFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout krspfBusy, @NonNull View krspfDivider,
      @NonNull UIItemHeader krspfPairedHeader, @NonNull UIDeviceSearchRollrPmItem krspfPairedSensor,
      @NonNull AppCompatTextView krspfPairedSensorEmpty,
      @NonNull AppCompatTextView krspfUnpairedEmpty,
      @NonNull ConstraintLayout krspfUnpairedHeader,
      @NonNull UIItemHeader krspfUnpairedHeaderItem,
      @NonNull StdRecyclerView krspfUnpairedRecycler) {
    this.rootView = rootView;
    this.krspfBusy = krspfBusy;
    this.krspfDivider = krspfDivider;
    this.krspfPairedHeader = krspfPairedHeader;
    this.krspfPairedSensor = krspfPairedSensor;
    this.krspfPairedSensorEmpty = krspfPairedSensorEmpty;
    this.krspfUnpairedEmpty = krspfUnpairedEmpty;
    this.krspfUnpairedHeader = krspfUnpairedHeader;
    this.krspfUnpairedHeaderItem = krspfUnpairedHeaderItem;
    this.krspfUnpairedRecycler = krspfUnpairedRecycler;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KickrRollrSelectPmFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is not attached and gets no parent-generated layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KickrRollrSelectPmFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // AttachToRoot is always false here so the inflater returns the layout's root rather than the
    // parent; attaching, when asked for, is done separately below.
    View root = inflater.inflate(R.layout.kickr_rollr_select_pm_fragment, parent, false);
    if (attachToParent) {
      // A null parent combined with attachToParent true throws NullPointerException at this call.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KickrRollrSelectPmFragmentBinding bind(@NonNull View rootView) {
    // Breaks out of missingId holding the id of the first required view that is not found.
    int id;
    missingId: {
      id = R.id.krspf_busy;
      // The order of these lookups decides which id is reported when several views are missing,
      // since only the first failure is kept.
      ConstraintLayout krspfBusy = ViewBindings.findChildViewById(rootView, id);
      if (krspfBusy == null) {
        break missingId;
      }

      id = R.id.krspf_divider;
      View krspfDivider = ViewBindings.findChildViewById(rootView, id);
      if (krspfDivider == null) {
        break missingId;
      }

      id = R.id.krspf_paired_header;
      UIItemHeader krspfPairedHeader = ViewBindings.findChildViewById(rootView, id);
      if (krspfPairedHeader == null) {
        break missingId;
      }

      id = R.id.krspf_paired_sensor;
      UIDeviceSearchRollrPmItem krspfPairedSensor = ViewBindings.findChildViewById(rootView, id);
      if (krspfPairedSensor == null) {
        break missingId;
      }

      id = R.id.krspf_paired_sensor_empty;
      AppCompatTextView krspfPairedSensorEmpty = ViewBindings.findChildViewById(rootView, id);
      if (krspfPairedSensorEmpty == null) {
        break missingId;
      }

      id = R.id.krspf_unpaired_empty;
      AppCompatTextView krspfUnpairedEmpty = ViewBindings.findChildViewById(rootView, id);
      if (krspfUnpairedEmpty == null) {
        break missingId;
      }

      id = R.id.krspf_unpaired_header;
      ConstraintLayout krspfUnpairedHeader = ViewBindings.findChildViewById(rootView, id);
      if (krspfUnpairedHeader == null) {
        break missingId;
      }

      id = R.id.krspf_unpaired_header_item;
      UIItemHeader krspfUnpairedHeaderItem = ViewBindings.findChildViewById(rootView, id);
      if (krspfUnpairedHeaderItem == null) {
        break missingId;
      }

      id = R.id.krspf_unpaired_recycler;
      // For example, with the first eight views present and this one absent, id is
      // R.id.krspf_unpaired_recycler and the exception message names krspf_unpaired_recycler.
      StdRecyclerView krspfUnpairedRecycler = ViewBindings.findChildViewById(rootView, id);
      if (krspfUnpairedRecycler == null) {
        break missingId;
      }

      // The cast only succeeds if the layout's root element is a ConstraintLayout; any other root
      // type throws ClassCastException.
      return new KickrRollrSelectPmFragmentBinding((ConstraintLayout) rootView, krspfBusy,
          krspfDivider, krspfPairedHeader, krspfPairedSensor, krspfPairedSensorEmpty,
          krspfUnpairedEmpty, krspfUnpairedHeader, krspfUnpairedHeaderItem, krspfUnpairedRecycler);
    }
    // Converts the int id to its full resource name so the message identifies the view by name
    // rather than by number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
