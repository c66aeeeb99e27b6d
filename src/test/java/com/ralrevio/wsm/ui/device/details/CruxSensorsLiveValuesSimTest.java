/*
 * Forces fixed readings on two simulated sensors and checks that each device-details screen shows
 * them. It then records a short workout and decodes the saved FIT file to find one record that
 * carries both readings. The forced values are set through static calls on the simulator classes,
 * which is why unforce resets them after every test. The shows helpers search a whole view tree
 * for a TextView whose text equals the expected string exactly.
 */
package com.ralrevio.wsm.ui.device.details;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garmin.fit.Decode;
import com.garmin.fit.MesgBroadcaster;
import com.garmin.fit.RecordMesg;
import com.garmin.fit.RecordMesgListener;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.devices.sim.SIMDeviceCruxHrBtle;
import com.ralrevio.connector.conn.devices.sim.SIMDeviceCruxPwrBtle;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.stdworkout.StdFitFile;
import com.ralrevio.wsm.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileInputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The simulated TICKR ("HR_CRUX") and power pedals ("PWR_CRUX") hand their standard Bluetooth
 * measurements to their CruxSensor: device details show the heart rate and the power they send,
 * and a workout recorded meanwhile carries both.
 */
@RunWith(RobolectricTestRunner.class)
public class CruxSensorsLiveValuesSimTest {

    @After
    public void unforce() {
        // JUnit runs this even when the test fails, so a forced reading never carries into a later
        // test in the same process.
        SIMDeviceCruxHrBtle.setsForceHeartrateBpm(-1);
        SIMDeviceCruxPwrBtle.setsForcePower(-1, -1);
    }

    @Test
    public void detailsShowAndTheWorkoutRecordsHeartRateAndPower() throws Exception {
        SIMDeviceCruxHrBtle.setsForceHeartrateBpm(150);
        SIMDeviceCruxPwrBtle.setsForcePower(200, 50);
        Activity tickr = SimScreens.deviceDetails("HR_CRUX", ProductType.WAHOO_TICKR);
        // The reading appears only after the simulated device has sent a measurement, so the test
        // waits for the text instead of checking once.
        SimScreens.waitFor(() -> shows(tickr, "150 " + tickr.getString(R.string.unit_bpm)));
        Activity pedals = SimScreens.deviceDetails("PWR_CRUX", ProductType.WAHOO_POWER_PEDALS_LEFT);
        SimScreens.waitFor(() -> shows(pedals, "200 " + pedals.getString(R.string.unit_power_Watts)));

        // The session is started and stopped by broadcasts whose actions are this prefix followed
        // by START or STOP.
        String session = "com.ralrevio.support.stdworkout.StdSessionManager.";
        pedals.sendBroadcast(new Intent(session + "START"));
        // Five seconds of recording between START and STOP leave room for records to be written.
        // The three seconds after STOP pass before the latest file is queried.
        SimScreens.run(Duration.ofSeconds(5));
        pedals.sendBroadcast(new Intent(session + "STOP"));
        SimScreens.run(Duration.ofSeconds(3));

        // Only a file saved during this launch counts, so a FIT file left from an earlier run
        // cannot satisfy the test.
        StdFitFile fitFile = StdFitFile.queryLatestThisLaunch(StdFileManager.get().getFitFolder());
        assertNotNull("no FIT file saved", fitFile);
        List<RecordMesg> records = new ArrayList<>();
        MesgBroadcaster broadcaster = new MesgBroadcaster(new Decode());
        // Decoding pushes every record message into the list; the listener ignores all other
        // message types.
        broadcaster.addListener((RecordMesgListener) records::add);
        try (InputStream in = new FileInputStream(fitFile.getFile())) {
            broadcaster.run(in);
        }
        boolean recorded = false;
        for (RecordMesg record : records) {
            // The boxed equals calls return false, rather than throwing, for a record that lacks
            // heart rate or power. The OR keeps the result true once any single record holds 150
            // bpm and 200 W together.
            recorded |= Short.valueOf((short) 150).equals(record.getHeartRate()) && Integer.valueOf(200).equals(record.getPower());
        }
        assertTrue("no record with the heart rate and power", recorded);
    }

    /** Whether the window of the activity shows the text. */
    static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    /**
     * A depth-first search: a TextView matches on exact text, a ViewGroup matches if any of its
     * children does, and the first match stops the walk. Visibility is not checked, so hidden
     * views are searched too.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
