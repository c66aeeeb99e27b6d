/*
 * Binds the switch and two title texts of the ui_item_switch layout to final fields. inflate
 * builds a separate root view from the layout against the optional parent without attaching it,
 * and adds it to the parent only when attachToParent is true. bind then finds the switch, the
 * title and the second title under that root, throwing for the first one missing. It also casts
 * the root to ConstraintLayout so getRoot can return that type.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.wsm.R;

public final class UiItemSwitchBinding implements ViewBinding {
    /**
     * Typed as ConstraintLayout because of the cast in bind; a root of another type fails there
     * with a ClassCastException.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final SwitchCompat uiisSwitch;

    @NonNull
    public final TextView uiisTitle;

    @NonNull
    public final TextView uiisTitle2;

    private UiItemSwitchBinding(@NonNull ConstraintLayout rootView,
                                @NonNull SwitchCompat uiisSwitch, @NonNull TextView uiisTitle,
                                @NonNull TextView uiisTitle2) {
        this.rootView = rootView;
        this.uiisSwitch = uiisSwitch;
        this.uiisTitle = uiisTitle;
        this.uiisTitle2 = uiisTitle2;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static UiItemSwitchBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static UiItemSwitchBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing the parent with attachToRoot false lets the inflater build the root's layout
        // params from it without adding the view yet.
        View root = inflater.inflate(R.layout.ui_item_switch, parent, false);
        // Adding the view here keeps bind working on the new root; with attachToParent true,
        // parent is expected to be non-null.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static UiItemSwitchBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be named in the exception.
        int id;
        missingId: {
            id = R.id.uiis_switch;
            SwitchCompat uiisSwitch = ViewBindings.findChildViewById(rootView, id);
            if (uiisSwitch == null) {
                break missingId;
            }

            id = R.id.uiis_title;
            TextView uiisTitle = ViewBindings.findChildViewById(rootView, id);
            if (uiisTitle == null) {
                break missingId;
            }

            id = R.id.uiis_title2;
            TextView uiisTitle2 = ViewBindings.findChildViewById(rootView, id);
            if (uiisTitle2 == null) {
                break missingId;
            }

            // This cast happens only after all three children are found, so a missing view is
            // reported before a wrong root type.
            return new UiItemSwitchBinding((ConstraintLayout) rootView, uiisSwitch, uiisTitle,
                    uiisTitle2);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
