/*
 * Maps Crux product identifiers to CruxBoltTypeEnum codes and answers capability questions for
 * each type. Identification goes through native lookups that run only when
 * CruxObject.checkLoadCrux() returns true; otherwise each lookup returns a fallback of UNKNOWN, 0
 * or an empty string. getCruxBoltTypeFromConnectionParamsSet uses the most specific source it has:
 * the product id and hardware version from the advertisement's Wahoo data when present, else the
 * connection's ProductType. The capability predicates are plain switches over the enum codes. Each
 * one reports any code outside the known set through Log.assert_ and answers false.
 */
package com.ralrevio.crux.product_specific.bolt;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.PairNonNull;
import com.ralrevio.connector.conn.connections.params.ConnectionParamsSet;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothLeAdvData;
import com.ralrevio.crux.CruxObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxBoltType {
    static private final String TAG = "CruxBoltType";

    /**
     * The IntDef is source-only, so lint checks int arguments and returns against the constants
     * below, but nothing checks them at runtime and any int can still reach the switches.
     */
    @IntDef({ELEMNT, BOLT, MINI, RIVAL, ROAM, BOLT_2, ROAM_1_1, ROAM_2, UNKNOWN})
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxBoltTypeEnum {
    }

    public static final int ELEMNT = 0;
    public static final int BOLT = 1;
    public static final int MINI = 2;
    public static final int RIVAL = 3;
    public static final int ROAM = 4;
    public static final int BOLT_2 = 5;
    public static final int ROAM_1_1 = 6;
    public static final int ROAM_2 = 7;
    /**
     * UNKNOWN is 255 rather than the next value in sequence. fromCruxBoltAppType maps app code 255
     * to this same value, and the capability predicates treat it as unexpected, asserting and
     * returning false.
     */
    public static final int UNKNOWN = 255;

    @NonNull
    public static String toString(@CruxBoltTypeEnum int type) {
        // Most display names match the constant names, but RIVAL's and BOLT_2's do not, so search
        // logs by the returned strings.
        switch (type) {
            case ELEMNT:
                return "ELEMNT";
            case BOLT:
                return "BOLT";
            case MINI:
                return "MINI";
            case RIVAL:
                return "RNNR";
            case ROAM:
                return "ROAM";
            case BOLT_2:
                return "BOLT2";
            case ROAM_1_1:
                return "ROAM_1_1";
            case ROAM_2:
                return "ROAM_2";
            case UNKNOWN:
                return "UNKNOWN";
        }
        // This is reached only for codes outside the enum. The value is reported through
        // Log.assert_ and then appended to the name, so 9 gives UNKNOWN_9 and the log still shows
        // the raw code.
        Log.assert_(type);
        return "UNKNOWN_" + type;
    }

    @CruxBoltTypeEnum
    public static int fromProductType(@NonNull ProductType productType) {
        // The native lookup runs only once checkLoadCrux() succeeds; otherwise the ternary returns
        // UNKNOWN without calling from_product_type.
        return (CruxObject.checkLoadCrux() ? from_product_type(productType.getCode()) : UNKNOWN);
    }

    public static int getHwVersion(int productCode, int hwVersion) {
        // Returns 0 when the native library is unavailable, the same value
        // getCruxBoltTypeFromConnectionParamsSet reports when no hardware version is known.
        return CruxObject.checkLoadCrux() ? get_hw_version(productCode, hwVersion) : 0;
    }

    @CruxBoltTypeEnum
    public static int fromProductIdAndHwVersion(int productCode, int hwVersion) {
        // Both values go to the native lookup. When the library is unavailable the answer is
        // UNKNOWN whatever they are.
        return (CruxObject.checkLoadCrux() ? from_product_id(productCode, hwVersion) : UNKNOWN);
    }

    @NonNull
    public static String getBtleBaseName(int productCode) {
        // A null from the native side and an unavailable library both become an empty string,
        // which keeps the @NonNull contract.
        final String name = CruxObject.checkLoadCrux() ? get_btle_base_name(productCode) : null;
        return name != null ? name : "";
    }

    /**
     * Identifies the crux product given the ConnectionParamsSet.
     *
     * @return Integer=CruxBoltTypeEnum, Integer = hardware version.
     */
    @NonNull
    public static PairNonNull<Integer, Integer> getCruxBoltTypeFromConnectionParamsSet(@NonNull ConnectionParamsSet connectionParamsSet) {
        final ProductType productType = connectionParamsSet.getProductType();
        final BluetoothLeAdvData bluetoothLeAdvData = connectionParamsSet.getBluetoothLeAdvData();

        // Stays 0 on both fallback paths below, because only the Wahoo advertisement block
        // supplies a hardware version here.
        int hwVersion = 0;

        // Without advertisement data, the type comes from ProductType alone.
        if (bluetoothLeAdvData == null) {
            Log.v(TAG, "getCruxBoltTypeFromConnectionParamsSet no advData", connectionParamsSet);
            final int cruxBoltType = fromProductType(productType);
            return new PairNonNull<>(cruxBoltType, hwVersion);
        }

        final BluetoothLeAdvData.BluetoothLeAdvDataWahoo advDataWahoo = bluetoothLeAdvData.getAdvDataWahoo();

        // Advertisement data without the Wahoo block takes the same ProductType fallback, with
        // hardware version 0.
        if (advDataWahoo == null) {
            Log.v(TAG, "getCruxBoltTypeFromConnectionParamsSet no advDataWahoo", connectionParamsSet);
            final int cruxBoltType = fromProductType(productType);
            return new PairNonNull<>(cruxBoltType, hwVersion);
        }

        final int productId = advDataWahoo.getProductId();
        hwVersion = advDataWahoo.getHwVersion();

        // On this path ProductType is only logged. The advertised product id and hardware version
        // decide the type, and that same hardware version is returned in the pair.
        final int cruxBoltType = fromProductIdAndHwVersion(productId, hwVersion);

        Log.v(TAG, "getCruxBoltTypeFromConnectionParamsSet", productType, "productId=" + productId, "hwVersion=" + hwVersion, toString(cruxBoltType));

        return new PairNonNull<>(cruxBoltType, hwVersion);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    public static boolean isBikeComputer(@CruxBoltTypeEnum int type) {
        // For every known code this result is the negation of isWatch, and RIVAL is the only known
        // type that is not a bike computer. UNKNOWN falls to the default and gets false from both
        // methods.
        switch (type) {
            case BOLT:
            case MINI:
            case ROAM:
            case BOLT_2:
            case ROAM_1_1:
            case ROAM_2:
            case ELEMNT:
                return true;
            case RIVAL:
                return false;
            default:
                Log.assert_(type);
                return false;
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    public static boolean isWatch(@CruxBoltTypeEnum int type) {
        switch (type) {
            case BOLT:
            case MINI:
            case ROAM:
            case BOLT_2:
            case ROAM_1_1:
            case ROAM_2:
            case ELEMNT:
                return false;
            case RIVAL:
                return true;
            default:
                Log.assert_(type);
                return false;
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    public static boolean supportsNordic(@CruxBoltTypeEnum int type) {
        // True only for BOLT_2, ROAM_1_1 and ROAM_2.
        switch (type) {
            case BOLT:
            case MINI:
            case ROAM:
            case RIVAL:
            case ELEMNT:
                return false;
            case BOLT_2:
            case ROAM_1_1:
            case ROAM_2:
                return true;
            default:
                Log.assert_(type);
                return false;
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    public static boolean supportsSonyGps(@CruxBoltTypeEnum int type) {
        // Returns true for the same types as supportsNordic, plus RIVAL.
        switch (type) {
            case BOLT:
            case MINI:
            case ROAM:
            case ELEMNT:
                return false;
            case RIVAL:
            case BOLT_2:
            case ROAM_1_1:
            case ROAM_2:
                return true;
            default:
                Log.assert_(type);
                return false;
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    public static boolean supportsAccel(@CruxBoltTypeEnum int type) {
        // ROAM_1_1 is excluded here even though supportsNordic and supportsSonyGps include it.
        // Only BOLT_2 and ROAM_2 return true.
        switch (type) {
            case BOLT:
            case MINI:
            case ROAM:
            case ROAM_1_1:
            case RIVAL:
            case ELEMNT:
                return false;
            case BOLT_2:
            case ROAM_2:
                return true;
            default:
                Log.assert_(type);
                return false;
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    public static boolean supportsAls(@CruxBoltTypeEnum int type) {
        // ROAM qualifies here but not for the Nordic, GPS or accel checks. BOLT, ELEMNT and MINI
        // are the only known types that return false.
        switch (type) {
            case BOLT:
            case ELEMNT:
            case MINI:
                return false;
            case RIVAL:
            case ROAM:
            case BOLT_2:
            case ROAM_1_1:
            case ROAM_2:
                return true;
            default:
                Log.assert_(type);
                return false;
        }
    }

    /**
     * These native lookups sit behind the public wrappers and are called only after
     * checkLoadCrux() has succeeded, as each wrapper does.
     */
    private static native int from_product_type(int productType);

    private static native int from_product_id(int productId, int hw_jev);

    private static native int get_hw_version(int productId, int hw_jev);

    @Nullable
    private static native String get_btle_base_name(int productType);

    /**
     * App type codes use their own numbering, so this is not an identity map: app code 2 gives
     * ROAM (4) and 3 gives BOLT_2 (5). No app code yields MINI or RIVAL, and any unlisted code is
     * asserted and returned as UNKNOWN.
     */
    public static int fromCruxBoltAppType(int cruxBoltAppType) {
        switch (cruxBoltAppType) {
            case 0:
                return ELEMNT;
            case 1:
                return BOLT;
            case 2:
                return ROAM;
            case 3:
                return BOLT_2;
            case 4:
                return ROAM_1_1;
            case 5:
                return ROAM_2;
            case 255:
                return UNKNOWN;
        }
        Log.assert_(cruxBoltAppType);
        return UNKNOWN;
    }
}
