/*
 * Binds the editable second line and the title of the ui_item_edit_line2 layout to final fields.
 * inflate adds the layout's views directly to the given parent and binds that parent, which then
 * serves as the root. bind looks up the edit text and then the title. It throws with the resource
 * name of whichever of them is missing first.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.wsm.R;

import java.util.Objects;

public final class UiItemEditLine2Binding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final AppCompatEditText uiiel2Line2;

    @NonNull
    public final TextView uiiel2Title;

    private UiItemEditLine2Binding(@NonNull View rootView, @NonNull AppCompatEditText uiiel2Line2,
                                   @NonNull TextView uiiel2Title) {
        this.rootView = rootView;
        this.uiiel2Line2 = uiiel2Line2;
        this.uiiel2Title = uiiel2Title;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static UiItemEditLine2Binding inflate(@NonNull LayoutInflater inflater,
                                                 @NonNull ViewGroup parent) {
        // A parent is required because the views are attached to it; a null one fails here, naming
        // "parent".
        Objects.requireNonNull(parent, "parent");
        inflater.inflate(R.layout.ui_item_edit_line2, parent);
        return bind(parent);
    }

    @NonNull
    public static UiItemEditLine2Binding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be named in the exception.
        int id;
        // Leaving this labeled block by break skips the constructor and reaches the throw, with id
        // naming the view that was absent.
        missingId: {
            id = R.id.uiiel2_line2;
            AppCompatEditText uiiel2Line2 = ViewBindings.findChildViewById(rootView, id);
            if (uiiel2Line2 == null) {
                break missingId;
            }

            id = R.id.uiiel2_title;
            TextView uiiel2Title = ViewBindings.findChildViewById(rootView, id);
            if (uiiel2Title == null) {
                break missingId;
            }

            return new UiItemEditLine2Binding(rootView, uiiel2Line2, uiiel2Title);
        }
        // The resource name is used in the message instead of the raw integer id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
