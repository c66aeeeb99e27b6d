/*
 * Stand-in for the FIT SDK listener of the vendor SRM bike profile message (SrmBikeProfileMesg), which
 * com.garmin:fit 21.141.0 lacks. The SDK's MesgBroadcaster hands every decoded message to its
 * MesgListeners; this one picks out the messages of SrmBikeProfileMesg's number.
 */
package com.garmin.fit;

public interface SrmBikeProfileMesgListener extends MesgListener {

    void onMesg(SrmBikeProfileMesg mesg);

    @Override
    default void onMesg(Mesg mesg) {
        if (mesg.getNum() == SrmBikeProfileMesg.MESG_NUM) {
            onMesg(new SrmBikeProfileMesg(mesg));
        }
    }
}
