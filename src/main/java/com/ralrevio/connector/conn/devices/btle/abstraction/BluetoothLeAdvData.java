/*
 * Holds the manufacturer specific data decoded from one advertisement: the manufacturer's company
 * id and, only when the caller supplies it, a Wahoo device's product id and hardware version. Both
 * classes are immutable value holders. The scan record parser builds them, and scan callbacks read
 * them.
 */
package com.ralrevio.connector.conn.devices.btle.abstraction;

/**
 * The manufacturer specific data of a BTLE advertisement: the manufacturer's company id and, for
 * Wahoo (company id 508, 0x01FC), the product id and hardware version it advertises.
 */
public class BluetoothLeAdvData {

    /**
     * The product id and hardware version a Wahoo device advertises.
     */
    public static class BluetoothLeAdvDataWahoo {

        private final int mProductId;

        private final int mHwVersion;

        public BluetoothLeAdvDataWahoo(int productId, int hwVersion) {
            mProductId = productId;
            mHwVersion = hwVersion;
        }

        public int getProductId() {
            return mProductId;
        }

        public int getHwVersion() {
            return mHwVersion;
        }

        @Override
        public String toString() {
            return "BluetoothLeAdvDataWahoo [productId=" + mProductId + " hwVersion=" + mHwVersion + "]";
        }
    }

    private final int mManufacturerId;

    private final BluetoothLeAdvDataWahoo mAdvDataWahoo;

    /**
     * @param advDataWahoo the Wahoo data, null for other manufacturers
     */
    public BluetoothLeAdvData(int manufacturerId, BluetoothLeAdvDataWahoo advDataWahoo) {
        mManufacturerId = manufacturerId;
        // The constructor does not check that a non-null advDataWahoo comes with manufacturerId
        // 508; the scan record parser is what pairs them only that way.
        mAdvDataWahoo = advDataWahoo;
    }

    public int getManufacturerId() {
        return mManufacturerId;
    }

    /**
     * @return the Wahoo data, or null when the device is not a Wahoo device
     */
    public BluetoothLeAdvDataWahoo getAdvDataWahoo() {
        return mAdvDataWahoo;
    }

    @Override
    public String toString() {
        // A null Wahoo part prints as null through string concatenation, for example
        // BluetoothLeAdvData [manufacturerId=76 null].
        return "BluetoothLeAdvData [manufacturerId=" + mManufacturerId + " " + mAdvDataWahoo + "]";
    }
}
