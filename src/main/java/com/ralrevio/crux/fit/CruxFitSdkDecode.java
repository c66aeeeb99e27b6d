/*
 * Counts every byte handed to the SDK decoder, so callers can tell where decoding stopped, for
 * example to find the spot in a file that failed to decode.
 */
package com.ralrevio.crux.fit;

import com.garmin.fit.Decode;
import com.garmin.fit.MesgDefinitionListener;
import com.garmin.fit.MesgListener;

import java.io.InputStream;

/**
 * The FIT SDK's decoder, telling how far it has read: getCurrentOffset is the number of bytes of
 * the stream decoded since read() began, resume() included. A byte whose decoding throws is not
 * counted, so after a FitRuntimeException the offset is that of the byte that failed (the first
 * byte of the CRC, for a file whose data size did not cover it).
 */
public class CruxFitSdkDecode extends Decode {

    private int mCurrentOffset;

    @Override
    public boolean read(InputStream in, MesgListener mesgListener,
            MesgDefinitionListener mesgDefinitionListener) {
        // The count resets at the start of each whole-stream read, so it is relative to that
        // stream.
        mCurrentOffset = 0;
        return super.read(in, mesgListener, mesgDefinitionListener);
    }

    @Override
    public RETURN read(byte data) {
        final RETURN ret = super.read(data);
        // The counter goes up only after super.read returns, which is what leaves a byte that
        // throws uncounted.
        mCurrentOffset++;
        return ret;
    }

    /**
     * @return the bytes decoded so far, 0 before the first read
     */
    public int getCurrentOffset() {
        return mCurrentOffset;
    }
}
