/*
 * Defines integer codes that name measurement units, for ints marked with CruxUnitsEnum. The codes
 * are neither contiguous nor in declaration order: 6, 36, 38 and 39 are not assigned, and every
 * constant shown has a distinct value.
 */
package com.ralrevio.crux.track;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressWarnings("all")
public class CruxUnits {

	/**
	 * Source retention means the marker is dropped at compile time and lists no allowed values, so
	 * it documents intent without restricting which ints can be passed.
	 */
	@Retention(RetentionPolicy.SOURCE)
    public @interface CruxUnitsEnum {}
    
    /** kcal */
    public static final int METABOLIC_CAL   = 0;
    /** J */
    public static final int MECHANICAL_JOULES = 1;
    /** kJ */
	public static final int METABOLIC_KJOULES 		    = 2			; // kJ
	/** kcal/hr */
	public static final int METABOLIC_CAL_PER_HR 		= 3			; // kcal/hr
	/** W */
	public static final int MECHANICAL_WATTS 			= 4				; // W
	/** kJ/hr */
	public static final int METABOLIC_KJOULES_PER_HR 	= 5		; // kJ/hr
	/** Kj */
	public static final int MECHANICAL_KJOULES 	        = 28			; // kJ
	public static final int PRESSURE_N_M2			 	= 8				;
	/**
	 * NONE (7) and UNKNOWN (37) are separate codes, so a check against one does not match the
	 * other.
	 */
	public static final int NONE						= 7							;
	public static final int ACCEL_M_S_S				    = 9					;
	public static final int KM							= 11							;
	public static final int PERCENT					    = 10						;
	public static final int MI							= 12							;
	public static final int NEWTON_METERS						= 27					;
	public static final int KPH						= 13							;
	public static final int MPH						= 14							;
	public static final int NIKE_FUEL_PTS				= 25				;
	public static final int RPM						= 16							; // rotations per minute
	public static final int NIKE_FUEL_PTS_PER_MIN		= 26		;
	public static final int BPM						= 15							;
	public static final int STRIDES_PER_MIN			= 24				;
	public static final int FEET_PER_MIN				= 23					;
	public static final int DEGREES					= 17						;
	public static final int METERS_PER_MIN			= 22				;
	public static final int TEMP_DEGC					= 18					;
	public static final int UNKNOWN					= 37						;
	public static final int TEMP_DEGF					= 19					;
	public static final int METERS					= 20						;
	public static final int STEPS_PER_MIN				= 41				;
	public static final int FEET						= 21							;
	public static final int PRESSURE_PSI				= 40					;
	/** m/hr */
	public static final int METERS_PER_HR 			    = 30				;
	/** ms */
	public static final int MILLISECONDS 				= 42					;
	public static final int GRAMS_PER_DECILITER 		= 29			;
    public static final int MG_PER_DL                   = 43                    ;
    /**
     * The pace codes pair up by number even though they are declared apart: MIN_PER_KM 31 with
     * MIN_PER_MI 32, and MIN_PER_100M 44 with MIN_PER_100Y 45.
     */
    public static final int MIN_PER_KM                  = 31                   ;
	public static final int STROKES_PER_MIN             = 47;
	public static final int SWIM_STROKES				= 48;
	public static final int CM = 33;
	public static final int KG = 34;
	public static final int LBS = 35;
	public static final int MIN_PER_MI = 32;
	public static final int MIN_PER_100M = 44;
	public static final int YARDS = 46;
    public static final int MIN_PER_100Y = 45;
	public static final int MG_PER_DL_PER_MIN = 49;

}
