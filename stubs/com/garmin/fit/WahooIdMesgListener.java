/*
 * Stand-in for the FIT SDK listener of the vendor workout id message (WahooIdMesg), which
 * com.garmin:fit 21.141.0 lacks. The SDK's MesgBroadcaster hands every decoded message to its
 * MesgListeners; this one picks out the messages of WahooIdMesg's number.
 */
package com.garmin.fit;

public interface WahooIdMesgListener extends MesgListener {

    void onMesg(WahooIdMesg mesg);

    @Override
    default void onMesg(Mesg mesg) {
        if (mesg.getNum() == WahooIdMesg.MESG_NUM) {
            onMesg(new WahooIdMesg(mesg));
        }
    }
}
