/*
 * Converts component configuration entries between three forms. The first is a wire payload: one
 * byte picks a BCompCfg entry, and a typed value may follow. The second is an immutable
 * BCompCfgPacket holding the decoded entry. The third is a CruxPrefs slot keyed by the entry's
 * code. decodeReqRspV1 and encodeReqRspV1 pick the width and type of each entry's value: uint8,
 * uint16, uint32, float, bool, a length-prefixed string, raw bytes, or a structure handled by
 * BCfgPacketUtils. The two prefs converters map the same entries onto put and get calls. All four
 * switches must agree on the Java type each entry uses.
 */
package com.ralrevio.connector.packets.bolt.cfg;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.bolt.BoltCfg.BBoltTimeInfo;
import com.ralrevio.connector.capabilities.bolt.BoltCfg.BCompCfg;
import com.ralrevio.crux.utility.CruxPrefs;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Holds one decoded entry. Its constructor is private, so instances come only from decodeReqRspV1,
 * and every field is final.
 */
public class BCompCfgPacket extends BCfgPacket {

	private static final String TAG = "BCompCfgPacket";

	private final BCompCfg mBCompCfg;

	/**
	 * Its Java type depends on mBCompCfg, for example Integer, Long, Boolean, Float, String,
	 * byte[], Locale or TimeZone. It is null when the payload ended right after the entry code.
	 */
	private final Object mValue;

	/**
	 * Set only for POWER_FTP, and only when a 32-bit seconds timestamp follows the value; null in
	 * every other case.
	 */
	private final TimeInstant mUpdateTime;

	private BCompCfgPacket(BCompCfg blobCode, Object value, TimeInstant updateTime) {
		super(152);
		mBCompCfg = blobCode;
		mValue = value;
		mUpdateTime = updateTime;
	}

	public BCompCfg getCfgType() {
		return mBCompCfg;
	}

	/**
	 * @return the updateTime or null if unsupported
	 */
	public TimeInstant getUpdateTime() {
		return mUpdateTime;
	}

	/**
	 * @return the value
	 */
	public Object getValue() {
		return mValue;
	}

	@Override
	public String toString() {
		return "BCompCfgPacket [" + mBCompCfg + " " + mValue + " " + mUpdateTime + "]";
	}

	// ///////////////////////////////////////////////////////////////////////
	// V1 COMP CFG CONVERTERS
	// ///////////////////////////////////////////////////////////////////////

	public static BCompCfgPacket decodeReqRspV1(Decoder dec) {
		try {
			// The first byte selects the entry. An unknown code is logged and gives null instead
			// of throwing.
			final int blobId = dec.uint8();
			final BCompCfg blobCfg = BCompCfg.fromCode(blobId);
			if (blobCfg == null) {
				Log.e(TAG, "decodeReqRsp failed to decode", blobId);
				return null;
			}

			// With no bytes after the code, the packet is built with a null value and null update
			// time, so getValue() callers must handle null.
			if (dec.remaining() > 0) {
				Object value = null;
				TimeInstant updateTimeInstant = null;

				switch (blobCfg) {
				case PAIRED_ELEMNT_CFG:
				case AUTO_UPLOAD_MASK:
				case _247_WEEK_SUMMARY:
				case LOCATION:
				case CALIBRATION_RUN:
					// These entries take every remaining byte as an opaque array, so nothing can
					// follow them in the payload.
					value = dec.bytes(dec.remaining());
					break;
				case BOLT_TIME:
					value = BCfgPacketUtils.decodeTime_yyyyMMddHHmmss(dec.stringWithLen());
					break;
				case DOB:
					value = BCfgPacketUtils.decodeTime_yyyyMMdd(dec.stringWithLen());
					break;
				case TIME_FMT:
					value = dec.stringWithLen();
					break;
				case LIFESTYLE:
				case HEIGHT_CM:
				case HR_MAX:
				case HR_RESTING:
				case HR_ZONE_1_CEIL:
				case HR_ZONE_2_CEIL:
				case HR_ZONE_3_CEIL:
				case HR_ZONE_4_CEIL:
				case HR_BURN_RATE:
				case HR_BURST_RATE:
				case PHONE_BATTERY:
				case PWR_ZONE_COUNT:
				case FIRST_DAY_OF_WEEK:
				case GENDER:
					value = dec.uint8();
					break;
				case POWER_FTP:
					value = dec.uint16();
					// The timestamp is optional: a POWER_FTP payload with exactly two value bytes
					// leaves updateTimeInstant null.
					if (dec.remaining() > 0) {
						updateTimeInstant = dec.timeInstantSec32();
					}
					break;
				case PWR_ZONE_1_CEIL:
				case PWR_ZONE_2_CEIL:
				case PWR_ZONE_3_CEIL:
				case PWR_ZONE_4_CEIL:
				case PWR_ZONE_5_CEIL:
				case PWR_ZONE_6_CEIL:
				case PWR_ZONE_7_CEIL:
					value = dec.uint16();
					break;
				case WEIGHT_HG:
					value = dec.uint16();
					break;
				case AUTO_RIVAL_DATA_BROADCAST:
				case METRIC_SPEED_DISTANCE:
				case METRIC_ELEVATION:
				case METRIC_TEMPERATURE:
				case METRIC_WEIGHT:
				case MALE:
				case TODAYS_PLAN_WORLD_TOUR:
					value = dec.bool();
					break;
				case LOCALE:
					value = BCfgPacketUtils.decodeLocale(dec.stringWithLen());
					break;
				case TARGET_DAILY_CALORIES:
				case TARGET_WEEKLY_CALORIES:
				case TARGET_WEEKLY_ACTIVE_TIME:
					value = dec.uint16();
					break;
				case TARGET_WEEKLY_BIKE_DISTANCE:
				case TARGET_DAILY_STEPS:
				case TARGET_WEEKLY_SWIM_DISTANCE:
				case TARGET_WEEKLY_RUN_DISTANCE:
					value = dec.uint32();
					break;
				case SPD_ZONE_1_CEIL:
				case SPD_ZONE_2_CEIL:
				case SPD_ZONE_3_CEIL:
				case SPD_ZONE_4_CEIL:
				case LOCATION_LAT:
				case LOCATION_LON:
					value = dec.float4();
					break;
				case BOLT_TIME_ZONE:
					value = BCfgPacketUtils.getTimeZone(dec.uint16());
					break;
				case BOLT_TIME_INFO:
					value = BCfgPacketUtils.decodeBBoltTimeInfo(dec);
					break;
				}

				// This also catches any entry that has no case in the switch, since value stays
				// null for it, and any helper that returns null.
				if (value == null) {
					Log.e(TAG, "decodeReqRsp failed to decode value");
					return null;
				}

				return new BCompCfgPacket(blobCfg, value, updateTimeInstant);

			} else {
				return new BCompCfgPacket(blobCfg, null, null);
			}
		} catch (Exception ex) {
			Log.e(TAG, "decodeReqRsp Exception", ex);
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Writes a zero byte and then the entry code, then the value in the layout decodeReqRspV1
	 * reads starting at the entry code. For example, HR_MAX with value 180 gives the bytes 0,
	 * HR_MAX's code, 180.
	 */
	public static byte[] encodeReqRspV1(BCompCfg blobCfg, Object value, TimeInstant updateTime) {
		Encoder enc = new Encoder();

		enc.uint8(0);
		enc.uint8(blobCfg.getCode());

		// A null value gives just the two header bytes, which decodeReqRspV1 turns into a packet
		// with a null value.
		if (value == null) {
			return enc.toByteArray();
		}

		// No type check comes before the casts below. Callers must pass Integer for uint8 and
		// uint16 entries, Long for uint32 entries, Float, Boolean, String, byte[], TimeInstant,
		// Locale, TimeZone or BBoltTimeInfo as each case expects, or a ClassCastException is
		// thrown.
		switch (blobCfg) {
		case PAIRED_ELEMNT_CFG:
		case AUTO_UPLOAD_MASK:
		case _247_WEEK_SUMMARY:
		case LOCATION:
		case CALIBRATION_RUN:
			enc.bytes((byte[]) value);
			break;
		case BOLT_TIME:
			BCfgPacketUtils.encodeTime_yyyyMMddHHmmss(enc, (TimeInstant) value);
			break;
		case DOB:
			BCfgPacketUtils.encodeTime_yyyyMMdd(enc, (TimeInstant) value);
			break;
		case TIME_FMT:
			enc.stringWithLen((String) value);
			break;
		case HEIGHT_CM:
		case LIFESTYLE:
		case HR_MAX:
		case HR_RESTING:
		case HR_ZONE_1_CEIL:
		case HR_ZONE_2_CEIL:
		case HR_ZONE_3_CEIL:
		case HR_ZONE_4_CEIL:
		case HR_BURN_RATE:
		case HR_BURST_RATE:
		case PHONE_BATTERY:
		case PWR_ZONE_COUNT:
		case FIRST_DAY_OF_WEEK:
		case GENDER:
			enc.uint8((Integer) value);
			break;
		case POWER_FTP:
			enc.uint16((Integer) value);
			// The update time is written only when one is given, which matches the optional read
			// in decodeReqRspV1.
			if (updateTime != null) {
				enc.timeInstantSec32(updateTime);
			}
			break;
		case PWR_ZONE_1_CEIL:
		case PWR_ZONE_2_CEIL:
		case PWR_ZONE_3_CEIL:
		case PWR_ZONE_4_CEIL:
		case PWR_ZONE_5_CEIL:
		case PWR_ZONE_6_CEIL:
		case PWR_ZONE_7_CEIL:
			enc.uint16((Integer) value);
			break;
		case WEIGHT_HG:
			enc.uint16((Integer) value);
			break;
		case AUTO_RIVAL_DATA_BROADCAST:
		case METRIC_SPEED_DISTANCE:
		case METRIC_ELEVATION:
		case METRIC_TEMPERATURE:
		case METRIC_WEIGHT:
		case MALE:
		case TODAYS_PLAN_WORLD_TOUR:
			enc.bool((Boolean) value);
			break;
		case LOCALE:
			BCfgPacketUtils.encodeLocale(enc, (Locale) value);
			break;
		case TARGET_DAILY_CALORIES:
		case TARGET_WEEKLY_CALORIES:
		case TARGET_WEEKLY_ACTIVE_TIME:
			enc.uint16((Integer) value);
			break;
		case TARGET_WEEKLY_BIKE_DISTANCE:
		case TARGET_DAILY_STEPS:
		case TARGET_WEEKLY_SWIM_DISTANCE:
		case TARGET_WEEKLY_RUN_DISTANCE:
			enc.uint32((Long) value);
			break;
		case SPD_ZONE_1_CEIL:
		case SPD_ZONE_2_CEIL:
		case SPD_ZONE_3_CEIL:
		case SPD_ZONE_4_CEIL:
		case LOCATION_LAT:
		case LOCATION_LON:
			enc.float4((Float) value);
			break;
		case BOLT_TIME_ZONE:
			// A time zone is sent as a 16-bit index that BCfgPacketUtils maps in both directions,
			// not as a zone id string.
			enc.uint16(BCfgPacketUtils.getTimeZoneIndex((TimeZone) value));
			break;
		case BOLT_TIME_INFO:
			BCfgPacketUtils.encodeBBoltTimeInfo(enc, (BBoltTimeInfo) value);
			break;
		}
		return enc.toByteArray();
	}

	// //////////////////////////////////////////////////////////////////////
	// CRUXPREFS CONVERTERS
	// //////////////////////////////////////////////////////////////////////

	public static void encodeToCruxPrefs(CruxPrefs prefs, BCompCfg blobId, Object value) {
		// The wire code doubles as the prefs key, so each entry has exactly one slot. Entries with
		// no case here reach the assertion in the default branch. The value must have the same
		// Java type as in encodeReqRspV1.
		final int prefKey = blobId.getCode();
		switch (blobId) {
		case PAIRED_ELEMNT_CFG:
		case AUTO_UPLOAD_MASK:
		case _247_WEEK_SUMMARY:
		case LOCATION:
		case CALIBRATION_RUN:
			prefs.putBytes(prefKey, (byte[]) value);
			break;
		case BOLT_TIME:
			// Time values are stored as formatted strings, not as numbers, so decodeFromCruxPrefs
			// parses them back with the matching decode helper.
			prefs.putStr(prefKey, BCfgPacketUtils.encodeTime_yyyyMMddHHmmss((TimeInstant) value));
			break;
		case DOB:
			prefs.putStr(prefKey, BCfgPacketUtils.encodeTime_yyyyMMdd((TimeInstant) value));
			break;
		case HEIGHT_CM:
		case LIFESTYLE:
		case HR_MAX:
		case HR_RESTING:
		case HR_ZONE_1_CEIL:
		case HR_ZONE_2_CEIL:
		case HR_ZONE_3_CEIL:
		case HR_ZONE_4_CEIL:
		case HR_BURN_RATE:
		case HR_BURST_RATE:
		case PHONE_BATTERY:
		case PWR_ZONE_COUNT:
		case FIRST_DAY_OF_WEEK:
		case GENDER:
			prefs.putInt8(prefKey, (Integer) value);
			break;
		case TIME_FMT:
			prefs.putStr(prefKey, (String) value);
			break;
		case BOLT_TIME_ZONE:
			prefs.putInt16(prefKey, BCfgPacketUtils.getTimeZoneIndex((TimeZone) value));
			break;
		// Stored as the same bytes the wire encoder writes, so decodeFromCruxPrefs can rebuild the
		// value through decodeBBoltTimeInfo.
		case BOLT_TIME_INFO:
			Encoder enc = new Encoder();
			BCfgPacketUtils.encodeBBoltTimeInfo(enc, (BBoltTimeInfo) value);
			prefs.putBytes(prefKey, enc.toByteArray());
			break;
		case SPD_ZONE_1_CEIL:
		case SPD_ZONE_2_CEIL:
		case SPD_ZONE_3_CEIL:
		case SPD_ZONE_4_CEIL:
			prefs.putFloat(prefKey, (Float) value);
			break;
		// Only the POWER_FTP value is kept here; its update time is not stored.
		case POWER_FTP:
		case PWR_ZONE_1_CEIL:
		case PWR_ZONE_2_CEIL:
		case PWR_ZONE_3_CEIL:
		case PWR_ZONE_4_CEIL:
		case PWR_ZONE_5_CEIL:
		case PWR_ZONE_6_CEIL:
		case PWR_ZONE_7_CEIL:
		case WEIGHT_HG:
			prefs.putInt16(prefKey, (Integer) value);
			break;
		case AUTO_RIVAL_DATA_BROADCAST:
		case METRIC_SPEED_DISTANCE:
		case METRIC_ELEVATION:
		case METRIC_TEMPERATURE:
		case METRIC_WEIGHT:
		case MALE:
		case TODAYS_PLAN_WORLD_TOUR:
			prefs.putBool(prefKey, (Boolean) value);
			break;
		case LOCALE:
			prefs.putStr(prefKey, BCfgPacketUtils.encodeLocale((Locale) value));
			break;
		case TARGET_DAILY_CALORIES:
		case TARGET_WEEKLY_CALORIES:
		case TARGET_WEEKLY_ACTIVE_TIME:
			prefs.putInt16(prefKey, (Integer) value);
			break;
		case TARGET_WEEKLY_BIKE_DISTANCE:
		case TARGET_DAILY_STEPS:
		case TARGET_WEEKLY_SWIM_DISTANCE:
		case TARGET_WEEKLY_RUN_DISTANCE:
			// Written with putInt32, but decodeFromCruxPrefs reads it back with getUint32.
			prefs.putInt32(prefKey, (Long) value);
			break;
		case LOCATION_LAT:
		case LOCATION_LON:
			prefs.putFloat(prefKey, (Float) value);
			break;
		default:
			Log.assert_(blobId);
			break;
		}
	}

	/**
	 * Reverses encodeToCruxPrefs entry by entry. String, time, time-zone and BBoltTimeInfo entries
	 * return null when no string, number or bytes are stored. Entries read with a default, such as
	 * floats, bools and LIFESTYLE, never pass null into a decode helper.
	 */
	public static Object decodeFromCruxPrefs(CruxPrefs prefs, BCompCfg blobId) {
		final int prefKey = blobId.getCode();
		switch (blobId) {
		case PAIRED_ELEMNT_CFG:
		case AUTO_UPLOAD_MASK:
		case _247_WEEK_SUMMARY:
		case LOCATION:
		case CALIBRATION_RUN:
			return prefs.getBytes(prefKey);
		case BOLT_TIME:
			String str = prefs.getStr(prefKey);
			return (str == null) ? null : BCfgPacketUtils.decodeTime_yyyyMMddHHmmss(str);
		case DOB:
			str = prefs.getStr(prefKey);
			return (str == null) ? null : BCfgPacketUtils.decodeTime_yyyyMMdd(str);
		case LIFESTYLE:
			// Only LIFESTYLE passes a default, 65535. That is above 255, so it cannot equal any
			// stored uint8 value.
			return prefs.getUint8(prefKey, 65535);
		case HEIGHT_CM:
		case HR_MAX:
		case HR_RESTING:
		case HR_ZONE_1_CEIL:
		case HR_ZONE_2_CEIL:
		case HR_ZONE_3_CEIL:
		case HR_ZONE_4_CEIL:
		case HR_BURN_RATE:
		case HR_BURST_RATE:
		case PHONE_BATTERY:
		case PWR_ZONE_COUNT:
		case FIRST_DAY_OF_WEEK:
		case GENDER:
			return prefs.getUint8(prefKey);
		case TIME_FMT:
			return prefs.getStr(prefKey);
		case BOLT_TIME_ZONE:
			Integer val = prefs.getUint16(prefKey);
			return (val == null) ? null : BCfgPacketUtils.getTimeZone(val);
		case BOLT_TIME_INFO:
			byte[] bytes = prefs.getBytes(prefKey);
			return (bytes == null) ? null : BCfgPacketUtils.decodeBBoltTimeInfo(new Decoder(bytes));
		case SPD_ZONE_1_CEIL:
		case SPD_ZONE_2_CEIL:
		case SPD_ZONE_3_CEIL:
		case SPD_ZONE_4_CEIL:
			// Unset speed zone ceilings read as 0f.
			return prefs.getFloat(prefKey, 0f);
		case POWER_FTP:
		case PWR_ZONE_1_CEIL:
		case PWR_ZONE_2_CEIL:
		case PWR_ZONE_3_CEIL:
		case PWR_ZONE_4_CEIL:
		case PWR_ZONE_5_CEIL:
		case PWR_ZONE_6_CEIL:
		case PWR_ZONE_7_CEIL:
		case WEIGHT_HG:
		case TARGET_DAILY_CALORIES:
		case TARGET_WEEKLY_CALORIES:
		case TARGET_WEEKLY_ACTIVE_TIME:
			return prefs.getUint16(prefKey);
		case AUTO_RIVAL_DATA_BROADCAST:
		case METRIC_SPEED_DISTANCE:
		case METRIC_ELEVATION:
		case METRIC_TEMPERATURE:
		case METRIC_WEIGHT:
		case MALE:
		case TODAYS_PLAN_WORLD_TOUR:
			// Unset flags read as false.
			return prefs.getBool(prefKey, false);
		case LOCALE:
			str = prefs.getStr(prefKey);
			return (str == null) ? null : BCfgPacketUtils.decodeLocale(str);
		case TARGET_WEEKLY_BIKE_DISTANCE:
		case TARGET_DAILY_STEPS:
		case TARGET_WEEKLY_SWIM_DISTANCE:
		case TARGET_WEEKLY_RUN_DISTANCE:
			return prefs.getUint32(prefKey);
		case LOCATION_LAT:
		case LOCATION_LON:
			// An unset coordinate reads as Float.MAX_VALUE rather than 0.
			return prefs.getFloat(prefKey, Float.MAX_VALUE);
		default:
			Log.assert_(blobId);
			return null;
		}
	}
}
