/*
 * Reads the hardware revision, manufacturer id and model number from fixed byte offsets of a
 * manufacturer info page. It exposes them through getters and a one-line summary in toString.
 */
package com.ralrevio.connector.pages.antplus;

import com.dsi.ant.message.MessageUtils;

/**
 * Manufacturer info page.
 */
public class ANTDataPageCommonManufacturerInfo extends ANTDataPageCommon {

    /**
     * The hardware revision is one byte at offset 3. The manufacturer id and model number are two
     * bytes each, at offsets 4 and 6. So data must hold at least eight bytes.
     */
    public ANTDataPageCommonManufacturerInfo(byte[] data) {
        mHardwareRevision = (int) MessageUtils.numberFromBytes(data, 3, 1);
        mManufacturerId = (int) MessageUtils.numberFromBytes(data, 4, 2);
        mModelNumber = (int) MessageUtils.numberFromBytes(data, 6, 2);
    }

    public int getHardwareRevision() {
        return mHardwareRevision;
    }

    public int getManufacturerId() {
        return mManufacturerId;
    }

    public int getModelNumber() {
        return mModelNumber;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("ANTDataPageCommonManufacturerInfo [");
        builder.append("hw=");
        builder.append(mHardwareRevision);
        builder.append(" manufacId=");
        builder.append(mManufacturerId);
        builder.append(" model=");
        builder.append(mModelNumber);
        builder.append("]");
        return builder.toString();
    }

    private int mHardwareRevision;
    private int mManufacturerId;
    private int mModelNumber;

}
