/*
 * Binds the profile configuration screen, a CoordinatorLayout root that holds a delete button, a
 * name editor, a toolbar, a spacer view and an embedded section. The embedded section gets its own
 * KickrBikeProfileCfgLayoutBinding rather than a plain view reference. inflate builds the tree
 * from R.layout.kickr_bike_profile_cfg_activity and calls bind. bind finds each child by id,
 * builds the nested binding, and throws a NullPointerException naming the first id it cannot
 * resolve.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.wsm.R;
import com.ralrevio.wsm.ui.view.UIAppBarLayout;
import com.ralrevio.wsm.ui.view.UIButton;
import com.ralrevio.wsm.ui.view.UIItemEditLine2;

public final class KickrBikeProfileCfgActivityBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final UIButton kbpcaDelete;

  @NonNull
  public final View kbpcaFitBottomSpacer;

  /**
   * This field holds a binding, not a view. Its getRoot() is the view found under
   * R.id.kbpca_kickr_bike_profile_cfg_layout, and its own fields reach the sections inside that
   * view.
   */
  @NonNull
  public final KickrBikeProfileCfgLayoutBinding kbpcaKickrBikeProfileCfgLayout;

  @NonNull
  public final UIItemEditLine2 kbpcaName;

  @NonNull
  public final UIAppBarLayout kbpcaToolbar;

  private KickrBikeProfileCfgActivityBinding(@NonNull CoordinatorLayout rootView,
      @NonNull UIButton kbpcaDelete, @NonNull View kbpcaFitBottomSpacer,
      @NonNull KickrBikeProfileCfgLayoutBinding kbpcaKickrBikeProfileCfgLayout,
      @NonNull UIItemEditLine2 kbpcaName, @NonNull UIAppBarLayout kbpcaToolbar) {
    this.rootView = rootView;
    this.kbpcaDelete = kbpcaDelete;
    this.kbpcaFitBottomSpacer = kbpcaFitBottomSpacer;
    this.kbpcaKickrBikeProfileCfgLayout = kbpcaKickrBikeProfileCfgLayout;
    this.kbpcaName = kbpcaName;
    this.kbpcaToolbar = kbpcaToolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KickrBikeProfileCfgActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KickrBikeProfileCfgActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // This call never attaches, so parent only supplies layout params. addView below does the
    // attaching when requested, and for that parent must be non-null.
    View root = inflater.inflate(R.layout.kickr_bike_profile_cfg_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KickrBikeProfileCfgActivityBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.kbpca_delete;
      UIButton kbpcaDelete = ViewBindings.findChildViewById(rootView, id);
      if (kbpcaDelete == null) {
        break missingId;
      }

      id = R.id.kbpca_fit_bottom_spacer;
      View kbpcaFitBottomSpacer = ViewBindings.findChildViewById(rootView, id);
      if (kbpcaFitBottomSpacer == null) {
        break missingId;
      }

      id = R.id.kbpca_kickr_bike_profile_cfg_layout;
      View kbpcaKickrBikeProfileCfgLayout = ViewBindings.findChildViewById(rootView, id);
      if (kbpcaKickrBikeProfileCfgLayout == null) {
        break missingId;
      }
      // The inner bind runs here, before kbpca_name and kbpca_toolbar are checked. A view missing
      // inside the embedded section therefore throws from that bind with its own id. The found
      // view must also be a LinearLayout, or the inner cast throws.
      KickrBikeProfileCfgLayoutBinding binding_kbpcaKickrBikeProfileCfgLayout = KickrBikeProfileCfgLayoutBinding.bind(kbpcaKickrBikeProfileCfgLayout);

      id = R.id.kbpca_name;
      UIItemEditLine2 kbpcaName = ViewBindings.findChildViewById(rootView, id);
      if (kbpcaName == null) {
        break missingId;
      }

      id = R.id.kbpca_toolbar;
      UIAppBarLayout kbpcaToolbar = ViewBindings.findChildViewById(rootView, id);
      if (kbpcaToolbar == null) {
        break missingId;
      }

      // This is reached only after all five lookups and the nested bind have succeeded. rootView
      // must be a CoordinatorLayout, or the cast throws ClassCastException.
      return new KickrBikeProfileCfgActivityBinding((CoordinatorLayout) rootView, kbpcaDelete,
          kbpcaFitBottomSpacer, binding_kbpcaKickrBikeProfileCfgLayout, kbpcaName, kbpcaToolbar);
    }
    // id still holds the value assigned just before the lookup that failed, so the message names
    // that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
