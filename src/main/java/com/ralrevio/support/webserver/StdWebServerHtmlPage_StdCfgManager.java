/*
 * Builds a diagnostics web page that runs two maintenance actions and shows stored configuration
 * as HTML tables. Each request clears the page buffer and adds fixed action buttons and a link
 * bar. It then switches on the action id from the session to change the log level, rotate logs, or
 * append the user, app or sensor config section. The app section shows the master values for an
 * app token, then one table per profile, decoding the work/rest and PMS profile byte arrays to
 * text. Content builds up through inherited helpers and is returned as one HTML response.
 */
package com.ralrevio.support.webserver;

import com.ralrevio.common.log.Log;
import com.ralrevio.crux.codecs.bolt.CruxBoltPmsCfg;
import com.ralrevio.crux.workout.CruxWorkoutWorkRestCfg;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.database.StdCfgType;
import com.ralrevio.support.database.StdSensorCfgType;
import com.ralrevio.support.managers.StdLogcatFileSaverManager;
import com.ralrevio.support.stdsensors.StdSensor;
import com.ralrevio.support.stdsensors.StdSensorManager;

import fi.iki.elonen.NanoHTTPD;

import java.util.TimeZone;

public class StdWebServerHtmlPage_StdCfgManager extends StdWebServerHtmlPage {
    private static final String TAG = "StdWebServerHtmlPage_StdCfgManager";

    public StdWebServerHtmlPage_StdCfgManager() {
        super("Config", "StdCfgManager");
    }

    @Override
    public NanoHTTPD.Response onWebRequest(NanoHTTPD.Method method, final String uri, NanoHTTPD.IHTTPSession session) {
        StdCfgManager mgr = StdCfgManager.get();

        // Clears content from any earlier request so the controls and tables below are not
        // appended to old output.
        resetHtml();

        addActionButton("Set Verbose", "SetLogLevelVerbose");
        addActionButton("Rotate Logs", "RotateLogs");

        addNewLine();

        addActionLinkBar("User Cfg", "ShowUserCfg",
                "App Cfg", "ShowAppCfg",
                "Sensor Cfg", "ShowSensorCfg"
        );

        // The buttons and link bar are added before dispatch, so they appear on every response. An
        // unmatched action id matches no case and returns only those controls.
        final String actionId = getActionId(session);
        Log.v(TAG, "onWebRequest actionId=" + actionId);

        switch (actionId) {
            case "SetLogLevelVerbose":
                // 2 is the verbose log level
                mgr.setAppLogLevel(null, 2);
                break;

            case "RotateLogs":
                StdLogcatFileSaverManager.get().rotateLogFile(null, null, false);
                break;

            case "ShowUserCfg":
                addUserCfg();
                break;

            case "ShowAppCfg":
                final String appToken = getParam(session, "appToken");
                // The local-app selector link sends the literal string "null", and a missing value
                // arrives empty. Both become a real null, which the config calls treat as the
                // local app.
                addAppCfg(appToken.equals("null") || appToken.equals("") ? null : appToken);
                break;

            case "ShowSensorCfg":
                addSensorCfg();
                break;
        }

        return getHtmlResponse();
    }

    //
    // AppCfg
    //

    protected void addAppCfgAppTokenSelector() {
        // Only a local app for now
        addActionLinkWithParams("Local App", "ShowAppCfg", "appToken", "null");
    }

    /**
     * Show StdCfgType.appValue for appToken
     *
     * @param appToken will be null for local App
     */
    protected void addAppCfgMasterTable(String appToken) {
        StdCfgManager mgr = StdCfgManager.get();

        startTable("StdCfgType", "Value");

        for (StdCfgType cfgType : StdCfgType.VALUES) {
            final int stdCfgCategory = cfgType.getStdCfgCategory();
            // 1 is the app category
            if (stdCfgCategory == 1) {
                final Object appValue = mgr.getAppValue(appToken, cfgType);
                switch (cfgType) {
                    case WORK_REST_CFG:
                        // All three branches render the master value with toString. Only the
                        // profile table decodes these two types from bytes.
                        addTableRow(cfgType.toString(), appValue.toString());
                        break;
                    case PMS_CFG:
                        addTableRow(cfgType.toString(), appValue.toString());
                        break;
                    default:
                        addTableRow(cfgType.toString(), appValue.toString());
                        break;
                }
            }
        }

        endTable();
    }

    /**
     * Show StdCfgType.profileValue where StdCfgCategory is APP_PROFILE for appToken and profileId
     *
     * @param appToken will be null for local App
     */
    protected void addAppCfgProfileTable(String appToken, int profileId) {
        StdCfgManager mgr = StdCfgManager.get();

        startTable("StdCfgType", "Value");

        for (StdCfgType cfgType : StdCfgType.VALUES) {
            final int stdCfgCategory = cfgType.getStdCfgCategory();
            // 2 is the app profile category
            if (stdCfgCategory == 2) {
                final Object appProfileValue = mgr.getAppProfileValue(appToken, profileId, cfgType);
                switch (cfgType) {
                    case WORK_REST_CFG:
                        // Profile values for these two types are byte arrays and are turned into
                        // readable text by the decoders below. Any other value goes to the
                        // addTableRow overload that takes the enum and an Object.
                        addTableRow(cfgType, getStr_WORK_REST_CFG(appProfileValue));
                        break;
                    case PMS_CFG:
                        addTableRow(cfgType, getStr_PMS_CFG(appProfileValue));
                        break;
                    default:
                        addTableRow(cfgType, appProfileValue);
                        break;
                }
            }
        }

        endTable();
    }

    //
    // SensorCfg
    //

    protected void addSensorCfg() {
        addH2("Sensor Cfg");

        final StdSensorManager mgr = StdSensorManager.get();

        for (StdSensor sensor : mgr.getSensors()) {
            addH3("Sensor: " + sensor.getDisplayName(true));
            // Each sensor gets its own heading and table, in the order the sensor manager returns
            // them.
            addSensorCfg(sensor);
        }
    }

    protected void addSensorCfg(StdSensor sensor) {
        final StdCfgManager mgr = StdCfgManager.get();

        final int sensorId = sensor.getSensorId();

        startTable("StdSensorCfgType", "Value");

        for (StdSensorCfgType cfgType : StdSensorCfgType.VALUES) {
            // Every StdSensorCfgType is listed for each sensor, looked up by that sensor's id.
            final Object value = mgr.getValue(null, sensorId, cfgType);
            addTableRow(cfgType.toString(), value.toString());
        }

        endTable();
    }

    //
    // UserCfg
    //

    /**
     * Show StdCfgType where StdCfgCategory is USER
     */
    protected void addUserCfgTable() {
        final StdCfgManager mgr = StdCfgManager.get();

        startTable("StdCfgType", "Value");

        for (StdCfgType cfgType : StdCfgType.VALUES) {
            final int stdCfgCategory = cfgType.getStdCfgCategory();
            // 0 is the user category
            if (stdCfgCategory == 0) {
                final Object userValue = mgr.getUserValue(cfgType);
                switch (cfgType) {
                    case AVATAR_PATH:
                        // No row is added, so the avatar path is left out of the table.
                        break;
                    case TIME_ZONE:
                        TimeZone tz = (TimeZone) userValue;
                        // getRawOffset is in milliseconds, so dividing by 1000 gives seconds. For
                        // example, a zone at UTC+2 has 7200000 ms and shows 7200.
                        addTableRow(cfgType.toString(), tz.getDisplayName() + " " + (tz.getRawOffset() / 1000));
                        break;
                    default:
                        addTableRow(cfgType.toString(), userValue.toString());
                        break;

                }
            }
        }

        endTable();
    }


    //
    // Proto -> Strings
    //

    protected String getStr_WORK_REST_CFG(Object obj) {
        // The object must be a byte array, or the cast fails. decode fills the fields from those
        // bytes. replace then removes each occurrence of the class name plus a space from the
        // text.
        CruxWorkoutWorkRestCfg cwwrc = new CruxWorkoutWorkRestCfg(0xFF);
        cwwrc.decode((byte[]) obj);
        return cwwrc.toString().replace("CruxWorkoutWorkRestCfg ", "");
    }

    protected String getStr_PMS_CFG(Object obj) {
        CruxBoltPmsCfg cwwrc = new CruxBoltPmsCfg(0xFF);
        // Decodes the PMS config in the same way, stripping its own class name plus a space from
        // the string form.
        cwwrc.decode((byte[]) obj);
        return cwwrc.toString().replace("CruxBoltPmsCfg ", "");
    }

    //
    // Helpers
    //

    private void addAppCfg(String appToken) {
        // The token comes from a request parameter and goes straight into the heading, so it is
        // escaped first.
        addH2("App Cfg for " + (appToken != null ? escapeHtml(appToken) : "Local App"));
        addAppCfgAppTokenSelector();
        addH3("Master Profile");
        addAppCfgMasterTable(appToken);

        StdCfgManager mgr = StdCfgManager.get();
        // A null id is skipped. Passing it to addAppCfgProfileTable would unbox it to int and
        // throw a NullPointerException.
        for (Integer profileId : mgr.getAppProfileIds(appToken, false, false)) {
            if (profileId == null) continue;
            String appProfileName = mgr.getAppProfileName(appToken, profileId);
            // Each profile's table is preceded by a heading that shows its numeric id and stored
            // name.
            addH3("Profile: " + profileId + " " + appProfileName);
            addAppCfgProfileTable(appToken, profileId);
        }
    }

    private void addUserCfg() {
        addH2("User Cfg");
        addUserCfgTable();
    }

    /**
     * Only the five HTML-special characters are replaced, e.g. a<b"c becomes a&lt;b&quot;c. The
     * output can grow past the initial capacity.
     */
    private static String escapeHtml(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        // The scan goes one char at a time. A surrogate pair passes through unchanged because
        // neither half matches a special character.
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&#39;");
                    break;
                default:
                    sb.append(c);
                    break;
            }
        }
        return sb.toString();
    }

}
