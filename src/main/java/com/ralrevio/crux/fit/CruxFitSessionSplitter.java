/*
 * Splits one FIT file into per-session files in two passes. Decoding sorts every message either
 * into a shared header list or into the running group of the current session, and each session
 * message closes its group. Each group is then written after the header to its own file. Nothing
 * is kept between calls, so splitFile can run again on the same instance.
 */
package com.ralrevio.crux.fit;

import androidx.annotation.NonNull;

import com.garmin.fit.Decode;
import com.garmin.fit.FileEncoder;
import com.garmin.fit.Fit;
import com.garmin.fit.FitRuntimeException;
import com.garmin.fit.Mesg;
import com.garmin.fit.MesgNum;
import com.ralrevio.common.log.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Splits a FIT activity file into one FIT file per session (the legs of a multisport workout),
 * with the FIT SDK. Each output file holds the file header messages of the source (file id,
 * creator, developer data definitions) followed by the messages of its session, up to and
 * including the session message; whatever follows the last session (the activity message) goes
 * with the last one. The files are named after the source with the session index added:
 * "name_000.fit", "name_001.fit"...
 */
public class CruxFitSessionSplitter {

    private static final String TAG = "CruxFitSessionSplitter";

    @NonNull
    private final String mFitPath;

    @NonNull
    private final String mOutputFolderPath;

    public CruxFitSessionSplitter(@NonNull String fitPath, @NonNull String outputFolderPath) {
        mFitPath = fitPath;
        mOutputFolderPath = outputFolderPath;
    }

    /**
     * Reads the source and writes the session files.
     *
     * @return true if the source held at least one session and every session file was written
     */
    public boolean splitFile() {
        // header collects file id, creator and developer definitions wherever they appear in the
        // file; sessions holds the closed groups; current collects the messages seen since the
        // last session message.
        final List<Mesg> header = new ArrayList<>();
        final List<List<Mesg>> sessions = new ArrayList<>();
        final List<Mesg> current = new ArrayList<>();

        final Decode decode = new Decode();
        try (InputStream in = new BufferedInputStream(new FileInputStream(mFitPath))) {
            // The listener runs once per message in file order, so the laps and records before a
            // session message land in that session's group.
            final boolean read = decode.read(in, mesg -> {
                switch (mesg.getNum()) {
                    case MesgNum.FILE_ID:
                    case MesgNum.FILE_CREATOR:
                    case MesgNum.DEVELOPER_DATA_ID:
                    case MesgNum.FIELD_DESCRIPTION:
                        header.add(mesg);
                        break;
                    case MesgNum.SESSION:
                        current.add(mesg);
                        // A copy is stored because current is cleared and reused for the next
                        // session.
                        sessions.add(new ArrayList<>(current));
                        current.clear();
                        break;
                    default:
                        current.add(mesg);
                        break;
                }
            });
            // A false return means the decoder did not read the whole file; nothing is written in
            // that case.
            if (!read) {
                Log.e(TAG, "splitFile decode FAILED", mFitPath);
                return false;
            }
        } catch (IOException | FitRuntimeException e) {
            Log.e(TAG, "splitFile read FAILED", mFitPath, e);
            return false;
        }

        // A file without any session message writes no output, even when it holds records.
        if (sessions.isEmpty()) {
            Log.e(TAG, "splitFile no session", mFitPath);
            return false;
        }
        // Messages after the last session, such as the activity message, join the last group: with
        // sessions A and B and a trailing activity message, B's file ends with that activity
        // message.
        sessions.get(sessions.size() - 1).addAll(current);

        String baseName = new File(mFitPath).getName();
        // The extension check ignores case: "Ride.FIT" gives the base "Ride", while "Ride.tcx"
        // keeps its whole name.
        if (baseName.toLowerCase(Locale.US).endsWith(".fit")) {
            baseName = baseName.substring(0, baseName.length() - 4);
        }

        for (int i = 0; i < sessions.size(); i++) {
            final File out = new File(mOutputFolderPath,
                    baseName + "_" + String.format(Locale.US, "%03d", i) + ".fit");
            try {
                final FileEncoder encoder = new FileEncoder(out, Fit.ProtocolVersion.V2_0);
                // The header goes first, so every file starts with the file id and has the
                // developer field descriptions before any message that uses them.
                encoder.write(header);
                encoder.write(sessions.get(i));
                encoder.close();
            } catch (FitRuntimeException e) {
                Log.e(TAG, "splitFile write FAILED", out, e);
                // Files already written for earlier sessions stay in the output folder.
                return false;
            }
        }
        Log.v(TAG, "splitFile", mFitPath, sessions.size(), "sessions");
        return true;
    }
}
