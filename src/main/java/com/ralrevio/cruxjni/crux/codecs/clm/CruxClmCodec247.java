/*
 * Int constant sets for the RR session records: collection type, product type, wrist body position
 * and sample type, each a nested class with a source-only @IntDef for Android lint. The int
 * parameters of CruxClmCodec247RrSessionStart and CruxClmCodec247RrSessionPacket carry no such
 * annotation, so lint does not check calls against these sets.
 */
package com.ralrevio.cruxjni.crux.codecs.clm;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * CruxClmCodec247 DataCodecs.
 */
@SuppressWarnings("unused")
public class CruxClmCodec247 {

    public static class CruxClmCodec247RrSessionStartCollectionType {
        @Retention(RetentionPolicy.SOURCE)
        @IntDef({AUTO, MANUAL})
        public @interface CruxClmCodec247RrSessionStartCollectionTypeEnum {
        }

        public static final int AUTO = 0;
        public static final int MANUAL = 1;
    }

    public static class CruxClmCodec247RrSessionStartProductType {
        @Retention(RetentionPolicy.SOURCE)
        @IntDef({INTERNAL, UNSPECIFIED})
        public @interface CruxClmCodec247RrSessionStartProductTypeEnum {
        }

        public static final int INTERNAL = 0;
        public static final int UNSPECIFIED = 255;
    }

    public static class CruxClmCodec247RrSessionPacketBodyPosition {
        @Retention(RetentionPolicy.SOURCE)
        @IntDef({UNSPECIFIED, LEFT_WRIST, RIGHT_WRIST, UNSPECIFIED_WRIST})
        public @interface CruxClmCodec247RrSessionPacketBodyPositionEnum {
        }

        /**
         * 0 means unspecified altogether, while 3 is a wrist of unknown side; both differ from
         * LEFT_WRIST 1 and RIGHT_WRIST 2.
         */
        public static final int UNSPECIFIED = 0;
        public static final int LEFT_WRIST = 1;
        public static final int RIGHT_WRIST = 2;
        public static final int UNSPECIFIED_WRIST = 3;
    }

    public static class CruxClmCodec247RrSessionSampleType {
        @Retention(RetentionPolicy.SOURCE)
        @IntDef({NORMAL, LAST_BEAT})
        public @interface CruxClmCodec247RrSessionSampleTypeEnum {
        }

        public static final int NORMAL = 0;
        /**
         * LAST_BEAT is 255, not 1, so 1 to 254 are unused.
         */
        public static final int LAST_BEAT = 255;
    }
}
