package com.ralrevio.cruxjni.crux._247;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class Crux247Utils {

    private static final long DAY_MS = TimeUnit.DAYS.toMillis(1);

    /**
     * Day codes count the days since 1970-01-01 in local time, so consecutive days have
     * consecutive codes.
     *
     * @return the day code of today in the local time zone
     */
    public static int getDayCodeNow() {
        final long nowMs = System.currentTimeMillis();
        final long localMs = nowMs + TimeZone.getDefault().getOffset(nowMs);
        return (int) Math.floorDiv(localMs, DAY_MS);
    }

    /**
     * @return local midnight at the start of the day with the code
     */
    public static Calendar getCalendarFromDayCode(int dayCode) {
        final Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(1970, Calendar.JANUARY, 1, 0, 0, 0);
        calendar.add(Calendar.DAY_OF_YEAR, dayCode);
        return calendar;
    }

    
    /**
     * The result depends on first_dow, so use the same value that the week summary was created
     * with.
     */
    public static native int days_since_start_of_week(int day_code, int first_dow);
    public static native int get_day_of_week(int day_code);
    
	/**
	 * Get the path name of a summary file.
	 * 
	 * @return filename String
	 */
	public static native String alloc_247_summary_path(String path, String name, int import_date_code);
	
	/**
	 * Get the path name of a FIT file.
	 * 
	 * @return filename String
	 */
	public static native String alloc_247_fit_path(String path, String name, int import_date_code, int num);
	
	public static native int get_day_code_from_fit_timestamp(long fit_timestamp, int minutes_from_gmt);
	
	public static native long get_day_sec_from_fit_timestamp(long fit_timestamp, int minutes_from_gmt);

	/**
	 * The day an instant falls on depends on minutes_from_gmt, so convert back with
	 * get_abs_time_ms_from_day_code using the same offset.
	 */
	public static native int get_day_code_from_abs_time_ms(long abs_time_ms, int minutes_from_gmt);
    
    public static native long get_day_sec_from_abs_time_ms(long abs_time_ms, int minutes_from_gmt);
    
	public static native long get_abs_time_ms_from_day_code(int day_code, int minutes_from_gmt);

}
