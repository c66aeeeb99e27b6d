/*
 * Converts between the app's ShareSiteType and the connector's BShareSiteType, and carries
 * per-site flag masks across the two numbering schemes. The two switches map the same 28 constants
 * to the same-named constant in the other enum, so for those constants each switch undoes the
 * other. Both mask methods walk BShareSiteType.VALUES and map each value through bsst2sst. They
 * then move a flag between the position given by one enum's getCode() and the position given by
 * the other's.
 */
package com.ralrevio.support.share;

import com.ralrevio.common.codecs.Decode;
import com.ralrevio.common.codecs.Encode;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.capabilities.bolt.BoltShare.BShareSiteType;

public class ShareSiteTypeHelper {
    
    /**
     * A null type throws NullPointerException at the switch, as any switch on an enum does in
     * Java. A constant not listed here reaches the default branch, which reports it through
     * Log.assert_ and then returns STRAVA, so the method never returns null.
     */
    public static ShareSiteType bsst2sst(BShareSiteType type) {
        switch (type) {
            case CYCLING_ANALYTICS:
                return ShareSiteType.CYCLING_ANALYTICS;
            case DROPBOX:
                return ShareSiteType.DROPBOX;
            case BEST_BIKE_SPLIT:
                return ShareSiteType.BEST_BIKE_SPLIT;
            case POWERTRAXX:
                return ShareSiteType.POWERTRAXX;
            case KOMOOT:
                return ShareSiteType.KOMOOT;
            case STRAVA:
                return ShareSiteType.STRAVA;
            case UNDER_ARMOUR:
                return ShareSiteType.UNDER_ARMOUR;
            case WAHOO_CLOUD:
                return ShareSiteType.WAHOO_CLOUD;
            case RIDE_WITH_GPS:
                return ShareSiteType.RIDE_WITH_GPS;
            case TODAYS_PLAN:
                return ShareSiteType.TODAYS_PLAN;
            case TODAYS_PLAN_WORLD_TOUR:
                return ShareSiteType.TODAYS_PLAN_WORLD_TOUR;
            case TRAINING_PEAKS:
                return ShareSiteType.TRAINING_PEAKS;
            case _2PEAK:
                return ShareSiteType._2PEAK;
            case SPORT_TRACKS:
                return ShareSiteType.SPORT_TRACKS;
            case WEB4TRAINER:
                return ShareSiteType.WEB4TRAINER;
            case MAP_MY_TRACKS:
                return ShareSiteType.MAP_MY_TRACKS;
            case XERT:
                return ShareSiteType.XERT;
            case FINAL_SURGE:
                return ShareSiteType.FINAL_SURGE;
            case SINGLE_TRACKS:
                return ShareSiteType.SINGLE_TRACKS;
            case MTB_PROJECT:
                return ShareSiteType.MTB_PROJECT;
            case PIONEER_CYCLOSPHERE:
                return ShareSiteType.PIONEER_CYCLOSPHERE;
            case TRAINER_ROAD:
                return ShareSiteType.TRAINER_ROAD;
            case SPECIALIZED:
                return ShareSiteType.SPECIALIZED;
            case RELIVE:
                return ShareSiteType.RELIVE;
            case MY_FITNESS_PAL:
                return ShareSiteType.MY_FITNESS_PAL;
            case RUN_KEEPER:
                return ShareSiteType.RUN_KEEPER;
            case TWITTER:
                return ShareSiteType.TWITTER;
            case GOOGLE_FIT:
                return ShareSiteType.GOOGLE_FIT;
            default:
                Log.assert_(type);
                return ShareSiteType.STRAVA;
        }
    }
    
    /**
     * Works like bsst2sst in reverse, with the same fallback: an unlisted ShareSiteType is
     * reported through Logger.assert_ and mapped to BShareSiteType.STRAVA, and null throws at the
     * switch.
     */
    public static BShareSiteType sst2bsst(ShareSiteType type) {
        switch (type) {
            case CYCLING_ANALYTICS:
                return BShareSiteType.CYCLING_ANALYTICS;
            case DROPBOX:
                return BShareSiteType.DROPBOX;
            case BEST_BIKE_SPLIT:
                return BShareSiteType.BEST_BIKE_SPLIT;
            case POWERTRAXX:
                return BShareSiteType.POWERTRAXX;
            case SPORT_TRACKS:
                return BShareSiteType.SPORT_TRACKS;
            case KOMOOT:
                return BShareSiteType.KOMOOT;
            case STRAVA:
                return BShareSiteType.STRAVA;
            case TODAYS_PLAN:
                return BShareSiteType.TODAYS_PLAN;
            case TODAYS_PLAN_WORLD_TOUR:
                return BShareSiteType.TODAYS_PLAN_WORLD_TOUR;
            case TRAINING_PEAKS:
                return BShareSiteType.TRAINING_PEAKS;
            case _2PEAK:
                return BShareSiteType._2PEAK;
            case UNDER_ARMOUR:
                return BShareSiteType.UNDER_ARMOUR;
            case WAHOO_CLOUD:
                return BShareSiteType.WAHOO_CLOUD;
            case RIDE_WITH_GPS:
                return BShareSiteType.RIDE_WITH_GPS;
            case SPECIALIZED:
                return BShareSiteType.SPECIALIZED;
            case RELIVE:
                return BShareSiteType.RELIVE;
            case WEB4TRAINER:
                return BShareSiteType.WEB4TRAINER;
            case MAP_MY_TRACKS:
                return BShareSiteType.MAP_MY_TRACKS;
            case XERT:
                return BShareSiteType.XERT;
            case FINAL_SURGE:
                return BShareSiteType.FINAL_SURGE;
            case SINGLE_TRACKS:
                return BShareSiteType.SINGLE_TRACKS;
            case MTB_PROJECT:
                return BShareSiteType.MTB_PROJECT;
            case PIONEER_CYCLOSPHERE:
                return BShareSiteType.PIONEER_CYCLOSPHERE;
            case TRAINER_ROAD:
                return BShareSiteType.TRAINER_ROAD;
            case MY_FITNESS_PAL:
                return BShareSiteType.MY_FITNESS_PAL;
            case RUN_KEEPER:
                return BShareSiteType.RUN_KEEPER;
            case TWITTER:
                return BShareSiteType.TWITTER;
            case GOOGLE_FIT:
                return BShareSiteType.GOOGLE_FIT;
            default:
                Logger.assert_(type);
                return BShareSiteType.STRAVA;
        }
    }
    
    public static byte[] sst2bsst_mask(byte[] sstMask) {
        // The result has one byte per BShareSiteType value and starts all zero, so any position
        // the loop does not write stays clear.
        byte[] bsstMask = new byte[BShareSiteType.VALUES.length];
        
        for (BShareSiteType bsst : BShareSiteType.VALUES) {
            ShareSiteType sst = bsst2sst(bsst);
            // Reads the flag at the ShareSiteType code and writes it at the BShareSiteType code.
            // For example, if a site had code 4 in ShareSiteType and code 1 in BShareSiteType, the
            // flag at position 4 of sstMask lands at position 1 of bsstMask.
            Encode.bit(bsstMask, bsst.getCode(), Decode.bit(sstMask, sst.getCode()));
        }
        
        return bsstMask;
    }
    
    /**
     * Writes into sstMask in place and returns nothing. Positions of ShareSiteType values that no
     * BShareSiteType maps to keep their old flags, since only mapped codes are written.
     */
    public static void updateSstWithBsstMask(byte[] sstMask, byte[] bsstMask) {
        for (BShareSiteType bsst : BShareSiteType.VALUES) {
            ShareSiteType sst = bsst2sst(bsst);
            // Runs in the opposite direction to sst2bsst_mask: the flag at the BShareSiteType code
            // overwrites whatever sstMask held at the ShareSiteType code, whether set or clear.
            Encode.bit(sstMask, sst.getCode(), Decode.bit(bsstMask, bsst.getCode()));
        }
    }
    
}
