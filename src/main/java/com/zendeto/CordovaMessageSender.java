/*
 * Delivers each JSON event built by AndroidBtleCallback to its receiver.
 */
package com.zendeto;

import org.json.JSONObject;

public interface CordovaMessageSender {
    void sendMessage(JSONObject msg);
}
