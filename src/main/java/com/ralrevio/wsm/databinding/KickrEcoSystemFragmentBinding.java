/*
 * Binds the views of the kickr_eco_system_fragment layout into one object of typed, final
 * references, so callers reach each child without their own lookups. Callers either inflate the
 * layout through one of the two inflate methods, which both end in bind, or pass an already
 * inflated root straight to bind. bind looks up all 33 child views in a fixed order and builds the
 * object only when every lookup succeeds. The first id that no child carries stops the search and
 * is reported by resource name in a NullPointerException. Once built, the object holds no other
 * state and its references never change.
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
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.wsm.R;
import com.ralrevio.wsm.ui.view.UIButton;

/**
 * Implements ViewBinding so generic code can take any binding and reach its root through getRoot.
 * Every public field is non-null because bind constructs an instance only after each lookup has
 * returned a view.
 */
public final class KickrEcoSystemFragmentBinding implements ViewBinding {
    /**
     * The inflated layout root, kept private and exposed only through getRoot. It must be a
     * ConstraintLayout because bind casts the root it is given to that type.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Looked up first, so a layout that lacks it has this id reported before any other.
     */
    @NonNull
    public final ConstraintLayout kesfButtonLayout;

    /**
     * Typed as UIButton, so the view under kesf_continue must be of that class or a subclass. A
     * view of another class under this id makes bind fail with a ClassCastException rather than
     * the missing-view error.
     */
    @NonNull
    public final UIButton kesfContinue;

    /**
     * Six groups follow, each holding five views in the same order: a ConstraintLayout, a
     * description text, a Guideline, an icon and a title. This first group takes lookups 3 to 7 in
     * bind.
     */
    @NonNull
    public final ConstraintLayout kesfKickrClimbButton;

    @NonNull
    public final AppCompatTextView kesfKickrClimbDesc;

    /**
     * Guideline views are ConstraintLayout helpers that position other children. They are found by
     * id like any other view, so a layout that drops one fails bind even when nothing else is
     * missing.
     */
    @NonNull
    public final Guideline kesfKickrClimbGuide;

    @NonNull
    public final AppCompatImageView kesfKickrClimbIcon;

    @NonNull
    public final AppCompatTextView kesfKickrClimbTitle;

    /**
     * Second five-view group, lookups 8 to 12 in bind.
     */
    @NonNull
    public final ConstraintLayout kesfKickrDeskButton;

    @NonNull
    public final AppCompatTextView kesfKickrDeskDesc;

    @NonNull
    public final Guideline kesfKickrDeskGuide;

    @NonNull
    public final AppCompatImageView kesfKickrDeskIcon;

    @NonNull
    public final AppCompatTextView kesfKickrDeskTitle;

    /**
     * Third five-view group, lookups 13 to 17 in bind.
     */
    @NonNull
    public final ConstraintLayout kesfKickrDirconButton;

    @NonNull
    public final AppCompatTextView kesfKickrDirconDesc;

    @NonNull
    public final Guideline kesfKickrDirconGuide;

    @NonNull
    public final AppCompatImageView kesfKickrDirconIcon;

    @NonNull
    public final AppCompatTextView kesfKickrDirconTitle;

    /**
     * Fourth five-view group, lookups 18 to 22 in bind.
     */
    @NonNull
    public final ConstraintLayout kesfKickrHeadwindButton;

    @NonNull
    public final AppCompatTextView kesfKickrHeadwindDesc;

    @NonNull
    public final Guideline kesfKickrHeadwindGuide;

    @NonNull
    public final AppCompatImageView kesfKickrHeadwindIcon;

    @NonNull
    public final AppCompatTextView kesfKickrHeadwindTitle;

    /**
     * Fifth five-view group, lookups 23 to 27 in bind.
     */
    @NonNull
    public final ConstraintLayout kesfKickrMatButton;

    @NonNull
    public final AppCompatTextView kesfKickrMatDesc;

    @NonNull
    public final Guideline kesfKickrMatGuide;

    @NonNull
    public final AppCompatImageView kesfKickrMatIcon;

    @NonNull
    public final AppCompatTextView kesfKickrMatTitle;

    /**
     * Sixth and last five-view group, lookups 28 to 32 in bind.
     */
    @NonNull
    public final ConstraintLayout kesfPowrlinkButton;

    @NonNull
    public final AppCompatTextView kesfPowrlinkDesc;

    @NonNull
    public final Guideline kesfPowrlinkGuide;

    @NonNull
    public final AppCompatImageView kesfPowrlinkIcon;

    @NonNull
    public final AppCompatTextView kesfPowrlinkTitle;

    /**
     * Checked last, as lookup 33, so it is named in the error only when all 32 earlier views are
     * present.
     */
    @NonNull
    public final AppCompatTextView kesfTitle;

    /**
     * Private, so instances come only from bind, the one place that has already checked that none
     * of these 34 arguments is null. Each argument is stored as given in the field of the same
     * name.
     */
    private KickrEcoSystemFragmentBinding(@NonNull ConstraintLayout rootView,
                                          @NonNull ConstraintLayout kesfButtonLayout, @NonNull UIButton kesfContinue,
                                          @NonNull ConstraintLayout kesfKickrClimbButton,
                                          @NonNull AppCompatTextView kesfKickrClimbDesc,
                                          @NonNull Guideline kesfKickrClimbGuide,
                                          @NonNull AppCompatImageView kesfKickrClimbIcon,
                                          @NonNull AppCompatTextView kesfKickrClimbTitle,
                                          @NonNull ConstraintLayout kesfKickrDeskButton,
                                          @NonNull AppCompatTextView kesfKickrDeskDesc,
                                          @NonNull Guideline kesfKickrDeskGuide,
                                          @NonNull AppCompatImageView kesfKickrDeskIcon,
                                          @NonNull AppCompatTextView kesfKickrDeskTitle,
                                          @NonNull ConstraintLayout kesfKickrDirconButton,
                                          @NonNull AppCompatTextView kesfKickrDirconDesc,
                                          @NonNull Guideline kesfKickrDirconGuide,
                                          @NonNull AppCompatImageView kesfKickrDirconIcon,
                                          @NonNull AppCompatTextView kesfKickrDirconTitle,
                                          @NonNull ConstraintLayout kesfKickrHeadwindButton,
                                          @NonNull AppCompatTextView kesfKickrHeadwindDesc,
                                          @NonNull Guideline kesfKickrHeadwindGuide,
                                          @NonNull AppCompatImageView kesfKickrHeadwindIcon,
                                          @NonNull AppCompatTextView kesfKickrHeadwindTitle,
                                          @NonNull ConstraintLayout kesfKickrMatButton,
                                          @NonNull AppCompatTextView kesfKickrMatDesc,
                                          @NonNull Guideline kesfKickrMatGuide,
                                          @NonNull AppCompatImageView kesfKickrMatIcon,
                                          @NonNull AppCompatTextView kesfKickrMatTitle,
                                          @NonNull ConstraintLayout kesfPowrlinkButton,
                                          @NonNull AppCompatTextView kesfPowrlinkDesc,
                                          @NonNull Guideline kesfPowrlinkGuide,
                                          @NonNull AppCompatImageView kesfPowrlinkIcon,
                                          @NonNull AppCompatTextView kesfPowrlinkTitle,
                                          @NonNull AppCompatTextView kesfTitle) {
        this.rootView = rootView;
        this.kesfButtonLayout = kesfButtonLayout;
        this.kesfContinue = kesfContinue;
        this.kesfKickrClimbButton = kesfKickrClimbButton;
        this.kesfKickrClimbDesc = kesfKickrClimbDesc;
        this.kesfKickrClimbGuide = kesfKickrClimbGuide;
        this.kesfKickrClimbIcon = kesfKickrClimbIcon;
        this.kesfKickrClimbTitle = kesfKickrClimbTitle;
        this.kesfKickrDeskButton = kesfKickrDeskButton;
        this.kesfKickrDeskDesc = kesfKickrDeskDesc;
        this.kesfKickrDeskGuide = kesfKickrDeskGuide;
        this.kesfKickrDeskIcon = kesfKickrDeskIcon;
        this.kesfKickrDeskTitle = kesfKickrDeskTitle;
        this.kesfKickrDirconButton = kesfKickrDirconButton;
        this.kesfKickrDirconDesc = kesfKickrDirconDesc;
        this.kesfKickrDirconGuide = kesfKickrDirconGuide;
        this.kesfKickrDirconIcon = kesfKickrDirconIcon;
        this.kesfKickrDirconTitle = kesfKickrDirconTitle;
        this.kesfKickrHeadwindButton = kesfKickrHeadwindButton;
        this.kesfKickrHeadwindDesc = kesfKickrHeadwindDesc;
        this.kesfKickrHeadwindGuide = kesfKickrHeadwindGuide;
        this.kesfKickrHeadwindIcon = kesfKickrHeadwindIcon;
        this.kesfKickrHeadwindTitle = kesfKickrHeadwindTitle;
        this.kesfKickrMatButton = kesfKickrMatButton;
        this.kesfKickrMatDesc = kesfKickrMatDesc;
        this.kesfKickrMatGuide = kesfKickrMatGuide;
        this.kesfKickrMatIcon = kesfKickrMatIcon;
        this.kesfKickrMatTitle = kesfKickrMatTitle;
        this.kesfPowrlinkButton = kesfPowrlinkButton;
        this.kesfPowrlinkDesc = kesfPowrlinkDesc;
        this.kesfPowrlinkGuide = kesfPowrlinkGuide;
        this.kesfPowrlinkIcon = kesfPowrlinkIcon;
        this.kesfPowrlinkTitle = kesfPowrlinkTitle;
        this.kesfTitle = kesfTitle;
    }

    /**
     * Returns the same object on every call: the root that bind received, typed as
     * ConstraintLayout.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so layout parameters declared on the root element have no parent to
     * be built against. The root stays detached until the caller adds it somewhere.
     */
    @NonNull
    public static KickrEcoSystemFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent may be null only when attachToParent is false. With true and no parent, the addView
     * call below throws a NullPointerException after inflation has already run.
     */
    @NonNull
    public static KickrEcoSystemFragmentBinding inflate(@NonNull LayoutInflater inflater,
                                                        @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false even when attaching is wanted, so the inflater returns the
        // layout's own top view rather than the parent, which is what bind needs. The parent is
        // still passed so the root gets layout parameters from it.
        View root = inflater.inflate(R.layout.kickr_eco_system_fragment, parent, false);
        if (attachToParent) {
            // Adding the view here, after inflation, gives the same tree as letting the inflater
            // attach it, while root keeps pointing at the layout's top view.
            parent.addView(root);
        }
        // A layout missing any required id throws here. When attachToParent was true, the view has
        // already been added to parent by that point.
        return bind(root);
    }

    /**
     * Works on any root, whether inflated above or by other code. Only the root's descendants are
     * searched, so the root's own id never satisfies a lookup.
     */
    @NonNull
    public static KickrEcoSystemFragmentBinding bind(@NonNull View rootView) {
        // Each lookup keeps its id so the first missing view can be named in the error.
        int id;
        // The labeled block lets every failed lookup jump to the single error path below with id
        // still set to the failing resource. Reaching the return inside the block means every
        // lookup succeeded.
        missingId: {
            id = R.id.kesf_button_layout;
            // findChildViewById searches the children of a ViewGroup root and returns null when no
            // child carries the id. Its generic result is cast to the declared local type, so a
            // wrong class fails at this assignment.
            ConstraintLayout kesfButtonLayout = ViewBindings.findChildViewById(rootView, id);
            if (kesfButtonLayout == null) {
                break missingId;
            }

            id = R.id.kesf_continue;
            UIButton kesfContinue = ViewBindings.findChildViewById(rootView, id);
            if (kesfContinue == null) {
                break missingId;
            }

            id = R.id.kesf_kickr_climb_button;
            // The order of checks only decides the message. If several ids are absent, only the
            // first in this sequence is named: for example kesf_kickr_climb_button wins over
            // kesf_title.
            ConstraintLayout kesfKickrClimbButton = ViewBindings.findChildViewById(rootView, id);
            if (kesfKickrClimbButton == null) {
                break missingId;
            }

            id = R.id.kesf_kickr_climb_desc;
            AppCompatTextView kesfKickrClimbDesc = ViewBindings.findChildViewById(rootView, id);
            if (kesfKickrClimbDesc == null) {
                break missingId;
            }

            id = R.id.kesf_kickr_climb_guide;
            // A Guideline inside a group is checked between the description and the icon, so
            // losing only the guide is reported as the third view of that group.
            Guideline kesfKickrClimbGuide = ViewBindings.findChildViewById(rootView, id);
            if (kesfKickrClimbGuide == null) {
                break missingId;
            }

            id = R.id.kesf_kickr_climb_icon;
            AppCompatImageView kesfKickrClimbIcon = ViewBindings.findChildViewById(rootView, id);
            if (kesfKickrClimbIcon == null) {
                break missingId;
            }

            id = R.id.kesf_kickr_climb_title;
            AppCompatTextView kesfKickrClimbTitle = ViewBindings.findChildViewById(rootView, id);
            if (kesfKickrClimbTitle == null) {
                break missingId;
            }

            id = R.id.kesf_kickr_desk_button;
            ConstraintLayout kesfKickrDeskButton = ViewBindings.findChildViewById(rootView, id);
            if (kesfKickrDeskButton == null) {
                break missingId;
            }

            id = R.id.kesf_kickr_desk_desc;
            AppCompatTextView kesfKickrDeskDesc = ViewBindings.findChildViewById(rootView, id);
            if (kesfKickrDeskDesc == null) {
                break missingId;
            }

            id = R.id.kesf_kickr_desk_guide;
            Guideline kesfKickrDeskGuide = ViewBindings.findChildViewById(rootView, id);
            if (kesfKickrDeskGuide == null) {
                break missingId;
            }

            id = R.id.kesf_kickr_desk_icon;
            AppCompatImageView kesfKickrDeskIcon = ViewBindings.findChildViewById(rootView, id);
            if (kesfKickrDeskIcon == null) {
                break missingId;
            }

            id = R.id.kesf_kickr_desk_title;
            AppCompatTextView kesfKickrDeskTitle = ViewBindings.findChildViewById(rootView, id);
            if (kesfKickrDeskTitle == null) {
                break missingId;
            }

            // From here on, a failure means the first two groups and the two leading views were
            // all found, twelve lookups in total.
            id = R.id.kesf_kickr_dircon_button;
            ConstraintLayout kesfKickrDirconButton = ViewBindings.findChildViewById(rootView, id);
            if (kesfKickrDirconButton == null) {
                break missingId;
            }

            id = R.id.kesf_kickr_dircon_desc;
            AppCompatTextView kesfKickrDirconDesc = ViewBindings.findChildViewById(rootView, id);
            if (kesfKickrDirconDesc == null) {
                break missingId;
            }

            id = R.id.kesf_kickr_dircon_guide;
            Guideline kesfKickrDirconGuide = ViewBindings.findChildViewById(rootView, id);
            if (kesfKickrDirconGuide == null) {
                break missingId;
            }

            id = R.id.kesf_kickr_dircon_icon;
            AppCompatImageView kesfKickrDirconIcon = ViewBindings.findChildViewById(rootView, id);
            if (kesfKickrDirconIcon == null) {
                break missingId;
            }

            id = R.id.kesf_kickr_dircon_title;
            AppCompatTextView kesfKickrDirconTitle = ViewBindings.findChildViewById(rootView, id);
            if (kesfKickrDirconTitle == null) {
                break missingId;
            }

            id = R.id.kesf_kickr_headwind_button;
            ConstraintLayout kesfKickrHeadwindButton = ViewBindings.findChildViewById(rootView, id);
            if (kesfKickrHeadwindButton == null) {
                break missingId;
            }

            id = R.id.kesf_kickr_headwind_desc;
            AppCompatTextView kesfKickrHeadwindDesc = ViewBindings.findChildViewById(rootView, id);
            if (kesfKickrHeadwindDesc == null) {
                break missingId;
            }

            id = R.id.kesf_kickr_headwind_guide;
            Guideline kesfKickrHeadwindGuide = ViewBindings.findChildViewById(rootView, id);
            if (kesfKickrHeadwindGuide == null) {
                break missingId;
            }

            id = R.id.kesf_kickr_headwind_icon;
            AppCompatImageView kesfKickrHeadwindIcon = ViewBindings.findChildViewById(rootView, id);
            if (kesfKickrHeadwindIcon == null) {
                break missingId;
            }

            id = R.id.kesf_kickr_headwind_title;
            AppCompatTextView kesfKickrHeadwindTitle = ViewBindings.findChildViewById(rootView, id);
            if (kesfKickrHeadwindTitle == null) {
                break missingId;
            }

            id = R.id.kesf_kickr_mat_button;
            ConstraintLayout kesfKickrMatButton = ViewBindings.findChildViewById(rootView, id);
            if (kesfKickrMatButton == null) {
                break missingId;
            }

            id = R.id.kesf_kickr_mat_desc;
            AppCompatTextView kesfKickrMatDesc = ViewBindings.findChildViewById(rootView, id);
            if (kesfKickrMatDesc == null) {
                break missingId;
            }

            id = R.id.kesf_kickr_mat_guide;
            Guideline kesfKickrMatGuide = ViewBindings.findChildViewById(rootView, id);
            if (kesfKickrMatGuide == null) {
                break missingId;
            }

            // Example: a layout with no kesf_kickr_mat_icon passes lookups 1 to 25 and sets id to
            // that resource on lookup 26. It then breaks out, and the message names
            // kesf_kickr_mat_icon; the later views are never searched.
            id = R.id.kesf_kickr_mat_icon;
            AppCompatImageView kesfKickrMatIcon = ViewBindings.findChildViewById(rootView, id);
            if (kesfKickrMatIcon == null) {
                break missingId;
            }

            id = R.id.kesf_kickr_mat_title;
            AppCompatTextView kesfKickrMatTitle = ViewBindings.findChildViewById(rootView, id);
            if (kesfKickrMatTitle == null) {
                break missingId;
            }

            id = R.id.kesf_powrlink_button;
            ConstraintLayout kesfPowrlinkButton = ViewBindings.findChildViewById(rootView, id);
            if (kesfPowrlinkButton == null) {
                break missingId;
            }

            id = R.id.kesf_powrlink_desc;
            AppCompatTextView kesfPowrlinkDesc = ViewBindings.findChildViewById(rootView, id);
            if (kesfPowrlinkDesc == null) {
                break missingId;
            }

            id = R.id.kesf_powrlink_guide;
            Guideline kesfPowrlinkGuide = ViewBindings.findChildViewById(rootView, id);
            if (kesfPowrlinkGuide == null) {
                break missingId;
            }

            id = R.id.kesf_powrlink_icon;
            AppCompatImageView kesfPowrlinkIcon = ViewBindings.findChildViewById(rootView, id);
            if (kesfPowrlinkIcon == null) {
                break missingId;
            }

            id = R.id.kesf_powrlink_title;
            AppCompatTextView kesfPowrlinkTitle = ViewBindings.findChildViewById(rootView, id);
            if (kesfPowrlinkTitle == null) {
                break missingId;
            }

            id = R.id.kesf_title;
            AppCompatTextView kesfTitle = ViewBindings.findChildViewById(rootView, id);
            if (kesfTitle == null) {
                break missingId;
            }

            // The cast to ConstraintLayout runs only after all 33 children were found, and it
            // throws a ClassCastException for any other root type.
            return new KickrEcoSystemFragmentBinding((ConstraintLayout) rootView, kesfButtonLayout,
                    kesfContinue, kesfKickrClimbButton, kesfKickrClimbDesc, kesfKickrClimbGuide,
                    kesfKickrClimbIcon, kesfKickrClimbTitle, kesfKickrDeskButton, kesfKickrDeskDesc,
                    kesfKickrDeskGuide, kesfKickrDeskIcon, kesfKickrDeskTitle, kesfKickrDirconButton,
                    kesfKickrDirconDesc, kesfKickrDirconGuide, kesfKickrDirconIcon,
                    kesfKickrDirconTitle, kesfKickrHeadwindButton, kesfKickrHeadwindDesc,
                    kesfKickrHeadwindGuide, kesfKickrHeadwindIcon, kesfKickrHeadwindTitle,
                    kesfKickrMatButton, kesfKickrMatDesc, kesfKickrMatGuide, kesfKickrMatIcon,
                    kesfKickrMatTitle, kesfPowrlinkButton, kesfPowrlinkDesc, kesfPowrlinkGuide,
                    kesfPowrlinkIcon, kesfPowrlinkTitle, kesfTitle);
        }
        // getResourceName turns the numeric id into a name of the form package:id/entry, so the
        // message shows the entry, such as kesf_title, instead of a raw integer.
        String missingId = rootView.getResources().getResourceName(id);
        // The failure is thrown as a NullPointerException, matching the non-null contract of the
        // fields. Code that wants to survive a mismatched layout must catch that type.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
