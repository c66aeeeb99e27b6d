/*
 * Wraps a native converter that is created with no arguments. Its convert method takes a source
 * directory, a save directory, an activity id and settings. The three getters read path strings
 * from the same native object. The handle is owned and destroyed on finalization.
 */
package com.ralrevio.cruxjni.crux.fit;

@SuppressWarnings({"RedundantThrows", "JavaJniMissingFunction", "unused", "RedundantSuppression"})
public class CruxFitSystmActivityConverter {

    private final long instance;
    private final boolean instance_is_owned;

    public long getBorrowedInstance() {
        return instance;
    }

    private CruxFitSystmActivityConverter(
        final long instance,
        final boolean instance_is_owned
    ) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    public static CruxFitSystmActivityConverter createWrapperFromOwnedInstance(long instance) {
        return new CruxFitSystmActivityConverter(instance, true);
    }

    public static CruxFitSystmActivityConverter createWrapperFromBorrowedInstance(long instance) {
        return new CruxFitSystmActivityConverter(instance, false);
    }

    // The handle returned by create is wrapped as owned, so finalize destroys it.
    public static CruxFitSystmActivityConverter createWrapper() {
        long result = create();
        return new CruxFitSystmActivityConverter(result, true);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (instance_is_owned) {
            destroy(instance);
        }
    }

    // This instance method shares its name with the static native convert. Java selects the static
    // one because that one takes the handle as an extra leading long, so the call does not
    // recurse.
    public void convert(String systmDir, String saveDir, long activityId, int activityType, int activityMode, float submitDistScale, int app, String appVer) {
        convert(instance, systmDir, saveDir, activityId, activityType, activityMode, submitDistScale, app, appVer);
    }
    // The getters take only the handle, so each returns whatever path the native object holds at
    // the time of the call.
    public String getCloudWorkoutJsonPath() {
        return get_cloud_workout_json_path(instance);
    }
    public String getCloudWorkoutSummaryJsonPath() {
        return get_cloud_workout_summary_json_path(instance);
    }
    public String getFitPath() {
        return get_fit_path(instance);
    }

    public static native void convert(long instance, String systmDir, String saveDir, long activityId, int activityType, int activityMode, float submitDistScale, int app, String appVer);
    public static native long create();
    public static native void destroy(final long instance);

    public static native String get_cloud_workout_json_path(long instance);
    public static native String get_cloud_workout_summary_json_path(long instance);
    public static native String get_fit_path(long instance);
    
}
