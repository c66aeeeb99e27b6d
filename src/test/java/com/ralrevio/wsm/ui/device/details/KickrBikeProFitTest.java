/*
 * Runs a GURU fit of the simulated bike. Device details open the fit wizard, and the pro-fit
 * option with the GURU choice from its sheet leads to four measure fields and a saddle thickness.
 * Next shows the results and stores the profile's dimensions. The fit card on device details shows
 * each stored millimetre value divided by ten, and its EDIT mode changes the reach through a
 * number picker. type and click are small helpers for filling the wizard's detail fields and for
 * tapping a view by its text.
 */
package com.ralrevio.wsm.ui.device.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.cruxjni.crux.product_specific.kickr_bike.CruxKickrBikeDimensions;
import com.ralrevio.support.kickr.StdKickrBikeManager;
import com.ralrevio.wsm.R;
import com.ralrevio.wsm.ui.kickrbike.FitWizardSelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * A GURU fit of the simulated KICKR BIKE, from its device details' fit card: the wizard's
 * measures become the profile's dimensions (the engine stand-in's plain geometry), which the card
 * shows and its EDIT changes.
 */
@RunWith(RobolectricTestRunner.class)
public class KickrBikeProFitTest extends SimDeviceDetails {

    /**
     * Each dimension item holds its own bpfdi_detail field, so the item view passed in decides
     * which measure receives the text.
     */
    private static void type(View item, String text) {
        ((EditText) item.findViewById(R.id.bpfdi_detail)).setText(text);
    }

    /** Clicks the view showing the text, or the clickable view holding it. */
    private static boolean click(View view, String text) {
        // On a match, climbs from the TextView to its nearest clickable ancestor, so a label
        // inside a clickable row still triggers that row.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            while (!view.isClickable()) view = (View) view.getParent();
            return view.performClick();
        }
        // Otherwise searches the children depth-first, and the first child that handles a click
        // ends the search.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (click(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void aGuruFitIsStoredShownOnTheFitCardAndEdited() {
        openDetails("KICKR_BIKE", ProductType.WAHOO_KICKR_BIKE);
        details.findViewById(R.id.kbfl_fit_nofit_start).performClick();
        idle();
        FitWizardSelectorActivity wizard = next(details, FitWizardSelectorActivity.class);
        wizard.findViewById(R.id.fwsf_pro_fit_layout).performClick();
        idle();
        // the sheet's first option: GURU
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.bsof_options)).getChildAt(0).performClick();
        idle();

        // saddle 139 mm behind the bottom bracket and 610 mm above it with a 50 mm saddle,
        // handlebar 420 mm in front and 616 mm above
        type(wizard.findViewById(R.id.bpff_dimen_item_1), "139");
        type(wizard.findViewById(R.id.bpff_dimen_item_2), "610");
        type(wizard.findViewById(R.id.bpff_dimen_item_3), "420");
        type(wizard.findViewById(R.id.bpff_dimen_item_4), "616");
        ((EditText) wizard.findViewById(R.id.bpff_guru_saddle_thickness_thickness_edit)).setText("50");
        // Next leads to the results list checked below.
        wizard.findViewById(R.id.bpff_next_button).performClick();
        idle();
        // the results: no fit-error row, as the fit needs no other seat post or stem; only the
        // crank length row tells which cranks to install
        RecyclerView results = wizard.findViewById(R.id.bfrf_recycler_view);
        // The results list must hold exactly six rows.
        assertEquals(6, results.getAdapter().getItemCount());
        assertFalse(row(results, 1).findViewById(R.id.bfri_pedal_description_text).isShown());
        results.scrollToPosition(5);
        // scrollToPosition first brings row 5 into the list so that row can reach it. Its
        // description must start with the pre-install text formatted with 172.5.
        assertTrue(((TextView) row(results, 5).findViewById(R.id.bfri_pedal_description_text)).getText().toString()
                .startsWith(wizard.getString(R.string.bike_fit_wizard_your_fit_crank_length_preinstall_descriptionX_android, "172.5")));

        CruxKickrBikeDimensions fit = StdKickrBikeManager.get().getDimensions(StdKickrBikeManager.get().getSelectedProfileId());
        assertEquals(139, fit.getSetbackMm(), 0.01);
        // The stored seat post is 660 mm: the 610 mm typed plus the 50 mm saddle thickness. The
        // other three measures are stored as typed.
        assertEquals(660, fit.getSeatPostMm(), 0.01);
        assertEquals(420, fit.getReachMm(), 0.01);
        assertEquals(616, fit.getStackMm(), 0.01);
        assertEquals(172.5, fit.getCrankLengthMm(), 0.01);
        // The card shows each value divided by ten with one decimal, so 139 mm appears as 13.9 and
        // 660 mm as 66.0.
        assertTrue(texts(details).toString(), texts(details).containsAll(Arrays.asList("13.9", "66.0", "42.0", "61.6")));

        // EDIT, then the reach's picker: 4.5
        assertTrue(click(details.findViewById(R.id.kbfl_fit_header), "EDIT"));
        details.findViewById(R.id.kbfl_fit_reach).findViewById(R.id.kbflir_value_edit).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.ui_npd_picker)).setValue(45);
        picker.findViewById(R.id.ui_npd_ok).performClick();
        idle();
        assertEquals(45, StdKickrBikeManager.get().getDimensions(StdKickrBikeManager.get().getSelectedProfileId()).getReachMm(), 0.01);
        assertTrue(texts(details).toString(), texts(details).contains("4.5"));
    }
}
