/*
 * Groups fifteen string constants naming workout types with an annotation that limits annotated
 * String values to those constants.
 */
package com.ralrevio.wsm.model

import androidx.annotation.StringDef

object WorkoutType {

    /**
     * SOURCE retention keeps the annotation out of the bytecode, so lint checks it at build time
     * and nothing is enforced at runtime.
     */
    @Retention(AnnotationRetention.SOURCE)
    @StringDef(
        MOUNTAIN_BIKING,
        CYCLOCROSS,
        OTHER,
        OUTDOOR_RUNNING,
        RUNNING,
        CYCLING,
        OUTDOOR_CYCLING,
        TRIATHALON,
        ROWING,
        STRENGTH,
        MENTAL_TRAINING,
        SWIMMING,
        YOGA,
        EVENT,
        CUSTOM)
    annotation class WorkoutTypeEnum

    const val MOUNTAIN_BIKING = "MountainBiking"
    const val CYCLOCROSS = "Cyclocross"
    const val OTHER = "Other"
    const val OUTDOOR_RUNNING = "OutdoorRunning"
    const val RUNNING = "Running"
    const val CYCLING = "Cycling"
    const val OUTDOOR_CYCLING = "OutdoorCycling"
    const val TRIATHALON = "Triathlon"
    const val ROWING = "Rowing"
    const val STRENGTH = "Strength"
    const val MENTAL_TRAINING = "MentalTraining"
    const val SWIMMING = "Swimming"
    const val YOGA = "Yoga"
    const val EVENT = "Event"
    const val CUSTOM = "Custom"
}
