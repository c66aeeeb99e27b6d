/*
 * Walks the simulated bike's photo fit from device details through the fit wizard, feeding the
 * gallery picker a generated PNG. It places the measure points by touch and checks the dimensions
 * saved for the selected profile. page finds a measure page by its title text rather than by
 * position, and place sends a down and an up touch at one spot on that page's image. All points,
 * the wheelbase and the crank length are set before the seven Next taps, so every page already
 * holds its input when the wizard steps through it.
 */
package com.ralrevio.wsm.ui.device.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.cruxjni.crux.product_specific.kickr_bike.CruxKickrBikeDimensions;
import com.ralrevio.support.kickr.StdKickrBikeManager;
import com.ralrevio.wsm.R;
import com.ralrevio.wsm.ui.kickrbike.FitWizardSelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A photo fit of the simulated KICKR BIKE, from its device details' fit card: Ready asks for the
 * bike's photo, the picked image opens the measure screen, whose points give the profile's fit.
 */
@RunWith(RobolectricTestRunner.class)
public class KickrBikePhotoFitTest extends SimDeviceDetails {

    /** The measure screen's page titled with that step. */
    private static View page(Activity wizard, int titleId) {
        // Searches only the pager's current children, so a page must already exist as a child to
        // be found. Children without a title view are skipped.
        ViewGroup pager = wizard.findViewById(R.id.bfimf_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView title = pager.getChildAt(i).findViewById(R.id.bfipv_title_text);
            if (title != null && wizard.getString(titleId).contentEquals(title.getText())) return pager.getChildAt(i);
        }
        throw new AssertionError("no page " + wizard.getString(titleId));
    }

    /** The user's finger placing the page's crosshair on the photo. */
    private static void place(Activity wizard, int titleId, float x, float y) {
        View image = page(wizard, titleId).findViewById(R.id.bfipv_bike_image);
        // Both events share the same time and position, which makes a tap with no movement between
        // down and up. The coordinates are local to the image view.
        long now = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void aPickedPhotoIsMeasuredAndItsFitStoredInTheProfile() throws Exception {
        openDetails("KICKR_BIKE", ProductType.WAHOO_KICKR_BIKE);
        details.findViewById(R.id.kbfl_fit_nofit_start).performClick();
        idle();
        FitWizardSelectorActivity wizard = next(details, FitWizardSelectorActivity.class);
        wizard.findViewById(R.id.fwsf_photo_fit_layout).performClick();
        idle();

        // the user allows the gallery and picks the bike's photo
        shadowOf(wizard.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The permission is granted before Ready is tapped, so the tap can go on to open the
        // picker.
        wizard.findViewById(R.id.bfiif_ready).performClick();
        idle();
        // The picker must be a chooser started for a result. Its request is reused below to
        // deliver that result.
        Intent picker = shadowOf(wizard).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        // A blank 300 by 200 PNG is written to a temporary file; only the file's URI is handed
        // back as the pick.
        File photo = File.createTempFile("bike", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returns RESULT_OK with the file's URI as data, the pick the wizard loads into its
        // measure pages.
        shadowOf(wizard).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idle();

        // A drawable on the first measure page proves the picked photo reached it.
        assertNotNull(((ImageView) page(wizard, R.string.bike_fit_wizard_bike_measure_step1_title)
                .findViewById(R.id.bfipv_bike_image)).getDrawable());
        // a point page has no wheelbase input; Next is labelled from the start
        assertFalse(page(wizard, R.string.bike_fit_wizard_bike_measure_step1_title).findViewById(R.id.bfipy_line2_text).isShown());
        assertEquals(wizard.getString(R.string.NEXT), text(wizard, R.id.bfimf_next_button));
        // facing right, hubs 250 px apart for a 1000 mm wheelbase: 4 mm a pixel
        place(wizard, R.string.bike_fit_wizard_bike_measure_step1_title, 130, 220);
        place(wizard, R.string.bike_fit_wizard_bike_measure_step2_title, 250, 230);
        place(wizard, R.string.bike_fit_wizard_bike_measure_step3_title, 290, 380);
        place(wizard, R.string.bike_fit_wizard_bike_measure_step4_title, 150, 380);
        place(wizard, R.string.bike_fit_wizard_bike_measure_step5_title, 40, 380);
        ((EditText) page(wizard, R.string.bike_fit_wizard_bike_measure_step6_title).findViewById(R.id.bfipy_line2_text)).setText("1000");
        // The third crank-length button is the choice the test expects to be stored as 170 mm.
        page(wizard, R.string.bike_fit_wizard_bike_measure_step7_title).findViewById(R.id.bfipv_crank_length_btn3).performClick();
        // One Next tap per step page. Idling after each tap lets the wizard move on before the
        // next one.
        for (int i = 0; i < 7; i++) {
            wizard.findViewById(R.id.bfimf_next_button).performClick();
            idle();
        }

        // The fit is read for the profile currently selected in StdKickrBikeManager, and the
        // asserted values must be found there.
        CruxKickrBikeDimensions fit = StdKickrBikeManager.get().getDimensions(StdKickrBikeManager.get().getSelectedProfileId());
        assertEquals(80, fit.getSetbackMm(), 0.1);
        assertEquals(640, fit.getSeatPostMm(), 0.1);
        assertEquals(400, fit.getReachMm(), 0.1);
        assertEquals(600, fit.getStackMm(), 0.1);
        assertEquals(170, fit.getCrankLengthMm(), 0.01);
    }
}
