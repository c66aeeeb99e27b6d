/*
 * Stand-in for the ANT radio SDK (ANT Android API, "antlib"), which no package registry serves.
 * It stands for the ANT radio service of a phone that has no ANT radio: nothing can be bound,
 * no channel can be acquired, and the support checks answer "no ANT". The message classes decode
 * ANT messages as the ANT protocol lays them out, so the code that reads them works as written.
 * Only the members the project calls are here.
 */
package com.dsi.ant.channel;

/** Why an ANT channel command failed. */
public enum AntCommandFailureReason {
    BACKGROUND_SCAN_IN_USE,
    CANCELLED,
    CHANNEL_RELEASING,
    CHANNEL_RESPONSE,
    INVALID_REQUEST,
    IO_ERROR,
    TRANSFER_FAILED,
    TRANSFER_IN_PROGRESS,
    UNKNOWN
}
