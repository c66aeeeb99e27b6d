/*
 * Holds the detail text, icon and title views of the ui_item_detail_icon layout in final fields,
 * so callers reach them without repeated lookups. inflate puts the layout's views straight into
 * the given parent and then runs bind on that parent, so the parent itself becomes the root. bind
 * can also be used alone on any view that already contains these ids. It looks them up in a fixed
 * order and throws at the first one it cannot find.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.wsm.R;

import java.util.Objects;

public final class UiItemDetailIconBinding implements ViewBinding {
    /**
     * After inflate this is the caller's parent, not a view made by the inflater, so getRoot hands
     * back that parent.
     */
    @NonNull
    private final View rootView;

    @NonNull
    public final TextView uiidiDetail;

    @NonNull
    public final AppCompatImageView uiidiIcon;

    @NonNull
    public final TextView uiidiTitle;

    private UiItemDetailIconBinding(@NonNull View rootView, @NonNull TextView uiidiDetail,
                                    @NonNull AppCompatImageView uiidiIcon, @NonNull TextView uiidiTitle) {
        this.rootView = rootView;
        this.uiidiDetail = uiidiDetail;
        this.uiidiIcon = uiidiIcon;
        this.uiidiTitle = uiidiTitle;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static UiItemDetailIconBinding inflate(@NonNull LayoutInflater inflater,
                                                  @NonNull ViewGroup parent) {
        // Inflating with a root attaches the views to it, so a parent is required; a null one
        // fails here with the name "parent".
        Objects.requireNonNull(parent, "parent");
        inflater.inflate(R.layout.ui_item_detail_icon, parent);
        return bind(parent);
    }

    @NonNull
    public static UiItemDetailIconBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be named in the exception.
        int id;
        // Each break leaves this labeled block and skips the constructor call, reaching the throw
        // below with id still set to the view that was not found.
        missingId: {
            id = R.id.uiidi_detail;
            TextView uiidiDetail = ViewBindings.findChildViewById(rootView, id);
            if (uiidiDetail == null) {
                break missingId;
            }

            id = R.id.uiidi_icon;
            AppCompatImageView uiidiIcon = ViewBindings.findChildViewById(rootView, id);
            if (uiidiIcon == null) {
                break missingId;
            }

            id = R.id.uiidi_title;
            TextView uiidiTitle = ViewBindings.findChildViewById(rootView, id);
            if (uiidiTitle == null) {
                break missingId;
            }

            return new UiItemDetailIconBinding(rootView, uiidiDetail, uiidiIcon, uiidiTitle);
        }
        // getResourceName gives the full resource name rather than the bare integer, so the
        // message names the missing id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
