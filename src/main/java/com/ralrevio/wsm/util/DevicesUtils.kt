/*
 * Walks the paired connection-parameter sets from StdSensorProfileManager and looks up a sensor
 * for each through StdSensorManager, skipping sets that have none. getDevicesJson turns each found
 * sensor into a JSONObject with its identity fields, plus the Bluetooth address and network "BTLE"
 * when a BTLE entry is among its preferred connection params. releaseAllSensorConnections calls
 * releaseAll on each found sensor. Both fetch the paired sets with the same false argument, so
 * they visit the same sensors.
 */
package com.ralrevio.wsm.util

import com.ralrevio.connector.conn.connections.params.BTLEConnectionParams
import com.ralrevio.connector.conn.connections.params.ConnectionParams
import com.ralrevio.support.stdsensors.StdSensorManager
import com.ralrevio.support.stdsensors.StdSensorProfileManager
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object DevicesUtils {
    /**
     * A JSONException from any put call propagates to the caller, and no partial array is
     * returned.
     */
    @Throws(JSONException::class)
    fun getDevicesJson(): JSONArray {
        val jsonArray = JSONArray()
        val stdSensorProfileMgr = StdSensorProfileManager.get()
        val iterSensorCpsets = stdSensorProfileMgr.getPairedCpSets(false).iterator()
        while (iterSensorCpsets.hasNext()) {
            val sensorCpSet = iterSensorCpsets.next()
            val sensor = StdSensorManager.get().getSensor(sensorCpSet)
            // Sets without a sensor are dropped, so the array can hold fewer entries than there
            // are paired sets.
            if (sensor == null) {
                continue
            }
            val sensorDataJson = JSONObject()
            sensorDataJson.put("sensorId", sensor.sensorId)
            sensorDataJson.put("name", sensor.name)
            sensorDataJson.put("displayName", sensor.displayName)
            sensorDataJson.put("productType", sensor.productType.getCode())
            sensorDataJson.put("productTypeName", sensor.productTypeName)
            val btleConnectionParams: Collection<ConnectionParams> = sensorCpSet.getPreferredConnectionParams(
                false,
                false)
            val btConnectionParamsIter: Iterator<ConnectionParams> = btleConnectionParams.iterator()
            while (btConnectionParamsIter.hasNext()) {
                val connectionParams = btConnectionParamsIter.next()
                // Only BTLE params add fields. If several are present, each put overwrites the
                // last, so the final one's address wins. If none are present, the object has no
                // "id" or "network" key.
                if (connectionParams is BTLEConnectionParams) {
                    val btleConnectionParams = connectionParams
                    sensorDataJson.put("id", btleConnectionParams.bluetoothDevice.btAddress)
                    sensorDataJson.put("network", "BTLE")
                }
            }
            jsonArray.put(sensorDataJson)
        }

        return jsonArray
    }

    fun releaseAllSensorConnections() {
        val stdSensorProfileMgr = StdSensorProfileManager.get()
        val iterSensorCpsets = stdSensorProfileMgr.getPairedCpSets(false).iterator()
        while (iterSensorCpsets.hasNext()) {
            val sensorCpSet = iterSensorCpsets.next()
            val sensor = StdSensorManager.get().getSensor(sensorCpSet)
            if (sensor == null) {
                continue
            }
            sensor.releaseAll()
        }
    }
}
