/*
 * Groups five sets of int constants for a trainer control protocol: packet types, opcodes, a
 * feature list, response codes and calibration types. The outer class has no fields or methods and
 * serves only as a namespace. Each nested class pairs its constants with a source-only marker
 * annotation. The packet-type and opcode groups use separate numberings, so a packet type and an
 * opcode with the same name generally differ, and the two must not be swapped.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxCodecBtleCpmWahooCp {

  public static class CruxCodecBtleCpmWahooCpPacketType {
    /**
     * UNKNOWN is 255, declared first but outside the contiguous 0 to 51 run of the other packet
     * types, so a bounds check on 0..51 rejects it.
     */
    public static final int UNKNOWN = 255;
    /**
     * Values 0 to 22 end in RSP or RESULT, 23 to 29 carry no suffix, and 30 to 51 end in REQ. A
     * response and its request are not a fixed offset apart: TRAINER_SET_RESISTANCE_MODE_RSP is 0
     * and its REQ is 33, while TRAINER_SET_STANDARD_MODE_RSP is 1 and its REQ is 30.
     */
    public static final int TRAINER_SET_RESISTANCE_MODE_RSP = 0;
    public static final int TRAINER_SET_STANDARD_MODE_RSP = 1;
    public static final int TRAINER_SET_ERG_MODE_RSP = 2;
    public static final int TRAINER_SET_SIM_MODE_RSP = 3;
    public static final int TRAINER_SET_FTP_MODE_RSP = 4;
    public static final int TRAINER_SET_CRR_ROLLING_RESISTANCE_COEF_RSP = 5;
    public static final int TRAINER_SET_WIND_RESISTANCE_RSP = 6;
    public static final int TRAINER_SET_GRADE_RSP = 7;
    public static final int TRAINER_SET_WIND_SPEED_RSP = 8;
    public static final int TRAINER_SET_WHEEL_CIRCUMFERENCE_RSP = 9;
    public static final int TRAINER_READ_MODE_RSP = 10;
    public static final int TRAINER_INIT_SPINDOWN_RSP = 11;
    public static final int TRAINER_INIT_BRAKE_ON_SPINDOWN_RSP = 12;
    public static final int TRAINER_READ_MODEL_BRAKE_STRENGTH_RSP = 13;
    public static final int TRAINER_READ_BRAKE_STRENGTH_FACTOR_RSP = 14;
    public static final int TRAINER_READ_CALIBRATION_CAPABILITIES_RSP = 15;
    public static final int READ_DEVICE_INFO_RSP = 16;
    public static final int TRAINER_SET_BRAKE_STRENGTH_FACTOR_RSP = 17;
    public static final int TRAINER_SET_FEATURE_ENABLED_STATE_RSP = 18;
    public static final int TRAINER_READ_FEATURE_ENABLED_STATE_RSP = 19;
    public static final int READ_EXTERNAL_ANT_DEVICE_ID_RSP = 20;
    public static final int SET_EXTERNAL_ANT_DEVICE_ID_RSP = 21;
    public static final int TRAINER_SPINDOWN_RESULT = 22;
    /**
     * These unsuffixed types share names with the opcode group but not values; for instance,
     * TRAINER_SET_GRADE is 23 here and 70 as an opcode.
     */
    public static final int TRAINER_SET_GRADE = 23;
    public static final int TRAINER_SET_ROLLING_RESISTANCE = 24;
    public static final int TRAINER_SET_STANDARD_MODE = 25;
    public static final int TRAINER_SET_SIM_MODE = 26;
    public static final int TRAINER_SET_ERG_MODE = 27;
    public static final int TRAINER_SET_RESISTANCE_MODE = 28;
    public static final int TRAINER_SET_FTP_MODE = 29;
    public static final int TRAINER_SET_STANDARD_MODE_REQ = 30;
    public static final int TRAINER_SET_SIM_MODE_REQ = 31;
    public static final int TRAINER_SET_ERG_MODE_REQ = 32;
    public static final int TRAINER_SET_RESISTANCE_MODE_REQ = 33;
    public static final int TRAINER_SET_FTP_MODE_REQ = 34;
    public static final int TRAINER_SET_CRR_ROLLING_RESISTANCE_COEF_REQ = 35;
    public static final int TRAINER_SET_WIND_RESISTANCE_REQ = 36;
    public static final int TRAINER_SET_GRADE_REQ = 37;
    public static final int TRAINER_SET_WIND_SPEED_REQ = 38;
    public static final int TRAINER_SET_WHEEL_CIRCUMFERENCE_REQ = 39;
    public static final int TRAINER_READ_MODE_REQ = 40;
    public static final int TRAINER_INIT_SPINDOWN_REQ = 41;
    public static final int TRAINER_INIT_BRAKE_ON_SPINDOWN_REQ = 42;
    public static final int TRAINER_READ_MODEL_BRAKE_STRENGTH_REQ = 43;
    public static final int TRAINER_READ_BRAKE_STRENGTH_FACTOR_REQ = 44;
    public static final int TRAINER_READ_CALIBRATION_CAPABILITIES_REQ = 45;
    public static final int READ_DEVICE_INFO_REQ = 46;
    public static final int TRAINER_SET_BRAKE_STRENGTH_FACTOR_REQ = 47;
    public static final int TRAINER_SET_FEATURE_ENABLED_STATE_REQ = 48;
    public static final int TRAINER_READ_FEATURE_ENABLED_STATE_REQ = 49;
    public static final int READ_EXTERNAL_ANT_DEVICE_ID_REQ = 50;
    public static final int SET_EXTERNAL_ANT_DEVICE_ID_REQ = 51;
    
    /**
     * Dropped at compile time, so it marks intended int parameters only in source.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxCodecBtleCpmWahooCpPacketTypeEnum {}
  }
  public static class CruxCodecBtleCpmWahooCpOpcode {
    /**
     * Opcodes are not contiguous: 64 to 75 form one run, then come 84 and 85, 90 to 95, and the
     * low values 10, 13 and 14. Declaration order also differs from value order; for example,
     * TRAINER_READ_MODEL_BRAKE_STRENGTH at 95 is listed before 93.
     */
    public static final int TRAINER_SET_RESISTANCE_MODE = 64;
    public static final int TRAINER_SET_STANDARD_MODE = 65;
    public static final int TRAINER_SET_ERG_MODE = 66;
    public static final int TRAINER_SET_SIM_MODE = 67;
    public static final int TRAINER_SET_CRR_ROLLING_RESISTANCE_COEF = 68;
    public static final int TRAINER_SET_C = 69;
    public static final int TRAINER_SET_GRADE = 70;
    public static final int TRAINER_SET_WIND_SPEED = 71;
    public static final int TRAINER_SET_WHEEL_CIRCUMFERENCE = 72;
    public static final int TRAINER_INIT_SPINDOWN = 73;
    public static final int TRAINER_READ_MODE = 74;
    public static final int TRAINER_SET_FTP_MODE = 75;
    public static final int TRAINER_READ_MODEL_BRAKE_STRENGTH = 95;
    public static final int TRAINER_READ_BRAKE_STRENGTH_FACTOR = 93;
    public static final int TRAINER_READ_CALIBRATION_CAPABILITIES = 94;
    public static final int TRAINER_SET_BRAKE_STRENGTH_FACTOR = 91;
    public static final int TRAINER_SET_FEATURE_ENABLED_STATE = 84;
    public static final int TRAINER_INIT_BRAKE_ON_SPINDOWN = 92;
    public static final int TRAINER_READ_FEATURE_ENABLED_STATE = 85;
    public static final int READ_EXTERNAL_ANT_DEVICE_ID = 14;
    public static final int SET_EXTERNAL_ANT_DEVICE_ID = 13;
    public static final int READ_DEVICE_INFO = 10;
    public static final int TRAINER_SPINDOWN_RESULT = 90;
    
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxCodecBtleCpmWahooCpOpcodeEnum {}
  }
  public static class CruxCodecBtleCpmWahooCpKickrFeature {
    /**
     * Values run 0 to 6 in declaration order, with NONE first.
     */
    public static final int NONE = 0;
    public static final int CONSUME_ANT_CADENCE = 1;
    public static final int REGULATE_POWER_FROM_ANT = 2;
    public static final int ERG_MODE_SPEED_SIMULATION = 3;
    public static final int SIMULATE_SPEED_FROM_DOWNHILL = 4;
    public static final int POWER_FROM_STRAIN_GAUGE = 5;
    public static final int ERG_MODE_POWER_SMOOTHING = 6;
    
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxCodecBtleCpmWahooCpKickrFeatureEnum {}
  }
  public static class CruxCodecBtleCpmWahooCpRspCode {
    /**
     * SUCCESS is 1, so zero matches no code in this group. The codes run 1 to 5 and then jump to
     * 64 for TRAINER_ERROR, which a bounds check on 1..5 would miss.
     */
    public static final int SUCCESS = 1;
    public static final int OPCODE_NOT_SUPPORTED = 2;
    public static final int UNSPECIFIED_ERROR = 3;
    public static final int AUTHENTICATE_FAILED = 4;
    public static final int CALIBRATION_ERROR = 5;
    public static final int TRAINER_ERROR = 64;
    
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxCodecBtleCpmWahooCpRspCodeEnum {}
  }
  public static class CruxCodecBtleCpmWahooCpCalibrationType {
    /**
     * Values run 0 to 6 in declaration order.
     */
    public static final int WHEEL_CIRCUMFERENCE = 0;
    public static final int SYSTEM_DRAG_SPINDOWN = 1;
    public static final int BRAKE_STRENGTH_SPINDOWN = 2;
    public static final int MANUAL_ZERO = 3;
    public static final int FACTORY_CALIBRATION = 4;
    public static final int SLOPE = 5;
    public static final int TEMPERATURE_SLOPE = 6;
    
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxCodecBtleCpmWahooCpCalibrationTypeEnum {}
  }
}
