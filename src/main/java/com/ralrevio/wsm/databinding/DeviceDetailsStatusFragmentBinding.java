/*
 * Wraps the device_details_status_fragment layout and exposes its two child views as final fields
 * beside the LinearLayout root. inflate creates the tree and calls bind. bind looks up the two ids
 * in turn and either builds the binding or throws naming the first id with no matching view.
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
import com.ralrevio.wsm.ui.view.RemoteDiagnosticsView;
import com.ralrevio.wsm.ui.view.UIHealthCheckDetailView;

public final class DeviceDetailsStatusFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final UIHealthCheckDetailView ddsfHealthcheckStatus;

  @NonNull
  public final RemoteDiagnosticsView ddsfRemoteDiagnostics;

  private DeviceDetailsStatusFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull UIHealthCheckDetailView ddsfHealthcheckStatus,
      @NonNull RemoteDiagnosticsView ddsfRemoteDiagnostics) {
    this.rootView = rootView;
    this.ddsfHealthcheckStatus = ddsfHealthcheckStatus;
    this.ddsfRemoteDiagnostics = ddsfRemoteDiagnostics;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceDetailsStatusFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attachment, leaving the caller to add the returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeviceDetailsStatusFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params here; attachment happens below, and only when
    // attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.device_details_status_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceDetailsStatusFragmentBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // If only ddsf_remote_diagnostics is present, this first check breaks and the error names
      // ddsf_healthcheck_status.
      id = R.id.ddsf_healthcheck_status;
      UIHealthCheckDetailView ddsfHealthcheckStatus = ViewBindings.findChildViewById(rootView, id);
      if (ddsfHealthcheckStatus == null) {
        break missingId;
      }

      id = R.id.ddsf_remote_diagnostics;
      RemoteDiagnosticsView ddsfRemoteDiagnostics = ViewBindings.findChildViewById(rootView, id);
      if (ddsfRemoteDiagnostics == null) {
        break missingId;
      }

      // The cast requires the root passed to bind to be a LinearLayout and throws
      // ClassCastException otherwise.
      return new DeviceDetailsStatusFragmentBinding((LinearLayout) rootView, ddsfHealthcheckStatus,
          ddsfRemoteDiagnostics);
    }
    // Only reached after a break. The name of the unresolved id goes into the message, and a
    // NullPointerException is thrown instead of returning a binding with a null field.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
