/*
 * Binds the device_search_item_header layout. inflate builds the view tree and calls bind, which
 * finds the header, the progress bar and the spacer by id and stores them with the root in one
 * holder whose fields never change. A caller that already holds the root view can call bind
 * directly instead of inflating again.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.wsm.R;
import com.ralrevio.wsm.ui.view.UIItemHeader;

public final class DeviceSearchItemHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final UIItemHeader dsihHeader;

  @NonNull
  public final ProgressBar dsihProgress;

  /**
   * Declared as a plain View, so a view of any type under dsih_spacer satisfies the lookup.
   */
  @NonNull
  public final View dsihSpacer;

  private DeviceSearchItemHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull UIItemHeader dsihHeader, @NonNull ProgressBar dsihProgress,
      @NonNull View dsihSpacer) {
    this.rootView = rootView;
    this.dsihHeader = dsihHeader;
    this.dsihProgress = dsihProgress;
    this.dsihSpacer = dsihSpacer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceSearchItemHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeviceSearchItemHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attachToParent true with a null parent throws
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.device_search_item_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceSearchItemHeaderBinding bind(@NonNull View rootView) {
    // Leaving the block means the view with the current id was not found.
    int id;
    missingId: {
      id = R.id.dsih_header;
      UIItemHeader dsihHeader = ViewBindings.findChildViewById(rootView, id);
      if (dsihHeader == null) {
        break missingId;
      }

      id = R.id.dsih_progress;
      ProgressBar dsihProgress = ViewBindings.findChildViewById(rootView, id);
      if (dsihProgress == null) {
        break missingId;
      }

      id = R.id.dsih_spacer;
      // The spacer is required just like the other views: if it is null, the whole binding fails
      // with the NullPointerException below instead of leaving the field null.
      View dsihSpacer = ViewBindings.findChildViewById(rootView, id);
      if (dsihSpacer == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so a root of any other type throws
      // ClassCastException.
      return new DeviceSearchItemHeaderBinding((ConstraintLayout) rootView, dsihHeader,
          dsihProgress, dsihSpacer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
