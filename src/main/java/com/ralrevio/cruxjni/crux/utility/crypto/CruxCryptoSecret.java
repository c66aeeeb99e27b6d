package com.ralrevio.cruxjni.crux.utility.crypto;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Secrets are kept as cipher text and turned back into clear text
 * on demand by the native code.
 */
public class CruxCryptoSecret {
    /**
     * Ids that tell clone_str which secret a block of cipher bytes belongs to. Each value is
     * matched by number, not by name, so an existing value must never change or be reused. A new
     * secret needs a number that no other constant here holds.
     */
    public static class CruxCryptoSecretType {
        /**
         * Source-only marker with no compile-time or run-time check, so clone_str accepts any int.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxCryptoSecretTypeEnum {}
        
        public static final int BEST_BIKE_SPLIT_CLIENT_SECRET           = 0x00;
        public static final int CYCLING_ANALYTICS_CLIENT_SECRET         = 0x01;

        public static final int DROPBOX_CLIENT_SECRET_ANDROID           = 0x02;
        public static final int DROPBOX_CLIENT_SECRET_APPLE             = 0x03;

        public static final int FINAL_SURGE_CLIENT_SECRET               = 0x04;
        public static final int HEALTH_GRAPH_CLIENT_SECRET              = 0x05;
        public static final int KOMOOT_CLIENT_SECRET                    = 0x06;
        public static final int MAP_MY_FITNESS_CLIENT_SECRET            = 0x07;
        public static final int MAP_MY_TRACKS_CLIENT_SECRET             = 0x08;
        public static final int MTB_PROJECT_CLIENT_SECRET               = 0x09;
        public static final int MY_FITNESS_PAL_CLIENT_SECRET            = 0x0A;
        public static final int NIKE_FUEL_CLIENT_SECRET                 = 0x0B;
        public static final int PIONEER_CYCLO_SPHERE_CLIENT_SECRET      = 0x0C;
        public static final int POWER_TRAXX_CLIENT_SECRET               = 0x0D;

        public static final int RELIVE_CLIENT_SECRET_BXCA               = 0x0E;
        public static final int RELIVE_CLIENT_SECRET_UBER               = 0x0F;
        
        public static final int RUN_KEEPER_CLIENT_SECRET                = 0x10;
        public static final int SPORT_TRACKS_CLIENT_SECRET              = 0x11;
        public static final int STRAVA_CLIENT_SECRET                    = 0x12;

        public static final int TODAYS_PLAN_CLIENT_SECRET_ANDROID       = 0x13;
        public static final int TODAYS_PLAN_CLIENT_SECRET_APPLE         = 0x14;
        public static final int TODAYS_PLAN_WORLD_TOUR_CLIENT_SECRET    = 0x15;
        /**
         * Grouped by name but numbered after 0x1C, so the numbers do not follow source order. Scan
         * the whole list before taking the next free number.
         */
        public static final int TODAYS_PLAN_SKY_CLIENT_SECRET           = 0x1D;

        public static final int TRAINER_ROAD_CLIENT_SECRET              = 0x16;
        public static final int TRAINING_PEAKS_CLIENT_SECRET            = 0x17;
        public static final int TWO_PEAK_CLIENT_SECRET                  = 0x18;
        public static final int UNDER_ARMOUR_CLIENT_SECRET              = 0x19;
        public static final int WEB_4_TRAINER_CLIENT_SECRET             = 0x1A;
        public static final int XERT_CLIENT_SECRET                      = 0x1B;

        public static final int MAGELLAN_ACTIVE_API_KEY                 = 0x1C;
        /**
         * 0x1F sits before 0x1E in source order; the two are not interchangeable.
         */
        public static final int RIDE_WITH_GPS_API_KEY                   = 0x1F;

        public static final int SINGLE_TRACKS_API_KEY                   = 0x1E;

        /**
         * Set well apart from the 0x00 to 0x23 range that the other ids use.
         */
        public static final int TEST_SECRET                             = 0xFF;

        public static final int SEGMENT_CLIENT_SECRET_APPLE_STAGING     = 0x20;
        public static final int SEGMENT_CLIENT_SECRET_APPLE_PROD        = 0x21;
        public static final int SEGMENT_CLIENT_SECRET_ANDROID_STAGING   = 0x22;
        public static final int SEGMENT_CLIENT_SECRET_ANDROID_PROD      = 0x23;


    }
    
    /**
     * The clear text of a secret, for the share clients. The cipher text of the secrets is not
     * part of this source tree, so there is nothing to hand to clone_str: this returns null and
     * the clients go without their secret.
     *
     * @param secretType type of secret to get.
     * @return null
     */
    public static String getSecret(@CruxCryptoSecretType.CruxCryptoSecretTypeEnum int secretType) {
        return null;
    }

    /**
     * @param secretType type of secret to get.
     * @param encryptedSecret The encrypted data bytes to decrypt.
     * 
     * @return The clear text secret as a string.
     */
    public native static String clone_str(@CruxCryptoSecretType.CruxCryptoSecretTypeEnum int secretType, byte[] encryptedSecret);
}
