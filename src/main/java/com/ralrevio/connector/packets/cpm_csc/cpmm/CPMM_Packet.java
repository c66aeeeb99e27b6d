/*
 * Decodes one Cycling Power Measurement into boxed fields, reading each optional field only when
 * its flag bit is set. The constructor reads the flags first and then walks the fields in bit
 * order, since each field's offset depends on which earlier fields are present. The getters scale
 * raw values to watts, percent and Nm on demand, and toString shows only the fields present.
 */
package com.ralrevio.connector.packets.cpm_csc.cpmm;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.packets.Packet;

/**
 * Cycling Power Measurement (0x2A63), laid out as the Bluetooth SIG Cycling Power Service defines
 * it, all little endian:
 * <pre>
 * flags                     uint16
 * instantaneous power       sint16  W
 * pedal power balance       uint8   1/2 %          flags bit 0 (bit 1: left pedal reference)
 * accumulated torque        uint16  1/32 Nm        flags bit 2 (bit 3: crank based)
 * wheel revolutions         uint32                 flags bit 4
 * last wheel event time     uint16  1/2048 s       flags bit 4
 * crank revolutions         uint16                 flags bit 5
 * last crank event time     uint16  1/1024 s       flags bit 5
 * max / min force           sint16 x2  N           flags bit 6
 * max / min torque          sint16 x2  1/32 Nm     flags bit 7
 * max / min angle           uint24, 12 bits each, degrees   flags bit 8
 * top dead spot angle       uint16  degrees        flags bit 9
 * bottom dead spot angle    uint16  degrees        flags bit 10
 * accumulated energy        uint16  kJ             flags bit 11
 * </pre>
 * Bit 12 is the offset compensation indicator. Absent fields are null.
 */
public class CPMM_Packet extends Packet {

    /**
     * Kept after construction because has() and isPedalPowerBalanceLeft still read it.
     */
    private final int mFlags;
    private final int mInstantaneousPower;
    private final Integer mPedalPowerBalance;
    private final Integer mAccumulatedTorque;
    /**
     * Long because the wheel count is a uint32 that can exceed the int range.
     */
    private final Long mWheelRevs;
    private final Integer mWheelRevsTime;
    private final Integer mCrankRevs;
    private final Integer mCrankRevsTime;
    private final Integer mMaxForce;
    private final Integer mMinForce;
    private final Integer mMaxTorque;
    private final Integer mMinTorque;
    private final Integer mMaxAngle;
    private final Integer mMinAngle;
    private final Integer mTopDeadSpotAngle;
    private final Integer mBottomDeadSpotAngle;
    private final Integer mAccumulatedEnergy;

    /**
     * Reads the whole measurement. A buffer shorter than its flags announce throws from the
     * decoder, which Packet's factories turn into a null result.
     */
    protected CPMM_Packet(Decoder decoder) {
        super(2);
        // Flags and power are always present, so they are read before any optional field.
        mFlags = decoder.uint16();
        mInstantaneousPower = decoder.sint16();
        // For example, flags 0x0021 sets bits 0 and 5, so the balance byte is read and then the
        // crank pair, and all other fields stay null.
        mPedalPowerBalance = has(0) ? decoder.uint8() : null;
        mAccumulatedTorque = has(2) ? decoder.uint16() : null;
        // Count and time share one bit, so they are read together or both left null; reading one
        // without the other would shift every later field.
        if (has(4)) {
            mWheelRevs = decoder.uint32();
            mWheelRevsTime = decoder.uint16();
        } else {
            mWheelRevs = null;
            mWheelRevsTime = null;
        }
        if (has(5)) {
            mCrankRevs = decoder.uint16();
            mCrankRevsTime = decoder.uint16();
        } else {
            mCrankRevs = null;
            mCrankRevsTime = null;
        }
        if (has(6)) {
            mMaxForce = decoder.sint16();
            mMinForce = decoder.sint16();
        } else {
            mMaxForce = null;
            mMinForce = null;
        }
        if (has(7)) {
            mMaxTorque = decoder.sint16();
            mMinTorque = decoder.sint16();
        } else {
            mMaxTorque = null;
            mMinTorque = null;
        }
        // Both angles share three bytes: max in the low 12 bits and min in the high 12.
        if (has(8)) {
            int angles = decoder.uint24();
            // For example, 0x05A0B4 gives max 0x0B4 = 180 and min 0x05A = 90.
            mMaxAngle = angles & 0xFFF;
            mMinAngle = (angles >> 12) & 0xFFF;
        } else {
            mMaxAngle = null;
            mMinAngle = null;
        }
        // These last three fields follow the angles, in bit order 9, 10, 11.
        mTopDeadSpotAngle = has(9) ? decoder.uint16() : null;
        mBottomDeadSpotAngle = has(10) ? decoder.uint16() : null;
        mAccumulatedEnergy = has(11) ? decoder.uint16() : null;
    }

    /**
     * Tests one flag bit, so has(5) is true for flags 0x0021.
     */
    private boolean has(int bit) {
        return (mFlags & (1 << bit)) != 0;
    }

    /** @return instantaneous power in watts */
    public int getInstantaneousPower() {
        return mInstantaneousPower;
    }

    /** @return pedal power balance in percent, or null if absent */
    public Float getPedalPowerBalancePercent() {
        // The raw value is in half percent, so 101 gives 50.5.
        return mPedalPowerBalance == null ? null : mPedalPowerBalance / 2f;
    }

    /** @return true when the balance refers to the left pedal, false when unknown */
    public boolean isPedalPowerBalanceLeft() {
        // Reads bit 1 directly, so it is false both when the bit is clear and when no balance is
        // present.
        return has(1);
    }

    /** @return accumulated torque in Nm, or null if absent */
    public Float getAccumulatedTorqueNm() {
        // The raw value is in 1/32 Nm, so 640 gives 20 Nm.
        return mAccumulatedTorque == null ? null : mAccumulatedTorque / 32f;
    }

    /** @return cumulative wheel revolutions, or null if absent */
    public Long getWheelRevs() {
        return mWheelRevs;
    }

    /** @return last wheel event time in 1/2048 s, or null if absent */
    public Integer getWheelRevsTime() {
        return mWheelRevsTime;
    }

    /** @return cumulative crank revolutions, or null if absent */
    public Integer getCrankRevs() {
        return mCrankRevs;
    }

    /** @return last crank event time in 1/1024 s, or null if absent */
    public Integer getCrankRevsTime() {
        return mCrankRevsTime;
    }

    /** @return accumulated energy in kJ, or null if absent */
    public Integer getAccumulatedEnergyKJ() {
        return mAccumulatedEnergy;
    }

    @Override
    public String toString() {
        // Uses the same scaling as the getters; force, torque and angle ranges print as min..max.
        StringBuilder sb = new StringBuilder("CPMM_Packet [");
        sb.append(mInstantaneousPower).append("W");
        if (mPedalPowerBalance != null) sb.append(" balance=").append(mPedalPowerBalance / 2f).append('%');
        if (mAccumulatedTorque != null) sb.append(" torque=").append(mAccumulatedTorque / 32f).append("Nm");
        if (mWheelRevs != null) sb.append(" wheel=").append(mWheelRevs).append('@').append(mWheelRevsTime);
        if (mCrankRevs != null) sb.append(" crank=").append(mCrankRevs).append('@').append(mCrankRevsTime);
        if (mMaxForce != null) sb.append(" force=").append(mMinForce).append("..").append(mMaxForce);
        if (mMaxTorque != null) sb.append(" torqueRange=").append(mMinTorque).append("..").append(mMaxTorque);
        if (mMaxAngle != null) sb.append(" angles=").append(mMinAngle).append("..").append(mMaxAngle);
        if (mTopDeadSpotAngle != null) sb.append(" tds=").append(mTopDeadSpotAngle);
        if (mBottomDeadSpotAngle != null) sb.append(" bds=").append(mBottomDeadSpotAngle);
        if (mAccumulatedEnergy != null) sb.append(" energy=").append(mAccumulatedEnergy).append("kJ");
        return sb.append(']').toString();
    }
}
