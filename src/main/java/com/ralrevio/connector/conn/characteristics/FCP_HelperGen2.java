/*
 * Runs a device firmware upgrade as a state machine. A firmware file, taken from disk or
 * downloaded first, is parsed into a package and then streamed to the device in writes of at most
 * 20 bytes. Every input becomes an Event passed through handleEvent, which runs the current
 * State's handler while holding the ML lock: user calls, download callbacks, a one-second poller
 * tick, connection changes, confirmation results and response packets. States go from READY to
 * DOWNLOADING, then to INIT_FLASH directly for products whose type reports isRflkt(). Other
 * products reach INIT_FLASH through RESTART and, when a ConfirmConnection capability exists,
 * CONF_CONN. From INIT_FLASH the upgrade moves to FLASH and back to READY through gotoReadyState,
 * which records the result and releases exclusive mode.
 */
package com.ralrevio.connector.conn.characteristics;

import android.content.Context;

import com.ralrevio.common.log.Logger;
import com.ralrevio.common.threading.RunPoller;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.ConfirmConnection;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothToggler;
import com.ralrevio.connector.firmware.FirmwareLocation;
import com.ralrevio.connector.firmware.FirmwareVersion;
import com.ralrevio.connector.firmware.WBFirmware;
import com.ralrevio.connector.firmware.WBFirmwarePackage;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.device.FirmwareRevisionPacket;
import com.ralrevio.connector.packets.firmware.response.FCPR_EndTransferPacket;
import com.ralrevio.connector.packets.firmware.response.FCPR_InitDataTansferPacket;
import com.ralrevio.connector.packets.firmware.response.FCPR_ReadDeviceInfoPacket;
import com.ralrevio.connector.util.net.AsyncDownload;
import com.ralrevio.connector.util.net.AsyncFileDownload;

import java.io.File;
import java.nio.ByteBuffer;

class FCP_HelperGen2 extends FCP_Helper {
	
	private final Logger L = new Logger("FCP_HelperGen2");
	
    /**
     * Upper bound on one data write: sendDataPacket allocates a buffer of exactly this size, so an
     * encoder writing more would hit a BufferOverflowException.
     */
    public static final int WF_WFCP_MAX_PACKET_SIZE = 20;
	
	/**
	 * Owner tag passed to both the request and the release of exclusive mode, so the two calls
	 * must use the same value.
	 */
	private static final String EXCLUSIVE_MODE_ID = "FCP_HelperGen2";

    /**
     * Compared against the poller's second count, which restarts on each state change, so RESTART
     * fails after about this many seconds without a reconnect.
     */
    private static final long RESTARTING_TIMEOUT_SEC = 30;
        
    private final Context mContext;
    
    private final MustLock ML = new MustLock();
    /**
     * All mutable helper data lives here and is touched only inside synchronized (ML); because
     * handleEvent holds that lock for a whole handler, the nested synchronized blocks in state
     * handlers re-enter the same monitor.
     */
    private class MustLock {
    	private State state; // GuardedBy("ML")
    	/**
    	 * Set by prepareRestart and cleared by gotoReadyState; while non-null, another
    	 * prepareRestart returns 16.
    	 */
    	private WBFirmware firmware; // GuardedBy("ML")
    	private FCPR_ReadDeviceInfoPacket readDeviceInfoPacket; // GuardedBy("ML")
    	private FirmwareRevisionPacket firmwareRevisionPacket; // GuardedBy("ML")
    	/**
    	 * Null after an upgrade starts successfully, otherwise the last error or final result code
    	 * returned by getLastFirmwareResult.
    	 */
    	private Integer lastResult; // GuardedBy("ML")
    	/**
    	 * Failed init-transfer responses since the last return to READY; the third failure ends
    	 * the upgrade.
    	 */
    	private int initTransferReqAttempts; // GuardedBy("ML")
    	/**
    	 * Non-null only while a download registered by startDownload is pending; it also guards
    	 * against registering a second one.
    	 */
    	private AsyncFileDownload firmwareDownload; // GuardedBy("ML")
		private MustLock() { 
			lastResult = null;
			state = new State_READY();
			firmware = null;
			readDeviceInfoPacket = null;
			firmwareRevisionPacket = null;
			initTransferReqAttempts = 0;
			firmwareDownload = null;
		}
    }
    
    private final BluetoothToggler mBluetoothToggler;
			
    // Allows us to monitor time elapsed in the current State
    private final RunPoller mPoller = RunPoller.main(1000, "FCP_HelperGen2", new Runnable() {
		@Override
		public void run() {
			handleEvent(Event.timer_tick);
		}
	});
    
    private final ConfirmConnection.Listener mConfirmConnectionListener = new ConfirmConnection.Listener() {

		@Override
		public void onConfirmationProcedureStateChange(ConfirmConnection.State newState, ConfirmConnection.Error newError) {
			L.i("onConfirmationProcedureStateChange", newState, newError);
			
			// REJECTED and FAILED both become confirmation_failed, only ACCEPTED advances the
			// upgrade, and the setup and waiting states only log.
			switch (newState) {
			case WAITING_SETUP:
				break;
			case READY:
				break;
			case WAITING_USER_CONFIRMATION:
				break;
			case ACCEPTED:
				handleEvent(Event.confirmation_accepted);
				break;
			case REJECTED:
				handleEvent(Event.confirmation_failed);
				break;
			case FAILED:
				handleEvent(Event.confirmation_failed);
				break;
			default:
				throw new AssertionError("Unexpected enum constant " + newState);
			}
		}

		@Override
		public void onUserAccept() {
		}
		
	};
    
    /**
     * entry is sent by setState to each state it is given; the other events come from user calls,
     * the poller, download callbacks, connection changes, the confirmation listener and
     * processPacket.
     */
    private enum Event {
    	user_upgrade,
    	user_cancel,
		download_progress,
		download_complete,
		download_failed,
    	timer_tick,
    	device_connected,
    	device_disconnected,
    	init_transfer_req_rsp,
    	data_packet_req_rsp,
    	end_transfer_req_rsp,
    	confirmation_accepted,
    	confirmation_failed,
    	entry,
    }
    
    /**
     * Progress getters return percentages, with -1 where a phase does not apply; handleEvent
     * returns a result code for user requests that have one and null otherwise.
     */
    private abstract class State {
    	
    	@Override
		public abstract String toString();
    	
    	/**
    	 * Only READY overrides this to false, and setState uses it to decide whether to start or
    	 * stop the poller.
    	 */
    	boolean isFirmwareUpgradeInProgress() { return true; }
    	
    	abstract int getFirmwareDownloadProgress();
    	
    	abstract int getFirmwareFlashProgress();
    	
    	abstract Integer handleEvent(Event event, Object ... args);
    }
    
    private class State_READY extends State {
    	
    	@Override
    	public String toString() {
    		return "READY";
    	}

    	@Override
		boolean isFirmwareUpgradeInProgress() { return false; }
    	
    	@Override
		int getFirmwareDownloadProgress() { return -1; }
    	
    	@Override
    	int getFirmwareFlashProgress() { return -1; }

		@Override
		Integer handleEvent(Event event, Object... args) {
			switch (event) {
			case entry:
				return null;
			case user_cancel:
				L.d("Ignoring event", event, "in state", this);
				return null;
			case confirmation_accepted:
			case device_disconnected:
			case device_connected:
				L.d("Ignoring event", event, "in state", this);
				return null;
			case confirmation_failed:
			case end_transfer_req_rsp:
			case init_transfer_req_rsp:
			case data_packet_req_rsp:
			case timer_tick:
			case download_failed:
			case download_complete:
			case download_progress:
				L.e("Unexpected event", event, "in state", this);
				return null;
			case user_upgrade: {
				// Exclusive mode must be granted first; if it is refused, 1 is returned and the
				// state is left unchanged.
				if (requestExclusiveMode(false)) {
					FirmwareVersion firmwareVersion = (FirmwareVersion) args[0];
					
					File file = firmwareVersion.getDownloadFile(mContext, FirmwareVersion.FirmwareFileType.WFFIRMWARE);
					
					// A firmware file already on disk skips the download: prepareRestart runs at
					// once and download progress is reported as complete.
					if (file.isFile()) {
						int ret = prepareRestart(file);
						
						if (ret == 0) {
							notifyFirmwareDownloadProgressChanged(100, true);
							
							// Products whose type reports isRflkt() start the init transfer right
							// away; others wait in RESTART for a reconnect before flashing.
							if (getObserver().getProductType().isRflkt()) {
								sendInitTransferRequest();
								setState(new State_INITIALIZING_FLASH());
							} else {
								postInterupt("FCP_HelperGen2 DOWNLOAD NOT NEEDED");
								notifyFirmwareFlashProgressChanged(0, false);
								setState(new State_RESTARTING());
							}
						} else {
							L.e("prepareRestart FAILED", ret);
							gotoReadyState(ret);
						}
						
						return ret;
					} else {
						String url = firmwareVersion.getDownloadUrl(FirmwareVersion.FirmwareFileType.WFFIRMWARE);
						
						// On 0 the download has begun, and its results arrive later as
						// download_progress, download_complete or download_failed in DOWNLOADING.
						int ret = startDownload(url, file);
						
						if (ret == 0) {
							setState(new State_DOWNLOADING());
						} else {
							L.e("startDownload FAILED", ret);
							gotoReadyState(ret);
						}
						
						return ret;
					}
				}
				
				return 1;
			}
			}
			
			// Every listed constant returns inside the switch, so this is reached only by an Event
			// value the switch does not list.
			throw new AssertionError("Unexpected enum constant " + event);
		}
    }
    
    private class State_DOWNLOADING extends State {
    	
    	private int progressPercent;
    	
    	private State_DOWNLOADING() {
    		progressPercent = 0;
    	}

    	@Override
    	public String toString() {
    		return "DOWNLOAD";
    	}

    	@Override
    	int getFirmwareDownloadProgress() { return progressPercent; }

    	@Override
    	int getFirmwareFlashProgress() {
    		return -1;
    	}

		@Override
		Integer handleEvent(Event event, Object... args) {
			switch (event) {
			case entry:
				return null;
			case device_connected:
				L.d("Ignoring event", event, "in state", this);
				return null;
			case device_disconnected:
				notifyFirmwareUpgradeFailed(2);
				gotoReadyState(2);
				return null;
			case confirmation_accepted:
			case confirmation_failed:
			case end_transfer_req_rsp:
			case init_transfer_req_rsp:
			case data_packet_req_rsp:
				L.e("Unexpected event", event, "in state", this);
				return null;
			case timer_tick:
				// Logs only when the poll count is a multiple of 5, so roughly every fifth second.
				if (mPoller.getPollCountSec()%5 == 0) {
					L.i("Still DOWNLOADING...");
				}
				return null;
			case user_upgrade:
				// A second upgrade request while one is running gets 16 and changes nothing; every
				// busy state answers the same way.
				return 16;
			// Reads the pending download under the lock and cancels it, then reports and returns
			// 17 after moving to READY.
			case user_cancel: {
				AsyncFileDownload firmwareDownload;
				synchronized (ML) {
					firmwareDownload = ML.firmwareDownload;
				}
				firmwareDownload.cancel();
				notifyFirmwareUpgradeFailed(17);
				gotoReadyState(17);
				return 17;
			}
			case download_progress:{
				int newPercent = (Integer) args[0];
				// Notifies only on a change, e.g. reports of 40, 40, 41 produce two notifications.
				if (newPercent != progressPercent) {
					progressPercent = newPercent;
					notifyFirmwareDownloadProgressChanged(newPercent, false);
				}
				return null;
			}
			case download_complete: {
				File file = (File) args[0];
				
				// Clears the reference first so gotoReadyState will not cancel the finished
				// download and a new one can be registered.
				synchronized (ML) {
					ML.firmwareDownload = null;
				}
				
				// A non-zero prepareRestart result is both reported as the failure and stored as
				// the last result.
				int retRestart = prepareRestart(file);
				
				if (retRestart == 0) {
					progressPercent = 100;
					boolean retainedWhileConnected = true;
					notifyFirmwareDownloadProgressChanged(100, retainedWhileConnected);
					
					FCP_Helper.Observer observer = getObserver();
					
					if (observer.getProductType().isRflkt()) {
						sendInitTransferRequest();
						setState(new State_INITIALIZING_FLASH());
					} else {
						postInterupt("FCP_HelperGen2 DOWNLOAD COMPLETE");
						notifyFirmwareFlashProgressChanged(0, false);
						setState(new State_RESTARTING());
					}
				} else {
					L.e("prepareRestart FAILED", retRestart);
					notifyFirmwareUpgradeFailed(retRestart);
					gotoReadyState(retRestart);
				}
				return null;
			}
			case download_failed: {
				// The code comes from startDownload's observer: 7 for connection errors or
				// timeouts, 8 for server errors.
				int errCode = (Integer) args[0];
				
				notifyFirmwareUpgradeFailed(errCode);
				gotoReadyState(errCode);
				
				return null;
			}
			}
			
			throw new AssertionError("Unexpected enum constant " + event);
		}
    }
    
    private class State_FLASHING extends State {
    	
    	private int progressPercent;
    	
    	private State_FLASHING() {
    		progressPercent = 0;
    	}

    	@Override
    	public String toString() {
    		return "FLASH";
    	}

    	@Override
    	int getFirmwareDownloadProgress() {
    		return 100;
    	}

    	@Override
    	int getFirmwareFlashProgress() { return progressPercent; }

		@Override
		Integer handleEvent(Event event, Object... args) {
			switch (event) {
			case entry:
				return null;
			case device_connected:
			case confirmation_accepted:
			case confirmation_failed:
			case download_failed:
			case download_complete:
			case download_progress:
			case init_transfer_req_rsp:
				L.e("Unexpected event", event, "in state", this);
				return null;
			case timer_tick:
				if (mPoller.getPollCountSec()%5 == 0) {
					L.i("Still FLASHING...");
				}
				return null;
			case device_disconnected:
				notifyFirmwareUpgradeFailed(2);
				gotoReadyState(2);
				return null;
			case user_cancel:
				sendRebootRequest();
				notifyFirmwareUpgradeFailed(17);
				gotoReadyState(17);
				return null;
			case user_upgrade:
				return 16;
			case data_packet_req_rsp: {
				
				WBFirmware firmware;
				synchronized (ML) {
					firmware = ML.firmware;
				}
				
				// Each data response triggers exactly one further packet; once the encoder has
				// nothing left, this handler only logs.
				if (firmware.hasDataToSend()) {
					Integer percent = sendDataPacket(firmware);
					
					// percent is non-null only for packets that carry block progress, and only a
					// change is notified, e.g. 10, 10, 11 notifies at 10 and 11.
					if ((percent != null) && (percent != progressPercent)) {
						progressPercent = percent;
						
						notifyFirmwareFlashProgressChanged(progressPercent, false);
					}
				} else {
					L.i("firmware has no more data");
				}
				
				return null;
			}
			case end_transfer_req_rsp: {
				
				FCPR_EndTransferPacket packet = (FCPR_EndTransferPacket) args[0];
				
				// A reboot request is sent whether or not the end transfer succeeded.
				sendRebootRequest();
				
				if (packet.successfull()) {
					notifyFirmwareFlashProgressChanged(100, true);
					// On success Bluetooth is toggled off and on before returning to READY with
					// result 0.
					mBluetoothToggler.toggleOffOn(1000);
					gotoReadyState(0);
				} else {
					L.e("FCPR_EndTransferPacket failed");
					notifyFirmwareUpgradeFailed(4);
					gotoReadyState(4);
				}
				
				return null;
			}
			}
			
			throw new AssertionError("Unexpected enum constant " + event);
		}
    }
    
    private class State_INITIALIZING_FLASH extends State {
    	
    	@Override
    	public String toString() {
    		return "INIT_FLASH";
    	}

    	@Override
    	int getFirmwareDownloadProgress() { return 100; }

    	@Override
    	int getFirmwareFlashProgress() { return 0; }

		@Override   
		Integer handleEvent(Event event, Object... args) {
			switch (event) {
			case entry:
				return null;
			case device_connected:
			case confirmation_accepted:
			case confirmation_failed:
			case download_failed:
			case download_complete:
			case download_progress:
			case data_packet_req_rsp:
			case end_transfer_req_rsp:
				L.e("Unexpected event", event, "in state", this);
				return null;
			case timer_tick:
				if (mPoller.getPollCountSec()%5 == 0) {
					L.i("Still INITIALIZING FLASH...");
				}
				return null;
			case device_disconnected:
				notifyFirmwareUpgradeFailed(2);
				gotoReadyState(2);
				return null;
			case user_cancel:
				sendRebootRequest();
				
				notifyFirmwareUpgradeFailed(17);
				gotoReadyState(17);
				return null;
			case user_upgrade:
				return 16;
			case init_transfer_req_rsp: {
				
				FCPR_InitDataTansferPacket packet = (FCPR_InitDataTansferPacket) args[0];

				WBFirmware firmware;
				synchronized (ML) {
					firmware = ML.firmware;
				}
				
				if (packet.successfull()) {
					L.i("handleEvent_INITIALIZING_FLASH FCPR_InitDataTansferPacket OK");
					
					// The response can carry the bootloader command version, which is applied to
					// the firmware before the first data packet is encoded.
					if (packet.isBootloaderCommandVersionKnown()) {
						L.i("setBootloadCommandVersion", packet.getBootloaderCommandVersion());
						firmware.setBootloadCommandVersion(packet.getBootloaderCommandVersion());
					}
					
					// Only an explicit report of no encryption support aborts, with 9; when
					// support is unknown, streaming proceeds.
					if (packet.isSupportsEncryptionKnown()) {
						if (packet.isSupportsEncryption() == false) {
							L.e("device does not support encrypted firmware");
							postInterupt("FCP_HelperGen2 ENCRYPTED_NOT_SUPPORTED");
							notifyFirmwareUpgradeFailed(9);
							gotoReadyState(9);
							return null;
						}
					}
					
					// The first data packet goes out here; later ones are sent from FLASHING as
					// each data response arrives.
					sendDataPacket(firmware);
					
					setState(new State_FLASHING());
				} else {
					synchronized (ML) {
						// With the count at 1 or 2 the request is resent and the poller restarted;
						// the third failure, count 3, ends the upgrade with 4.
						ML.initTransferReqAttempts++;
						
						if (ML.initTransferReqAttempts > 2) {
							L.e("handleEvent_INITIALIZING_FLASH FCPR_InitDataTansferPacket FAILED - done");
							notifyFirmwareUpgradeFailed(4);
							gotoReadyState(4);						
						} else {
							L.w("handleEvent_INITIALIZING_FLASH FCPR_InitDataTansferPacket FAILED - retry");
							sendInitTransferRequest();
							mPoller.restart();
						}
					}
				}
				
				return null;
			}
			}
			
			throw new AssertionError("Unexpected enum constant " + event);
		}
    }
    
    private class State_RECONFIRMING_CONNECTION extends State {
    	
    	@Override
    	public String toString() {
    		return "CONF_CONN";
    	}

    	@Override
    	int getFirmwareDownloadProgress() {
    		return 100;
    	}

    	@Override
    	int getFirmwareFlashProgress() {
    		return 0;
    	}

		@Override
		Integer handleEvent(Event event, Object... args) {
			switch (event) {
			case entry:
				return null;
			case device_connected:
				L.e("Unexpected event", event, "in state", this);
				return null;
			case timer_tick:
				if (mPoller.getPollCountSec()%5 == 0) {
					L.i("Still RECONFIRMING_CONNECTION...");
				}
				return null;
			case confirmation_failed:
				notifyFirmwareUpgradeFailed(2);
				gotoReadyState(2); 
				return null;
			case download_failed:
			case download_complete:
			case download_progress:
			case data_packet_req_rsp:
			case end_transfer_req_rsp:
			case init_transfer_req_rsp:
				L.e("Unexpected event", event, "in state", this);
				return null;
			case device_disconnected:
				notifyFirmwareUpgradeFailed(2);
				gotoReadyState(2);
				return null;
			case user_cancel:
				sendRebootRequest();
				notifyFirmwareUpgradeFailed(17);
				gotoReadyState(17);
				return null;
			case user_upgrade:
				return 16;
			case confirmation_accepted:
				// Exclusive mode, released on entering this state, is taken back with
				// assertSuccess true, so a refusal throws AssertionError instead of continuing.
				requestExclusiveMode(true);
				sendInitTransferRequest();
				setState(new State_INITIALIZING_FLASH());
				return null;
			}
			
			throw new AssertionError("Unexpected enum constant " + event);
		}
    }
    
    private class State_RESTARTING extends State {
    	
    	@Override
    	public String toString() {
    		return "RESTART";
    	}

    	@Override
    	int getFirmwareDownloadProgress() {
    		return 100;
    	}

    	@Override
    	int getFirmwareFlashProgress() {
    		return 0;
    	}

		@Override
		Integer handleEvent(Event event, Object... args) {
			switch (event) {
			case entry:
				return null;
			case download_progress:
			case download_complete:
			case download_failed:
			case init_transfer_req_rsp:
			case data_packet_req_rsp:
			case end_transfer_req_rsp:
			case confirmation_accepted:
			case confirmation_failed:
				L.e("Unexpected event", event, "in state", this);
				return null;
			case timer_tick:
				long pollCountSec = mPoller.getPollCountSec();
				if (pollCountSec%5 == 0) {
					L.i("Still RESTARTING...");
				}
				
				// The count starts from zero on entering RESTART because setState restarted the
				// poller; reaching 30 ends the upgrade with result 2.
				if (pollCountSec >= RESTARTING_TIMEOUT_SEC) {
					L.e("TIMEOUT");
					
					notifyFirmwareUpgradeFailed(2);
					gotoReadyState(2);
				}
				return null;
			case device_connected: {
				// With a ConfirmConnection capability the connection is reconfirmed before
				// flashing; without one the init transfer starts at once.
				ConfirmConnection confirmConnection = (ConfirmConnection) getObserver()
						.getCurrentCapability(Capability.CapabilityType.ConfirmConnection);
				
				if (confirmConnection != null) {
					// Released with assertSuccess true, so a failed release throws out of
					// handleEvent before the listener is added.
					releaseExclusiveMode(true);
					confirmConnection.addListener(mConfirmConnectionListener);
					confirmConnection.requestReconfirmation();
					setState(new State_RECONFIRMING_CONNECTION());
				} else {
					sendInitTransferRequest();
					setState(new State_INITIALIZING_FLASH());
				}
				
				return null;
			}
			// Disconnects are ignored here, so only a reconnect, a cancel or the timeout leaves
			// this state.
			case device_disconnected:
				L.d("Ignoring event", event, "in state", this);
				return null;
			case user_upgrade:
				return 16;
			case user_cancel:
				notifyFirmwareUpgradeFailed(17);
				gotoReadyState(17);
				return null;
			}
			
			throw new AssertionError("Unexpected enum constant " + event);
		}
    }
    
    /**
     * The cached device-info and revision packets can be replaced later by processPacket. Because
     * setState swaps only on a class change, this call keeps the READY instance the holder already
     * made.
     */
    public FCP_HelperGen2(Context context, FCP_Helper.Observer fcpObserver, FCPR_ReadDeviceInfoPacket rdip, FirmwareRevisionPacket frp) {
    	super(fcpObserver, 57346);
    	this.mContext = context;
    	this.mBluetoothToggler = new BluetoothToggler(context, 1000, "FCP_HelperGen2");
        synchronized (ML) {
        	ML.readDeviceInfoPacket = rdip;
        	ML.firmwareRevisionPacket = frp;
        }
        
        setState(new State_READY());
    }
    
    @Override
    protected void onDeviceConnected() {
    	L.i("onDeviceConnected");
    	handleEvent(Event.device_connected);
    }
    
    @Override
    protected void onDeviceNotConnected() {
    	L.i("onDeviceNotConnected");
    	handleEvent(Event.device_disconnected);
    }
    
    @Override
	protected void clearListeners() {
	}
    
    @Override
	public void processPacket(Packet packet) {
		// Types 33, 23 and 31 become events carrying the packet; types 34 and 37 only refresh the
		// cached packets read by sendInitTransferRequest and getCurrentFirmwareLocation; other
		// types are ignored.
		switch (packet.getPacketType()) {
		case 33: {
			L.v("processPacket", packet);
			handleEvent(Event.init_transfer_req_rsp, packet);
			break;
		}
		case 23: {
			L.v("processPacket", packet);
			handleEvent(Event.data_packet_req_rsp, packet);
			break;
		}
		case 31:
			L.v("processPacket", packet);
			handleEvent(Event.end_transfer_req_rsp, packet);
			break;
		case 34: {
			synchronized (ML) {
				FCPR_ReadDeviceInfoPacket p = (FCPR_ReadDeviceInfoPacket) packet;
				ML.readDeviceInfoPacket = p;
			}
			break;
		}
		case 37: {
			synchronized (ML) {
				FirmwareRevisionPacket p = (FirmwareRevisionPacket) packet;
				ML.firmwareRevisionPacket = p;
			}
			break;
		}
		}
	}
    
    @Override
    public int upgradeFirmware(FirmwareVersion firmwareVersion) {
    	// Every state returns a non-null code for user_upgrade, so the result can be unboxed here.
    	int ret = handleEvent(Event.user_upgrade, firmwareVersion);
    	
    	// Success clears the last result so it reads null until the upgrade ends; gotoReadyState
    	// later stores the final code.
    	if (ret == 0) {
    		setLastResult(null);
    	} else {
    		setLastResult(ret);
    	}
    	
    	return ret;
    }
    
    @Override
    public void cancelFirmwareUpgrade() {
    	L.i("cancelFirmwareUpgrade");
    	handleEvent(Event.user_cancel);
    }
    
    @Override
	public Integer getLastFirmwareResult() {
    	synchronized (ML) {
    		return ML.lastResult;
    	}
	}
    
    @Override
	public boolean isFirmwareUpgradeInProgress() {
    	synchronized (ML) {
    		return ML.state.isFirmwareUpgradeInProgress();
    	}
    }
    
    @Override
    public int getFirmwareDownloadProgess() {
    	synchronized (ML) {
    		return ML.state.getFirmwareDownloadProgress();
    	}
    }
    
    @Override
    public int getFirmwareFlashProgress() {
    	synchronized (ML) {
    		return ML.state.getFirmwareFlashProgress();
    	}
    }
    
    /**
     * Holding ML for the whole handler serializes events from user calls, the poller, download and
     * connection callbacks, and keeps ML.state fixed during a handler; timer ticks are left out of
     * verbose logging.
     */
    private Integer handleEvent(Event event, Object... args) {
    	synchronized (ML) {
    		if (event != Event.timer_tick) {
    			L.v("handleEvent", event, "in", ML.state);
    		}
    		return ML.state.handleEvent(event, args);
    	}
    }
    
    private FCP_Helper.Observer getFcpObserver() {
    	return getObserver();
    }
    
    private FirmwareLocation getCurrentFirmwareLocation() {
    	synchronized (ML) {
			if (ML.firmwareRevisionPacket != null) {
				return ML.firmwareRevisionPacket.getCurrentFirmwareLocation();
			}
		}
    	
    	L.e("getCurrentFirmwareLocation FirmwareRevisionPacket not found");
    	
    	// Falls back to UNKNOWN when no revision packet has been cached yet.
    	return FirmwareLocation.UNKNOWN;
    }
    
    private void setLastResult(Integer val) {
    	synchronized (ML) {
    		ML.lastResult = val;
		}
    }
    
    private void setState(State to) {
    	synchronized (ML) {
    		State from = ML.state;
    		
			boolean change = false;
			
			// States are compared by class, so a state of the current class keeps the old
			// instance, its progress and the poller running; entry is still sent to the passed
			// object.
			if (ML.state.getClass().equals(to.getClass()) == false) {
				ML.state = to;					
				change = true;
			}
			
			if (change) {
				L.i("setState", from, ">>", to);
				L.setPrefix(to.toString());

				// Restarting resets the poller's second count, which the RESTART timeout and the
				// periodic logs depend on.
				if (to.isFirmwareUpgradeInProgress()) {
					mPoller.restart();
				} else {
					mPoller.stop();
				}
			}
			
			to.handleEvent(Event.entry);
		}
    }
    
    /**
     * READY is set before the shared data is cleared; the pending download is taken out under the
     * lock, then cancelled, and a CANCELLED report raises no event.
     */
    private void gotoReadyState(int result) {
    	L.ie(result == 0, "gotoReadyState", result);
    	
    	setState(new State_READY());

    	AsyncFileDownload download;
    	synchronized (ML) {
    		ML.firmware = null;
    		download = ML.firmwareDownload;
    		ML.firmwareDownload = null;
    		ML.lastResult = result;
    		ML.initTransferReqAttempts = 0;
		}
    	
    	if (download != null) {
    		download.cancel();
    	}
    	
    	// Uses assertSuccess false, so a failed release, e.g. after CONF_CONN where exclusive mode
    	// was already released, is only logged.
    	releaseExclusiveMode(false);
    }
    
    private boolean requestExclusiveMode(boolean assertSuccess) {
    	boolean requested;
    	
    	// Products whose type reports isRflkt() claim two ids and others one, under the same owner
    	// tag.
    	if (getFcpObserver().getProductType().isRflkt()) {
    		requested = requestExclusiveMode(EXCLUSIVE_MODE_ID, Integer.valueOf(57346), Integer.valueOf(57350));
    	} else {
    		requested = requestExclusiveMode(EXCLUSIVE_MODE_ID, Integer.valueOf(57346));
    	}
    	
    	L.ie(requested, "requestExclusiveMode assert=", assertSuccess, "ok=", requested);
    	
    	if (assertSuccess && !requested) {
    		throw new AssertionError();
    	}
    	
    	return requested;
    }
    
    private boolean releaseExclusiveMode(boolean assertSuccess) {
    	boolean released = releaseExclusiveMode(EXCLUSIVE_MODE_ID);
    	
    	L.ie(released, "releaseExclusiveMode assert=", assertSuccess, "ok=", released);
    	
    	if (assertSuccess && !released) {
    		throw new AssertionError();
    	}
    	
    	return released;
    }
    
////////////////////////////////////////////////////////////////////
    
    private void sendInitTransferRequest() {
    	// Needs ML.firmware set by prepareRestart; the request encodes the firmware's base address
    	// and encryption byte together with the cached device-info packet.
    	L.i("sendInitTransferRequest");
    	
		FCPR_ReadDeviceInfoPacket readDeviceInfoPacket;
		WBFirmware firmware;
		synchronized (ML) {
			readDeviceInfoPacket = ML.readDeviceInfoPacket;
			firmware = ML.firmware;
		}
		
		byte[] value = FCPR_InitDataTansferPacket.encodeRequest(firmware.ulBaseAddress(), firmware.getEncryptedByte(), readDeviceInfoPacket);
		executeWriteCommand(value, 33);
    }
    
    /**
     * A single-byte write, sent on cancel after the download phase and after every end-transfer
     * response.
     */
    private void sendRebootRequest() {
    	L.i("sendRebootRequest");
		executeWriteCommand((byte) 8, 105);
    }
    
	/**
	 * @return null or the firmware block percent
	 */
	private Integer sendDataPacket(WBFirmware firmware) {
		// Only opcodes 4 to 7 from the encoder are written, and only opcode 5 yields a block
		// percent; any other opcode is logged and nothing is sent.
		Integer percent = null;
		
	    ByteBuffer byteBuffer = ByteBuffer.allocate(WF_WFCP_MAX_PACKET_SIZE);
		
		byte opcode = firmware.encodeDataPacket(byteBuffer);
		
		if ((opcode == 4) || (opcode == 5) || (opcode == 6) || (opcode == 7)) {
			if (opcode == 5) {
				percent = firmware.blockPercent();
			}
			
			// position() after encoding is the byte count, e.g. 14 encoded bytes give a 14-byte
			// array copied from indexes 0 to 13.
			int dataLength = byteBuffer.position();
			byte[] data = new byte[dataLength];
			
			byteBuffer.position(0);
			for (int i = 0 ; i < dataLength ; ++i) {
				byte b = byteBuffer.get();
				data[i] = b;
			}
			
			executeWriteCommand(data, 106);
		} else {
			L.e("sendDataPacket unexpected opcode", (int) opcode, opcode);
		}
		
		return percent;
	}
	
	/**
	 * Returns 0 once the download has begun, 8 if begin() fails and 16 if a download is already
	 * registered; on 8 the new download stays registered until the caller's gotoReadyState clears
	 * and cancels it.
	 */
	private int startDownload(String url, File file) {
		L.i("startDownload", url, file);
		
		final AsyncFileDownload download = new AsyncFileDownload(url, file, mContext,
				new AsyncFileDownload.Observer() {

			@Override
			public void onDownloadProgressChanged(AsyncFileDownload download, int percent) {
				L.i("onDownloadProgressChanged", percent);
				handleEvent(Event.download_progress, percent);
			}
			
			@Override
			public void onDownloadFailed(AsyncFileDownload download, AsyncDownload.AsyncDownloadError ade) {
				L.i("onDownloadFailed", ade);
				
				switch (ade) {
				case CONNECTION_ERROR:
				case CONNECTION_TIMEOUT:
					handleEvent(Event.download_failed, 7);
					break;
				case SERVER_ERROR:
					handleEvent(Event.download_failed, 8);
					break;
				// CANCELLED raises no event, since each cancel() call in this class goes with a
				// move to READY.
				case CANCELLED:
					break;
				default:
					throw new AssertionError("Unexpected enum constant " + ade);
				}
			}
			
			@Override
			public void onDownloadComplete(AsyncFileDownload download, File file) {
				L.i("onDownloadComplete", file);
				handleEvent(Event.download_complete, file);
			}
		});
		
		boolean nullOldDownload;
		synchronized (ML) {
			// The check and the registration happen under one lock, so two calls cannot both
			// register a download.
			nullOldDownload = ML.firmwareDownload == null;
			
			if (nullOldDownload) {
				ML.firmwareDownload = download;
			}
		}
		
		if (nullOldDownload) {
			if (download.begin().success()) {
				return 0;
			} else {
				L.e("startDownload the request to start download FAILED");
				return 8;
			}
		} else {
			L.e("startDownload download already in progress");
			return 16;
		}
	}

	/**
	 * Results follow the order of the checks: 2 when not connected, 13 when the target is not
	 * A_SIDE or B_SIDE, 11 when the package cannot be built, 10 when it has no firmware, 16 when a
	 * firmware is already held, else 0.
	 */
	private int prepareRestart(File fwFile) {
		L.i("prepareRestart", fwFile);
		
		int ret;
		
		if (getFcpObserver().isConnected()) {
			FirmwareLocation currentLocation = getCurrentFirmwareLocation();

			// The target is currentLocation.opposite(), and the package is built for side A only
			// when that target is A_SIDE.
			FirmwareLocation location = currentLocation.opposite();
			if ((location != FirmwareLocation.A_SIDE) && (location != FirmwareLocation.B_SIDE)) {
				L.e("prepareRestart invalid target firmware location", location);
				ret = 13;
			} else {
				boolean sideA = FirmwareLocation.A_SIDE.equals(location);
				WBFirmwarePackage wbfp = WBFirmwarePackage.fromFile(fwFile, sideA);
				if (wbfp == null) {
					L.e("prepareRestart package creation from file FAILED", fwFile);
					ret = 11;
				} else {
					L.i("upgradeFirmware package creation from file OK", location);
					
					// Encrypted firmware is preferred; plain firmware is used only when the
					// package has no encrypted one.
					WBFirmware firmware = wbfp.getFirmwareEncrypted();
					if (firmware == null) {
						L.e("prepareRestart encrypted not found, using plain");
						firmware = wbfp.getFirmwarePlain();
					}
					
					if (firmware != null) {
						boolean canStart;
						synchronized (ML) {
							canStart = ML.firmware == null;
							if (canStart) {
								ML.firmware = firmware;
							}
						}
						
						if (canStart) {
							// Resets the code pointer before any packet is encoded from this
							// image.
							firmware.resetCodePointer();
							
							ret = 0;
						} else {
							L.e("prepareRestart firmware procedure already in progress");
							ret = 16;
						}
					} else {
						L.e("prepareRestart neither encrypted not plain firmware found");
						ret = 10;
					}
				}
			}
		} else {
			L.e("prepareRestart device is not connected");
			ret = 2;
		}
		
		return ret;
	}
}
