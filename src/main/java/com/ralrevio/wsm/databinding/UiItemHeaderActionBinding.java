/*
 * Binds the action button, border view and title of the ui_item_header_action layout to final
 * fields. inflate attaches the layout's views directly to the given parent and then binds that
 * parent, so the parent becomes the root. bind checks the action, border and title ids in that
 * order and throws for the first one it cannot find. On success it passes all three to the private
 * constructor.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.wsm.R;

import java.util.Objects;

public final class UiItemHeaderActionBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final AppCompatImageButton sihaAction;

    /**
     * Held as a plain View, so bind accepts any view class under the siha_border id.
     */
    @NonNull
    public final View sihaBorder;

    @NonNull
    public final TextView sihaTitle;

    private UiItemHeaderActionBinding(@NonNull View rootView,
                                      @NonNull AppCompatImageButton sihaAction, @NonNull View sihaBorder,
                                      @NonNull TextView sihaTitle) {
        this.rootView = rootView;
        this.sihaAction = sihaAction;
        this.sihaBorder = sihaBorder;
        this.sihaTitle = sihaTitle;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static UiItemHeaderActionBinding inflate(@NonNull LayoutInflater inflater,
                                                    @NonNull ViewGroup parent) {
        // The inflater attaches the views to this parent, so it must not be null; a null one fails
        // here with the name "parent".
        Objects.requireNonNull(parent, "parent");
        inflater.inflate(R.layout.ui_item_header_action, parent);
        return bind(parent);
    }

    @NonNull
    public static UiItemHeaderActionBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be named in the exception.
        int id;
        // Each break exits the block early and falls through to the throw, leaving id set to the
        // view that was not found.
        missingId: {
            id = R.id.siha_action;
            AppCompatImageButton sihaAction = ViewBindings.findChildViewById(rootView, id);
            if (sihaAction == null) {
                break missingId;
            }

            id = R.id.siha_border;
            View sihaBorder = ViewBindings.findChildViewById(rootView, id);
            if (sihaBorder == null) {
                break missingId;
            }

            id = R.id.siha_title;
            TextView sihaTitle = ViewBindings.findChildViewById(rootView, id);
            if (sihaTitle == null) {
                break missingId;
            }

            return new UiItemHeaderActionBinding(rootView, sihaAction, sihaBorder, sihaTitle);
        }
        // Resolves the failing id to its resource name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
