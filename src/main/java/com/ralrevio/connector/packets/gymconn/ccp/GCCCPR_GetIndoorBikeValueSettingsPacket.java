/*
 * Decodes the answer to the indoor bike value settings request into the ranges the equipment
 * accepts. The constructor reads ten 16-bit fields in a fixed order, and only when the response is
 * a success with at least 20 bytes left. It scales each raw integer to percent, m/s or a
 * coefficient. Otherwise every bound is zero and both increments are null, and the getters pass
 * these on unchanged. GCCCPR_Packet.decode creates it for op code GET_INDOOR_BIKE_VALUE_SETTINGS.
 */
package com.ralrevio.connector.packets.gymconn.ccp;

import com.ralrevio.common.codecs.Decoder;

/**
 * Ranges the equipment accepts for the indoor bike simulation values. A successful response
 * carries, little endian: grade minimum, maximum (sint16) and increment (uint16) in 0.01 %; wind
 * speed minimum, maximum (sint16) and increment (uint16) in 0.001 m/s; rolling resistance
 * coefficient minimum and maximum (uint16) in 0.0001; wind resistance coefficient minimum and
 * maximum (uint16) in 0.01 kg/m. A failed or short response holds zeros and no increments.
 */
public class GCCCPR_GetIndoorBikeValueSettingsPacket extends GCCCPR_Packet {

    private final double mMinimumGrade;
    private final double mMaximumGrade;
    /**
     * Boxed so that a failed or short response can report no increment at all, unlike the bounds,
     * which fall back to zero.
     */
    private final Double mGradeIncrement;
    private final double mMinimumWindSpeed;
    private final double mMaximumWindSpeed;
    private final Double mWindSpeedIncrement;
    private final double mMinimumCoeffRollRes;
    private final double mMaximumCoeffRollRes;
    private final double mMinimumCoeffWind;
    private final double mMaximumCoeffWind;

    GCCCPR_GetIndoorBikeValueSettingsPacket(GCCCP_RspCode rspCode, Decoder decoder) {
        super(253, rspCode);
        // Twenty bytes is exactly the ten 2-byte fields below. A shorter tail takes the else
        // branch and nothing is read, so the decoder is never read past the payload.
        if (rspCode == GCCCP_RspCode.SUCCESS && decoder.remaining() >= 20) {
            // The reads must stay in wire order. Example: raw sint16 -1500 gives -15.0 % and raw
            // 2000 gives 20.0 %.
            mMinimumGrade = decoder.sint16() / 100.0;
            mMaximumGrade = decoder.sint16() / 100.0;
            mGradeIncrement = decoder.uint16() / 100.0;
            // Wind speed uses 0.001 m/s, so raw -20000 gives -20.0 m/s.
            mMinimumWindSpeed = decoder.sint16() / 1000.0;
            mMaximumWindSpeed = decoder.sint16() / 1000.0;
            mWindSpeedIncrement = decoder.uint16() / 1000.0;
            // Rolling resistance uses 0.0001, so raw 40 gives 0.004. The wind coefficient below
            // uses 0.01, so raw 51 gives 0.51 kg/m.
            mMinimumCoeffRollRes = decoder.uint16() / 10000.0;
            mMaximumCoeffRollRes = decoder.uint16() / 10000.0;
            mMinimumCoeffWind = decoder.uint16() / 100.0;
            mMaximumCoeffWind = decoder.uint16() / 100.0;
        } else {
            mMinimumGrade = 0;
            mMaximumGrade = 0;
            mGradeIncrement = null;
            mMinimumWindSpeed = 0;
            mMaximumWindSpeed = 0;
            mWindSpeedIncrement = null;
            mMinimumCoeffRollRes = 0;
            mMaximumCoeffRollRes = 0;
            mMinimumCoeffWind = 0;
            mMaximumCoeffWind = 0;
        }
    }

    /** @return percent */
    public double getMinimumGradeSetting() {
        return mMinimumGrade;
    }

    /** @return percent */
    public double getMaximumGradeSetting() {
        return mMaximumGrade;
    }

    /** @return percent, or null when not reported */
    public Double getMinimumGradeIncrement() {
        return mGradeIncrement;
    }

    /** @return m/s */
    public double getMinimumWindSpeedSetting() {
        return mMinimumWindSpeed;
    }

    /** @return m/s */
    public double getMaximumWindSpeedSetting() {
        return mMaximumWindSpeed;
    }

    /** @return m/s, or null when not reported */
    public Double getMinimumWindSpeedIncrement() {
        return mWindSpeedIncrement;
    }

    /**
     * Dimensionless coefficient, scaled by 1/10000 in the constructor; zero after a failed or
     * short response.
     */
    public double getMinimumCoeffRollResSetting() {
        return mMinimumCoeffRollRes;
    }

    public double getMaximumCoeffRollResSetting() {
        return mMaximumCoeffRollRes;
    }

    /** @return kg/m */
    public double getMinimumCoeffWindSetting() {
        return mMinimumCoeffWind;
    }

    /** @return kg/m */
    public double getMaximumCoeffWindSetting() {
        return mMaximumCoeffWind;
    }

    @Override
    public String toString() {
        return "GCCCPR_GetIndoorBikeValueSettingsPacket [" + getRspCode() + " grade=" + mMinimumGrade + ".."
                + mMaximumGrade + "/" + mGradeIncrement + " wind=" + mMinimumWindSpeed + ".." + mMaximumWindSpeed + "/"
                + mWindSpeedIncrement + " crr=" + mMinimumCoeffRollRes + ".." + mMaximumCoeffRollRes + " cw="
                + mMinimumCoeffWind + ".." + mMaximumCoeffWind + "]";
    }
}
