/*
 * Binds the border view and title text of the ui_item_header layout to final fields. inflate adds
 * the layout's views to the given parent and binds that parent, so the parent serves as the root.
 * bind finds the border and then the title under that root, throwing for the first one absent.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.wsm.R;

import java.util.Objects;

public final class UiItemHeaderBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final View sihHBorder;

    @NonNull
    public final TextView sihHTitle;

    private UiItemHeaderBinding(@NonNull View rootView, @NonNull View sihHBorder,
                                @NonNull TextView sihHTitle) {
        this.rootView = rootView;
        this.sihHBorder = sihHBorder;
        this.sihHTitle = sihHTitle;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static UiItemHeaderBinding inflate(@NonNull LayoutInflater inflater,
                                              @NonNull ViewGroup parent) {
        // A non-null parent is required because the views are placed into it and it is then used
        // as the root.
        Objects.requireNonNull(parent, "parent");
        inflater.inflate(R.layout.ui_item_header, parent);
        return bind(parent);
    }

    @NonNull
    public static UiItemHeaderBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be named in the exception.
        int id;
        // A break leaves this block and skips the constructor, reaching the throw with id holding
        // the view that could not be found.
        missingId: {
            id = R.id.sih_h_border;
            View sihHBorder = ViewBindings.findChildViewById(rootView, id);
            if (sihHBorder == null) {
                break missingId;
            }

            id = R.id.sih_h_title;
            TextView sihHTitle = ViewBindings.findChildViewById(rootView, id);
            if (sihHTitle == null) {
                break missingId;
            }

            return new UiItemHeaderBinding(rootView, sihHBorder, sihHTitle);
        }
        // The message carries the resource name of the missing id, not its number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
