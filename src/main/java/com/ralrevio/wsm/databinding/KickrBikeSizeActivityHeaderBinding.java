/*
 * Binds a header layout rooted at a LinearLayout and exposes one TextView, found by the ID
 * wf_link_sensors_activity_line1. inflate builds the tree, optionally attaches it to parent and
 * passes the root to bind. bind looks up the child and wraps both views, and throws if the child
 * is missing.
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

public final class KickrBikeSizeActivityHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView wfLinkSensorsActivityLine1;

  private KickrBikeSizeActivityHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull TextView wfLinkSensorsActivityLine1) {
    this.rootView = rootView;
    this.wfLinkSensorsActivityLine1 = wfLinkSensorsActivityLine1;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KickrBikeSizeActivityHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KickrBikeSizeActivityHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the call returns the inflated LinearLayout rather than parent; the
    // optional attach happens next and needs a non-null parent.
    View root = inflater.inflate(R.layout.kickr_bike_size_activity_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KickrBikeSizeActivityHeaderBinding bind(@NonNull View rootView) {
    // Looks up the required child; if it is missing it is reported by its resource name.
    int id;
    missingId: {
      id = R.id.wf_link_sensors_activity_line1;
      TextView wfLinkSensorsActivityLine1 = ViewBindings.findChildViewById(rootView, id);
      if (wfLinkSensorsActivityLine1 == null) {
        break missingId;
      }

      // Casting throws ClassCastException when rootView is not a LinearLayout, even though the
      // child was found.
      return new KickrBikeSizeActivityHeaderBinding((LinearLayout) rootView,
          wfLinkSensorsActivityLine1);
    }
    // With a single lookup, id here is always R.id.wf_link_sensors_activity_line1.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
