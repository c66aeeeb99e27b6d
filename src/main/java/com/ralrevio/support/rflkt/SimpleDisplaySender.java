/*
 * Keeps a connected display showing a fixed simple layout plus a clock. The constructor loads a
 * bundled configuration chosen from the connection's product type; unsupported types get null, and
 * polling then does nothing. Once started, a Poller with interval 500 asks the connection for its
 * ConfirmConnection and Rflkt capabilities on every tick. It first completes the confirmation
 * handshake. After that it either pushes the configuration when the display holds a different one,
 * or writes the current time. start, stop and isRunning simply delegate to that poller.
 */
package com.ralrevio.support.rflkt;

import android.content.Context;

import com.ralrevio.common.display.DisplayConfiguration;
import com.ralrevio.common.log.Logger;
import com.ralrevio.common.threading.Poller;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.ConfirmConnection;
import com.ralrevio.connector.capabilities.Rflkt;
import com.ralrevio.connector.conn.connections.SensorConnection;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.support.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Sends the simple display configuration to the display and keeps it updated
 * with the current time.
 */
public class SimpleDisplaySender {

    private static final Logger L = new Logger("SimpleDisplaySender");

    private final SensorConnection mSensorConnection;

    private final String mDeviceName;

    private final UUID mAppUuid;

    private final String mAppName;

    private final DisplayConfiguration displayConfiguration;

    /**
     * Used only inside onPoll; the 24-hour pattern with Locale.US gives text such as 14:05:09.
     */
    private final SimpleDateFormat mTimeFormat_hhmmss = new SimpleDateFormat("HH:mm:ss", Locale.US);

    private final Poller poller = new Poller(500, "SimpleDisplaySender") {

        @Override
        protected void onPoll() {
            final ConfirmConnection connection = getConfirmConnectionCapability();
            final Rflkt rflkt = getRflktCapability();

            // All three are required; a disconnected sensor or an unsupported product type makes
            // the tick a no-op.
            if (connection != null && rflkt != null && displayConfiguration != null) {
                final ConfirmConnection.State state = connection.getState();

                // While the state stays READY, a new confirmation request is sent on every tick,
                // with this app taking the MASTER role.
                if (state == ConfirmConnection.State.READY) {
                    final boolean confirmationRequested = connection
                            .requestConfirmation(ConfirmConnection.Role.MASTER,
                                    mDeviceName, mAppUuid, mAppName);
                    L.ie(confirmationRequested, "requestConfirmation", confirmationRequested);
                } else if (state == ConfirmConnection.State.ACCEPTED) {
                    // Nothing is sent while a load is in progress, so the next action waits for a
                    // later tick.
                    if (!rflkt.isLoading()) {
                        // The match is checked by equals against whatever configuration the
                        // display reports. Only when they match is the clock value written, under
                        // the update key for data type 49. Otherwise the whole configuration is
                        // loaded again.
                        if (displayConfiguration.equals(rflkt.getDisplayConfiguration())) {
                            final Date now = Calendar.getInstance().getTime();
                            rflkt.setValue(DisplayDataType.getUpdateKey(49),  mTimeFormat_hhmmss.format(now));
                        } else
                        {
                            L.i("New config needs to be sent");
                            rflkt.loadConfig(displayConfiguration);
                        }
                    }
                }
            }
        }
    };

    /**
     * Returns null when the sensor is not connected, so onPoll skips the tick instead of querying
     * capabilities.
     */
    private ConfirmConnection getConfirmConnectionCapability() {
        return mSensorConnection.isConnected()
                ? (ConfirmConnection) mSensorConnection.getCurrentCapability(Capability.CapabilityType.ConfirmConnection)
                : null;
    }

    private Rflkt getRflktCapability() {
        return mSensorConnection.isConnected()
                ? (Rflkt) mSensorConnection.getCurrentCapability(Capability.CapabilityType.Rflkt)
                : null;
    }

    public SimpleDisplaySender(Context context,
                               SensorConnection sensorConnection,
                               String deviceName, UUID appUuid, String appName) {

        mSensorConnection = sensorConnection;
        mDeviceName = deviceName;
        mAppUuid = appUuid;
        mAppName = appName;

        // The product type fixes the configuration for the life of this object; for example,
        // MAGELLAN_BOISE gets the same echo layout as MAGELLAN_ECHO.
        final ProductType productType = sensorConnection.getProductType();
        switch (productType) {
            case WAHOO_RFLKT:
            case WAHOO_RFLKT_PLUS:
                displayConfiguration = DisplayConfiguration.fromRawResource(context.getResources(), R.raw.display_cfg_rflkt_simple);
                break;
            case MAGELLAN_ECHO:
            case MAGELLAN_BOISE:
                displayConfiguration = DisplayConfiguration.fromRawResource(context.getResources(), R.raw.display_cfg_echo_simple);
                break;
            case TIMEX_M054:
                displayConfiguration = DisplayConfiguration.fromRawResource(context.getResources(), R.raw.display_cfg_timex_simple);
                break;
            default:
                // The field is still assigned because it is final; null here disables all sending.
                L.e("Unexpected display device", sensorConnection);
                displayConfiguration = null;
                break;
        }


    }

    public void start() {
        poller.start();
    }

    public void stop() {
        poller.stop();
    }

    public boolean isRunning() {
        return poller.isPolling();
    }

}
