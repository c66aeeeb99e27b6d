/*
 * Binds the secondary action button, second-line text, switch and title of the
 * ui_item_switch_line2 layout to final fields. inflate attaches the layout's views directly to the
 * given parent and then binds that parent, which becomes the root. bind looks up the action, the
 * second line, the switch and the title in that order. It throws with the resource name of the
 * first one it cannot find, and otherwise passes all four to the private constructor.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.wsm.R;

import java.util.Objects;

public final class UiItemSwitchLine2Binding implements ViewBinding {
    @NonNull
    private final View rootView;

    /**
     * Found under the uiisl2_action2 id; bind requires it, so the layout must contain a button
     * with that id.
     */
    @NonNull
    public final AppCompatImageButton uiisl2Action2;

    @NonNull
    public final TextView uiisl2Line2;

    @NonNull
    public final SwitchCompat uiisl2Switch;

    @NonNull
    public final TextView uiisl2Title;

    private UiItemSwitchLine2Binding(@NonNull View rootView,
                                     @NonNull AppCompatImageButton uiisl2Action2, @NonNull TextView uiisl2Line2,
                                     @NonNull SwitchCompat uiisl2Switch, @NonNull TextView uiisl2Title) {
        this.rootView = rootView;
        this.uiisl2Action2 = uiisl2Action2;
        this.uiisl2Line2 = uiisl2Line2;
        this.uiisl2Switch = uiisl2Switch;
        this.uiisl2Title = uiisl2Title;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static UiItemSwitchLine2Binding inflate(@NonNull LayoutInflater inflater,
                                                   @NonNull ViewGroup parent) {
        // The views are attached to this parent and it is then bound as the root, so a null parent
        // is rejected here by name.
        Objects.requireNonNull(parent, "parent");
        inflater.inflate(R.layout.ui_item_switch_line2, parent);
        return bind(parent);
    }

    @NonNull
    public static UiItemSwitchLine2Binding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be named in the exception.
        int id;
        // A break from any check jumps past the return to the throw, with id naming the first view
        // that was absent.
        missingId: {
            id = R.id.uiisl2_action2;
            AppCompatImageButton uiisl2Action2 = ViewBindings.findChildViewById(rootView, id);
            if (uiisl2Action2 == null) {
                break missingId;
            }

            id = R.id.uiisl2_line2;
            TextView uiisl2Line2 = ViewBindings.findChildViewById(rootView, id);
            if (uiisl2Line2 == null) {
                break missingId;
            }

            id = R.id.uiisl2_switch;
            SwitchCompat uiisl2Switch = ViewBindings.findChildViewById(rootView, id);
            if (uiisl2Switch == null) {
                break missingId;
            }

            id = R.id.uiisl2_title;
            TextView uiisl2Title = ViewBindings.findChildViewById(rootView, id);
            if (uiisl2Title == null) {
                break missingId;
            }

            return new UiItemSwitchLine2Binding(rootView, uiisl2Action2, uiisl2Line2, uiisl2Switch,
                    uiisl2Title);
        }
        // Converts the missing id to its resource name so the exception message identifies the
        // view rather than a number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
