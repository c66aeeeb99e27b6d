/*
 * Builds a SYSTM handoff analytics event recording which of four prompt options was selected,
 * converted to display text by the nested type.
 */
package com.ralrevio.support.analytics;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class StdAnalyticsEvent_SystmHandoff extends StdAnalyticsEvent {

    public StdAnalyticsEvent_SystmHandoff(@SystmHandoffType.SystmHandoffTypeEnum int optionSelected) {
        super(2, "SystmHandoff");
        putProperty("OptionSelected", SystmHandoffType.toString(optionSelected));
    }

    public static class SystmHandoffType {

        public static final int TRY_FOR_FREE = 0;
        public static final int NO_THANKS = 1;
        public static final int REMIND_ME_LATER = 2;
        public static final int TRAIN_WITH_SYSTM = 3;

        /**
         * Source-only marker for parameters meant to hold one of the four option constants; it is
         * discarded at compile time and enforces nothing by itself.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface SystmHandoffTypeEnum {
        }

        /**
         * Maps each option constant to its label, so 2 gives Remind Me Later; any other value,
         * including a negative one, gives Unknown.
         */
        public static String toString(@SystmHandoffTypeEnum int optionSelected) {
            switch (optionSelected) {
                case NO_THANKS:
                    return "No Thanks";
                case REMIND_ME_LATER:
                    return "Remind Me Later";
                case TRAIN_WITH_SYSTM:
                    return "Train with SYSTM";
                case TRY_FOR_FREE:
                    return "Try for Free";
                default:
                    return "Unknown";
            }
        }
    }
}
