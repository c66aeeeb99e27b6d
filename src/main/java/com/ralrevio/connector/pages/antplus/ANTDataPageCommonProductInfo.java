/*
 * Decodes the common ANT+ product information page from its raw bytes. The constructor reads every
 * field at once with MessageUtils.numberFromBytes, and the getters only return those values. Bytes
 * 0 and 1 of data are never read.
 */
package com.ralrevio.connector.pages.antplus;

import com.dsi.ant.message.MessageUtils;

/**
 * Product information page (common page 81): the software revision and the serial number.
 */
public class ANTDataPageCommonProductInfo extends ANTDataPageCommon {

    /**
     * Byte 2 is the supplemental software revision (0xFF when not used), byte 3 the main software
     * revision and bytes 4-7 the serial number, so data needs at least 8 bytes.
     */
    public ANTDataPageCommonProductInfo(byte[] data) {
        mSoftwareRevisionSupplemental = (int) MessageUtils.numberFromBytes(data, 2, 1);
        mSoftwareRevisionMain = (int) MessageUtils.numberFromBytes(data, 3, 1);
        // Four bytes can hold up to 4294967295, which is above Integer.MAX_VALUE, so the serial
        // stays a long. The one-byte revisions are cast to int.
        mSerialNumber = MessageUtils.numberFromBytes(data, 4, 4);
    }

    /**
     * The value read from byte 3.
     */
    public int getSoftwareRevisionMain() {
        return mSoftwareRevisionMain;
    }

    /**
     * @return the supplemental revision, 255 when the sensor does not use one.
     */
    public int getSoftwareRevisionSupplemental() {
        return mSoftwareRevisionSupplemental;
    }

    public long getSerialNumber() {
        return mSerialNumber;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("ANTDataPageCommonProductInfo [");
        builder.append("sw=");
        builder.append(mSoftwareRevisionMain);
        builder.append(" suppSw=");
        builder.append(mSoftwareRevisionSupplemental);
        builder.append(" serial=");
        builder.append(mSerialNumber);
        builder.append("]");
        return builder.toString();
    }

    /**
     * These are set only in the constructor, so a page does not change once built.
     */
    private final int mSoftwareRevisionMain;
    private final int mSoftwareRevisionSupplemental;
    private final long mSerialNumber;

}
