/*
 * Builds a firmware upgrade result event. It reads the app's product type from the device id
 * manager singleton, looks up the device product name through the Android context, and converts
 * the numeric result to text. A start version, when given, is recorded with the device name
 * appended.
 */
package com.ralrevio.support.analytics;

import android.content.Context;

import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.crux.sensor.CruxFirmwareUpgradeResult;
import com.ralrevio.crux.sensor.CruxWahooProductTypeApp;
import com.ralrevio.support.database.StdDeviceIdManager;
import com.ralrevio.support.resources.ProductTypeResources;

public class StdAnalyticsEvent_FwuResults extends StdAnalyticsEvent {

    public StdAnalyticsEvent_FwuResults(Context context, ProductType productType, int result, String versionStart) {
        super(0, "FwuResults");

        final String productTypeApp = CruxWahooProductTypeApp.getAppCodeName(StdDeviceIdManager.get().getCruxWahooProductTypeApp());
        putProperty("ProductTypeApp", productTypeApp);

        final String productTypeDevice = ProductTypeResources.getName(context, productType);
        putProperty("ProductTypeDevice", productTypeDevice);

        putProperty("FwuResult", CruxFirmwareUpgradeResult.toString(result));

        if (versionStart != null) {
            // A start version of 1.2 on a device named D gives the value 1.2 (D); a null version
            // leaves this property out.
            putProperty("FwuResultVersion", versionStart + " (" + productTypeDevice + ")");
        }
    }
}
