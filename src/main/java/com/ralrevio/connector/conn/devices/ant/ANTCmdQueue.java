/*
 * Keeps one process-wide CmdQueue behind static methods, so ANT code can enqueue commands and
 * match their responses without holding a reference to the queue. start() must run before add,
 * isQueued or onCmdRsp do anything. Until then, or after stop(), those calls only log an error and
 * return nothing, false or null. stop() stops the queue and drops it, so a later start() builds a
 * fresh one.
 */
package com.ralrevio.connector.conn.devices.ant;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.util.CmdQueue;

public class ANTCmdQueue {

    private static final String TAG = "ANTCmdQueue";

    /**
     * Null means stopped; start() sets it and stop() clears it, and each static call checks it
     * first.
     */
    private static CmdQueue INSTANCE = null;

    public static void add(int msTimeout, CmdQueue.Cmd cmd) {
        if (INSTANCE == null) {
            Log.e(TAG, "add queue not started");
        } else {
            INSTANCE.add(msTimeout, cmd);
        }
    }

    public static boolean isQueued(Object tag, Object key) {
        if (INSTANCE == null) {
            Log.e(TAG, "containsTag queue not started");
            return false;
        } else {
            return INSTANCE.isQueued(tag, key);
        }
    }

    /**
     * Returns whatever the queue's own onCmdRsp returns for this tag and key, or null when the
     * queue is not started.
     */
    public static CmdQueue.Cmd onCmdRsp(Object tag, Object key, boolean success, Object extras) {
        if (INSTANCE == null) {
            Log.e(TAG, "onCmdRsp not started", tag);
            return null;
        } else {
            final CmdQueue.Cmd cmd = INSTANCE.onCmdRsp(tag, key, success, extras);
            return cmd;
        }
    }

    public static CmdQueue.Cmd onCmdRsp(Object tag, Object key, boolean success) {
        return onCmdRsp(tag, key, success, null);
    }

    public static void start() {
        if (INSTANCE == null) {
            Log.i(TAG, "start");
            INSTANCE = new CmdQueue(TAG);
            INSTANCE.start();
        } else {
            Log.v(TAG, "start already started");
        }
    }

    public static void stop() {
        if (INSTANCE != null) {
            Log.i(TAG, "stop");
            INSTANCE.stop();
            INSTANCE = null;
        } else {
            Log.v(TAG, "stop already stopped");
        }
    }

}
