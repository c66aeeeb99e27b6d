/*
 * Stand-in for the FIT SDK listener of the vendor segment leaderboard entry message (WahooSegmentLeaderboardEntryMesg), which
 * com.garmin:fit 21.141.0 lacks. The SDK's MesgBroadcaster hands every decoded message to its
 * MesgListeners; this one picks out the messages of WahooSegmentLeaderboardEntryMesg's number.
 */
package com.garmin.fit;

public interface WahooSegmentLeaderboardEntryMesgListener extends MesgListener {

    void onMesg(WahooSegmentLeaderboardEntryMesg mesg);

    @Override
    default void onMesg(Mesg mesg) {
        if (mesg.getNum() == WahooSegmentLeaderboardEntryMesg.MESG_NUM) {
            onMesg(new WahooSegmentLeaderboardEntryMesg(mesg));
        }
    }
}
