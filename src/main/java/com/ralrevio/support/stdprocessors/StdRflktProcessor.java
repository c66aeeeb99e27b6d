/*
 * Drives a remote display over a Rflkt capability: it picks a display configuration, sends it to
 * the device, then keeps the device's on-screen values, element visibility and page choice in step
 * with live workout data. Each call to onPoll first requires a sensor and a confirmed connection.
 * After that, even counts reload the configuration if needed and refresh every value, while odd
 * counts refresh only clock and active-time values and check the backlight timer.
 * prepDisplayConfig rebuilds the value cache, visibility lists and trigger map from the chosen
 * configuration, and refreshPages sends only values that differ from that cache. The listener
 * registered after a download turns button presses into workout, paging, music and backlight
 * actions, and applies settings once a load completes.
 */
package com.ralrevio.support.stdprocessors;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.format.DateFormat;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.display.DisplayButtonCfg;
import com.ralrevio.common.display.DisplayConfiguration;
import com.ralrevio.common.display.DisplayElement;
import com.ralrevio.common.display.DisplayElementGroup;
import com.ralrevio.common.display.DisplayElementString;
import com.ralrevio.common.display.DisplayPage;
import com.ralrevio.common.log.Logger;
import com.ralrevio.common.util.Array;
import com.ralrevio.common.util.LocaleUtils;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.ConfirmConnection;
import com.ralrevio.connector.capabilities.Rflkt;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothAdapterFactory;
import com.ralrevio.connector.packets.dcp.response.DCPR_DateDisplayOptionsPacket;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.crux.track.CruxWorkoutType;
import com.ralrevio.support.audio.MusicControl;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.rflkt.DisplayButtonFunction;
import com.ralrevio.support.rflkt.DisplayDataType;
import com.ralrevio.support.rflkt.DisplaySettings;
import com.ralrevio.support.rflkt.DisplayTrigger;
import com.ralrevio.support.rflkt.RflktDisplayCfgManager;
import com.ralrevio.support.stdsensors.StdSensor;
import com.ralrevio.support.stdsensors.StdSensorManager;
import com.ralrevio.support.stdsensors.StdSensorProfileManager;
import com.ralrevio.support.stdworkout.StdFormatter;
import com.ralrevio.support.stdworkout.StdSessionManager;
import com.ralrevio.support.stdworkout.StdSessionWorkout;
import com.ralrevio.support.stdworkout.StdValue;
import com.ralrevio.support.stdworkout.StdWorkoutId;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import static com.ralrevio.crux.track.CruxAvgType.ACCUM;
import static com.ralrevio.crux.track.CruxAvgType.ACCUM_OVER_TIME;
import static com.ralrevio.crux.track.CruxAvgType.MAX;
import static com.ralrevio.crux.track.CruxDataType.ASCENT;
import static com.ralrevio.crux.track.CruxDataType.CADENCE_BIKE;
import static com.ralrevio.crux.track.CruxDataType.CALORIES;
import static com.ralrevio.crux.track.CruxDataType.DISTANCE;
import static com.ralrevio.crux.track.CruxDataType.DURATION_ACTIVE;
import static com.ralrevio.crux.track.CruxDataType.ELEVATION;
import static com.ralrevio.crux.track.CruxDataType.GRADE;
import static com.ralrevio.crux.track.CruxDataType.HEARTRATE;
import static com.ralrevio.crux.track.CruxDataType.HEART_BEATS;
import static com.ralrevio.crux.track.CruxDataType.MA_GCT_MS;
import static com.ralrevio.crux.track.CruxDataType.MA_SMOOTHNESS;
import static com.ralrevio.crux.track.CruxDataType.MA_VERT_OCS_CM;
import static com.ralrevio.crux.track.CruxDataType.POWER_BIKE;
import static com.ralrevio.crux.track.CruxDataType.REVS;
import static com.ralrevio.crux.track.CruxDataType.SPEED;
import static com.ralrevio.crux.track.CruxDataType.TEMPERATURE;
import static com.ralrevio.crux.track.CruxPeriodDefn.LAST_LAP;

/**
 * Processor for one display device. Its state is touched from onPoll, onSessionEvent and the
 * listener callbacks, and all of them read the maps and lists that prepDisplayConfig rebuilds.
 */
public class StdRflktProcessor extends StdProcessor {

    /**
     * The parent must also expose capabilities and the product type: the constructor reads the
     * product type once, and checkForConfirmedConnection looks up the ConfirmConnection capability
     * on each poll.
     */
    public interface Parent extends StdProcessor.Parent {

        Capability getCapability(Capability.CapabilityType capabilityType);

        ProductType getProductType();
    }

    private static final String TAG = "StdRflktProcessor";

    // Special String in display configuration used to denote descriptor based on workoutState
    private static final String RFLKT_ACTIVE = "ACTIVE";
    /**
     * When an element's workoutState custom attribute matches this (ignoring case), the element is
     * shown only while no live workout is active.
     */
    private static final String RFLKT_NOT_ACTIVE = "RFLKT_NOT_ACTIVE";

    /**
     * getValueForDisplayKey returns this when a value cannot be produced; refreshPages compares
     * ignoring case and sends "--" in its place.
     */
    private static final String RFLKT_NA = "n/a";

    // Group key that is replaced by the 24hr time key when preparing the display configuration
    private static final String RFLKT_SYSTEM_TIME_WITHOUT_AM_OR_PM = "SystemTimeWithoutAMorPM";

    /**
     * With 2, a pollCount of 4 is a slow poll (4 % 2 == 0) and 5 is a fast poll, so the two kinds
     * alternate.
     */
    private static final int SLOW_POLL_COUNT = 2;  // Number of polls for a slow poll (ie throttle the polls by this value)

    // Display keys refreshed on every fast poll (active times and clock values)
    private static final Collection<Integer> FAST_POLL_DATA = Arrays.asList(50, 51, 52, 49, 45, 46, 47, 48);

    private static final Logger L = new Logger(TAG);

    // Rflkt capability
    private final Rflkt mCap;

    /**
     * Cached by the constructor; it picks mDisplayCfgType and decides whether long presses are
     * ignored in onButtonPressed.
     */
    private final ProductType mProductType;
    /**
     * Passed unchanged to each RflktDisplayCfgManager call that selects or builds a configuration;
     * fixed for the life of the processor.
     */
    private final int mDisplayCfgType;
    /**
     * Looked up once, by sensor id, in the constructor; when it is null every onPoll logs and
     * returns before doing anything else.
     */
    private final StdSensor mStdSensor;

    /**
     * The configuration most recently chosen by checkForConfigUpdate. It is replaced on each slow
     * poll even when nothing is downloaded, and onButtonPressed reads its config-wide button
     * functions.
     */
    private DisplayConfiguration mDisplayConfiguration;

    /**
     * Rebuilt from the configuration on each download; null until the first download, so
     * onButtonPressed and onLoadComplete return early before then.
     */
    private DisplaySettings mDisplaySettings;

    /**
     * Last seen heart-rate freshness, used to act only on changes; onLoadComplete resets it to
     * false.
     */
    private boolean mHeartrateAvailable;

    /**
     * Elements that prepDisplayConfig tagged by workoutState; refreshPages sets their visibility
     * on every run from whether a live workout is active.
     */
    private final Array<DisplayElement> mVisibleWhenActive = new Array<>();
    private final Array<DisplayElement> mVisibleWhenNotActive = new Array<>();
    /**
     * Last value sent for each display key in the current configuration. Only keys present here
     * are ever refreshed, and each starts as "" so that the first refresh sends any non-empty
     * value.
     */
    private final Map<Integer, String> mValues = new HashMap<>();
    /**
     * Filled by prepDisplayConfig from each page's trigger attribute; when two pages name the same
     * trigger, the later page wins.
     */
    private final Map<Integer, Integer> mTriggers = new HashMap<>();  // Key: DisplayTrigger, Value: pageIndex

    /**
     * All four formats use the US locale and are reused for every call to getValueForDisplayKey.
     */
    private final SimpleDateFormat mTimeFormat_12hr = new SimpleDateFormat("hh:mm a", LocaleUtils.US);
    private final SimpleDateFormat mTimeFormat_12hr_NoAmPm = new SimpleDateFormat("hh:mm", LocaleUtils.US);  // NB. Does not contain AM or PM
    private final SimpleDateFormat mTimeFormat_24hr = new SimpleDateFormat("HH:mm", LocaleUtils.US);
    private final SimpleDateFormat mTimeFormat_hhmmss = new SimpleDateFormat("HH:mm:ss", LocaleUtils.US);

    private final RflktDisplayCfgManager mRflktDisplayCfgManager;

    private boolean mForceConfigDownload = false; // true to force config re-download

    /**
     * Binds the processor to its parent and capability. The sensor lookup calls getSensorId, so it
     * runs after super(parent) and after the product type is cached.
     */
    public StdRflktProcessor(Parent parent, Rflkt cap) {
        super(parent);

        mCap = cap;
        mRflktDisplayCfgManager = RflktDisplayCfgManager.get();

        // Cache the product type
        mProductType = parent.getProductType();
        // Maps the product type to the configuration type passed to the manager; any type not
        // listed falls back to 1, the same as the first branch.
        if (mProductType == ProductType.WAHOO_RFLKT ||
                mProductType == ProductType.WAHOO_RFLKT_PLUS) {
            mDisplayCfgType = 1;
        } else if (mProductType == ProductType.MAGELLAN_ECHO ||
                mProductType == ProductType.MAGELLAN_BOISE) {
            mDisplayCfgType = 0;
        } else if (mProductType == ProductType.TIMEX_M054) {
            mDisplayCfgType = 2;
        } else {
            // Default
            mDisplayCfgType = 1;
        }

        // The result may be null; onPoll checks it on every call.
        mStdSensor = StdSensorManager.get().getSensor(getSensorId());
    }

    /**
     * Both getters pass straight through to the capability, so they reflect the device's most
     * recent load attempt, whichever processor started it.
     */
    public Rflkt.LoadConfigResult getLastLoadConfigResult() {
        return mCap.getLastLoadConfigResult();
    }

    public int getLoadProgressPercent() {
        return mCap.getLoadProgressPercent();
    }

    //
    // StdProcessor
    //

    @Override
    protected String TAG() {
        return TAG;
    }

    /**
     * The processor only consumes values for its display, so every definition is reported as not
     * sourced.
     */
    @Override
    public StdValue getValue(CruxDefn valueDefn) {
        return StdValue.NotSourced(valueDefn);
    }

    /**
     * Runs the base handling first. A new connection sets the force flag so that the next slow
     * poll downloads the configuration even if the device reports the same name.
     */
    @Override
    public void onConnectionStateChanged(HardwareConnectorEnums.SensorConnectionState state) {
        super.onConnectionStateChanged(state);

        if (state == HardwareConnectorEnums.SensorConnectionState.CONNECTED) {
            // Force the Config to be downloaded to the Rflkt
            mForceConfigDownload = true;
        }
    }

    /**
     * Each poll runs the sensor and confirmation gates first, then alternates slow and fast work,
     * and finally checks for heart-rate changes.
     */
    @Override
    public void onPoll(long pollCount) {
        super.onPoll(pollCount);

        // Slow Poll every alternative call
        final boolean slowPoll = ((pollCount % SLOW_POLL_COUNT) == 0);

        // Returning here also skips the heart-rate check, so page switching stops while the sensor
        // is missing.
        if (mStdSensor == null) {
            L.e("onPoll mStdSensor is null");
            return;
        }

        // While confirmation is pending or failed, nothing is sent to the device on this poll.
        if (!checkForConfirmedConnection()) {
            L.e("onPoll connection not confirmed");
            return;
        }

        if (slowPoll) {

            // A sensor with at least one profile counts as selected, which decides whether the
            // user's chosen configuration or a simple one is used.
            final boolean hasSelectedProfile = !StdSensorProfileManager.get().getProfiles(mStdSensor).isEmpty();

            checkForConfigUpdate(hasSelectedProfile);

            // Passing null refreshes every key in mValues, not just the fast set.
            refreshPages(null);
        } else {
            // Refreshes only the clock and active-time keys, and only those present in mValues.
            refreshPages(FAST_POLL_DATA);
            // The backlight timer is checked on fast polls only, so it switches off at the first
            // odd poll at or after the deadline.
            checkForBacklightOff();
        }

        // Runs on both kinds of poll, so a heart-rate change can switch pages within one poll of
        // happening.
        checkForHeartrateCapability();
    }

    /**
     * Every session event triggers a full refresh, so any pop-up page shown next carries current
     * values.
     */
    @Override
    public void onSessionEvent(StdWorkoutId workoutId, StdSessionManager.Event event) {
        refreshPages(null);

        switch (event) {
            case START:
            case PAUSE_AUTO:
            case RESUME_AUTO:
            case PAUSE_USER:
            case RESUME_USER:
            case STOP:
                // Each start, pause, resume or stop shows the page mapped to trigger 5, if the
                // configuration defines one; other events, apart from LAP, only refresh.
                showPopupPage(5); // Workout state change trigger
                break;
            case LAP:
                showPopupPage(4); // Lap trigger
                break;
            default:
                break;
        }
    }

    //
    //
    //

    private long mBacklightOffTime;

    /**
     * A value of 0 means no pending switch-off. Once the deadline set by a button press passes,
     * the backlight is set to 0% and the timer is cleared so that it fires only once.
     */
    private void checkForBacklightOff() {
        if (mBacklightOffTime > 0) {
            long timeRemaining = mBacklightOffTime - TimeInstant.nowMs();
            L.i("checkForBacklightOff timeRemaining", timeRemaining);
            if (timeRemaining <= 0) {
                mCap.sendSetBacklightPercent(0);
                mBacklightOffTime = 0;
            }
        }
    }

    /**
     * Chooses the configuration and downloads it only when the name differs from the one loaded on
     * the device or a download is forced. Values, triggers and settings are rebuilt only on
     * download.
     */
    private void checkForConfigUpdate(boolean hasSelectedProfile) {
        if (mCap.isLoading())
            return; // Don't send a new config while one is loading

        // Download to the Rflkt if Selected Display Configuration has changed
        DisplayConfiguration selectedDisplayConfiguration;
        if (hasSelectedProfile) {
            // We have selected sensors
            selectedDisplayConfiguration = mRflktDisplayCfgManager.getSelectedDisplayConfiguration(mDisplayCfgType);
        } else {
            // We have no selected sensors - we still want the user to see some info
            selectedDisplayConfiguration = mRflktDisplayCfgManager.buildSimpleConfiguration(mDisplayCfgType);
        }

        // Any chosen configuration without visible pages, from either branch, is swapped for the
        // manager's default empty one.
        if (selectedDisplayConfiguration.getVisiblePages().isEmpty()) {
            L.w("checkForConfigUpdate config not found or has no pages, sending simple configuration");
            selectedDisplayConfiguration = mRflktDisplayCfgManager.buildDefaultEmptyConfiguration(mDisplayCfgType);
        }

        // Assigned before the download decision, so the field always holds the latest choice even
        // when the device keeps its current configuration.
        mDisplayConfiguration = selectedDisplayConfiguration;

        final String selectedDisplayConfigName = mDisplayConfiguration.getName();
        final DisplayConfiguration loadedDisplayConfig = mCap.getDisplayConfiguration();
        // Configurations are compared by name only, so a changed configuration with the same name
        // is not sent unless mForceConfigDownload is set.
        if (!mForceConfigDownload &&
                loadedDisplayConfig != null &&
                selectedDisplayConfigName.equals(loadedDisplayConfig.getName())) {
            L.d("checkForConfigUpdate mDisplayConfiguration already Loaded");
        } else {
            // Must run before loadConfig: it edits units and blanks value elements inside the
            // configuration that is about to be sent.
            prepDisplayConfig();

            L.i("checkForConfigUpdate Display Configuration has changed");
            final Rflkt.LoadConfigResult result = mCap.loadConfig(mDisplayConfiguration);
            if (result != null) {
                L.ie(result.success(), "checkForConfigUpdate loadConfig", result);
            }

            // The listener is registered only when a profile is selected, so with the simple
            // configuration button presses and load completion are not handled here.
            if (hasSelectedProfile) {
                mCap.addListener(mRflktListener);
            }

            // Cleared only after a download attempt. onLoadFailed sets it again, so a failed load
            // is retried on the next slow poll.
            mForceConfigDownload = false;
        }
    }

    // Returns true if a connection has been confirmed (or one is not required)
    private boolean checkForConfirmedConnection() {

        // Returns true when a connection is confirmed or no confirmation is needed. Without a
        // ConfirmConnection capability the connection is treated as confirmed.
        final ConfirmConnection confirmConnection = (ConfirmConnection) ((Parent) getParent()).getCapability(Capability.CapabilityType.ConfirmConnection);

        if (confirmConnection != null) {
            final ConfirmConnection.State state = confirmConnection.getState();

            L.i("checkForConfirmedConnection", state);

            boolean connectionConfirmed = false;

            // READY starts a request in the MASTER role, sending this device's Bluetooth name, the
            // stored app UUID and the app label. The poll still returns false until the state
            // becomes ACCEPTED.
            if (state == ConfirmConnection.State.READY) {
                // Request confirmation of the connection in the MASTER role
                final String localBluetoothName = getLocalBluetoothName();
                final UUID appUuid = getPersistentAppUuid(getContext());
                final String appName = getLocalAppName(getContext());
                confirmConnection.requestConfirmation(ConfirmConnection.Role.MASTER, localBluetoothName, appUuid, appName);
            } else if (state == ConfirmConnection.State.ACCEPTED) {
                connectionConfirmed = true;
            } else if (state == ConfirmConnection.State.FAILED) {
                confirmConnection.requestReconfirmation();
            }

            // States other than ACCEPTED, including READY and FAILED just after their requests,
            // give false, so polls stop here until acceptance.
            return connectionConfirmed;
        } else {
            L.w("checkForConfirmedConnection ConfirmConnection capability not supported. Connection confirmed.");
            return true;
        }
    }

    // Display the HR Page if HR is available - otherwise display Max Heartrate Data
    private void checkForHeartrateCapability() {
        // Heart rate counts as available only while its instant value is fresh.
        boolean heartRateAvailable = StdApp.getValue(CruxDefn.instant(HEARTRATE)).isFresh();

        if (heartRateAvailable) {
            // Acts only on a change. For example, two fresh readings in a row switch pages once,
            // on the first.
            if (!mHeartrateAvailable) {
                // Heartrate just started - display Heartrate
                mHeartrateAvailable = true;
                showHeartratePageForTrigger(7); // HR available trigger
            }
        } else {
            if (mHeartrateAvailable) {
                // Heartrate just stopped - display Max Heartrate Data
                mHeartrateAvailable = false;
                showHeartratePageForTrigger(6); // HR unavailable trigger
            }
        }
    }

    //
    //
    //

    // Look for the changed Rflkt Display Values and send if any have been changed
    // param displayKeys - if null then ALL
    private void refreshPages(Collection<Integer> displayKeys) {
        // Nothing is sent until the device reports a loaded configuration, or while a load is
        // running. The visibility updates below are skipped in the same cases.
        if (mCap.getDisplayConfiguration() == null || mCap.isLoading()) {
            // Prevent sending when loading
            L.i("refreshPages load in progress");
            return;
        }

        // Retrieve any values that need to be updated
        Map<Integer, String> sendValues = new HashMap<>();
        for (Map.Entry<Integer, String> value : mValues.entrySet()) {

            // Only represent the requested Rflkt Data Type
            final Integer displayKey = value.getKey();
            // Keys outside the requested set keep their cached value and are not sent on this
            // call.
            if (displayKeys != null && !displayKeys.contains(displayKey))
                continue;   // Skip

            final String oldValue = value.getValue();
            // Each value is recomputed from live data on every call, and then compared with the
            // cached value.
            String newValue = getValueForDisplayKey(displayKey);

            // Don't send n/a to the Rflkt, replace it with '--'
            if (newValue.equalsIgnoreCase(RFLKT_NA)) {
                newValue = "--";
            }

            // Only changed values are queued, and the cache is updated at the same time. A value
            // that fails to send is therefore not retried until it changes again.
            if (!newValue.equals(oldValue)) {
                sendValues.put(displayKey, newValue);
                mValues.put(displayKey, newValue);
            }
        }

        if (sendValues.size() > 0) {
            for (Map.Entry<Integer, String> entry : sendValues.entrySet()) {
                final Integer displayKey = entry.getKey();
                String stringValue = entry.getValue();

                if (stringValue != null && displayKey != null) {
                    // The numeric key is turned into the update key string the device uses. Values
                    // longer than 13 characters are cut: "100.52 / 35.40" (14 characters) is sent
                    // as "100.52 / 35.4".
                    String updateKey = DisplayDataType.getUpdateKey(displayKey);
                    // Don't send more than 13 characters
                    if (stringValue.length() > 13) {
                        stringValue = stringValue.substring(0, 13);
                    }

                    // Failures are only logged.
                    final boolean ok = mCap.setValue(updateKey, stringValue);
                    L.ve(ok, "refreshPages setValue", updateKey, stringValue);
                }
            }
        }

        // One read of the live state is applied to both lists, so active and not-active elements
        // never show at the same time.
        final boolean workoutActive = StdSessionManager.get().isLiveActive();

        for (DisplayElement element : mVisibleWhenActive) {
            final String updateKey = element.getUpdateKey();
            mCap.setVisisble(updateKey, workoutActive);
        }

        for (DisplayElement element : mVisibleWhenNotActive) {
            final String updateKey = element.getUpdateKey();
            mCap.setVisisble(updateKey, !workoutActive);
        }
    }

    /**
     * Triggers 7 and 6 name a pair of pages: the page for the given trigger is unhidden and the
     * other is hidden. Nothing changes unless both triggers are mapped.
     */
    private void showHeartratePageForTrigger(int trigger) {
        L.d("showHeartratePageForTrigger", trigger);

        // Returns quietly when the configuration has no page for this trigger.
        Integer pageIndex = mTriggers.get(trigger);

        if (pageIndex != null) {
            // Update all the pages so when heart rate becomes available the user sees the latest values
            refreshPages(null);

            // The unhide and hide calls are only made when the opposite trigger's page also
            // exists; otherwise an error is logged and both pages stay as they are.
            if (trigger == 7) {
                // Heartrate available - display Heartrate Data
                Integer pageIndexNotPresent = mTriggers.get(6);
                if (pageIndexNotPresent != null) {
                    mCap.setPageHiddenProperty(pageIndex, false);
                    mCap.setPageHiddenProperty(pageIndexNotPresent, true);
                } else {
                    L.e("showHeartratePageForTrigger", trigger, "pageIndexNotPresent integer is null");
                }
            } else if (trigger == 6) {
                // Heartrate not available - display Max Heartrate Data
                Integer pageIndexPresent = mTriggers.get(7);
                if (pageIndexPresent != null) {
                    mCap.setPageHiddenProperty(pageIndex, false);
                    mCap.setPageHiddenProperty(pageIndexPresent, true);
                } else {
                    L.e("showHeartratePageForTrigger", trigger, "pageIndexPresent integer is null");
                }
            }
        }
    }

    /**
     * Jumps to the page mapped to the trigger. The log line runs even when no such page exists.
     */
    private void showPopupPage(int trigger) {
        L.i("showPopupPage");
        Integer pageIndex = mTriggers.get(trigger);
        if (pageIndex != null) {
            // The 5 passed with the page index is a fixed argument of the capability call.
            mCap.sendSetPageIndex(pageIndex, 5);
        }
    }

    /**
     * Callbacks from the capability after registration in checkForConfigUpdate. Only button
     * presses, load completion and load failure are acted on.
     */
    private final Rflkt.Listener mRflktListener = new Rflkt.Listener() {

        // Finds the button's function, first from the current page and then from the
        // configuration, takes the secondary function for long or double presses, runs the action,
        // and then, where settings allow, turns the backlight on for a limited time.
        @Override
        public void onButtonPressed(int buttonNumber, Rflkt.ButtonPressType buttonPressType) {
            L.d("onButtonPressed", buttonNumber, buttonPressType);

            // For the two product types checked, long presses return before any lookup, so they
            // trigger neither an action nor the backlight.
            if ((mProductType == ProductType.MAGELLAN_BOISE || mProductType == ProductType.MAGELLAN_ECHO) && (buttonPressType == Rflkt.ButtonPressType.LONG)) {
                // Ignore long presses from Magellan buttons
                L.e("onButtonPressed ignoring long press from Magellan");
                return;
            }

            // The page, its button configuration, the configuration and the settings must all be
            // present; a missing one logs which was absent and drops the press.
            final DisplayPage currentDisplayPage = mCap.getPage();
            if (currentDisplayPage == null) {
                L.e("onButtonPressed page is null");
                return;
            }

            // First check if the button is enabled in the current page.
            final DisplayButtonCfg buttonCfgOnDisplayPage = currentDisplayPage.getButtonCfg();
            if (buttonCfgOnDisplayPage == null) {
                L.e("onButtonPressed buttonCfg is null");
                return;
            }

            if (mDisplayConfiguration == null || mDisplaySettings == null) {
                final String nullName = mDisplayConfiguration == null ? "mDisplayConfiguration" : "mDisplaySettings";
                L.e("onButtonPressed " + nullName + " is null");
                return;
            }

            // A null function on the page means the page defers to the configuration-wide button
            // setup for this button.
            final String buttonFuncStrOnDisplayPage = buttonCfgOnDisplayPage.getButtonFunction(buttonNumber);

            // If buttonCfgOnDisplayPage has no value then we should use the Button Functionality from the Display Configuration
            final String buttonFuncStr;
            if (buttonFuncStrOnDisplayPage != null) {
                buttonFuncStr = buttonFuncStrOnDisplayPage;
            } else {
                final DisplayButtonCfg buttonCfgInDisplayConfig = mDisplayConfiguration.getButtonCfg();
                final String buttonFuncStrInDisplayConfig = buttonCfgInDisplayConfig.getButtonFunction(buttonNumber);

                if (buttonFuncStrInDisplayConfig == null) {
                    L.e("onButtonPressed Display Configuration buttonFuncStr is null");
                    return;
                }

                buttonFuncStr = buttonFuncStrInDisplayConfig;
            }

            // An unparsable function string drops the press.
            final DisplayButtonFunction buttonFunctionPrimary = DisplayButtonFunction.fromString(buttonFuncStr);

            if (buttonFunctionPrimary == null) {
                L.e("onButtonPressed Display Configuration buttonCfg is null");
                return;
            }

            // Apply a second layer of functionality if a LONG or DOUBLE press
            final DisplayButtonFunction buttonFunction;
            // A single press uses the primary function. For example, a LONG press on a button
            // whose primary function is PAGE_RIGHT runs whatever getSecondaryFunction returns.
            if (buttonPressType == Rflkt.ButtonPressType.LONG ||
                    buttonPressType == Rflkt.ButtonPressType.DOUBLE) {

                buttonFunction = buttonFunctionPrimary.getSecondaryFunction();
            } else {
                buttonFunction = buttonFunctionPrimary;
            }

            // Computed before the action, so it reflects the backlight state from before the
            // press. It holds when an on-press period is set and the light is off or is already on
            // a timer.
            final boolean backlightShouldBeTurnedOnOnPress = (mDisplaySettings.getBacklightOnPressPeriod() > 0) &&
                    (mCap.getBacklightPercent() == 0 || mBacklightOffTime > 0);

            final StdSessionManager stdSessionManager = StdSessionManager.get();

            // Functions without a case perform no action but still reach the backlight step below.
            switch (buttonFunction) {
                case TOGGLE_BACKLIGHT:
                    mCap.sendPlaySound("DEFAULT");

                    // Toggles between 0% and 100% based on the last known percent; any level above
                    // zero counts as on.
                    final int backlightPercent = mCap.getBacklightPercent();

                    if (backlightPercent == 0) {
                        mCap.sendSetBacklightPercent(100);
                    } else {
                        mCap.sendSetBacklightPercent(0);
                    }

                    // Clears any pending timed switch-off, so a light turned on by hand stays on,
                    // and returns before the on-press backlight logic.
                    mBacklightOffTime = 0;

                    // The backlight has been toggled explicitly, so skip the on-press backlight
                    return;
                case PAGE_LEFT:

                    // Page moves return a send result that is only logged.
                    boolean showPrevious = mCap.sendShowPreviousPage();
                    L.ie(showPrevious, "onButtonPressed rflkt.sendShowPreviousPage()", showPrevious ? "OK" : "FAILED");
                    break;
                case PAGE_RIGHT:

                    boolean showNext = mCap.sendShowNextPage();
                    L.ie(showNext, "onButtonPressed rflkt.sendShowNextPage()", showNext ? "OK" : "FAILED");
                    break;
                case LAP:

                    L.d("onButtonPressed calling onWorkoutLap");
                    stdSessionManager.lap();

                    break;
                case START_STOP_WORKOUT:

                    // The same three states used by display key 53: null means stopped, so the
                    // workout starts; true means running, so it pauses; false means paused, so it
                    // resumes.
                    final Boolean workoutState = StdSessionManager.get().getWorkoutState();

                    if (workoutState == null) {
                        L.d("onButtonPressed STOPPED calling onWorkoutStart");
                        stdSessionManager.startWorkout();
                    } else if (workoutState) {
                        L.d("onButtonPressed RUNNING calling onWorkoutPause");
                        stdSessionManager.pauseWorkout();
                    } else {
                        L.d("onButtonPressed PAUSED calling onWorkoutResume");
                        stdSessionManager.resumeWorkout();
                    }
                    break;
                case PLAY_PAUSE_SONG:

                    // Music commands go through the app context; failures are only logged.
                    if (MusicControl.sendPlayPause(getContext())) {
                        L.i("onButtonPressed sendPlayPause OK");
                    } else {
                        L.e("onButtonPressed sendPlayPause FAILED");
                    }
                    break;
                case SKIP_SONG:

                    if (MusicControl.sendSkip(getContext())) {
                        L.i("onButtonPressed sendSkip OK");
                    } else {
                        L.e("onButtonPressed sendSkip FAILED");
                    }
                    break;
            }

            // Turns the backlight to 100% and sets the switch-off deadline. A period of 5 seconds
            // gives now + 5000 ms, which checkForBacklightOff acts on.
            if (backlightShouldBeTurnedOnOnPress) {
                mCap.sendSetBacklightPercent(100);
                mBacklightOffTime = TimeInstant.nowMs() + (mDisplaySettings.getBacklightOnPressPeriod() * 1000L);
            }
        }

        // Applies the configuration's settings once the device has loaded it, then puts the
        // heart-rate page pair into a known state.
        @Override
        public void onLoadComplete() {
            if (mDisplaySettings == null) {
                L.e("onLoadComplete mDisplaySettings is null");
                return;
            }

            // The backlight is only turned on here, never turned off, when the default is not on.
            if (mDisplaySettings.getBacklightDefaultOn()) {
                L.i("onLoadComplete settings getBacklightDefaultOn true");
                mCap.sendSetBacklightPercent(100);
            }

            // Set color invert configuration values

            L.i("onLoadComplete settings getColorInvert", mDisplaySettings.getColorInvert());
            // Color inversion is sent on every load, whatever its value.
            mCap.sendSetColorInverted(mDisplaySettings.getColorInvert());

            // Convert auto scroll delay from DisplaySettings (measured in seconds) to milliseconds for the Rflkt
            int autoscrollDelay = mDisplaySettings.getAutoscrollDelay() * 1000;
            // A setting of 3 seconds is sent as 3000 ms; a delay of zero or less is not sent,
            // which leaves the device's current value in place.
            if (autoscrollDelay > 0) {
                L.i("onLoadComplete settings sendSetAutoPageScrollDelay", autoscrollDelay);
                mCap.sendSetAutoPageScrollDelay(autoscrollDelay);
            }

            // Ensure the Heartrate Data page is displayed as requested

            mHeartrateAvailable = false;
            // Forcing the state to unavailable first shows the trigger 6 page; the check that
            // follows switches to the trigger 7 page straight away if heart rate is fresh.
            showHeartratePageForTrigger(6); // HR unavailable trigger
            checkForHeartrateCapability();

            // Notification display is turned off after every load.
            mCap.sendSetNotificationDisplay(false);
        }

        @Override
        public void onConfigVersionsReceived(int[] versions) {
            // N/A
        }

        @Override
        public void onLoadProgressChanged(int percentComplete) {
            // N/A
        }

        // Setting the flag makes the next slow poll send the configuration again, even though the
        // name matches.
        @Override
        public void onLoadFailed(Rflkt.LoadConfigResult result) {
            L.i("onLoadFailed", result);
            // Force the Config to be downloaded to the Rflkt again
            mForceConfigDownload = true;
        }

        @Override
        public void onPageIndexReceived(int receivedPageIndex) {
            // N/A
        }

        @Override
        public void onDateReceived(Calendar receivedDate) {
            // N/A
        }

        @Override
        public void onBacklightPercentReceived(int backlightPercent) {
            // N/A
        }

        @Override
        public void onDisplayOptionsReceived(DCPR_DateDisplayOptionsPacket.DisplayDateFormat dateFormat, DCPR_DateDisplayOptionsPacket.DisplayTimeFormat timeFormat, DCPR_DateDisplayOptionsPacket.DisplayDayOfWeek firstDayOfWeek, DCPR_DateDisplayOptionsPacket.DisplayWatchFaceStyle watchFaceStyle) {
            // N/A
        }

        @Override
        public void onAutoPageScrollRecieved() {
            // N/A
        }

        @Override
        public void onColorInvertedReceived(boolean colorInverted) {
            // N/A
        }

        @Override
        public void onNotificationDisplayReceived(boolean notificationDisplay) {
            // N/A
        }
    };

    //
    // HELPERS
    //

    public static String getLocalAppName(Context context) {
        // Returns the app's label for confirmation requests. A label resource is preferred to the
        // plain label, and "" is returned when neither exists.
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        if (applicationInfo == null) {
            L.e("getLocalAppName", "ApplicationInfo is null");
            return "";
        }

        final int labelRes = applicationInfo.labelRes;
        final CharSequence nonLocalizedLabel = applicationInfo.nonLocalizedLabel;

        // Prefer the label resource, fall back to the non localized label
        if (labelRes != 0) {
            return context.getString(labelRes);
        }

        if (nonLocalizedLabel != null) {
            return nonLocalizedLabel.toString();
        }

        L.e("getLocalAppName", "NonLocalizedLabel is null");
        return "";
    }

    // Bluetooth name of this device, or the device model if none is available
    public static String getLocalBluetoothName() {
        // Reads the default adapter's name and trims it. A null or blank name falls back to the
        // device model, so the result is never empty unless the model is.
        String name = BluetoothAdapterFactory.getDefaultAdapter().getName();
        if (name != null) {
            name = name.trim();
        } else {
            L.e("getLocalBluetoothName name is null");
        }

        if (name == null || name.isEmpty()) {
            return Build.MODEL;
        }
        return name;
    }

    // App UUID stored in the shared preferences, created on first use
    public static UUID getPersistentAppUuid(Context context) {
        // Preferences are stored under the class TAG in mode 0, which is Android's private mode.
        final SharedPreferences prefs = context.getSharedPreferences(TAG, 0);

        UUID appUuid = null;
        final String appUuidStr = prefs.getString("appUuid", null);
        if (appUuidStr != null) {
            // A stored string that does not parse leaves appUuid null, so it is replaced by a new
            // UUID below.
            try {
                appUuid = UUID.fromString(appUuidStr);
            } catch (Exception e) {
                L.e("getPersistentAppUuid", e.getMessage());
                e.printStackTrace();
            }
        }

        // Created on first use or after a bad value, and saved asynchronously with apply; later
        // calls read it back, so the UUID stays the same across runs.
        if (appUuid == null) {
            appUuid = UUID.randomUUID();
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putString("appUuid", appUuid.toString());
            editor.apply();
        }

        return appUuid;
    }

    /**
     * Replaces findString only where it stands as a whole space-separated word: in the middle, at
     * the end, at the start, or as the entire string. "AVG RPM" becomes "AVG SPM", while "RPMS" is
     * left alone. Arguments go through String.replaceAll, so they are read as regex and
     * replacement patterns.
     */
    private static String smartFindAndReplace(String string, String findString, String replacementString) {
        // Replace whole words only, never a substring of a word

        string = string.replaceAll(" " + findString + " ", " " + replacementString + " ");

        string = string.replaceAll(" " + findString + "$", " " + replacementString);

        string = string.replaceAll("^" + findString + " ", replacementString + " ");

        string = string.replaceAll("^" + findString + "$", replacementString);

        return string;
    }

    /**
     * Maps a display key to the text shown for it. Most keys format one live value through
     * StdFormatter; the combined keys join two values with " / ". Lap-count, clock and state keys
     * are built here.
     */
    private String getValueForDisplayKey(int displayKey) {
        final StdFormatter.StdFormatterSession fs = StdFormatter.get(0);
        final StdSessionManager manager = StdSessionManager.get();
        // Taken once per call, so every clock key in the same call uses the same instant.
        final Date now = Calendar.getInstance().getTime();

        switch (displayKey) {
            case 0:

                return StdApp.getValue(CruxDefn.instant(CADENCE_BIKE)).fmtValue(fs);

            case 1:

                return StdApp.getValue(CruxDefn.overLap(REVS, ACCUM_OVER_TIME)).fmtValue(fs);

            case 2:

                // Keys 2, 5 and 8 pair revolutions with maximum cadence for the current lap, the
                // last lap and the session respectively; the heart-rate and distance pairs below
                // follow the same pattern.
                StdValue revs = StdApp.getValue(CruxDefn.overLap(REVS, ACCUM_OVER_TIME));
                StdValue maxCadence = StdApp.getValue(CruxDefn.overLap(CADENCE_BIKE, MAX));
                return revs.fmtValue(fs) + " / " + maxCadence.fmtValue(fs);

            case 3:

                return StdApp.getValue(CruxDefn.overLap(CADENCE_BIKE, MAX)).fmtValue(fs);

            case 4:

                return StdApp.getValue(CruxDefn.overPeriod(REVS, ACCUM_OVER_TIME, LAST_LAP)).fmtValue(fs);

            case 5:

                revs = StdApp.getValue(CruxDefn.overPeriod(REVS, ACCUM_OVER_TIME, LAST_LAP));
                maxCadence = StdApp.getValue(CruxDefn.overPeriod(CADENCE_BIKE, MAX, LAST_LAP));
                return revs.fmtValue(fs) + " / " + maxCadence.fmtValue(fs);

            case 6:

                return StdApp.getValue(CruxDefn.overPeriod(CADENCE_BIKE, MAX, LAST_LAP)).fmtValue(fs);

            case 7:

                return StdApp.getValue(CruxDefn.overSession(REVS, ACCUM_OVER_TIME)).fmtValue(fs);

            case 8:

                revs = StdApp.getValue(CruxDefn.overSession(REVS, ACCUM_OVER_TIME));
                maxCadence = StdApp.getValue(CruxDefn.overSession(CADENCE_BIKE, MAX));
                return revs.fmtValue(fs) + " / " + maxCadence.fmtValue(fs);

            case 9:

                return StdApp.getValue(CruxDefn.overSession(CADENCE_BIKE, MAX)).fmtValue(fs);

            case 10:

                return StdApp.getValue(CruxDefn.instant(POWER_BIKE)).fmtValue(fs);

            case 11:

                return StdApp.getValue(CruxDefn.instant(CALORIES)).fmtValue(fs);

            case 12:

                return StdApp.getValue(CruxDefn.overSession(CALORIES, ACCUM_OVER_TIME)).fmtValue(fs);

            case 13:

                return StdApp.getValue(CruxDefn.overLap(DISTANCE, ACCUM)).fmtValue(fs);

            case 14:

                return StdApp.getValue(CruxDefn.overPeriod(DISTANCE, ACCUM, LAST_LAP)).fmtValue(fs);

            case 15:

                return StdApp.getValue(CruxDefn.accumOverSession(DISTANCE)).fmtValue(fs);

            case 16:

                return StdApp.getValue(CruxDefn.instant(ELEVATION)).fmtValue(fs);

            case 17:

                return StdApp.getValue(CruxDefn.instant(GRADE)).fmtValue(fs);

            case 18:

                return StdApp.getValue(CruxDefn.instant(TEMPERATURE)).fmtValue(fs);

            case 19:

                return StdApp.getValue(CruxDefn.accumOverSession(ASCENT)).fmtValue(fs);

            case 20:

                return StdApp.getValue(CruxDefn.instant(MA_SMOOTHNESS)).fmtValue(fs);

            case 21:

                return StdApp.getValue(CruxDefn.instant(MA_GCT_MS)).fmtValue(fs);

            case 22:

                return StdApp.getValue(CruxDefn.instant(MA_VERT_OCS_CM)).fmtValue(fs);

            case 23:

                return StdApp.getValue(CruxDefn.instant(HEARTRATE)).fmtValue(fs);

            case 24:

                return StdApp.getValue(CruxDefn.overLap(HEART_BEATS, ACCUM_OVER_TIME)).fmtValue(fs);

            case 25:

                StdValue heartBeats = StdApp.getValue(CruxDefn.overLap(HEART_BEATS, ACCUM_OVER_TIME));
                StdValue maxHeartRate = StdApp.getValue(CruxDefn.overLap(HEARTRATE, MAX));
                return heartBeats.fmtValue(fs) + " / " + maxHeartRate.fmtValue(fs);

            case 26:

                return StdApp.getValue(CruxDefn.overLap(HEARTRATE, MAX)).fmtValue(fs);

            case 27:

                return StdApp.getValue(CruxDefn.overPeriod(HEART_BEATS, ACCUM_OVER_TIME, LAST_LAP)).fmtValue(fs);

            case 28:

                heartBeats = StdApp.getValue(CruxDefn.overPeriod(HEART_BEATS, ACCUM_OVER_TIME, LAST_LAP));
                maxHeartRate = StdApp.getValue(CruxDefn.overPeriod(HEARTRATE, MAX, LAST_LAP));
                return heartBeats.fmtValue(fs) + " / " + maxHeartRate.fmtValue(fs);

            case 29:

                return StdApp.getValue(CruxDefn.overPeriod(HEARTRATE, MAX, LAST_LAP)).fmtValue(fs);

            case 30:

                return StdApp.getValue(CruxDefn.overSession(HEART_BEATS, ACCUM_OVER_TIME)).fmtValue(fs);

            case 31:

                heartBeats = StdApp.getValue(CruxDefn.overSession(HEART_BEATS, ACCUM_OVER_TIME));
                maxHeartRate = StdApp.getValue(CruxDefn.overSession(HEARTRATE, MAX));
                return heartBeats.fmtValue(fs) + " / " + maxHeartRate.fmtValue(fs);

            case 32:

                return StdApp.getValue(CruxDefn.overSession(HEARTRATE, MAX)).fmtValue(fs);

            case 33: {

                // Returns the lap count of the live workout, or n/a when there is none;
                // refreshPages turns n/a into "--".
                StdSessionWorkout liveWorkout = manager.getLiveWorkout();

                if (liveWorkout != null) {
                    final int lapCount = liveWorkout.getWorkoutLapCount();
                    return String.valueOf(lapCount);
                } else {
                    return RFLKT_NA;
                }
            }

            case 34:

                return StdApp.getValue(CruxDefn.instant(SPEED)).fmtValue(fs);

            case 35:

                return StdApp.getValue(CruxDefn.overLap(DISTANCE, ACCUM_OVER_TIME)).fmtValue(fs);

            case 36:

                StdValue distance = StdApp.getValue(CruxDefn.overLap(DISTANCE, ACCUM_OVER_TIME));
                StdValue maxSpeed = StdApp.getValue(CruxDefn.overLap(SPEED, MAX));
                return distance.fmtValue(fs) + " / " + maxSpeed.fmtValue(fs);

            case 37:

                return StdApp.getValue(CruxDefn.overLap(SPEED, MAX)).fmtValue(fs);

            case 38:

                return StdApp.getValue(CruxDefn.overPeriod(DISTANCE, ACCUM_OVER_TIME, LAST_LAP)).fmtValue(fs);

            case 39:

                distance = StdApp.getValue(CruxDefn.overPeriod(DISTANCE, ACCUM_OVER_TIME, LAST_LAP));
                maxSpeed = StdApp.getValue(CruxDefn.overPeriod(SPEED, MAX, LAST_LAP));
                return distance.fmtValue(fs) + " / " + maxSpeed.fmtValue(fs);

            case 40:

                return StdApp.getValue(CruxDefn.overPeriod(SPEED, MAX, LAST_LAP)).fmtValue(fs);

            case 41:

                return StdApp.getValue(CruxDefn.overSession(DISTANCE, ACCUM_OVER_TIME)).fmtValue(fs);

            case 42:

                distance = StdApp.getValue(CruxDefn.overSession(DISTANCE, ACCUM_OVER_TIME));
                maxSpeed = StdApp.getValue(CruxDefn.overSession(SPEED, MAX));
                return distance.fmtValue(fs) + " / " + maxSpeed.fmtValue(fs);

            case 43:

                return StdApp.getValue(CruxDefn.overSession(SPEED, MAX)).fmtValue(fs);

            case 45:

                return format(mTimeFormat_12hr, now);

            case 46:

                return format(mTimeFormat_12hr_NoAmPm, now);

            case 47:

                return format(mTimeFormat_24hr, now);

            case 48:

                // Follow the system 12/24 hour setting
                if (DateFormat.is24HourFormat(getContext())) {
                    return format(mTimeFormat_24hr, now);
                } else {
                    return format(mTimeFormat_12hr_NoAmPm, now);
                }

            case 49:

                return format(mTimeFormat_hhmmss, now);

            case 50:

                return StdApp.getValue(CruxDefn.activeTimeLap()).fmtValue(fs);

            case 51:

                return StdApp.getValue(CruxDefn.overPeriod(DURATION_ACTIVE, ACCUM, LAST_LAP)).fmtValue(fs);

            case 52:

                return StdApp.getValue(CruxDefn.activeTimeSession()).fmtValue(fs);

            case 53:

                // null means stopped, true running and false paused, the same mapping the
                // start/stop button uses.
                Boolean workoutState = manager.getWorkoutState();

                if (workoutState != null) {
                    if (workoutState)
                        return "RUNNING";
                    else
                        return "PAUSED";
                } else {
                    return "STOPPED";
                }

            // Keys 54 and 55 always show n/a. Key 54 never gets a cached value, so it is never
            // refreshed.
            case 54:
            case 55:
                return RFLKT_NA;
            case 56: {

                StdSessionWorkout liveWorkout = manager.getLiveWorkout();

                if (liveWorkout != null) {
                    final int lapCount = liveWorkout.getWorkoutLapCount();
                    // Shows the number of laps already completed: a lap count of 3 gives "2",
                    // while 1 or fewer gives n/a.
                    if (lapCount > 1) {
                        return String.valueOf(liveWorkout.getWorkoutLapCount() - 1);
                    } else {
                        return RFLKT_NA;
                    }
                } else {
                    return RFLKT_NA;
                }
            }
            // Keys without a case log an error and show "ERR".
            default:
                L.e("getValueForDisplayKey unexpected enum constant", displayKey);
                return "ERR";
        }
    }

    /**
     * Wraps SimpleDateFormat.format.
     */
    private String format(SimpleDateFormat format, Date date) {
        return format.format(date);
    }

    /**
     * Rebuilds every piece of state derived from mDisplayConfiguration: settings, value cache,
     * visibility lists and triggers. It also edits unit labels and blanks value elements in place,
     * before the configuration is sent.
     */
    private void prepDisplayConfig() {
        final StdCfgManager stdCfgManager = StdCfgManager.get();
        // The metric setting is read once, so all unit replacements in one pass agree.
        final boolean isUserMetric = stdCfgManager.isUserMetric_SpeedDistance();

        mDisplaySettings = new DisplaySettings(mDisplayConfiguration); // For convenience when reading Display Configuration Settings

        // Clearing first makes sure no keys, elements or triggers from an earlier configuration
        // remain.
        mValues.clear();
        mVisibleWhenActive.clear();
        mVisibleWhenNotActive.clear();
        mTriggers.clear();

        for (DisplayPage displayPage : mDisplayConfiguration.getPages()) {

            // Create list of Descriptors based on workoutState

            for (DisplayElement displayElement : displayPage.getAllElements()) {
                // Elements without the attribute are not managed here; unknown values are logged
                // and ignored.
                String workoutState = displayElement.getCustom("workoutState");

                if (workoutState != null) {
                    if (workoutState.equalsIgnoreCase(RFLKT_ACTIVE)) {
                        L.i("prepDisplayConfig visibleWhenActive", displayElement);
                        mVisibleWhenActive.add(displayElement);
                    } else if (workoutState.equalsIgnoreCase(RFLKT_NOT_ACTIVE)) {
                        L.i("prepDisplayConfig visibleWhenNotActive", displayElement);
                        mVisibleWhenNotActive.add(displayElement);
                    } else {
                        L.e("prepDisplayConfig unexpected workoutState", workoutState);
                    }
                }
            }

            // Create list of values and substitute metric units if requested

            for (DisplayElementGroup displayElementGroup : displayPage.getGroups()) {

                String key = displayElementGroup.getKey();

                // Replace the special key by the 24hr time key
                if (key.equalsIgnoreCase(RFLKT_SYSTEM_TIME_WITHOUT_AM_OR_PM)) {
                    // The special key becomes key 47's string, and the group itself is renamed, so
                    // the device receives the 24-hour clock key.
                    key = DisplayDataType.toString(47);
                    displayElementGroup.setKey(key);
                }

                // Groups whose key does not parse are skipped: they get no cached value, are never
                // refreshed, and keep their units unchanged.
                Integer displayKey = DisplayDataType.fromString(key);
                if (displayKey == null) {
                    L.d("prepDisplayConfig unrecognized group key", key);
                    continue;
                }

                // Key 54 groups keep the value and units from the configuration and are never
                // entered into mValues.
                if (displayKey != 54) {
                    {
                        // Only string value elements are blanked and cached; a group whose value
                        // element is missing or of another type gets no updates.
                        final DisplayElement valueElement = displayElementGroup.getElement("value");

                        if (valueElement instanceof DisplayElementString) {
                            ((DisplayElementString) valueElement).setValue(""); // Ready to be REplaced by calculated value

                            mValues.put(displayKey, "");
                        }
                    }
                    {
                        final DisplayElement unitsElement = displayElementGroup.getElement("units");

                        if (unitsElement instanceof DisplayElementString) {
                            final DisplayElementString displayElementString = (DisplayElementString) unitsElement;

                            // Unit labels are rewritten for the user's workout type and unit
                            // setting. Keys not listed keep their labels.
                            switch (displayKey) {
                                case 0:
                                case 1:
                                case 2:
                                case 3:
                                case 4:
                                case 5:
                                case 6:
                                case 7:
                                case 8:
                                case 9:
                                    // Cadence keys 0 to 9 change RPM to SPM when the app's workout
                                    // type is a run.
                                    if (CruxWorkoutType.isRun(stdCfgManager.getAppWorkoutType(null, null))) {
                                        // Need to replace RPM by SPM for these units
                                        String fixedString = displayElementString.getValue();
                                        fixedString = smartFindAndReplace(fixedString, "RPM", "SPM");
                                        displayElementString.setValue(fixedString);
                                    }
                                    break;
                                case 13:
                                case 14:
                                case 15:
                                    // Distance keys 13 to 15 change KM to MI when speed and
                                    // distance are not metric.
                                    if (!isUserMetric) {
                                        // Need to replace KM by MI
                                        String fixedString = displayElementString.getValue();
                                        fixedString = smartFindAndReplace(fixedString, "KM", "MI");
                                        displayElementString.setValue(fixedString);
                                    }
                                    break;
                                case 34:
                                case 35:
                                case 36:
                                case 37:
                                case 38:
                                case 39:
                                case 40:
                                case 41:
                                case 42:
                                case 43:
                                    // For runs, speed keys 34 to 43 become pace: "AVG SPEED KPH"
                                    // becomes "AVG PACE /MI" when not metric, and "AVG PACE /KM"
                                    // when metric.
                                    if (CruxWorkoutType.isRun(stdCfgManager.getAppWorkoutType(null, null))) {
                                        // Change the units to Pace
                                        String fixedString = displayElementString.getValue();
                                        fixedString = smartFindAndReplace(fixedString, "SPEED", "PACE");

                                        // Need to replace KPH by /KM or /MI
                                        if (isUserMetric) {
                                            fixedString = smartFindAndReplace(fixedString, "KPH", "/KM");
                                        } else {
                                            fixedString = smartFindAndReplace(fixedString, "KPH", "/MI");
                                        }

                                        displayElementString.setValue(fixedString);
                                    } else if (!isUserMetric) {
                                        // Need to replace KPH by MPH
                                        String fixedString = displayElementString.getValue();
                                        // For workouts that are not runs and not metric, only KPH
                                        // changes to MPH, so "AVG SPEED KPH" becomes "AVG SPEED
                                        // MPH".
                                        fixedString = smartFindAndReplace(fixedString, "KPH", "MPH");
                                        displayElementString.setValue(fixedString);
                                    }
                                    break;
                            }
                        }
                    }
                }
            }

            // Create triggers list

            final String pageTrigger = displayPage.getCustom("trigger");
            if (pageTrigger != null) {
                final Integer pageTriggerId = DisplayTrigger.fromString(pageTrigger);
                if (pageTriggerId != null) {
                    // Each recognised trigger maps to this page's index. A repeat overwrites the
                    // earlier page and logs a warning, so the last page in order wins.
                    Integer prevPageIndex = mTriggers.put(pageTriggerId, displayPage.getPageIndex());
                    if (prevPageIndex != null) {
                        L.w("prepDisplayConfig trigger", pageTriggerId, "defined multiple times");
                    }
                }
            }
        }
    }
}
