/*
 * Wraps a native training-plan object in a Java editor: the constructor creates the native object,
 * each method forwards mCppObj to a native call, and onDestroyCppObj frees it. Streams and
 * exploded intervals come back as native pointers, which are wrapped in new CruxPlanStreamEditor
 * or CruxPlanIntervalEditor objects; a pointer of 0 means none. Graph points are cached on the
 * Java side. explode rebuilds mGraphPoints through the callback putCruxResponseDouble4, so
 * getGraphPoint and getGraphPointCount reflect only the last successful explode. List results such
 * as getStreams travel through a request id and the base-class response store.
 */
package com.ralrevio.crux.plan.editor;

import android.text.TextUtils;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.common.util.ReadOnlyArray;
import com.ralrevio.crux.CruxObject;
import com.ralrevio.crux.plan.CruxPlanActionType;
import com.ralrevio.crux.plan.CruxPlanGraphPoint;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Editor for a training plan.
 */
public class CruxPlanEditor extends CruxObject {

    private static final String TAG = "CruxPlanEditor";

    /**
     * Shared empty result returned on every failure path of getStreams, so callers never receive
     * null from it.
     */
    private static final ReadOnlyArray<CruxPlanStreamEditor> EMPTY_STREAMS = new ReadOnlyArray<>();

    /**
     * Sentinel passed as the default to the native numeric getter. A returned value equal to it is
     * read as unset, so a stored Double.MAX_VALUE also reads back as null.
     */
    private static final double UNSET_DOUBLE = Double.MAX_VALUE;

    /**
     * Ids come from incrementAndGet, so the first is 2 and they stay nonzero until the counter
     * wraps. putCruxResponseDouble4 accepts only id 0, which keeps graph-point callbacks apart
     * from list requests.
     */
    private final AtomicInteger mNextRequestId = new AtomicInteger(1);

    /**
     * Graph points calculated whenever explode is called
     */
    @NonNull
    private final Array<CruxPlanGraphPoint> mGraphPoints = new Array<>();

    public CruxPlanEditor() {
        initCppObj(create_cpp_obj());
    }

    /**
     * Subclasses that override this must call it, or the native plan object is never destroyed.
     */
    @CallSuper
    @Override
    protected void onDestroyCppObj(long cppObj) {
        destroy_cpp_obj(cppObj);
    }

    protected int nextRequestId() {
        return mNextRequestId.incrementAndGet();
    }

    /**
     * Returns null when the native side reports 0 instead of a new stream pointer.
     */
    @Nullable
    public CruxPlanStreamEditor addStream() {
        final long streamCppObj = add_stream(mCppObj);
        return streamCppObj != 0 ? new CruxPlanStreamEditor(streamCppObj) : null;
    }

    public boolean moveStream(int fromIndex, int toIndex) {
        Log.v(TAG, "moveStream", fromIndex, toIndex);
        return move_stream(mCppObj, fromIndex, toIndex);
    }

    public boolean deleteSteam(int stream) {
        return delete_stream(mCppObj, stream);
    }

    /**
     * The cached points are cleared only after the native explode succeeds, so on failure the
     * previous graph stays in place. get_exploded_graph_points then refills the list through
     * putCruxResponseDouble4 callbacks.
     */
    public boolean explode() {
        if (!explode(mCppObj)) {
            return false;
        }

        mGraphPoints.clear();
        get_exploded_graph_points(mCppObj);
        return true;
    }

    public int getExplodedIntervalCount() {
        return get_exploded_interval_count(mCppObj);
    }

    @Nullable
    public CruxPlanIntervalEditor getExplodedInterval(int explodedInterval) {
        final long intervalCppObj = get_exploded_interval(mCppObj, explodedInterval);
        return intervalCppObj != 0 ? new CruxPlanIntervalEditor(intervalCppObj) : null;
    }

    /**
     * Reads only the list cached by the last explode. A null entry is logged and replaced by a
     * fresh (0, 0) point, so this method does not hand back null despite the annotation.
     */
    @Nullable
    public CruxPlanGraphPoint getGraphPoint(int point) {
        final CruxPlanGraphPoint pt = mGraphPoints.get(point);
        if (pt == null) {
            Log.e(TAG, "getGraphPoint no graph point", point);
            return new CruxPlanGraphPoint(0.0, 0.0);
        }
        return pt;
    }

    public int getGraphPointCount() {
        return mGraphPoints.size();
    }

    public double getExplodedDurationSec(boolean inflate) {
        return get_exploded_duration_sec(mCppObj, inflate);
    }

    public double getExplodedDistanceM(boolean inflate) {
        return get_exploded_distance_m(mCppObj, inflate);
    }

    public int getProgressType() {
        return get_progress_type(mCppObj);
    }

    public boolean load(@NonNull String filePath) {
        return load(mCppObj, filePath);
    }

    public boolean save(@NonNull String filePath) {
        return save(mCppObj, filePath);
    }

    public int getScalePercent() {
        return get_scale_percent(mCppObj);
    }

    /**
     * On success the plan is exploded again so the cached graph points match the new scale. The
     * result of that explode is not passed back to the caller.
     */
    public boolean setScalePercent(int scalePercent) {
        final boolean ret = set_scale_percent(mCppObj, scalePercent);
        if (ret) explode(); // recalculate
        return ret;
    }

    /**
     * @return scheduled value or null
     */
    @Nullable
    public String getScheduled() {
        return getActionValueStr(3);
    }

    /**
     * @param scheduled the scheduled value, null or empty to clear it
     */
    public boolean setScheduled(@Nullable String scheduled) {
        return setActionValue(3, scheduled != null ? scheduled : "");
    }

    /**
     * @return null if unspecified
     */
    @Nullable
    public TimeInstant getScheduledStartTime() {
        // getActionValueStr already maps an empty stored value to null, so only non-empty text
        // reaches the start-time conversion.
        final String scheduled = getActionValueStr(3);
        if (scheduled == null) return null;
        return CruxPlanActionType.getScheduledStartTimeAsLocalMidnight(scheduled);
    }

    /**
     * @return name or null if no name
     */
    @Nullable
    public String getName() {
        return getActionValueStr(5);
    }

    public boolean setName(@NonNull String name) {
        return setActionValue(5, name);
    }

    /**
     * @return description (html, tags stripped) or null if no descripton
     */
    @Nullable
    public String getDescription() {
        // Tags are removed first with the pattern <[^>]+>. Then line breaks written as backslash
        // text are turned into real newline characters. The backslash-r backslash-n pair is
        // replaced before the single forms, so that pair between a and b yields one newline rather
        // than two.
        final String description = getActionValueStr(6);
        if (description == null) return null;

        // Remove HTML tags and also replace CRLF with LF
        return description.replaceAll("<[^>]+>", "")
                .replace("\\r\\n", "\n")
                .replace("\\n", "\n")
                .replace("\\r", "\n");
    }

    public boolean setDescription(@NonNull String description) {
        return setActionValue(6, description);
    }

    public int getPrimaryActionType() {
        return get_primary_action_type(mCppObj);
    }

    public boolean setActionValue(int actionType, double value) {
        return set_action_value_num(mCppObj, actionType, value);
    }

    public boolean setActionValue(int actionType, @NonNull String str) {
        // A null from callers that ignore the annotation is sent as an empty string, which
        // getActionValueStr later reads back as null.
        if (str == null) str = "";
        return set_action_value_str(mCppObj, actionType, str);
    }

    /**
     * @param actionType the action type
     * @return  value or null if unspecified
     */
    @Nullable
    public Double getActionValueNum(int actionType) {
        // When the action is unset, the native getter returns UNSET_DOUBLE and this returns null;
        // a stored 42.0 comes back boxed as 42.0.
        final double num = getActionValueNum(actionType, UNSET_DOUBLE);
        return num != UNSET_DOUBLE ? num : null;
    }

    /**
     * @param actionType the action type
     * @param defaultVal defaultVal returned if action not set
     * @return value or defaultVal if unspecified
     */
    public double getActionValueNum(int actionType,
            double defaultVal) {
        return get_action_value_num(mCppObj, actionType, defaultVal);
    }

    /**
     * @param actionType the action type
     * @return  value or null if unspecified
     */
    @Nullable
    public String getActionValueStr(int actionType) {
        final String str = get_action_value_str(mCppObj, actionType);
        // Null and empty strings both map to null, so an empty value cannot be told apart from an
        // unset one.
        return !TextUtils.isEmpty(str) ? str : null;
    }

    @Nullable
    public CruxPlanStreamEditor getStream(int position) {
        final long streamCppObj = get_stream(mCppObj, position);
        return streamCppObj != 0 ? new CruxPlanStreamEditor(streamCppObj) : null;
    }

    @NonNull
    public ReadOnlyArray<CruxPlanStreamEditor> getStreams() {
        // The native call fills a response under this id, which is then read back from the
        // base-class store under the key get_streams.
        final int requestId = nextRequestId();

        if (!get_streams(mCppObj, requestId)) {
            Log.e(TAG, "getStreams get_streams FAILED");
            return EMPTY_STREAMS;
        }

        final CruxResponse cruxResponse = getCruxResponse(requestId);
        if (cruxResponse == null) {
            Log.e(TAG, "getStreams no cruxResponse", requestId);
            return EMPTY_STREAMS;
        }

        final CruxResponseArray sl = cruxResponse.getArray("get_streams");
        if (sl == null) {
            Log.e(TAG, "getStreams no streams");
            return EMPTY_STREAMS;
        }

        final Array<CruxPlanStreamEditor> streams = new Array<>();
        // Each element should be a native stream pointer boxed as a Long. Anything else is logged
        // and skipped, and each call builds new wrapper objects.
        for (Object obj : sl) {
            if (!(obj instanceof Long)) {
                Log.e(TAG, "getStreams not a long", obj);
                continue;
            }

            streams.add(new CruxPlanStreamEditor((Long) obj));
        }
        return new ReadOnlyArray<>(streams);
    }

    // called when get_exploded_graph_points called
    @Override
    public int putCruxResponseDouble4(int requestId, double x, double y, double z, double t) {
        // Graph points arrive with id 0; any other id is logged and dropped.
        if (requestId != 0) {
            Log.e(TAG, "putCruxResponseDouble4 unexpected requestId", requestId);
            return 0;
        }

        // z is truncated to an int and t is ignored.
        final CruxPlanGraphPoint graphPoint = new CruxPlanGraphPoint(x, y, (int) z);
        mGraphPoints.add(graphPoint);
        return 0;
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    /**
     * @return CruxPlanStreamEditor cpp obj or 0 if failed
     */
    private native long add_stream
            (long cppObj);

    private native boolean delete_stream
            (long cppObj, int position);

    private native boolean move_stream // move_stream fromIndex toIndex
            (long cppObj, int fromIndex, int toIndex);

    private native double get_exploded_duration_sec
            (long cppObj, boolean inflate);

    private native double get_exploded_distance_m
            (long cppObj, boolean inflate);

    private native int get_progress_type
            (long cppObj);

    private native boolean explode
            (long cppObj);
    
    private native int get_exploded_interval_count
            (long cppObj);

    private native long get_exploded_interval
            (long cppObj, int position);
    
    private native void get_exploded_graph_points
            (long cppObj); // points delivered via putCruxResponseDouble4

    private native boolean save
            (long cppObj, String filePath);

    private native boolean load
            (long cppObj, String filePath);

    private native int get_scale_percent
            (long cppObj);

    private native boolean set_scale_percent
            (long cppObj, int scalePercent);

    private native long create_cpp_obj();

    private native void destroy_cpp_obj
            (long cppObj);

    private native int get_primary_action_type
            (long cppObj);

    private native boolean set_action_value_num
            (long cppObj, int actionType, double value);

    private native boolean set_action_value_str
            (long cppObj, int actionType, String value);

    private native double get_action_value_num
            (long cppObj, int actionType, double defaultVal);

    private native String get_action_value_str
            (long cppObj, int actionType);

    private native boolean get_streams
            (long cppObj, int requestId);

    private native long get_stream
            (long cppObj, int position);

}
