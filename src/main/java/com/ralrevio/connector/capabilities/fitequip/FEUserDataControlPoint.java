/*
 * Declares the item used to upload user data to fitness equipment. Each item gives its type, the
 * vendor whose format it follows, a format id, and its bytes. The capability adds no methods of
 * its own beyond this item type.
 */
package com.ralrevio.connector.capabilities.fitequip;

import com.ralrevio.connector.capabilities.Capability;

/**
 * Upload of user data items (e.g. a user profile or a workout) to fitness equipment.
 */
public interface FEUserDataControlPoint extends Capability {

    /**
     * An item to upload.
     */
    public interface FEUploadItem {

        /**
         * @return the item's type id.
         */
        public int getItemType();

        /**
         * @return the id of the vendor that defines the item's format.
         */
        public int getVendor();

        /**
         * Read with getVendor, since formats belong to the vendor.
         */
        public int getItemFormatID();

        /**
         * @return the bytes to upload.
         */
        public byte[] getUploadData();
    }
}
