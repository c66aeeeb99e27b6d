/*
 * Builds a WorkoutEdit analytics event that records the app name and the kind of workout edit,
 * stored as two string properties.
 */
package com.ralrevio.support.analytics

class StdAnalyticsEvent_WorkoutEdit() : StdAnalyticsEvent(0, "WorkoutEdit") {
    enum class WorkoutEditType {
        DeleteRest,
        InsertRest,
        SplitLength,
        SplitLap,
        MergeLengths,
        MergeLaps,
        ShiftSessionBoundaryRight,
        ShiftSessionBoundaryLeft,
        TrimWorkout,
        ChangePoolLength,
        UndoInlineEdits
    }

    constructor(appName: String, workoutEditType: WorkoutEditType) : this() {
        super.putProperty("ProductTypeApp", appName)
        // The enum constant's name, such as SplitLap, becomes the EditType value.
        super.putProperty("EditType", workoutEditType.toString())
    }
}
