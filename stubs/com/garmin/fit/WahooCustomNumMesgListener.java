/*
 * Stand-in for the FIT SDK listener of the vendor custom number message (WahooCustomNumMesg),
 * which com.garmin:fit 21.141.0 lacks. The SDK's MesgBroadcaster hands every decoded message to
 * its MesgListeners; this one picks out the messages of WahooCustomNumMesg's number and passes
 * them on as the app's ICruxFitWahooCustomNumMesg.
 */
package com.garmin.fit;

import com.ralrevio.crux.fit.ICruxFitWahooCustomNumMesg;

public interface WahooCustomNumMesgListener extends MesgListener {

    void onMesg(ICruxFitWahooCustomNumMesg mesg);

    @Override
    default void onMesg(Mesg mesg) {
        if (mesg.getNum() == WahooCustomNumMesg.MESG_NUM) {
            ICruxFitWahooCustomNumMesg customNum = new WahooCustomNumMesg(mesg);
            onMesg(customNum);
        }
    }
}
