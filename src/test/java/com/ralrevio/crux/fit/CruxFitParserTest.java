/*
 * Writes a small FIT activity with the FIT SDK's FileEncoder, reads it back through CruxFitParser,
 * and splits it with CruxFitSessionSplitter. The file holds a file id, timer start and stop
 * events, four position records and two sessions. The parser must therefore track the timer state
 * between messages, and the splitter must cut at each session. The split files are decoded again
 * with Decode to count their records and sessions.
 */
package com.ralrevio.crux.fit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.garmin.fit.DateTime;
import com.garmin.fit.Decode;
import com.garmin.fit.Event;
import com.garmin.fit.EventMesg;
import com.garmin.fit.EventType;
import com.garmin.fit.File;
import com.garmin.fit.FileEncoder;
import com.garmin.fit.FileIdMesg;
import com.garmin.fit.Fit;
import com.garmin.fit.MesgNum;
import com.garmin.fit.RecordMesg;
import com.garmin.fit.SessionMesg;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reading FIT activity files: positions with the timer state they were recorded in, message by
 * message reading, and splitting a multisport file into one file per session.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CruxFitParserTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * FIT stores latitude and longitude as semicircles, 2^31 per 180 degrees.
     */
    private static final int SEMI_PER_DEG = 11930465; // 2^31 / 180, rounded

    /**
     * Message order is file id, start, record at 10°, stop all, record at 11° while stopped,
     * start, record at 12°, session, record at 13°, session. That is ten messages in all, with
     * three records in the first session and one in the second.
     */
    private java.io.File writeTwoSessionActivity() throws IOException {
        java.io.File file = tmp.newFile("app-12.fit");
        FileEncoder encoder = new FileEncoder(file, Fit.ProtocolVersion.V2_0);
        FileIdMesg fileId = new FileIdMesg();
        fileId.setType(File.ACTIVITY);
        fileId.setManufacturer(32);
        encoder.write(fileId);
        // Timestamps are FIT DateTime seconds, and each message is written one second after the
        // last.
        long t = 1000000000L;
        encoder.write(timer(t, EventType.START));
        encoder.write(record(t + 1, 10));
        encoder.write(timer(t + 2, EventType.STOP_ALL));
        encoder.write(record(t + 3, 11));
        encoder.write(timer(t + 4, EventType.START));
        encoder.write(record(t + 5, 12));
        encoder.write(session(t + 6));
        encoder.write(record(t + 7, 13));
        encoder.write(session(t + 8));
        encoder.close();
        return file;
    }

    private static EventMesg timer(long t, EventType type) {
        EventMesg event = new EventMesg();
        event.setTimestamp(new DateTime(t));
        event.setEvent(Event.TIMER);
        event.setEventType(type);
        return event;
    }

    private static RecordMesg record(long t, int latDeg) {
        RecordMesg record = new RecordMesg();
        record.setTimestamp(new DateTime(t));
        // Degrees times SEMI_PER_DEG gives semicircles. Longitude is fixed at 2° and altitude at
        // 100, so the callbacks can check them.
        record.setPositionLat(latDeg * SEMI_PER_DEG);
        record.setPositionLong(2 * SEMI_PER_DEG);
        record.setAltitude(100f);
        return record;
    }

    private static SessionMesg session(long t) {
        SessionMesg session = new SessionMesg();
        session.setTimestamp(new DateTime(t));
        return session;
    }

    @Test
    public void positionsComeWithTheTimerStateTheyWereRecordedIn() throws IOException {
        java.io.File file = writeTwoSessionActivity();
        final List<Boolean> paused = new ArrayList<>();
        final List<Long> lats = new ArrayList<>();
        CruxFitParser parser = new CruxFitParser(file.getPath()) {
            @Override
            protected void onLocation(long t_ms, boolean p, double lat_degs, double lng_degs) {
                paused.add(p);
                lats.add(Math.round(lat_degs));
                assertEquals(2.0, lng_degs, 0.001);
            }
        };
        assertTrue(parser.parseSync());
        // Only the record written after STOP_ALL and before the next START is reported paused.
        assertEquals(List.of(false, true, false, false), paused);
        assertEquals(List.of(10L, 11L, 12L, 13L), lats);

        // Message by message: one message per call, false at the end
        final int[] seen = {0};
        CruxFitParser stepper = new CruxFitParser(file.getPath()) {
            @Override
            protected void onRecordMesg(ICruxFitRecordMesg recordMesg) {
                seen[0]++;
                assertEquals(100f, recordMesg.getAltitude(), 0.01f);
            }
        };
        int steps = 0;
        // parseNextSync handles one message per call and returns false once the file is done, so
        // the ten messages give ten true returns.
        while (stepper.parseNextSync()) {
            steps++;
        }
        // onRecordMesg runs once per record message.
        assertEquals(4, seen[0]);
        assertEquals(10, steps);
        // A missing file makes parseSync return false.
        assertFalse(new CruxFitParser(tmp.getRoot().getPath() + "/missing.fit").parseSync());
    }

    @Test
    public void multisportFileSplitsIntoOneFilePerSession() throws IOException {
        java.io.File file = writeTwoSessionActivity();
        java.io.File out = tmp.newFolder("splits");
        assertTrue(new CruxFitSessionSplitter(file.getPath(), out.getPath()).splitFile());

        // Output names are the input's base name plus a three-digit session index. The first
        // session holds the records at 10°, 11° and 12°, and the second only the one at 13°.
        assertEquals(3, countRecords(new java.io.File(out, "app-12_000.fit")));
        assertEquals(1, countRecords(new java.io.File(out, "app-12_001.fit")));
    }

    /**
     * Fails unless the file holds exactly one session and every file id message comes before that
     * session, then returns the record count.
     */
    private static int countRecords(java.io.File file) throws IOException {
        final int[] records = {0};
        final int[] sessions = {0};
        try (InputStream in = new FileInputStream(file)) {
            assertTrue(new Decode().read(in, mesg -> {
                if (mesg.getNum() == MesgNum.RECORD) records[0]++;
                if (mesg.getNum() == MesgNum.SESSION) sessions[0]++;
                assertTrue(mesg.getNum() != MesgNum.FILE_ID || sessions[0] == 0);
            }));
        }
        assertEquals(1, sessions[0]);
        return records[0];
    }
}
