/*
 * Binds the views of the kickr_bike_home_fragment layout to typed, final fields. Either inflate
 * overload builds the view tree from that layout and passes its root to bind. bind looks up each
 * required child by id, in the order the fields are declared, and constructs the holder only when
 * all 54 lookups succeed. The root must be a NestedScrollView, and it is reachable both through
 * getRoot and through kbhfScrollView. If a child is missing, the search stops at the first gap and
 * a NullPointerException names that id's resource, so a binding is never handed out half filled.
 */
package com.ralrevio.wsm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralrevio.support.view.SignalStrengthView;
import com.ralrevio.wsm.R;
import com.ralrevio.wsm.ui.view.UIButton;
import com.ralrevio.wsm.ui.view.kickrbike.UIKickrBikeCassetteLayout;
import com.ralrevio.wsm.ui.view.kickrbike.UIKickrBikeChainRingLayout;
import com.ralrevio.wsm.ui.view.kickrbike.UIKickrBikeShiftingLayout;

/**
 * Instances come only from bind, because the constructor is private. Every field is final and
 * assigned once, so a binding never points at a different view tree after it is built. The class
 * registers no listeners and holds no state beyond these references. Code holding a binding can
 * drop it when the view tree goes away, and nothing else needs releasing.
 */
public final class KickrBikeHomeFragmentBinding implements ViewBinding {
    /**
     * The inflated or supplied root, typed as NestedScrollView because bind casts the root to that
     * class. getRoot returns it. kbhfScrollView holds the very same object, so the two fields can
     * be used interchangeably.
     */
    private final NestedScrollView rootView;

    /**
     * Each public field below holds one child found by bind under the matching R.id name. None of
     * them can be null in a constructed binding, because bind refuses to build the object when any
     * lookup returns null. Callers can therefore use a field without a null check for as long as
     * the binding exists.
     */
    public final UIButton kbhfAssembleButton;

    public final AppCompatImageView kbhfAssembleCheckmark;

    public final TextView kbhfAssembleDescriptionText;

    public final AppCompatImageView kbhfAssembleImage;

    public final LinearLayout kbhfAssembleLayout;

    public final UIButton kbhfAssembleReviewButton;

    public final TextView kbhfAssembleTitle;

    /**
     * The fit block mixes LinearLayout containers with TextView values. bind checks only that a
     * view with each id exists somewhere under the root; it does not check that one view sits
     * inside another.
     */
    public final LinearLayout kbhfBikeFitDimensionsLayout;

    public final TextView kbhfBikeFitTitle;

    /**
     * These custom layout classes come from the app's kickrbike view package. findChildViewById is
     * generic, so the result is cast to the field type at the assignment. If the layout file puts
     * a view of another class under this id, bind throws ClassCastException there rather than the
     * missing-view exception.
     */
    public final UIKickrBikeCassetteLayout kbhfCassette;

    public final UIKickrBikeChainRingLayout kbhfChainring;

    public final AppCompatImageView kbhfChainringDivider;

    public final TextView kbhfFitCrankLength;

    public final AppCompatImageView kbhfFitDivider;

    public final AppCompatImageView kbhfFitImage;

    public final TextView kbhfFitReach;

    public final TextView kbhfFitSaddleHeight;

    public final TextView kbhfFitSetback;

    public final TextView kbhfFitStack;

    public final TextView kbhfFitStandoverHeight;

    public final TextView kbhfFitTiltRange;

    /**
     * The description is a LinearLayout, and its title is a separate TextView with its own id.
     * Both are required independently, so deleting either one from the layout makes bind fail.
     */
    public final LinearLayout kbhfFitTiltRangeDescription;

    public final TextView kbhfFitTiltRangeDescriptionTitle;

    /**
     * The fit wizard has two UIButton fields, a main button and a review button, under different
     * ids. Each is looked up and null-checked on its own, so the two can never silently resolve to
     * the same view unless the layout reuses an id.
     */
    public final UIButton kbhfFitWizardButton;

    public final AppCompatImageView kbhfFitWizardCheckmark;

    public final TextView kbhfFitWizardDescText;

    public final UIButton kbhfFitWizardReviewButton;

    public final AppCompatImageView kbhfLifestyleImageView;

    /**
     * kbhfNext is a UIButton and kbhfNextLayout is a ConstraintLayout. They are separate lookups,
     * so the binding does not record whether the button is a descendant of that layout.
     */
    public final UIButton kbhfNext;

    public final ConstraintLayout kbhfNextLayout;

    public final AppCompatTextView kbhfPairCadenceTitle;

    public final TextView kbhfPairCadenceUnits;

    public final TextView kbhfPairCadenceValue;

    public final AppCompatImageView kbhfPairCheckmark;

    public final TextView kbhfPairDescText;

    /**
     * Guideline is a ConstraintLayout helper view that positions other views and is not drawn. It
     * is still bound and null-checked like the visible views, so removing either guideline from
     * the layout fails bind just as removing a text view would.
     */
    public final Guideline kbhfPairGuide;

    public final Guideline kbhfPairGuide2;

    public final AppCompatImageView kbhfPairImage;

    public final UIButton kbhfPairPhoneButton;

    /**
     * There are two pair-phone ConstraintLayout fields, the plain one and the paired one, looked
     * up under separate ids. bind requires both to be present at the same time, whatever
     * visibility the caller later gives each.
     */
    public final ConstraintLayout kbhfPairPhoneLayout;

    public final ConstraintLayout kbhfPairPhoneLayoutPaired;

    public final AppCompatTextView kbhfPairPowerTitle;

    public final TextView kbhfPairPowerUnits;

    public final TextView kbhfPairPowerValue;

    /**
     * SignalStrengthView comes from the separate com.ralrevio.support.view package, not from this
     * app's ui.view packages. It is required like the rest, so the layout must declare it with
     * exactly this class or a subclass.
     */
    public final SignalStrengthView kbhfPairRssi;

    public final AppCompatTextView kbhfPairSpeedTitle;

    public final TextView kbhfPairSpeedUnits;

    public final TextView kbhfPairSpeedValue;

    public final TextView kbhfPairTitleText;

    /**
     * This is not found by id lookup. bind assigns the root itself to it, so kbhfScrollView ==
     * getRoot() always holds for a constructed binding.
     */
    public final NestedScrollView kbhfScrollView;

    /**
     * The shifting layout and its divider are looked up after the root is cast, following field
     * order. A missing shifting view is therefore reported only once every pair lookup before it
     * has succeeded.
     */
    public final UIKickrBikeShiftingLayout kbhfShifting;

    public final AppCompatImageView kbhfShiftingDivider;

    public final ConstraintLayout kbhfStartFitLayout;

    public final LinearLayout kbhfWelcomeLayout;

    public final TextView kbhfWelcomeText;

    /**
     * The constructor takes the root plus the 55 child fields, 56 arguments in all, in
     * field-declaration order. bind passes them positionally. Because many neighbours share a type
     * (TextView or AppCompatImageView), swapping two arguments of the same type would still
     * compile and would bind views to the wrong fields without any error.
     */
    private KickrBikeHomeFragmentBinding(NestedScrollView rootView, UIButton kbhfAssembleButton,
                                         AppCompatImageView kbhfAssembleCheckmark, TextView kbhfAssembleDescriptionText,
                                         AppCompatImageView kbhfAssembleImage, LinearLayout kbhfAssembleLayout,
                                         UIButton kbhfAssembleReviewButton, TextView kbhfAssembleTitle,
                                         LinearLayout kbhfBikeFitDimensionsLayout, TextView kbhfBikeFitTitle,
                                         UIKickrBikeCassetteLayout kbhfCassette, UIKickrBikeChainRingLayout kbhfChainring,
                                         AppCompatImageView kbhfChainringDivider, TextView kbhfFitCrankLength,
                                         AppCompatImageView kbhfFitDivider, AppCompatImageView kbhfFitImage,
                                         TextView kbhfFitReach, TextView kbhfFitSaddleHeight, TextView kbhfFitSetback,
                                         TextView kbhfFitStack, TextView kbhfFitStandoverHeight, TextView kbhfFitTiltRange,
                                         LinearLayout kbhfFitTiltRangeDescription, TextView kbhfFitTiltRangeDescriptionTitle,
                                         UIButton kbhfFitWizardButton, AppCompatImageView kbhfFitWizardCheckmark,
                                         TextView kbhfFitWizardDescText, UIButton kbhfFitWizardReviewButton,
                                         AppCompatImageView kbhfLifestyleImageView, UIButton kbhfNext,
                                         ConstraintLayout kbhfNextLayout, AppCompatTextView kbhfPairCadenceTitle,
                                         TextView kbhfPairCadenceUnits, TextView kbhfPairCadenceValue,
                                         AppCompatImageView kbhfPairCheckmark, TextView kbhfPairDescText,
                                         Guideline kbhfPairGuide, Guideline kbhfPairGuide2, AppCompatImageView kbhfPairImage,
                                         UIButton kbhfPairPhoneButton, ConstraintLayout kbhfPairPhoneLayout,
                                         ConstraintLayout kbhfPairPhoneLayoutPaired, AppCompatTextView kbhfPairPowerTitle,
                                         TextView kbhfPairPowerUnits, TextView kbhfPairPowerValue,
                                         SignalStrengthView kbhfPairRssi, AppCompatTextView kbhfPairSpeedTitle,
                                         TextView kbhfPairSpeedUnits, TextView kbhfPairSpeedValue, TextView kbhfPairTitleText,
                                         NestedScrollView kbhfScrollView, UIKickrBikeShiftingLayout kbhfShifting,
                                         AppCompatImageView kbhfShiftingDivider, ConstraintLayout kbhfStartFitLayout,
                                         LinearLayout kbhfWelcomeLayout, TextView kbhfWelcomeText) {
        // These are plain reference assignments with no checks. Non-null values are guaranteed by
        // bind, the only caller, and not by this constructor.
        this.rootView = rootView;
        this.kbhfAssembleButton = kbhfAssembleButton;
        this.kbhfAssembleCheckmark = kbhfAssembleCheckmark;
        this.kbhfAssembleDescriptionText = kbhfAssembleDescriptionText;
        this.kbhfAssembleImage = kbhfAssembleImage;
        this.kbhfAssembleLayout = kbhfAssembleLayout;
        this.kbhfAssembleReviewButton = kbhfAssembleReviewButton;
        this.kbhfAssembleTitle = kbhfAssembleTitle;
        this.kbhfBikeFitDimensionsLayout = kbhfBikeFitDimensionsLayout;
        this.kbhfBikeFitTitle = kbhfBikeFitTitle;
        this.kbhfCassette = kbhfCassette;
        this.kbhfChainring = kbhfChainring;
        this.kbhfChainringDivider = kbhfChainringDivider;
        this.kbhfFitCrankLength = kbhfFitCrankLength;
        this.kbhfFitDivider = kbhfFitDivider;
        this.kbhfFitImage = kbhfFitImage;
        this.kbhfFitReach = kbhfFitReach;
        this.kbhfFitSaddleHeight = kbhfFitSaddleHeight;
        this.kbhfFitSetback = kbhfFitSetback;
        this.kbhfFitStack = kbhfFitStack;
        this.kbhfFitStandoverHeight = kbhfFitStandoverHeight;
        this.kbhfFitTiltRange = kbhfFitTiltRange;
        this.kbhfFitTiltRangeDescription = kbhfFitTiltRangeDescription;
        this.kbhfFitTiltRangeDescriptionTitle = kbhfFitTiltRangeDescriptionTitle;
        this.kbhfFitWizardButton = kbhfFitWizardButton;
        this.kbhfFitWizardCheckmark = kbhfFitWizardCheckmark;
        this.kbhfFitWizardDescText = kbhfFitWizardDescText;
        this.kbhfFitWizardReviewButton = kbhfFitWizardReviewButton;
        this.kbhfLifestyleImageView = kbhfLifestyleImageView;
        this.kbhfNext = kbhfNext;
        this.kbhfNextLayout = kbhfNextLayout;
        this.kbhfPairCadenceTitle = kbhfPairCadenceTitle;
        this.kbhfPairCadenceUnits = kbhfPairCadenceUnits;
        this.kbhfPairCadenceValue = kbhfPairCadenceValue;
        this.kbhfPairCheckmark = kbhfPairCheckmark;
        this.kbhfPairDescText = kbhfPairDescText;
        this.kbhfPairGuide = kbhfPairGuide;
        this.kbhfPairGuide2 = kbhfPairGuide2;
        this.kbhfPairImage = kbhfPairImage;
        this.kbhfPairPhoneButton = kbhfPairPhoneButton;
        this.kbhfPairPhoneLayout = kbhfPairPhoneLayout;
        this.kbhfPairPhoneLayoutPaired = kbhfPairPhoneLayoutPaired;
        this.kbhfPairPowerTitle = kbhfPairPowerTitle;
        this.kbhfPairPowerUnits = kbhfPairPowerUnits;
        this.kbhfPairPowerValue = kbhfPairPowerValue;
        this.kbhfPairRssi = kbhfPairRssi;
        this.kbhfPairSpeedTitle = kbhfPairSpeedTitle;
        this.kbhfPairSpeedUnits = kbhfPairSpeedUnits;
        this.kbhfPairSpeedValue = kbhfPairSpeedValue;
        this.kbhfPairTitleText = kbhfPairTitleText;
        // This receives the same object as rootView, as the cast in bind shows.
        this.kbhfScrollView = kbhfScrollView;
        this.kbhfShifting = kbhfShifting;
        this.kbhfShiftingDivider = kbhfShiftingDivider;
        this.kbhfStartFitLayout = kbhfStartFitLayout;
        this.kbhfWelcomeLayout = kbhfWelcomeLayout;
        this.kbhfWelcomeText = kbhfWelcomeText;
    }

    /**
     * This narrows the ViewBinding return type from View to NestedScrollView, so callers get the
     * scroll view API without casting. The result is the view to return from a fragment's
     * onCreateView or to add to a hierarchy.
     */
    @Override
    public NestedScrollView getRoot() {
        return rootView;
    }

    /**
     * This uses no parent and no attachment. The root is therefore inflated without parent-derived
     * layout params, and the caller is responsible for adding it somewhere.
     */
    public static KickrBikeHomeFragmentBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * parent may be null only when attachToParent is false, because the true branch calls
     * parent.addView. When parent is given with attachToParent false, the parent is used only to
     * shape the root's layout params and the root is left detached.
     */
    public static KickrBikeHomeFragmentBinding inflate(LayoutInflater layoutInflater, ViewGroup parent,
                                                       boolean attachToParent) {
        // The inflater is always told not to attach (the third argument is false). Attachment is
        // done by hand below instead. That way the value passed to bind is always the inflated
        // root itself, whereas inflating with attachment would return the parent.
        View root = layoutInflater.inflate(R.layout.kickr_bike_home_fragment, parent, false);
        // The root is attached before bind runs. If bind then throws for a missing view, the root
        // stays added to parent, and the caller gets the exception with no binding to refer to it.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind does the lookups and the cast. Any failure from it (NullPointerException for a
        // missing id, ClassCastException for a wrong root or child type) propagates out of inflate
        // unchanged.
        return bind(root);
    }

    /**
     * rootView must be the layout's root, not one of its children. It is cast to NestedScrollView
     * twice, and findChildViewById searches only beneath the view it is given, so passing an inner
     * view would fail the cast or miss the ids above it. The method keeps no reference to rootView
     * except through the returned binding.
     */
    public static KickrBikeHomeFragmentBinding bind(View rootView) {
        // Each lookup records its id so a missing view can be reported by resource name.
        int id;
        // This is a labeled block, not a loop. Each break jumps straight past the return to the
        // exception code, with id still holding the lookup that failed. Falling out of the block
        // is possible only through break, because its last statement is the return.
        missingId:
        {
            // For example, if kbhf_fit_reach is absent, the first 15 lookups succeed, id is set to
            // R.id.kbhf_fit_reach, and the sixteenth lookup returns null. The break then produces
            // a message ending in id/kbhf_fit_reach, and the lookups after it are never tried.
            id = R.id.kbhf_assemble_button;
            // findChildViewById returns null when rootView is not a ViewGroup or no descendant
            // carries the id. Both cases take the same break, so they are reported identically as
            // a missing view.
            UIButton kbhfAssembleButton = ViewBindings.findChildViewById(rootView, id);
            // Only the first missing view is ever reported. After fixing it, a later missing id
            // can surface on the next run.
            if (kbhfAssembleButton == null) {
                break missingId;
            }

            id = R.id.kbhf_assemble_checkmark;
            AppCompatImageView kbhfAssembleCheckmark = ViewBindings.findChildViewById(rootView, id);
            if (kbhfAssembleCheckmark == null) {
                break missingId;
            }

            id = R.id.kbhf_assemble_description_text;
            TextView kbhfAssembleDescriptionText = ViewBindings.findChildViewById(rootView, id);
            if (kbhfAssembleDescriptionText == null) {
                break missingId;
            }

            id = R.id.kbhf_assemble_image;
            AppCompatImageView kbhfAssembleImage = ViewBindings.findChildViewById(rootView, id);
            if (kbhfAssembleImage == null) {
                break missingId;
            }

            id = R.id.kbhf_assemble_layout;
            LinearLayout kbhfAssembleLayout = ViewBindings.findChildViewById(rootView, id);
            if (kbhfAssembleLayout == null) {
                break missingId;
            }

            id = R.id.kbhf_assemble_review_button;
            UIButton kbhfAssembleReviewButton = ViewBindings.findChildViewById(rootView, id);
            if (kbhfAssembleReviewButton == null) {
                break missingId;
            }

            id = R.id.kbhf_assemble_title;
            TextView kbhfAssembleTitle = ViewBindings.findChildViewById(rootView, id);
            if (kbhfAssembleTitle == null) {
                break missingId;
            }

            id = R.id.kbhf_bike_fit_dimensions_layout;
            LinearLayout kbhfBikeFitDimensionsLayout = ViewBindings.findChildViewById(rootView, id);
            if (kbhfBikeFitDimensionsLayout == null) {
                break missingId;
            }

            id = R.id.kbhf_bike_fit_title;
            TextView kbhfBikeFitTitle = ViewBindings.findChildViewById(rootView, id);
            if (kbhfBikeFitTitle == null) {
                break missingId;
            }

            // This is the first custom-typed lookup. A null check here catches absence, but a
            // wrong class is caught only by the implicit cast on this assignment, which throws
            // before the null check is reached.
            id = R.id.kbhf_cassette;
            UIKickrBikeCassetteLayout kbhfCassette = ViewBindings.findChildViewById(rootView, id);
            if (kbhfCassette == null) {
                break missingId;
            }

            id = R.id.kbhf_chainring;
            UIKickrBikeChainRingLayout kbhfChainring = ViewBindings.findChildViewById(rootView, id);
            if (kbhfChainring == null) {
                break missingId;
            }

            id = R.id.kbhf_chainring_divider;
            AppCompatImageView kbhfChainringDivider = ViewBindings.findChildViewById(rootView, id);
            if (kbhfChainringDivider == null) {
                break missingId;
            }

            id = R.id.kbhf_fit_crank_length;
            TextView kbhfFitCrankLength = ViewBindings.findChildViewById(rootView, id);
            if (kbhfFitCrankLength == null) {
                break missingId;
            }

            id = R.id.kbhf_fit_divider;
            AppCompatImageView kbhfFitDivider = ViewBindings.findChildViewById(rootView, id);
            if (kbhfFitDivider == null) {
                break missingId;
            }

            id = R.id.kbhf_fit_image;
            AppCompatImageView kbhfFitImage = ViewBindings.findChildViewById(rootView, id);
            if (kbhfFitImage == null) {
                break missingId;
            }

            id = R.id.kbhf_fit_reach;
            TextView kbhfFitReach = ViewBindings.findChildViewById(rootView, id);
            if (kbhfFitReach == null) {
                break missingId;
            }

            id = R.id.kbhf_fit_saddle_height;
            TextView kbhfFitSaddleHeight = ViewBindings.findChildViewById(rootView, id);
            if (kbhfFitSaddleHeight == null) {
                break missingId;
            }

            id = R.id.kbhf_fit_setback;
            TextView kbhfFitSetback = ViewBindings.findChildViewById(rootView, id);
            if (kbhfFitSetback == null) {
                break missingId;
            }

            id = R.id.kbhf_fit_stack;
            TextView kbhfFitStack = ViewBindings.findChildViewById(rootView, id);
            if (kbhfFitStack == null) {
                break missingId;
            }

            id = R.id.kbhf_fit_standover_height;
            TextView kbhfFitStandoverHeight = ViewBindings.findChildViewById(rootView, id);
            if (kbhfFitStandoverHeight == null) {
                break missingId;
            }

            id = R.id.kbhf_fit_tilt_range;
            TextView kbhfFitTiltRange = ViewBindings.findChildViewById(rootView, id);
            if (kbhfFitTiltRange == null) {
                break missingId;
            }

            id = R.id.kbhf_fit_tilt_range_description;
            LinearLayout kbhfFitTiltRangeDescription = ViewBindings.findChildViewById(rootView, id);
            if (kbhfFitTiltRangeDescription == null) {
                break missingId;
            }

            id = R.id.kbhf_fit_tilt_range_description_title;
            TextView kbhfFitTiltRangeDescriptionTitle = ViewBindings.findChildViewById(rootView, id);
            if (kbhfFitTiltRangeDescriptionTitle == null) {
                break missingId;
            }

            id = R.id.kbhf_fit_wizard_button;
            UIButton kbhfFitWizardButton = ViewBindings.findChildViewById(rootView, id);
            if (kbhfFitWizardButton == null) {
                break missingId;
            }

            id = R.id.kbhf_fit_wizard_checkmark;
            AppCompatImageView kbhfFitWizardCheckmark = ViewBindings.findChildViewById(rootView, id);
            if (kbhfFitWizardCheckmark == null) {
                break missingId;
            }

            id = R.id.kbhf_fit_wizard_desc_text;
            TextView kbhfFitWizardDescText = ViewBindings.findChildViewById(rootView, id);
            if (kbhfFitWizardDescText == null) {
                break missingId;
            }

            id = R.id.kbhf_fit_wizard_review_button;
            UIButton kbhfFitWizardReviewButton = ViewBindings.findChildViewById(rootView, id);
            if (kbhfFitWizardReviewButton == null) {
                break missingId;
            }

            id = R.id.kbhf_lifestyle_image_view;
            AppCompatImageView kbhfLifestyleImageView = ViewBindings.findChildViewById(rootView, id);
            if (kbhfLifestyleImageView == null) {
                break missingId;
            }

            id = R.id.kbhf_next;
            UIButton kbhfNext = ViewBindings.findChildViewById(rootView, id);
            if (kbhfNext == null) {
                break missingId;
            }

            id = R.id.kbhf_next_layout;
            ConstraintLayout kbhfNextLayout = ViewBindings.findChildViewById(rootView, id);
            if (kbhfNextLayout == null) {
                break missingId;
            }

            id = R.id.kbhf_pair_cadence_title;
            AppCompatTextView kbhfPairCadenceTitle = ViewBindings.findChildViewById(rootView, id);
            if (kbhfPairCadenceTitle == null) {
                break missingId;
            }

            id = R.id.kbhf_pair_cadence_units;
            TextView kbhfPairCadenceUnits = ViewBindings.findChildViewById(rootView, id);
            if (kbhfPairCadenceUnits == null) {
                break missingId;
            }

            id = R.id.kbhf_pair_cadence_value;
            TextView kbhfPairCadenceValue = ViewBindings.findChildViewById(rootView, id);
            if (kbhfPairCadenceValue == null) {
                break missingId;
            }

            id = R.id.kbhf_pair_checkmark;
            AppCompatImageView kbhfPairCheckmark = ViewBindings.findChildViewById(rootView, id);
            if (kbhfPairCheckmark == null) {
                break missingId;
            }

            id = R.id.kbhf_pair_desc_text;
            TextView kbhfPairDescText = ViewBindings.findChildViewById(rootView, id);
            if (kbhfPairDescText == null) {
                break missingId;
            }

            // Guidelines are checked exactly like visible views, so an XML change that drops
            // kbhf_pair_guide or kbhf_pair_guide2 breaks binding at this point.
            id = R.id.kbhf_pair_guide;
            Guideline kbhfPairGuide = ViewBindings.findChildViewById(rootView, id);
            if (kbhfPairGuide == null) {
                break missingId;
            }

            id = R.id.kbhf_pair_guide2;
            Guideline kbhfPairGuide2 = ViewBindings.findChildViewById(rootView, id);
            if (kbhfPairGuide2 == null) {
                break missingId;
            }

            id = R.id.kbhf_pair_image;
            AppCompatImageView kbhfPairImage = ViewBindings.findChildViewById(rootView, id);
            if (kbhfPairImage == null) {
                break missingId;
            }

            id = R.id.kbhf_pair_phone_button;
            UIButton kbhfPairPhoneButton = ViewBindings.findChildViewById(rootView, id);
            if (kbhfPairPhoneButton == null) {
                break missingId;
            }

            id = R.id.kbhf_pair_phone_layout;
            ConstraintLayout kbhfPairPhoneLayout = ViewBindings.findChildViewById(rootView, id);
            if (kbhfPairPhoneLayout == null) {
                break missingId;
            }

            id = R.id.kbhf_pair_phone_layout_paired;
            ConstraintLayout kbhfPairPhoneLayoutPaired = ViewBindings.findChildViewById(rootView, id);
            if (kbhfPairPhoneLayoutPaired == null) {
                break missingId;
            }

            id = R.id.kbhf_pair_power_title;
            AppCompatTextView kbhfPairPowerTitle = ViewBindings.findChildViewById(rootView, id);
            if (kbhfPairPowerTitle == null) {
                break missingId;
            }

            id = R.id.kbhf_pair_power_units;
            TextView kbhfPairPowerUnits = ViewBindings.findChildViewById(rootView, id);
            if (kbhfPairPowerUnits == null) {
                break missingId;
            }

            id = R.id.kbhf_pair_power_value;
            TextView kbhfPairPowerValue = ViewBindings.findChildViewById(rootView, id);
            if (kbhfPairPowerValue == null) {
                break missingId;
            }

            // A view declared as another class under kbhf_pair_rssi throws ClassCastException
            // here. It never reaches the NullPointerException path, so its message carries no
            // resource name.
            id = R.id.kbhf_pair_rssi;
            SignalStrengthView kbhfPairRssi = ViewBindings.findChildViewById(rootView, id);
            if (kbhfPairRssi == null) {
                break missingId;
            }

            id = R.id.kbhf_pair_speed_title;
            AppCompatTextView kbhfPairSpeedTitle = ViewBindings.findChildViewById(rootView, id);
            if (kbhfPairSpeedTitle == null) {
                break missingId;
            }

            id = R.id.kbhf_pair_speed_units;
            TextView kbhfPairSpeedUnits = ViewBindings.findChildViewById(rootView, id);
            if (kbhfPairSpeedUnits == null) {
                break missingId;
            }

            id = R.id.kbhf_pair_speed_value;
            TextView kbhfPairSpeedValue = ViewBindings.findChildViewById(rootView, id);
            if (kbhfPairSpeedValue == null) {
                break missingId;
            }

            id = R.id.kbhf_pair_title_text;
            TextView kbhfPairTitleText = ViewBindings.findChildViewById(rootView, id);
            if (kbhfPairTitleText == null) {
                break missingId;
            }

            // This unchecked cast throws ClassCastException immediately if the root is not a
            // NestedScrollView, without going through the missingId path. id still holds the last
            // successful lookup and is not used in that case. Every lookup before this line has
            // already run by then.
            NestedScrollView kbhfScrollView = (NestedScrollView) rootView;

            // These five lookups follow the root cast only because fields are processed in
            // declaration order. The same break path applies, so a missing view here is reported
            // the same way as those above.
            id = R.id.kbhf_shifting;
            UIKickrBikeShiftingLayout kbhfShifting = ViewBindings.findChildViewById(rootView, id);
            if (kbhfShifting == null) {
                break missingId;
            }

            id = R.id.kbhf_shifting_divider;
            AppCompatImageView kbhfShiftingDivider = ViewBindings.findChildViewById(rootView, id);
            if (kbhfShiftingDivider == null) {
                break missingId;
            }

            id = R.id.kbhf_start_fit_layout;
            ConstraintLayout kbhfStartFitLayout = ViewBindings.findChildViewById(rootView, id);
            if (kbhfStartFitLayout == null) {
                break missingId;
            }

            id = R.id.kbhf_welcome_layout;
            LinearLayout kbhfWelcomeLayout = ViewBindings.findChildViewById(rootView, id);
            if (kbhfWelcomeLayout == null) {
                break missingId;
            }

            // This is the last lookup. Reaching the return means all 54 child ids resolved to
            // non-null views of the declared types.
            id = R.id.kbhf_welcome_text;
            TextView kbhfWelcomeText = ViewBindings.findChildViewById(rootView, id);
            if (kbhfWelcomeText == null) {
                break missingId;
            }

            // The root is cast again here, which cannot fail, since the cast that supplied
            // kbhfScrollView already succeeded on the same object. Arguments follow the
            // constructor's field order exactly, so adding a field means adding a lookup above and
            // a parameter in the same position.
            return new KickrBikeHomeFragmentBinding((NestedScrollView) rootView, kbhfAssembleButton,
                    kbhfAssembleCheckmark, kbhfAssembleDescriptionText, kbhfAssembleImage, kbhfAssembleLayout,
                    kbhfAssembleReviewButton, kbhfAssembleTitle, kbhfBikeFitDimensionsLayout, kbhfBikeFitTitle,
                    kbhfCassette, kbhfChainring, kbhfChainringDivider, kbhfFitCrankLength, kbhfFitDivider, kbhfFitImage,
                    kbhfFitReach, kbhfFitSaddleHeight, kbhfFitSetback, kbhfFitStack, kbhfFitStandoverHeight,
                    kbhfFitTiltRange, kbhfFitTiltRangeDescription, kbhfFitTiltRangeDescriptionTitle, kbhfFitWizardButton,
                    kbhfFitWizardCheckmark, kbhfFitWizardDescText, kbhfFitWizardReviewButton, kbhfLifestyleImageView,
                    kbhfNext, kbhfNextLayout, kbhfPairCadenceTitle, kbhfPairCadenceUnits, kbhfPairCadenceValue,
                    kbhfPairCheckmark, kbhfPairDescText, kbhfPairGuide, kbhfPairGuide2, kbhfPairImage, kbhfPairPhoneButton,
                    kbhfPairPhoneLayout, kbhfPairPhoneLayoutPaired, kbhfPairPowerTitle, kbhfPairPowerUnits,
                    kbhfPairPowerValue, kbhfPairRssi, kbhfPairSpeedTitle, kbhfPairSpeedUnits, kbhfPairSpeedValue,
                    kbhfPairTitleText, kbhfScrollView, kbhfShifting, kbhfShiftingDivider, kbhfStartFitLayout,
                    kbhfWelcomeLayout, kbhfWelcomeText);
        }
        // This is reached only through a break. getResourceName turns the numeric id into the
        // package:type/entry form, so the message names the layout id rather than a bare integer.
        String missingId = rootView.getResources().getResourceName(id);
        // This reports a missing view as NullPointerException rather than returning null. Callers
        // of bind and of both inflate overloads never receive a null binding, but they must expect
        // this unchecked exception when the layout and the fields disagree.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
