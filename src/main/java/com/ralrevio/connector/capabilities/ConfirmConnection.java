/*
 * Declares the confirmed-connection capability. requestConfirmation starts a procedure that moves
 * from READY through WAITING_SETUP and WAITING_USER_CONFIRMATION to ACCEPTED, REJECTED or FAILED.
 * Every move is reported to listeners, along with the error when the procedure fails. The getters
 * expose the role, device name, app UUID and app name the procedure uses, together with its state
 * and last error.
 */
package com.ralrevio.connector.capabilities;

import java.util.UUID;

/**
 * Confirmed connection: before an app may control a device, the user confirms the connection on
 * the device. The app sends its role, the local device name, its UUID and its name; the device
 * then asks the user to accept.
 */
public interface ConfirmConnection extends Capability {

    /**
     * The role the app asks for.
     */
    public enum Role {
        MASTER,
        /** Needs the admin confirmed connection feature. */
        ADMIN
    }

    /**
     * States of the confirmation procedure.
     */
    public enum State {
        /** No procedure running; one may be requested. */
        READY,
        /** The app is sending its details to the device. */
        WAITING_SETUP,
        /** The details are sent; the device is asking the user. */
        WAITING_USER_CONFIRMATION,
        /**
         * ACCEPTED, REJECTED and FAILED end a procedure, so isBusy is false for them, as it is for
         * READY.
         */
        ACCEPTED,
        REJECTED,
        FAILED;

        /**
         * @return true while a procedure is running (between its request and its outcome).
         */
        public boolean isBusy() {
            // Compares named constants rather than ordinals, so reordering the enum is harmless. A
            // new in-progress state, however, must be added here to count as busy.
            return this == WAITING_SETUP || this == WAITING_USER_CONFIRMATION;
        }
    }

    /**
     * Why a procedure ended in {@link State#FAILED}.
     */
    public enum Error {
        /** The device did not answer a step in time. */
        TIMEOUT,
        /** The device answered a step with an error. */
        DEVICE_ERROR,
        /** The device answered for another connection. */
        CONNECTION_ID_MISMATCH
    }

    public interface Listener {

        /**
         * @param newError the reason of a {@link State#FAILED} state, else null.
         */
        public void onConfirmationProcedureStateChange(State newState, Error newError);

        /**
         * The user accepted the connection on the device.
         */
        public void onUserAccept();
    }

    public void addListener(Listener listener);

    public void removeListener(Listener listener);

    public String getAppName();

    public UUID getAppUuid();

    public String getDeviceName();

    /**
     * @return the reason the last procedure failed, null if it did not fail.
     */
    public Error getLastError();

    public Role getRole();

    /**
     * Check isBusy on this value before calling requestConfirmation, which returns false while a
     * procedure is running.
     */
    public State getState();

    /**
     * Starts the confirmation procedure.
     *
     * @return true if started; false if one is already running or the role is not allowed.
     */
    public boolean requestConfirmation(Role role, String deviceName, UUID appUuid, String appName);

    /**
     * Starts the confirmation procedure again with the details of the last request.
     *
     * @return true if started; false if there was no earlier request.
     */
    public boolean requestReconfirmation();
}
