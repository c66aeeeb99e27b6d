/*
 * Holds two groups of int constants, remote workout commands and their status codes, each numbered
 * from 0 upward. The nested annotations have SOURCE retention and no members, so they mark int
 * values only for readers and tools.
 */
package com.ralrevio.cruxjni.crux.codecs.bolt;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxBoltRemoteWorkoutCmd_ {

    public static class CruxBoltRemoteWorkoutCmd {
        public static final int START = 0;
        public static final int STOP = 1;
        public static final int PAUSE = 2;
        public static final int RESUME = 3;
        public static final int LAP = 4;
        public static final int TRANSITION = 5;

        /**
         * The compiler drops this annotation, so it enforces nothing at run time.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxBoltRemoteWorkoutCmdEnum {}
    }

    public static class CruxBoltRemoteWorkoutCmdStatus {
        public static final int SUCCESS = 0;
        public static final int NOT_SUPPORTED = 1;
        public static final int UNKNOWN_CMD = 2;
        public static final int FAILED = 3;

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxBoltRemoteWorkoutCmdStatusEnum {}
    }


}
