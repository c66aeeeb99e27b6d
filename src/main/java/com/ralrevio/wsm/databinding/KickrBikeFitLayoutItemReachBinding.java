/*
 * Binds the reach row from the kickr_bike_fit_layout_item_reach resource, whose ConstraintLayout
 * root holds the same parts as the plain measurement row plus a switch and a text view for a
 * custom reach setting. It follows the same two routes as the other bindings: inflate creates the
 * tree and hands its root to bind, or KickrBikeFitLayoutBinding passes in the reach row it has
 * already found. bind resolves all eight children by id in a fixed order and throws, naming the
 * first missing one, rather than return a binding with absent views.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.wsm.R;

/**
 * Immutable once built; each field refers to a view inside the tree returned by getRoot.
 */
public final class KickrBikeFitLayoutItemReachBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as plain View rather than Guideline, so any view carrying this id satisfies the lookup.
   */
  @NonNull
  public final View kbflirGuide;

  @NonNull
  public final AppCompatImageView kbflirImage;

  /**
   * The switch and the text after it are the only views that this row has beyond the plain
   * measurement row.
   */
  @NonNull
  public final SwitchCompat kbflirReachCustomSwitch;

  @NonNull
  public final AppCompatTextView kbflirReachCustomText;

  @NonNull
  public final AppCompatTextView kbflirTitle;

  @NonNull
  public final AppCompatTextView kbflirValue;

  @NonNull
  public final AppCompatEditText kbflirValueEdit;

  @NonNull
  public final AppCompatImageView kbflirValueInfoIcon;

  /**
   * Reached only through bind, which has already found every argument.
   */
  private KickrBikeFitLayoutItemReachBinding(@NonNull ConstraintLayout rootView,
      @NonNull View kbflirGuide, @NonNull AppCompatImageView kbflirImage,
      @NonNull SwitchCompat kbflirReachCustomSwitch, @NonNull AppCompatTextView kbflirReachCustomText,
      @NonNull AppCompatTextView kbflirTitle, @NonNull AppCompatTextView kbflirValue,
      @NonNull AppCompatEditText kbflirValueEdit,
      @NonNull AppCompatImageView kbflirValueInfoIcon) {
    this.rootView = rootView;
    this.kbflirGuide = kbflirGuide;
    this.kbflirImage = kbflirImage;
    this.kbflirReachCustomSwitch = kbflirReachCustomSwitch;
    this.kbflirReachCustomText = kbflirReachCustomText;
    this.kbflirTitle = kbflirTitle;
    this.kbflirValue = kbflirValue;
    this.kbflirValueEdit = kbflirValueEdit;
    this.kbflirValueInfoIcon = kbflirValueInfoIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KickrBikeFitLayoutItemReachBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so nothing is attached and the root's layout attributes are not resolved
    // against a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KickrBikeFitLayoutItemReachBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the returned view is this row's own root, not the parent; the
    // cast in bind depends on that.
    View root = inflater.inflate(R.layout.kickr_bike_fit_layout_item_reach, parent, false);
    if (attachToParent) {
      // A true attachToParent needs a non-null parent, otherwise this line throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KickrBikeFitLayoutItemReachBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Every lookup first stores its id in id, so a break out of this block leaves id naming the
    // first missing child, and the throw below reports exactly that view.
    missingId: {
      id = R.id.kbflir_guide;
      // Only the descendants of rootView are searched; rootView itself is never matched, even if
      // it carries the same id.
      View kbflirGuide = ViewBindings.findChildViewById(rootView, id);
      if (kbflirGuide == null) {
        break missingId;
      }

      id = R.id.kbflir_image;
      AppCompatImageView kbflirImage = ViewBindings.findChildViewById(rootView, id);
      if (kbflirImage == null) {
        break missingId;
      }

      id = R.id.kbflir_reach_custom_switch;
      // The switch is required like every other child; a layout without it fails here rather than
      // later when the switch is used.
      SwitchCompat kbflirReachCustomSwitch = ViewBindings.findChildViewById(rootView, id);
      if (kbflirReachCustomSwitch == null) {
        break missingId;
      }

      id = R.id.kbflir_reach_custom_text;
      AppCompatTextView kbflirReachCustomText = ViewBindings.findChildViewById(rootView, id);
      if (kbflirReachCustomText == null) {
        break missingId;
      }

      id = R.id.kbflir_title;
      AppCompatTextView kbflirTitle = ViewBindings.findChildViewById(rootView, id);
      if (kbflirTitle == null) {
        break missingId;
      }

      id = R.id.kbflir_value;
      AppCompatTextView kbflirValue = ViewBindings.findChildViewById(rootView, id);
      if (kbflirValue == null) {
        break missingId;
      }

      id = R.id.kbflir_value_edit;
      AppCompatEditText kbflirValueEdit = ViewBindings.findChildViewById(rootView, id);
      if (kbflirValueEdit == null) {
        break missingId;
      }

      id = R.id.kbflir_value_info_icon;
      AppCompatImageView kbflirValueInfoIcon = ViewBindings.findChildViewById(rootView, id);
      if (kbflirValueInfoIcon == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so a different root type throws ClassCastException;
      // the arguments follow the constructor's parameter order.
      return new KickrBikeFitLayoutItemReachBinding((ConstraintLayout) rootView, kbflirGuide,
          kbflirImage, kbflirReachCustomSwitch, kbflirReachCustomText, kbflirTitle, kbflirValue,
          kbflirValueEdit, kbflirValueInfoIcon);
    }
    // Converts the stored id into its full resource name, such as
    // com.ralrevio.wsm:id/kbflir_title, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception type is NullPointerException, so only handlers for that type or its supertypes
    // catch a missing child.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
