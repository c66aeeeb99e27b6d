/*
 * Binds one profile list row, a ConstraintLayout root with check and delete icons and with title
 * and description text views. inflate builds the row from R.layout.kickr_bike_profile_list_item
 * and calls bind. bind checks all four ids and throws a NullPointerException naming the first one
 * that is absent.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.wsm.R;

public final class KickrBikeProfileListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView wfKbpliCheck;

  @NonNull
  public final AppCompatImageView wfKbpliDelete;

  @NonNull
  public final AppCompatTextView wfKbpliDesc;

  @NonNull
  public final AppCompatTextView wfKbpliTitle;

  private KickrBikeProfileListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView wfKbpliCheck, @NonNull AppCompatImageView wfKbpliDelete,
      @NonNull AppCompatTextView wfKbpliDesc, @NonNull AppCompatTextView wfKbpliTitle) {
    this.rootView = rootView;
    this.wfKbpliCheck = wfKbpliCheck;
    this.wfKbpliDelete = wfKbpliDelete;
    this.wfKbpliDesc = wfKbpliDesc;
    this.wfKbpliTitle = wfKbpliTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KickrBikeProfileListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing the list's parent with attachToParent false lets the row root pick up layout params
   * without being added. Passing true adds it immediately and needs a non-null parent.
   */
  @NonNull
  public static KickrBikeProfileListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is always passed here, so the returned root is the row itself, even when the caller
    // asks for attaching.
    View root = inflater.inflate(R.layout.kickr_bike_profile_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KickrBikeProfileListItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The ids are checked in the order check, delete, desc, title. That order decides which id
    // gets reported when more than one is missing.
    missingId: {
      id = R.id.wf_kbpli_check;
      AppCompatImageView wfKbpliCheck = ViewBindings.findChildViewById(rootView, id);
      if (wfKbpliCheck == null) {
        break missingId;
      }

      id = R.id.wf_kbpli_delete;
      AppCompatImageView wfKbpliDelete = ViewBindings.findChildViewById(rootView, id);
      if (wfKbpliDelete == null) {
        break missingId;
      }

      id = R.id.wf_kbpli_desc;
      AppCompatTextView wfKbpliDesc = ViewBindings.findChildViewById(rootView, id);
      if (wfKbpliDesc == null) {
        break missingId;
      }

      id = R.id.wf_kbpli_title;
      AppCompatTextView wfKbpliTitle = ViewBindings.findChildViewById(rootView, id);
      if (wfKbpliTitle == null) {
        break missingId;
      }

      // This is reached only when all four views are found. A root other than a ConstraintLayout
      // makes the cast throw ClassCastException.
      return new KickrBikeProfileListItemBinding((ConstraintLayout) rootView, wfKbpliCheck,
          wfKbpliDelete, wfKbpliDesc, wfKbpliTitle);
    }
    // id still holds the id of the failed lookup, and getResourceName turns it into the readable
    // name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
