/*
 * Runs one background worker thread that decodes image files into bitmaps and saves bitmaps as PNG
 * files. Each result goes to the subclass through onBitmap or onBitmapSaved on the main thread.
 * All shared state lives in one MustLock object, and every access to it, from callers or the
 * worker, is synchronized on that object. start must run before registerDecode or registerEncode,
 * which queue a job and interrupt the worker to cut its five-second sleep short; stop clears
 * pending decodes and ends the loop. Lap, route and workout lists record maps still awaiting a
 * PNG: callers peek at them, and the worker drops a matching entry when a save succeeds.
 */
package com.ralrevio.support.view;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.ralrevio.common.img.BitmapHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.Handler;
import com.ralrevio.common.util.Array;
import com.ralrevio.common.util.PairNonNull;
import com.ralrevio.crux.route.CruxRouteId;
import com.ralrevio.support.map.StdMapPath;
import com.ralrevio.support.map.StdMapUtils;
import com.ralrevio.support.stdworkout.StdWorkoutId;

import java.util.ArrayList;
import java.util.List;

/**
 * A helper class that decodes and saves bitmaps on a background thread.
 */
public abstract class StdBitmapImageHelper {

    /**
     * Used as the log tag, the main Handler's name and the worker thread's name.
     */
    private static final String TAG = "BitmapListViewLoaderThread";

    /**
     * Called on the main thread with the bitmap for mapId, taken from the cache or from decoding;
     * it may be null if decoding returned null.
     */
    protected abstract void onBitmap(String mapId, Bitmap bitmap);

    /**
     * Called on the main thread after each encode job is processed, whether or not the PNG write
     * succeeded; mapId is the id given to registerEncode.
     */
    protected abstract void onBitmapSaved(String mapId);

    // Handler to post results back to the main thread
    private final Handler mHandler = Handler.main(TAG);

    /**
     * Holds all state shared between callers and the worker, and is also the monitor that guards
     * that state.
     */
    private final MustLock ML = new MustLock();

    // ===========================================================================================
    // Queue management
    // ===========================================================================================

    public void addLapToQueue(StdMapPath map, String lapId) {
        synchronized (ML) {
            // Entries stay queued until the worker saves a PNG whose map id equals lapId;
            // duplicates are not checked here.
            ML.lapQueue.add(new PairNonNull<StdMapPath, String>(map, lapId));
        }
    }

    public void addRouteToQueue(CruxRouteId routeId) {
        synchronized (ML) {
            // Removed either by removeRouteFromQueue or by the worker once a PNG whose map id
            // equals routeId.toString() is saved.
            ML.stdRoutes.add(routeId);
        }
    }

    public boolean addWorkoutToQueue(StdWorkoutId workoutId, int sessionIndex) {
        synchronized (ML) {
            final WorkoutId workoutEntry = new WorkoutId(workoutId, sessionIndex);
            // contains relies on WorkoutId.equals, so the same workout and session index can be
            // queued only once; false tells the caller it was already pending.
            if (ML.stdWorkouts.contains(workoutEntry)) {
                return false;
            } else {
                ML.stdWorkouts.add(new WorkoutId(workoutId, sessionIndex));
                return true;
            }
        }
    }

    public PairNonNull<StdMapPath, String> getNextLap() {
        synchronized (ML) {
            if (ML.lapQueue.size() != 0) {
                // Peeks only: the lap stays at the head until the worker saves its PNG, so
                // repeated calls return the same entry.
                return ML.lapQueue.get(0);
            }
            return null;
        }
    }

    public CruxRouteId getNextRoute() {
        synchronized (ML) {
            if (ML.stdRoutes.size() == 0)
                return null;

            // Peeks without removing, like getNextLap; null means the list is empty.
            return ML.stdRoutes.get(0);
        }
    }

    public WorkoutId getNextWorkout() {
        synchronized (ML) {
            if (ML.stdWorkouts.size() == 0)
                return null;

            // Peeks at the oldest pending workout without removing it; null when none is pending.
            return ML.stdWorkouts.get(0);
        }
    }

    public int getWorkoutQueueSize() {
        synchronized (ML) {
            return ML.stdWorkouts.size();
        }
    }

    public boolean isMapViewReady() {
        synchronized (ML) {
            // Read under the lock so a value set from another thread is seen.
            return ML.isMapViewReady;
        }
    }

    // ===========================================================================================
    // API
    // ===========================================================================================

    public void setMapViewReady(boolean mapViewReady) {
        synchronized (ML) {
            ML.isMapViewReady = mapViewReady;
        }
    }

    public void registerDecode(String id, String filePath, int width, int height) {
        synchronized (ML) {
            // A null thread means start was never called or stop has already run, so the job is
            // dropped after the assertion log.
            if (ML.thread == null) {
                Log.assert_("Forgot to start");
                return;
            }

            Log.v(TAG, "registerDecode", id, filePath);

            // width and height are handed to BitmapHelper.decodeFile when the worker runs this
            // job.
            final DecodeJob job = new DecodeJob(id, filePath, width, height);
            ML.decodeJobs.remove(job);
            ML.decodeJobs.add(job);

            // Interrupting wakes the worker from its five-second sleep so the job runs promptly;
            // if the flag is already set, the next sleep throws at once anyway.
            if (!ML.thread.isInterrupted()) {
                ML.thread.interrupt();
            }
        }
    }

    /**
     * Save the bitmap to the specified directory.
     * 
     * @param map bitmap to save.
     * @param mapFolderPath directory where map is to be saved.
     * @param mapId id of the map, also used as the file name.
     */
    public void registerEncode(Bitmap map, String mapFolderPath, String mapId) {
        synchronized (ML) {
            if (ML.thread == null) {
                Log.assert_("Forgot to start");
                return;
            }

            // No separator is inserted, so mapFolderPath must end with one: "/maps/" and "r12"
            // give "/maps/r12.png".
            final String absolutePath = mapFolderPath + mapId + ".png";

            // mapId is kept with the path so the worker can match it against the lap, route and
            // workout lists and report it to onBitmapSaved.
            final PairNonNull<MapId, Bitmap> job = new PairNonNull<MapId, Bitmap>(new MapId(mapId,
                    absolutePath), map);

            ML.encodeJobs.remove(job);
            ML.encodeJobs.add(job);

            if (!ML.thread.isInterrupted()) {
                ML.thread.interrupt();
            }
        }
    }

    public void removeRouteFromQueue(CruxRouteId routeId) {
        synchronized (ML) {
            ML.stdRoutes.remove(routeId);
        }
    }

    public void removeWorkoutFromQueue(StdWorkoutId workoutId, int sessionIndex) {
        synchronized (ML) {
            ML.stdWorkouts.remove(new WorkoutId(workoutId, sessionIndex));
        }
    }

    public void setEnableLruCache(boolean enableLruCache) {
        synchronized (ML) {
            // Only the worker checks this flag; turning it off bypasses the cache but does not
            // empty it.
            ML.lruCacheEnabled = enableLruCache;
        }
    }

    public void start(int reqWidth, int reqHeight) {
        Log.v(TAG, "start");

        synchronized (ML) {
            if (ML.thread != null) {
                Log.assert_("Already started");
                return;
            }

            ML.reqWidth = reqWidth;
            ML.reqHeight = reqHeight;
            // Reset so a helper that was stopped earlier can be started again with a fresh thread.
            ML.stopRequested = false;
            ML.thread = new MyThread();
            ML.thread.start();
        }
    }

    public void stop() {
        Log.v(TAG, "stop");

        synchronized (ML) {
            if (ML.thread == null) {
                Log.assert_("Already stopped");
                return;
            }

            // Pending decodes are discarded, but queued encodes stay in encodeJobs. The worker
            // sees stopRequested at its next check, and clearing thread makes later register calls
            // refuse new jobs.
            ML.stopRequested = true;
            ML.decodeJobs.clear();
            ML.thread.interrupt();
            ML.thread = null;
        }
    }

    /**
     * Takes the lock so the worker sees stopRequested as written by stop on another thread.
     */
    private boolean isStopRequested() {
        synchronized (ML) {
            return ML.stopRequested;
        }

    }

    // ===========================================================================================
    // Thread
    // ===========================================================================================

    private class MyThread extends Thread {

        /**
         * Result of the latest PNG write, reset at the start of each loop pass.
         */
        boolean encodeResult = false;

        private MyThread() {
            super(TAG);
        }

        @Override
        public void run() {
            Log.v(TAG, "run starting");
            
            // Each pass handles at most one encode job and then at most one decode job before
            // sleeping up to five seconds. A backlog therefore drains one job of each kind per
            // pass unless interrupts cut the sleep short.
            while (!isStopRequested()) {
                synchronized (ML) {
                    encodeResult = false;
                    if (ML.encodeJobs.size() > 0) {
                        // The PNG write below runs while holding ML, so callers that touch any
                        // queue block until it finishes.
                        final PairNonNull<MapId, Bitmap> encodeJob = ML.encodeJobs.popFirst();

                        if (encodeJob != null) {
                            // Save a bitmap to the file system
                            encodeResult = BitmapHelper.saveToPng(encodeJob.second,
                                    encodeJob.first.mMapSavePath);

                            if (encodeResult) {
                                // Remove std workout from not loaded list
                                // as png is created.
                                if (ML.stdWorkouts.size() > 0) {
                                    // Only the first matching workout is removed. Breaking right
                                    // after remove stops the for-each from iterating a list just
                                    // changed, which could raise ConcurrentModificationException.
                                    for(final WorkoutId workoutId : ML.stdWorkouts) {
                                        final String fileName = StdMapUtils
                                                .getStdWorkoutMapId(workoutId.mStdWorkoutId, workoutId.mSessionIndex);
                                        if (encodeJob.first.mMapId.equals(fileName)) {
                                            Log.v(TAG, "run removing workoutId", workoutId);
                                            ML.stdWorkouts.remove(workoutId);
                                            break;
                                        }
                                    }
                                }

                                // Remove file from lap queue as png is
                                // created.
                                if (ML.lapQueue.size() > 0) {
                                    for(final PairNonNull<StdMapPath, String> lapId : ML.lapQueue) {
                                        // Laps are matched on their second element, the lap id
                                        // passed to addLapToQueue.
                                        if(encodeJob.first.mMapId.equals(lapId.second)) {
                                            Log.v(TAG, "run removing lapId", lapId);
                                            ML.lapQueue.remove(lapId);
                                            break;
                                        }
                                    }
                                }
                            }

                            // Remove route from list if route is created.
                            if (encodeResult && ML.stdRoutes.size() > 0) {
                                for(final CruxRouteId routeId : ML.stdRoutes) {
                                    // Routes are matched by their string form, so the encode mapId
                                    // must equal routeId.toString().
                                    if (encodeJob.first.mMapId.equals(routeId.toString())) {
                                        ML.stdRoutes.remove(routeId);
                                        break;
                                    }
                                }
                            }

                            // Copied into a final local so the posted Runnable can capture it.
                            final String mapId = encodeJob.first.mMapId;

                            // Once stop is requested no callback is posted and the loop ends, even
                            // though the file was already written.
                            if (isStopRequested()) {
                                break;
                            }

                            // Posted even when encodeResult is false, so onBitmapSaved signals
                            // that the job finished, not that it succeeded.
                            mHandler.post(new Runnable() {
                                public void run() {
                                    onBitmapSaved(mapId);
                                }
                            });

                        }
                    }
                }

                DecodeJob job = null;

                synchronized (ML) {
                    // The decode job is taken in its own locked step, separate from the encode
                    // block above.
                    job = ML.decodeJobs.popFirst();
                }

                if (job != null) {

                    final int width;
                    final int height;

                    final Bitmap bitmap;

                    width = job.mWidthPx;
                    height = job.mHeightPx;

                    final String mapId = job.mMapId;
                    synchronized (ML) {
                        // A cache hit skips file access. The cache is keyed by map id alone, so a
                        // later request with the same id but another path or size still gets the
                        // cached bitmap.
                        if (ML.lruCacheEnabled && ML.bitmapCache.get(mapId) != null) {
                            bitmap = ML.bitmapCache.get(mapId);
                        } else {
                            final String filePath = job.mBitmapPath;
                            Log.v(TAG, "run decoding", filePath);
                            // Decoding also runs while holding ML, blocking callers for its
                            // duration.
                            bitmap = BitmapHelper.decodeFile(filePath, width, height);
                            Log.v(TAG, "run decode complete", filePath);

                            // Only non-null bitmaps are cached, and an entry already present is
                            // not overwritten.
                            if (ML.lruCacheEnabled && bitmap != null
                                    && ML.bitmapCache.get(mapId) == null) {
                                ML.bitmapCache.put(mapId, bitmap);
                            }
                        }
                    }

                    // As with encodes, a stop request drops the decoded result without a callback.
                    if (isStopRequested()) {
                        break;
                    }

                    mHandler.post(new Runnable() {
                        public void run() {
                            onBitmap(mapId, bitmap);
                        }
                    });
                }

                try {
                    // An interrupt from registerDecode, registerEncode or stop ends the sleep
                    // early. The caught exception clears the interrupt flag, so the next register
                    // call can interrupt again.
                    Thread.sleep(5000);
                } catch (InterruptedException ie) {
                }
            }

            Log.v(TAG, "run finished");
        }
    }

    // ===========================================================================================
    // Inner Classes
    // ===========================================================================================

    private static class MustLock {

        MyThread thread;

        boolean stopRequested;

        int reqWidth;

        int reqHeight;

        boolean isMapViewReady;

        /**
         * Heap limit in KiB; the cache gets one eighth of it, e.g. a 256 MiB limit gives 262144
         * KiB and a 32768 KiB cache.
         */
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        final int cacheSize = maxMemory / 8;

        /**
         * Pairs of map path and lap id still waiting for a PNG, in insertion order.
         */
        final List<PairNonNull<StdMapPath, String>> lapQueue = new ArrayList<PairNonNull<StdMapPath, String>>();

        final Array<DecodeJob> decodeJobs = new Array<DecodeJob>();
        
        /**
         * Each entry pairs the target id and path with the bitmap to write.
         */
        final Array<PairNonNull<MapId, Bitmap>> encodeJobs = new Array<PairNonNull<MapId, Bitmap>>();

        /**
         * Pending workouts; an entry leaves when its PNG, named by StdMapUtils.getStdWorkoutMapId,
         * is saved or when removeWorkoutFromQueue is called.
         */
        final List<WorkoutId> stdWorkouts = new ArrayList<WorkoutId>();

        final List<CruxRouteId> stdRoutes = new ArrayList<CruxRouteId>();

        boolean lruCacheEnabled = false;

        LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(
                cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Measured in KiB to match cacheSize, so the cache limit counts bitmap bytes
                // rather than entries.
                return bitmap.getByteCount() / 1024;
            }
        };
    }
    
    /**
     * Pairs a map id with the full PNG path built in registerEncode.
     */
    private static class MapId {
        String mMapId;
        
        String mMapSavePath;
        
        MapId (String mapId, String mapSavePath) {
            mMapId = mapId;
            mMapSavePath = mapSavePath;
        }
    }

    /**
     * Identifies one session of a workout. Two instances are equal when both the workout id and
     * the session index match, which the queue's contains and remove depend on.
     */
    public static class WorkoutId {
        StdWorkoutId mStdWorkoutId;

        int mSessionIndex;

        WorkoutId(StdWorkoutId stdWorkoutId, int sessionIndex) {
            mStdWorkoutId = stdWorkoutId;
            mSessionIndex = sessionIndex;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof WorkoutId))
                return false;

            if (this == o)
                return true;

            return mStdWorkoutId.equals(((WorkoutId) o).getWorkoutId())
                    && mSessionIndex == ((WorkoutId) o).getSessionIndex();
        }

        public int getSessionIndex() {
            return mSessionIndex;
        }

        public StdWorkoutId getWorkoutId() {
            return mStdWorkoutId;
        }

        @Override
        public String toString() {
            // Formats as workout id, a colon, then session index, e.g. session 2 of workout W
            // prints as "W:2".
            return mStdWorkoutId + ":" + mSessionIndex;
        }
    }

    /**
     * One request to decode the file at mBitmapPath at the given pixel size and report the result
     * under mMapId.
     */
    private static class DecodeJob {

        private final String mMapId;

        private final String mBitmapPath;

        private final int mWidthPx;

        private final int mHeightPx;

        public DecodeJob(String mapId, String bitmapPath, int widthPx, int heightPx) {
            mMapId = mapId;
            mBitmapPath = bitmapPath;
            mWidthPx = widthPx;
            mHeightPx = heightPx;
        };

    }

}
