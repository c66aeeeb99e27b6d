package com.ralrevio.wsm.ui.device.details;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.wsm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The simulated KICKR's sensor information: the app's DeviceInfo_Helper reads the trainer's serial
 * number on connect, and the screen shows it in place of "Loading…". A registered sensor's
 * registration row says it is registered.
 */
@RunWith(RobolectricTestRunner.class)
public class KickrDeviceInfoTest extends SimDeviceDetails {

    @Test
    public void theSensorInformationShowsTheKickrsSerialNumber() {
        openDetails("KICKR", ProductType.WAHOO_KICKR);
        details.findViewById(R.id.ddcf_sensor_info).performClick();
        DeviceInfoActivity info = next(details, DeviceInfoActivity.class);

        List<String> texts = texts(info);
        assertTrue(texts.toString(), texts.contains("120410100287"));
        assertFalse(texts.toString(), texts.contains(info.getString(R.string.Loading_ellipsis)));

        // once the sensor has a cloud device id, its registration row says so
        StdCfgManager.get().setSensorCloudDeviceId(null, sensor.getSensorId(), 77);
        idle();
        assertTrue(texts(info).toString(), texts(info).contains("Registered"));
    }
}
