/*
 * Renders a debug HTML page listing every sensor known to StdSensorManager, one table row per
 * sensor with its name, connection state, product type, current firmware and device info. Each row
 * carries a "Remotes" action link that sends the sensor id back as a parameter. When a request
 * arrives with the ShowRemotes action, a second table below the first lists that sensor's
 * remote-only sensors. The page is rebuilt from scratch on every request through the base page's
 * HTML builder, and the Context passed in is used only for display names and product type names.
 */
package com.ralrevio.support.webserver;

import android.content.Context;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Convert;
import com.ralrevio.connector.capabilities.DeviceInfo;
import com.ralrevio.crux.fit.CruxFitManufacturer;
import com.ralrevio.support.resources.ProductTypeResources;
import com.ralrevio.support.stdprocessors.StdRemoteSensor;
import com.ralrevio.support.stdsensors.StdSensor;
import com.ralrevio.support.stdsensors.StdSensorManager;

import fi.iki.elonen.NanoHTTPD;

import java.util.Collection;

public class StdWebServerHtmlPage_StdSensorManager extends StdWebServerHtmlPage {

    private static final String TAG = "StdWebServerHtmlPage_StdSensorManager";

    private final Context mContext;

    public StdWebServerHtmlPage_StdSensorManager(Context context) {
        super("Sensors", "StdSensorManager");
        mContext = context;
    }

    @Override
    public NanoHTTPD.Response onWebRequest(NanoHTTPD.Method method, String path, NanoHTTPD.IHTTPSession session) {
        // Clears whatever the previous request built, since the same page instance renders every
        // request.
        resetHtml();

        startTable("Name", "State", "PT", "FW", "DeviceInfo", "Remotes");

        final String actionId = getActionId(session);
        Log.v(TAG, "onWebRequest actionId=" + actionId);

        // Stays null unless the request is a ShowRemotes action, so a plain visit renders only the
        // sensor table.
        final Integer showRemotes;

        switch (actionId) {
            case "ShowRemotes":
                showRemotes = Convert.toInt(getParam(session, "sensorId"));
                break;
            default:
                showRemotes = null;
                break;
        }

        final StdSensorManager stdSensorManager = StdSensorManager.get();

        for (StdSensor stdSensor : stdSensorManager.getSensors()) {
            startTableRow();

            addTableCellToRow(stdSensor.getName());
            addTableCellToRow(stdSensor.getConnectionState());
            addTableCellToRow(stdSensor.getProductTypeName());

            // A sensor that has no known current firmware version shows "?" instead.
            String fwu = stdSensor.getFwuStatus().getFwuVersionCurrent();
            if (fwu == null) {
                fwu = "?";
            }
            addTableCellToRow(fwu);
            addTableCellToRow(getDeviceInfoStr(stdSensor));
            // The sensor id sent by this link is what the ShowRemotes branch above reads back on
            // the next request.
            addTableCellToRow_ActionLinkWithParams("Remotes", "ShowRemotes",
                    "sensorId", "" + stdSensor.getSensorId());

            endTableRow();
        }

        endTable();

        if (showRemotes != null) {
            // An id that no longer matches a sensor renders no remotes section at all.
            StdSensor stdSensor = stdSensorManager.getSensor(showRemotes);
            if (stdSensor != null) {
                addNewLine();

                addH2("Remotes for " + stdSensor.getName());

                Collection<StdRemoteSensor> remoteOnlys = stdSensor.getRemoteOnlySensors(true);
                startTable("Name", "State", "PT", "FW", "SN");
                for (StdRemoteSensor remote : remoteOnlys) {
                    startTableRow();
                    addTableCellToRow(remote.getDisplayName(mContext));
                    addTableCellToRow(remote.getConnectionState());
                    addTableCellToRow(ProductTypeResources.getName(mContext, remote.getProductType()));
                    addTableCellToRow(remote.getFirmwareVersion());
                    addTableCellToRow(remote.getSerialNumber());
                    endTableRow();
                }
                endTable();
            }

        }

        return getHtmlResponse();
    }

    /**
     * Builds one line such as "abc=value, " for each DeviceInfo type the sensor reports, in
     * DeviceInfo.Type.VALUES order, and skips types whose value is null. The trailing ", " after
     * the last entry is kept. A sensor that reports nothing yields an empty string.
     */
    private static String getDeviceInfoStr(StdSensor stdSensor) {
        final StringBuilder sb = new StringBuilder();

        for (DeviceInfo.Type type : DeviceInfo.Type.VALUES) {
            String value = stdSensor.getDeviceInfo(type);
            if (value != null) {
                sb.append(type.getShortString().toLowerCase());
                sb.append("=");
                sb.append(value);
                // For the manufacturer name only, the raw value is followed by the
                // CruxFitManufacturer looked up from that key, in brackets.
                if (type == DeviceInfo.Type.MANUFACTURER_NAME) {
                    sb.append("[");
                    sb.append(CruxFitManufacturer.fromKey(value));
                    sb.append("]");
                }
                sb.append(", ");
            }
        }

        return sb.toString();
    }


}
