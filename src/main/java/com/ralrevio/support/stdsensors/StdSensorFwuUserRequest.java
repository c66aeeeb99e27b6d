/*
 * Prompts the user to upgrade sensor firmware through two linked paths: system notifications that
 * relaunch the main activity with sensor ids as intent extras, and confirmation dialogs shown
 * through UserRequest. The checkShow methods post a notification whose id is derived from the
 * sensor ids. The activity then hands its launch intent to checkIntentForFwu, which reads those
 * extras back and opens the matching dialog. Confirming a dialog rebuilds the same id to cancel
 * the notification, then either starts the upgrade on a local sensor or reports the ids to the
 * registered listener. All state is static and process-wide: enableFwuNotif must run before any
 * notification can appear, and remote dialogs need a listener set first.
 */
package com.ralrevio.support.stdsensors;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.crux.codecs.bolt.CruxBoltSensorId;
import com.ralrevio.support.R;
import com.ralrevio.support.resources.ProductTypeResources;
import com.ralrevio.support.stdprocessors.StdFirmwareUpgradeProcessor;
import com.ralrevio.support.stdprocessors.StdFirmwareVersionProcessor;
import com.ralrevio.support.stdprocessors.StdRemoteSensor;
import com.ralrevio.support.view.UserRequest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Every member is static, so values set through enableFwuNotif and setUserConfirmFwuListener apply
 * to all callers at once.
 */
public class StdSensorFwuUserRequest {

    private static final String TAG = "StdSensorFwuUserRequest";

    /**
     * Written by checkShowLocalFwuNotif and read back by checkIntentForLocalFwu, so both sides
     * depend on this one key.
     */
    private static final String LOCAL_SENSOR_ID = "LOCAL_SENSOR_ID";

    /**
     * The proxy id travels as an int extra, while the remote id is written by
     * CruxBoltSensorId.populateIntent under REMOTE_SENSOR_ID and read back with fromIntent.
     */
    private static final String PROXY_SENSOR_ID = "PROXY_SENSOR_ID";
    private static final String REMOTE_SENSOR_ID = "REMOTE_SENSOR_ID";

    /**
     * Offsets that keep the local and remote notification id formulas apart; see
     * createLocalNotifId and createRemoteNotifId.
     */
    private static final int LOCAL_NOTIF_ID_BASE = 30000;
    private static final int REMOTE_NOTIF_ID_BASE = 20000;

    /**
     * Drawable id for the large notification icon; at 0, the default until enableFwuNotif runs,
     * showNotif leaves the large icon unset.
     */
    private static int sAppIcon;

    /**
     * Activity the notification intent targets; while it is null both checkShow methods return
     * without posting anything.
     */
    @Nullable
    private static Class<? extends Activity> sMainActivityClass;

    /**
     * Fired only after the user confirms a dialog: the local callback from the recommended-version
     * userRequestLocalFwu, the remote callbacks from userRequestRemoteFwu.
     */
    public interface OnUserConfirmFwuListener {
        void onConfirmLocalFwu(int sensorId);

        /**
         * Carries a left pedal's id together with its right pedal's id when both need an upgrade.
         */
        void onConfirmRemoteFwu(int proxySensorId, List<CruxBoltSensorId> remoteSensorIds);

        void onConfirmRemoteFwu(int proxySensorId, CruxBoltSensorId remoteSensorId);
    }

    /**
     * While this is null, userRequestRemoteFwu shows no dialog at all, because only the listener
     * can act on a remote confirmation.
     */
    @Nullable
    private static OnUserConfirmFwuListener mUserConfirmFwuListener;

    /**
     * Call during Activity onCreate with intent to check if the activity was launched from a fwu notification.
     *
     * @return true if FWU intent found
     */
    public static boolean checkIntentForFwu(Activity activity, Intent intent) {
        // Remote extras are checked first, so an intent holding both kinds of extras is treated
        // only as a remote request.
        if (checkIntentForRemoteFwu(activity, intent)) return true;
        if (checkIntentForLocalFwu(activity, intent)) return true;

        return false;
    }

    ///////////////////////////////////////////////////////////////////////////////////
    //
    //      Firmware upgrade required notifications
    //
    ///////////////////////////////////////////////////////////////////////////////////

    public static void enableFwuNotif(int appIcon, @Nullable Class<? extends Activity> mainActivityClass) {
        // Passing a null activity class switches notifications off again.
        sAppIcon = appIcon;
        sMainActivityClass = mainActivityClass;
    }

    /**
     * Show a UserRequest.confirm for updating a local sensor to the given firmware version
     */
    public static void userRequestLocalFwu(final Activity activity, final StdSensor sensor, final String firmwareVersion) {
        // Both processors must exist; if either is missing the method logs and returns without a
        // dialog. Only the current version comes from the sensor; the target version is the
        // caller's argument.
        final StdFirmwareVersionProcessor versionProcessor = sensor.getProcessor(StdFirmwareVersionProcessor.class);
        if (versionProcessor == null) {
            Log.e(TAG, "userRequestLocalFwu(" + firmwareVersion + ") version processor is null");
            return;
        }
        final StdFirmwareUpgradeProcessor upgradeProcessor = sensor.getProcessor(StdFirmwareUpgradeProcessor.class);
        if (upgradeProcessor == null) {
            Log.e(TAG, "userRequestLocalFwu(" + firmwareVersion + ") upgrade processor is null");
            return;
        }

        final String currentVersionFmt = activity.getString(R.string.Current_Version);
        final String currentVersionNameString = versionProcessor.getCurrentVersion();
        // A null current version is formatted as an empty string, so the dialog never shows the
        // text null that String.format would print.
        final String currentVersion = String.format(currentVersionFmt, currentVersionNameString != null ? currentVersionNameString : "");

        final String availableVersionFmt = activity.getString(R.string.Available_Version);
        final String availableVersion = String.format(availableVersionFmt, firmwareVersion);

        final String title = sensor.getDisplayName();
        final String message = currentVersion + "\n\n" + availableVersion;

        // The Info button id is passed only for product types that getFirmwareUpgradeUrlStr maps
        // to a URL; for all others null goes to UserRequest.
        final Integer infoText = getFirmwareUpgradeUrlStr(sensor.getProductType()) != null ? R.string.Info : null;
        final int positiveText = R.string.Update;
        final int negativeText = R.string.Cancel;

        Log.v(TAG, ">> UserRequest confirm in userRequestLocalFwu");

        UserRequest.confirm(activity, 0,
                title,
                message,
                positiveText, infoText, negativeText, new UserRequest.ConfirmationListener() {

                    @Override
                    protected void onConfirmation() {
                        Log.v(TAG, "<< UserRequest onConfirmation in userRequestLocalFwu");

                        // Cancel the notification
                        final NotificationManager notificationManager = (NotificationManager)
                                activity.getSystemService(Context.NOTIFICATION_SERVICE);
                        if (notificationManager != null) {
                            // The id is rebuilt with the same formula the posting side used, so
                            // the notification that led here is removed.
                            notificationManager.cancel(createLocalNotifId(sensor.getSensorId()));
                        }

                        Log.v(TAG, "userRequestLocalFwu using in-app FWU: firmwareVersion");
                        // If starting with the explicit version fails, the sensor is switched to
                        // auto upgrade instead; this overload never calls the confirm listener.
                        if (sensor.startFwu(firmwareVersion)) {
                            Log.v(TAG, "userRequestLocalFwu startFwu OK: firmwareVersion");
                        } else {
                            Log.v(TAG, "userRequestLocalFwu startFwu FAILED: firmwareVersion, setAutoFwu");
                            sensor.setAutoFwu();
                        }
                    }
                });
    }

    /**
     * Show a UserRequest.confirm for updating a local sensor to its recommended firmware version
     */
    public static void userRequestLocalFwu(final Activity activity, final StdSensor sensor) {
        final StdSensorFwuStatus fwuStatus = sensor.getFwuStatus();
        // Only upgrade state 4 goes on to a dialog; every other state logs and returns.
        if (fwuStatus.getUpgradeState() != 4) {
            Log.v(TAG, "requestFwu", fwuStatus, "nothing to do");
            return;
        }

        final int healthState = sensor.getHealthCheckState();
        // A health check state of 4 also stops the request, logged as a battery too low for an
        // update.
        if (healthState == 4) {
            Log.v(TAG, "requestFwu sensor's battery is too low for an update");
            return;
        }

        // Left pedal without any remote sensors: nothing to request
        if (sensor.getProductType() == ProductType.WAHOO_POWER_PEDALS_LEFT) {
            // This is the same gate checkShowLocalFwuNotif applies, so the notification and the
            // dialog are suppressed together.
            final Collection<StdRemoteSensor> remoteSensors = sensor.getRemoteOnlySensors(true);
            if (remoteSensors.size() == 0) {
                return;
            }
        }

        final String currentVersionFmt = activity.getString(R.string.Current_Version);
        final String currentVersionNameString = fwuStatus.getFwuVersionCurrent();
        final String currentVersion = String.format(currentVersionFmt, currentVersionNameString != null ? currentVersionNameString : "");

        final String availableVersionFmt = activity.getString(R.string.Available_Version);
        final String availableVersionNameString = fwuStatus.getFwuVersionRecommended();
        final String availableVersion = String.format(availableVersionFmt, availableVersionNameString != null ? availableVersionNameString : "");

        final String title = sensor.getDisplayName();
        final String message = currentVersion + "\n\n" + availableVersion;
        final ProductType productType = sensor.getProductType();

        // The Info button follows the same URL test as in the other overload.
        final Integer infoText = getFirmwareUpgradeUrlStr(productType) != null ? R.string.Info : null;
        final int positiveText = R.string.Update;
        final int negativeText = R.string.Cancel;

        Log.v(TAG, ">> UserRequest confirm in userRequestLocalFwu");

        UserRequest.confirm(activity, 0, title, message,
                positiveText, infoText, negativeText, new UserRequest.ConfirmationListener() {

                    @Override
                    protected void onConfirmation() {
                        Log.v(TAG, "<< UserRequest onConfirmation in userRequestLocalFwu");

                        boolean isElemntProduct = false;
                        // The flag decides only what happens after a failed start further down; it
                        // has no effect when startFwu succeeds.
                        switch (productType) {
                            // ELEMNT products don't fall back to auto FWU
                            case WAHOO_ELEMNT:
                            case WAHOO_ELEMNT_BOLT:
                            case WAHOO_ELEMNT_ROAM:
                                isElemntProduct = true;
                                break;
                            default:
                                isElemntProduct = false;
                                break;
                        }

                        Log.v(TAG, "onConfirmation", productType);

                        // Cancel the notification
                        final NotificationManager notificationManager = (NotificationManager)
                                activity.getSystemService(Context.NOTIFICATION_SERVICE);
                        if (notificationManager != null) {
                            notificationManager.cancel(createLocalNotifId(sensor.getSensorId()));
                        }

                        Log.v(TAG, "userRequestLocalFwu using in-app FWU");
                        // Started without a version, so the sensor's own recommended target is
                        // used; on failure, setAutoFwu runs only for product types the flag did
                        // not mark.
                        if (sensor.startFwu()) {
                            Log.v(TAG, "userRequestLocalFwu startFwu OK");
                        } else {
                            if (!isElemntProduct) {
                                Log.v(TAG, "userRequestLocalFwu startFwu FAILED, setAutoFwu");
                                sensor.setAutoFwu();
                            }
                        }

                        // The listener hears of the confirmation whether or not startFwu
                        // succeeded.
                        if (mUserConfirmFwuListener != null) {
                            mUserConfirmFwuListener.onConfirmLocalFwu(sensor.getSensorId());
                        }
                    }
                });
    }

    /**
     * Confirming here upgrades nothing directly: it cancels the notification and passes the proxy
     * and remote ids to the listener, which is why a missing listener ends the method at once.
     */
    public static void userRequestRemoteFwu(final Activity activity, int proxySensorId, @NonNull final CruxBoltSensorId remoteSensorId) {
        if (mUserConfirmFwuListener == null) {
            Log.v(TAG, "userRequestRemoteFwu no listener.. cannot do anything with user response to this request");
            return;
        }

        // The proxy and the remote sensor are both looked up again by id, so a sensor that is no
        // longer known makes the method log and return.
        final StdSensor proxySensor = StdSensorManager.get().getSensor(proxySensorId);
        if (proxySensor == null) {
            Log.v(TAG, "userRequestRemoteFwu no proxy sensor");
            return;
        }

        final StdRemoteSensor remoteSensor = proxySensor.findRemoteSensor(remoteSensorId);
        if (remoteSensor == null) {
            Log.v(TAG, "userRequestRemoteFwu no remote sensor");
            return;
        }

        // Check battery level (-1 means unknown)
        final int batteryLevel = remoteSensor.getBatteryPercent();
        // For example, 15 percent returns here, 20 or more continues, and an unknown level skips
        // the check.
        if (batteryLevel != -1 && batteryLevel < 20) {
            Log.v(TAG, "userRequestRemoteFwu sensor's battery is too low for an update");
            return;
        }

        final ProductType remoteSensorProductType = remoteSensor.getProductType();

        // Requests for the right pedal are ignored
        if (remoteSensorProductType == ProductType.WAHOO_POWER_PEDALS_RIGHT) {
            // A right pedal gets no dialog of its own; it can only be included through its left
            // pedal's request below.
            return;
        }

        // Find the right pedal belonging to a left pedal
        final Collection<StdRemoteSensor> allRemoteSensors = remoteSensor.getAllRemoteSensors();
        StdRemoteSensor remoteSensorRight = null;

        if (remoteSensor.getProductType() == ProductType.WAHOO_POWER_PEDALS_LEFT) {
            // The first right pedal found among the left pedal's remote sensors is taken as its
            // partner; if there is none, the request continues for the left pedal alone.
            for (StdRemoteSensor sensor : allRemoteSensors) {
                final ProductType productType = sensor.getProductType();
                if (productType == ProductType.WAHOO_POWER_PEDALS_RIGHT) {
                    remoteSensorRight = sensor;
                    break;
                }
            }
        }

        // A partner right pedal must be connected and must not report less than 20 percent, or the
        // whole request, left pedal included, is dropped.
        if (remoteSensorRight != null) {
            if (remoteSensorRight.getConnectionState().isConnected()) {
                final int rightBattery = remoteSensorRight.getBatteryPercent();
                if (rightBattery != -1 && rightBattery < 20) {
                    Log.v(TAG, "userRequestRemoteFwu dual pedals fwu, right's battery is too low for an update");
                    return;
                }
            } else {
                Log.v(TAG, "userRequestRemoteFwu dual pedals fwu, right is disconnected");
                return;
            }
        }

        final String currentVersionFmt = activity.getString(R.string.Current_Version);
        final String currentVersion = String.format(currentVersionFmt, remoteSensor.getFirmwareVersion());

        final String availableVersionFmt = activity.getString(R.string.Available_Version);
        final String versionName = remoteSensor.getRecommendedVersionName();
        final String availableVersion = String.format(availableVersionFmt, (versionName != null) ? versionName : "");

        final String title = remoteSensor.getDisplayName(activity);
        final String message = currentVersion + "\n\n" + availableVersion;

        final Integer infoText = getFirmwareUpgradeUrlStr(remoteSensorProductType) != null ? R.string.Info : null;
        final int positiveText = R.string.Update;
        final int negativeText = R.string.Cancel;

        Log.v(TAG, ">> UserRequest confirm in userRequestLocalFwu");

        // Effectively final copy so the anonymous listener can capture the partner chosen above.
        final StdRemoteSensor remoteSensorRight_ = remoteSensorRight;

        UserRequest.confirm(activity, 0,
                title, message,
                positiveText, infoText, negativeText, new UserRequest.ConfirmationListener() {

                    @Override
                    protected void onConfirmation() {
                        Log.v(TAG, "onConfirmation", remoteSensorProductType);

                        // Cancel the notification
                        final NotificationManager notificationManager = (NotificationManager)
                                activity.getSystemService(Context.NOTIFICATION_SERVICE);
                        if (notificationManager != null) {
                            // Same formula checkShowRemoteFwuNotif uses when posting.
                            final int notifId = createRemoteNotifId(proxySensor.getSensorId(),
                                    remoteSensor.getRemoteSensorId());
                            notificationManager.cancel(notifId);
                        }

                        if (mUserConfirmFwuListener != null) {
                            // When the partner also needs an upgrade, the listener first gets both
                            // ids in one list and then still gets the single-sensor callback for
                            // the left pedal.
                            if (remoteSensorProductType == ProductType.WAHOO_POWER_PEDALS_LEFT
                                    && remoteSensorRight_ != null
                                    && remoteSensorRight_.isFirmwareUpgradeRequired()) {
                                final List<CruxBoltSensorId> list = new ArrayList<>();
                                list.add(remoteSensor.getRemoteSensorId());
                                list.add(remoteSensorRight_.getRemoteSensorId());
                                mUserConfirmFwuListener.onConfirmRemoteFwu(proxySensor.getSensorId(), list);
                            }

                            mUserConfirmFwuListener.onConfirmRemoteFwu(proxySensor.getSensorId(), remoteSensor.getRemoteSensorId());
                        }
                    }
                });
    }

    /**
     * Replaces any earlier listener; null blocks remote dialogs and silences the local confirm
     * callback.
     */
    public static void setUserConfirmFwuListener(@Nullable OnUserConfirmFwuListener listener) {
        mUserConfirmFwuListener = listener;
    }


    /**
     * Apart from the two gates here, nothing is checked before posting; the upgrade and health
     * states are tested only later, in userRequestLocalFwu, when the notification is tapped.
     */
    public static void checkShowLocalFwuNotif(Context context, StdSensor sensor) {
        if (sMainActivityClass == null) return;

        final int sensorId = sensor.getSensorId();
        final ProductType productType = sensor.getProductType();
        final String displayName = sensor.getDisplayName();

        if (sensor.getProductType() == ProductType.WAHOO_POWER_PEDALS_LEFT) {
            final Collection<StdRemoteSensor> remoteSensors = sensor.getRemoteOnlySensors(true);
            if (remoteSensors.size() == 0) {
                return;
            }
        }

        // Only the sensor id travels with the notification; everything else is looked up again
        // once the activity passes the intent to checkIntentForFwu.
        final Intent intent = new Intent(context, sMainActivityClass);
        intent.putExtra(LOCAL_SENSOR_ID, sensorId);

        showNotif(context, createLocalNotifId(sensorId), intent, productType, displayName);
    }

    /**
     * Unlike the local path, this posts even for right pedals and low batteries; those filters are
     * applied only in userRequestRemoteFwu after a tap.
     */
    public static void checkShowRemoteFwuNotif(Context context, int proxySensorId, @NonNull CruxBoltSensorId remoteSensorId) {
        if (sMainActivityClass == null) return;

        final StdSensor proxySensor = StdSensorManager.get().getSensor(proxySensorId);
        if (proxySensor == null) {
            Log.e(TAG, "checkShowRemoteFwuNotif no proxySensor", proxySensorId);
            return;
        }

        final StdRemoteSensor remoteSensor = proxySensor.findRemoteSensor(remoteSensorId);
        if (remoteSensor == null) {
            Log.e(TAG, "checkShowRemoteFwuNotif no remoteSensor", remoteSensorId, "in", proxySensor);
            return;
        }

        final ProductType productType = remoteSensor.getProductType();
        final String displayName = remoteSensor.getDisplayName(context);

        final Intent intent = new Intent(context, sMainActivityClass);
        intent.putExtra(PROXY_SENSOR_ID, proxySensorId);
        remoteSensorId.populateIntent(intent, REMOTE_SENSOR_ID);

        showNotif(context, createRemoteNotifId(proxySensorId, remoteSensorId), intent, productType, displayName);
    }

    // Check for sensorId in intent
    private static boolean checkIntentForLocalFwu(Activity activity, Intent intent) {
        // -1 is the default that marks the extra as absent.
        final int sensorId = intent.getIntExtra(LOCAL_SENSOR_ID, -1);
        if (sensorId == -1) return false;

        final StdSensor sensor = StdSensorManager.get().getSensor(sensorId);
        if (sensor == null) {
            Log.v(TAG, "checkIntentForLocalFwu no sensor", sensorId);
            return false;
        }

        // The local extra is left in the intent, so checking the same intent again shows the
        // dialog again, while the remote path removes its extras.
        Log.v(TAG, "checkIntentForLocalFwu", sensor);

        userRequestLocalFwu(activity, sensor);
        return true;
    }

    // Check for remoteSensorId in intent
    private static boolean checkIntentForRemoteFwu(Activity activity, Intent intent) {
        final int proxySensorId = intent.getIntExtra(PROXY_SENSOR_ID, -1);

        final CruxBoltSensorId remoteSensorId = CruxBoltSensorId.fromIntent(intent, REMOTE_SENSOR_ID);

        // Both extras must be present; removing them before the dialog makes a later check of the
        // same intent return false.
        if (proxySensorId != -1 && remoteSensorId != null) {
            intent.removeExtra(PROXY_SENSOR_ID);
            intent.removeExtra(REMOTE_SENSOR_ID);
            Log.v(TAG, "checkIntentForRemoteFwu proxySensorId=" + proxySensorId, "remoteSensorId=" + remoteSensorId);

            userRequestRemoteFwu(activity, proxySensorId, remoteSensorId);
            return true;
        } else {
            return false;
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////
    //
    //      Notification Helpers
    //
    ///////////////////////////////////////////////////////////////////////////////////

    private static int createLocalNotifId(int sensorId) {
        // Example: sensor 3 gives 30000 + 300 = 30300, so ids of neighbouring sensors lie 100
        // apart.
        return LOCAL_NOTIF_ID_BASE + (sensorId * 100);
    }

    private static int createRemoteNotifId(int sensorId, @NonNull CruxBoltSensorId remoteSensorId) {
        // Example: proxy 2 gives 20000 + 2000 = 22000, to which the remote id's hashCode is added.
        return REMOTE_NOTIF_ID_BASE + (sensorId * 1000) + remoteSensorId.hashCode();
    }

    private static void showNotif(Context context, int notifId, Intent intent, ProductType productType, String contentText) {
        // The notification is built on the channel id StdAppServiceManager.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "StdAppServiceManager");

        builder.setSmallIcon(ProductTypeResources.getIcon(productType, true));

        if (sAppIcon != 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), sAppIcon));
        }

        final String titleText = context.getString(R.string.Sensor_Upgrade_Required);

        builder.setContentTitle(titleText);
        builder.setContentText(contentText);
        builder.setTicker(titleText);
        // With auto-cancel set, tapping the notification removes it, in addition to the explicit
        // cancel done when a dialog is confirmed.
        builder.setWhen(0);
        builder.setAutoCancel(true);

        // Setup intent to open main activity
        intent.setAction(Intent.ACTION_MAIN);
        // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an activity, for example
        // a service posting the notification.
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Using notifId as the request code keeps each notification's PendingIntent apart, since
        // extras do not count when Android compares intents.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notifId, intent, 0);
        builder.setContentIntent(pendingIntent);

        final Notification notification = builder.build();
        final NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notifId, notification);
    }

    private static String getFirmwareUpgradeUrlStr(ProductType productType) {
        // Returns a URL for only three product types and null for all others; callers use the
        // result only to decide whether an Info button is offered.
        switch (productType) {
            case WAHOO_ELEMNT:
                return "https://support.example/hc/en-us/articles/217285397-ELEMNT-Software-Updates";
            case WAHOO_ELEMNT_BOLT:
                return "https://support.example/hc/en-us/articles/115000410550-ELEMNT-BOLT-Software-Updates";
            case WAHOO_ELEMNT_ROAM:
                return "https://support.example/hc/en-us/articles/360005939120";
            default:
                return null;
        }
    }
}
