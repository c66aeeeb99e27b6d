/*
 * Stand-in for the ANT radio SDK (ANT Android API, "antlib"), which no package registry serves.
 * It stands for the ANT radio service of a phone that has no ANT radio: nothing can be bound,
 * no channel can be acquired, and the support checks answer "no ANT". The message classes decode
 * ANT messages as the ANT protocol lays them out, so the code that reads them works as written.
 * Only the members the project calls are here.
 */
package com.dsi.ant.channel;

/** An ANT channel command the radio refused. */
public class AntCommandFailedException extends Exception {

    private final AntCommandFailureReason mFailureReason;

    public AntCommandFailedException(AntCommandFailureReason failureReason, String message) {
        super(message);
        mFailureReason = failureReason;
    }

    public AntCommandFailureReason getFailureReason() {
        return mFailureReason;
    }
}
