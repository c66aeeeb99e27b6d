/*
 * Wraps one ANT library AntChannel and turns its calls into simple results. open and sendAckData
 * return integer codes, setBroadcastData returns a boolean, and getVersionString returns null on
 * failure. RemoteException and AntCommandFailedException are caught and logged instead of thrown.
 * The successful paths of open, sendAckData and setBroadcastData log how long the library call
 * took.
 */
package com.ralrevio.connector.conn.devices.ant.abstraction;

import android.os.RemoteException;

import com.dsi.ant.channel.AntChannel;
import com.dsi.ant.channel.AntCommandFailedException;
import com.dsi.ant.channel.AntCommandFailureReason;
import com.dsi.ant.message.ChannelId;
import com.dsi.ant.message.fromant.AntVersionMessage;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;

/**
 * Delegates to {@link AntChannel}.
 * 
 * @see AntChannel
 */
public class AntChannelAndroid {

    private static final String TAG = "AntChannelAndroid";

    /**
     * Set once in the constructor; every method acts on this one channel.
     */
    private final AntChannel mAntChannel;

    public AntChannelAndroid(AntChannel antChannel) {
        mAntChannel = antChannel;
    }

    /**
     * @return the ANT version string, or null if it could not be requested
     * @see AntChannel#requestAntVersion()
     */
    public String getVersionString() {
        // Any failure inside requestAntVersion arrives here as null, and this method then returns
        // null instead of throwing.
        final AntVersionMessage antVersionMessage = requestAntVersion();
        return antVersionMessage != null ? antVersionMessage.getVersionString() : null;
    }

    /**
     * Open the channel.
     * 
     * @return 0 -> ok, 1 -> remote error, 2 -> error, 3 -> background scan in use
     * @see AntChannel#setChannelId(ChannelId)
     * @see AntChannel#open()
     */
    public int open(int antDeviceNumber, int antDeviceType, int antTransmissionType) {
        final long pT0 = TimePeriod.upTimeMs();
        try {
            // setChannelId runs before open(). If it throws, open() is skipped and the matching
            // error code is returned.
            mAntChannel.setChannelId(new ChannelId(antDeviceNumber, antDeviceType, antTransmissionType));
            mAntChannel.open();
            Log.v(TAG, "open took", TimePeriod.upTimeElapsedMs(pT0), "ms");
            return 0;
        } catch (RemoteException e) {
            Log.e(TAG, "open RemoteException", e);
            e.printStackTrace();
            return 1;
        } catch (AntCommandFailedException e) {
            final AntCommandFailureReason firmwareReturn = e.getFailureReason();
            // A failure with no reason reports the generic error code 2.
            if (firmwareReturn == null) {
                Log.e(TAG, "open failureReason null");
                return 2;
            }
            switch (firmwareReturn) {
            // BACKGROUND_SCAN_IN_USE is only logged as a warning and gets its own code 3. Every
            // other reason returns the generic 2.
            case BACKGROUND_SCAN_IN_USE:
                Log.w(TAG, "open", AntStrings.toString(e));
                return 3; // BACKGROUND_SCAN_IN_USE
            default:
                Log.e(TAG, "open", AntStrings.toString(e));
                e.printStackTrace();
                return 2; // ERROR
            }
        }
    }

    /**
     * Close and release the channel.
     * 
     * @see AntChannel#release()
     */
    public void release() {
        Log.i(TAG, "release");
        mAntChannel.release();
    }

    /**
     * Send acknowledge data.
     * 
     * @return 0 -> ok, 1 -> not ok, 2 -> Transfer in progress, 3 -> Cancelled
     * @see AntChannel#startSendAcknowledgedData(byte[])
     */
    public int sendAckData(byte[] data) {
        try {
            // Timing starts inside the try, so a failed send logs no duration.
            final long pT0 = TimePeriod.upTimeMs();
            mAntChannel.startSendAcknowledgedData(data);
            Log.v(TAG, "sendAckData took", TimePeriod.upTimeElapsedMs(pT0), "ms");
            return 0;
        } catch (RemoteException e) {
            Log.e(TAG, "sendAckData RemoteException", e);
            return 1; // ERROR
        } catch (AntCommandFailedException e) {
            // Only TRANSFER_IN_PROGRESS (2) and CANCELLED (3) get their own codes. A null reason
            // and every other listed reason give 1.
            Log.e(TAG, "sendAckData AntCommandFailedException", e);
            final AntCommandFailureReason reason = e.getFailureReason();
            if (reason == null) {
                return 1; // ERROR
            }
            switch (reason) {
            case TRANSFER_IN_PROGRESS:
                return 2; // TRANSFER_IN_PROGRESS
            case CANCELLED:
                return 3; // CANCELLED
            case BACKGROUND_SCAN_IN_USE:
            case CHANNEL_RELEASING:
            case CHANNEL_RESPONSE:
            case IO_ERROR:
            case INVALID_REQUEST:
            case TRANSFER_FAILED:
            case UNKNOWN:
                return 1; // ERROR
            }
            // Reached only by a failure reason constant not listed in the switch.
            Log.assert_(reason);
            return 1; // ERROR
        }
    }

    /**
     * Set the broadcast data.
     * 
     * @return true if the data was set
     * @see AntChannel#setBroadcastData(byte[])
     */
    public boolean setBroadcastData(byte[] data) {
        try {
            final long pT0 = TimePeriod.upTimeMs();
            // Only RemoteException is caught here, and false is returned only in that case.
            mAntChannel.setBroadcastData(data);
            Log.v(TAG, "setBroadcastData took", TimePeriod.upTimeElapsedMs(pT0), "ms");
            return true;
        } catch (RemoteException e) {
            Log.e(TAG, "setBroadcastData RemoteException", e);
            e.printStackTrace();
            return false;
        }
    }

    //
    // PRIVATE
    //

    private AntVersionMessage requestAntVersion() {
        try {
            // Both exception types are logged and give null.
            return mAntChannel.requestAntVersion();
        } catch (RemoteException e) {
            Log.e(TAG, "requestAntVersion RemoteException", e);
            e.printStackTrace();
            return null;
        } catch (AntCommandFailedException e) {
            Log.e(TAG, "requestAntVersion AntCommandFailedException", e);
            e.printStackTrace();
            return null;
        }
    }

}
