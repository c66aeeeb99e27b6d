/*
 * Stand-in for the FIT SDK listener of the vendor paused-record message (PausedRecordMesg), which
 * com.garmin:fit 21.141.0 lacks. The SDK's MesgBroadcaster hands every decoded message to its
 * MesgListeners; this one picks out the messages of PausedRecordMesg's number.
 */
package com.garmin.fit;

public interface PausedRecordMesgListener extends MesgListener {

    void onMesg(PausedRecordMesg mesg);

    @Override
    default void onMesg(Mesg mesg) {
        if (mesg.getNum() == PausedRecordMesg.MESG_NUM) {
            onMesg(new PausedRecordMesg(mesg));
        }
    }
}
