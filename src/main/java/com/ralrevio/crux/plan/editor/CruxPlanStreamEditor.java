/*
 * Gives Java access to a native stream editor that holds a list of intervals. Each interval is
 * handed out as a new CruxPlanIntervalEditor built around a native handle. Single-interval calls
 * return that handle directly, and a zero handle becomes null. getIntervals works in two steps
 * instead: a native call is tagged with a fresh request id, then the response stored under that id
 * is read back.
 */
package com.ralrevio.crux.plan.editor;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.common.util.ReadOnlyArray;
import com.ralrevio.crux.CruxObject;

import java.util.concurrent.atomic.AtomicInteger;

public class CruxPlanStreamEditor extends CruxObject {
	
	private static final String TAG = "CruxPlanStreamEditor";

    @Override
	protected String TAG() {
		
		return TAG;
	}
    
    private static final ReadOnlyArray<CruxPlanIntervalEditor> EMPTY_INTERVALS = new ReadOnlyArray<CruxPlanIntervalEditor>();
    
	/**
	 * Starts at 1, and incrementAndGet returns the value after incrementing, so the first id
	 * handed out is 2. Being atomic, concurrent callers never receive the same id.
	 */
	private final AtomicInteger mNextRequestId = new AtomicInteger(1);
	
	public CruxPlanStreamEditor(long cObj) {

		long cppObj = create_cpp_obj(cObj);
		initCppObj(cppObj);
	}
	
	/**
	 * A new wrapper is built on every call, so two calls for the same index yield distinct Java
	 * objects over native handles.
	 */
	public CruxPlanIntervalEditor addInterval() {
		
		long intervalCppObj = add_new_interval(mCppObj);
		
		if (intervalCppObj == 0L) {
			
			return null;
		}
		
		return new CruxPlanIntervalEditor(intervalCppObj);
	}
	
	public boolean deleteInterval(int index) {
		
		return delete_interval(mCppObj, index);
	}
	
	public CruxPlanIntervalEditor getInterval(int index) {
		
		long intervalCppObj = get_interval(mCppObj, index);
		
		if (intervalCppObj == 0L) {
			
			return null;
		}
		
		return new CruxPlanIntervalEditor(intervalCppObj);
	}
	
	public int getIntervalCount() {
		
		return get_interval_count(mCppObj);
	}
	
	protected int nextRequestId() {
		
		return mNextRequestId.incrementAndGet();
	}
	

	/**
	 * The same requestId must be passed to get_intervals and to getCruxResponse, or the response
	 * would belong to another call. Each failure path logs the error and returns the shared empty
	 * array rather than null.
	 */
	public ReadOnlyArray<CruxPlanIntervalEditor> getIntervals() {
		
		final int requestId = nextRequestId();
		
		if (!get_intervals(mCppObj, requestId)) {
			
			Log.e(TAG, "getIntervals get_intervals FAILED");
			return EMPTY_INTERVALS;
		}
		
		CruxResponse cruxResponse = getCruxResponse(requestId);

		if (cruxResponse == null) {
			
			Log.e(TAG, "getIntervals no cruxResponse", requestId);
			return EMPTY_INTERVALS;
		}
		
		CruxResponseArray intervalsArgs = cruxResponse.getArray("get_intervals");
		
		if (intervalsArgs == null) {
			
			Log.e(TAG, "getIntervals no intervals");
			return EMPTY_INTERVALS;
		}
		
		Array<CruxPlanIntervalEditor> intervals = new Array<CruxPlanIntervalEditor>();
		
		// Only Long entries are treated as interval handles. Any other entry is logged and
		// skipped, so the result can be shorter than the native array.
		for (Object o : intervalsArgs) {
			
			if (o instanceof Long) {
				
				intervals.add(new CruxPlanIntervalEditor((Long)o));
				
			} else {
				
				Log.e(TAG, "getIntervals not a long", o);
			}

		}
		
		return new ReadOnlyArray<CruxPlanIntervalEditor>(intervals);
	}
	
	public boolean moveInterval(int fromIdx, int toIdx) {
		
		Log.v(TAG, "moveInterval", fromIdx, toIdx);
		
		return move_interval(mCppObj, fromIdx, toIdx);
	}
	
    /**
     * The inherited teardown hook passes in the handle, and this override frees it natively.
     */
    @Override
	protected void onDestroyCppObj(long cppObj) {
    	
    	destroy_cpp_obj(cppObj);	
	}
    	
    private native long create_cpp_obj(long cCruxObj);

    private native long add_new_interval(long cppObj);
    
    private native boolean delete_interval(long cppObj, int index);

    private native long get_interval(long cppObj, int index);
    
    private native int get_interval_count(long cppObj);
    
    private native boolean get_intervals(long cppObj, int requestId);
    
    private native boolean move_interval(long cppObj, int fromIdx, int toIdx);

    private native void destroy_cpp_obj(long cppObj);
}
