/*
 * Maps a ProductType to what the UI shows for it. getName builds a display name from the enum
 * constant. getIcon picks a drawable first by product and then by sensor type, and
 * getWebsiteInstructionsUrl turns the display name into an instructions page address. Every method
 * is static and keeps no state.
 */
package com.ralrevio.support.resources;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.connector.HardwareConnectorTypes.SensorType;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.support.R;

import java.util.Locale;

/**
 * Names, icons and instruction pages of the product types. The app's own layer extends this class
 * with its product photos.
 */
public class ProductTypeResources {

    /**
     * Constants with this prefix are named by the words after it.
     */
    private static final String GENERIC_PREFIX = "GENERIC_";

    private static final String INSTRUCTIONS_URL = "https://support.vendor.example/instructions/";

    /**
     * The name shown for a product type. The maker's products are named as their constant without
     * the maker prefix ("KICKR SNAP" for the maker's KICKR_SNAP); generic types by what they measure
     * ("Bike Power" for GENERIC_BIKE_POWER); other makers' products by their constant ("TACX NEO").
     */
    @NonNull
    public static String getName(Context context, ProductType productType) {
        String name = productType.name();
        // The cut is at the first underscore, e.g. a maker constant A_B_C gives "B C"; a maker
        // constant with no underscore, or one starting with one, falls through to the checks
        // below.
        if (productType.isWahoo() && name.indexOf('_') > 0) {
            // The maker's constants start with the maker's name, which is not part of the name
            return name.substring(name.indexOf('_') + 1).replace('_', ' ');
        }
        if (name.startsWith(GENERIC_PREFIX)) {
            // Only this branch changes the case; the other branches keep the constant's upper
            // case.
            return capitalizeWords(name.substring(GENERIC_PREFIX.length()));
        }
        // A leading underscore is dropped before the remaining underscores become spaces, e.g.
        // _A_B gives "A B".
        if (name.startsWith("_")) {
            name = name.substring(1);
        }
        return name.replace('_', ' ');
    }

    public static int getIcon(ProductType productType) {
        return getIcon(productType, false);
    }

    /**
     * The icon of a product type, chosen by what the sensor measures, with own icons for the
     * products that have one. multiSensor matters for power pedals only: a pair shows the power
     * icon, a single pedal the single-sided one.
     */
    public static int getIcon(ProductType productType, boolean multiSensor) {
        // Checked before the sensor type, so these products get their own icon instead of the one
        // for their sensor type.
        switch (productType) {
            case WAHOO_TICKR_X:
                return R.drawable.ic_sensor_tickr_x;
            case WAHOO_RFLKT:
            case WAHOO_RFLKT_PLUS:
                return R.drawable.ic_sensor_rflkt;
            case WAHOO_DIRCON_ETHERNET:
                return R.drawable.ic_sensor_dircon;
            case STRYD:
                return R.drawable.ic_stryd_pod;
            case WAHOO_KICKR_CLIMB:
                return R.drawable.ic_data_tilt;
            case WAHOO_POWER_PEDALS_LEFT:
            case WAHOO_POWER_PEDALS_RIGHT:
                // multiSensor true gives the general power icon, false the single-sided workout
                // power icon.
                return multiSensor ? R.drawable.ic_data_power : R.drawable.ic_workout_power;
            default:
                break;
        }

        // Every other product is shown by what it measures, and a sensor type without a case gets
        // the generic sensor icon.
        final SensorType sensorType = productType.getSensorType();
        switch (sensorType) {
            case BIKE_POWER:
                return R.drawable.ic_data_power;
            case BIKE_SPEED:
            case BIKE_SPEED_CADENCE:
                return R.drawable.ic_data_speed;
            case BIKE_CADENCE:
                return R.drawable.ic_data_cadence;
            case FOOTPOD:
                return R.drawable.ic_data_stride;
            case HEARTRATE:
                return R.drawable.ic_data_heartrate;
            case DISPLAY:
            case ELEMNT:
                return R.drawable.ic_data_display;
            case HEADWIND:
                return R.drawable.ic_fan;
            case LEV:
                return R.drawable.ic_e_bike;
            case GPS:
                return R.drawable.ic_location_searching_white_48px;
            case DFU:
                return R.drawable.ic_system_update_white_48dp;
            default:
                return R.drawable.ic_sensor_generic;
        }
    }

    /**
     * The address of an instructions page: the given string resource when there is one, else the
     * product's own instructions page.
     */
    @NonNull
    public static String getWebsiteInstructionsUrl(Context context, ProductType productType, @Nullable Integer urlId) {
        // A given string resource wins over the address built from the name.
        if (urlId != null) {
            return context.getString(urlId);
        }
        // The slug is the display name in lower case with spaces as hyphens, e.g. "Bike Power"
        // gives "bike-power". Locale.US keeps the lower-casing the same on every device locale.
        final String slug = getName(context, productType).toLowerCase(Locale.US).trim().replace(' ', '-');
        return INSTRUCTIONS_URL + slug;
    }

    /**
     * "BIKE_SPEED_CADENCE" gives "Bike Speed Cadence".
     */
    @NonNull
    private static String capitalizeWords(@NonNull String constant) {
        StringBuilder sb = new StringBuilder();
        for (String word : constant.split("_")) {
            // Empty pieces from doubled, leading or trailing underscores are skipped, e.g. A__B
            // gives "A B".
            if (word.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            // The first letter stays as in the constant and the rest is lower-cased with
            // Locale.US, so the result doesn't change with the device locale.
            sb.append(word.charAt(0)).append(word.substring(1).toLowerCase(Locale.US));
        }
        return sb.toString();
    }
}
