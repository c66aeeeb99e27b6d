/*
 * Gives typed access to the remote_diagnostics_view layout: a MaterialCardView with an icon, a
 * title, a description and two UIButtons, one to send and one to disable diagnostics. Callers
 * either inflate the card, which then runs bind, or bind a card that is already inflated. bind
 * checks the five children in a fixed order and throws at the first one that is absent, so a
 * successfully built instance has all five fields non-null.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.ralrevio.wsm.R;
import com.ralrevio.wsm.ui.view.UIButton;

public final class RemoteDiagnosticsViewBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final AppCompatTextView rdvDesc;

  @NonNull
  public final UIButton rdvDisableDiagnostics;

  @NonNull
  public final AppCompatImageView rdvIcon;

  @NonNull
  public final UIButton rdvSendDiagnostics;

  @NonNull
  public final AppCompatTextView rdvTitle;

  private RemoteDiagnosticsViewBinding(@NonNull MaterialCardView rootView,
      @NonNull AppCompatTextView rdvDesc, @NonNull UIButton rdvDisableDiagnostics,
      @NonNull AppCompatImageView rdvIcon, @NonNull UIButton rdvSendDiagnostics,
      @NonNull AppCompatTextView rdvTitle) {
    this.rootView = rootView;
    this.rdvDesc = rdvDesc;
    this.rdvDisableDiagnostics = rdvDisableDiagnostics;
    this.rdvIcon = rdvIcon;
    this.rdvSendDiagnostics = rdvSendDiagnostics;
    this.rdvTitle = rdvTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static RemoteDiagnosticsViewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to derive layout parameters from, so the
    // returned card is unattached and the caller must add it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RemoteDiagnosticsViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.remote_diagnostics_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RemoteDiagnosticsViewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // id is updated before every lookup, and the labelled block lets any failed lookup jump
      // straight to the error path with id still set to that view's ID.
      id = R.id.rdv_desc;
      AppCompatTextView rdvDesc = ViewBindings.findChildViewById(rootView, id);
      if (rdvDesc == null) {
        break missingId;
      }

      id = R.id.rdv_disable_diagnostics;
      UIButton rdvDisableDiagnostics = ViewBindings.findChildViewById(rootView, id);
      if (rdvDisableDiagnostics == null) {
        break missingId;
      }

      id = R.id.rdv_icon;
      AppCompatImageView rdvIcon = ViewBindings.findChildViewById(rootView, id);
      if (rdvIcon == null) {
        break missingId;
      }

      id = R.id.rdv_send_diagnostics;
      UIButton rdvSendDiagnostics = ViewBindings.findChildViewById(rootView, id);
      if (rdvSendDiagnostics == null) {
        break missingId;
      }

      id = R.id.rdv_title;
      AppCompatTextView rdvTitle = ViewBindings.findChildViewById(rootView, id);
      if (rdvTitle == null) {
        break missingId;
      }

      // Only reached when every lookup succeeded; the cast requires the inflated root to be the
      // card type declared for rootView.
      return new RemoteDiagnosticsViewBinding((MaterialCardView) rootView, rdvDesc,
          rdvDisableDiagnostics, rdvIcon, rdvSendDiagnostics, rdvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // This is an unchecked exception, so a layout that lacks a required ID crashes at bind time
    // rather than later, when the field is used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
