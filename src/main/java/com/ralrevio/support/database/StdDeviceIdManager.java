/*
 * Keeps the app's product type code and derives from it display names, a persistent app token, a
 * user agent string and a serial number. On start it logs these values and hands them to the FIT
 * and TCX exporters. The token's random id is generated once and stored in preferences, so the
 * token stays the same across runs. One process-wide instance is reached through get, which
 * fetches it from StdApp on first use.
 */
package com.ralrevio.support.database;

import android.content.Context;

import com.ralrevio.common.android.AppEnv;
import com.ralrevio.common.android.Prefs;
import com.ralrevio.common.log.Log;
import com.ralrevio.crux.sensor.CruxWahooProductTypeApp;
import com.ralrevio.support.export.ExporterTcx;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.managers.StdManager;
import com.ralrevio.support.stdworkout.StdFitBuilder;
import com.ralrevio.support.stdworkout.StdFitUtils;

import java.util.Random;

public class StdDeviceIdManager extends StdManager {

    private static final String TAG = "StdDeviceIdManager";

    private static StdDeviceIdManager sInstance;

    /**
     * Product type code from which CruxWahooProductTypeApp derives the code name, the display name
     * and whether this is a cloud app.
     */
    private final int mCruxWahooProductTypeApp;

    private final Prefs mPrefs;

    public StdDeviceIdManager(Context context, int cruxWahooProductTypeApp) {
        super(context);
        mCruxWahooProductTypeApp = cruxWahooProductTypeApp;
        // Preferences file named after TAG; it stores the token id under the key "deviceId".
        mPrefs = new Prefs(context, TAG);
    }

    public String getAppCodeName() {
        return CruxWahooProductTypeApp.getAppCodeName(mCruxWahooProductTypeApp);
    }

    public String getAppName() {
        return CruxWahooProductTypeApp.getAppNiceName(mCruxWahooProductTypeApp);
    }

    public String getAppToken() {
        // Code name followed by four hex digits, e.g. a code name "X" and id 4660 give "X1234".
        return getAppCodeName() + getAppTokenIdHex();
    }

    public final int getCruxWahooProductTypeApp() {
        return mCruxWahooProductTypeApp;
    }

    public String getUserAgent() {
        Context context = getContext();
        // Appends the code name with spaces turned into hyphens and the version code to the
        // platform's http.agent value, e.g. "<agent> My-App/57".
        return System.getProperty("http.agent") + " " + getAppCodeName().replace(" ", "-")
                + "/" + AppEnv.getAppVersionCode(context);
    }

    public boolean isCloudApp() {
        return CruxWahooProductTypeApp.isCloudApp(mCruxWahooProductTypeApp);
    }

    //*********************************************************************************************
    // Members
    //*********************************************************************************************

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onStart() {
        // Gathers and logs each identifier, then passes them to StdFitBuilder and ExporterTcx so
        // that later exports carry them.
        String appName = getAppName();
        Log.v(TAG, "onStart appName=" + appName);

        String appToken = getAppToken();
        Log.v(TAG, "onStart appToken=" + appToken);

        Log.v(TAG, "onStart productTypeApp=" + getCruxWahooProductTypeApp());

        int productTypeDevice = getCruxWahooProductTypeDevice();
        Log.v(TAG, "onStart productTypeDevice=" + productTypeDevice);

        String serialNumber = getSerialNumber();
        Log.v(TAG, "onStart serialNumber=" + serialNumber);

        float fitCompatibleAppVersionCode = getFitCompatibleAppVersionCode();
        Log.v(TAG, "onStart fitCompatibleAppVersionCode=" + fitCompatibleAppVersionCode);

        Integer hwVersion = getHwVersion();
        Log.v(TAG, "onStart hwVersion=" + hwVersion);

        StdFitBuilder.setAppInfo(productTypeDevice, appName, appToken, serialNumber, fitCompatibleAppVersionCode, hwVersion);

        // TCX receives the device type as a decimal string and an empty third argument.
        ExporterTcx.setAppInfo(appName, productTypeDevice + "", "");
    }

    @Override
    protected void onStop() {

    }

    @Override
    protected void getSystemInfoReport(StringBuilder toAppendTo) {
        toAppendTo.append("\n= StdDeviceIdManager =\n");
        toAppendTo.append("AppToken: ").append(getAppToken()).append("\n");
    }

    protected int getCruxWahooProductTypeDevice() {
        // Default device type of 0; subclasses override this hook for a real device.
        return 0;
    }

    protected float getFitCompatibleAppVersionCode() {
        return StdFitUtils.getFitCompatibleVersion(getCruxWahooProductTypeApp(),
                                                   AppEnv.getAppVersionCode(getContext()));
    }

    protected String getSerialNumber() {
        // The Android id, written as a decimal string.
        return "" + AppEnv.getAndroidIdLong(getContext());
    }

    protected Integer getHwVersion() {
        // null means that no hardware version is passed to the FIT builder.
        return null;
    }

    /** @return 4 char random hex string. */
    private String getAppTokenIdHex() {
        int appTokenIdInt = getAppTokenIdInt();
        // %04X pads to four uppercase hex digits, e.g. 255 gives "00FF".
        return String.format("%04X", appTokenIdInt);
    }

    /**
     * @return a random 16 bit id, persisted in prefs, used for the appToken.
     */
    private int getAppTokenIdInt() {
        // Integer.MIN_VALUE marks "not stored yet"; generated ids are never negative, so they
        // cannot match it.
        final int _deviceId = mPrefs.getInt("deviceId", Integer.MIN_VALUE);
        if (_deviceId == Integer.MIN_VALUE) {
            // 4 char hex string
            int maxHexValue = '\uffff';
            // nextInt returns 0 to 65534, which always fits in four hex digits; the id is stored
            // so later calls and later runs return the same value.
            int id = new Random().nextInt(maxHexValue);
            mPrefs.putInt("deviceId", id);
            return id;
        } else {
            return _deviceId;
        }
    }

    //*********************************************************************************************
    // Static Members
    //*********************************************************************************************

    public synchronized static StdDeviceIdManager get() {
        // Looked up once and then cached; the method is synchronized so concurrent first calls see
        // a single lookup.
        if (sInstance == null) {
            sInstance = StdApp.getManager(StdDeviceIdManager.class);
        }
        return sInstance;
    }

    public synchronized static void initForUnitTest(Context context) {
        if (sInstance == null) {
            // Uses a manager that StdApp already holds when there is one; otherwise builds one
            // directly from the given context.
            sInstance = StdApp.optManager(StdDeviceIdManager.class);
            if (sInstance == null) {
                sInstance = new StdDeviceIdManager(context, 13);
            }
        }
    }

}
