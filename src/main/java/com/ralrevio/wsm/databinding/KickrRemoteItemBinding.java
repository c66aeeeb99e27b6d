/*
 * Binds the ten child views of the kickr_remote_item layout to typed final fields through the same
 * inflate-then-bind path. Both inflate methods end in bind, which looks up every child in a fixed
 * order and returns an instance only when all ten are found. The first id that no child carries
 * stops the search and is named in a NullPointerException.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.wsm.R;
import com.ralrevio.wsm.ui.view.UIButton;

/**
 * Every public field is non-null once an instance exists, since the private constructor is reached
 * only from bind.
 */
public final class KickrRemoteItemBinding implements ViewBinding {
    /**
     * The item's top view, returned by getRoot. bind casts the root it gets to ConstraintLayout,
     * so another root type cannot be bound.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatImageButton kriAction;

    /**
     * kriConnectBtle, kriConnectDircon and kriUpdateFirmware share the UIButton type, so swapping
     * their ids in the layout would not fail bind. Only a missing id, or a view of another class
     * under an id, does.
     */
    @NonNull
    public final UIButton kriConnectBtle;

    @NonNull
    public final UIButton kriConnectDircon;

    @NonNull
    public final TextView kriDetail;

    @NonNull
    public final AppCompatImageView kriIcon;

    @NonNull
    public final AppCompatImageButton kriIndicator;

    @NonNull
    public final TextView kriLine2;

    @NonNull
    public final TextView kriTitle;

    @NonNull
    public final UIButton kriUpdateFirmware;

    @NonNull
    public final AppCompatImageView kriUpdateFirmwareIcon;

    private KickrRemoteItemBinding(@NonNull ConstraintLayout rootView,
                                   @NonNull AppCompatImageButton kriAction, @NonNull UIButton kriConnectBtle,
                                   @NonNull UIButton kriConnectDircon, @NonNull TextView kriDetail,
                                   @NonNull AppCompatImageView kriIcon,
                                   @NonNull AppCompatImageButton kriIndicator, @NonNull TextView kriLine2,
                                   @NonNull TextView kriTitle, @NonNull UIButton kriUpdateFirmware,
                                   @NonNull AppCompatImageView kriUpdateFirmwareIcon) {
        this.rootView = rootView;
        this.kriAction = kriAction;
        this.kriConnectBtle = kriConnectBtle;
        this.kriConnectDircon = kriConnectDircon;
        this.kriDetail = kriDetail;
        this.kriIcon = kriIcon;
        this.kriIndicator = kriIndicator;
        this.kriLine2 = kriLine2;
        this.kriTitle = kriTitle;
        this.kriUpdateFirmware = kriUpdateFirmware;
        this.kriUpdateFirmwareIcon = kriUpdateFirmwareIcon;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static KickrRemoteItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent is used only to build the root's layout parameters and, when attachToParent is true,
     * to add the root. true with a null parent throws at addView.
     */
    @NonNull
    public static KickrRemoteItemBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so that root is the item's own view and not the parent, as bind
        // expects.
        View root = inflater.inflate(R.layout.kickr_remote_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Checks kri_action first and kri_update_firmware_icon last, so with both absent the error
     * names kri_action.
     */
    @NonNull
    public static KickrRemoteItemBinding bind(@NonNull View rootView) {
        // Each lookup keeps its id so the first missing view can be named in the error.
        int id;
        missingId: {
            id = R.id.kri_action;
            AppCompatImageButton kriAction = ViewBindings.findChildViewById(rootView, id);
            if (kriAction == null) {
                break missingId;
            }

            id = R.id.kri_connect_btle;
            UIButton kriConnectBtle = ViewBindings.findChildViewById(rootView, id);
            if (kriConnectBtle == null) {
                break missingId;
            }

            id = R.id.kri_connect_dircon;
            UIButton kriConnectDircon = ViewBindings.findChildViewById(rootView, id);
            if (kriConnectDircon == null) {
                break missingId;
            }

            id = R.id.kri_detail;
            TextView kriDetail = ViewBindings.findChildViewById(rootView, id);
            if (kriDetail == null) {
                break missingId;
            }

            id = R.id.kri_icon;
            AppCompatImageView kriIcon = ViewBindings.findChildViewById(rootView, id);
            if (kriIcon == null) {
                break missingId;
            }

            id = R.id.kri_indicator;
            AppCompatImageButton kriIndicator = ViewBindings.findChildViewById(rootView, id);
            if (kriIndicator == null) {
                break missingId;
            }

            id = R.id.kri_line2;
            TextView kriLine2 = ViewBindings.findChildViewById(rootView, id);
            if (kriLine2 == null) {
                break missingId;
            }

            id = R.id.kri_title;
            TextView kriTitle = ViewBindings.findChildViewById(rootView, id);
            if (kriTitle == null) {
                break missingId;
            }

            id = R.id.kri_update_firmware;
            UIButton kriUpdateFirmware = ViewBindings.findChildViewById(rootView, id);
            if (kriUpdateFirmware == null) {
                break missingId;
            }

            id = R.id.kri_update_firmware_icon;
            AppCompatImageView kriUpdateFirmwareIcon = ViewBindings.findChildViewById(rootView, id);
            if (kriUpdateFirmwareIcon == null) {
                break missingId;
            }

            // The cast to ConstraintLayout happens only after all ten lookups; any other root type
            // gives a ClassCastException.
            return new KickrRemoteItemBinding((ConstraintLayout) rootView, kriAction, kriConnectBtle,
                    kriConnectDircon, kriDetail, kriIcon, kriIndicator, kriLine2, kriTitle,
                    kriUpdateFirmware, kriUpdateFirmwareIcon);
        }
        // For example, a layout without kri_line2 passes lookups 1 to 6, and the message names
        // kri_line2 by its full package:id/entry resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
