/*
 * Binds an icon, a title and a description view of the ui_item_information layout to final fields.
 * The ids are looked up exactly as written, with ui_info_ for the icon and title and uii_info_ for
 * the description, so the layout must use those same names. inflate adds the views to the given
 * parent and binds that parent as the root. bind checks the icon, the title and then the
 * description, and throws for the first one missing.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.wsm.R;

import java.util.Objects;

public final class UiItemInformationBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final AppCompatImageView uiInfoIcon;

    @NonNull
    public final AppCompatTextView uiInfoTitle;

    @NonNull
    public final AppCompatTextView uiiInfoDesc;

    private UiItemInformationBinding(@NonNull View rootView,
                                     @NonNull AppCompatImageView uiInfoIcon, @NonNull AppCompatTextView uiInfoTitle,
                                     @NonNull AppCompatTextView uiiInfoDesc) {
        this.rootView = rootView;
        this.uiInfoIcon = uiInfoIcon;
        this.uiInfoTitle = uiInfoTitle;
        this.uiiInfoDesc = uiiInfoDesc;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static UiItemInformationBinding inflate(@NonNull LayoutInflater inflater,
                                                   @NonNull ViewGroup parent) {
        // Inflating attaches the views to the parent, so a null parent is rejected here, naming
        // "parent".
        Objects.requireNonNull(parent, "parent");
        inflater.inflate(R.layout.ui_item_information, parent);
        return bind(parent);
    }

    @NonNull
    public static UiItemInformationBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be named in the exception.
        int id;
        // Any break exits to the throw below with id still holding the view that was absent;
        // otherwise the block returns the binding.
        missingId: {
            id = R.id.ui_info_icon;
            AppCompatImageView uiInfoIcon = ViewBindings.findChildViewById(rootView, id);
            if (uiInfoIcon == null) {
                break missingId;
            }

            id = R.id.ui_info_title;
            AppCompatTextView uiInfoTitle = ViewBindings.findChildViewById(rootView, id);
            if (uiInfoTitle == null) {
                break missingId;
            }

            id = R.id.uii_info_desc;
            AppCompatTextView uiiInfoDesc = ViewBindings.findChildViewById(rootView, id);
            if (uiiInfoDesc == null) {
                break missingId;
            }

            return new UiItemInformationBinding(rootView, uiInfoIcon, uiInfoTitle, uiiInfoDesc);
        }
        // The failing id is turned into its resource name so the message identifies the view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
