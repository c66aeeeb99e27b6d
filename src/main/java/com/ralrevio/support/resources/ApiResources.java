/*
 * Turns connector and device values into display text. Most methods map one enum or int code to a
 * string resource, either returning the id or resolving it through the Context, and log through
 * Log.assert_ before falling back on an unrecognised value. The assist-mode methods build on each
 * other: the name-based getManufacturerAssistMode resolves a manufacturer code and delegates to
 * the int overload. getManufacturerAssistModeReadable reformats that label, and
 * getLevManufacturerModes applies it to a list of modes. supportsLevTravelAssistLevel uses the
 * same manufacturer and variant codes to decide whether a mode counts as a selectable assist
 * level.
 */
package com.ralrevio.support.resources;

import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.connector.capabilities.ActivityType;
import com.ralrevio.connector.capabilities.Battery;
import com.ralrevio.connector.capabilities.ConfirmConnection;
import com.ralrevio.connector.capabilities.Rflkt;
import com.ralrevio.crux.fit.CruxFitManufacturer;
import com.ralrevio.support.R;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"WeakerAccess"})
public class ApiResources {

    private static final String TAG = "ApiResources";

    /**
     * Returns the readable names of the given manufacturer modes, without duplicates.
     */
    public static List<String> getLevManufacturerModes(Context  context,
                                                       List<Integer> levManufacturerMode,
                                                       int levManufacturer,
                                                       int levVariant) {
        // Keeps input order and the first occurrence of each label, so modes that share a label
        // collapse. For manufacturer 63 and modes [0, 1, 2, 6], modes 0 and 6 share the OFF label
        // and 1 and 2 share ECO, so two strings come back. A mode of 255 adds its empty label
        // once.
        List<String> levManufacturerModeStrings = new ArrayList<>();

        for (Integer mode : levManufacturerMode) {
            String modeStr = getManufacturerAssistModeReadable(context, levManufacturer, mode, levVariant);
            if (!levManufacturerModeStrings.contains(modeStr)) {
                levManufacturerModeStrings.add(modeStr);
            }
        }
        return levManufacturerModeStrings;
    }

    // A null name resolves to 65535, which the int overload treats exactly like 63; otherwise the
    // code comes from CruxFitManufacturer.fromKey.
    public static String getManufacturerAssistMode(Context context, String manufacturerName, int levMode, int levVariant) {
        int manufacturer = 65535;
        if (manufacturerName != null) {
            manufacturer = CruxFitManufacturer.fromKey(manufacturerName);
        }

        Log.d(TAG, "manufacturerName=", manufacturerName, "manufacturer=", manufacturer);
        return getManufacturerAssistMode(context, manufacturer, levMode, levVariant);
    }

    // Chooses one of three mode tables by manufacturer code: 63 and 65535 share one, 108 has its
    // own, and every other code gets numbered labels. In all three, mode 255 yields an empty
    // string, and any mode outside 0 to 7 and 255 is logged and yields the literal "ERR".
    public static String getManufacturerAssistMode(Context context, int levManufacturer, int levMode, int levVariant) {
        switch (levManufacturer) {
            case 63:
            case 65535:
                switch (levMode) {
                    case 255:
                        return "";
                    // In this table modes 0 and 6 share the OFF label and modes 1 and 2 both map
                    // to ECO.
                    case 0:
                    case 6:
                        return context.getString(R.string.lev_travel_mode_OFF);
                    case 1:
                    case 2:
                        return context.getString(R.string.lev_travel_mode_ECO);
                    case 3:
                        return context.getString(R.string.lev_travel_mode_SPORT);
                    case 4:
                        return context.getString(R.string.lev_travel_mode_TRAIL);
                    case 5:
                        return context.getString(R.string.lev_travel_mode_TURBO);
                    case 7:
                        // The only place the variant changes a label: mode 7 reads as TURBO for
                        // variant 3 and SMART for any other variant.
                        if (levVariant == 3) {
                            return context.getString(R.string.lev_travel_mode_TURBO);
                        }
                        return context.getString(R.string.lev_travel_mode_SMART);

                    default:
                        Log.assert_(levMode);
                        return "ERR";
                }

            case 108:
                // Unlike the first table, modes 1 to 5 and 7 each get a distinct label here.
                switch (levMode) {
                    case 255:
                        return "";
                    case 0:
                    case 6:
                        return context.getString(R.string.lev_travel_mode_OFF);
                    case 1:
                        return context.getString(R.string.lev_travel_mode_ECO);
                    case 2:
                        return context.getString(R.string.lev_travel_mode_BASIC);
                    case 3:
                        return context.getString(R.string.lev_travel_mode_NORMAL);
                    case 4:
                        return context.getString(R.string.lev_travel_mode_AUTO);
                    case 5:
                        return context.getString(R.string.lev_travel_mode_SPORT);
                    case 7:
                        return context.getString(R.string.lev_travel_mode_POWER);
                    default:
                        Log.assert_(levMode);
                        return "ERR";
                }

            default:
                // Manufacturers without their own table get numbered labels, and here mode 6 is
                // SIX rather than OFF.
                switch (levMode) {
                    case 255:
                        return "";
                    case 0:
                        return context.getString(R.string.lev_travel_mode_OFF);
                    case 1:
                        return context.getString(R.string.lev_travel_mode_ONE);
                    case 2:
                        return context.getString(R.string.lev_travel_mode_TWO);
                    case 3:
                        return context.getString(R.string.lev_travel_mode_THREE);
                    case 4:
                        return context.getString(R.string.lev_travel_mode_FOUR);
                    case 5:
                        return context.getString(R.string.lev_travel_mode_FIVE);
                    case 6:
                        return context.getString(R.string.lev_travel_mode_SIX);
                    case 7:
                        return context.getString(R.string.lev_travel_mode_SEVEN);
                    default:
                        Log.assert_(levMode);
                        return "ERR";
                }
        }
    }

    // Keeps the first character and lower-cases the rest in the default locale, so a label such as
    // "TURBO" becomes "Turbo" and "ERR" becomes "Err". The empty label for mode 255 is returned as
    // is, since substring(0, 1) throws on an empty string.
    public static String getManufacturerAssistModeReadable(Context context, int levManufacturer, int levMode, int levVariant) {
        String modeStr = getManufacturerAssistMode(context, levManufacturer, levMode, levVariant);
        if (modeStr.isEmpty()) {
            return modeStr;
        }
        // Keep the first letter as is, lower-case the rest
        return modeStr.substring(0, 1) + modeStr.substring(1).toLowerCase();
    }

    // Starts from true and narrows only for known combinations: manufacturer 108 rejects modes 6
    // and 255. For 63 or 65535, variant 4 rejects 2, 4, 6 and 255, and variant 3 rejects 1, 3, 5,
    // 6 and 255. Any other manufacturer or variant accepts every mode. For example, manufacturer
    // 63, variant 3 gives true for mode 7 and false for mode 5.
    public static boolean supportsLevTravelAssistLevel(int manufacturer, int levManufacturerMode, int levVariant) {

        boolean validAssistLevChoice = true;
        switch (manufacturer) {
            case 108:
                validAssistLevChoice = levManufacturerMode != 6 && levManufacturerMode != 255;
                break;
            case 63:
            case 65535:
                if (4 == levVariant) {
                    validAssistLevChoice = levManufacturerMode != 2 &&
                            levManufacturerMode != 4 &&
                            levManufacturerMode != 6 &&
                            levManufacturerMode != 255;
                } else if (3 == levVariant) {
                    validAssistLevChoice = levManufacturerMode != 1 &&
                            levManufacturerMode != 3 &&
                            levManufacturerMode != 255 &&
                            levManufacturerMode != 5 &&
                            levManufacturerMode != 6;
                }
                break;

            default:
                break;
        }
        return validAssistLevChoice;
    }

    // Takes the id from toStringId, so this text and the id-only lookup share one table.
    public static String toString(@NonNull Context context, @NonNull HardwareConnectorEnums.SensorConnectionState sensorConnectionState) {
        int resId = toStringId(sensorConnectionState);
        return context.getString(resId);
    }

    // Takes the id from the int-returning toString(NetworkType) overload and resolves it here.
    public static String toString(@NonNull Context context, @NonNull HardwareConnectorTypes.NetworkType networkType) {
        int resId = toString(networkType);
        return context.getString(resId);
    }

    // An unrecognised level is logged and shown with the unknown-level text.
    public static String toString(@NonNull Context context, @NonNull Battery.BatteryLevel batteryLevel) {
        switch (batteryLevel) {
            case CRITICAL:
                return context.getString(R.string.battery_level_critical);
            case LOW:
                return context.getString(R.string.battery_level_low);
            case GOOD:
                return context.getString(R.string.battery_level_good);
            case UNKNOWN:
                return context.getString(R.string.battery_level_unknown);
            default:
                Log.assert_(batteryLevel);
                return context.getString(R.string.battery_level_unknown);
        }
    }

    // An unrecognised state is logged by name and yields an empty string.
    public static String toString(@NonNull Context context, @NonNull ConfirmConnection.State confirmConnectionState) {
        String result;
        Resources resources = context.getResources();
        switch (confirmConnectionState) {
            case ACCEPTED:
                result = resources.getString(R.string.ConfirmConnectionState_ACCEPTED);
                break;
            case FAILED:
                result = resources.getString(R.string.ConfirmConnectionState_FAILED);
                break;
            case READY:
                result = resources.getString(R.string.ConfirmConnectionState_READY);
                break;
            case REJECTED:
                result = resources.getString(R.string.ConfirmConnectionState_REJECTED);
                break;
            case WAITING_SETUP:
                result = resources.getString(R.string.ConfirmConnectionState_WAITING_SETUP);
                break;
            case WAITING_USER_CONFIRMATION:
                result = resources.getString(R.string.ConfirmConnectionState_WAITING_USER_CONFIRMATION);
                break;
            default:
                Log.assert_(confirmConnectionState.name());
                result = "";
                break;
        }
        return result;
    }

    // Returns null for a null type; codes 0, 1 and 2 map to their own labels, and any other code
    // is logged and labelled like code 1.
    public static String toString(@NonNull Context context, @Nullable Integer displayCfgType) {

        if (displayCfgType == null) return null;

        String result;
        Resources resources = context.getResources();
        switch (displayCfgType) {
            case 0:
                result = resources.getString(R.string.DisplayCfgType_ECHO);
                break;
            case 1:
                result = resources.getString(R.string.DisplayCfgType_RFLKT);
                break;
            case 2:
                result = resources.getString(R.string.DisplayCfgType_TIMEX);
                break;
            default:
                Log.assert_(displayCfgType);
                result = resources.getString(R.string.DisplayCfgType_RFLKT);
                break;
        }
        return result;
    }

    // An unrecognised result is logged by name and yields an empty string rather than an error
    // label.
    public static String toString(@NonNull Context context, @NonNull Rflkt.LoadConfigResult loadConfigResult) {
        String result;
        Resources resources = context.getResources();
        switch (loadConfigResult) {
            case BUSY:
                result = resources.getString(R.string.RflktLoadConfigResult_BUSY);
                break;
            case CONFIG_ERROR:
                result = resources.getString(R.string.RflktLoadConfigResult_CONFIG_ERROR);
                break;
            case CONNECTION_ERROR:
                result = resources.getString(R.string.RflktLoadConfigResult_CONNECTION_ERROR);
                break;
            case DEVICE_ERROR:
                result = resources.getString(R.string.RflktLoadConfigResult_DEVICE_ERROR);
                break;
            case LOAD_ALREADY_IN_PROGRESS:
                result = resources.getString(R.string.RflktLoadConfigResult_LOAD_ALREADY_IN_PROGRESS);
                break;
            case SUCCESS:
                result = resources.getString(R.string.RflktLoadConfigResult_SUCCESS);
                break;
            case TIMEOUT:
                result = resources.getString(R.string.RflktLoadConfigResult_TIMEOUT);
                break;
            default:
                Log.assert_(loadConfigResult.name());
                result = "";
                break;
        }
        return result;
    }

    // An unrecognised activity type is logged and yields an empty string.
    public static String toString(@NonNull Context context, @NonNull ActivityType activityType) {
        switch (activityType) {
            case CYCLING:
                return context.getString(R.string.ActivityType_CYCLING);
            case INDOOR_CYCLING:
                return context.getString(R.string.ActivityType_INDOOR_CYCLING);
            case NONE:
                return context.getString(R.string.ActivityType_NONE);
            case RUNNING:
                return context.getString(R.string.ActivityType_RUNNING);
            case SWIMMING:
                return context.getString(R.string.ActivityType_SWIMMING);
            case X_COUNTING:
                return context.getString(R.string.ActivityType_X_COUNTING);
            case ELLIPTICAL:
                return context.getString(R.string.ActivityType_ELLIPTICAL);
            case RUNNING_FILTERED:
                return context.getString(R.string.ActivityType_RUNNING_FILTERED);
            default:
                Log.assert_(activityType);
                return "";
        }
    }

    // An unrecognised state is logged and falls back to the Disconnected label.
    public static int toStringId(@NonNull HardwareConnectorEnums.SensorConnectionState sensorConnectionState) {
        switch (sensorConnectionState) {
            case DISCONNECTED:
                return R.string.Disconnected;
            case CONNECTING:
                return R.string.Connecting;
            case CONNECTED:
                return R.string.Connected;
            case DISCONNECTING:
                return R.string.Disconnecting;
            default:
                Log.assert_(sensorConnectionState);
                return R.string.Disconnected;
        }
    }

    // Returns a resource id rather than text; ANT_PIONEER and ANT_SHIMANO share the private-ANT
    // label, and an unrecognised type is logged and falls back to the BTLE label.
    public static int toString(@NonNull HardwareConnectorTypes.NetworkType networkType) {
        switch (networkType) {
            case BTLE:
                return R.string.network_type_btle;
            case ANT:
                return R.string.network_type_ant_antplus;
            case ANT_PIONEER:
            case ANT_SHIMANO:
                return R.string.network_type_ant_private;
            case GPS:
                return R.string.network_type_gps;
            case SIM:
                return R.string.network_type_sim;
            case INTERNAL:
                return R.string.network_type_internal;
            default:
                Log.assert_(networkType.name());
                return R.string.network_type_btle;
        }
    }
}
