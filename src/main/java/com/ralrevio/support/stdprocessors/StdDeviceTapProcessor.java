/*
 * Reacts to each tap report from the DeviceTap capability by reading the currently configured
 * double-tap action and carrying it out. Lap and start/stop actions act on the workout through
 * StdSessionManager and do nothing while multisport mode is enabled. Music actions send play/pause
 * or skip through MusicControl. The processor supplies no workout values.
 */
package com.ralrevio.support.stdprocessors;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.connector.capabilities.DeviceTap;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.audio.MusicControl;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.database.StdDoubleTapActionType;
import com.ralrevio.support.managers.StdWatchSupportModeManager;
import com.ralrevio.support.stdworkout.StdSessionManager;
import com.ralrevio.support.stdworkout.StdValue;

/**
 * Handles the configured action when the device reports a double tap.
 */
public class StdDeviceTapProcessor extends StdProcessor {

    private static final String TAG = "StdDeviceTapProcessor";

    private final DeviceTap mCap;

    public StdDeviceTapProcessor(Parent parent, DeviceTap cap) {
        super(parent);

        mCap = cap;
        // mDeviceTapListener is a field initializer, which Java runs after super(parent) and
        // before this body, so it is already set here.
        mCap.addListener(mDeviceTapListener);
    }

    @Override
    public StdValue getValue(CruxDefn defn) {
        // Every definition is reported as not sourced.
        return StdValue.NotSourced(defn);
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    private final DeviceTap.Listener mDeviceTapListener = new DeviceTap.Listener() {

        @Override
        public void onDeviceTapData(DeviceTap.Data data) {
            // The action is read on every tap, so a changed setting takes effect on the next tap.
            StdDoubleTapActionType action = StdCfgManager.get().getAppStdDoubleTapAction(null, null);

            Log.i(TAG, "onDeviceTapData", data, action);

            switch (action) {
                // Action types not listed below do nothing.
                default:
                    break;

                case LAP:
                    StdWatchSupportModeManager manager1 = StdWatchSupportModeManager.opt();
                    if (manager1 != null && manager1.isMultisportEnabled()) {
                        // Laps are not handled in multisport mode
                    } else {
                        StdSessionManager sessionManager1 = StdSessionManager.get();

                        // With no live session, the lap action starts a workout instead.
                        if (sessionManager1.isLive()) {
                            sessionManager1.lap();
                        } else {
                            sessionManager1.startWorkout();
                        }
                    }
                    break;

                case START_STOP_WORKOUT:
                    StdWatchSupportModeManager manager2 = StdWatchSupportModeManager.opt();
                    if (manager2 != null && manager2.isMultisportEnabled()) {
                        // Start/stop and pause/resume are not handled in multisport mode
                    } else {
                        StdSessionManager sessionManager2 = StdSessionManager.get();

                        if (sessionManager2.isLive()) {
                            // A live, active session is paused, a live but inactive one is
                            // resumed, and with no live session a workout is started.
                            if (sessionManager2.isLiveActive()) {
                                sessionManager2.pauseWorkout();
                            } else {
                                sessionManager2.resumeWorkout();
                            }
                        } else {
                            sessionManager2.startWorkout();
                        }
                    }
                    break;

                case START_STOP_MUSIC:
                    // The result is only logged, and a failed send is not retried.
                    boolean success1 = MusicControl.sendPlayPause(getContext());
                    Log.ie(TAG, success1, "onDeviceTapData sendPlayPause", ToString.ok(success1));
                    break;

                case SKIP_MUSIC:
                    boolean success2 = MusicControl.sendSkip(getContext());
                    Log.ie(TAG, success2, "onDeviceTapData sendSkip", ToString.ok(success2));
                    break;
            }
        }

        @Override
        public void onDeviceTapDataReset(DeviceTap.TapType tapType) {
            // n/a
        }

    };

}
