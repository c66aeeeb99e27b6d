/*
 * Immutable description of one ANT channel: network type, channel ID parts, RF frequency, message
 * period, proximity and two search flags. Instances come only from static factories. The three
 * discovery factories wildcard the channel ID and search in the background without a search
 * timeout. fromANTConnectionParams copies the ID from connection params and derives frequency and
 * period from the sensor type. The frequency for network type 2 lives in a mutable static, so
 * setPioneerAntFrequency affects configs created afterwards, not existing ones.
 */
package com.ralrevio.connector.conn.devices.ant.abstraction;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.conn.connections.params.ANTConnectionParams;
import com.ralrevio.connector.conn.stacks.ant.CruxAntNetworkType;

public class AntChannelCfg {

    private static final String TAG = "AntChannelCfg";

    public static final byte ANT_RECEIVER_PROX_BIN = 10;
    public static final byte ANT_RECEIVER_TIMEOUT_SEC = 30; // 30 seconds
    public static final int ANT_RECEIVER_PROFILE_ID = 0;
    /**
     * Stored as an offset above 2400, so 57 stands for 2457. sPioneerAntFrequency uses the same
     * offset form.
     */
    public static final byte ANT_PLUS_RF_FREQ = 57; // (2400 + 57)

    /**
     * Read by createDiscoveryAntPioneer and by getFrequency for sensor types 11 and 12. Each
     * factory reads it at creation time.
     */
    private static int sPioneerAntFrequency = 47; // (2400 + 47)

    //
    // FIELDS
    //

    private final int mAntNetworkType;
    private final int mDeviceNumber;
    private final int mDeviceType;
    private final int mTransmissionType;
    private final int mFrequency;
    private final int mMessagePeriod;
    private final int mProximity;
    private final boolean mIsBackground;
    private final boolean mUseSearchTimeout;

    private AntChannelCfg(
	    int antNetworkType, 
	    int deviceNumber, 
	    int deviceType, 
	    int transmissionType,
	    int frequency, int messagePeriod, 
	    int proximity, boolean isBackground, boolean useSearchTimeout) {
	mAntNetworkType = antNetworkType;
	mFrequency = frequency;
	mDeviceNumber = deviceNumber;
	mDeviceType = deviceType;
	mTransmissionType = transmissionType;
	mMessagePeriod = messagePeriod;
	mProximity = proximity;
	mIsBackground = isBackground;
	mUseSearchTimeout = useSearchTimeout;
    }

    /**
     * Compares network type, channel ID parts, frequency and message period only. Proximity,
     * background and search-timeout flags are ignored, so two discovery configs that differ only
     * in threshold compare equal.
     */
    public boolean equals(AntChannelCfg other) {
	if (other == null)
	    return false;
	return getAntNetworkType() == other.getAntNetworkType() && //
		getDeviceNumber() == other.getDeviceNumber() && //
		getDeviceType() == other.getDeviceType() && //
		getFrequency() == other.getFrequency() && //
		getMessagePeriod() == other.getMessagePeriod() && //
		getTransmissionType() == other.getTransmissionType();
    }

    public int getAntNetworkType() {
	return mAntNetworkType;
    }

    public int getDeviceNumber() {
	return mDeviceNumber;
    }

    public int getDeviceType() {
	return mDeviceType;
    }

    public int getFrequency() {
	return mFrequency;
    }

    public int getMessagePeriod() {
	return mMessagePeriod;
    }

    public int getProximity() {
	return mProximity;
    }

    public int getTransmissionType() {
	return mTransmissionType;
    }

    public boolean isBackground() {
	return mIsBackground;
    }

    public boolean isUseSearchTimeout() {
	return mUseSearchTimeout;
    }

    @Override
    public String toString() {
	StringBuilder sb = new StringBuilder();
	sb.append("AntChannelCfg [");
	sb.append(" nw=").append(CruxAntNetworkType.toString(mAntNetworkType));
	sb.append(" devType=").append(mDeviceType);
	sb.append(" devNum=").append(mDeviceNumber);
	sb.append(" f=").append(mFrequency);
	sb.append(" per=").append(mMessagePeriod);
	sb.append(" prox=").append(mProximity);
	sb.append(" bg=").append(mIsBackground);
	sb.append(" timeout=").append(mUseSearchTimeout);
	sb.append("]");
	return sb.toString();
    }

    /**
     * Unknown network types fall back to the ANT+ discovery config without logging.
     */
    public static AntChannelCfg createDiscovery(int antNetworkType, int proximityThreshold) {
	switch (antNetworkType) {
	case 0: // ANT+
	    return createDiscoveryAntPlus(proximityThreshold);

	case 1: // Shim
	    return createDiscoveryShim(proximityThreshold);

	case 2: // Pioneer
	    return createDiscoveryAntPioneer(proximityThreshold);
	}

	// Default
	return createDiscoveryAntPlus(proximityThreshold);
    }

    public static AntChannelCfg createDiscoveryAntPioneer(int proximityThreshold) {
	// Zero in device number, type and transmission type acts as a wildcard, so the channel matches
	// any sender on this frequency and period.
	final int deviceNumber = 0; // Wildcard
	final int deviceType = 0; // Wildcard
	final int transmissionType = 0; // Wildcard

	final int frequency = sPioneerAntFrequency;
	final int messagePeriod = 5416;

	// Background search with the search timeout disabled; fromANTConnectionParams uses the
	// opposite settings.
	final boolean isBackground = true;
	final boolean useSearchTimeout = false;

	return new AntChannelCfg(2, // Pioneer
		deviceNumber, //
		deviceType, //
		transmissionType, //
		frequency, //
		messagePeriod, //
		proximityThreshold, //
		isBackground, //
		useSearchTimeout);
    }

    public static AntChannelCfg createDiscoveryAntPlus(int proximityThreshold) {
	final int deviceNumber = 0; // Wildcard
	final int deviceType = 0; // Wildcard
	final int transmissionType = 0; // Wildcard

	final int frequency = ANT_PLUS_RF_FREQ;
	final int messagePeriod = 8192;

	final boolean isBackground = true;
	final boolean useSearchTimeout = false;

	return new AntChannelCfg(0, // ANT+
		deviceNumber, //
		deviceType, //
		transmissionType, //
		frequency, //
		messagePeriod, //
		proximityThreshold, //
		isBackground, //
		useSearchTimeout);
    }

    public static AntChannelCfg createDiscoveryShim(int proximityThreshold) {
	final int deviceNumber = 0; // Wildcard
	final int deviceType = 0; // Wildcard
	final int transmissionType = 0; // Wildcard

	final int frequency = ANT_PLUS_RF_FREQ;
	// Same frequency as ANT+ discovery. Only the message period (8198 vs 8192) and the network
	// type differ.
	final int messagePeriod = 8198;

	final boolean isBackground = true;
	final boolean useSearchTimeout = false;

	return new AntChannelCfg(1, // Shim
		deviceNumber, //
		deviceType, //
		transmissionType, //
		frequency, //
		messagePeriod, //
		proximityThreshold, //
		isBackground, //
		useSearchTimeout);
    }

    public static AntChannelCfg fromANTConnectionParams(ANTConnectionParams params) {
	final int antNetworkType = params.getAntNetworkType();
	final int antDeviceType = params.getDeviceType();
	final int antDeviceNumber = params.getDeviceNumber();
	final int antTransmissionType = params.getTransmissionType();
	// The sensor type only picks the frequency and period; the network type and channel ID come
	// straight from params.
	final int antSensorType = params.getAntSensorType();

	final int messagePeriod = getPeriod(antSensorType);
	final int frequency = getFrequency(antSensorType);

	// Device connections use proximity 0, a foreground channel and a search timeout, unlike the
	// discovery configs.
	final int proximity = 0;

	final boolean isBackground = false;
	final boolean useSearchTimeout = true;

	return new AntChannelCfg(antNetworkType, //
		antDeviceNumber, //
		antDeviceType, //
		antTransmissionType, //
		frequency, //
		messagePeriod, //
		proximity, //
		isBackground, //
		useSearchTimeout);
    }

    /**
     * No range check; the value is stored as given and read by later factory calls.
     */
    public static void setPioneerAntFrequency(int pioneerAntFrequency) {
	Log.v(TAG, "setPioneerAntFrequency", pioneerAntFrequency);
	sPioneerAntFrequency = pioneerAntFrequency;
    }

    //
    // PRIVATE
    //

    private static int getFrequency(int antSensorType) {
	// Types 11 and 12 use the stored frequency, and the other listed types use ANT_PLUS_RF_FREQ.
	// An unlisted type such as 15 asserts and falls back to ANT_PLUS_RF_FREQ.
	switch (antSensorType) {
	case 0:
	case 1:
	case 2:
	case 3:
	case 4:
	case 5:
	case 6:
	case 7:
	case 8:
	case 9:
	case 10:
	case 13:
	case 14:
	case 16:
	    return ANT_PLUS_RF_FREQ;
	case 11:
	case 12:
	    return sPioneerAntFrequency;
	}

	Log.assert_(antSensorType);
	return ANT_PLUS_RF_FREQ;
    }

    private static int getPeriod(int antSensorType) {
	// Type 11 yields 5416, the same period createDiscoveryAntPioneer uses, and type 10 yields
	// 8198, as createDiscoveryShim does. An unlisted type such as 15 asserts and falls back to
	// 8192.
	switch (antSensorType) {
	case 0:
	    return 8102;
	case 1:
	case 16:
	    return 8182;
	case 2:
	    return 8118;
	case 3:
	    return 8086;
	case 4:
	    return 16140;
	case 5:
	    return 8134;
	case 6:
	case 7:
	case 8:
	case 14:
	    return 8192;
	case 9:
	    return 65535;
	case 10:
	    return 8198;
	case 11:
	    return 5416;
	case 12:
	    return 5461;
	case 13:
	    return 4084;
	}

	Log.assert_(antSensorType);
	return 8192;
    }

}
