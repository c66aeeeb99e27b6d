/*
 * Declares the capability for managing sensors through the device: discovery, pairing, forgetting,
 * broadcast requests and status queries. The send methods issue requests, and the Listener methods
 * ending in Rsp report the outcomes. getSensors, getSensorStatus and getSensorManagerStatus return
 * status directly instead of through a callback. Each enum maps its int code to a constant through
 * a SparseArray built once at class load.
 */
package com.ralrevio.connector.capabilities.bolt;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.listeners.discovery.DiscoveryResult;
import com.ralrevio.crux.codecs.bolt.CruxBoltSensorId;
import com.ralrevio.crux.codecs.bolt.CruxBoltSensorStatus;

import java.util.Map;

public interface BoltSensor extends Capability {
	
	public static interface BANTSensorId {
		
		public int getDeviceNumber();

		public int getAntSensorType();
		
	}
	
	public static interface BBTLESensorId {
		
		public String getAdvertisingName();

		public String getBtAddress();

	}

	public static interface BSensorBatteryData extends Data {
		
		public int getBatteryPercent();

		public boolean isBatteryCharging();
		
	}

	public static interface BSensorManagerStatus {
		
		public HardwareConnectorEnums.HardwareConnectorState getAntState();

		public HardwareConnectorEnums.HardwareConnectorState getBtleState();
		
		public BSensorBatteryData getBatteryData();
		
		public boolean isAntDiscovering();

		public boolean isBtleDiscovering();
		
	}

	public static interface BAngiStatus {

		public int getBatteryPercent();

		public HardwareConnectorEnums.SensorConnectionState getConnectionState();

		public String getDisplayName();

		public int getRssi();

		public int getSensorId();

	}
	
	public static interface Listener {
		
		public void onSensorStatus(CruxBoltSensorStatus sensorStatus);
		
		public void onSensorStatusRemoved(CruxBoltSensorStatus sensorStatus);
		
		public void onSensorManagerStatus(BSensorManagerStatus status);
		
		public void onStartDiscoveryRsp(DiscoveryResult result);
		
		public void onStopDiscoveryRsp();

		public void onForgetSensorRsp(CruxBoltSensorId sensorId, BPairResult result);
		
		public void onPairSensorRsp(CruxBoltSensorId sensorId, BPairResult result);

		public void onBroadcastRequestRsp(BBroadcastType type, boolean enabled, BBroadcastResult result);
		
	}
	
	/**
	 * The only constant is HEARTRATE with code 1, so fromCode returns null for any other code.
	 */
	public static enum BBroadcastType {
		
		HEARTRATE(1);		
		
		@NonNull
		public static final BBroadcastType[] VALUES = BBroadcastType.values();
		
		/**
		 * This is filled by the static block below, which runs after VALUES because static
		 * initializers run in textual order. If the block moved above VALUES, it would loop over a
		 * null array.
		 */
		private static SparseArray<BBroadcastType> CODE_LOOKUP;

		@Nullable
		public static BBroadcastType fromCode(int code) {
			return CODE_LOOKUP.get(code);
		}
		
		static {
			CODE_LOOKUP = new SparseArray<>();
			for (BBroadcastType value : VALUES) {
		        // A repeated code throws during class initialization, so the enum fails on first
		        // use instead of silently overwriting an earlier mapping.
		        if (CODE_LOOKUP.indexOfKey(value.code) >= 0)
		            throw new AssertionError("Non unique code");
		        CODE_LOOKUP.put(value.code, value);
			}
		}
		
		private final int code;
		private BBroadcastType(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}

	}
	
	/**
	 * fromCode returns null for codes outside 0 to 2.
	 */
	public static enum BBroadcastResult {
		
		SUCCESS(0),
		FAILED(1),
		UNKNOWN_TYPE(2);
		
		@NonNull
		public static final BBroadcastResult[] VALUES = BBroadcastResult.values();
		
		private static SparseArray<BBroadcastResult> CODE_LOOKUP;

		@Nullable
		public static BBroadcastResult fromCode(int code) {
			return CODE_LOOKUP.get(code);
		}
		
		static {
			CODE_LOOKUP = new SparseArray<>();
			for (BBroadcastResult value : VALUES) {
		        if (CODE_LOOKUP.indexOfKey(value.code) >= 0)
		            throw new AssertionError("Non unique code");
		        CODE_LOOKUP.put(value.code, value);
			}
		}
		
		private final int code;
		private BBroadcastResult(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}

	}
	
	/**
	 * The constants are declared NOT_FOUND first, so ordinals differ from the codes. For example,
	 * fromCode(0) returns OK even though OK's ordinal is 1, so only the code should be used as the
	 * value.
	 */
	public static enum BPairResult {
		
		NOT_FOUND(1),
		OK(0);

		@NonNull
		public static final BPairResult[] VALUES = BPairResult.values();
		
		private static SparseArray<BPairResult> CODE_LOOKUP;
		
		static {

			CODE_LOOKUP = new SparseArray<>();
			for (BPairResult value : VALUES) {
		        if (CODE_LOOKUP.indexOfKey(value.code) >= 0)
		            throw new AssertionError("Non unique code");
		        CODE_LOOKUP.put(value.code, value);
			}
		}
		
		public static @Nullable BPairResult fromCode(int code) {
			return CODE_LOOKUP.get(code);
		}
		
		private final int code;
		private BPairResult(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}

	}

	public void addListener(Listener listener);
	public void removeListener(Listener listener);
	
	public boolean sendGetSensorManagerStatus();

    public boolean sendStartDiscovery();
    
    public boolean sendStopDiscovery();

    public boolean sendForgetSensor(@NonNull CruxBoltSensorId sensorId);
    
    public boolean sendPairSensor(@NonNull CruxBoltSensorId sensorId);

    /**
     * onBroadcastRequestRsp takes the same type and enabled parameters, plus a BBroadcastResult.
     */
    public boolean sendBroadcastRequest(@NonNull BBroadcastType type, boolean enable);
    
    public boolean sendGetAllSensorStatus();
    
    public @NonNull Map<CruxBoltSensorId, CruxBoltSensorStatus> getSensors();
    
    public @Nullable CruxBoltSensorStatus getSensorStatus(@NonNull CruxBoltSensorId sensorId);
    
    /**
     * Nullable, so callers must check for null. sendGetSensorManagerStatus is the request call,
     * and onSensorManagerStatus delivers its status to listeners.
     */
    public @Nullable BSensorManagerStatus getSensorManagerStatus();
    

}
