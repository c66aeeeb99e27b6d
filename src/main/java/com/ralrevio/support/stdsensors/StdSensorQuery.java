/*
 * Holds sensor filter criteria that are built up by chained setter calls. It tests sensors or
 * connection parameters against those criteria, and writes or reads them in a versioned binary
 * layout. Each setter only adds to a set or overwrites one field, then returns the same instance,
 * so calls can be chained in any order. Both passes methods read the same fields, skip any check
 * whose field is empty, unset or at its default, and return false at the first failing check.
 * encode always writes format 5 with every field, while decode accepts formats 0 to 5 and reads
 * later fields only when the version is high enough.
 */
package com.ralrevio.support.stdsensors;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encode;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.util.Convert;
import com.ralrevio.connector.HardwareConnectorTypes.NetworkType;
import com.ralrevio.connector.HardwareConnectorTypes.SensorType;
import com.ralrevio.connector.conn.connections.params.BTLEConnectionParams;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.connections.params.ProductType;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

/**
 * A query for standard sensors.
 */
public class StdSensorQuery {
	
	/**
	 * Bounds of a signed 16-bit value. As RSSI limits they mean no lower or upper bound, and
	 * passes and toString skip a limit still equal to its default.
	 */
	private static final int RSSI_MAX = 32767;
	private static final int RSSI_MIN = -32768;
    private static final String TAG = "StdSensorQuery";
    
	/**
	 * Each flag is false until its setter turns it on; no method in this class turns one off
	 * again.
	 */
	private boolean onlyConnected;
	private boolean onlyAvailable;
	private boolean onlyPairedToDefaultProfile;
	private boolean onlyNewlyDiscovered;
	private boolean onlyRequested;
	/**
	 * Three-state: null leaves trainers unfiltered, true keeps only trainers and false drops them.
	 * encode writes these as 0, 1 and 2.
	 */
	private Boolean trainers;
	private boolean isPairedToAny;
	
	/**
	 * An empty allow set places no limit on that type, while a non-empty one admits only its
	 * members. EnumSet iterates in enum order, which fixes the order in which encode writes the
	 * codes.
	 */
	private final Set<ProductType> allowedProductTypes = EnumSet.noneOf(ProductType.class);
	private final Set<SensorType> allowedSensorTypes = EnumSet.noneOf(SensorType.class);
	private final Set<NetworkType> allowedNetworkTypes = EnumSet.noneOf(NetworkType.class);
	
	/**
	 * Profile ids a sensor must be paired to, where any one is enough. HashSet drops duplicates,
	 * so encode writes each id once.
	 */
	private final Set<Integer> onlyPairedToProfiles = new HashSet<Integer>(); 
	
	/**
	 * Denied types are checked after the allowed ones, so a type present in both sets is rejected.
	 */
	private final Set<ProductType> deniedProductTypes = EnumSet.noneOf(ProductType.class);
	private final Set<SensorType> deniedSensorTypes = EnumSet.noneOf(SensorType.class);
	
	/**
	 * The bounds start at the full sint16 range, which passes treats as no RSSI filter.
	 */
	private int onlyRssi_gte = RSSI_MIN;
	private int onlyRssi_lte = RSSI_MAX;
	
	/**
	 * An empty string disables each string filter and -1 disables the ANT+ number filter; passes
	 * tests isEmpty or -1 before comparing.
	 */
	private String nameEquals = "";
	private String nameContains = "";
	
	private String btAddressEquals = "";
	private int antDeviceNumberEquals = -1;

	/**
	 * Add spec to the list of allowed sensors.
	 * @param products
	 * @return this
	 */
	public StdSensorQuery allow(ProductType...  products) {
		Collections.addAll(allowedProductTypes, products);
		return this;
	}
	
	/**
	 * Add spec to the list of allowed sensors.
	 * @param sensors
	 * @return this
	 */
	public StdSensorQuery allow(SensorType... sensors) {
		Collections.addAll(allowedSensorTypes, sensors);
		return this;
	}
	
	/**
	 * Add spec to the list of allowed sensors.
	 * @param networks
	 * @return this
	 */
	public StdSensorQuery allow(NetworkType... networks) {
		Collections.addAll(allowedNetworkTypes, networks);
		return this;
	}
	
	/**
	 * Restrict sensors to those with the specified ANT+ Device Number.
	 * @param antDeviceNumberEquals
	 * @return this
	 */
	public StdSensorQuery antDeviceNumberEquals(int antDeviceNumberEquals) {
		this.antDeviceNumberEquals = antDeviceNumberEquals;
		return this;
	}
	
	/**
	 * Restrict sensors to those with the specified bluetooth address.
	 * @param btAddressEquals
	 * @return this
	 */
	public StdSensorQuery btAddressEquals(String btAddressEquals) {
		this.btAddressEquals = btAddressEquals;
		return this;
	}
	
	/**
	 * Add spec to the list of denied sensors.
	 * @param products
	 * @return this
	 */
	public StdSensorQuery deny(ProductType... products) {
		Collections.addAll(deniedProductTypes, products);
		return this;
	}
	
	/**
	 * Add spec to the list of denied sensors.
	 * @param sensors
	 * @return this
	 */
	public StdSensorQuery deny(SensorType... sensors) {
		Collections.addAll(deniedSensorTypes, sensors);
		return this;
	}
	
	/**
	 * Encodes this to the encoder.
	 * @param encoder
	 */
	public void encode(Encoder encoder) {
		// Always writes format 5, so a query decoded from an older format is re-encoded with each
		// later field at its default.
		encoder.format(5);
		
		// The order must match flags[0..5] in decode(). The two trailing false slots are
		// padding.
		encoder.flags(onlyConnected, 
				onlyAvailable, 
				onlyPairedToDefaultProfile, 
				onlyNewlyDiscovered, 
				onlyRequested, 
				isPairedToAny,
				false,
				false); // flags
		
		// null maps to 0, true to 1 and false to 2. decode reverses this and treats any other byte
		// as unset.
		if (trainers != null) {
			encoder.uint8(trainers ? 1 : 2);
		} else {
			encoder.uint8(0);
		}
		
		// The setters accept any int, so the bounds go through Encode.latch_sint16 before being
		// written as signed 16-bit values.
		encoder.sint16(Encode.latch_sint16(onlyRssi_gte));
		encoder.sint16(Encode.latch_sint16(onlyRssi_lte));
		
		// Each list is a uint16 count followed by that many uint16 codes, and decode reads the
		// lists back in this same order.
		encoder.uint16(allowedProductTypes.size());
		for (ProductType product : allowedProductTypes) {
			encoder.uint16(product.getCode());
		}
		
		encoder.uint16(allowedSensorTypes.size());
		for (SensorType sensor : allowedSensorTypes) {
			encoder.uint16(sensor.getCode());
		}
		
		encoder.uint16(allowedNetworkTypes.size());
		for (NetworkType network : allowedNetworkTypes) {
			encoder.uint16(network.getCode());
		}
		
		encoder.stringWithNull(nameEquals);
		encoder.stringWithNull(nameContains);
		
		encoder.stringWithNull(btAddressEquals);
		// The ANT+ number travels as text, and a negative value is written as an empty string.
		encoder.stringWithNull(antDeviceNumberEquals >= 0 ? ""+antDeviceNumberEquals : ""); 
		
		// The profile ids and the two deny lists come last, matching the version 3, 4 and 5 blocks
		// in decode.
		encoder.uint16(onlyPairedToProfiles.size());
		for (Integer profileType : onlyPairedToProfiles) {
			encoder.uint16(profileType);
		}
		
		encoder.uint16(deniedProductTypes.size());
		for (ProductType product : deniedProductTypes) {
			encoder.uint16(product.getCode());
		}
		
		encoder.uint16(deniedSensorTypes.size());
		for (SensorType sensor : deniedSensorTypes) {
			encoder.uint16(sensor.getCode());
		}
	}
	
	/**
	 * @return the btAddressEquals
	 */
	public String getBtAddressEquals() {
		return btAddressEquals;
	}
	
	/**
	 * @return the nameEquals
	 */
	public String getNameEquals() {
		return nameEquals;
	}

	/**
	 * Match sensors which are paired to any profile. 
	 * @return this
	 */
	public StdSensorQuery isPairedToAny() {
		this.isPairedToAny = true;
		return this;
	}

	/**
	 * Restrict sensors to those with name containing the specified name.
	 * @param nameContains
	 * @return this
	 */
	public StdSensorQuery nameContains(String nameContains) {
		this.nameContains = nameContains;
		return this;
	}
	
	/**
	 * Restrict sensors to those with the specified name.
	 * @param nameEquals
	 * @return this
	 */
	public StdSensorQuery nameEquals(String nameEquals) {
		this.nameEquals = nameEquals;
		return this;
	}

	/**
	 * Exclude all trainers and kickrs.
	 * @return this
	 */
	public StdSensorQuery noTrainers() {
		this.trainers = false;
		return this;
	}

	/**
	 * Add spec to the list of allowed sensors.
	 * @param products
	 * @return this
	 */
	public StdSensorQuery only(ProductType...  products) {
		// only adds to the allowed set, just as allow does; it does not replace entries added
		// earlier.
		allow(products);
		return this;
	}

	/**
	 * Add spec to the list of allowed sensors.
	 * @param sensors
	 * @return this
	 */
	public StdSensorQuery only(SensorType... sensors) {
		allow(sensors);
		return this;
	}

	/**
	 * Add spec to the list of allowed sensors.
	 * @param networks
	 * @return this
	 */
	public StdSensorQuery only(NetworkType... networks) {
		allow(networks);
		return this;
	}

	/**
	 * Match sensors that are available.
	 * @return this
	 */
	public StdSensorQuery onlyAvailable() {
		onlyAvailable = true;
		return this;
	}

	/**
	 * Match sensors that are connected.
	 * @return this
	 */
	public StdSensorQuery onlyConnected() {
		onlyConnected = true;
		return this;
	}

	/**
	 * Match sensors which have just been discovered (not already connected or paired) 
	 * @return this
	 */
	public StdSensorQuery onlyNewlyDiscovered() {
		this.onlyNewlyDiscovered = true;
		return this;
	}

	/**
	 * Match sensors which are paired to the default profile. 
	 * @return this
	 */
	public StdSensorQuery onlyPairedToDefaultProfile() {
		this.onlyPairedToDefaultProfile = true;
		return this;
	}

	/**
	 * Match sensors where isPairedTo any one of the specified profiles. 
	 * @param profileTypes
	 * @return this
	 */
	public StdSensorQuery onlyPairedToProfiles(Integer...profileTypes) {
		Collections.addAll(onlyPairedToProfiles, profileTypes);
		return this;
	}

	/**
	 * Match sensors which have been requested. 
	 * @return this
	 */
	public StdSensorQuery onlyRequested() {
		this.onlyRequested = true;
		return this;
	}
	
	/**
	 * Match sensors where Rssi >= this value.
	 * @param onlyRssi_gte
	 * @return this
	 */
	public StdSensorQuery onlyRssi_gte(int onlyRssi_gte) {
		this.onlyRssi_gte = onlyRssi_gte;
		return this;
	}

	/**
	 * Match sensors where Rssi <= this value.
	 * @param onlyRssi_lte
	 * @return this
	 */
	public StdSensorQuery onlyRssi_lte(int onlyRssi_lte) {
		this.onlyRssi_lte = onlyRssi_lte;
		return this;
	}

	/**
	 * Match only trainers and kickrs.
	 * @return this
	 */
	public StdSensorQuery onlyTrainers() {
		this.trainers = true;
		return this;
	}

	/**
	 * @return true if connection params passes this query.
	 */
	public boolean passes(ConnectionParams connectionParams) {
		// Applies only the trainer, type, network, name, Bluetooth address and ANT+ checks. The
		// connection and pairing flags, RSSI bounds and profile set are not consulted here.
		final ProductType productType = connectionParams.getProductType();
		final SensorType sensorType = connectionParams.getSensorType();
		
		if (trainers != null) {
			// Here a product counts as a trainer when isKickr(true) or isTrainer is true. Example:
			// with trainers=false, a product with isTrainer true gives true != false, so it is
			// rejected.
			boolean isTrainer = productType.isKickr(true) || productType.isTrainer(); 
			if (trainers != isTrainer) {
				return false;
			}
		}
		
		if (allowedProductTypes.size() > 0) {
			if (!allowedProductTypes.contains(productType)) {
				return false;
			}
		}
		
		if (deniedProductTypes.size() > 0) {
			if (deniedProductTypes.contains(productType)) {
				return false;
			}
		}
		
		if (allowedSensorTypes.size() > 0) {
			if (!allowedSensorTypes.contains(sensorType)) {
				return false;
			}
		}
		
		if (deniedSensorTypes.size() > 0) {
			if (deniedSensorTypes.contains(sensorType)) {
				return false;
			}
		}
		
		if (allowedNetworkTypes.size() > 0) {
			// A single params object has one network type, so it must itself be in the allowed
			// set.
			if (!allowedNetworkTypes.contains(connectionParams.getNetworkType())) {
				return false;
			}
		}
		
		final String connectionParamsName = connectionParams.getName();
		
		// Both name filters call equals or contains on the params name, so that name must be
		// non-null whenever either filter is set.
		if (!nameEquals.isEmpty() && !connectionParamsName.equals(nameEquals)) {
			return false;
		}
		
		if (!nameContains.isEmpty() && !connectionParamsName.contains(nameContains)) {
			return false;
		}
		
		// The address filter applies only to BTLE params; any other params type passes this check
		// whatever its address.
		if (!btAddressEquals.isEmpty() && (connectionParams instanceof BTLEConnectionParams)) {
			final BTLEConnectionParams btleConnectionParams = (BTLEConnectionParams)connectionParams;
			if (!btleConnectionParams.getBluetoothDevice().getBtAddress().equals(btAddressEquals)) {
				return false;
			}
		}
		
		// A params object reporting antId -1 passes even when a number is required, and only a
		// different known number rejects it. Example: with filter 12345, antId -1 passes and antId
		// 54321 fails.
		if (antDeviceNumberEquals != -1) {
			int antDeviceNumber = connectionParams.getAntId();
			if (antDeviceNumber != -1) {
				if (antDeviceNumberEquals != antDeviceNumber) {
					return false;
				}
			}
		}
		
		return true;
	}

	/**
	 * @return true if sensor passes this query.
	 */
	public boolean passes(StdSensor sensor) {
		// Runs the state checks first (newly discovered, connected, available, paired, requested).
		// It then applies the type, network, RSSI, name, address, ANT+ and profile filters,
		// returning false at the first failure.
		StdSensorProfileManager profileManager = StdSensorProfileManager.get();
		
		// 65535 is the default profile
		if (onlyNewlyDiscovered) {
			// A sensor fails this check if it is paired to the default profile, is connected, or
			// is not available.
			if (profileManager.isPaired(sensor, 65535) ||
					sensor.isConnected() ||
					!sensor.isAvailable()) {
				return false;
			}
		}
		
		if (onlyConnected) {
			if (!sensor.isConnected()) {
				return false;
			}
		}
		
		if (onlyAvailable) {
			if (!sensor.isAvailable()) {
				return false;
			}
		}
		
		if (isPairedToAny) {
			if (!profileManager.isPairedToAny(sensor)) {
				return false;
			}
		}
		
		if (onlyPairedToDefaultProfile) {
			if (!profileManager.isPaired(sensor, 65535)) {
				return false;
			}
		}
		
		if (onlyRequested) {
			if (!sensor.isRequested()) {
				return false;
			}
		}
		
		final ProductType productType = sensor.getProductType();
		final SensorType sensorType = sensor.getSensorType();
		
		if (trainers != null) {
			// Only isTrainer decides trainer status for a sensor.
			boolean isTrainer = productType.isTrainer();
			if (trainers != isTrainer) {
				return false;
			}
		}
		
		if (allowedProductTypes.size() > 0) {
			if (!allowedProductTypes.contains(productType)) {
				return false;
			}
		}
		
		if (deniedProductTypes.size() > 0) {
			if (deniedProductTypes.contains(productType)) {
				return false;
			}
		}
		
		if (allowedSensorTypes.size() > 0) {
			if (!allowedSensorTypes.contains(sensorType)) {
				return false;
			}
		}
		
		if (deniedSensorTypes.size() > 0) {
			if (deniedSensorTypes.contains(sensorType)) {
				return false;
			}
		}
		
		if (allowedNetworkTypes.size() > 0) {
			// Every connection params of the sensor must use an allowed network, so one disallowed
			// network rejects the sensor. A sensor with no params passes this check.
			for (ConnectionParams connectionParams : sensor.getConnectionParamsSet().getConnectionParams()) {
				if (!allowedNetworkTypes.contains(connectionParams.getNetworkType())) {
					return false;
				}
			}
		}
		
		// Integer.MIN_VALUE is passed as the fallback. When it comes back, both RSSI checks below
		// are skipped and the sensor passes them.
		int rssi = sensor.getRssi(Integer.MIN_VALUE);
		
		// Example: with onlyRssi_gte(-70), rssi -75 fails because -75 < -70, while rssi -60
		// passes. A bound left at RSSI_MIN is not checked at all.
		if (rssi != Integer.MIN_VALUE && onlyRssi_gte != RSSI_MIN) {
			if (rssi < onlyRssi_gte) {
				return false;
			}
		}
		
		if (rssi != Integer.MIN_VALUE && onlyRssi_lte != RSSI_MAX) {
			if (rssi > onlyRssi_lte) {
				return false;
			}
		}
		
		final String name = sensor.getName();
		
		if (!nameEquals.isEmpty() && !name.equals(nameEquals)) {
			return false;
		}
		
		if (!nameContains.isEmpty() && !name.contains(nameContains)) {
			return false;
		}
		
		if (!btAddressEquals.isEmpty()) {
			// The address and ANT+ checks ask the sensor's whole connection params set, instead of
			// casting a single params object.
			if (!sensor.getConnectionParamsSet().containsBtAddress(btAddressEquals)) {
				return false;
			}
		}
		
		if (antDeviceNumberEquals != -1) {
			if (!sensor.getConnectionParamsSet().containsAntId(antDeviceNumberEquals)) {
				return false;
			}
		}
		
		// A pairing to any one listed profile is enough, and the loop stops at the first match. An
		// empty set skips the check.
		if (onlyPairedToProfiles.size() > 0) {
			boolean match = false;
			for (Integer profileType : onlyPairedToProfiles) {
				if (StdSensorProfileManager.get().isPaired(sensor, profileType)) {
					match = true;
					break;
				}
			}
			if (!match) {
				return false;
			}
		}
		
		return true;
	}

	@Override
	public String toString() {
		// Appends only the criteria that differ from their defaults. onlyRequested, isPairedToAny
		// and the profile id set are never printed.
		StringBuilder sb = new StringBuilder();
		sb.append("StdSensorQuery [");
		
		if (!allowedProductTypes.isEmpty()) {
			sb.append(" AllowedProductTypes=").append(ToString.obj(allowedProductTypes));
		}
		
		if (!deniedProductTypes.isEmpty()) {
			sb.append(" DeniedProductTypes=").append(ToString.obj(deniedProductTypes));
		}
		
		if (!allowedSensorTypes.isEmpty()) {
			sb.append(" AllowedSensorTypes=").append(ToString.obj(allowedSensorTypes));
		}
		
		if (!deniedSensorTypes.isEmpty()) {
			sb.append(" DeniedSensorTypes=").append(ToString.obj(deniedSensorTypes));
		}
		
		if (!allowedNetworkTypes.isEmpty()) {
			sb.append(" AllowedNetworkTypes=").append(ToString.obj(allowedNetworkTypes));
		}
		
		if (onlyConnected) {
			sb.append(" onlyConnected");
		}
		
		if (onlyAvailable) {
			sb.append(" onlyAvailable");
		}
		
		if (onlyPairedToDefaultProfile) {
			sb.append(" onlyPairedToDefaultProfile");
		}
		
		if (onlyNewlyDiscovered) {
			sb.append(" onlyNewlyDiscovered");
		}
		
		if (trainers != null) {
			sb.append(trainers ? "onlyTrainers" : "excludeTrainers");
		}
		
		if (onlyRssi_gte != RSSI_MIN) {
			sb.append(" onlyRssi_gte=").append(onlyRssi_gte);
		}
		
		if (onlyRssi_lte != RSSI_MAX) {
			sb.append(" onlyRssi_lte=").append(onlyRssi_lte);
		}
		
		if (!nameEquals.isEmpty()) {
			sb.append(" name=").append(nameEquals);
		}
		
		if (!nameContains.isEmpty()) {
			sb.append(" nameContains=").append(nameContains);
		}
		
		if (!btAddressEquals.isEmpty()) {
			sb.append(" btle=").append(btAddressEquals);
		}
		
		if (antDeviceNumberEquals != -1) {
			sb.append(" antId=").append(antDeviceNumberEquals);
		}
		
		sb.append(']');
		return sb.toString();
	}
	
	/**
	 * Decode a StdSensorQuery from the decoder.
	 */
	public static StdSensorQuery decode(Decoder decoder) {
		// Any exception while reading is logged and turns into a null result rather than a partial
		// query. This includes a flags array shorter than six entries.
		try {
			StdSensorQuery query = new StdSensorQuery();
			
			// The value returned here gates the later blocks, so data in an older format leaves
			// those fields at their defaults.
			final int version = decoder.format(0, 1, 2, 3, 4, 5);
			
			boolean[] flags = decoder.flags();
			// Flags past index 5 are ignored.
			if (flags[0]) query.onlyConnected();
			if (flags[1]) query.onlyAvailable();
			if (flags[2]) query.onlyPairedToDefaultProfile();
			if (flags[3]) query.onlyNewlyDiscovered();
			if (flags[4]) query.onlyRequested();
			if (flags[5]) query.isPairedToAny();
			
			// 1 selects onlyTrainers, 2 selects noTrainers, and any other value leaves trainers
			// null.
			final int trainers = decoder.uint8();
			if (trainers == 1) {
				query.onlyTrainers();
			} else if (trainers == 2) {
				query.noTrainers();
			}
			
			// The RSSI bounds are read unconditionally, so even format 0 carries them.
			query.onlyRssi_gte(decoder.sint16());
			query.onlyRssi_lte(decoder.sint16());
			
			final int productTypeCt = decoder.uint16();
			for (int i = 0; i < productTypeCt; i++) {
				final int productTypeCode = decoder.uint16();
				// Unknown codes are logged and skipped. The read position stays aligned because
				// each code is read before it is checked.
				final ProductType productType = ProductType.fromCode(productTypeCode);
				if (productType != null) {
					query.allow(productType);
				} else {
					Log.e(TAG, "decode invalid productTypeCode", productTypeCode);
				}
			}
			
			final int sensorTypeCt = decoder.uint16();
			for (int i = 0; i < sensorTypeCt; i++) {
				final int sensorTypeCode = decoder.uint16();
				final SensorType sensorType = SensorType.fromCode(sensorTypeCode);
				if (sensorType != null) {
					query.allow(sensorType);
				} else {
					Log.e(TAG, "decode invalid sensorTypeCode", sensorTypeCode);
				}
			}
			
			final int networkTypeCt = decoder.uint16();
			for (int i = 0; i < networkTypeCt; i++) {
				final int networkTypeCode = decoder.uint16();
				final NetworkType networkType = NetworkType.fromCode(networkTypeCode);
				if (networkType != null) {
					query.allow(networkType);
				} else {
					Log.e(TAG, "decode invalid networkTypeCode", networkTypeCode);
				}
			}
			
			// Format 0 ends with nameEquals, and each later version appends one block in the order
			// encode writes them.
			final String nameEquals = decoder.stringWithNull();
			query.nameEquals(nameEquals);
			
			if (version >= 1) {
				final String nameContains = decoder.stringWithNull();
				query.nameContains(nameContains);
			}
			
			if (version >= 2) {
				query.btAddressEquals(decoder.stringWithNull());
				// When Convert.toInt yields null, the ANT+ filter keeps its default -1.
				final Integer antDeviceNumber = Convert.toInt(decoder.stringWithNull());
				if (antDeviceNumber != null) {
					query.antDeviceNumberEquals(antDeviceNumber);
				}
			}
			
			if (version >= 3) {
				final int profileTypeCt = decoder.uint16();
				for (int i = 0; i < profileTypeCt; i++) {
					final int profileTypeCode = decoder.uint16();
					// Profile ids are not validated; each uint16 is added as read.
					query.onlyPairedToProfiles(profileTypeCode);
				}
			}
			
			if (version >= 4) {
				final int deniedProductTypeCt = decoder.uint16();
				for (int i = 0; i < deniedProductTypeCt; i++) {
					final int productTypeCode = decoder.uint16();
					final ProductType productType = ProductType.fromCode(productTypeCode);
					if (productType != null) {
						query.deny(productType);
					} else {
						Log.e(TAG, "decode invalid productTypeCode", productTypeCode);
					}
				}
			}
			
			if (version >= 5) {
				final int deniedSensorTypeCt = decoder.uint16();
				for (int i = 0; i < deniedSensorTypeCt; i++) {
					final int sensorTypeCode = decoder.uint16();
					final SensorType sensorType = SensorType.fromCode(sensorTypeCode);
					if (sensorType != null) {
						query.deny(sensorType);
					} else {
						Log.e(TAG, "decode invalid sensorTypeCode", sensorTypeCode);
					}
				}
			}
			
			return query;
		} catch (Exception e) {
			Log.e(TAG, "decode Exception", e);
			e.printStackTrace();
			return null;
		}
	}
}
