/*
 * Drives the workout flow end to end inside Robolectric, with no real sensor or device. The first
 * test starts the app, pairs two simulated sensors and steers StdSessionManager only through
 * broadcast intents while it moves the main looper's clock on. It then decodes the newest FIT file
 * with the FIT SDK's MesgBroadcaster and counts the laps, sessions and records in it. The second
 * test builds a StdFileManager directly, puts another workout's split file in the splits folder,
 * writes a one-session FIT file next to it, and checks the name that getSessionFile returns. No
 * broadcast or timer runs until the test idles or advances the main looper, so every step is
 * followed by idle() or runFor.
 */
package com.ralrevio.support.stdworkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.garmin.fit.DateTime;
import com.garmin.fit.Decode;
import com.garmin.fit.FileEncoder;
import com.garmin.fit.FileIdMesg;
import com.garmin.fit.Fit;
import com.garmin.fit.LapMesg;
import com.garmin.fit.LapMesgListener;
import com.garmin.fit.MesgBroadcaster;
import com.garmin.fit.RecordMesg;
import com.garmin.fit.RecordMesgListener;
import com.garmin.fit.SessionMesg;
import com.garmin.fit.SessionMesgListener;
import com.ralrevio.support.StdAppStartTest;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.wsm.application.WFApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * A workout run by the session manager's own broadcasts (START, LAP, LAP, STOP) with a simulated
 * heart rate strap and power meter paired through PAIR_SIM is saved as a FIT file with its laps,
 * its session and records carrying heart rate and power, and the session manager is ready again.
 * A workout's session is split from its own FIT file, not taken from the splits of a workout whose
 * number begins with the same digits.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = WFApplication.class)
public class StdSessionManagerWorkoutTest {

    /**
     * Action prefix shared by START, LAP and STOP; each action name is this prefix plus the
     * command.
     */
    private static final String SESSION = "com.ralrevio.support.stdworkout.StdSessionManager.";

    /**
     * Sends one broadcast and idles the main looper at once, so its receivers have run before the
     * next step; a null cp sends the intent with no "cp" extra at all.
     */
    private static void send(String action, String cp) {
        final Intent intent = new Intent(action);
        if (cp != null) intent.putExtra("cp", cp);
        StdApp.getContext().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Advances the main looper's clock in 100 ms steps, ten per second, so runFor(5) makes 50
     * steps covering 5 s of looper time.
     */
    private static void runFor(int seconds) {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void startLapLapStopSavesTheWorkoutsFitFile() throws Exception {
        // The app is started first and the looper idled, so the work its start posts has run
        // before any sensor is paired.
        Robolectric.buildActivity(StdAppStartTest.FirstActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // A simulated heart rate strap (HRM) and power meter (PWR) supply the heart rate and power
        // that the record check below looks for.
        send("com.ralrevio.support.stdsensors.StdSensorManager.PAIR_SIM", "HRM");
        send("com.ralrevio.support.stdsensors.StdSensorManager.PAIR_SIM", "PWR");
        runFor(3);

        // START, two LAPs five seconds apart and STOP give three laps: the first ends at the first
        // LAP, the second at the second LAP and the third at STOP, which is the count asserted
        // below.
        send(SESSION + "START", null);
        runFor(5);
        send(SESSION + "LAP", null);
        runFor(5);
        send(SESSION + "LAP", null);
        runFor(5);
        send(SESSION + "STOP", null);
        runFor(3);

        assertEquals(1 /* READY */, StdSessionManager.get().getCruxWorkoutState());
        // The file that queryLatestThisLaunch returns from the FIT folder is the one decoded; a
        // null result fails the test here instead of at the read.
        final StdFitFile fitFile = StdFitFile.queryLatestThisLaunch(StdFileManager.get().getFitFolder());
        assertNotNull("no FIT file saved", fitFile);

        final List<LapMesg> laps = new ArrayList<>();
        final List<SessionMesg> sessions = new ArrayList<>();
        final List<RecordMesg> records = new ArrayList<>();
        // MesgBroadcaster decodes the stream and hands each message to the listeners of its type,
        // so the three lists fill in file order while run reads the file.
        final MesgBroadcaster broadcaster = new MesgBroadcaster(new Decode());
        broadcaster.addListener((LapMesgListener) laps::add);
        broadcaster.addListener((SessionMesgListener) sessions::add);
        broadcaster.addListener((RecordMesgListener) records::add);
        try (InputStream in = new FileInputStream(fitFile.getFile())) {
            broadcaster.run(in);
        }
        // Exactly three laps and one session are expected; the records pass if any one of them
        // carries a heart rate and any one carries a power value.
        assertEquals(3, laps.size());
        assertEquals(1, sessions.size());
        boolean hr = false, power = false;
        for (RecordMesg record : records) {
            // A field missing from a record decodes as null, so each flag turns true on the first
            // record that has the field and stays true.
            hr |= record.getHeartRate() != null;
            power |= record.getPower() != null;
        }
        assertTrue("no heart rate in the records", hr);
        assertTrue("no power in the records", power);
        // Each lap's sport comes from the workout type it carries, not from asking the lap for one
        assertTrue(ShadowLog.getLogsForTag("ASSERT").toString(), ShadowLog.getLogsForTag("ASSERT").isEmpty());
    }

    @Test
    public void theSessionOfWorkout1IsNotTakenFromWorkout12sSplits() throws Exception {
        // Built on the test application directly, with no app start, because only its folders are
        // used.
        final StdFileManager fileManager = new StdFileManager(RuntimeEnvironment.getApplication());
        // Workout 12's split file begins with the same characters up to "app-1" as workout 1's
        // file name, so a lookup that matched by prefix would return the wrong file.
        final File splits = fileManager.getFitSplitsFolder();
        // Workout 12's first session, already split
        assertTrue(new File(splits, "20200913-120000-app-12-0_000.fit").createNewFile());

        // Workout 1, with one session
        final File fit = new File(splits.getParentFile(), "20200913-110000-app-1-0.fit");
        // Writes a minimal FIT file holding one file id and one session message, so session index
        // 0 exists in it.
        final FileEncoder encoder = new FileEncoder(fit, Fit.ProtocolVersion.V2_0);
        final FileIdMesg fileId = new FileIdMesg();
        fileId.setTimeCreated(new DateTime(1000000000L));
        encoder.write(fileId);
        final SessionMesg session = new SessionMesg();
        session.setTimestamp(new DateTime(1000000060L));
        encoder.write(session);
        encoder.close();

        // Asks for session 0 of workout ("app", 1); the expected name is workout 1's own file name
        // with _000 added, not workout 12's split.
        final File sessionFile = fileManager.getSessionFile(fit.getPath(), new StdWorkoutId("app", 1), 0);
        assertNotNull(sessionFile);
        assertEquals("20200913-110000-app-1-0_000.fit", sessionFile.getName());
    }
}
