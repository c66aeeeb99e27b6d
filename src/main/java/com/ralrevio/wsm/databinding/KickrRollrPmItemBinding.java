/*
 * Gives typed, non-null access to the five views of one inflated layout. Either inflate builds the
 * layout resource and passes its root to bind, or a caller binds a root inflated elsewhere. Bind
 * looks each required id up in a fixed order and throws on the first one missing, so an instance
 * exists only when every field holds a found view.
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

import com.ralrevio.wsm.R;
import com.ralrevio.wsm.ui.view.UIButton;
import com.ralrevio.wsm.ui.view.UIItemDetailIconLine2;
import com.ralrevio.wsm.ui.view.UIItemSwitch;

public final class KickrRollrPmItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView krManualButtonDesc;

  @NonNull
  public final UIButton krManualButtonSelect;

  @NonNull
  public final UIItemDetailIconLine2 krPowerMeterItem;

  @NonNull
  public final View krPowerMeterItemDiv;

  @NonNull
  public final UIItemSwitch krPowerMeterLockSingle;

  /**
   * Private so that instances come only from bind, which has already checked every argument.
   */
  private KickrRollrPmItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView krManualButtonDesc, @NonNull UIButton krManualButtonSelect,
      @NonNull UIItemDetailIconLine2 krPowerMeterItem, @NonNull View krPowerMeterItemDiv,
      @NonNull UIItemSwitch krPowerMeterLockSingle) {
    this.rootView = rootView;
    this.krManualButtonDesc = krManualButtonDesc;
    this.krManualButtonSelect = krManualButtonSelect;
    this.krPowerMeterItem = krPowerMeterItem;
    this.krPowerMeterItemDiv = krPowerMeterItemDiv;
    this.krPowerMeterLockSingle = krPowerMeterLockSingle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KickrRollrPmItemBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with false returns the root detached and without layout parameters generated
    // from any parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KickrRollrPmItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated with attachToRoot false, because with true the inflater would return the
    // parent rather than the layout's root, and bind must receive the root.
    View root = inflater.inflate(R.layout.kickr_rollr_pm_item, parent, false);
    if (attachToParent) {
      // The parent must be non-null when attachToParent is true, or this line throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KickrRollrPmItemBinding bind(@NonNull View rootView) {
    // Breaks out of missingId holding the id of the first required view that is not found.
    int id;
    missingId: {
      id = R.id.kr_manual_button_desc;
      AppCompatTextView krManualButtonDesc = ViewBindings.findChildViewById(rootView, id);
      if (krManualButtonDesc == null) {
        break missingId;
      }

      id = R.id.kr_manual_button_select;
      UIButton krManualButtonSelect = ViewBindings.findChildViewById(rootView, id);
      // For example, if the description view is found but this one is not, id holds
      // R.id.kr_manual_button_select, the later three ids are never checked, and the exception
      // names this view.
      if (krManualButtonSelect == null) {
        break missingId;
      }

      id = R.id.kr_power_meter_item;
      UIItemDetailIconLine2 krPowerMeterItem = ViewBindings.findChildViewById(rootView, id);
      if (krPowerMeterItem == null) {
        break missingId;
      }

      id = R.id.kr_power_meter_item_div;
      View krPowerMeterItemDiv = ViewBindings.findChildViewById(rootView, id);
      if (krPowerMeterItemDiv == null) {
        break missingId;
      }

      id = R.id.kr_power_meter_lock_single;
      UIItemSwitch krPowerMeterLockSingle = ViewBindings.findChildViewById(rootView, id);
      if (krPowerMeterLockSingle == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout and runs only after all five
      // lookups succeed.
      return new KickrRollrPmItemBinding((ConstraintLayout) rootView, krManualButtonDesc,
          krManualButtonSelect, krPowerMeterItem, krPowerMeterItemDiv, krPowerMeterLockSingle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
