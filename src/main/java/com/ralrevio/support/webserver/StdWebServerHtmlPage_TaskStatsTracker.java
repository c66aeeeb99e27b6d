/*
 * Renders a sortable HTML table of the per-task statistics held by one TaskStatsTracker, with a
 * button that clears the tracker. Each request copies the tracker's stats into a local list and
 * applies the sort chosen by the request's action id. Two fields on the page instance remember the
 * last action id and the current direction across requests, so this page's state is shared by
 * every client that views it. The same class serves several trackers, each registered under its
 * own name and path.
 */
package com.ralrevio.support.webserver;

import com.ralrevio.common.android.TaskStatsTracker;
import com.ralrevio.common.android.TaskStatsTracker.TaskStats;
import com.ralrevio.common.datatypes.TimeInstant;

import fi.iki.elonen.NanoHTTPD;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class StdWebServerHtmlPage_TaskStatsTracker extends StdWebServerHtmlPage {

    private final TaskStatsTracker mTaskStatsTracker;

    public StdWebServerHtmlPage_TaskStatsTracker(String name, String path,
            TaskStatsTracker taskStatsTracker) {
        super(name, path);
        mTaskStatsTracker = taskStatsTracker;
    }

    @Override
    public NanoHTTPD.Response onWebRequest(NanoHTTPD.Method method, String path, NanoHTTPD.IHTTPSession session) {
        resetHtml();

        addActionButton("Clear Tracker", "ClearTracker");

        // The copy is what gets sorted, so the tracker's own collection is never reordered. It is
        // taken before the ClearTracker action runs, so the response to a clear still lists the
        // stats as they were just before the clear.
        final List<TaskStats> tasks = new ArrayList<>(mTaskStatsTracker.getAsyncTaskStats());

        final String actionId = getActionId(session);
        // Repeating the same action id flips the direction. Because mSortAscending starts false,
        // the first click on a column sorts it descending and a second click on the same column
        // sorts it ascending. Any repeated action id flips the flag, ClearTracker included.
        if (actionId.equals(mLastActionId)) {
            mSortAscending = !mSortAscending;
        }
        mLastActionId = actionId;

        switch (actionId) {
            case "ClearTracker":
                mTaskStatsTracker.clear();
                break;
            case "AsyncTasks:sort:ID":
                Collections.sort(tasks, new Comparator<TaskStats>() {
                    @Override
                    public int compare(TaskStats o1, TaskStats o2) {
                        // The ID and Type sorts ignore case by lower-casing both keys. Multiplying
                        // by -1 reverses the order when the direction is descending.
                        return o1.getId().toLowerCase()
                                .compareTo(o2.getId().toLowerCase()) * (mSortAscending ? 1 : -1);
                    }
                });
                break;
            case "AsyncTasks:sort:Type":
                Collections.sort(tasks, new Comparator<TaskStats>() {
                    @Override
                    public int compare(TaskStats o1, TaskStats o2) {
                        return o1.getType().toLowerCase()
                                .compareTo(o2.getType().toLowerCase()) * (mSortAscending ? 1 : -1);
                    }
                });
                break;
            case "AsyncTasks:sort:Current":
                Collections.sort(tasks, new Comparator<TaskStats>() {
                    @Override
                    public int compare(TaskStats o1, TaskStats o2) {
                        return Integer.compare(o1.getCurrent(), o2.getCurrent()) * (
                                mSortAscending ? 1 : -1);
                    }
                });
                break;
            case "AsyncTasks:sort:Max":
                Collections.sort(tasks, new Comparator<TaskStats>() {
                    @Override
                    public int compare(TaskStats o1, TaskStats o2) {
                        return Integer.compare(o1.getMax(), o2.getMax()) * (mSortAscending ? 1 : -1);
                    }
                });
                break;
            case "AsyncTasks:sort:Total":
                Collections.sort(tasks, new Comparator<TaskStats>() {
                    @Override
                    public int compare(TaskStats o1, TaskStats o2) {
                        return Integer.compare(o1.getTotal(), o2.getTotal()) * (mSortAscending ? 1
                                : -1);
                    }
                });
                break;
            case "AsyncTasks:sort:AvgRunMs":
                Collections.sort(tasks, new Comparator<TaskStats>() {
                    @Override
                    public int compare(TaskStats o1, TaskStats o2) {
                        return Long.compare(o1.getAvgRunMs(), o2.getAvgRunMs()) * (
                                mSortAscending ? 1 : -1);
                    }
                });
                break;
            case "AsyncTasks:sort:AvgTotalMs":
                Collections.sort(tasks, new Comparator<TaskStats>() {
                    @Override
                    public int compare(TaskStats o1, TaskStats o2) {
                        return Long.compare(o1.getAvgTotalMs(), o2.getAvgTotalMs()) * (
                                mSortAscending ? 1 : -1);
                    }
                });
                break;
            case "AsyncTasks:sort:LastRegTime":
                Collections.sort(tasks, new Comparator<TaskStats>() {
                    @Override
                    public int compare(TaskStats o1, TaskStats o2) {
                        return Long.compare(o1.getLastRegistrationTimeMs(),
                                o2.getLastRegistrationTimeMs()) * (mSortAscending ? 1 : -1);
                    }
                });
                break;
        }

        // The "AsyncTasks" prefix given here has to match the "AsyncTasks:sort:<column>" case
        // labels above for the header links to trigger a sort.
        startTableWithSort("AsyncTasks",
                "Type", "ID", "LastRegTime", "Current", "Max", "Total", "AvgRunMs", "AvgTotalMs");

        for (TaskStats taskStats : tasks) {
            startTableRow();

            addTableCellToRow(taskStats.getType());
            addTableCellToRow(taskStats.getId());
            // Only the time of day is shown, so registrations on different days look alike in this
            // column.
            addTableCellToRow(TimeInstant.fromMs(taskStats.getLastRegistrationTimeMs()).format("HH:mm:ss"));
            addTableCellToRow(taskStats.getCurrent());
            addTableCellToRow(taskStats.getMax());
            addTableCellToRow(taskStats.getTotal());
            addTableCellToRow(taskStats.getAvgRunMs());
            addTableCellToRow(taskStats.getAvgTotalMs());

            endTableRow();
        }

        endTable();

        return getHtmlResponse();
    }

    /**
     * Kept on the instance so that the direction survives across requests. It is read inside the
     * comparators above at the time the sort runs.
     */
    private boolean mSortAscending = false;

    /**
     * Null until the first request. The equals call is made on the new action id, so this null is
     * never dereferenced.
     */
    private String mLastActionId = null;
}
