/*
 * Holds the detail, icon, second-line and title views of the ui_item_detail_icon_line2 layout in
 * final fields. Unlike a binding that merges into its parent, inflate here creates a separate root
 * view. That root is inflated against the parent but not attached, and is added only when
 * attachToParent is true. bind then looks up each child id in a fixed order beneath that root,
 * throwing for the first one absent. It also casts the root to ConstraintLayout, so getRoot can
 * return that type without a cast by the caller.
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

public final class UiItemDetailIconLine2Binding implements ViewBinding {
    /**
     * Typed as ConstraintLayout because bind casts the root; any other root type fails there with
     * a ClassCastException.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatTextView uiiDil2Detail;

    @NonNull
    public final AppCompatImageView uiiDil2Icon;

    @NonNull
    public final AppCompatTextView uiiDil2Line2;

    @NonNull
    public final AppCompatTextView uiiDil2Title;

    private UiItemDetailIconLine2Binding(@NonNull ConstraintLayout rootView,
                                         @NonNull AppCompatTextView uiiDil2Detail, @NonNull AppCompatImageView uiiDil2Icon,
                                         @NonNull AppCompatTextView uiiDil2Line2, @NonNull AppCompatTextView uiiDil2Title) {
        this.rootView = rootView;
        this.uiiDil2Detail = uiiDil2Detail;
        this.uiiDil2Icon = uiiDil2Icon;
        this.uiiDil2Line2 = uiiDil2Line2;
        this.uiiDil2Title = uiiDil2Title;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static UiItemDetailIconLine2Binding inflate(@NonNull LayoutInflater inflater) {
        // With no parent and no attaching, the new view gets no layout params from a parent and
        // stays detached until the caller adds it.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static UiItemDetailIconLine2Binding inflate(@NonNull LayoutInflater inflater,
                                                       @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing the parent with attachToRoot false lets the inflater build layout params for the
        // root from that parent while still not adding the view to it.
        View root = inflater.inflate(R.layout.ui_item_detail_icon_line2, parent, false);
        // Adding here rather than through the inflater means bind still runs on the new root, not
        // on the parent. When attachToParent is true, parent is expected to be non-null.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static UiItemDetailIconLine2Binding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be named in the exception.
        int id;
        // A break jumps to the throw after this block, carrying the id of the first view that was
        // not found; the order of lookups decides which id is reported.
        missingId: {
            id = R.id.uii_dil2_detail;
            AppCompatTextView uiiDil2Detail = ViewBindings.findChildViewById(rootView, id);
            if (uiiDil2Detail == null) {
                break missingId;
            }

            id = R.id.uii_dil2_icon;
            AppCompatImageView uiiDil2Icon = ViewBindings.findChildViewById(rootView, id);
            if (uiiDil2Icon == null) {
                break missingId;
            }

            id = R.id.uii_dil2_line2;
            AppCompatTextView uiiDil2Line2 = ViewBindings.findChildViewById(rootView, id);
            if (uiiDil2Line2 == null) {
                break missingId;
            }

            id = R.id.uii_dil2_title;
            AppCompatTextView uiiDil2Title = ViewBindings.findChildViewById(rootView, id);
            if (uiiDil2Title == null) {
                break missingId;
            }

            // The cast happens only after all four children are found, so a missing view is
            // reported before a wrong root type.
            return new UiItemDetailIconLine2Binding((ConstraintLayout) rootView, uiiDil2Detail,
                    uiiDil2Icon, uiiDil2Line2, uiiDil2Title);
        }
        // Builds the message from the resource name of the missing id so the failing view can be
        // identified.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
