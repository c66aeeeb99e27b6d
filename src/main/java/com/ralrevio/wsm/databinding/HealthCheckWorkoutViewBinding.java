/*
 * Wraps an inflated health check workout layout so callers reach its twenty-three child views
 * through typed final fields instead of repeated id lookups. Callers either use one of the inflate
 * methods, which inflate the layout and hand the root to bind, or call bind directly on a view
 * they already have. bind looks up every child in a fixed order and builds the object only once
 * all of them are found, so a constructed binding never holds a null field. A missing child stops
 * the lookup and throws with that child's resource name.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.ralrevio.wsm.R;

/**
 * Instances come only from bind, since the constructor is private. The fields are final, so one
 * binding always points at the same view objects that were found at bind time.
 */
public final class HealthCheckWorkoutViewBinding implements ViewBinding {
  /**
   * The root handed to bind, already cast to FrameLayout; it is exposed only through getRoot.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatImageView hcwvFwuIcon;

  @NonNull
  public final AppCompatImageView hcwvFwuRemoteIcon;

  @NonNull
  public final AppCompatImageView hcwvIcon;

  @NonNull
  public final AppCompatTextView hcwvLine2;

  /**
   * The Remote2 fields form one group of connection, fwu icon, icon, line2, status and title
   * views, and the Remote3 fields repeat the same six. The plain Remote fields have the same set,
   * except that their fwu icon is hcwvFwuRemoteIcon.
   */
  @NonNull
  public final AppCompatImageView hcwvRemote2Connection;

  @NonNull
  public final AppCompatImageView hcwvRemote2FwuIcon;

  @NonNull
  public final AppCompatImageView hcwvRemote2Icon;

  @NonNull
  public final AppCompatTextView hcwvRemote2Line2;

  @NonNull
  public final MaterialCardView hcwvRemote2Status;

  @NonNull
  public final AppCompatTextView hcwvRemote2Title;

  @NonNull
  public final AppCompatImageView hcwvRemote3Connection;

  @NonNull
  public final AppCompatImageView hcwvRemote3FwuIcon;

  @NonNull
  public final AppCompatImageView hcwvRemote3Icon;

  @NonNull
  public final AppCompatTextView hcwvRemote3Line2;

  @NonNull
  public final MaterialCardView hcwvRemote3Status;

  @NonNull
  public final AppCompatTextView hcwvRemote3Title;

  @NonNull
  public final AppCompatImageView hcwvRemoteConnection;

  @NonNull
  public final AppCompatImageView hcwvRemoteIcon;

  @NonNull
  public final AppCompatTextView hcwvRemoteLine2;

  @NonNull
  public final MaterialCardView hcwvRemoteStatus;

  @NonNull
  public final AppCompatTextView hcwvRemoteTitle;

  /**
   * hcwvStatus and hcwvTitle, together with hcwvIcon, hcwvLine2 and hcwvFwuIcon, make up the set
   * of views without a Remote prefix.
   */
  @NonNull
  public final MaterialCardView hcwvStatus;

  @NonNull
  public final AppCompatTextView hcwvTitle;

  /**
   * Only stores views that bind has already checked for null; it does no lookups or checks itself.
   * Any new field must therefore also be found and checked in bind and passed here in the same
   * position.
   */
  private HealthCheckWorkoutViewBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatImageView hcwvFwuIcon, @NonNull AppCompatImageView hcwvFwuRemoteIcon,
      @NonNull AppCompatImageView hcwvIcon, @NonNull AppCompatTextView hcwvLine2,
      @NonNull AppCompatImageView hcwvRemote2Connection,
      @NonNull AppCompatImageView hcwvRemote2FwuIcon, @NonNull AppCompatImageView hcwvRemote2Icon,
      @NonNull AppCompatTextView hcwvRemote2Line2, @NonNull MaterialCardView hcwvRemote2Status,
      @NonNull AppCompatTextView hcwvRemote2Title,
      @NonNull AppCompatImageView hcwvRemote3Connection,
      @NonNull AppCompatImageView hcwvRemote3FwuIcon, @NonNull AppCompatImageView hcwvRemote3Icon,
      @NonNull AppCompatTextView hcwvRemote3Line2, @NonNull MaterialCardView hcwvRemote3Status,
      @NonNull AppCompatTextView hcwvRemote3Title,
      @NonNull AppCompatImageView hcwvRemoteConnection, @NonNull AppCompatImageView hcwvRemoteIcon,
      @NonNull AppCompatTextView hcwvRemoteLine2, @NonNull MaterialCardView hcwvRemoteStatus,
      @NonNull AppCompatTextView hcwvRemoteTitle, @NonNull MaterialCardView hcwvStatus,
      @NonNull AppCompatTextView hcwvTitle) {
    this.rootView = rootView;
    this.hcwvFwuIcon = hcwvFwuIcon;
    this.hcwvFwuRemoteIcon = hcwvFwuRemoteIcon;
    this.hcwvIcon = hcwvIcon;
    this.hcwvLine2 = hcwvLine2;
    this.hcwvRemote2Connection = hcwvRemote2Connection;
    this.hcwvRemote2FwuIcon = hcwvRemote2FwuIcon;
    this.hcwvRemote2Icon = hcwvRemote2Icon;
    this.hcwvRemote2Line2 = hcwvRemote2Line2;
    this.hcwvRemote2Status = hcwvRemote2Status;
    this.hcwvRemote2Title = hcwvRemote2Title;
    this.hcwvRemote3Connection = hcwvRemote3Connection;
    this.hcwvRemote3FwuIcon = hcwvRemote3FwuIcon;
    this.hcwvRemote3Icon = hcwvRemote3Icon;
    this.hcwvRemote3Line2 = hcwvRemote3Line2;
    this.hcwvRemote3Status = hcwvRemote3Status;
    this.hcwvRemote3Title = hcwvRemote3Title;
    this.hcwvRemoteConnection = hcwvRemoteConnection;
    this.hcwvRemoteIcon = hcwvRemoteIcon;
    this.hcwvRemoteLine2 = hcwvRemoteLine2;
    this.hcwvRemoteStatus = hcwvRemoteStatus;
    this.hcwvRemoteTitle = hcwvRemoteTitle;
    this.hcwvStatus = hcwvStatus;
    this.hcwvTitle = hcwvTitle;
  }

  /**
   * Returns the FrameLayout that bind received, which is the view a caller attaches or sets as
   * content.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is left
   * unattached.
   */
  @NonNull
  public static HealthCheckWorkoutViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Always passes false to the inflater and adds the root itself when attachToParent is true; the
   * parent still lets the inflater build layout params for the root. The result then goes through
   * bind, so a layout missing any required id fails here with the same exception bind throws.
   */
  @NonNull
  public static HealthCheckWorkoutViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.health_check_workout_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves each required child from the given root and either returns a complete binding or
   * throws; it never returns a partly filled one.
   */
  @NonNull
  public static HealthCheckWorkoutViewBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    // Each lookup writes its id into id before searching, so later ids are never tried once one
    // fails. For example, if hcwv_fwu_icon and hcwv_fwu_remote_icon exist but hcwv_icon does not,
    // the break after the third lookup leaves id at R.id.hcwv_icon, and the twenty later lookups
    // are skipped.
    missingId: {
      id = R.id.hcwv_fwu_icon;
      // findChildViewById returns null when no view with this id sits under the root. Its generic
      // result is assigned to the declared type, so a view of another class with this id fails
      // with ClassCastException rather than being reported as missing.
      AppCompatImageView hcwvFwuIcon = ViewBindings.findChildViewById(rootView, id);
      if (hcwvFwuIcon == null) {
        break missingId;
      }

      id = R.id.hcwv_fwu_remote_icon;
      AppCompatImageView hcwvFwuRemoteIcon = ViewBindings.findChildViewById(rootView, id);
      if (hcwvFwuRemoteIcon == null) {
        break missingId;
      }

      id = R.id.hcwv_icon;
      AppCompatImageView hcwvIcon = ViewBindings.findChildViewById(rootView, id);
      if (hcwvIcon == null) {
        break missingId;
      }

      id = R.id.hcwv_line2;
      AppCompatTextView hcwvLine2 = ViewBindings.findChildViewById(rootView, id);
      if (hcwvLine2 == null) {
        break missingId;
      }

      id = R.id.hcwv_remote_2_connection;
      AppCompatImageView hcwvRemote2Connection = ViewBindings.findChildViewById(rootView, id);
      if (hcwvRemote2Connection == null) {
        break missingId;
      }

      id = R.id.hcwv_remote_2_fwu_icon;
      AppCompatImageView hcwvRemote2FwuIcon = ViewBindings.findChildViewById(rootView, id);
      if (hcwvRemote2FwuIcon == null) {
        break missingId;
      }

      id = R.id.hcwv_remote_2_icon;
      AppCompatImageView hcwvRemote2Icon = ViewBindings.findChildViewById(rootView, id);
      if (hcwvRemote2Icon == null) {
        break missingId;
      }

      id = R.id.hcwv_remote_2_line2;
      AppCompatTextView hcwvRemote2Line2 = ViewBindings.findChildViewById(rootView, id);
      if (hcwvRemote2Line2 == null) {
        break missingId;
      }

      id = R.id.hcwv_remote_2_status;
      MaterialCardView hcwvRemote2Status = ViewBindings.findChildViewById(rootView, id);
      if (hcwvRemote2Status == null) {
        break missingId;
      }

      id = R.id.hcwv_remote_2_title;
      AppCompatTextView hcwvRemote2Title = ViewBindings.findChildViewById(rootView, id);
      if (hcwvRemote2Title == null) {
        break missingId;
      }

      id = R.id.hcwv_remote_3_connection;
      AppCompatImageView hcwvRemote3Connection = ViewBindings.findChildViewById(rootView, id);
      if (hcwvRemote3Connection == null) {
        break missingId;
      }

      id = R.id.hcwv_remote_3_fwu_icon;
      AppCompatImageView hcwvRemote3FwuIcon = ViewBindings.findChildViewById(rootView, id);
      if (hcwvRemote3FwuIcon == null) {
        break missingId;
      }

      id = R.id.hcwv_remote_3_icon;
      AppCompatImageView hcwvRemote3Icon = ViewBindings.findChildViewById(rootView, id);
      if (hcwvRemote3Icon == null) {
        break missingId;
      }

      id = R.id.hcwv_remote_3_line2;
      AppCompatTextView hcwvRemote3Line2 = ViewBindings.findChildViewById(rootView, id);
      if (hcwvRemote3Line2 == null) {
        break missingId;
      }

      id = R.id.hcwv_remote_3_status;
      MaterialCardView hcwvRemote3Status = ViewBindings.findChildViewById(rootView, id);
      if (hcwvRemote3Status == null) {
        break missingId;
      }

      id = R.id.hcwv_remote_3_title;
      AppCompatTextView hcwvRemote3Title = ViewBindings.findChildViewById(rootView, id);
      if (hcwvRemote3Title == null) {
        break missingId;
      }

      id = R.id.hcwv_remote_connection;
      AppCompatImageView hcwvRemoteConnection = ViewBindings.findChildViewById(rootView, id);
      if (hcwvRemoteConnection == null) {
        break missingId;
      }

      id = R.id.hcwv_remote_icon;
      AppCompatImageView hcwvRemoteIcon = ViewBindings.findChildViewById(rootView, id);
      if (hcwvRemoteIcon == null) {
        break missingId;
      }

      id = R.id.hcwv_remote_line2;
      AppCompatTextView hcwvRemoteLine2 = ViewBindings.findChildViewById(rootView, id);
      if (hcwvRemoteLine2 == null) {
        break missingId;
      }

      id = R.id.hcwv_remote_status;
      MaterialCardView hcwvRemoteStatus = ViewBindings.findChildViewById(rootView, id);
      if (hcwvRemoteStatus == null) {
        break missingId;
      }

      id = R.id.hcwv_remote_title;
      AppCompatTextView hcwvRemoteTitle = ViewBindings.findChildViewById(rootView, id);
      if (hcwvRemoteTitle == null) {
        break missingId;
      }

      id = R.id.hcwv_status;
      MaterialCardView hcwvStatus = ViewBindings.findChildViewById(rootView, id);
      if (hcwvStatus == null) {
        break missingId;
      }

      id = R.id.hcwv_title;
      AppCompatTextView hcwvTitle = ViewBindings.findChildViewById(rootView, id);
      if (hcwvTitle == null) {
        break missingId;
      }

      // Reached only when all twenty-three lookups succeeded. The cast requires the root itself to
      // be a FrameLayout; any other root class throws ClassCastException here.
      return new HealthCheckWorkoutViewBinding((FrameLayout) rootView, hcwvFwuIcon,
          hcwvFwuRemoteIcon, hcwvIcon, hcwvLine2, hcwvRemote2Connection, hcwvRemote2FwuIcon,
          hcwvRemote2Icon, hcwvRemote2Line2, hcwvRemote2Status, hcwvRemote2Title,
          hcwvRemote3Connection, hcwvRemote3FwuIcon, hcwvRemote3Icon, hcwvRemote3Line2,
          hcwvRemote3Status, hcwvRemote3Title, hcwvRemoteConnection, hcwvRemoteIcon,
          hcwvRemoteLine2, hcwvRemoteStatus, hcwvRemoteTitle, hcwvStatus, hcwvTitle);
    }
    // getResourceName turns the numeric id into its full package:type/entry name, so the message
    // names the child, ending in id/hcwv_icon for the case above. It throws
    // Resources.NotFoundException if these resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is signalled as a NullPointerException, so a caller that wants to catch a
    // missing view must catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
