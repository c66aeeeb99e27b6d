/*
 * Static native interface to a logger with separate console and binary level thresholds, text and
 * binary write entry points, and conversion between levels and single characters. No Java state is
 * kept. The caller supplies every value, including the millisecond timestamp and, for text
 * entries, the source file, function and line.
 */
package com.ralrevio.cruxjni.crux.logger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxLogger {
	/**
	 * Level values run from VERBOSE at 2 to ASSERT at 7. They are plain ints so they cross JNI
	 * unchanged.
	 */
	public static class CruxLoggerLevel {
		public static final int VERBOSE = 2;
		public static final int DEBUG   = 3;
		public static final int INFO    = 4;
		public static final int WARN    = 5;
		public static final int ERROR   = 6;
		public static final int ASSERT  = 7;

		@Retention(RetentionPolicy.SOURCE)
		public @interface CruxLoggerLevelEnum {}
	}

	/**
	 * Codes for the kinds of argument a log format can carry; how the types parameter of _write
	 * combines them is set natively.
	 */
	public static class _CruxLogArgType {
		public static final int CSTRING = 0;
		public static final int FLOAT   = 1;
		public static final int DOUBLE  = 2;
		public static final int _32     = 3;
		public static final int _64     = 4;
		public static final int UNKNOWN = 5;

		@Retention(RetentionPolicy.SOURCE)
		public @interface _CruxLogArgTypeEnum {}
	}
	
	public static native void _write(
		/* _crux_logger_level_t */    int    level,
		/* abs_time_ms_t */           long   time,
		/* const char* */             String loc_file,
		/* const char* */             String loc_func,
		/* int */                     int    loc_line,
		/* const char* */             String fmt,
		/* _crux_log_types_flags_t */ int    types
	);
	
	public static native void _write_binary(
		/* uint16_t */       int level,
		/* abs_time_ms_t */  long time,
		/* uint16_t */       int size,
		/* uint32_t */       int hash
	);
	
	/**
	 * len (uint16_t) and data_len are both passed, and nothing here relates either of them to
	 * data.length.
	 */
	public static native void _write_binary_data(
		/* uint16_t */       int    level,
		/* abs_time_ms_t */  long   time,
		/* uint16_t */       int    len,
		/* unsigned char */  byte[] data, /* [len] */
		/* int */            int    data_len
	);
	
	public static native void _write_data(
		/* _crux_logger_level_t */ int    level,
		/* abs_time_ms_t */        long   time,
		/* const char* */          String loc_file,
		/* const char* */          String loc_func,
		/* int */                  int    loc_line,
		/* const char* */          String loc_message,
		/* unsigned char* */       byte[] data, /* [len] */
		/* int */                  int    len
	);
	
	public static native int get_binary_level();

	public static native int get_console_level();

	/**
	 * Characters and levels map according to native rules; level_to_char goes the other way.
	 */
	public static native int level_from_char(
		char c
	);

	public static native char level_to_char(
		int level
	);

	public static native void set_binary_level(
		int level
	);

	public static native void set_console_level(
		int level
	);

	public static native boolean test_types(
	);
}
