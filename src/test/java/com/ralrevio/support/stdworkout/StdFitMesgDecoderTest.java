/*
 * Writes small FIT files with the FIT SDK's FileEncoder and decodes them with StdFitMesgDecoder
 * subclasses. The subclasses' callbacks store each message, each record's recording flag, the
 * progress percentages and a completion count in the test's fields. The checks cover how SDK
 * messages appear through the app's ICruxFit interfaces and how a paused record arrives as not
 * recording. They also cover how a decode ends when the trailing CRC is read as data or is wrong,
 * how records lose developer fields when rewritten as FIT 1.0, and how a gear change event from
 * StdFitUtils reads back.
 */
package com.ralrevio.support.stdworkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.garmin.fit.DateTime;
import com.garmin.fit.Event;
import com.garmin.fit.EventMesg;
import com.garmin.fit.EventType;
import com.garmin.fit.FileEncoder;
import com.garmin.fit.FileIdMesg;
import com.garmin.fit.Fit;
import com.garmin.fit.Mesg;
import com.garmin.fit.PausedRecordMesg;
import com.garmin.fit.RecordMesg;
import com.garmin.fit.SessionMesg;
import com.garmin.fit.Sport;
import com.ralrevio.crux.fit.ICruxFitEventMesg;
import com.ralrevio.crux.fit.ICruxFitFileIdMesg;
import com.ralrevio.crux.fit.ICruxFitRecordMesg;
import com.ralrevio.crux.fit.ICruxFitSessionMesg;
import com.ralrevio.support.stdworkout.StdFitDevFields.StdFitDevFieldsRecordMesg.SmoothnessData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * A FIT file written with the FIT SDK's encoder, read back through the decoder's callbacks as the
 * app's FIT message interfaces; and how a decode ends on a damaged file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StdFitMesgDecoderTest {

    /**
     * 2020-01-01 00:00:00 UTC in FIT time (seconds since 1989-12-31 UTC) and in ms since 1970.
     */
    private static final long FIT_T = 946_771_200L;
    /**
     * FIT time 0 is 631,065,600 seconds after 1970, so 946,771,200 plus that offset is
     * 1,577,836,800 seconds, times 1000 for these milliseconds.
     */
    private static final long T_MS = 1_577_836_800_000L;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Filled by the Decoder callbacks and read by the assertions; JUnit makes a new test instance
     * per test, so they start empty unless a test resets them for a second decode.
     */
    private final List<Object> mesgs = new ArrayList<>();
    private final List<Boolean> recording = new ArrayList<>();
    private final List<Integer> progress = new ArrayList<>();
    private int completed;

    /**
     * An inner, non-static class so its callbacks can write into the enclosing test's lists;
     * callbacks it does not override keep the base behaviour, and their messages never reach
     * mesgs.
     */
    private final class Decoder extends StdFitMesgDecoder {
        Decoder(File file) {
            super(file, false);
        }

        @Override
        protected void onFileIdMesg(ICruxFitFileIdMesg fileId) {
            mesgs.add(fileId);
        }

        @Override
        protected void onEventMesgTimerStart(ICruxFitEventMesg event) {
            mesgs.add(event);
        }

        @Override
        protected void onEventMesgGearChange(int frontOrRear, ICruxFitEventMesg event) {
            mesgs.add(event);
        }

        @Override
        protected void onRecordMesg(ICruxFitRecordMesg record, boolean isRecording) {
            // mesgs and recording both grow here, so recording holds exactly one flag per record,
            // in file order.
            mesgs.add(record);
            recording.add(isRecording);
        }

        @Override
        protected void onSessionMesg(ICruxFitSessionMesg session) {
            mesgs.add(session);
        }

        @Override
        protected void onProgressPercent(int percent) {
            progress.add(percent);
        }

        @Override
        protected void onDecodeComplete() {
            completed++;
        }
    }

    /**
     * Writes a file id, a timer start, a record, a paused record and a session, one second apart
     * from FIT_T; close writes the header sizes and the CRC, so the file is only complete after
     * it.
     */
    private File writeActivity() throws Exception {
        final File file = tmp.newFile();
        final FileEncoder encoder = new FileEncoder(file, Fit.ProtocolVersion.V1_0);
        final FileIdMesg fileId = new FileIdMesg();
        fileId.setType(com.garmin.fit.File.ACTIVITY);
        encoder.write(fileId);
        final EventMesg start = new EventMesg();
        start.setTimestamp(new DateTime(FIT_T));
        start.setEvent(Event.TIMER);
        start.setEventType(EventType.START);
        encoder.write(start);
        final RecordMesg record = new RecordMesg();
        record.setTimestamp(new DateTime(FIT_T + 1));
        record.setHeartRate((short) 150);
        record.setPower(250);
        record.setSpeed(8.5f);
        encoder.write(record);
        final PausedRecordMesg paused = new PausedRecordMesg();
        paused.setTimestamp(new DateTime(FIT_T + 2));
        paused.setHeartRate((short) 120);
        encoder.write(paused);
        final SessionMesg session = new SessionMesg();
        session.setTimestamp(new DateTime(FIT_T + 3));
        session.setSport(Sport.CYCLING);
        session.setTotalTimerTime(2.5f);
        encoder.write(session);
        encoder.close();
        return file;
    }

    @Test
    public void decodesTheMessagesWrittenAsTheAppsFitMessages() throws Exception {
        // decodeNoThreadCheck decodes on the test thread, and its boolean is the decode outcome
        // each test asserts.
        assertTrue(new Decoder(writeActivity()).decodeNoThreadCheck());

        // Five callbacks fire, in file order: the file id, the timer start event, the record, the
        // paused record and the session.
        assertEquals(5, mesgs.size());
        assertTrue(mesgs.get(0) instanceof ICruxFitFileIdMesg);

        final ICruxFitEventMesg start = (ICruxFitEventMesg) mesgs.get(1);
        assertEquals(Event.TIMER.getValue(), start.getEventCode());
        // The event time comes back as FIT_T in milliseconds since 1970, boxed as a Long; the
        // record one second later is T_MS plus 1000.
        assertEquals(Long.valueOf(T_MS), start.getTimeMs());

        final ICruxFitRecordMesg record = (ICruxFitRecordMesg) mesgs.get(2);
        assertEquals(T_MS + 1000, record.getTimeMs());
        assertTrue(record.isActive());
        assertEquals(Short.valueOf((short) 150), record.getHeartRate());
        assertEquals(Integer.valueOf(250), record.getPower());
        assertEquals(8.5f, record.getSpeed(), 0.001f);
        // A field never set on the SDK message reads back as null, not zero.
        assertNull(record.getCadence());

        // The paused record comes through the same callback, flagged as not recording.
        final ICruxFitRecordMesg paused = (ICruxFitRecordMesg) mesgs.get(3);
        assertEquals(T_MS + 2000, paused.getTimeMs());
        assertFalse(paused.isActive());
        assertEquals(Short.valueOf((short) 120), paused.getHeartRate());
        assertEquals(List.of(true, false), recording);

        final ICruxFitSessionMesg session = (ICruxFitSessionMesg) mesgs.get(4);
        assertEquals(Long.valueOf(T_MS + 3000), session.getTimeMs());
        assertEquals(Sport.CYCLING.getValue(), session.getSportCode());
        // No sub sport was written, and the code comes back as 0xFF, the FIT invalid value for an
        // enum field, whereas the unset average heart rate reads as null.
        assertEquals(0xFF, session.getSubSportCode());
        assertEquals(2.5f, session.getTotalTimerTime(), 0.001f);
        assertNull(session.getAvgHeartRate());

        assertEquals(1, completed);
        // Progress moves forward with the bytes read, up to the last message before the CRC.
        for (int i = 1; i < progress.size(); i++) {
            // Strictly increasing, so the same percentage is never reported twice.
            assertTrue(progress.get(i) > progress.get(i - 1));
        }
        assertTrue(progress.get(progress.size() - 1) >= 90);
    }

    @Test
    public void anErrorOnlyAtTheFirstCrcByteEndsTheDecodeAsComplete() throws Exception {
        // A header data size past the end of the file, as in a file still being written: the CRC
        // is read as data, and its first byte, the header of an undefined message, fails.
        final File live = writeActivity();
        try (RandomAccessFile raf = new RandomAccessFile(live, "rw")) {
            // The four bytes at offset 4 of the FIT header are the little-endian data size; these
            // make it reach past the file's end, so the decoder reads the two CRC bytes as message
            // data.
            raf.seek(4);
            raf.write(new byte[] {(byte) 0xF0, 0x0F, 0, 0});
            raf.seek(12);
            raf.write(new byte[] {0, 0}); // a header CRC of 0 is not checked
            // Setting the first CRC byte to 0x0F makes it the failing header; all five messages
            // still arrive, and the decode reports true with one completion because the failure
            // falls exactly at that byte.
            raf.seek(live.length() - 2);
            raf.write(0x0F);
        }
        assertTrue(new Decoder(live).decodeNoThreadCheck());
        assertEquals(5, mesgs.size());
        assertEquals(1, completed);

        // A bad CRC at the last byte is a damaged file: no completion.
        mesgs.clear();
        // Reset by hand because this same test instance decodes a second file.
        completed = 0;
        final File damaged = writeActivity();
        try (RandomAccessFile raf = new RandomAccessFile(damaged, "rw")) {
            raf.seek(damaged.length() - 1);
            // Flipping every bit of the last byte keeps the length and message data intact but
            // guarantees a CRC mismatch.
            final int crc = raf.read();
            raf.seek(damaged.length() - 1);
            raf.write(crc ^ 0xFF);
        }
        // Every message is still delivered before the CRC check fails; the decode returns false
        // and onDecodeComplete never runs.
        assertFalse(new Decoder(damaged).decodeNoThreadCheck());
        assertEquals(5, mesgs.size());
        assertEquals(0, completed);
    }

    @Test
    public void decodedRecordsAreWrittenAgainWithoutDeveloperFields() throws Exception {
        final File file = tmp.newFile();
        // FIT 2.0 is needed for developer data, and SmoothnessData.ID and DESC define the
        // developer field before the record uses it.
        final FileEncoder encoder = new FileEncoder(file, Fit.ProtocolVersion.V2_0);
        encoder.write(new FileIdMesg());
        encoder.write(SmoothnessData.ID);
        encoder.write(SmoothnessData.DESC);
        final RecordMesg record = new RecordMesg();
        record.setTimestamp(new DateTime(FIT_T));
        record.addDeveloperField(SmoothnessData.create(0.75f));
        encoder.write(record);
        final PausedRecordMesg paused = new PausedRecordMesg();
        paused.setTimestamp(new DateTime(FIT_T + 1));
        encoder.write(paused);
        encoder.close();

        // As the delta builder does with the records it decodes, into a FIT 1.0 file, which can't
        // hold developer fields.
        final File delta = tmp.newFile();
        final FileEncoder deltaEncoder = new FileEncoder(delta, Fit.ProtocolVersion.V1_0);
        deltaEncoder.write(new FileIdMesg());
        final List<Float> smoothness = new ArrayList<>();
        // The anonymous decoder overrides only onRecordMesg, so only records are copied; the delta
        // file gets its own file id above.
        new StdFitMesgDecoder(file, false) {
            @Override
            protected void onRecordMesg(ICruxFitRecordMesg mesg, boolean isRecording) {
                // Smoothness is read before clearDeveloperFields, which the FIT 1.0 encoder needs;
                // the cast works because the decoded record object is an SDK Mesg.
                smoothness.add(SmoothnessData.getSmoothness(mesg));
                mesg.clearDeveloperFields();
                deltaEncoder.write((Mesg) mesg);
            }
        }.decodeNoThreadCheck();
        deltaEncoder.close();
        assertEquals(0.75f, smoothness.get(0), 0.001f);

        assertTrue(new Decoder(delta).decodeNoThreadCheck());
        // Three messages arrive, the delta's file id and the two records; index 1 is the first
        // record, whose time survives the rewrite while its smoothness does not.
        assertEquals(3, mesgs.size());
        assertEquals(T_MS, ((ICruxFitRecordMesg) mesgs.get(1)).getTimeMs());
        assertNull(SmoothnessData.getSmoothness(mesgs.get(1)));
        // The paused record still reads as not recording after being written again, so rewriting
        // keeps each record's type.
        assertEquals(List.of(true, false), recording);
    }

    @Test
    public void aGearChangeWrittenByTheAppReadsBackWithItsGearsAndTeeth() throws Exception {
        final File file = tmp.newFile();
        final FileEncoder encoder = new FileEncoder(file, Fit.ProtocolVersion.V1_0);
        encoder.write(new FileIdMesg());
        // Second chainring of 50 teeth (index 1), fifth cog of 17 teeth (index 4)
        encoder.write(StdFitUtils.encodeGearChangeEventMesg(T_MS, 1, 1, 50, 4, 17));
        encoder.close();

        assertTrue(new Decoder(file).decodeNoThreadCheck());
        final ICruxFitEventMesg gear = (ICruxFitEventMesg) mesgs.get(1);
        // The event code reads back as REAR_GEAR_CHANGE; gear numbers come back one-based, index 1
        // as 2 and index 4 as 5, while the teeth counts are unchanged.
        assertEquals(Event.REAR_GEAR_CHANGE.getValue(), gear.getEventCode());
        assertEquals(Short.valueOf((short) 2), gear.getFrontGearNum());
        assertEquals(Short.valueOf((short) 50), gear.getFrontGear());
        assertEquals(Short.valueOf((short) 5), gear.getRearGearNum());
        assertEquals(Short.valueOf((short) 17), gear.getRearGear());
    }
}
