/*
 * Exposes a Crux trainer sensor as a Kickr capability by mapping each trainer setting to a
 * numbered value slot on the CruxSensor. Getters read a slot straight from the sensor. The send
 * methods write the mode code into slot 0, except the wheel circumference setter, which leaves it
 * alone. They then write their parameter slots, call trainer_applyValues and return its result.
 * The Kickr capability is registered in the constructor. Crux events go to the base class before
 * this class looks at trainer events.
 */
package com.ralrevio.connector.conn.characteristics.crux;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.Kickr;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.crux.sensor.CruxSensor;

import java.util.concurrent.CopyOnWriteArraySet;

public class CruxTrainerHelper extends CruxHelper implements Kickr {
	
	/**
	 * Log tag used by every message in this class.
	 */
	private static final String TAG = "CruxTrainerHelper";
				
	/**
	 * A copy-on-write set lets one thread add or remove listeners while another iterates it, and
	 * adding the same listener twice keeps only one entry.
	 */
	private final CopyOnWriteArraySet<Kickr.Listener> mListeners = new CopyOnWriteArraySet<Kickr.Listener>();
	
	//
	// Ctor
	//
	
	public CruxTrainerHelper(CruxSensor sensor, CharacteristicHelper.Observer observer) {
		super(sensor, observer);
		
		// Registered at construction, so the Kickr capability is available before any trainer
		// value has been read or set.
		registerCapability(Capability.CapabilityType.Kickr);
	}

	/**
	 * Trainer values come through the sensor's value slots rather than packets, so incoming
	 * packets are dropped here.
	 */
	@Override
	public void processPacket(Packet packet) {
		// No acc/inst packets for this cap
	}

	//
	// Trainer
	//
	
	@Override
	public void addListener(Kickr.Listener listener) {
		mListeners.add(listener);
	}
	
	@Override
	public void removeListener(Kickr.Listener listener) {
		mListeners.remove(listener);
	}

	@Override
	public Kickr.BikeTrainerMode getBikeTrainerMode() {
		// Slot 0 holds the mode code as a float; rounding before the lookup makes 2.0 and 1.9999
		// both resolve to code 2.
		return Kickr.BikeTrainerMode.fromCode(Math.round(getCruxSensor().trainer_getValue(0)));
	}

	@Override
	public int getErgModePower() {
		// Slot 1 is a float, so rounding turns a stored 249.6 into 250.
		return Math.round(getCruxSensor().trainer_getValue(1));
	}

	@Override
	public float getResistanceModeResistance() {
		return getCruxSensor().trainer_getValue(2);
	}

	@Override
	public float getSimModeGrade() {
		return getCruxSensor().trainer_getValue(7);
	}

	@Override
	public float getSimModeRollingResistanceCoefficient() {
		return getCruxSensor().trainer_getValue(8);
	}

	@Override
	public float getSimModeWeight() {
		return getCruxSensor().trainer_getValue(4);
	}

	@Override
	public float getSimModeWindResistanceCoefficient() {
		return getCruxSensor().trainer_getValue(5);
	}

	@Override
	public float getSimModeWindSpeed() {
		return getCruxSensor().trainer_getValue(6);
	}

	@Override
	public int getStandardModeLevel() {
		return Math.round(getCruxSensor().trainer_getValue(3));
	}

	@Override
	public float getWheelCircumference() {
		return getCruxSensor().trainer_getValue(9);
	}

	@Override
	public boolean sendGetBikeTrainerMode() {
		// Nothing is sent, because the mode is already readable from slot 0; the call only reports
		// success.
		return true;
	}

	@Override
	public boolean sendSetErgMode(int powerWatts) {
		Log.v(TAG, "sendSetErgMode powerWatts=" + powerWatts);
		CruxSensor cruxSensor = getCruxSensor();
		// The mode and its parameter are written first and then pushed together by
		// trainer_applyValues, whose result becomes this method's return value.
		cruxSensor.trainer_setValue(0, Kickr.BikeTrainerMode.ERG.getCode());
		cruxSensor.trainer_setValue(1, powerWatts);
		return cruxSensor.trainer_applyValues();
	}

	@Override
	public boolean sendSetResistanceMode(float resistance) {
		Log.v(TAG, "sendSetResistanceMode resistance=" + resistance);
		CruxSensor cruxSensor = getCruxSensor();
		cruxSensor.trainer_setValue(0, Kickr.BikeTrainerMode.RESISTANCE.getCode());
		// Resistance is scaled by 100 before it is stored, so 0.25 is written as 25.0 into slot 2.
		cruxSensor.trainer_setValue(2, resistance * 100.0f);
		return cruxSensor.trainer_applyValues();
	}

	@Override
	public boolean sendSetSimMode(float weightKg, float rollingResistanceCoefficient, float windResistanceCoefficient) {
		// This Log.v call takes several message parts instead of one concatenated string.
		Log.v(TAG, "sendSetSimMode weightKg=" + weightKg, "rollingResistanceCoefficient=" + rollingResistanceCoefficient,
				"windResistanceCoefficient=" + windResistanceCoefficient);
		CruxSensor cruxSensor = getCruxSensor();
		// Only weight, rolling and wind coefficients are written here; the grade (slot 7) and wind
		// speed (slot 6) slots are not touched by this call.
		cruxSensor.trainer_setValue(0, Kickr.BikeTrainerMode.SIM.getCode());
		cruxSensor.trainer_setValue(4, weightKg);
		cruxSensor.trainer_setValue(8, rollingResistanceCoefficient);
		cruxSensor.trainer_setValue(5, windResistanceCoefficient);
		return cruxSensor.trainer_applyValues();
	}

	@Override
	public boolean sendSetSimModeGrade(float grade) {
		Log.v(TAG, "sendSetSimModeGrade grade=" + grade);
		CruxSensor cruxSensor = getCruxSensor();
		cruxSensor.trainer_setValue(0, Kickr.BikeTrainerMode.SIM.getCode());
		// Grade is scaled by 100 before it is stored, so 0.05 is written as 5.0 into slot 7.
		cruxSensor.trainer_setValue(7, grade * 100.0f);
		return cruxSensor.trainer_applyValues();
	}

	@Override
	public boolean sendSetSimModeRollingResistance(float rollingResistanceCoefficient) {
		Log.v(TAG, "sendSetSimModeRollingResistance rollingResistanceCoefficient=" + rollingResistanceCoefficient);
		CruxSensor cruxSensor = getCruxSensor();
		cruxSensor.trainer_setValue(0, Kickr.BikeTrainerMode.SIM.getCode());
		cruxSensor.trainer_setValue(8, rollingResistanceCoefficient);
		return cruxSensor.trainer_applyValues();
	}

	@Override
	public boolean sendSetSimModeWeight(float weightKg) {
		Log.v(TAG, "sendSetSimModeWeight weightKg=" + weightKg);
		CruxSensor cruxSensor = getCruxSensor();
		// Each single-parameter sim setter also writes the SIM code, so changing one sim value
		// also switches the trainer into sim mode.
		cruxSensor.trainer_setValue(0, Kickr.BikeTrainerMode.SIM.getCode());
		cruxSensor.trainer_setValue(4, weightKg);
		return cruxSensor.trainer_applyValues();
	}

	@Override
	public boolean sendSetSimModeWindResistance(float windResistanceCoefficient) {
		Log.v(TAG, "sendSetSimModeWindResistance windResistanceCoefficient=" + windResistanceCoefficient);
		CruxSensor cruxSensor = getCruxSensor();
		cruxSensor.trainer_setValue(0, Kickr.BikeTrainerMode.SIM.getCode());
		cruxSensor.trainer_setValue(5, windResistanceCoefficient);
		return cruxSensor.trainer_applyValues();
	}

	@Override
	public boolean sendSetSimModeWindSpeed(float windSpeedMps) {
		Log.v(TAG, "sendSetSimModeWindSpeed windSpeedMps=" + windSpeedMps);
		CruxSensor cruxSensor = getCruxSensor();
		cruxSensor.trainer_setValue(0, Kickr.BikeTrainerMode.SIM.getCode());
		cruxSensor.trainer_setValue(6, windSpeedMps);
		return cruxSensor.trainer_applyValues();
	}

	@Override
	public boolean sendSetStandardMode(int level) {
		Log.v(TAG, "sendSetStandardMode level=" + level);
		CruxSensor cruxSensor = getCruxSensor();
		cruxSensor.trainer_setValue(0, Kickr.BikeTrainerMode.STANDARD.getCode());
		cruxSensor.trainer_setValue(3, level);
		return cruxSensor.trainer_applyValues();
	}

	@Override
	public boolean sendSetWheelCircumference(float wheelCircMm) {
		Log.v(TAG, "sendSetWheelCircumference wheelCircMm=" + wheelCircMm);
		CruxSensor cruxSensor = getCruxSensor();
		// Slot 0 is not written, so the trainer keeps whatever mode it is in.
		cruxSensor.trainer_setValue(9, wheelCircMm);
		return cruxSensor.trainer_applyValues();
	}

	@Override
	protected void clearListeners() {
		mListeners.clear();
	}
	
	@Override
	public void onCruxEvent(int sensor_id, int event_id, Object data) {
		// The base class handles the event first; this class only adds handling for sensor id 10.
		super.onCruxEvent(sensor_id, event_id, data);
		
		switch (sensor_id) {
		case 10:
			onCruxSensorTrainerEvent(event_id);
			break;
		}
	}

	private void onCruxSensorTrainerEvent(int event_id) {
		switch (event_id) {
		// Event 0 is only logged as VALUE_CHANGED; no Kickr listener is called.
		case 0:
			Log.v(TAG, "onCruxSensorTrainerEvent VALUE_CHANGED");
			break;
		}		
	}
	
	@Override
	public String toString() {
		return "CruxTrainerHelper []";
	}

}
