/*
 * Binds the product_family_fragment layout, whose only required child is a RecyclerView. inflate
 * builds the tree and bind finds that list by id. If the list is missing, bind throws a
 * NullPointerException naming it.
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

public final class ProductFamilyFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView pffRecyclerview;

  /**
   * Private; instances come only from bind, after the list view was found.
   */
  private ProductFamilyFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView pffRecyclerview) {
    this.rootView = rootView;
    this.pffRecyclerview = pffRecyclerview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProductFamilyFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so XML layout_ attributes on the root are not applied and the caller
    // must attach the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProductFamilyFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view the layout root; attaching with addView needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.product_family_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProductFamilyFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.pff_recyclerview;
      // Null when the id is not under rootView, which skips the return and reaches the error path.
      RecyclerView pffRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (pffRecyclerview == null) {
        break missingId;
      }

      // The layout root must be a ConstraintLayout or this cast throws ClassCastException.
      return new ProductFamilyFragmentBinding((ConstraintLayout) rootView, pffRecyclerview);
    }
    // getResourceName expands the id to its full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
