/*
 * Stand-in for the FIT SDK listener of the vendor CLM message (WahooClmMesg), which
 * com.garmin:fit 21.141.0 lacks. The SDK's MesgBroadcaster hands every decoded message to its
 * MesgListeners; this one picks out the messages of WahooClmMesg's number.
 */
package com.garmin.fit;

public interface WahooClmMesgListener extends MesgListener {

    void onMesg(WahooClmMesg mesg);

    @Override
    default void onMesg(Mesg mesg) {
        if (mesg.getNum() == WahooClmMesg.MESG_NUM) {
            onMesg(new WahooClmMesg(mesg));
        }
    }
}
