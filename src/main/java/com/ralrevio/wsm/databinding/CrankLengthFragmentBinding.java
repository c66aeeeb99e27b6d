/*
 * Holds typed references to the root ConstraintLayout of crank_length_fragment and its six child
 * views, two of them of the app's own UIButton and UIItemActionDetail types. The inflate overloads
 * create the view tree and pass it to bind. bind resolves each child by id and throws if any is
 * absent, so every public field is non-null on any instance it returns.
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
import com.ralrevio.wsm.ui.view.UIButton;
import com.ralrevio.wsm.ui.view.UIItemActionDetail;

public final class CrankLengthFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clfButton;

  @NonNull
  public final UIButton clfButtonNext;

  @NonNull
  public final UIItemActionDetail clfCrankLength;

  @NonNull
  public final AppCompatTextView clfDesc;

  @NonNull
  public final AppCompatImageView clfImg;

  @NonNull
  public final AppCompatTextView clfTitle;

  private CrankLengthFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clfButton, @NonNull UIButton clfButtonNext,
      @NonNull UIItemActionDetail clfCrankLength, @NonNull AppCompatTextView clfDesc,
      @NonNull AppCompatImageView clfImg, @NonNull AppCompatTextView clfTitle) {
    this.rootView = rootView;
    this.clfButton = clfButton;
    this.clfButtonNext = clfButtonNext;
    this.clfCrankLength = clfCrankLength;
    this.clfDesc = clfDesc;
    this.clfImg = clfImg;
    this.clfTitle = clfTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CrankLengthFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to build layout parameters from, so the root's
    // layout attributes are not applied. The caller must then attach the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CrankLengthFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never delegated to the inflater; the manual addView below does it, and it needs
    // a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.crank_length_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CrankLengthFragmentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.clf_button;
      // findChildViewById returns null rather than throwing when no view under the root has this
      // id, and the break turns that null into the error path after the block.
      ConstraintLayout clfButton = ViewBindings.findChildViewById(rootView, id);
      if (clfButton == null) {
        break missingId;
      }

      id = R.id.clf_button_next;
      UIButton clfButtonNext = ViewBindings.findChildViewById(rootView, id);
      if (clfButtonNext == null) {
        break missingId;
      }

      id = R.id.clf_crank_length;
      UIItemActionDetail clfCrankLength = ViewBindings.findChildViewById(rootView, id);
      if (clfCrankLength == null) {
        break missingId;
      }

      id = R.id.clf_desc;
      AppCompatTextView clfDesc = ViewBindings.findChildViewById(rootView, id);
      if (clfDesc == null) {
        break missingId;
      }

      id = R.id.clf_img;
      AppCompatImageView clfImg = ViewBindings.findChildViewById(rootView, id);
      if (clfImg == null) {
        break missingId;
      }

      id = R.id.clf_title;
      AppCompatTextView clfTitle = ViewBindings.findChildViewById(rootView, id);
      if (clfTitle == null) {
        break missingId;
      }

      return new CrankLengthFragmentBinding((ConstraintLayout) rootView, clfButton, clfButtonNext,
          clfCrankLength, clfDesc, clfImg, clfTitle);
    }
    // Reached only by a break, when id still holds the lookup that failed. getResourceName turns
    // that id into a readable name, such as com.ralrevio.wsm:id/clf_desc, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
