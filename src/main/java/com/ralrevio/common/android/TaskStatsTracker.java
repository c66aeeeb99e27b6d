/*
 * Counts how many tasks are running and how long they take, grouped by task id into separate
 * trackers. A caller registers a task when it starts and deregisters it when it ends. It passes
 * either finished durations or the uptime values at which waiting and running began. AsyncTask
 * registers on ASYNC in doInBackground and deregisters with elapsed times on completion or
 * cancellation. Each TaskStats keeps current, total and peak counts plus summed run and overall
 * times, and those sums give the averages in dumpStats.
 */
package com.ralrevio.common.android;

import androidx.annotation.NonNull;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

public class TaskStatsTracker {

    private static final String TAG = "TaskStatsTracker";

    /**
     * Each tracker has its own map, so stats from async tasks, cloud sync and file transfers never
     * mix.
     */
    public static final TaskStatsTracker ASYNC = new TaskStatsTracker();
    public static final TaskStatsTracker CLOUD_SYNC = new TaskStatsTracker();
    public static final TaskStatsTracker BOLT_FILE_TRANSFERS = new TaskStatsTracker();

    /**
     * An entry is created on the first registration of an id and stays until clear is called.
     */
    @NonNull
    private final ConcurrentHashMap<String, TaskStats> mTaskStats = new ConcurrentHashMap<>();

    public static class TaskStats {

        private final String id;
        private final String type;

        private int current;
        private int total;
        private int max;
        private long runTotalMs;
        private long totalTotalMs;
        private long lastRegistrationTimeMs;

        private TaskStats(String type, String id) {
            this.type = type;
            this.id = id;
        }

        /**
         * The average divides by all registrations, including tasks still running. For example,
         * two registrations with one finished after 30ms give 15.
         */
        public synchronized long getAvgRunMs() {
            return total == 0 ? 0 : runTotalMs / total;
        }

        public synchronized long getAvgTotalMs() {
            return total == 0 ? 0 : totalTotalMs / total;
        }

        @NonNull
        public String getId() {
            return id;
        }
        
        public synchronized long getLastRegistrationTimeMs() {
            return lastRegistrationTimeMs;
        }

        public synchronized int getCurrent() {
            return current;
        }

        public synchronized int getMax() {
            return max;
        }
       
        public synchronized int getTotal() {
            return total;
        }
        
        @NonNull
        public String getType() {
            return type;
        }
        
        private synchronized void deregisterTaskWithElapsedTimes(long runElapsedMs, long totalElapsedMs) {
            // Stops an extra deregistration from driving the running count below zero.
            if (current > 0)
                current--;
            runTotalMs += runElapsedMs;
            totalTotalMs += totalElapsedMs;
        }
        
        private void deregisterTaskWithStartUpTimes(long runStartUpTimeMs, long totalStartUpTimeMs) {
            long nowMs = TimePeriod.upTimeMs();
            // A run start of 0 or less means the task never began running and adds no run time.
            // Both arguments must be TimePeriod.upTimeMs values to match nowMs.
            long runElapsedMs = (runStartUpTimeMs > 0) ? (nowMs - runStartUpTimeMs) : 0;
            long totalElapsedMs = nowMs - totalStartUpTimeMs;
            deregisterTaskWithElapsedTimes(runElapsedMs, totalElapsedMs);
        }
        
        private synchronized void register() {
            current++;
            total++;
            if (current > max)
                max = current;
            // Uses TimeInstant.nowMs, not the uptime clock that the elapsed times use.
            lastRegistrationTimeMs = TimeInstant.nowMs();
        }

    }

    public void clear() {
        Log.v(TAG, "clear");
        mTaskStats.clear();
    }

    public void deregisterTaskWithElapsedTimes(@NonNull String taskId, long runElapsedMs, long totalElapsedMs) {
        TaskStats taskStats = mTaskStats.get(taskId);
        // Deregistering an id that was never registered is only logged.
        if (taskStats == null) {
            Log.e(TAG, "deregisterTaskWithElapsedTimes no taskStats", taskId);
        } else {
            taskStats.deregisterTaskWithElapsedTimes(runElapsedMs, totalElapsedMs);
        }
    }

    public void deregisterTaskWithStartUpTimes(@NonNull String taskId, long runStartUpTimeMs, long totalStartUpTimeMs) {
        TaskStats taskStats = mTaskStats.get(taskId);
        if (taskStats == null) {
            Log.e(TAG, "deregisterTaskWithStartUpTimes no taskStats", taskId);
        } else {
            taskStats.deregisterTaskWithStartUpTimes(runStartUpTimeMs, totalStartUpTimeMs);
        }
    }

    public void dumpStats(@NonNull StringBuilder sb) {
        // Writes one CSV row per task id; each row ends with a trailing comma, matching the
        // header.
        sb.append("Type,Task,Current,Max,Total,AvgRunMs,AvgTotalMs,\n");
        for (TaskStats taskStats : mTaskStats.values()) {
            sb.append(taskStats.getType()).append(",");
            sb.append(taskStats.getId()).append(",");
            sb.append(taskStats.getCurrent()).append(",");
            sb.append(taskStats.getMax()).append(",");
            sb.append(taskStats.getTotal()).append(",");
            sb.append(taskStats.getAvgRunMs()).append(",");
            sb.append(taskStats.getAvgTotalMs()).append(",");
            sb.append("\n");
        }
    }

    @NonNull
    public Collection<TaskStats> getAsyncTaskStats() {
        // Returns the map's live values view, so later registrations show up in it.
        return mTaskStats.values();
    }

    public void registerTask(@NonNull String taskType, @NonNull String taskId) {
        TaskStats taskStats = mTaskStats.get(taskId);
        if (taskStats == null) {
            taskStats = new TaskStats(taskType, taskId);
            mTaskStats.put(taskId, taskStats);
        }
        taskStats.register();
    }

}
