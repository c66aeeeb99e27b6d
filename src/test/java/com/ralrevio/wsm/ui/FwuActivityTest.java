/*
 * Drives a firmware update end to end: after pairing a simulated sensor it waits for the firmware
 * processor to require an upgrade, opens device details, taps the update button, then waits on
 * StdFwuManager until the result is recorded. Each wait goes through runUntil, which alternates
 * real sleeps, giving background threads time, with main-looper steps. Checks follow the update's
 * order: old version, offer shown, progress and result, new version, cleared flag.
 */
package com.ralrevio.wsm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.support.managers.StdFwuManager;
import com.ralrevio.support.stdprocessors.StdFirmwareVersionProcessor;
import com.ralrevio.support.stdsensors.StdSensor;
import com.ralrevio.support.stdsensors.StdSensorManager;
import com.ralrevio.wsm.R;
import com.ralrevio.wsm.ui.device.details.DeviceDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The firmware update of a simulated heart rate sensor, from the launcher: its firmware check
 * finds the listing's newer release (stubs/firmware, served on this machine), device details offer
 * "Update firmware", and the update screen installs the release to the end.
 */
@RunWith(RobolectricTestRunner.class)
public class FwuActivityTest {

    /** Runs the app in 100 ms steps (its threads get their turn in between) until done. */
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        // At most 600 steps of 100 ms, so 60 s of looper time; the assertion after the loop turns
        // a timeout into a test failure.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void deviceDetailsOfferTheNewerFirmwareAndTheUpdateInstallsIt() throws Exception {
        // The shadow default adapter is marked enabled before anything starts, so code reading its
        // state sees Bluetooth on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        WSMTestActivity main = Robolectric.buildActivity(WSMTestActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        main.sendBroadcast(new Intent("com.ralrevio.support.stdsensors.StdSensorManager.PAIR_SIM").putExtra("cp", "HRM"));
        ShadowLooper.idleMainLooper();
        // Takes the first sensor the manager holds; with none paired, next throws.
        StdSensor sensor = StdSensorManager.get().getSensors().iterator().next();
        // The processor may not be attached yet, so it is null-checked before its flag is read.
        runUntil(() -> sensor.getProcessor(StdFirmwareVersionProcessor.class) != null
                && sensor.getProcessor(StdFirmwareVersionProcessor.class).isFirmwareUpgradeRequired());
        assertEquals("1.0.0", sensor.getProcessor(StdFirmwareVersionProcessor.class).getCurrentVersion());

        DeviceDetailsActivity.Companion.launch(main, sensor.getSensorId(), true);
        DeviceDetailsActivity details = Robolectric.buildActivity(DeviceDetailsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        View update = details.findViewById(R.id.ddif_sensor_update_firmware);
        assertTrue(update.isShown());
        update.performClick();
        FwuActivity fwu = Robolectric.buildActivity(FwuActivity.class,
                shadowOf(details).getNextStartedActivity()).setup().get();

        List<Integer> progress = new ArrayList<>();
        // The listener is started before waiting on the update, so percentages reported while
        // runUntil runs are recorded in order.
        new StdFwuManager.Listener() {
            @Override
            protected void onFwuInstallProgress(int sensorId, ProductType productType, int percent) {
                progress.add(percent);
            }
        }.start(fwu);
        // Previous update data appearing is the sign that the update has ended.
        runUntil(() -> StdFwuManager.get().getPreviousFwuData() != null);

        assertEquals(0, StdFwuManager.get().getPreviousFwuData().getResult());
        // A run that reported only a few steps, or stopped well short of the end, fails here.
        assertTrue(progress.toString(), progress.size() > 5 && progress.get(progress.size() - 1) > 90);
        assertEquals("Firmware version v1.1.0", ((TextView) fwu.findViewById(R.id.fwua_desc)).getText().toString());
        // The sensor restarts on the new release, which the check finds up to date
        runUntil(() -> "1.1.0".equals(sensor.getProcessor(StdFirmwareVersionProcessor.class).getCurrentVersion()));
        runUntil(() -> !sensor.getProcessor(StdFirmwareVersionProcessor.class).isFirmwareUpgradeRequired());
    }
}
