/*
 * Implements AntAdapter on Android. It forwards channel and manager creation to the Android
 * classes, and start and stop bind to and unbind from AntServiceAndroid. Hardware state comes from
 * getAntStatus. That method first checks for built-in ANT hardware or an add-on, and only then
 * checks that two required packages are enabled. A supported device also needs at least one
 * adapter reported by AntServiceAndroid to count as ready. The static helpers also report which
 * add-on and required service packages apply.
 */
package com.ralrevio.connector.conn.devices.ant.abstraction;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.dsi.ant.AntSupportChecker;
import com.dsi.ant.plugins.utility.log.LogAnt;
import com.ralrevio.common.android.AppEnv;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.connector.conn.stacks.ant.CruxAntNetworkType;
import com.ralrevio.connector.util.ant.AppInstallStatus;

import java.util.HashSet;
import java.util.Set;

public class AntAdapterAndroid implements AntAdapter {

    private static final String TAG = "AntAdapterAndroid";

    /**
     * These package names are checked with AppEnv.isPackageEnabled. The radio and ANT+ plugins
     * packages must both be enabled for SUPPORTED, while the USB one is only listed as an add-on.
     */
    private static final String PKG_ANT_RADIO_SERVICE = "com.dsi.ant.service.socket";
    private static final String PKG_ANT_USB_SERVICE = "com.dsi.ant.usbservice";
    private static final String PKG_ANTPLUS_PLUGINS_SERVICE = "com.dsi.ant.plugins.antplus";

    //
    // AntAdapter
    //

    @Override
    public AntChannelAndroid acquireChannel(Context context, AntChannelCfg cfg, AntChannelCallback callback) {
        // Wraps the caller's callback in an AntChannelCallbackAndroid before handing it to
        // AntServiceAndroid.
        return AntServiceAndroid.acquireChannel(context, cfg, new AntChannelCallbackAndroid(callback));
    }

    @Override
    public AntChannelManagerDevice createAntChannelManagerDevice(AntChannelCfg antChannelCfg,
            AntChannelManagerDeviceCallback callback, String wahooId, Handler handler) {
        return new AntChannelManagerDeviceAndroid(antChannelCfg, callback, wahooId, handler);
    }

    @Override
    public AntChannelManagerDiscovery createAntChannelManagerDiscovery(int antNetworkType, int proximityThreshold,
            Handler handler, AntChannelManagerDiscovery.AntChannelManagerDiscoveryCallback callback) {
        // Each known network type builds its own discovery config with the given proximity
        // threshold. An unknown type logs an error and falls back to the ANT+ config instead of
        // failing, as AntChannelCfg.createDiscovery also does.
        switch (antNetworkType) {
        case 0: // ANT+
        {
            final AntChannelCfg cfg = AntChannelCfg.createDiscoveryAntPlus(proximityThreshold);
            return new AntChannelManagerDiscoveryAndroid(cfg, handler, callback);
        }

        case 1: // Shim
        {
            final AntChannelCfg cfg = AntChannelCfg.createDiscoveryShim(proximityThreshold);
            return new AntChannelManagerDiscoveryAndroid(cfg, handler, callback);
        }

        case 2: // Pioneer
        {
            final AntChannelCfg cfg = AntChannelCfg.createDiscoveryAntPioneer(proximityThreshold);
            return new AntChannelManagerDiscoveryAndroid(cfg, handler, callback);
        }
        }

        Log.e(TAG, "createAntChannelManagerDiscovery unexpected antNetworkType=" + CruxAntNetworkType.toString(antNetworkType));
        final AntChannelCfg cfg = AntChannelCfg.createDiscoveryAntPlus(proximityThreshold);
        return new AntChannelManagerDiscoveryAndroid(cfg, handler, callback);
    }

    @Override
    public HardwareConnectorEnums.HardwareConnectorState getHardwareState(Context context) {
        // MISSING_SERVICES is only reached when hardware or an add-on exists, so it maps to
        // HARDWARE_NOT_ENABLED rather than HARDWARE_NOT_SUPPORTED.
        final AntStatus antStatus = getAntStatus(context);
        switch (antStatus) {
        case MISSING_SERVICES:
            return HardwareConnectorEnums.HardwareConnectorState.HARDWARE_NOT_ENABLED;

        case NOT_SUPPORTED:
            return HardwareConnectorEnums.HardwareConnectorState.HARDWARE_NOT_SUPPORTED;

        case SUPPORTED:
            // Even with both services enabled, an empty adapter list from AntServiceAndroid gives
            // HARDWARE_NOT_ENABLED.
            return AntServiceAndroid.getAdaptersInfo().size() > 0
                    ? HardwareConnectorEnums.HardwareConnectorState.HARDWARE_READY
                    : HardwareConnectorEnums.HardwareConnectorState.HARDWARE_NOT_ENABLED;
        }

        // Reached only if AntStatus has a constant not handled above.
        Log.assert_(antStatus);
        return HardwareConnectorEnums.HardwareConnectorState.HARDWARE_NOT_SUPPORTED;
    }

    @Override
    public void interrupt() {
        Log.d(TAG, "interrupt");
        AntServiceAndroid.interrupt();
    }

    @Override
    public void start(Context context) {
        Log.d(TAG, "start");

        // Verbose ANT library logging is turned on only in debug builds. Any failure while setting
        // it is logged and ignored, so the bind below still happens.
        try {
            if (AppEnv.isDebug(context)) {
                LogAnt.setDebugLevel(LogAnt.DebugLevel.VERBOSE, context);
            } else {
                LogAnt.setDebugLevel(LogAnt.DebugLevel.NONE, context);
            }
        } catch (Exception e) {
            Log.w(TAG, "initLogLevel Exception", e);
        }

        // Pairs with AntServiceAndroid.unbind() in stop().
        AntServiceAndroid.bind(context);
    }

    @Override
    public void stop() {
        Log.d(TAG, "stop");
        AntServiceAndroid.unbind();
    }

    @Override
    public String getVersionStr() {
        return "AntLibVersion=4.14.0 PluginLibVersion=3.8.0";
    }

    @Override
    public String toString() {
        return "AntAdapterAndroid []";
    }

    //
    // SPECIFIC TO AntAdapterAndroid
    //

    public static Set<AppInstallStatus> getAddOnServicesStatus(Context context) {
        // Each call builds a new set. The USB service is added only when the device reports USB
        // host support; otherwise the set is empty.
        final Set<AppInstallStatus> addOns = new HashSet<>();

        if (hasAntHardwareUsb(context)) {
            addOns.add(new AppInstallStatus("ANT USB Service", PKG_ANT_USB_SERVICE));
        }

        return addOns;
    }

    public static AntStatus getAntStatus(Context context) {
        // Start time for the duration logged at the end.
        final long pT0 = TimePeriod.upTimeMs();

        AntStatus antStatus;

        try {
            // Either built-in hardware or an add-on counts as support. The package lookups run
            // only after that, so an unsupported device skips them.
            boolean hasAntHardwareBuiltIn = hasAntHardwareBuiltIn(context);
            boolean hasAntAddOnService = hasAntAddOnService(context);
            boolean isAntSupported = hasAntHardwareBuiltIn || hasAntAddOnService;

            if (!isAntSupported) {
                antStatus = AntStatus.NOT_SUPPORTED;
            } else {
                boolean isAntRadioServiceInstalled = isAntRadioServiceInstalled(context);
                boolean isAntPlusPluginsServiceInstalled = isAntPlusPluginsServiceInstalled(context);

                if (isAntRadioServiceInstalled && isAntPlusPluginsServiceInstalled) {
                    antStatus = AntStatus.SUPPORTED;
                } else {
                    antStatus = AntStatus.MISSING_SERVICES;
                }
            }
        } catch (Exception e) {
            // Any exception from the checks yields NOT_SUPPORTED rather than propagating to the
            // caller.
            Log.e(TAG, "checkStatus Exception", e);
            e.printStackTrace();
            antStatus = AntStatus.NOT_SUPPORTED;
        }

        Log.v(TAG, "checkStatus", antStatus, "took", TimePeriod.upTimeElapsedMs(pT0), "ms");

        return antStatus;
    }

    public static Set<AppInstallStatus> getRequiredServicesStatus() {
        // Builds a new set on each call, always with the same two entries, whatever is installed.
        final Set<AppInstallStatus> requiredServices = new HashSet<>();

        requiredServices.add(new AppInstallStatus("ANT Radio Service", PKG_ANT_RADIO_SERVICE));
        requiredServices.add(new AppInstallStatus("ANT+ Plugins Service", PKG_ANTPLUS_PLUGINS_SERVICE));

        return requiredServices;
    }

    public static boolean hasAntAddOnService(Context context) {
        return AntSupportChecker.hasAntAddOn(context);
    }

    public static boolean hasAntHardwareBuiltIn(Context context) {
        return AntSupportChecker.hasAntFeature(context);
    }

    public static boolean hasAntHardwareUsb(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        // A null PackageManager is treated as no USB host support.
        if (packageManager == null) {
            Log.e(TAG, "hasUsbStickSupport no packageManager");
            return false;
        } else {
            return packageManager.hasSystemFeature(PackageManager.FEATURE_USB_HOST);
        }
    }

    public static boolean isAntPlusPluginsServiceInstalled(Context context) {
        return AppEnv.isPackageEnabled(context, PKG_ANTPLUS_PLUGINS_SERVICE);
    }

    public static boolean isAntRadioServiceInstalled(Context context) {
        return AppEnv.isPackageEnabled(context, PKG_ANT_RADIO_SERVICE);
    }

    public static boolean isAntUsbServiceInstalled(Context context) {
        return AppEnv.isPackageEnabled(context, PKG_ANT_USB_SERVICE);
    }

}
