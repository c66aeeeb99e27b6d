package com.ralrevio.connector.util;

import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

///////////////////////////////////////////////////////////////////////////////////////////////////
// Utility Class
///////////////////////////////////////////////////////////////////////////////////////////////////
public final class CmdQueue {

    public static class CmdPriority {
        /**
         * Each priority value picks a list: HIGH uses queueP0, NORMAL queueP1 and LOW queueP2.
         */
        public static final int HIGH = 0;          // Priority over everything else
        public static final int NORMAL = 1;        // Normal priority
        public static final int LOW = 2;           // Only executed if no higher priority command is ready
        
        @Retention(RetentionPolicy.SOURCE)
        public @interface CmdPriorityEnum {}
    }

    /**
     * Define a command to execute on a capability.<br>
     * Sub-class to add extra info.
     */
    public static abstract class Cmd {
        
        private final Object clientId;
        private final Object cmdId;
        private final Object tag;
        private final Object uniqueId;
        private final int rspTimeoutMs;
        private final int maxAttempts;
        /**
         * Counts every send, including repeats. It is never reset, so maxAttempts caps the total
         * number of sends.
         */
        private int attempts;

        private Object rspObject;
        private Boolean rspOk;

        /**
         * @param clientId what client is creating this Cmd.
         * @param cmdId what type of Cmd to send.
         * @param uniqueId optional unique object - any existing queued comamnd that matches both clientId,cmdId and uniqueId is replaced
         * @param tag optional clear tag.
         * @param rspTimeoutMs The length of time to wait for status to change after the cmd has been sent
         * @param maxAttempts The number of attempts before the command is dropped after a send failure, response failure or timeout
         */
        protected Cmd(final Object clientId, final Object cmdId, final Object uniqueId, final Object tag, int rspTimeoutMs, int maxAttempts) {
            this.clientId = clientId;
            this.cmdId = cmdId;
            this.uniqueId = uniqueId;
            this.tag = tag;
            this.rspTimeoutMs = rspTimeoutMs;
            this.maxAttempts = maxAttempts;
        }
        
        /**
         * Equality is by identity and final, so the list remove() calls and matches() only treat
         * the same instance as equal.
         */
        @Override
        public final boolean equals(Object obj) {
            return super.equals(obj);
        }
        
        @Override
        public final int hashCode() {
            return super.hashCode();
        }

        public synchronized int incAttempts() {
            attempts++;
            return attempts;
        }

        /**
         * Called sub-thread - Should send the request to the capability.
         */
        public abstract CmdSendResult sendReq();

        /**
         * A command matches if it is the same instance, or has the same clientId, cmdId and
         * uniqueId, where two nulls count as equal. clientId and cmdId must be non-null.
         */
        public boolean matches(Cmd cmd) {
            if (cmd == null)
                return false;
            if (equals(cmd))
                return true;
            if (!clientId.equals(cmd.clientId))
                return false;
            if (!cmdId.equals(cmd.cmdId))
                return false;
            if (!Objects.equals(uniqueId, cmd.uniqueId))
                return false;
            return true;
        }

        /**
         * Ignores uniqueId and tag.
         */
        public boolean matches(Object cId, Object cmdId) {
            return clientId.equals(cId) && this.cmdId.equals(cmdId);
        }

        @Override
        public String toString() {
            return clientId.toString() + ":" + cmdId.toString();
        }

        // The current rsp information

        private synchronized Boolean isRspOk() {
            return rspOk;
        }

        private synchronized void resetRspInfo() {
            rspOk = null;
            rspObject = null;
        }

        private synchronized void setRspInfo(boolean rspOk, Object rspObject) {
            this.rspOk = rspOk;
            this.rspObject = rspObject;
        }

        /**
         * Called upon successful command confirmation response (ie sub-thread).
         */
        protected void onCmdRspOk(Object rspObj) {
        }

        /**
         * Called upon command failure (ie sub-thread).
         */
        protected void onCmdFail() {
        }

    }
    
    private final String TAG;

    /**
     * Every field is guarded by the ML monitor; read or write them only inside synchronized (ML).
     */
    private static class MustLock {
        private final List<Cmd> queueP0 = new ArrayList<>();
        private final List<Cmd> queueP1 = new ArrayList<>();
        private final List<Cmd> queueP2 = new ArrayList<>();
        private final Set<Object> blacklistedClients = new HashSet<>();
        private boolean stopRequested = false;
        /**
         * The command the worker last selected. It stays in its list while in flight and is what
         * onCmdRsp matches against.
         */
        private Cmd cmd;
    }

    private final MustLock ML = new MustLock();

    private final MyThread mThread;

    public enum CmdSendResult {
        SENT_OK,                    // Data sent to capability ok
        SEND_FAIL,                  // Data failed to be sent to capability
        /**
         * The command stays queued and is sent again after the response wait, whatever the
         * response.
         */
        SEND_OK_BUT_REPEAT,         // Try again sometime
        SEND_FAIL_DONE,             // Data failed to be sent to capability but no point trying again

        SENT_OK_DONE,               // Cmd already done - nothing more to do
    }

    /**
     * @param queueTag identifies the Q for debugging.
     */
    public CmdQueue(String queueTag) {
        TAG = "CmdQueue-" + queueTag;
        mThread = new MyThread(queueTag);
    }

    /**
     * Add a command to the q.
     * @param priority 0=highest, 1=normal, 2=low.
     * @param cmd the details of the command.
     */
    public void add(@CmdPriority.CmdPriorityEnum int priority, Cmd cmd) {
        synchronized (ML) {
            List<Cmd> queue;
            switch (priority) {
                case CmdPriority.HIGH:
                    queue = ML.queueP0;
                    break;
                case CmdPriority.NORMAL:
                    queue = ML.queueP1;
                    break;
                case CmdPriority.LOW:
                    queue = ML.queueP2;
                    break;
                default:
                    queue = ML.queueP1;
                    break;
            }

            // Replacement happens only when uniqueId is set. The first match in the same priority
            // list is swapped in place and keeps its position. The new instance starts again with
            // zero attempts.
            int replaceIndex = -1;
            if (cmd.uniqueId != null) {
                int size = queue.size();
                for (int i = 0; i < size; i++) {
                    if (queue.get(i).matches(cmd)) {
                        replaceIndex = i;
                        queue.remove(i);
                        break;
                    }
                }
            }
            if (replaceIndex >= 0) {
                queue.add(replaceIndex, cmd);
                Log.v(TAG, "add", cmd, queue.size(), "replace", replaceIndex);
            } else {
                queue.add(cmd);
                Log.v(TAG, "add", cmd, queue.size());
            }
        }
        // Cuts short the worker's one-second idle sleep so the new command is picked up at once.
        mThread.interrupt();
    }

    /**
     * Delete all commands for a given client.
     * Allows a client to clear its existing commands from the queue
     * before adding a new command.
     * @param clientId the client delete all commadns for.
     */
    public int clearClient(Object clientId) {
        // An in-flight command is removed from its list too. The worker still finishes waiting on
        // it but will not send it again.
        int deleted = 0;
        synchronized (ML) {
            for (Iterator<Cmd> i = ML.queueP0.iterator(); i.hasNext(); ) {
                Cmd cmd = i.next();
                if (cmd.clientId.equals(clientId)) {
                    i.remove();
                    deleted++;
                }
            }
            for (Iterator<Cmd> i = ML.queueP1.iterator(); i.hasNext(); ) {
                Cmd cmd = i.next();
                if (cmd.clientId.equals(clientId)) {
                    i.remove();
                    deleted++;
                }
            }
            for (Iterator<Cmd> i = ML.queueP2.iterator(); i.hasNext(); ) {
                Cmd cmd = i.next();
                if (cmd.clientId.equals(clientId)) {
                    i.remove();
                    deleted++;
                }
            }
        }
        return deleted;
    }

    /**
     * Delete all commands for a given tag.<br>
     * Allows a client to clear its existing commands from the queue
     * before adding a new command.
     * @param clientId the client delete all commadns for.
     */
    public int clearTag(Object clientId, Object tag) {
        int deleted = 0;
        synchronized (ML) {
            for (Iterator<Cmd> i = ML.queueP0.iterator(); i.hasNext(); ) {
                Cmd cmd = i.next();
                // Commands without a tag never match, so a null tag deletes nothing.
                if (cmd.tag != null) {
                    if (cmd.clientId.equals(clientId) && cmd.tag.equals(tag)) {
                        i.remove();
                        deleted++;
                    }
                }
            }
            for (Iterator<Cmd> i = ML.queueP1.iterator(); i.hasNext(); ) {
                Cmd cmd = i.next();
                if (cmd.tag != null) {
                    if (cmd.clientId.equals(clientId) && cmd.tag.equals(tag)) {
                        i.remove();
                        deleted++;
                    }
                }
            }
            for (Iterator<Cmd> i = ML.queueP2.iterator(); i.hasNext(); ) {
                Cmd cmd = i.next();
                if (cmd.tag != null) {
                    if (cmd.clientId.equals(clientId) && cmd.tag.equals(tag)) {
                        i.remove();
                        deleted++;
                    }
                }
            }
        }
        return deleted;
    }

    public boolean containsTag(Object clientId, Object tag) {
        synchronized (ML) {
            for (Cmd cmd : ML.queueP0) {
                if (cmd.tag != null) {
                    if (cmd.clientId.equals(clientId) && cmd.tag.equals(tag)) {
                        return true;
                    }
                }
            }
            for (Cmd cmd : ML.queueP1) {
                if (cmd.tag != null) {
                    if (cmd.clientId.equals(clientId) && cmd.tag.equals(tag)) {
                        return true;
                    }
                }
            }
            for (Cmd cmd : ML.queueP2) {
                if (cmd.tag != null) {
                    if (cmd.clientId.equals(clientId) && cmd.tag.equals(tag)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * This is the command most recently selected. It is cleared only when getNextCmd finds all
     * lists empty.
     */
    public Cmd getCmd() {
        synchronized (ML) {
            return ML.cmd;
        }
    }
    
    /**
     * Determines if a specific command for a client is in the queue.
     * @param clientId the client to search for a command.
     * @param cmdId the type of command to look for.
     * @return true if it was find, false otherwise.
     */
    public boolean isQueued(Object clientId, Object cmdId) {
        synchronized (ML) {
            if (ML.cmd != null) {
                if (ML.cmd.matches(clientId, cmdId))
                    return true;
            }
            for (Cmd cmd : ML.queueP0) {
                if (cmd.matches(clientId, cmdId))
                    return true;
            }
            for (Cmd cmd : ML.queueP1) {
                if (cmd.matches(clientId, cmdId))
                    return true;
            }
            for (Cmd cmd : ML.queueP2) {
                if (cmd.matches(clientId, cmdId))
                    return true;
            }
        }
        return false;
    }

    /**
     * Records a response from a capability for the current command; the queue thread then handles it.
     */
    public Cmd onCmdRsp(Object clientId, Object cmdId, boolean rspOk) {
        return onCmdRsp(clientId, cmdId, rspOk, null);
    }

    /**
     * Records a response from a capability for the current command; the queue thread then handles it.
     */
    public Cmd onCmdRsp(Object clientId, Object cmdId, boolean rspOk, Object rspObject) {
        Cmd matchingCmd = null;
        synchronized (ML) {
            // A response counts only for the current command. Late or mismatched responses are
            // logged and dropped, and null is returned.
            if (ML.cmd == null || !ML.cmd.clientId.equals(clientId) || !ML.cmd.cmdId.equals(cmdId)) {
                String expectStr = clientId + ":" + cmdId;
                String currentStr = (ML.cmd != null) ? ML.cmd.clientId + ":" + ML.cmd.cmdId : "null";
                Log.e(TAG, "confirmCmd unexpected", expectStr, "expecting", currentStr, ML.cmd);
            } else {
                matchingCmd = ML.cmd;
                matchingCmd.setRspInfo(rspOk, rspObject);
            }
        }
        // Wakes the worker from its one-second response poll so the response is handled straight
        // away.
        mThread.interrupt();
        return matchingCmd;
    }

    /**
     * Start the queue.
     */
    public void start() {
        Log.i(TAG, "start");
        // A Thread can be started only once, so calling start() again, even after stop(), throws
        // IllegalThreadStateException.
        mThread.start();
    }

    /**
     * Stop the queue and clear any entries.<br>
     * All commands will be cleared immediately from the queue whether sent or not.
     */
    public void stop() {
        Log.i(TAG, "stop");
        synchronized (ML) {
            // The worker checks this flag only at the top of its loop, so an in-flight command
            // still waits for its response or timeout.
            ML.stopRequested = true;
            ML.queueP0.clear();
            ML.queueP1.clear();
            ML.queueP2.clear();
        }
        mThread.interrupt();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // Internals
    ///////////////////////////////////////////////////////////////////////////////////////////////////

    private Cmd getNextCmd() {
        synchronized (ML) {
            if (ML.queueP0.isEmpty() && ML.queueP1.isEmpty() && ML.queueP2.isEmpty()) {
                ML.cmd = null;
                return null;
            }

            // Lists are scanned in priority order. Clients whose last send or response failed are
            // skipped, so other clients get a turn.
            for (Cmd cmd : ML.queueP0) {
                if (ML.blacklistedClients.contains(cmd.clientId))
                    continue;
                ML.cmd = cmd;
                return ML.cmd;
            }

            for (Cmd cmd : ML.queueP1) {
                if (ML.blacklistedClients.contains(cmd.clientId))
                    continue;
                ML.cmd = cmd;
                return ML.cmd;
            }

            for (Cmd cmd : ML.queueP2) {
                if (ML.blacklistedClients.contains(cmd.clientId))
                    continue;
                ML.cmd = cmd;
                return ML.cmd;
            }

            // Every queued command belongs to a blacklisted client - reset and try again
            ML.blacklistedClients.clear();
            // Recurses at most once: after the clear the lists are still non-empty and nothing is
            // blacklisted. The ML lock is reentrant.
            ML.cmd = getNextCmd();
            return ML.cmd;
        }
    }

    private boolean stopRequested() {
        synchronized (ML) {
            return ML.stopRequested;
        }
    }

    private class MyThread extends Thread {
        
        MyThread(String queueTag) {
            super(queueTag);
        }
        
        @SuppressWarnings("InfiniteLoopStatement")
        @Override public void run() {
            // Leaves the loop only when stopRequested is set.
            while (true) {

                if (stopRequested()) {
                    return;
                }

                Cmd cmd = getNextCmd();
                
                if (cmd == null) {

                    // Idle poll; add() interrupts it early.
                    safeSleep("nothing to do", 1000);
                    continue;

                }
                
                cmd.resetRspInfo();
                // Taken before sendReq, so the response timeout includes the time spent sending.
                final long startMs = TimePeriod.upTimeMs();
                final CmdSendResult cmdSendResult = cmd.sendReq();
                // fin is decided before the result is known. With maxAttempts 3, the third send is
                // final; with 0 or 1, the first send is.
                final int attempt = cmd.incAttempts();
                final boolean fin = attempt >= cmd.maxAttempts;

                switch (cmdSendResult) {
                    case SEND_FAIL_DONE:
                        Log.w(TAG, ">> SEND_FAIL_DONE", cmd);
                        synchronized (ML) {
                            // The command is dropped without onCmdFail, and its client is skipped
                            // on the next pick.
                            ML.blacklistedClients.add(cmd.clientId);
                            ML.queueP0.remove(cmd);
                            ML.queueP1.remove(cmd);
                            ML.queueP2.remove(cmd);
                        }
                        continue;
                    case SEND_FAIL:
                        Log.w(TAG, ">> SEND_FAIL", cmd, fin ? "NO_MORE_ATTEMPTS" : "TRY_AGAIN");
                        synchronized (ML) {
                            // The command stays queued unless this was the final attempt.
                            // onCmdFail is not called in either case.
                            ML.blacklistedClients.add(cmd.clientId);
                            if (fin) {
                                ML.queueP0.remove(cmd);
                                ML.queueP1.remove(cmd);
                                ML.queueP2.remove(cmd);
                            }
                        }
                        continue;
                    case SEND_OK_BUT_REPEAT:
                    case SENT_OK:
                        Log.v(TAG, ">>", cmd, attempt);
                        break;
                    // No response wait, and onCmdRspOk is not called.
                    case SENT_OK_DONE:
                        Log.v(TAG, ">>", cmd, attempt, "done");
                        synchronized (ML) {
                            ML.queueP0.remove(cmd);
                            ML.queueP1.remove(cmd);
                            ML.queueP2.remove(cmd);
                        }
                        continue;
                }

                // Wait for the response
                while (cmd.isRspOk() == null && !TimePeriod.upTimeHasElapsed(startMs, cmd.rspTimeoutMs)) {
                    safeSleep("WAIT_RSP", 1000);
                }

                String duration = TimePeriod.upTimeElapsedMs(startMs) + "ms";
                Boolean rsp = cmd.isRspOk();
                // A timeout (null response) counts as a failure.
                boolean rspOk = (rsp != null && rsp);

                switch (cmdSendResult) {
                    // Ignores both the response and fin, and does not blacklist the client. Only
                    // clearClient, clearTag, stop or a uniqueId replacement removes this command.
                    case SEND_OK_BUT_REPEAT:
                        Log.w(TAG, "<< SEND_OK_BUT_REPEAT", cmd, duration, "TRY_AGAIN");
                        cmd.resetRspInfo();
                        break;
                    case SENT_OK:
                        if (rspOk) {
                            Log.v(TAG, "<<", cmd, duration);
                            // Runs on the worker thread, outside the ML lock, before the command
                            // leaves its list.
                            cmd.onCmdRspOk(cmd.rspObject);
                            synchronized (ML) {
                                ML.queueP0.remove(cmd);
                                ML.queueP1.remove(cmd);
                                ML.queueP2.remove(cmd);
                            }
                        } else {
                            if (rsp != null) {
                                Log.w(TAG, "<< RSP_FAIL", cmd, duration, fin ? "NO_MORE_ATTEMPTS" : "TRY_AGAIN");
                            } else {
                                Log.w(TAG, "<< TIMEOUT", cmd, duration, fin ? "NO_MORE_ATTEMPTS" : "TRY_AGAIN");
                            }
                            synchronized (ML) {
                                ML.blacklistedClients.add(cmd.clientId);
                                if (fin) {
                                    // Runs on the worker thread while holding ML. Calls back into
                                    // this queue work because the lock is reentrant, but blocking
                                    // here stalls every other caller.
                                    cmd.onCmdFail();
                                    ML.queueP0.remove(cmd);
                                    ML.queueP1.remove(cmd);
                                    ML.queueP2.remove(cmd);
                                } else {
                                    // Reset for the next time around
                                    cmd.resetRspInfo();
                                }
                            }
                        }
                        break;
                }
            }
        }

        private void safeSleep(String reason, long ms) {
            try {
                // interrupted() clears the flag, so an interrupt that arrived while the worker was
                // busy skips one sleep instead of being lost.
                if (interrupted()) {
                    return;
                }
                sleep(ms);
            } catch (InterruptedException e) {
                // Woken early by a new command or response
            }
        }
    }

}
