/*
 * Turns plugin events into JSON messages and hands each one to the CordovaMessageSender given at
 * construction. Every message has a "method" field that names the event, plus fields for that
 * event. Enum values are sent by their constant names, for example "poweredOn" or "writeFailed". A
 * JSONException drops the message, and only data() logs it.
 */
package com.zendeto;

import android.util.Log;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AndroidBtleCallback {
    CordovaMessageSender sender;

    AndroidBtleCallback(CordovaMessageSender sender) {
        this.sender = sender;
    }

    enum AdapterState {
        poweredOn,
        poweredOff,
    }
    public void state(AdapterState state) {
        Log.i("SuffBtle - AndroidBtleCallback","state: " + state);
        try {
            JSONObject obj = new JSONObject();
            obj.put("method", "state");
            obj.put("state", state.toString());
            sender.sendMessage(obj);
        } catch (JSONException e) {
        }
    }

    public void discovery(String deviceId, String name, Integer rssi) {
        Log.i("SuffBtle - AndroidBtleCallback","discovery: " + deviceId + " " + name + " RSSI: "+ rssi);
        try {
            JSONObject obj = new JSONObject();
            obj.put("method", "discovery");
            obj.put("deviceId", deviceId);
            obj.put("name", name);
            obj.put("rssi", rssi);
            sender.sendMessage(obj);
        } catch (JSONException e) {
        }
    }

    enum ConnectionState{
        connected,
        disconnected
    }
    public void connection(String deviceId, String name, ConnectionState state) {
        Log.i("SuffBtle - AndroidBtleCallback","connection: " + deviceId + " " + name + " state: "+ state);
        try {
            JSONObject obj = new JSONObject();
            obj.put("method", "connection");
            obj.put("deviceId", deviceId);
            obj.put("name", name);
            obj.put("state", state.toString());
            sender.sendMessage(obj);
        } catch (JSONException e) {
        }
    }

    enum Origin {
        updateValue,
        writeComplete,
        writeFailed,
    }
    /**
     * Bytes are sent as a JSON array of unsigned values: b & 0xFF turns the signed byte -1 into
     * 255 and leaves 127 as 127. serviceId and characteristicId are passed through exactly as the
     * caller supplied them.
     */
    public void data(Origin origin, String deviceId, String serviceId, String characteristicId, byte[] bytes) {
        Log.i("SuffBtle - AndroidBtleCallback","data: " + deviceId + origin + " " + serviceId +" " + characteristicId + " data: "+bytes);
        try {
            JSONObject obj = new JSONObject();
            obj.put("method", "data");
            obj.put("origin", origin.toString());
            obj.put("deviceId", deviceId);
            obj.put("serviceId", serviceId);
            obj.put("characteristicId", characteristicId);
            JSONArray array = new JSONArray();
            for (byte b : bytes )  {
                array.put( b & 0xFF );
            }
            obj.put("value", array);
            sender.sendMessage(obj);
        } catch (JSONException e) {
            Log.i("SuffBtle - AndroidBtleCallback","data COULD NOT SEND CALLBACK" + e );
        }
    }

    /**
     * Produces a nested object with one JSON array per service key, for example
     * {"method":"characteristics","deviceId":d,"characteristics":{S:[A,B]}}. Each array keeps the
     * order of its source array.
     */
    public void characteristics(String deviceId, HashMap<String,String[]> characteristics) {
        Log.i("SuffBtle - AndroidBtleCallback","characteristics: " + deviceId + " " + characteristics);
        try {
            JSONObject obj = new JSONObject();
            obj.put("method", "characteristics");
            obj.put("deviceId", deviceId);
            JSONObject characteristicObj = new JSONObject();
            for (String key : characteristics.keySet()) {
                JSONArray array = new JSONArray();
                String[] items = characteristics.get(key);
                for (String item: items) {
                    array.put(item);
                }
                characteristicObj.put(key, array);
            }
            obj.put("characteristics", characteristicObj);
            sender.sendMessage(obj);
        } catch (JSONException e) {
        }
    }

    /**
     * rssi and device follow the same pattern as discovery and carry fewer fields.
     */
    public void rssi(String deviceId, Integer rssi) {
        Log.i("SuffBtle - AndroidBtleCallback","rssi: " + deviceId + " RSSI: "+ rssi);
        try {
            JSONObject obj = new JSONObject();
            obj.put("method", "rssi");
            obj.put("deviceId", deviceId);
            obj.put("rssi", rssi);
            sender.sendMessage(obj);
        } catch (JSONException e) {
        }
    }

    public void device(String deviceId, String name) {
        Log.i("SuffBtle - AndroidBtleCallback","name: "  + name);
        try {
            JSONObject obj = new JSONObject();
            obj.put("method", "device");
            obj.put("deviceId", deviceId);
            obj.put("name", name);
            sender.sendMessage(obj);
        } catch (JSONException e) {
        }
    }
}
