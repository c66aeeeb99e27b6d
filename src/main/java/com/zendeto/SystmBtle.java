/*
 * Cordova plugin that turns JavaScript action names and JSON arguments into calls on AndroidBtle,
 * which it creates with the host activity at initialize. Results flow back through sendMessage,
 * which AndroidBtleCallback is given as its sender. sendMessage pushes JSON objects to the
 * callback stored by the "initialize" action. Permission results from Cordova are forwarded to
 * AndroidBtle, so "initialize" must run before any other action for messages to reach JavaScript.
 */
package com.zendeto;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystmBtle extends CordovaPlugin implements CordovaMessageSender {

    private AndroidBtle btle;
    private AndroidBtleCallback callback;
    private CallbackContext messageCallback;

    // =================================
    // CordovaPlugin
    // =================================
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        callback = new AndroidBtleCallback(this);
        btle = new AndroidBtle(cordova.getActivity(),callback); // using activity
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callback) throws JSONException {
        if (action.equals("initialize")) {
            // This callback is kept, and the empty object sent next acknowledges initialization
            // before access is requested.
            this.messageCallback = callback;
            sendMessage(new JSONObject());
            btle.requestAccess(cordova,this);
            return true;
        }
        if (action.equals("startScan")) {
            // Argument 0 is an array of service id strings, copied into a String array for
            // AndroidBtle.
            JSONArray services = args.getJSONArray(0);
            String[] destination = new String[services.length()];
            
            for (Integer i = 0; i < services.length(); i++){
                destination[i] = services.getString(i);
            }
            
            btle.startScan(destination);
            return true;
        }
        if (action.equals("stopScan")) {
            btle.stopScan();
            return true;
        }
        if (action.equals("connect")) {
            btle.connect(args.getString(0));
            return true;
        }
        if (action.equals("disconnect")) {
            btle.disconnect(args.getString(0));
            return true;
        }
        if (action.equals("subscribeCharacteristic")) {
            // The argument order is device id, service id, then characteristic id;
            // writeCharacteristic adds the data array as argument 3.
            btle.subscribeCharacteristic(args.getString(0),args.getString(1),args.getString(2));
            return true;
        }
        if (action.equals("ubsubscribeCharacteristic")) {
            btle.ubsubscribeCharacteristic(args.getString(0),args.getString(1),args.getString(2));
            return true;
        }
        if (action.equals("readCharacteristic")) {
            btle.readCharacteristic(args.getString(0),args.getString(1),args.getString(2));
            return true;
        }
        if (action.equals("writeCharacteristic")) {
            JSONArray jData = args.getJSONArray(3);
            byte[] data = new byte[jData.length()];

            for (int i = 0;i < jData.length(); i++) {
               // byteValue keeps only the low 8 bits, so 255 becomes -1 and 256 becomes 0.
               data[i] = new Integer(jData.getInt(i)).byteValue();
            }
            btle.writeCharacteristic(args.getString(0),args.getString(1),args.getString(2), data);
            return true;
        }

        // Returning false tells Cordova the action name is not handled.
        return false;
    }
    
    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        btle.onRequestPermissionsResult(requestCode,grantResults);
    }

    // =================================
    // CordovaMessageSender
    // =================================
    @Override
    public void sendMessage(JSONObject message) {
        // Messages sent before "initialize" stores a callback are dropped. setKeepCallback lets
        // one JavaScript callback receive many results.
        if (this.messageCallback != null) {
           PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, message);
           pluginResult.setKeepCallback(true);
           this.messageCallback.sendPluginResult(pluginResult);
        }
    }

}
