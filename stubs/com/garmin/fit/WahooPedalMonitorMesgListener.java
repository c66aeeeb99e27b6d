/*
 * Stand-in for the FIT SDK listener of the vendor pedal monitor message (WahooPedalMonitorMesg), which
 * com.garmin:fit 21.141.0 lacks. The SDK's MesgBroadcaster hands every decoded message to its
 * MesgListeners; this one picks out the messages of WahooPedalMonitorMesg's number.
 */
package com.garmin.fit;

public interface WahooPedalMonitorMesgListener extends MesgListener {

    void onMesg(WahooPedalMonitorMesg mesg);

    @Override
    default void onMesg(Mesg mesg) {
        if (mesg.getNum() == WahooPedalMonitorMesg.MESG_NUM) {
            onMesg(new WahooPedalMonitorMesg(mesg));
        }
    }
}
