/*
 * Serves as the shared base for helpers that drive a firmware control point. The constructor
 * accepts only the two control-point types listed and rejects any other type with
 * IllegalArgumentException. Subclasses supply packet handling, connection handling and the
 * firmware-upgrade operations, and call the protected notify methods to report download progress,
 * flash progress and failure. Each notify method fetches the current listeners from the observer
 * and, if there are any, posts a single runnable that calls them all on this class's own handler.
 * postInterupt posts the observer's interrupt through the same handler.
 */
package com.ralrevio.connector.conn.characteristics;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.Handler;
import com.ralrevio.connector.capabilities.FirmwareUpgrade;
import com.ralrevio.connector.firmware.FirmwareVersion;
import com.ralrevio.connector.packets.Packet;

import java.util.Collection;

/**
 * Base class for the firmware control point helpers.
 */
public abstract class FCP_Helper extends ControlPointHelper {

    private final static String TAG = "FCP_Helper";
    
    /**
     * Adds to the base observer the source of upgrade listeners to notify and an interrupt call
     * that takes a message.
     */
    public static interface Observer extends ControlPointHelper.Observer {

        public Collection<FirmwareUpgrade.Listener> getFirmwareUpgradeListeners();

        public void interrupt(String msg);
    }
    
    /**
     * Callbacks from this class run on this handler rather than on the thread that calls the
     * notify methods.
     */
    private final Handler mCallbackHandler = Handler.main("FCP_Helper");

    private final Observer mFcpObserver;

    public FCP_Helper(Observer observer, int type) {
        super(observer, type);
        mFcpObserver = observer;

        // The type has already been passed to super before it is checked here.
        switch (type) {
        case 57346: // FIRMWARE_CONTROL_POINT
        case 57392: // WAHOO_DFU_CONTROL_POINT
            break;
        default:
            throw new IllegalArgumentException("FIRMWARE_CONTROL_POINT/WAHOO_DFU_CONTROL_POINT expected");
        }

    }
    
    /**
     * Returns the narrower observer type, so subclasses get the listener and interrupt calls
     * without a cast.
     */
    @Override
    protected Observer getObserver() {
        return mFcpObserver;
    }

    @Override
    public abstract void processPacket(Packet packet);

    @Override
    protected abstract void onDeviceConnected();

    @Override
    protected abstract void onDeviceNotConnected();

    // FirmwareUpgrade API implementation
    public abstract boolean isFirmwareUpgradeInProgress();

    public abstract Integer getLastFirmwareResult();

    public abstract int getFirmwareFlashProgress();

    public abstract int getFirmwareDownloadProgess();

    public abstract int upgradeFirmware(FirmwareVersion toFirmwareVersion);

    public abstract void cancelFirmwareUpgrade();

    // FirmwareUpgrade notifications
	protected void notifyFirmwareDownloadProgressChanged(final int progressPercent, final boolean complete) {
		// Only trace every 5%
		if (progressPercent%5 == 0) {
			// Only multiples of five are logged, for example 10 and 15 but not 12; listeners still
			// receive every value.
			Log.v(TAG, "notifyFirmwareDownloadProgressChanged", progressPercent, complete);			
		}

		final Collection<FirmwareUpgrade.Listener> listeners = mFcpObserver.getFirmwareUpgradeListeners();
    	if (listeners.isEmpty()) {
    		return;
    	}
    	
    	mCallbackHandler.post(new Runnable() {
			@Override
			public void run() {
	    		for (FirmwareUpgrade.Listener listener : listeners) {
	    			listener.onFirmwareDownloadProgressChanged(progressPercent, complete);
	    		}
			}
		});
	}

	protected void notifyFirmwareFlashProgressChanged(final int progressPercent, final boolean complete) {
		// Only trace every 5%
		if (progressPercent%5 == 0) {
			// Uses the same logging filter as download progress, so 100 is logged because 100 % 5
			// is 0.
			Log.v(TAG, "notifyFirmwareFlashProgressChanged", progressPercent, complete);			
		}

		final Collection<FirmwareUpgrade.Listener> listeners = mFcpObserver.getFirmwareUpgradeListeners();
    	if (listeners.isEmpty()) {
    		return;
    	}
    	
    	mCallbackHandler.post(new Runnable() {
			@Override
			public void run() {
	    		for (FirmwareUpgrade.Listener listener : listeners) {
	    			listener.onFirmwareFlashProgressChanged(progressPercent, complete);
	    		}
			}
		});
	}

	protected void notifyFirmwareUpgradeFailed(final int errorCode) {
		// Failures are logged every time, unlike progress values.
		Log.v(TAG, "notifyFirmwareUpgradeFailed", errorCode);

		final Collection<FirmwareUpgrade.Listener> listeners = mFcpObserver.getFirmwareUpgradeListeners();
    	if (listeners.isEmpty()) {
    		return;
    	}
    	
    	mCallbackHandler.post(new Runnable() {
			@Override
			public void run() {
	    		for (FirmwareUpgrade.Listener listener : listeners) {
	    			listener.onFirmwareUpgradeFailed(errorCode);
	    		}
			}
		});
	}

    /**
     * Logged both when queued and when run, so the delay before the observer's interrupt shows in
     * the log; the interrupt runs on the handler, not on the caller's thread.
     */
    protected void postInterupt(String reason) {
        Log.i(TAG, "postInterupt queuing", reason);
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "postInterupt actioning", reason);
                mFcpObserver.interrupt(reason);
            }
        });
    }

}
