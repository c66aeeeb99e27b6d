package com.ralrevio.connector.conn.devices.btle.abstraction;

import com.ralrevio.common.log.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class BluetoothAddressType {

    /**
     * Marks int values holding one of the constants below. SOURCE retention means it is discarded
     * after compilation and checks nothing at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface BluetoothAddressTypeEnum {
    }

    /*
       Public Device Address
         Bluetooth devices are required to have a unique, 48-bit (IEEE) device address of
         which 24 bits represent the company identifier portion. This address is known as
         an EPROM address although it is not necessarily stored in an EPROM memory.

       Random Device Address
         User documentation may refer to a random device address or random static device
         address.

       Private Resolvable Device Address
         The resolvable random device address (as defined in v4.0 of the Bluetooth Core
         Standard) is built from a 128-bit Identity Resolving Key (IRK or I) of the “Slave”
         coupled with a 24-bit random number that is generated every time the Link Layer is
         initialized; this is then combined with 24-bit pseudorandom number generator (PRNG)
         to create a 48-bit resolvable random device address. Only devices knowing the
         correct IRK can resolve addresses built within devices using that IRK, giving some
         overall security benefit. While IRKs can be read by anyone who can access the GATT
         attribute values, this is a much needed improvement over the public and random
         device address.

       Private Non-Resolvable Device Address
         This is considered a non-resolvable random device address.
     */

    public static final int PUBLIC_ADDRESS = 0;
    /**
     * Values 0 to 3 are the four address kinds described above, in that order.
     */
    public static final int RANDOM_STATIC_ADDRESS = 1;
    public static final int PRIVATE_RESOLVABLE_ADDRESS = 2;
    public static final int PRIVATE_NONRESOLVABLE_ADDRESS = 3;

    /**
     * These status values sit at 253 to 255, clear of the address kinds 0 to 3. Any new address
     * kind must avoid them.
     */
    public static final int NOT_REQUIRED = 254;
    public static final int UNKNOWN = 253;
    public static final int ERROR = 255;

    public static String toString(@BluetoothAddressTypeEnum int addressType) {
        switch (addressType) {
            case PUBLIC_ADDRESS:
                return "PUBLIC_ADDRESS";

            case RANDOM_STATIC_ADDRESS:
                return "RANDOM_STATIC_ADDRESS";

            case PRIVATE_RESOLVABLE_ADDRESS:
                return "PRIVATE_RESOLVABLE_ADDRESS";

            case PRIVATE_NONRESOLVABLE_ADDRESS:
                return "PRIVATE_NONRESOLVABLE_ADDRESS";

            case NOT_REQUIRED:
                return "NOT_REQUIRED";

            case UNKNOWN:
                return "UNKNOWN";

            case ERROR:
                return "ERROR";

            default:
                // An unlisted value trips the assert but still returns a string, so callers that
                // log the result keep working.
                Log.assert_(addressType);
                return "UNKNOWN ERROR";
        }
    }
}
