/*
 * Gives typed access to the device_details_bottom_actions_fragment layout: a LinearLayout root
 * holding four UIButton views and one TextView. inflate turns the layout into views and passes the
 * root to bind. bind resolves the five children in a fixed order, throws on the first one it
 * cannot find, and names that view's resource.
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
import com.ralrevio.wsm.ui.view.UIButton;

public final class DeviceDetailsBottomActionsFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final UIButton ddbafSensorCalibrate;

  @NonNull
  public final UIButton ddbafSensorForget;

  @NonNull
  public final UIButton ddbafSensorHelpFaq;

  @NonNull
  public final UIButton ddbafSensorPerformSpindown;

  @NonNull
  public final TextView ddbafSensorVersion;

  /**
   * Instances exist only through bind, which supplies every argument non-null.
   */
  private DeviceDetailsBottomActionsFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull UIButton ddbafSensorCalibrate, @NonNull UIButton ddbafSensorForget,
      @NonNull UIButton ddbafSensorHelpFaq, @NonNull UIButton ddbafSensorPerformSpindown,
      @NonNull TextView ddbafSensorVersion) {
    this.rootView = rootView;
    this.ddbafSensorCalibrate = ddbafSensorCalibrate;
    this.ddbafSensorForget = ddbafSensorForget;
    this.ddbafSensorHelpFaq = ddbafSensorHelpFaq;
    this.ddbafSensorPerformSpindown = ddbafSensorPerformSpindown;
    this.ddbafSensorVersion = ddbafSensorVersion;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceDetailsBottomActionsFragmentBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Passes a null parent with attachToParent false, the one combination where the null parent
    // can never reach addView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeviceDetailsBottomActionsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag keeps the inflater from attaching. The caller's attachToParent value is
    // applied by the addView just below, so this call still returns the inflated LinearLayout
    // rather than the parent.
    View root = inflater.inflate(R.layout.device_details_bottom_actions_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceDetailsBottomActionsFragmentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Every lookup overwrites id before it searches, so the error path never sees a stale id
      // left over from an earlier lookup that succeeded.
      id = R.id.ddbaf_sensor_calibrate;
      UIButton ddbafSensorCalibrate = ViewBindings.findChildViewById(rootView, id);
      if (ddbafSensorCalibrate == null) {
        break missingId;
      }

      id = R.id.ddbaf_sensor_forget;
      UIButton ddbafSensorForget = ViewBindings.findChildViewById(rootView, id);
      if (ddbafSensorForget == null) {
        break missingId;
      }

      id = R.id.ddbaf_sensor_help_faq;
      UIButton ddbafSensorHelpFaq = ViewBindings.findChildViewById(rootView, id);
      if (ddbafSensorHelpFaq == null) {
        break missingId;
      }

      id = R.id.ddbaf_sensor_perform_spindown;
      UIButton ddbafSensorPerformSpindown = ViewBindings.findChildViewById(rootView, id);
      if (ddbafSensorPerformSpindown == null) {
        break missingId;
      }

      id = R.id.ddbaf_sensor_version;
      TextView ddbafSensorVersion = ViewBindings.findChildViewById(rootView, id);
      if (ddbafSensorVersion == null) {
        break missingId;
      }

      // Reached only when all five lookups returned a view. The cast to LinearLayout fails with
      // ClassCastException for a root of any other type.
      return new DeviceDetailsBottomActionsFragmentBinding((LinearLayout) rootView,
          ddbafSensorCalibrate, ddbafSensorForget, ddbafSensorHelpFaq, ddbafSensorPerformSpindown,
          ddbafSensorVersion);
    }
    // The NullPointerException carries the resource name, such as
    // "com.ralrevio.wsm:id/ddbaf_sensor_forget" when that button is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
