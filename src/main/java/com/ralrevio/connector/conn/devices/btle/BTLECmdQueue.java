package com.ralrevio.connector.conn.devices.btle;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.util.CmdQueue;

/**
 * Static access to a single shared CmdQueue used by BTLE devices.
 */
public class BTLECmdQueue {

    private static final String TAG = "BTLECmdQueue";

    /**
     * The single shared queue. Null means it is not started. Every method below checks it and logs
     * instead of throwing, so calls made before start() or after stop() get a default result.
     */
    private static CmdQueue INSTANCE = null;

    /**
     * Add the cmd to the queue.
     *
     * @param timeoutMs timeout passed on to the queue
     * @param cmd       command to add
     */
    public static void add(int timeoutMs, CmdQueue.Cmd cmd) {
        // With no queue the cmd is dropped and only an error is logged. The caller gets no
        // callback and no failure result.
        if (INSTANCE == null) {
            Log.e(TAG, "add queue not started");
        } else {
            INSTANCE.add(timeoutMs, cmd);
        }
    }

    /**
     * Used to clear the cmds of a client.
     *
     * @param client issuer of cmd
     * @return number of cleared cmds, 0 if the queue is not started
     */
    public static int clearClient(Object client) {
        if (INSTANCE == null) {
            Log.e(TAG, "clearClient queue not started");
            return 0;
        } else {
            return INSTANCE.clearClient(client);
        }
    }

    /**
     * Used to clear matching cmds.
     *
     * @param client issuer of cmd
     * @param tag    identifying cmd to clear
     * @return number of cleared cmds, 0 if the queue is not started
     */
    public static int clearTag(Object client, Object tag) {
        if (INSTANCE == null) {
            Log.e(TAG, "clearTag queue not started");
            return 0;
        } else {
            return INSTANCE.clearTag(client, tag);
        }
    }

    /**
     * @param client issuer of cmd
     * @param tag    identifying cmd
     * @return true if any matching cmds are on the cmd queue, false if the queue is not started
     */
    public static boolean containsTag(Object client, Object tag) {
        if (INSTANCE == null) {
            Log.e(TAG, "containsTag queue not started");
            return false;
        } else {
            return INSTANCE.containsTag(client, tag);
        }
    }

    /**
     * Used to respond to a cmd on the cmd queue.
     *
     * @param client  issuer of cmd
     * @param tag     identifying cmd
     * @param success cmd rsp argument
     * @param rspArg  cmd rsp argument
     * @return the cmd returned by the queue, or null if the queue is not started
     */
    public static CmdQueue.Cmd onCmdRsp(Object client, Object tag, boolean success, Object rspArg) {
        if (INSTANCE == null) {
            Log.e(TAG, "onCmdRsp not started", client);
            return null;
        } else {
            return INSTANCE.onCmdRsp(client, tag, success, rspArg);
        }
    }

    /**
     * Same as the four-argument form with a null rspArg.
     */
    public static CmdQueue.Cmd onCmdRsp(Object client, Object tag, boolean success) {
        return onCmdRsp(client, tag, success, null);
    }

    /**
     * A second start() while running keeps the existing queue and its pending cmds.
     */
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
            // Cleared after stop(), so a later start() builds a fresh queue. Cmds queued before
            // stop() are not carried into it.
            INSTANCE = null;
        } else {
            Log.v(TAG, "stop already stopped");
        }
    }
}
