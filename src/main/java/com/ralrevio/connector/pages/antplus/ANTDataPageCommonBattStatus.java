/*
 * Decodes an ANT common data page that carries battery and operating-time data into final fields,
 * all set once in the constructor. The battery identifier, operating time, fractional voltage and
 * status byte come from fixed offsets 2, 3 to 5, 6 and 7. The status byte is then split into
 * coarse voltage, status and a resolution flag. The getters turn these raw values into a voltage,
 * an app battery level, seconds of uptime and a readable uptime string.
 */
package com.ralrevio.connector.pages.antplus;

import com.dsi.ant.message.MessageUtils;
import com.dsi.ant.plugins.antplus.pcc.defines.BatteryStatus;
import com.ralrevio.connector.capabilities.Battery;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Common data that applies to all ANT+ device types.<br>
 * This will parse out the {@link #getBatteryStatus} and {@link #getCumulativeOperatingTime} from a data page.
 */
public class ANTDataPageCommonBattStatus extends ANTDataPageCommon {

    /**
     * The last read is one byte at offset 7, so data needs at least eight bytes. Bytes 0 and 1 are
     * not read here.
     */
    public ANTDataPageCommonBattStatus(byte[] data) {
        int batteryIdentifier = (int) MessageUtils.numberFromBytes(data, 2, 1);

        // An identifier byte of 0xff means no identifier is present. In that case count and
        // component id are set to -1 instead of being split out of the byte.
        if (batteryIdentifier == 0xff) {
            mHasAntBatteryComponentId = false;
            mBatteryCount = -1;
            mAntBatteryComponentId = -1;
        } else {
            mHasAntBatteryComponentId = true;

            // bits3:0
            mBatteryCount = MessageUtils.numberFromBits(batteryIdentifier, 0x0f, 0);

            // bits7:4
            mAntBatteryComponentId = MessageUtils.numberFromBits(batteryIdentifier, 0xf0, 4);
        }

        // This is a raw tick count. It only becomes seconds when multiplied by the resolution
        // chosen by bit 7 of byte 7.
        mCumulativeOperatingTime = (int) MessageUtils.numberFromBytes(data, 3, 3);

        // This is a count of 1/256 steps, which getBatteryVoltage adds to the coarse part.
        mFractionalBatteryVoltage = (int) MessageUtils.numberFromBytes(data, 6, 1);

        int batteryStatusByte = (int) MessageUtils.numberFromBytes(data, 7, 1);

        // bits3:0
        mCoarseBatteryVoltage = MessageUtils.numberFromBits(batteryStatusByte, 0x0F, 0);

        // bits6:4
        mBatteryStatus = BatteryStatus.getValueFromInt(MessageUtils.numberFromBits(batteryStatusByte, 0x70, 4));

        // bits7
        mCumulativeOperatingTimeResolution = CumulativeOperatingTimeResolution.fromRaw(MessageUtils.booleanFromNumber(MessageUtils.numberFromBits(batteryStatusByte, 0x80, 7)));
    }

    public BatteryStatus getBatteryStatus() {
        return mBatteryStatus;
    }

    public Battery.BatteryLevel getBatteryLevel() {
        if (mBatteryStatus != null) {
            return convertBatteryStatusToBatteryLevel(mBatteryStatus);
        } else {
            return Battery.BatteryLevel.UNKNOWN;
        }
    }

    /**
     * Adds the two voltage parts: for example, coarse 3 and fractional 128 give 3 + 128/256 = 3.5.
     * Returns null when the coarse part is 0xF.
     */
    public Float getBatteryVoltage() {
        if (hasBatteryVoltage())
            return (float) (mCoarseBatteryVoltage + mFractionalBatteryVoltage / 256.0);
        return null;
    }

    public int getCoarseBatteryVoltage() {
        return mCoarseBatteryVoltage;
    }

    public int getCumulativeOperatingTime() {
        return mCumulativeOperatingTime;
    }

    public int getCumulativeOperatingTimeResolutionSeconds() {
        return mCumulativeOperatingTimeResolution.getResolutionSeconds();
    }

    /**
     * Ticks times resolution: for example, 1000 ticks at the 16-second resolution give 16000
     * seconds.
     */
    public int getCumulativeOperatingTimeSeconds() {
        return getCumulativeOperatingTime() * getCumulativeOperatingTimeResolutionSeconds();
    }

    /**
     * Removes each whole unit in turn. For example, 16000 seconds gives 0 days, 4 hours (14400 s),
     * 26 minutes (1560 s) and 40 seconds. A negative total returns "<Invalid>" instead. The %2d
     * fields pad with a space, not a zero.
     */
    public String getCumulativeOperatingTimeString() {
        long seconds = getCumulativeOperatingTimeSeconds();
        if (seconds < 0)
            return "<Invalid>";
        long days = TimeUnit.SECONDS.toDays(seconds);
        seconds -= TimeUnit.DAYS.toSeconds(days);
        long hours = TimeUnit.SECONDS.toHours(seconds);
        seconds -= TimeUnit.HOURS.toSeconds(hours);
        long minutes = TimeUnit.SECONDS.toMinutes(seconds);
        seconds -= TimeUnit.MINUTES.toSeconds(minutes);
        return String.format(Locale.US, "%d days, %d:%2d:%2d", days, hours, minutes, seconds);
    }

    public int getFractionalBatteryVoltage() {
        return mFractionalBatteryVoltage;
    }

    public int getAntBatteryComponentId() {
        return mAntBatteryComponentId;
    }

    public int getBatteryCount() {
        return mBatteryCount;
    }

    public boolean hasAntBatteryComponentId() {
        return mHasAntBatteryComponentId;
    }

    /**
     * A coarse voltage of 0xF marks the voltage as invalid.
     */
    public boolean hasBatteryVoltage() {
        return mCoarseBatteryVoltage != 0xF;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("ANTDataPageCommonBattStatus [");
        builder.append(" count=");
        builder.append(mBatteryCount);
        builder.append(" status=");
        builder.append(mBatteryStatus);
        builder.append("]");
        return builder.toString();
    }

    /**
     * OK, GOOD and NEW all become GOOD, and any other status becomes UNKNOWN. A null argument
     * would make the switch throw, which is why getBatteryLevel checks for null before calling
     * this.
     */
    public static Battery.BatteryLevel convertBatteryStatusToBatteryLevel(BatteryStatus batteryStatus) {
        switch (batteryStatus) {
            case CRITICAL:
                return Battery.BatteryLevel.CRITICAL;
            case LOW:
                return Battery.BatteryLevel.LOW;
            case OK:
            case GOOD:
            case NEW:
                return Battery.BatteryLevel.GOOD;
            default:
                return Battery.BatteryLevel.UNKNOWN;
        }
    }

    public enum CumulativeOperatingTimeResolution {
        SIXTEEN_SECONDS(16), TWO_SECONDS(2);

        private final int mSeconds;

        CumulativeOperatingTimeResolution(int seconds) {
            this.mSeconds = seconds;
        }

        public int getResolutionSeconds() {
            return mSeconds;
        }

        /**
         * True means bit 7 of the status byte was set and selects 2 seconds per tick. False
         * selects 16 seconds.
         */
        public static CumulativeOperatingTimeResolution fromRaw(boolean raw) {
            if (raw) {
                return TWO_SECONDS;
            } else {
                return SIXTEEN_SECONDS;
            }
        }
    }

    
	private final BatteryStatus mBatteryStatus;
	private final int mCumulativeOperatingTime;
	private final CumulativeOperatingTimeResolution mCumulativeOperatingTimeResolution;
	private final int mFractionalBatteryVoltage;
	private final int mCoarseBatteryVoltage;
	private final boolean mHasAntBatteryComponentId;
	/**
	 * Both are -1 when the identifier byte was 0xff. Otherwise the count comes from bits 3:0 and
	 * the id from bits 7:4, so each lies in 0 to 15.
	 */
	private final int mBatteryCount;
	private final int mAntBatteryComponentId;

}
