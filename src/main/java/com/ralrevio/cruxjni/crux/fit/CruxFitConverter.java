/*
 * Wraps a native converter that is created from an input file path and writes output files as
 * several CSV tables or as JSON. createWrapper calls create and wraps the returned handle as
 * owned, so the native object is destroyed when the wrapper is finalized. Each write method hands
 * the stored handle and one output path to a static native method. The write methods return
 * nothing, so no success or failure status reaches the Java caller through them.
 */
package com.ralrevio.cruxjni.crux.fit;

@SuppressWarnings({"RedundantThrows", "JavaJniMissingFunction", "unused", "RedundantSuppression"})
public class CruxFitConverter {

    private final long instance;
    // True for wrappers made by createWrapper or createWrapperFromOwnedInstance; only those
    // destroy the handle in finalize.
    private final boolean instance_is_owned;

    // Exposes the handle without giving up ownership. The handle stays usable only until the
    // owning wrapper is finalized.
    public long getBorrowedInstance() {
        return instance;
    }

    private CruxFitConverter(
        final long instance,
        final boolean instance_is_owned
    ) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    public static CruxFitConverter createWrapperFromOwnedInstance(long instance) {
        return new CruxFitConverter(instance, true);
    }

    public static CruxFitConverter createWrapperFromBorrowedInstance(long instance) {
        return new CruxFitConverter(instance, false);
    }

    public static CruxFitConverter createWrapper(String inputFilePath) {
        long result = create(inputFilePath);
        return new CruxFitConverter(result, true);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (instance_is_owned) {
            destroy(instance);
        }
    }

    // The Java side keeps no state between write calls, so it imposes no order on them; each call
    // only forwards the handle and the path.
    public void writeCsv(String outputFilePath) {
        write_csv(instance, outputFilePath);
    }
    public void writeCsvAntMesgs(String outputFilePath) {
        write_csv_ant_mesgs(instance, outputFilePath);
    }
    public void writeCsvDeviceInfos(String outputFilePath) {
        write_csv_device_infos(instance, outputFilePath);
    }
    public void writeCsvLaps(String outputFilePath) {
        write_csv_laps(instance, outputFilePath);
    }
    public void writeCsvLengths(String outputFilePath) {
        write_csv_lengths(instance, outputFilePath);
    }
    public void writeCsvRecords(String outputFilePath) {
        write_csv_records(instance, outputFilePath);
    }
    public void writeCsvSessions(String outputFilePath) {
        write_csv_sessions(instance, outputFilePath);
    }
    public void writeCsvSrmBikeProfiles(String outputFilePath) {
        write_csv_srm_bike_profiles(instance, outputFilePath);
    }
    public void writeCsvWahooClms(String outputFilePath) {
        write_csv_wahoo_clms(instance, outputFilePath);
    }
    public void writeCsvWahooCustomNums(String outputFilePath) {
        write_csv_wahoo_custom_nums(instance, outputFilePath);
    }
    public void writeCsvWahooPedalMonitor(String outputFilePath) {
        write_csv_wahoo_pedal_monitor(instance, outputFilePath);
    }
    // JSON output uses the same handle as the CSV writers, so one converter can produce both
    // formats.
    public void writeJson(String outputFilePath) {
        write_json(instance, outputFilePath);
    }

    public static native long create(String inputFilePath);
    public static native void destroy(final long instance);

    public static native void write_csv(long instance, String outputFilePath);
    public static native void write_csv_ant_mesgs(long instance, String outputFilePath);
    public static native void write_csv_device_infos(long instance, String outputFilePath);
    public static native void write_csv_laps(long instance, String outputFilePath);
    public static native void write_csv_lengths(long instance, String outputFilePath);
    public static native void write_csv_records(long instance, String outputFilePath);
    public static native void write_csv_sessions(long instance, String outputFilePath);
    public static native void write_csv_srm_bike_profiles(long instance, String outputFilePath);
    public static native void write_csv_wahoo_clms(long instance, String outputFilePath);
    public static native void write_csv_wahoo_custom_nums(long instance, String outputFilePath);
    public static native void write_csv_wahoo_pedal_monitor(long instance, String outputFilePath);
    public static native void write_json(long instance, String outputFilePath);
    
}
