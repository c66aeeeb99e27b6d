/*
 * Drives a trainer's control point. Each send method encodes a request packet and writes it
 * through executeWriteCommand with the packet type of the expected reply. When the write succeeds,
 * the method records the requested value as pending. Replies come back through processPacket,
 * which switches on packet type, confirms pending values, updates the trainer mode and spindown
 * state, and posts listener callbacks to mCallbackHandler. The getters read that state and return
 * a MIN_VALUE sentinel unless the value is confirmed and, for mode-specific values, the trainer is
 * in the matching mode; onDeviceConnected decides which of the two capabilities are registered.
 */
package com.ralrevio.connector.conn.characteristics;

import android.annotation.SuppressLint;
import android.content.Context;

import com.ralrevio.common.datatypes.Circle;
import com.ralrevio.common.datatypes.Speed;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.DeviceInfo;
import com.ralrevio.connector.capabilities.Kickr;
import com.ralrevio.connector.capabilities.SpinDown;
import com.ralrevio.connector.capabilities.WheelRevs;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.cpm_csc.cpmcpw.CPMCPWR_InitSpindownPacket;
import com.ralrevio.connector.packets.cpm_csc.cpmcpw.CPMCPWR_ReadModePacket;
import com.ralrevio.connector.packets.cpm_csc.cpmcpw.CPMCPWR_SetGradePacket;
import com.ralrevio.connector.packets.cpm_csc.cpmcpw.CPMCPWR_SetModeErgPacket;
import com.ralrevio.connector.packets.cpm_csc.cpmcpw.CPMCPWR_SetModeResPacket;
import com.ralrevio.connector.packets.cpm_csc.cpmcpw.CPMCPWR_SetModeSimPacket;
import com.ralrevio.connector.packets.cpm_csc.cpmcpw.CPMCPWR_SetModeStdPacket;
import com.ralrevio.connector.packets.cpm_csc.cpmcpw.CPMCPWR_SetRollingResistancePacket;
import com.ralrevio.connector.packets.cpm_csc.cpmcpw.CPMCPWR_SetWheelCircumferencePacket;
import com.ralrevio.connector.packets.cpm_csc.cpmcpw.CPMCPWR_SetWindResistancePacket;
import com.ralrevio.connector.packets.cpm_csc.cpmcpw.CPMCPWR_SetWindSpeedPacket;
import com.ralrevio.connector.packets.cpm_csc.cpmcpw.CPMCPW_SpindownResultPacket;
import com.ralrevio.connector.packets.device.SerialNumberPacket;
import com.ralrevio.connector.util.PendingValue;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Serves both the SpinDown and Kickr interfaces over one control point; each interface keeps its
 * own listener set and its own notify methods.
 */
public class CPMCPW_Helper extends ControlPointHelper implements SpinDown, Kickr {

	/**
	 * A fixed 2.07 m circumference, used only by getSpindownSpeed to turn wheel angular speed into
	 * linear speed; it does not follow the value set through sendSetWheelCircumference.
	 */
	private static final Circle DEFAULT_WHEEL = Circle.fromCircumferenceM(2.07);

	private static final String TAG = "CPMCPW_Helper";

	/**
	 * Copy-on-write sets let posted callbacks iterate while other threads add or remove listeners,
	 * and adding the same listener twice keeps a single entry.
	 */
	private final CopyOnWriteArraySet<SpinDown.Listener> mSpinDownListeners = new CopyOnWriteArraySet<SpinDown.Listener>();
	private final CopyOnWriteArraySet<Kickr.Listener> mKickrListeners = new CopyOnWriteArraySet<Kickr.Listener>();

	/**
	 * Holds every field that changes after construction; the single instance mLock is also the
	 * monitor, and every access to these fields in this class happens inside synchronized (mLock).
	 */
	private static class MustLock {
		SpinDownResultImplem spindownResult;
		boolean isSpindownRunning;

		SerialNumberPacket serialNumberPacket;

		/**
		 * Each PendingValue pairs a value recorded by pending() in a send method with the
		 * confirm() applied when the matching reply is processed; the getters read only the
		 * confirmed side.
		 */
		final PendingValue<Integer> ergModePower = new PendingValue<Integer>();
		final PendingValue<Float> resModeResistance = new PendingValue<Float>();
		final PendingValue<Float> simModeWeight = new PendingValue<Float>();
		final PendingValue<Float> simModeRollRes = new PendingValue<Float>();
		final PendingValue<Float> simModeWindRes = new PendingValue<Float>();
		final PendingValue<Float> simModeWindSpeed = new PendingValue<Float>();
		final PendingValue<Float> simModeGrade = new PendingValue<Float>();
		final PendingValue<Float> wheelCircumference = new PendingValue<Float>();

		final PendingValue<Integer> stdModeLevel = new PendingValue<Integer>();
		/**
		 * Null until a read-mode reply or a successful set-mode reply arrives, so the mode-gated
		 * getters return their sentinel before then.
		 */
		BikeTrainerMode bikeTrainerMode;
	}

	private final MustLock mLock = new MustLock();

	@SuppressWarnings("unused")
	private final Context mContext;

	public CPMCPW_Helper(Observer observer,Context context) {
		super(observer, 0xE005);
		mContext = context;

	}

	@Override
	public void addListener(Kickr.Listener listener) {
		mKickrListeners.add(listener);
	}

	@Override
	public void addListener(SpinDown.Listener listener) {
		mSpinDownListeners.add(listener);
	}

	@Override
	public BikeTrainerMode getBikeTrainerMode() {
		synchronized (mLock) {
			return mLock.bikeTrainerMode;
		}
	}

	/**
	 * Returns Integer.MIN_VALUE both when the mode is not ERG and when no power is confirmed; for
	 * example, after sendSetErgMode(200) succeeds but before the type 58 reply is handled, the
	 * power is only pending, so the sentinel comes back.
	 */
	@Override
	public int getErgModePower() {
		synchronized (mLock) {
			if (mLock.bikeTrainerMode == BikeTrainerMode.ERG) {
				if (mLock.ergModePower.isConfirmed()) {
					return mLock.ergModePower.getConfirmed();
				} else {
					return Integer.MIN_VALUE;
				}
			} else {
				return Integer.MIN_VALUE;
			}
		}
	}

	/**
	 * Returns whatever processPacket last stored, and the result is stored even when the spindown
	 * is reported as failed, so this can be non-null after onSpindownFailed.
	 */
	@Override
	public SpinDown.SpinDownResult getLastSpinDownResult() {
		synchronized (mLock) {
			if (mLock.spindownResult != null) {
				return mLock.spindownResult;
			}
		}
		return null;
	}

	/**
	 * Same gating as getErgModePower, with Float.MIN_VALUE as the sentinel for a wrong mode or an
	 * unconfirmed resistance; the same pattern holds for the four SIM getters below.
	 */
	@Override
	public float getResistanceModeResistance() {
		synchronized (mLock) {
			if (mLock.bikeTrainerMode == BikeTrainerMode.RESISTANCE) {
				if (mLock.resModeResistance.isConfirmed()) {
					return mLock.resModeResistance.getConfirmed();
				} else {
					return Float.MIN_VALUE;
				}
			} else {
				return Float.MIN_VALUE;
			}
		}
	}

	/**
	 * The grade is confirmed by a successful type 59 reply or by a type 72 reply, and is read back
	 * only while the mode is SIM.
	 */
	@Override
	public float getSimModeGrade() {
		synchronized (mLock) {
			if (mLock.bikeTrainerMode == BikeTrainerMode.SIM) {
				if (mLock.simModeGrade.isConfirmed()) {
					return mLock.simModeGrade.getConfirmed();
				} else {
					return Float.MIN_VALUE;
				}
			} else {
				return Float.MIN_VALUE;
			}
		}
	}

	@Override
	public float getSimModeRollingResistanceCoefficient() {
		synchronized (mLock) {
			if (mLock.bikeTrainerMode == BikeTrainerMode.SIM) {
				if (mLock.simModeRollRes.isConfirmed()) {
					return mLock.simModeRollRes.getConfirmed();
				} else {
					return Float.MIN_VALUE;
				}
			} else {
				return Float.MIN_VALUE;
			}
		}
	}

	@Override
	public float getSimModeWeight() {
		synchronized (mLock) {
			if (mLock.bikeTrainerMode == BikeTrainerMode.SIM) {
				if (mLock.simModeWeight.isConfirmed()) {
					return mLock.simModeWeight.getConfirmed();
				} else {
					return Float.MIN_VALUE;
				}
			} else {
				return Float.MIN_VALUE;
			}
		}
	}

	@Override
	public float getSimModeWindResistanceCoefficient() {
		synchronized (mLock) {
			if (mLock.bikeTrainerMode == BikeTrainerMode.SIM) {
				if (mLock.simModeWindRes.isConfirmed()) {
					return mLock.simModeWindRes.getConfirmed();
				} else {
					return Float.MIN_VALUE;
				}
			} else {
				return Float.MIN_VALUE;
			}
		}
	}

	@Override
	public float getSimModeWindSpeed() {
		synchronized (mLock) {
			if (mLock.bikeTrainerMode == BikeTrainerMode.SIM) {
				if (mLock.simModeWindSpeed.isConfirmed()) {
					return mLock.simModeWindSpeed.getConfirmed();
				} else {
					return Float.MIN_VALUE;
				}
			} else {
				return Float.MIN_VALUE;
			}
		}
	}

	/**
	 * Looks up the WheelRevs capability on each call and returns null when the capability or its
	 * data is missing; otherwise it converts wheel angular speed using DEFAULT_WHEEL.
	 */
	@Override
	public Speed getSpindownSpeed() {
		WheelRevs wheelRevsCap = (WheelRevs) getObserver().getCurrentCapability(Capability.CapabilityType.WheelRevs);
		if (wheelRevsCap == null) {
			return null;
		}
		WheelRevs.Data wheelRevsData = wheelRevsCap.getWheelRevsData();
		if (wheelRevsData == null) {
			return null;
		} else {
			return Speed.fromAngularSpeed(wheelRevsData.getWheelSpeed(), DEFAULT_WHEEL);
		}
	}

	/**
	 * Returns Integer.MIN_VALUE unless the mode is STANDARD and a level is confirmed; the type 64
	 * reply confirms the level it carries when hasLevel is true, and otherwise uses the
	 * no-argument confirm.
	 */
	@Override
	public int getStandardModeLevel() {
		synchronized (mLock) {
			if (mLock.bikeTrainerMode == BikeTrainerMode.STANDARD) {
				if (mLock.stdModeLevel.isConfirmed()) {
					return mLock.stdModeLevel.getConfirmed();
				} else {
					return Integer.MIN_VALUE;
				}
			} else {
				return Integer.MIN_VALUE;
			}
		}

	}

	/**
	 * A fixed 37 km/h target is reported to spindown callers, whatever the product or wheel.
	 */
	@Override
	public Speed getSpindownTargetSpeed() {
		return Speed.fromKilometersPerHour(37);
	};

	/**
	 * Unlike the trainer-mode getters, this one is not gated by mode: once a circumference is
	 * confirmed it is returned in every mode, and otherwise Float.MIN_VALUE.
	 */
	@Override
	public float getWheelCircumference() {
		synchronized (mLock) {
			if (mLock.wheelCircumference.isConfirmed()) {
				return mLock.wheelCircumference.getConfirmed();
			} else {
				return Float.MIN_VALUE;
			}
		}
	}

	/**
	 * Set by a successful type 52 reply and cleared by any type 49 result, whether that result
	 * counts as success or failure.
	 */
	@Override
	public boolean isSpindownInProgress() {
		synchronized (mLock) {
			return mLock.isSpindownRunning;
		}
	}

	/**
	 * The whole switch runs under mLock, and the send methods hold that same lock while they write
	 * and record the pending value. So a reply handled on another thread waits until the sender
	 * has recorded its pending value, and the confirm follows the pending for that request.
	 * Callbacks are only posted from here, so listener code runs later on mCallbackHandler,
	 * outside the lock.
	 */
	@Override
	public void processPacket(Packet packet) {

		synchronized (mLock) {
			switch (packet.getPacketType()) {
			// If the start is accepted, the spindown is marked running and listeners are told it
			// started; a rejected start is reported as CONNECTION_ERROR and leaves the flag false.
			case 52: // init spindown
				mLock.isSpindownRunning = ((CPMCPWR_InitSpindownPacket) packet).success();
				if (mLock.isSpindownRunning) {
					notifySpindownStarted();
				} else {
					notifySpindownFailed(ErrorCode.CONNECTION_ERROR);
				}
				break;
			// Serial and firmware strings are taken from the DeviceInfo capability at the moment
			// the result arrives, and stay null if that capability is not registered.
			case 49: // spindown result
				CPMCPW_SpindownResultPacket resultPacket = (CPMCPW_SpindownResultPacket) packet;
				String version = null;
				String serial = null;
				DeviceInfo cap = (DeviceInfo) getObserver().getCurrentCapability(Capability.CapabilityType.DeviceInfo);
				if (cap != null) {
					serial = cap.getDeviceInfo(DeviceInfo.Type.SERIAL_NUMBER);
					version = cap.getDeviceInfo(DeviceInfo.Type.FIRMWARE_REVISION);
				}
				mLock.spindownResult = new SpinDownResultImplem(resultPacket.getResultOffset(),
						resultPacket.getResultTemp(), resultPacket.getResultTime(), version, serial);
				// Cleared before the outcome is decided, so isSpindownInProgress is false after
				// both completed and failed spindowns.
				mLock.isSpindownRunning = false;
				// A result whose time and temperature are both exactly zero counts as failed: time
				// 0.0 with temp 0.0 gives CONTINUED_SPEEDUP_DURING_SPINDOWN, while time 0.0 with
				// temp 21.5 still completes.
				if (resultPacket.getResultTime() == 0f && resultPacket.getResultTemp() == 0f) {
					notifySpindownFailed(ErrorCode.CONTINUED_SPEEDUP_DURING_SPINDOWN);
				} else {

					notifySpindownComplete(mLock.spindownResult);
				}
				break;

			// Only a successful read replaces the stored mode; a failed read keeps the previous
			// mode and passes null to listeners.
			case 55: // read mode
				CPMCPWR_ReadModePacket readModePacket = (CPMCPWR_ReadModePacket) packet;
				if (readModePacket.success()) {
					mLock.bikeTrainerMode = readModePacket.getBikeTrainerMode();
					notifyReadModeResponse(true, mLock.bikeTrainerMode);
				} else {
					notifyReadModeResponse(false, null);
				}
				break;
			// Switching mode changes which getters return real values: after this, the ERG, SIM
			// and STANDARD getters return their sentinel even if their values were confirmed
			// earlier.
			case 60: // set resistance mode
				CPMCPWR_SetModeResPacket setModeResPacket = (CPMCPWR_SetModeResPacket) packet;
				if (setModeResPacket.success()) {
					mLock.bikeTrainerMode = BikeTrainerMode.RESISTANCE;
					// A reply that carries its own resistance confirms that value; otherwise the
					// no-argument confirm is paired with the value recorded by
					// sendSetResistanceMode.
					if (setModeResPacket.hasResistance()) {
						mLock.resModeResistance.confirm(setModeResPacket.getResistance());
					} else {
						mLock.resModeResistance.confirm();
					}
					notifySetBikeTrainerModeResponse(true, BikeTrainerMode.RESISTANCE);
				} else {
					notifySetBikeTrainerModeResponse(false, null);
				}
				break;
			// Confirms weight, rolling resistance and wind resistance together, matching the three
			// values sendSetSimMode records as pending; grade and wind speed are left untouched.
			case 62: // set sim mode
				CPMCPWR_SetModeSimPacket setModeSimPacket = (CPMCPWR_SetModeSimPacket) packet;
				if (setModeSimPacket.success()) {
					mLock.bikeTrainerMode = BikeTrainerMode.SIM;
					mLock.simModeWeight.confirm();
					mLock.simModeRollRes.confirm();
					mLock.simModeWindRes.confirm();
					notifySetBikeTrainerModeResponse(true, BikeTrainerMode.SIM);
				} else {
					notifySetBikeTrainerModeResponse(false, null);
				}
				break;
			// Same pattern as resistance mode: when present, the watt value in the reply is what
			// gets confirmed.
			case 58: // set erg mode
				CPMCPWR_SetModeErgPacket setModeErgPacket = (CPMCPWR_SetModeErgPacket) packet;
				if (setModeErgPacket.success()) {
					mLock.bikeTrainerMode = BikeTrainerMode.ERG;
					if (setModeErgPacket.hasErgWatts()) {
						mLock.ergModePower.confirm(setModeErgPacket.getErgWatts());
					} else {
						mLock.ergModePower.confirm();
					}
					notifySetBikeTrainerModeResponse(true, BikeTrainerMode.ERG);
				} else {
					notifySetBikeTrainerModeResponse(false, null);
				}
				break;
			case 64: // set standard mode
				CPMCPWR_SetModeStdPacket setModeStdPacket = (CPMCPWR_SetModeStdPacket) packet;
				if (setModeStdPacket.success()) {
					mLock.bikeTrainerMode = BikeTrainerMode.STANDARD;
					if (setModeStdPacket.hasLevel()) {
						mLock.stdModeLevel.confirm(setModeStdPacket.getLevel());
					} else {
						mLock.stdModeLevel.confirm();
					}
					notifySetBikeTrainerModeResponse(true, BikeTrainerMode.STANDARD);
				} else {
					notifySetBikeTrainerModeResponse(false, null);
				}
				break;
			// Wind resistance is confirmed only when the reply reports success, but listeners hear
			// the outcome either way.
			case 67: // set wind resistance
				CPMCPWR_SetWindResistancePacket setWindResistancePacket = (CPMCPWR_SetWindResistancePacket) packet;
				if (setWindResistancePacket.success()) {
					mLock.simModeWindRes.confirm();
				}
				notifySetWindResistanceResponse(setWindResistancePacket.success());
				break;
			// Reports success to listeners without touching simModeRollRes, whereas type 72 for
			// grade also confirms its value.
			case 73: // rolling resistance acknowledged without a result
				notifySetRollingResistanceResponse(true);
				break;
			case 61: // set rolling resistance
				CPMCPWR_SetRollingResistancePacket setRollingResistancePacket = (CPMCPWR_SetRollingResistancePacket) packet;
				mLock.simModeRollRes.confirm();
				notifySetRollingResistanceResponse(setRollingResistancePacket.success());
				break;
			case 66: // set wheel circumference
				CPMCPWR_SetWheelCircumferencePacket setWheelCircumferencePacket = (CPMCPWR_SetWheelCircumferencePacket) packet;
				mLock.wheelCircumference.confirm();
				notifySetWheelCircumferenceResponse(setWheelCircumferencePacket.success());
				break;
			// Confirms the grade and reports success; no fields of the packet are read for this
			// type.
			case 72: // grade acknowledged without a result
				mLock.simModeGrade.confirm();
				notifySetGradeResponse(true);
				break;
			case 59: // set grade
				CPMCPWR_SetGradePacket setGradePacket = (CPMCPWR_SetGradePacket) packet;
				if (setGradePacket.success()) {
					mLock.simModeGrade.confirm();
					notifySetGradeResponse(true);
				} else {
					notifySetGradeResponse(false);
				}
				break;
			case 68: // set wind speed
				CPMCPWR_SetWindSpeedPacket setWindSpeedPacket = (CPMCPWR_SetWindSpeedPacket) packet;
				mLock.simModeWindSpeed.confirm();
				notifySetWindSpeedResponse(setWindSpeedPacket.success());
				break;

			// Stored in the shared state only; no listener is notified and the mode is unchanged.
			case 45: // serial number
				mLock.serialNumberPacket = (SerialNumberPacket) packet;
				break;

			// Any other packet type is ignored.
			default:
				break;
			}
		}

	}

	@Override
	public void removeListener(Kickr.Listener listener) {
		mKickrListeners.remove(listener);

	}

	@Override
	public void removeListener(SpinDown.Listener listener) {
		mSpinDownListeners.remove(listener);
	}

	/**
	 * Returns whether the write succeeded; the mode itself arrives later as a type 55 reply, so
	 * getBikeTrainerMode does not change until processPacket handles it. No lock is taken because
	 * nothing pending is recorded.
	 */
	@Override
	public boolean sendGetBikeTrainerMode() {
		Log.i(TAG, "sendGetBikeTrainerMode");
		return executeWriteCommand(CPMCPWR_ReadModePacket.encodeRequest(), 55).success();
	}

	/**
	 * The second argument to executeWriteCommand is the packet type of the expected reply,
	 * matching a case in processPacket. The pending power is recorded only after a successful
	 * write and while mLock is held, so a failed write leaves the previous confirmed power
	 * visible.
	 */
	@Override
	public boolean sendSetErgMode(int power) {
		Log.i(TAG, "sendSetErgMode", power);
		synchronized (mLock) {
			if (executeWriteCommand(CPMCPWR_SetModeErgPacket.encodeRequest(power), 58).success()) {
				mLock.ergModePower.pending(power);
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Accepts 0 to 1 inclusive: 0.5 is written, while 1.2 or -0.1 throw IllegalArgumentException
	 * before anything is locked or written.
	 */
	@Override
	public boolean sendSetResistanceMode(float resistance) {
		Log.i(TAG, "sendSetResistanceMode", resistance);
		if (resistance < 0 || resistance > 1) {
			throw new IllegalArgumentException("sendSetResistanceMode Input must be between 0 & 1");
		}

		synchronized (mLock) {
			if (executeWriteCommand(CPMCPWR_SetModeResPacket.encodeRequest(resistance), 60).success()) {
				mLock.resModeResistance.pending(resistance);
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Records weight, rolling resistance and wind resistance as pending together, and only when
	 * the write succeeds; the type 62 reply confirms all three.
	 */
	@Override
	public boolean sendSetSimMode(float weight, float rollingResistance, float windResistance) {
		Log.i(TAG, "sendSetSimMode", weight, rollingResistance, windResistance, windResistance);
		synchronized (mLock) {
			if (executeWriteCommand(
					CPMCPWR_SetModeSimPacket.encodeRequest(weight, rollingResistance, windResistance), 62)
					.success()) {
				mLock.simModeWeight.pending(weight);
				mLock.simModeRollRes.pending(rollingResistance);
				mLock.simModeWindRes.pending(windResistance);
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Range is -1 to 1 inclusive: 0.05 is written, while 1.5 throws before any write.
	 */
	@Override
	public boolean sendSetSimModeGrade(float grade) {
		Log.i(TAG, "sendSetSimModeGrade", grade);
		if (grade < -1 || grade > 1) {
			throw new IllegalArgumentException("sendSetSimModeGrade Input must be between -1 & 1");
		}

		synchronized (mLock) {
			if (executeWriteCommand(CPMCPWR_SetGradePacket.encodeRequest(grade), 59).success()) {
				mLock.simModeGrade.pending(grade);
				return true;
			} else {
				return false;
			}
		}
	}

	@Override
	public boolean sendSetSimModeRollingResistance(float rollingResistance) {
		Log.i(TAG, "sendSetSimModeRollingResistance", rollingResistance);
		synchronized (mLock) {
			if (executeWriteCommand(CPMCPWR_SetRollingResistancePacket.encodeRequest(rollingResistance), 61)
					.success()) {
				mLock.simModeRollRes.pending(rollingResistance);
				return true;
			} else {
				return false;
			}
		}
	}

	@Override
	public boolean sendSetSimModeWeight(float weight) {
		return false;
	}

	/**
	 * Pairs with the type 67 reply, which confirms this pending value only when that reply reports
	 * success.
	 */
	@Override
	public boolean sendSetSimModeWindResistance(float windResistance) {
		Log.i(TAG, "sendSetWindResistence", windResistance);
		synchronized (mLock) {
			if (executeWriteCommand(CPMCPWR_SetWindResistancePacket.encodeRequest(windResistance), 67).success()) {
				mLock.simModeWindRes.pending(windResistance);
				return true;
			} else {
				return false;
			}
		}
	}

	@Override
	public boolean sendSetSimModeWindSpeed(float windSpeed) {
		Log.i(TAG, "sendSetSimModeWindSpeed", windSpeed);
		synchronized (mLock) {
			if (executeWriteCommand(CPMCPWR_SetWindSpeedPacket.encodeRequest(windSpeed), 68).success()) {
				mLock.simModeWindSpeed.pending(windSpeed);
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Levels 0 to 9 inclusive are accepted; 10 or -1 throw before anything is written.
	 */
	@Override
	public boolean sendSetStandardMode(int level) {
		Log.i(TAG, "sendSetStandardMode", level);
		if (level < 0 || level > 9) {
			throw new IllegalArgumentException("sendSetStandardMode Input must be between 0 & 9");
		}
		synchronized (mLock) {
			if (executeWriteCommand(CPMCPWR_SetModeStdPacket.encodeReq(level), 64).success()) {
				mLock.stdModeLevel.pending(level);

				return true;
			} else {
				return false;
			}

		}
	}

	/**
	 * The circumference is stored as pending after a successful write, and getWheelCircumference
	 * returns it only after the type 66 reply has been handled.
	 */
	@Override
	public boolean sendSetWheelCircumference(float circumference) {
		Log.i(TAG, "sendSetWheelCircumference", circumference);
		synchronized (mLock) {
			if (executeWriteCommand(CPMCPWR_SetWheelCircumferencePacket.encodeRequest(circumference), 66)
					.success()) {
				mLock.wheelCircumference.pending(circumference);
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Unlike the setters, this changes no state; isSpindownInProgress becomes true only when the
	 * type 52 reply reports success.
	 */
	@Override
	public boolean sendStartSpinDown() {
		Log.i(TAG, "sendStartSpindown");
		return executeWriteCommand(CPMCPWR_InitSpindownPacket.encodeRequest(), 52).success();
	}

	// Note - Do not supported aborting spindown over BTLE
	@Override
	public boolean abortSpindown() {
		// Returns false without writing anything, and no spindown listener is called.
		Log.w(TAG, "abortSpindown not supported over BTLE spindowns");
		return false;

	}

	/**
	 * Posted callbacks read the sets only when they run, so clearing before they execute means
	 * those listeners are not called.
	 */
	@Override
	protected void clearListeners() {
		mSpinDownListeners.clear();
		mKickrListeners.clear();
	}

	/**
	 * The Kickr capability is registered for any product where isKickr(true) holds and for
	 * KINETIC_IN_RIDE. SpinDown is added too unless the product is a Kickr bike, so a Kickr bike
	 * gets Kickr only.
	 */
	@Override
	protected void onDeviceConnected() {
		super.onDeviceConnected();

		final ProductType productType = getObserver().getProductType();

		if (productType.isKickr(true) || productType == ProductType.KINETIC_IN_RIDE) {
			registerCapability(Capability.CapabilityType.Kickr);
			if (!productType.isKickrBike()) {
				registerCapability(Capability.CapabilityType.SpinDown);
			}
		}

	}

	// ////////////////////////////////////////////////////////////////////////
	// Private notify methods
	// ////////////////////////////////////////////////////////////////////////

	private void notifyReadModeResponse(final boolean success, final BikeTrainerMode bikeTrainerMode) {
		// Skips posting entirely when no Kickr listener is registered. Otherwise one Runnable
		// delivers the response to every listener on mCallbackHandler's thread, and the other
		// notify methods follow the same pattern.
		Log.i(TAG, "notifyReadModeResponse", success, bikeTrainerMode);
		if (mKickrListeners.isEmpty())
			return;
		mCallbackHandler.post(new Runnable() {
			@Override
			public void run() {

				for (Kickr.Listener listener : mKickrListeners) {
					listener.onGetBikeTrainerModeResponse(success, bikeTrainerMode);
				}

			}
		});

	}

	/**
	 * On failure listeners receive null as the mode, since processPacket passes null on that path.
	 */
	private void notifySetBikeTrainerModeResponse(final boolean success, final BikeTrainerMode bikeTrainerMode) {
		Log.i(TAG, "notifySetBikeTrainerModeResponse", success, bikeTrainerMode);
		if (mKickrListeners.isEmpty())
			return;
		mCallbackHandler.post(new Runnable() {
			@Override
			public void run() {

				for (Kickr.Listener listener : mKickrListeners) {
					listener.onSetBikeTrainerModeResponse(success, bikeTrainerMode);
				}

			}
		});

	}

	private void notifySetGradeResponse(final boolean success) {
		Log.i(TAG, "notifySetGradeResponse", success);
		if (mKickrListeners.isEmpty())
			return;
		mCallbackHandler.post(new Runnable() {
			@Override
			public void run() {

				for (Kickr.Listener listener : mKickrListeners) {
					listener.onSetSimModeGradeResponse(success);
				}

			}
		});

	}

	private void notifySetRollingResistanceResponse(final boolean success) {
		Log.i(TAG, "notifySetRollingResistanceResponse", success);
		if (mKickrListeners.isEmpty())
			return;
		mCallbackHandler.post(new Runnable() {
			@Override
			public void run() {

				for (Kickr.Listener listener : mKickrListeners) {
					listener.onSetSimModeRollingResistanceResponse(success);
				}

			}
		});

	}

	private void notifySetWheelCircumferenceResponse(final boolean success) {
		Log.i(TAG, "notifySetWheelCircumferenceResponse", success);
		if (mKickrListeners.isEmpty())
			return;
		mCallbackHandler.post(new Runnable() {
			@Override
			public void run() {

				for (Kickr.Listener listener : mKickrListeners) {
					listener.onSetWheelCircumferenceResponse(success);
				}

			}
		});

	}

	private void notifySetWindResistanceResponse(final boolean success) {
		Log.i(TAG, "notifySetWindResistanceResponse", success);
		if (mKickrListeners.isEmpty())
			return;
		mCallbackHandler.post(new Runnable() {
			@Override
			public void run() {

				for (Kickr.Listener listener : mKickrListeners) {
					listener.onSetSimModeWindResistanceResponse(success);
				}

			}
		});

	}

	private void notifySetWindSpeedResponse(final boolean success) {
		Log.i(TAG, "notifySetWindSpeedResponse", success);
		if (mKickrListeners.isEmpty())
			return;
		mCallbackHandler.post(new Runnable() {
			@Override
			public void run() {

				for (Kickr.Listener listener : mKickrListeners) {
					listener.onSetSimModeWindSpeedResponse(success);
				}

			}
		});

	}

	/**
	 * Uses the spindown listener set, not the Kickr one. The result has only final fields, so the
	 * posted Runnable and getLastSpinDownResult see the same values.
	 */
	private void notifySpindownComplete(final SpinDownResultImplem spinDownResult) {
		Log.i(TAG, "notifySpindownComplete", spinDownResult);
		if (mSpinDownListeners.isEmpty())
			return;
		mCallbackHandler.post(new Runnable() {
			@Override
			public void run() {

				for (SpinDown.Listener listener : mSpinDownListeners) {
					listener.onSpindownComplete(spinDownResult);
				}

			}
		});
	}

	/**
	 * Reached from processPacket for a rejected start (CONNECTION_ERROR) and for a result with
	 * zero time and zero temperature.
	 */
	private void notifySpindownFailed(final ErrorCode errorCode) {
		Log.i(TAG, "notifySpindownFailed", errorCode);
		if (mSpinDownListeners.isEmpty())
			return;
		mCallbackHandler.post(new Runnable() {
			@Override
			public void run() {

				for (SpinDown.Listener listener : mSpinDownListeners) {
					listener.onSpindownFailed(errorCode);
				}

			}
		});
	}

	private void notifySpindownStarted() {
		Log.i(TAG, "notifySpindownStarted");
		if (mSpinDownListeners.isEmpty())
			return;
		mCallbackHandler.post(new Runnable() {
			@Override
			public void run() {

				for (SpinDown.Listener listener : mSpinDownListeners) {
					listener.onSpindownStarted();
				}

			}
		});
	}

	// -------------------------------------------------------------------------------------------
	// SpinDownResult Implementation
	// -------------------------------------------------------------------------------------------

	@SuppressLint("DefaultLocale")
	private static class SpinDownResultImplem implements SpinDown.SpinDownResult {

		/**
		 * Set once in the constructor; version and serial are null when the DeviceInfo capability
		 * was not available at result time.
		 */
		final int offset;
		final float temp;
		final float time;
		final String version;
		final String serial;

		private SpinDownResultImplem(int offset, float temp, float time, String version, String serial) {
			this.offset = offset;
			this.temp = temp;
			this.time = time;
			this.version = version;
			this.serial = serial;
		}

		@Override
		public String getFirmwareVersion() {
			return version;
		}

		@Override
		public int getResultOffset() {
			return offset;
		}

		@Override
		public float getResultTemp() {
			return temp;
		}

		@Override
		public float getResultTime() {
			return time;
		}

		@Override
		public String getSerialNumber() {
			return serial;
		}

		/**
		 * Formats every field with %s, so a null version or serial prints as null and the floats
		 * use their default string form.
		 */
		@SuppressLint("DefaultLocale")
		public String toString() {
			return String.format("SpinDownResultImplem [offset=%s, temp=%s, time=%s, version=%s, serial=%s]", offset,
					temp, time, version, serial);
		}

	}

}
