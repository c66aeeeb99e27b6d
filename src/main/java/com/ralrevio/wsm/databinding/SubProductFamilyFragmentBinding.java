/*
 * Binds the sub_product_family_fragment layout, whose only required view is a RecyclerView, to one
 * typed field. inflate creates the layout detached and passes its root to bind. bind looks the
 * list up by id and throws, naming the id, if it is absent; otherwise it wraps the root and the
 * list.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.wsm.R;

public final class SubProductFamilyFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView spffRecyclerview;

  private SubProductFamilyFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView spffRecyclerview) {
    this.rootView = rootView;
    this.spffRecyclerview = spffRecyclerview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SubProductFamilyFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SubProductFamilyFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params here; attachToParent true with a null
    // parent fails at addView.
    View root = inflater.inflate(R.layout.sub_product_family_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SubProductFamilyFragmentBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.spff_recyclerview;
      RecyclerView spffRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (spffRecyclerview == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new SubProductFamilyFragmentBinding((ConstraintLayout) rootView, spffRecyclerview);
    }
    // Reached only via the break, with id still set to spff_recyclerview.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
