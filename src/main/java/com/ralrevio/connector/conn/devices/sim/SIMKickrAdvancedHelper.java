/*
 * Keeps the trainer's advanced settings in one lock-guarded MustLock and answers the app through
 * SIMListenerHelper.post. Each sendSet method stores its value under the lock and then calls the
 * matching sendGet method. That method takes a snapshot with the plain getter and posts it to
 * every listener, so the answer carries the value as it was stored. onPoll is driven from outside
 * with tick times; it alone moves the current tilt towards the target and posts each new tilt.
 * Tilt limits and tilt mode are constants, so their getters and requests need no lock.
 */
package com.ralrevio.connector.conn.devices.sim;

import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.KickrAdvanced;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Simulates the advanced settings of a KICKR trainer with a KICKR CLIMB (KickrAdvanced): the
 * trainer keeps the hub height, wheel base and zero tilt offset the app sets (none until then);
 * the CLIMB tilts towards the target tilt the app sets, within its limits of -10 % and +20 %, at
 * 1 % a second; it is unlocked. The trainer has run no spindown by itself and has no diagnostics
 * data. Its answers and events arrive on the main thread, as the trainer's would.
 */
class SIMKickrAdvancedHelper extends SIMListenerHelper<KickrAdvanced.Listener> implements KickrAdvanced {

    private static final String TAG = "SIMKickrAdvancedHelper";

    /**
     * A requested target tilt is clamped to this minimum and TILT_LIMIT_MAX_PERCENT; both are also
     * what the tilt-limit getters and the limits event report.
     */
    static final double TILT_LIMIT_MIN_PERCENT = -10;

    static final double TILT_LIMIT_MAX_PERCENT = 20;

    /**
     * Rate of the simulated CLIMB; onPoll scales it by the time between two ticks, so a 100 ms
     * poll moves the tilt by 0.1 %.
     */
    static final double TILT_PERCENT_PER_S = 1;

    /**
     * Every field is read and written only inside synchronized (ML).
     */
    private static class MustLock {
        Integer hubHeightMm;
        Integer wheelBaseMm;
        Float zeroTiltOffsetDeg;
        /**
         * The current tilt starts level at 0 and changes only in onPoll.
         */
        double tiltPercent = 0;
        /**
         * Stays null until the app sets a target; while it is null onPoll moves nothing and
         * getTargetTilt answers null.
         */
        Double targetTiltPercent;
        /**
         * Tick time of the previous poll, or -1 before the first one; onPoll needs two ticks to
         * know how long the step took.
         */
        long lastTiltMs = -1;
    }

    private final MustLock ML = new MustLock();

    SIMKickrAdvancedHelper(CharacteristicHelper.Observer observer) {
        super(observer);
    }

    @Override
    protected void onDeviceConnected() {
        super.onDeviceConnected();
        registerCapability(Capability.CapabilityType.KickrAdvanced);
        // Announces the fixed limits and the unlocked mode to listeners as soon as the capability
        // is registered; if the device is not connected, post sends nothing.
        sendGetTiltLimits();
        sendGetTiltMode();
    }

    /**
     * The trainer's 10 Hz poll: the CLIMB moves towards the target tilt.
     */
    void onPoll(long tickMs) {
        final double tilt;
        synchronized (ML) {
            final long lastMs = ML.lastTiltMs;
            // The tick is stored before the early return, so it is kept even while no target is
            // set. The first step after a target is set then spans one poll interval, not the
            // whole idle time since the last move.
            ML.lastTiltMs = tickMs;
            // No movement on the very first poll, with no target, or once the target is reached;
            // in those cases no tilt event is posted either.
            if (ML.targetTiltPercent == null || lastMs < 0 || ML.tiltPercent == ML.targetTiltPercent) {
                return;
            }
            // Example: ticks 100 ms apart give 1 * 100 / 1000 = 0.1 % per poll, so moving from 0
            // to a target of 5 takes 50 polls, or 5 s.
            final double stepPercent = TILT_PERCENT_PER_S * (tickMs - lastMs) / 1000.0;
            final double toGo = ML.targetTiltPercent - ML.tiltPercent;
            // When the remaining distance fits within one step, the tilt snaps exactly onto the
            // target rather than overshooting. Later polls then see the tilt equal to the target
            // and stop.
            ML.tiltPercent = (Math.abs(toGo) <= stepPercent) ? ML.targetTiltPercent
                    : ML.tiltPercent + Math.signum(toGo) * stepPercent;
            tilt = ML.tiltPercent;
        }
        // The event is posted outside the lock with the value copied into tilt, so listeners never
        // run while ML is held.
        post(new Event<Listener>() {
            @Override
            public void to(Listener listener) {
                listener.onTilt(KickrAdvancedEventType.EVENT, tilt);
            }
        });
    }

    @Override
    public List<AutoSpindownResult> getAutoSpindownResults() {
        // A new, empty list on every call: the simulated trainer has run no spindown by itself.
        return new ArrayList<>();
    }

    @Override
    public Integer getHubHeight() {
        synchronized (ML) {
            return ML.hubHeightMm;
        }
    }

    @Override
    public Double getTargetTilt() {
        synchronized (ML) {
            return ML.targetTiltPercent;
        }
    }

    @Override
    public Double getTilt() {
        synchronized (ML) {
            // Boxes the primitive tilt, so this getter never returns null, unlike getTargetTilt.
            return ML.tiltPercent;
        }
    }

    @Override
    public Double getTiltLimitMaximum() {
        return TILT_LIMIT_MAX_PERCENT;
    }

    @Override
    public Double getTiltLimitMinimum() {
        return TILT_LIMIT_MIN_PERCENT;
    }

    @Override
    public TiltMode getTiltMode() {
        return TiltMode.UNLOCKED;
    }

    @Override
    public Integer getWheelBase() {
        synchronized (ML) {
            return ML.wheelBaseMm;
        }
    }

    @Override
    public Float getZeroTiltOffset() {
        synchronized (ML) {
            return ML.zeroTiltOffsetDeg;
        }
    }

    @Override
    public boolean sendGetAutoSpindownResults() {
        return post(new Event<Listener>() {
            @Override
            public void to(Listener listener) {
                // The result is always null, since no spindown results exist.
                listener.onAutoSpindownResult(KickrAdvancedEventType.EVENT, null);
            }
        });
    }

    @Override
    public boolean sendGetHubHeight() {
        // The value is read when the request is made; a later set does not change what this answer
        // carries.
        final Integer hubHeight = getHubHeight();
        return post(new Event<Listener>() {
            @Override
            public void to(Listener listener) {
                listener.onHubHeight(KickrAdvancedEventType.EVENT, hubHeight);
            }
        });
    }

    @Override
    public boolean sendGetTargetTilt() {
        final Double targetTilt = getTargetTilt();
        return post(new Event<Listener>() {
            @Override
            public void to(Listener listener) {
                listener.onTargetTilt(KickrAdvancedEventType.EVENT, targetTilt);
            }
        });
    }

    @Override
    public boolean sendGetTilt() {
        final Double tilt = getTilt();
        return post(new Event<Listener>() {
            @Override
            public void to(Listener listener) {
                listener.onTilt(KickrAdvancedEventType.EVENT, tilt);
            }
        });
    }

    @Override
    public boolean sendGetTiltLimits() {
        return post(new Event<Listener>() {
            @Override
            public void to(Listener listener) {
                listener.onTiltLimits(KickrAdvancedEventType.EVENT, TILT_LIMIT_MAX_PERCENT, TILT_LIMIT_MIN_PERCENT);
            }
        });
    }

    @Override
    public boolean sendGetTiltMode() {
        return post(new Event<Listener>() {
            @Override
            public void to(Listener listener) {
                listener.onTiltMode(KickrAdvancedEventType.EVENT, TiltMode.UNLOCKED);
            }
        });
    }

    @Override
    public boolean sendGetWheelBase() {
        final Integer wheelBase = getWheelBase();
        return post(new Event<Listener>() {
            @Override
            public void to(Listener listener) {
                listener.onWheelBase(KickrAdvancedEventType.EVENT, wheelBase);
            }
        });
    }

    @Override
    public boolean sendGetZeroTiltOffset() {
        final Float zeroTiltOffset = getZeroTiltOffset();
        return post(new Event<Listener>() {
            @Override
            public void to(Listener listener) {
                listener.onZeroTiltOffset(KickrAdvancedEventType.EVENT, zeroTiltOffset);
            }
        });
    }

    @Override
    public boolean sendSetHubHeight(int hubHeightMm) {
        synchronized (ML) {
            // The value is stored even when the device is not connected; in that case
            // sendGetHubHeight returns false and no answer is posted.
            ML.hubHeightMm = hubHeightMm;
        }
        return sendGetHubHeight();
    }

    /**
     * A target outside the CLIMB's limits is held at the nearest limit.
     */
    @Override
    public boolean sendSetTargetTilt(double targetTiltPercent) {
        synchronized (ML) {
            // Example: a request of 25 is stored as 20 and one of -15 as -10. The answer then
            // reports the clamped target, not the requested one.
            ML.targetTiltPercent = Math.max(TILT_LIMIT_MIN_PERCENT, Math.min(TILT_LIMIT_MAX_PERCENT, targetTiltPercent));
        }
        return sendGetTargetTilt();
    }

    @Override
    public boolean sendSetWheelBase(int wheelBaseMm) {
        synchronized (ML) {
            ML.wheelBaseMm = wheelBaseMm;
        }
        return sendGetWheelBase();
    }

    @Override
    public boolean sendSetZeroTiltOffset(float zeroTiltOffsetDeg) {
        synchronized (ML) {
            ML.zeroTiltOffsetDeg = zeroTiltOffsetDeg;
        }
        return sendGetZeroTiltOffset();
    }

    @Override
    public boolean sendGetDiagnosticsData() {
        // No diagnostics request is sent, and nothing is posted to listeners.
        return false;
    }

    @Override
    public Object getDiagnosticsData() {
        return null;
    }

    @Override
    public String toString() {
        return TAG;
    }

}
