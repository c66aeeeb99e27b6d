/*
 * Turns spindown results from trainer sensors into JSON files in the spindown results folder, and
 * uploads and deletes those files during sync. The three listener fields are started in onStart
 * and stopped in onStop. They hand each completion to a handler that builds a cloud result object
 * on a background AsyncTask. Plain and advanced spindowns pass through onFetchBrakeStrength to
 * refresh the brake strength before saving, while auto spindowns are saved directly. Each save
 * writes a timestamped file and calls syncSoon, and onSync later uploads each file according to
 * the result kind in its name.
 */
package com.ralrevio.support.cloud;

import android.content.Context;

import com.ralrevio.common.android.AsyncTask;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.io.JsonHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.common.util.Convert;
import com.ralrevio.connector.capabilities.DeviceInfo;
import com.ralrevio.connector.capabilities.KickrAdvanced;
import com.ralrevio.connector.capabilities.SpinDown;
import com.ralrevio.connector.capabilities.SpinDownAdvanced;
import com.ralrevio.crux.sensor.CruxWahooProductTypeDevice;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.stdprocessors.StdKickrAdvancedProcessor;
import com.ralrevio.support.stdprocessors.StdKickrCfgProcessor;
import com.ralrevio.support.stdprocessors.StdSpinDownAdvancedProcessor;
import com.ralrevio.support.stdprocessors.StdSpinDownProcessor;
import com.ralrevio.support.stdsensors.StdSensor;
import com.ralrevio.support.stdsensors.StdSensorManager;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class StdCloudSpindownResultSyncManager extends StdCloudSyncManager {
    private static final String TAG = "StdCloudSpindownResultSyncManager";

    public StdCloudSpindownResultSyncManager(Context context) {
        super(context, TAG);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Context context = getContext();
        // Registers the listeners in the same order onStop unregisters them, so completions only
        // reach the handlers while the manager is started.
        mStdSpindownProcessorListener.start(context);
        mStdSpinDownAdvancedProcessor.start(context);
        mStdKickrAdvancedProcessorListener.start(context);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mStdSpindownProcessorListener.stop();
        mStdSpinDownAdvancedProcessor.stop();
        mStdKickrAdvancedProcessorListener.stop();
    }

    @Override
    protected Object onSync(String tag) {
        // Must run on a worker thread because the file reads and the blocking save calls below
        // would stall the caller.
        ThreadChecker.assertWorker();
        Log.v(TAG(), "onSync", tag);

        final CloudId cloudId = CloudId.getCurrent();
        // Without a cloud id nothing is uploaded; the files stay on disk for a later sync.
        if (cloudId == null) {
            Log.w(TAG(), "onSync no cloudId");
            return null;
        }

        final File folder = StdFileManager.get().getSpindownResultsFolder();
        if (folder == null) {
            Log.e(TAG(), "onSync FS error");
            return null;
        }

        // Visits every file under the folder, including files in subfolders; directories
        // themselves need no handling.
        FileHelper.listFilesRecursive(folder, new FileHelper.ListFilesRecursiveListener() {
            @Override
            public void onDir(File dir) {
            }

            @Override
            public void onFile(File file) {
                Log.v(TAG(), "onSync uploading spindown results", file);

                JSONObject o = JsonHelper.fromFile(file);
                if (o == null) {
                    Log.e(TAG, "onSync bad JSON", file);
                    // An unreadable file is deleted so it does not fail again on every sync; a
                    // path that is no longer a regular file counts as already deleted.
                    boolean deleted = !file.isFile() || file.delete();
                    Log.ve(TAG(), deleted, "onSync delete", ToString.ok(deleted), file);
                } else {
                    NetResult netResult = null;
                    // Dispatch relies on the name suffixes written by the save methods.
                    // "CloudAutoSpindownResult" does not contain "CloudSpindownResult", so each
                    // file matches at most one branch. A file matching neither branch leaves
                    // netResult null and is kept.
                    if (file.getName().contains("CloudSpindownResult")) {
                        netResult = new CloudSpindownResult(cloudId, o).save();
                    } else if (file.getName().contains("CloudAutoSpindownResult")) {
                        try {
                            // product_type_id is read back from the stored JSON. If it is missing,
                            // this callback returns and the file stays on disk.
                            netResult = new CloudAutoSpindownResult(cloudId, o, o.getInt("product_type_id")).save();
                        } catch (JSONException e) {
                            Log.e(TAG(), "onSync retrieve product_type_id from auto_spindown_result json failed");
                            return;
                        }
                    }

                    if (netResult == null) {
                        Log.e(TAG(), "onSync net result from json is null");
                        return;
                    }

                    boolean success = netResult.success();
                    Log.ve(TAG(), success, "onSync save", netResult);
                    // Only a successful upload removes the file, so a failed save is retried on
                    // the next sync.
                    if (success) {
                        boolean deleted = !file.isFile() || file.delete();
                        Log.ve(TAG(), deleted, "onSync delete", ToString.ok(deleted), file);
                    }
                }
            }
        });

        // Results are reported only through logging and file deletion, never through the return
        // value.
        return null;
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    /**
     * Runs on the background task started by onAutoSpindownResult. The filename timestamp comes
     * from the result's own "timestamp" field and falls back to the current time when that field
     * is absent. syncSoon is called whether or not the write succeeded.
     */
    private void onCloudAutoSpindownResultSave(CloudAutoSpindownResult result) {
        File folder = StdFileManager.get().getSpindownResultsFolder();
        if (folder == null) {
            Log.e(TAG(), "onCloudAutoSpindownResultSave FS error");
        }
        TimeInstant ts = result.getTimeInstant("timestamp");
        if (ts == null) {
            Log.e(TAG(), "invalid timestamp from CloudAutoSpindownResult");
            ts = TimeInstant.now();
        }
        // The constant suffix is what onSync matches on to choose CloudAutoSpindownResult when
        // reading the file back.
        String fname = StdFileManager.getTimeStampedFilename(ts, "CloudAutoSpindownResult.json");
        File file = new File(folder, fname);
        boolean saved = FileHelper.writeString(file, result.getJsonString()).success();
        if (!saved) {
            Log.e(TAG, "onCloudAutoSpindownResultSave FileHelper.writeString FAILED");
        }
        syncSoon("onCloudAutoSpindownResultSave");
        Log.ve(TAG, saved, "onCloudSpindownResultSave OK", result);
    }

    /**
     * Shared end point of both plain and advanced spindown paths. Unlike the auto variant, the
     * filename is stamped with the current time rather than a timestamp from the result.
     */
    private void onCloudSpindownResultSave(CloudSpindownResult result) {
        File folder = StdFileManager.get().getSpindownResultsFolder();
        if (folder == null) {
            Log.e(TAG(), "onCloudSpindownResultSave FS error");
        }
        // The "CloudSpindownResult.json" suffix is what onSync matches to rebuild a
        // CloudSpindownResult from this file.
        String fname = StdFileManager.getTimeStampedFilename("CloudSpindownResult.json");
        File file = new File(folder, fname);
        boolean saved = FileHelper.writeString(file, result.getJsonString()).success();
        if (!saved) {
            Log.e(TAG, "onCloudSpindownResultSave FileHelper.writeString FAILED");
        }
        syncSoon("onCloudSpindownResultSave");
        Log.ve(TAG, saved, "onCloudSpindownResultSave OK", result);
    }

    /**
     * Called from the background tasks of the two spindown handlers, so the sleep below blocks
     * only that task. Every path ends in exactly one onCloudSpindownResultSave call. When the
     * sensor or its Kickr config processor is gone, the result keeps the brake strength captured
     * when it was built.
     */
    private void onFetchBrakeStrength(int sensorId, CloudSpindownResult result) {
        final StdSensor stdSensor = StdSensorManager.get().getSensor(sensorId);
        if (stdSensor == null) {
            Log.v(TAG(), "onFetchBrakeStrength no sensor");
            onCloudSpindownResultSave(result);
            return;
        }

        final StdKickrCfgProcessor stdKickrCfgProcessor = stdSensor.getProcessor(StdKickrCfgProcessor.class);
        if (stdKickrCfgProcessor == null) {
            Log.v(TAG(), "onFetchBrakeStrength no kickrCfg");
            onCloudSpindownResultSave(result);
            return;
        }

        // Request brake strength factor and pause for it to arrive
        stdKickrCfgProcessor.sendGetBrakeStrengthFactor();
        try {
            // Nothing confirms that a reply arrived. After the 1000 ms pause, the value read is
            // whatever the processor holds at that moment, and it overwrites the earlier one.
            Thread.sleep(1000);
            result.setBrakeStrength(stdKickrCfgProcessor.getBrakeStrengthFactor());
            onCloudSpindownResultSave(result);
        } catch (Throwable e) {
            Log.e(TAG, "onFetchBrakeStrength error getBrakeStrengthFactor", e);
            onCloudSpindownResultSave(result);
        }
    }

    /**
     * Serves both brake-off and brake-on advanced completions, passing brakeOnPercent through
     * unchanged. The work runs in an AsyncTask because of the sensor lookups and the later sleep.
     * If the cloud id, sensor, hardware revision, product type id or Kickr config processor is
     * missing, the result is dropped without being saved.
     */
    private void onSpinDownAdvancedComplete(final int sensorId, SpinDownAdvanced.SpinDownResult spinDownResult, final double brakeOnPercent) {
        new AsyncTask<CloudSpindownResult, Void, Void>(TAG, "onSpinDownAdvancedComplete") {
            @Override
            protected Void onBackground(CloudSpindownResult[] p) {
                CloudId cloudId = CloudId.getCurrent();
                if (cloudId == null) {
                    Log.v(TAG(), "onSpinDownAdvancedComplete no cloudId");
                    return null;
                }

                final StdSensor stdSensor = StdSensorManager.get().getSensor(sensorId);
                if (stdSensor == null) {
                    Log.v(TAG(), "onSpinDownAdvancedComplete no sensor");
                    return null;
                }

                final String hardwareVersion = stdSensor.getDeviceInfo(DeviceInfo.Type.HARDWARE_REVISION);
                if (hardwareVersion == null) {
                    Log.v(TAG(), "onSpinDownAdvancedComplete no hardwareVersion");
                    return null;
                }

                // A null here means the sensor's product type has no cloud product id, and the
                // result is not recorded.
                final Integer productTypeId = CruxWahooProductTypeDevice.fromProductType(stdSensor.getProductType());
                if (productTypeId == null) {
                    Log.v(TAG(), "onSpinDownAdvancedComplete no productType");
                    return null;
                }

                final StdKickrCfgProcessor stdKickrCfgProcessor = stdSensor.getProcessor(StdKickrCfgProcessor.class);
                if (stdKickrCfgProcessor == null) {
                    Log.v(TAG(), "onSpinDownAdvancedComplete no kickrCfg");
                    return null;
                }

                TimeInstant now = TimeInstant.now();
                // The brake strength stored here is the processor's current value;
                // onFetchBrakeStrength may replace it after requesting a fresh one.
                CloudSpindownResult result = new CloudSpindownResult(cloudId, spinDownResult,
                        hardwareVersion, productTypeId, stdKickrCfgProcessor.getBrakeStrengthFactor(),
                        brakeOnPercent, now);

                onFetchBrakeStrength(sensorId, result);
                return null;
            }
        }.start(new CloudSpindownResult[0]);
    }

    /**
     * Same checks and flow as onSpinDownAdvancedComplete, but builds the result without a brake-on
     * percentage.
     */
    private void onSpinDownComplete(int sensorId, SpinDown.SpinDownResult spinDownResult) {
        new AsyncTask<CloudSpindownResult, Void, Void>(TAG, "onSpinDownComplete") {
            @Override
            protected Void onBackground(CloudSpindownResult[] p) {
                CloudId cloudId = CloudId.getCurrent();
                if (cloudId == null) {
                    Log.v(TAG(), "onSpinDownComplete no cloudId");
                    return null;
                }

                final StdSensor stdSensor = StdSensorManager.get().getSensor(sensorId);
                if (stdSensor == null) {
                    Log.v(TAG(), "onSpinDownComplete no sensor");
                    return null;
                }

                final String hardwareVersion = stdSensor.getDeviceInfo(DeviceInfo.Type.HARDWARE_REVISION);
                if (hardwareVersion == null) {
                    Log.v(TAG(), "onSpinDownComplete no hardwareVersion");
                    return null;
                }

                final Integer productTypeId = CruxWahooProductTypeDevice.fromProductType(stdSensor.getProductType());
                if (productTypeId == null) {
                    Log.v(TAG(), "onSpinDownComplete no productType");
                    return null;
                }

                final StdKickrCfgProcessor stdKickrCfgProcessor = stdSensor.getProcessor(StdKickrCfgProcessor.class);
                if (stdKickrCfgProcessor == null) {
                    Log.v(TAG(), "onSpinDownComplete no kickrCfg");
                    return null;
                }

                TimeInstant now = TimeInstant.now();
                CloudSpindownResult result = new CloudSpindownResult(cloudId, spinDownResult,
                        hardwareVersion, productTypeId, stdKickrCfgProcessor.getBrakeStrengthFactor(), now);

                onFetchBrakeStrength(sensorId, result);
                return null;
            }
        }.start(new CloudSpindownResult[0]);
    }

    /**
     * Requires more device info than the other handlers: the firmware revision, the serial number,
     * and a hardware revision that converts to an integer. It does not need the Kickr config
     * processor. The result goes straight to onCloudAutoSpindownResultSave without a brake
     * strength fetch.
     */
    private void onAutoSpindownResult(int sensorId, KickrAdvanced.AutoSpindownResult autoSpindownResult) {
        new AsyncTask<CloudSpindownResult, Void, Void>(TAG, "onAutoSpindownResult") {
            @Override
            protected Void onBackground(CloudSpindownResult[] p) {
                CloudId cloudId = CloudId.getCurrent();
                if (cloudId == null) {
                    Log.v(TAG(), "onAutoSpindownResult no cloudId");
                    return null;
                }

                final StdSensor stdSensor = StdSensorManager.get().getSensor(sensorId);
                if (stdSensor == null) {
                    Log.v(TAG(), "onAutoSpindownResult no sensor");
                    return null;
                }

                StdCfgManager stdCfgMgr = StdCfgManager.get();
                // The sensor's cloud device id is taken from config as is, with no validity check
                // before it goes into the result.
                int sensorCloudId = stdCfgMgr.getSensorCloudDeviceId(null, sensorId);

                final String hardwareVersionStr = stdSensor.getDeviceInfo(DeviceInfo.Type.HARDWARE_REVISION);
                if (hardwareVersionStr == null) {
                    Log.v(TAG(), "onAutoSpindownResult no hardwareVersion");
                    return null;
                }
                // A hardware revision string that Convert.toInt cannot turn into an integer drops
                // the result.
                final Integer hardwareVersion = Convert.toInt(hardwareVersionStr);
                if (hardwareVersion == null) {
                    Log.v(TAG(), "onAutoSpindownResult hardwareVersion is not an integer");
                    return null;
                }

                final Integer productTypeId = CruxWahooProductTypeDevice.fromProductType(stdSensor.getProductType());
                if (productTypeId == null) {
                    Log.v(TAG(), "onAutoSpindownResult no productType");
                    return null;
                }

                final String firmwareVersion = stdSensor.getDeviceInfo(DeviceInfo.Type.FIRMWARE_REVISION);
                if (firmwareVersion == null) {
                    Log.v(TAG(), "onAutoSpindownResult no firmwareVersion");
                    return null;
                }

                final String serialNumber = stdSensor.getDeviceInfo(DeviceInfo.Type.SERIAL_NUMBER);
                if (serialNumber == null) {
                    Log.v(TAG(), "onAutoSpindownResult no serialNumber");
                    return null;
                }

                CloudAutoSpindownResult result = new CloudAutoSpindownResult(cloudId, sensorCloudId, autoSpindownResult,
                        hardwareVersion.intValue(), productTypeId, firmwareVersion, serialNumber);
                onCloudAutoSpindownResultSave(result);
                return null;
            }
        }.start(new CloudSpindownResult[0]);
    }

    //*********************************************************************************************
    // StdSpindownProcessor - spindown results to send up to cloud
    //*********************************************************************************************

    private final StdSpinDownProcessor.Listener mStdSpindownProcessorListener = new StdSpinDownProcessor.Listener() {
        // Logs on the listener thread and defers all lookups and file work to the outer handler's
        // background task.
        @Override
        protected void onSpinDownComplete(int sensorId, SpinDown.SpinDownResult spinDownResult) {
            Log.v(TAG, "<< StdSpinDownProcessor onSpinDownComplete", spinDownResult);
            StdCloudSpindownResultSyncManager.this.onSpinDownComplete(sensorId, spinDownResult);
        }
    };

    private final StdSpinDownAdvancedProcessor.Listener mStdSpinDownAdvancedProcessor = new StdSpinDownAdvancedProcessor.Listener() {
        @Override
        protected void onBrakeOffSpinDownComplete(int sensorId, SpinDownAdvanced.SpinDownResult spinDownResult, double brakeOnPercent) {
            Log.v(TAG, "<< StdSpinDownAdvancedProcessor onBrakeOffSpinDownComplete", spinDownResult);
            StdCloudSpindownResultSyncManager.this.onSpinDownAdvancedComplete(sensorId, spinDownResult, brakeOnPercent);
        }

        // Brake-on and brake-off completions take the same path and each produces its own saved
        // result file.
        @Override
        protected void onBrakeOnSpinDownComplete(int sensorId, SpinDownAdvanced.SpinDownResult spinDownResult, double brakeOnPercent) {
            Log.v(TAG, "<< StdSpinDownAdvancedProcessor onBrakeOnSpinDownComplete", spinDownResult);
            StdCloudSpindownResultSyncManager.this.onSpinDownAdvancedComplete(sensorId, spinDownResult, brakeOnPercent);
        }
    };

    /**
     * Auto spindown results are the only ones routed to the CloudAutoSpindownResult path.
     */
    private final StdKickrAdvancedProcessor.Listener mStdKickrAdvancedProcessorListener = new StdKickrAdvancedProcessor.Listener() {
        @Override
        protected void onAutoSpindownResult(int sensorId, KickrAdvanced.AutoSpindownResult autoSpindownResult) {
            Log.v(TAG, "<< StdKickrAdvancedProcessor onAutoSpindownResult", autoSpindownResult);
            StdCloudSpindownResultSyncManager.this.onAutoSpindownResult(sensorId, autoSpindownResult);
        }
    };
}
