/*
 * Runs a firmware upgrade over Bluetooth LE as a single state machine: it downloads or reuses a
 * firmware file, asks the device to enter DFU mode, then streams the image and drives the DFU
 * control-point commands. Public calls, packet callbacks, download callbacks and poller ticks all
 * become Event values passed to handleEvent. handleEvent hands each event to the current State
 * under the ML monitor, and states replace themselves through setState. One StateData object
 * carries the downloader, the flash buffer and the DFU retry count from state to state until a
 * READY state is entered again. The normal path is READY, DOWNLOADING, WAIT_COMMAND_RSP-32,
 * RESTARTING, WAIT_DFU_CHARS, WAIT_COMMAND_RSP 11, 8, FLASHING, 9, 12, RECOVERING, and back to
 * READY.
 */
package com.ralrevio.connector.conn.characteristics;

import android.content.Context;

import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.Logger;
import com.ralrevio.common.threading.RunPoller;
import com.ralrevio.common.util.Convert;
import com.ralrevio.connector.conn.devices.btle.BTLEQueueResult;
import com.ralrevio.connector.firmware.FirmwareVersion;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.dfu.response.DFUCPR_InitDfuParamsPacket;
import com.ralrevio.connector.packets.dfu.response.DFUCPR_Packet;
import com.ralrevio.connector.packets.dfu.response.DFUCPR_RecieveFirmwareImagePacket;
import com.ralrevio.connector.packets.dfu.response.DFUCPR_ReportReceivedSizePacket;
import com.ralrevio.connector.packets.dfu.response.DFUCPR_StartDfuPacket;
import com.ralrevio.connector.packets.dfu.response.DFUCPR_ValidateFirmwarePacket;
import com.ralrevio.connector.packets.firmware.response.FCPR_GoToDfuModePacket;
import com.ralrevio.connector.util.net.AsyncDownload;
import com.ralrevio.connector.util.net.AsyncFileDownload;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

class FCP_HelperGen3 extends FCP_Helper {
    private static final Logger L = new Logger("FCP_HelperGen3");

    /**
     * Tick period for every state except FLASHING; the second-based timeouts below rely on this
     * one-second tick.
     */
    private static final int NORMAL_POLL_PERIOD_MS = 1000;
    /**
     * Tick period while flashing, so a new data chunk can be queued shortly after the previous one
     * leaves the BTLE queue.
     */
    private static final int FLASH_POLL_PERIOD_MS = 8;
    /**
     * WAIT_DFU_CHARS moves to RECOVERING once the poller's seconds count reaches this value.
     */
    private static final long WAIT_DFU_CHAR_TIMEOUT_SEC = 60;
    /**
     * WAIT_COMMAND_RSP gives up on any command response after this many seconds and recovers with
     * the matching timeout result.
     */
    private static final long WAIT_COMMAND_RSP_TIMEOUT_SEC = 30;
    /**
     * Upper bound on the bytes copied into one DFU data write; the last chunk of an image may be
     * shorter.
     */
    private static final int DFU_MAX_PACKET_SIZE = 20;
    /**
     * Number of times WAIT_DFU_CHARS may send the GoToDfuMode request again after reconnecting
     * without DFU characteristics; the next miss ends the upgrade with DFU_MODE_FAILED.
     */
    private static final int MAX_DFU_MISSES = 5;

    /**
     * Characteristic ids used as write targets: commands go to the control point, while image
     * bytes, the CRC and the image size go to the packet characteristic.
     */
    private static final int DFU_CONTROL_POINT = 0x1531;
    private static final int DFU_PACKET = 0x1532;

    /**
     * Internal outcome of an upgrade. Each constant carries the integer reported to callers
     * through getLastFirmwareResult and notifyFirmwareUpgradeFailed. Several constants share one
     * code (every cancel reports 17, every command timeout 6), so the distinct constant only shows
     * up in log output.
     */
    private enum Result {
        SUCCESS(0),
        DISCON_DOWNLOADING(2),
        DISCON_FLASHING(2),
        DISCON_WAITING_RSP(2),
        DFU_MODE_TIMEOUT(5),
        DFU_MODE_FAILED(5),
        CANCEL_DOWNLOADING(17),
        CANCEL_FLASHING(17),
        CANCEL_RESTARTING(17),
        CANCEL_WAITING_DFU(17),
        CANCEL_WAITING_RSP(17),
        DOWNLOAD_START_FAILED(7),
        DOWNLOAD_CONNECTION_ERR(7),
        DOWNLOAD_SERVER_ERR(8),
        FW_FILE_ERROR(11),
        CMD_GOTODFU_TIMEOUT(6),
        CMD_GOTODFU_FAILED(4),
        CMD_INITDFU_TIMEOUT(6),
        CMD_INITDFU_FAILED(4),
        CMD_RECFWIMG_TIMEOUT(6),
        CMD_RECFWIMG_FAILED(4),
        CMD_RECFWIMG_FAILED_FLASH(4),
        CMD_REPORTSIZE_TIMEOUT(6),
        CMD_VALIDATE_TIMEOUT(6),
        CMD_VALIDATE_FAILED(4),
        CMD_VALIDATE_CRC_FAILED(4),
        CMD_STARTDFU_TIMEOUT(6),
        CMD_STARTDFU_FAILED(4),
        CMD_STARTDFU_FAILED_FLASH(4),
        ;

        private final int firmwareUpgradeResult;

        Result(int firmwareUpgradeResult) {
            this.firmwareUpgradeResult = firmwareUpgradeResult;
        }

        boolean success() {
            return (this == SUCCESS);
        }

        int asFirmwareUpgradeResult() {
            return firmwareUpgradeResult;
        }
    }


    //
    // Locals
    //

    private static class FlashHelper {

        /**
         * Cursor over the image being flashed: bytesSent + bytesRemaining always equals
         * data.length, and both change together as each chunk is queued.
         */
        int bytesSent = 0;
        byte[] data;
        int bytesRemaining;
        /**
         * Two CRC bytes taken from the end of the firmware file and sent as a data packet after
         * InitDfuParams.
         */
        byte[] crc;


        FlashHelper(byte[] data, byte[] crc) {
            this.data = data;
            this.bytesRemaining = data.length;
            this.crc = crc;
        }
    }

    /**
     * State shared by the states of one upgrade attempt. Every transition passes the same instance
     * on; READY's result constructor starts a fresh one, which also resets dfuMisses to zero.
     */
    private static class StateData {

        /**
         * Set only while a download is running; READY cancels it on failure, and download_complete
         * clears it.
         */
        AsyncFileDownload downloader;
        FlashHelper flashHelper;
        int dfuMisses = 0;

    }

    /**
     * All inputs to the state machine. Each State answers every constant, either by acting,
     * logging it as unexpected, or ignoring it.
     */
    private enum Event {
        download_progress, download_complete, download_failed,
        command_response_received,
        timer_tick,
        device_connected, device_disconnected,
        user_cancel,
        user_upgrade,
        dfu_characteristics_received,
    }

    /**
     * Fields guarded by the ML monitor; every read and write of them happens inside synchronized
     * (ML).
     */
    private class MustLock {

        /**
         * Code of the last finished attempt; null while an upgrade is running or before any has
         * finished.
         */
        Integer lastResult = null;

        /**
         * Set when DFU characteristics arrive during WAIT_DFU_CHARS; it is read on reconnect and
         * in RECOVERING to choose between exit-DFU and reboot, and cleared when READY is entered
         * with a result.
         */
        boolean dfuCharsRcvd = false;

        State state = new State1_READY(new StateData());

    }

    /**
     * Base of every state. The constructor logs the transition, restarts the poller count and sets
     * the normal tick period, so every timeout a state measures counts from its own entry.
     */
    private abstract class State {

        final StateData stateData;

        public State(StateData stateData, String name) {
            L.i("goto", name);
            L.setPrefix(name);

            this.stateData = stateData;
            mPoller.restart(); // restart the count...
            mPoller.setPollTimeMs(NORMAL_POLL_PERIOD_MS);
        }

        /**
         * Returns an integer status only for user_upgrade (0 started, 16 already busy, otherwise a
         * failure code); every other event returns null.
         */
        abstract Integer handleEvent(Event event, Object[] params);

        public boolean isFirmwareUpgradeInProgress() {
            return true;
        }

        abstract int getFirmwareDownloadProgress();

        abstract int getFirmwareFlashProgress();
    }

    /**
     * Idle state: no upgrade in progress, progress reported as -1, and user_upgrade is the only
     * event that starts work.
     */
    private class State1_READY extends State {


        public State1_READY(StateData stateData) {
            super(stateData, "READY");

            // The base constructor has just restarted the poller; stopping it here means no
            // timer_tick events arrive while idle.
            mPoller.stop();
        }

        public State1_READY(Result result, StateData stateData) {
            // The finished attempt's StateData is only read below for cleanup, and the new READY
            // state holds an empty one.
            super(new StateData(), "READY");

            L.ie(result.success(), "goto READY", result);

            synchronized (ML) {
                ML.lastResult = result.asFirmwareUpgradeResult();
                ML.dfuCharsRcvd = false;
            }

            // A download can still be running when READY is entered after a cancel or disconnect
            // during DOWNLOADING.
            if (stateData.downloader != null) {
                stateData.downloader.cancel();
            }

            L.i("goto READY dfuMisses=", stateData.dfuMisses);

            mPoller.stop();

            // Success reports flash progress 100 as final; any other result reports its numeric
            // code as a failure.
            if (result.success()) {
                notifyFirmwareFlashProgressChanged(100, true);
            } else {
                notifyFirmwareUpgradeFailed(result.asFirmwareUpgradeResult());
            }
        }


        @Override
        public boolean isFirmwareUpgradeInProgress() {
            return false;
        }

        @Override
        public int getFirmwareDownloadProgress() {
            return -1;
        }

        @Override
        public int getFirmwareFlashProgress() {
            return -1;
        }

        @Override
        Integer handleEvent(Event event, Object[] params) {
            // Packets, ticks and download callbacks should not reach an idle machine, so they are
            // only logged. DFU characteristics showing up while idle mean the device is still in
            // DFU mode, so it is told to exit.
            switch (event) {
                case download_progress:
                case download_complete:
                case download_failed:
                case timer_tick:
                case command_response_received:
                    error(event);
                    return null;
                case dfu_characteristics_received:
                    error(event);
                    sendExitDfu();
                    return null;
                case user_cancel:
                case device_disconnected:
                case device_connected:
                    ignore(event);
                    return null;
                case user_upgrade: {
                    // params[0] is the FirmwareVersion passed by upgradeFirmware.
                    FirmwareVersion fwv = (FirmwareVersion) params[0];

                    File downloadFile = fwv.getDownloadFile(mContext, FirmwareVersion.FirmwareFileType.BIN);

                    // An existing BIN file skips the download and goes straight to asking the
                    // device for DFU mode.
                    if (downloadFile.isFile()) {
                        // Skip downloading
                        FlashHelper flashHelper = readFirmwareData(downloadFile);
                        if (flashHelper != null) {
                            stateData.flashHelper = flashHelper;

                            notifyFirmwareDownloadProgressChanged(100, true);
                            notifyFirmwareFlashProgressChanged(0, false);

                            sendGoToDfuModeRequest();
                            // Waits for the GoToDfuMode response (type 32); on success RESTARTING
                            // takes over.
                            setState(new State7_WAIT_COMMAND_RSP(32, stateData));

                            return 0;
                        } else {
                            L.e("failed to read bytes from", downloadFile);
                            setState(new State1_READY(Result.FW_FILE_ERROR, stateData));
                            // 18 is returned to the caller for an unreadable or too-short firmware
                            // file, and FW_FILE_ERROR's code (11) is recorded in lastResult by the
                            // READY constructor before upgradeFirmware overwrites it with 18.
                            return 18;
                        }
                    } else {
                        String binFileUrl = fwv.getDownloadUrl(FirmwareVersion.FirmwareFileType.BIN);

                        // startDownload stores the downloader in this stateData and starts it; its
                        // callbacks come back as download_* events.
                        Result result = startDownload(binFileUrl, downloadFile, stateData);
                        if (result.success()) {
                            setState(new State2_DOWNLOADING(stateData));
                        } else {
                            L.e("startDownload FAILED", result);
                            setState(new State1_READY(result, stateData));
                        }

                        // SUCCESS maps to 0, which upgradeFirmware treats as started and uses to
                        // clear lastResult.
                        return result.asFirmwareUpgradeResult();
                    }
                }
                default:
                    Log.assert_("Unexpected enum constant " + event);
                    return null;
            }
        }
    }

    /**
     * Waits for the file download, forwarding progress and then loading the file into a
     * FlashHelper.
     */
    private class State2_DOWNLOADING extends State {

        private int progressPercent = 0;

        public State2_DOWNLOADING(StateData stateData) {
            super(stateData, "DOWNLOADING");
        }

        @Override
        Integer handleEvent(Event event, Object[] params) {
            switch (event) {
                case user_cancel:
                    setState(new State1_READY(Result.CANCEL_DOWNLOADING, stateData));
                    return null;
                case device_disconnected:
                    setState(new State1_READY(Result.DISCON_DOWNLOADING, stateData));
                    return null;
                case user_upgrade:
                    return 16;
                case download_progress: {
                    Integer percent = (Integer) params[0];
                    // Integer compared to int unboxes, so this is a value comparison; repeated
                    // callbacks with the same percent produce no notification.
                    if (percent != progressPercent) {
                        progressPercent = percent;
                        notifyFirmwareDownloadProgressChanged(progressPercent, false);
                    }
                    return null;
                }
                // Same follow-up as the no-download branch in READY: load the image, report
                // download 100, flash 0, and request DFU mode.
                case download_complete: {
                    File file = (File) params[0];

                    FlashHelper flashHelper = readFirmwareData(file);
                    if (flashHelper != null) {
                        stateData.downloader = null;
                        stateData.flashHelper = flashHelper;

                        notifyFirmwareDownloadProgressChanged(100, true);
                        notifyFirmwareFlashProgressChanged(0, false);

                        sendGoToDfuModeRequest();                                               // Start the upgrade
                        setState(new State7_WAIT_COMMAND_RSP(32, stateData));
                    } else {
                        L.e("failed to read bytes from", file);
                        setState(new State1_READY(Result.FW_FILE_ERROR, stateData));
                    }
                    return null;
                }
                // params[0] is the Result chosen in startDownload's failure callback.
                case download_failed: {         // Download failed
                    Result result = (Result) params[0];
                    notifyFirmwareUpgradeFailed(result.asFirmwareUpgradeResult());
                    setState(new State1_READY(result, stateData));
                    return null;
                }
                // Characteristics of a device already in DFU mode are not expected here, so the
                // device is told to leave DFU.
                case dfu_characteristics_received:
                    error(event);
                    sendExitDfu();
                    return null;
                case timer_tick:
                    // Logs a heartbeat on every fifth second of the download.
                    if (mPoller.getPollCountSec() % 5 == 0) {
                        L.i("Still DOWNLOADING...");
                    }
                    return null;
                case device_connected:
                case command_response_received:
                    error(event);
                    return null;
                default:
                    Log.assert_("Unexpected enum constant " + event);
                    return null;
            }
        }

        @Override
        public int getFirmwareDownloadProgress() {
            return progressPercent;
        }

        @Override
        public int getFirmwareFlashProgress() {
            return -1;
        }
    }

    /**
     * Entered after the device accepts GoToDfuMode; waits for the device to drop the connection as
     * it reboots into DFU mode.
     */
    private class State3_RESTARTING extends State {

        public State3_RESTARTING(StateData stateData) {
            super(stateData, "RESTARTING");

            L.i("State3_RESTARTING setCharChangeImminent");
            // Warns the BTLE device that its characteristics are about to change before the reboot
            // request is sent.
            getObserver().getBtleDevice().setCharChangeImminent("FWU STARTING");

            L.i("State3_RESTARTING sendRebootRequest");
            sendRebootRequest();
        }

        @Override
        public int getFirmwareDownloadProgress() {
            return 100;
        }

        @Override
        public int getFirmwareFlashProgress() {
            return 0;
        }

        @Override
        Integer handleEvent(Event event, Object[] params) {
            switch (event) {
                case download_progress:
                case download_complete:
                case download_failed:
                    error(event);
                    return null;
                case dfu_characteristics_received:
                    error(event);
                    return null;
                case command_response_received:
                    error(event);
                    return null;
                case timer_tick:
                    // Exact comparisons work because the count moves one second per tick: at 20 s
                    // the link is interrupted to force a disconnect, and at 60 s the attempt
                    // recovers with DFU_MODE_FAILED.
                    long sinceLastCharChange = mPoller.getPollCountSec();
                    if (sinceLastCharChange == 60) {
                        L.e("TIMEOUT, recovering");
                        setState(new State6_RECOVERING(Result.DFU_MODE_FAILED, stateData));
                    } else if (sinceLastCharChange == 20) {
                        L.e("TIMEOUT waiting for disconnect, interrupt", sinceLastCharChange);
                        getObserver().getBtleDevice().interrupt("FWU RESTART TIMEOUT");
                    } else if (sinceLastCharChange % 5 == 0) {
                        L.v("still waiting for disconnect");
                    }
                    return null;
                case device_connected:
                    ignore(event);
                    return null;
                // A disconnect is the expected signal that the device restarted; next comes
                // waiting for it to reconnect with DFU characteristics.
                case device_disconnected:
                    setState(new State4_WAIT_DFU_CHARS(stateData));
                    return null;
                case user_cancel:
                    // The reboot is sent again on cancel, and the machine goes straight to READY
                    // without passing through RECOVERING.
                    sendRebootRequest();
                    setState(new State1_READY(Result.CANCEL_RESTARTING, stateData));
                    return null;
                case user_upgrade:
                    return 16;
                default:
                    Log.assert_("Unexpected enum constant " + event);
                    return null;
            }
        }
    }

    /**
     * Waits for the device to reconnect in DFU mode. Characteristics discovery and the connect
     * callback are separate events, so the first sets a flag and the second checks it.
     */
    private class State4_WAIT_DFU_CHARS extends State {

        public State4_WAIT_DFU_CHARS(StateData stateData) {
            super(stateData, "WAIT_DFU_CHARS");
        }

        @Override
        public int getFirmwareDownloadProgress() {
            return 100;
        }

        @Override
        public int getFirmwareFlashProgress() {
            return 0;
        }

        @Override
        Integer handleEvent(Event event, Object[] params) {
            switch (event) {
                case download_progress:
                case download_complete:
                case download_failed:
                    error(event);
                    return null;
                // Only records the flag; the DFU commands are held back until device_connected so
                // writes go to a connected device.
                case dfu_characteristics_received:
                    synchronized (ML) {
                        ML.dfuCharsRcvd = true;
                    }
                    L.i("handleEvent", event, "wait for device_connected");
                    return null;
                case device_connected:
                    final boolean dfuCharsDelivered;
                    final long size;
                    synchronized (ML) {
                        dfuCharsDelivered = ML.dfuCharsRcvd;
                        // Image size excludes the two CRC bytes removed by readFirmwareData.
                        size = stateData.flashHelper.data.length;
                    }
                    L.ie(dfuCharsDelivered, "dfuCharsDelivered", dfuCharsDelivered);

                    // Start DFU is followed at once by the 4-byte image size on the packet
                    // characteristic, and then the StartDfu response (type 11) is awaited.
                    if (dfuCharsDelivered) {
                        sendStartDFU();
                        sendImageSize(size);
                        setState(new State7_WAIT_COMMAND_RSP(11, stateData));
                    } else {
                        // Reconnected without DFU characteristics: misses 1 to 5 send GoToDfuMode
                        // again, and the 6th gives up. The count lives in StateData, so it
                        // survives the loop through RESTARTING.
                        stateData.dfuMisses++;
                        if (stateData.dfuMisses <= MAX_DFU_MISSES) {
                            L.e("not in DFU mode, restart procedure", stateData.dfuMisses);
                            sendGoToDfuModeRequest();
                            setState(new State7_WAIT_COMMAND_RSP(32, stateData));
                        } else {
                            L.e("not in DFU mode, max retries reached", stateData.dfuMisses);
                            setState(new State1_READY(Result.DFU_MODE_FAILED, stateData));
                        }
                    }
                    return null;
                case timer_tick: {
                    long sinceLastCharChange = mPoller.getPollCountSec();

                    if (sinceLastCharChange % 5 == 0) {
                        L.i("Still waiting...");
                    }

                    // 60 seconds without the expected reconnect moves to RECOVERING with
                    // DFU_MODE_TIMEOUT.
                    if (sinceLastCharChange >= WAIT_DFU_CHAR_TIMEOUT_SEC) {
                        L.e("TIMEOUT");
                        setState(new State6_RECOVERING(Result.DFU_MODE_TIMEOUT, stateData));
                    }
                    return null;
                }
                case command_response_received:
                    error(event);
                    return null;
                case device_disconnected:
                    ignore(event);
                    return null;
                case user_cancel:
                    // Cancel here goes through RECOVERING so the device is told to exit DFU or
                    // reboot rather than being left in DFU mode.
                    setState(new State6_RECOVERING(Result.CANCEL_WAITING_DFU, stateData));
                    return null;
                case user_upgrade:
                    return 16;
                default:
                    Log.assert_("Unexpected enum constant " + event);
                    return null;
            }
        }

    }

    /**
     * Waiting for the response to a command:
     * 32 GoToDfuMode, 8 InitDfuParams, 9 RecieveFirmwareImage,
     * 10 ReportReceivedSize, 11 StartDfu, 12 ValidateFirmware
     */
    private class State7_WAIT_COMMAND_RSP extends State {

        /**
         * Packet type awaited; it also selects the timeout and failure results and the next step
         * on success.
         */
        final int expectedCommandResponse;

        public State7_WAIT_COMMAND_RSP(int expectedCommandResponse, StateData stateData) {
            super(stateData, "WAIT_COMMAND_RSP-" + expectedCommandResponse);

            this.expectedCommandResponse = expectedCommandResponse;
        }

        @Override
        public int getFirmwareDownloadProgress() {
            return 100;
        }

        @Override
        public int getFirmwareFlashProgress() {
            return 0;
        }

        @Override
        Integer handleEvent(Event event, Object[] params) {
            switch (event) {
                case download_progress:
                case download_complete:
                case download_failed:
                    error(event);
                    return null;
                case device_disconnected:
                    // Losing the link while any command is pending ends the attempt in READY
                    // directly, without a recovery command.
                    switch (expectedCommandResponse) {
                        case 32:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12: {
                            setState(new State1_READY(Result.DISCON_WAITING_RSP, stateData));
                            return null;
                        }
                        default:
                            Log.assert_("Unexpected command response");
                            return null;
                    }

                // Poller seconds since this state was entered.
                case timer_tick:
                    long sinceLastCharChange = mPoller.getPollCountSec();

                    if (sinceLastCharChange % 5 == 0) {
                        L.i("Still WAIT_COMMAND_RSP", expectedCommandResponse, "...");
                        switch (expectedCommandResponse) {
                            // While waiting for the ReceiveFirmwareImage response, that request is
                            // written again every fifth second until the response or the 30-second
                            // timeout.
                            case 9:
                                // try again
                                sendReceiveFirmwareImage();
                                break;
                        }
                    }

                    // Each expected response has its own timeout Result, but all of them report
                    // code 6.
                    if (sinceLastCharChange >= WAIT_COMMAND_RSP_TIMEOUT_SEC) {
                        L.e("TIMEOUT");
                        switch (expectedCommandResponse) {
                            case 32:
                                setState(new State6_RECOVERING(Result.CMD_GOTODFU_TIMEOUT, stateData));
                                break;
                            case 8:
                                setState(new State6_RECOVERING(Result.CMD_INITDFU_TIMEOUT, stateData));
                                break;
                            case 9:
                                setState(new State6_RECOVERING(Result.CMD_RECFWIMG_TIMEOUT, stateData));
                                break;
                            case 10:
                                setState(new State6_RECOVERING(Result.CMD_REPORTSIZE_TIMEOUT, stateData));
                                break;
                            case 11:
                                setState(new State6_RECOVERING(Result.CMD_STARTDFU_TIMEOUT, stateData));
                                break;
                            case 12:
                                setState(new State6_RECOVERING(Result.CMD_VALIDATE_TIMEOUT, stateData));
                                break;
                            default:
                                Log.assert_("Unexpected command response");
                                break;
                        }
                    }
                    return null;
                case device_connected:
                    error(event);
                    return null;
                case command_response_received: {
                    Packet packet = (Packet) params[0];
                    // Packets of any other type are only logged, and the machine keeps waiting.
                    if (packet.isType(expectedCommandResponse)) {
                        switch (expectedCommandResponse) {
                            case 32: {
                                // The GoToDfuMode response is the only one here whose class lives
                                // in the firmware response package; success leads to RESTARTING.
                                FCPR_GoToDfuModePacket gotoDfuCommandRspPacket = (FCPR_GoToDfuModePacket) params[0];
                                if (gotoDfuCommandRspPacket.successfull()) {
                                    setState(new State3_RESTARTING(stateData));
                                } else {
                                    setState(new State1_READY(Result.CMD_GOTODFU_FAILED, stateData));
                                }
                                break;
                            }
                            // InitDfuParams accepted: ask the device to receive the image, and
                            // FLASHING starts streaming on its next tick.
                            case 8: {
                                DFUCPR_InitDfuParamsPacket initDfuParamRspPacket = (DFUCPR_InitDfuParamsPacket) packet;
                                if (initDfuParamRspPacket.successfull()) {
                                    sendReceiveFirmwareImage();
                                    setState(new State5_FLASHING(stateData));
                                } else {
                                    L.e("initDfuParamsPacket failed");
                                    setState(new State6_RECOVERING(Result.CMD_INITDFU_FAILED, stateData));
                                }
                                break;
                            }
                            // The full image was received; ask the device to validate it and wait
                            // for type 12.
                            case 9: {
                                DFUCPR_RecieveFirmwareImagePacket recieveFirmwarePacket = (DFUCPR_RecieveFirmwareImagePacket) packet;
                                if (recieveFirmwarePacket.successfull()) {
                                    L.i("receiveFirmwarePacket OK");
                                    sendValidateFirmware();
                                    setState(new State7_WAIT_COMMAND_RSP(12, stateData));
                                } else {
                                    L.e("receiveFirmwarePacket failed");
                                    setState(new State6_RECOVERING(Result.CMD_RECFWIMG_FAILED, stateData));
                                }
                                break;
                            }
                            // A ReportReceivedSize response is only logged, and the expected type
                            // stays 10.
                            case 10: {
                                DFUCPR_ReportReceivedSizePacket reportReceivedRspPacket = (DFUCPR_ReportReceivedSizePacket) packet;
                                L.i(reportReceivedRspPacket);
                                break;
                            }
                            // After StartDfu is accepted, InitDfuParams is followed by the two CRC
                            // bytes as a data packet, and then the InitDfuParams response (type 8)
                            // is awaited.
                            case 11: {
                                DFUCPR_StartDfuPacket startDfuRspPacket = (DFUCPR_StartDfuPacket) params[0];
                                if (startDfuRspPacket.successfull()) {
                                    sendInitDfuParams();

                                    byte[] crc = stateData.flashHelper.crc;
                                    sendDfuDataPacket(crc);

                                    setState(new State7_WAIT_COMMAND_RSP(8, stateData));
                                } else {
                                    L.e("startDfuPacket failed");
                                    setState(new State6_RECOVERING(Result.CMD_STARTDFU_FAILED, stateData));
                                }
                                break;
                            }
                            // A validated image goes to RECOVERING with SUCCESS, which sends
                            // activate-and-reset. A CRC error is reported apart from other
                            // validation failures.
                            case 12: {
                                DFUCPR_ValidateFirmwarePacket validateFwPacket = (DFUCPR_ValidateFirmwarePacket) packet;
                                if (validateFwPacket.successfull()) {
                                    setState(new State6_RECOVERING(Result.SUCCESS, stateData));
                                } else {
                                    L.e(validateFwPacket);
                                    if (validateFwPacket.getRspCode() == DFUCPR_Packet.DFUCPR_RspCode.CRC_ERROR) {
                                        setState(new State6_RECOVERING(Result.CMD_VALIDATE_CRC_FAILED, stateData));
                                    } else {
                                        setState(new State6_RECOVERING(Result.CMD_VALIDATE_FAILED, stateData));
                                    }
                                }
                                break;
                            }
                            default:
                                Log.assert_("Unexpected command response");
                                break;
                        }
                    } else {
                        error(packet);
                    }
                    return null;
                }
                case dfu_characteristics_received:
                    error(event);
                    return null;
                // Cancel during any command wait recovers rather than stopping outright, so the
                // device gets an exit or reboot command.
                case user_cancel:
                    switch (expectedCommandResponse) {
                        case 32:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12: {
                            setState(new State6_RECOVERING(Result.CANCEL_WAITING_RSP, stateData));
                            return null;
                        }
                        default:
                            Log.assert_("Unexpected command response");
                            return null;
                    }
                case user_upgrade:
                    return 16;
                default:
                    Log.assert_("Unexpected enum constant " + event);
                    return null;
            }
        }

    }

    /**
     * Streams the image in chunks of at most DFU_MAX_PACKET_SIZE, one chunk per fast tick, and
     * only when no earlier data packet is still queued.
     */
    private class State5_FLASHING extends State {

        private int progressPercent;

        public State5_FLASHING(StateData stateData) {
            super(stateData, "FLASHING");

            L.i("setPollTimeMs", FLASH_POLL_PERIOD_MS);
            // Overrides the normal period that the base constructor just set.
            mPoller.setPollTimeMs(FLASH_POLL_PERIOD_MS);
        }

        @Override
        public int getFirmwareDownloadProgress() {
            return 100;
        }

        @Override
        public int getFirmwareFlashProgress() {
            return progressPercent;
        }

        @Override
        Integer handleEvent(Event event, Object[] params) {
            switch (event) {
                case download_progress:
                case download_complete:
                case download_failed:
                    error(event);
                    return null;
                case device_connected:
                    error(event);
                    return null;
                case device_disconnected:
                    setState(new State6_RECOVERING(Result.DISCON_FLASHING, stateData));
                    return null;
                case dfu_characteristics_received:
                    error(event);
                    return null;
                case timer_tick:
                    // Uses the shared FlashHelper, so a re-entry would resume from bytesSent
                    // rather than from zero.
                    FlashHelper flashHelper = stateData.flashHelper;
                    if (flashHelper == null) {
                        L.e("handleEvent", event, "no flashHelper");
                        return null;
                    }

                    // 109 is the DFU data packet type
                    if (getObserver().getBtleDevice().isPacketTypeQueued(109)) {
                        // A data packet of type 109 is still waiting in the BTLE queue, so this
                        // tick sends nothing; this keeps at most one chunk queued at a time.
                        L.v("handleEvent wait for DFU_DataPacket send");
                        return null;
                    }

                    // Chunk size is min(bytesRemaining, 20); a 45-byte image goes out as 20, 20
                    // and 5 bytes on three ticks.
                    int sendPacketBytes = (flashHelper.bytesRemaining > DFU_MAX_PACKET_SIZE) ? DFU_MAX_PACKET_SIZE : flashHelper.bytesRemaining;

                    if (sendPacketBytes > 0) {
                        // Cursor advances only after the copy, and the range always stays inside
                        // data because sendPacketBytes never exceeds bytesRemaining.
                        byte[] dfuDatapacket = Arrays.copyOfRange(flashHelper.data, flashHelper.bytesSent, flashHelper.bytesSent + sendPacketBytes);

                        flashHelper.bytesSent += sendPacketBytes;
                        flashHelper.bytesRemaining -= sendPacketBytes;

                        sendDfuDataPacket(dfuDatapacket);

                        // Integer percent of bytes sent: 60 of 1000 bytes gives 6. A notification
                        // goes out only when the whole-number percent changes.
                        int newProgress = (flashHelper.bytesSent * 100) / flashHelper.data.length;
                        if (newProgress != progressPercent) {
                            progressPercent = newProgress;
                            notifyFirmwareFlashProgressChanged(progressPercent, false);
                        }
                    }

                    // Checked in the same tick as the last chunk, so the machine waits for the
                    // ReceiveFirmwareImage response (type 9) as soon as everything is queued.
                    if (flashHelper.bytesRemaining == 0) {
                        setState(new State7_WAIT_COMMAND_RSP(9, stateData));
                    }
                    return null;
                case command_response_received: {
                    Packet packet = (Packet) params[0];
                    // Only failure responses to ReceiveFirmwareImage or StartDfu end flashing; a
                    // success response or any other packet here is only logged.
                    switch (packet.getPacketType()) {
                        case 9: {
                            DFUCPR_RecieveFirmwareImagePacket recieveFirmwarePacket = (DFUCPR_RecieveFirmwareImagePacket) packet;
                            if (recieveFirmwarePacket.successfull()) {
                                error(packet);
                            } else {
                                L.e("recieveFirmwareImage failed");
                                setState(new State6_RECOVERING(Result.CMD_RECFWIMG_FAILED_FLASH, stateData));
                            }
                            break;
                        }
                        case 11: {
                            DFUCPR_StartDfuPacket startDfuRspPacket = (DFUCPR_StartDfuPacket) packet;
                            if (startDfuRspPacket.successfull()) {
                                error(packet);
                            } else {
                                L.e("startDfuPacket failed");
                                setState(new State6_RECOVERING(Result.CMD_STARTDFU_FAILED_FLASH, stateData));
                            }
                            break;
                        }
                        default:
                            error(packet);
                            break;
                    }
                    return null;
                }
                case user_cancel:
                    setState(new State6_RECOVERING(Result.CANCEL_FLASHING, stateData));
                    return null;
                case user_upgrade:
                    return 16;
                default:
                    Log.assert_("Unexpected enum constant " + event);
                    return null;
            }
        }
    }

    /**
     * Final step of an attempt. It tells the device to activate the new image or to leave DFU
     * mode, then waits for the link to change before going to READY with the stored result.
     */
    private class State6_RECOVERING extends State {

        final Result upgradeResult;

        public State6_RECOVERING(Result upgradeResult, StateData stateData) {
            super(stateData, "RECOVERING-" + upgradeResult);

            this.upgradeResult = upgradeResult;

            L.i("State6_RECOVERING setCharChangeImminent");
            // Warns the BTLE device that its characteristics will change again.
            getObserver().getBtleDevice().setCharChangeImminent("FWU COMPLETE");

            // Success sends activate-and-reset. On failure, a device that has shown DFU
            // characteristics is told to exit DFU, and otherwise the device is rebooted.
            if (upgradeResult.success()) {
                L.i("State6_RECOVERING", upgradeResult, "sendActivateAndReset");
                sendActivateAndReset();
            } else {
                final boolean dfuCharsRcvd;

                synchronized (ML) {
                    dfuCharsRcvd = ML.dfuCharsRcvd;
                }

                if (dfuCharsRcvd) {
                    L.w("State6_RECOVERING", upgradeResult, "DFU chars rcvd, sendExitDfu");
                    sendExitDfu();
                }
                else {
                    L.w("State6_RECOVERING", upgradeResult, "no DFU chars, sendRebootRequest");
                    sendRebootRequest();
                }
            }
        }

        @Override
        public int getFirmwareDownloadProgress() {
            return 100;
        }

        @Override
        public int getFirmwareFlashProgress() {
            return 100;
        }

        @Override
        Integer handleEvent(Event event, Object[] params) {
            switch (event) {
                case download_progress:
                case download_complete:
                case download_failed:
                case command_response_received:
                    error(event);
                    return null;
                case user_cancel:
                    ignore(event);
                    return null;
                // Either a connect or a disconnect ends recovery with the result given at
                // construction.
                case device_connected:
                    setState(new State1_READY(upgradeResult, stateData));
                    return null;
                case timer_tick:
                    // Same schedule as RESTARTING: interrupt the link at 20 seconds and force
                    // READY at 60 seconds if neither connect nor disconnect has arrived.
                    long sinceLastCharChange = mPoller.getPollCountSec();
                    if (sinceLastCharChange == 60) {
                        L.e("TIMEOUT, recovering");
                        setState(new State1_READY(upgradeResult, stateData));
                    } else if (sinceLastCharChange == 20) {
                        L.e("TIMEOUT waiting for disconnect, interrupt", sinceLastCharChange);
                        getObserver().getBtleDevice().interrupt("FWU RECOVERY TIMEOUT");
                    } else if (sinceLastCharChange % 5 == 0) {
                        L.v("still waiting for disconnect");
                    }

                    return null;
                case device_disconnected:
                    setState(new State1_READY(upgradeResult, stateData));
                    return null;
                case user_upgrade:
                    return 16;
                // DFU characteristics appearing during recovery mean the device is still in DFU
                // mode, so exit-DFU is sent again.
                case dfu_characteristics_received:
                    error(event);
                    sendExitDfu();
                    return null;
                default:
                    Log.assert_("Unexpected enum constant " + event);
                    return null;
            }
        }

    }

    //
    // Fields
    //

    private final AtomicInteger mSequence = new AtomicInteger(0);

    // Must be created before ML, whose initial state uses the poller
    private final RunPoller mPoller = RunPoller.main(NORMAL_POLL_PERIOD_MS, "FCP_HelperGen4", new Runnable() {
        @Override
        public void run() {
            handleEvent(Event.timer_tick);
        }
    });

    /**
     * Lock object and guarded state together; every State method runs while holding this monitor.
     */
    private final MustLock ML = new MustLock();

    private final Context mContext;

    //
    // Ctor
    //

    public FCP_HelperGen3(Context context, Observer observer) {
        super(observer, 57346);

        mContext = context;
    }

    //
    // FCP_Helper
    //

    @Override
    protected void clearListeners() {
    }

    @Override
    protected void onDeviceConnected() {
        handleEvent(Event.device_connected);
    }

    @Override
    protected void onDeviceNotConnected() {
        L.i("onDeviceNotConnected");
        handleEvent(Event.device_disconnected);
    }

    /**
     * Null while an upgrade runs (upgradeFirmware clears it when a start succeeds) and set again
     * when READY is entered with a result.
     */
    @Override
    public Integer getLastFirmwareResult() {
        synchronized (ML) {
            return ML.lastResult;
        }
    }

    @Override
    public int upgradeFirmware(FirmwareVersion fwv) {
        L.i("upgradeFirmware", fwv);

        // Only READY returns a non-zero failure here; busy states return 16, which is also stored
        // in lastResult.
        int result = handleEvent(Event.user_upgrade, fwv);

        synchronized (ML) {
            // Nonzero codes stay in lastResult even though no upgrade ran, so a rejected call
            // still shows up in getLastFirmwareResult.
            if (result == 0) {
                ML.lastResult = null;
            } else {
                ML.lastResult = result;
            }

            return result;
        }
    }

    @Override
    public void cancelFirmwareUpgrade() {
        L.i("cancelFirmwareUpgrade");
        handleEvent(Event.user_cancel);
    }

    @Override
    public boolean isFirmwareUpgradeInProgress() {
        synchronized (ML) {
            return ML.state.isFirmwareUpgradeInProgress();
        }
    }

    @Override
    public int getFirmwareDownloadProgess() {
        synchronized (ML) {
            return ML.state.getFirmwareDownloadProgress();
        }
    }

    @Override
    public int getFirmwareFlashProgress() {
        synchronized (ML) {
            return ML.state.getFirmwareFlashProgress();
        }
    }

    @Override
    public void processPacket(Packet packet) {
        // Forwards only the command response types the state machine waits for (GoToDfuMode and
        // DFU types 8 to 12); all other packets are dropped here.
        switch (packet.getPacketType()) {
            case 32:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
                L.i("processPacket", packet);
                handleEvent(Event.command_response_received, packet);
                break;
        }
    }

    /**
     * Called when the device presents DFU characteristics; only WAIT_DFU_CHARS records this, and
     * other states log it or send exit-DFU.
     */
    public void setDfuCharacteristicsRcvd() {
        L.i("setDfuCharacteristicsRcvd");
        handleEvent(Event.dfu_characteristics_received);
    }

    //
    // Internal methods
    //


    private void error(Packet packet) {
        L.e("Unexpected packet", packet);
    }

    private void error(Event event) {
        L.e("Unexpected event", event);
    }

    private void ignore(Event event) {
        L.d("Ignoring event", event);
    }

    private Observer getFcpObserver() {
        return getObserver();
    }

    /**
     * Single entry into the state machine for public calls, BTLE callbacks, download callbacks and
     * poller ticks. Holding ML serializes them, and the handler may call setState on the same
     * monitor again because Java monitors are re-entrant.
     */
    private Integer handleEvent(Event event, Object... params) {
        if (event != Event.timer_tick) {
            L.v("handleEvent", event);
        }

        synchronized (ML) {
            return ML.state.handleEvent(event, params);
        }
    }

    /**
     * New states are built (and their constructors send commands) before this assignment, so the
     * previous state stays current while the next one is being constructed.
     */
    private void setState(State state) {
        synchronized (ML) {
            ML.state = state;
        }
    }

    /**
     * Each command write names the response type it expects, matching the packet type that
     * processPacket forwards afterwards.
     */
    private boolean sendReceiveFirmwareImage() {
        L.i("sendReceiveFirmwareImage");
        BTLEQueueResult result = executeWriteCommand(DFU_CONTROL_POINT, DFUCPR_RecieveFirmwareImagePacket.encodeRequest(), 9);
        L.ve(result.success(), "sendReceiveFirmwareImage", result);
        return result.success();
    }

    private boolean sendReportReceivedSize() {
        L.i("sendReportReceivedSize");
        BTLEQueueResult result = executeWriteCommand(DFU_PACKET, DFUCPR_ReportReceivedSizePacket.encodeRequest(), 10);
        L.ve(result.success(), "sendReportReceivedSize", result);
        return result.success();
    }

    private boolean sendInitDfuParams() {
        L.i("sendInitDfuParams");
        BTLEQueueResult result = executeWriteCommand(DFU_CONTROL_POINT, DFUCPR_InitDfuParamsPacket.encodeRequest(), 8);
        L.ve(result.success(), "sendEndInitDfuParams", result);
        return result.success();
    }

    private boolean sendStartDFU() {
        L.i("sendStartDFU");
        BTLEQueueResult result = executeWriteCommand(DFU_CONTROL_POINT, DFUCPR_StartDfuPacket.encodeRequest(), 11);
        L.ve(result.success(), "sendStartDFU", result);
        return result.success();
    }

    private boolean sendValidateFirmware() {
        L.i("sendValidateFirmware");
        BTLEQueueResult result = executeWriteCommand(DFU_CONTROL_POINT, DFUCPR_ValidateFirmwarePacket.encodeRequest(), 12);
        L.ve(result.success(), "sendValidateFirmware", result);
        return result.success();
    }

    private boolean sendGoToDfuModeRequest() {
        L.i("sendGoToDfuModeRequest");

        BTLEQueueResult result = executeWriteCommand((byte) -128, 113);

        return result.success();
    }

    private boolean sendRebootRequest() {
        L.i("sendRebootRequest");

        BTLEQueueResult result = executeWriteCommand((byte) 8, 105);
        L.ve(result.success(), "sendRebootRequest", result);
        return result.success();
    }

    private boolean sendActivateAndReset() {
        L.i("sendActivateAndReset");

        BTLEQueueResult result = executeWriteCommand(DFU_CONTROL_POINT, (byte) 5, 108);
        L.ve(result.success(), "sendActivateAndReset", result);
        return result.success();
    }

    private boolean sendExitDfu() {
        L.i("sendExitDfu");

        BTLEQueueResult result = executeWriteCommand(DFU_CONTROL_POINT, (byte) 49, 107);
        return result.success();
    }

    private boolean sendDfuDataPacket(byte[] dfuData) {
        // Every data write carries a new sequence number from the atomic counter.
        BTLEQueueResult result = executeWriteCommand(DFU_PACKET, dfuData, 109, mSequence.incrementAndGet());
        if (!result.success()) {
            L.e("sendDfuDataPacket", result);
        }
        return result.success();
    }

    /**
     * Encodes the image size as a 4-byte little-endian value. 70000 (0x00011170) becomes 0x70,
     * 0x11, 0x01, 0x00; bits above 32 are dropped.
     */
    private boolean sendImageSize(long imageSize) {
        L.i("sendImageSize", imageSize);

        byte[] data = new byte[4];
        data[0] = (byte) (imageSize);
        data[1] = (byte) (imageSize >> 8);
        data[2] = (byte) (imageSize >> 16);
        data[3] = (byte) (imageSize >> 24);

        BTLEQueueResult result = executeWriteCommand(DFU_PACKET, data, 140);
        return result.success();
    }

    /**
     * Splits a firmware file into the image and its trailing two-byte CRC. A 10-byte file gives an
     * 8-byte image plus bytes 8 and 9 as the CRC.
     */
    private static FlashHelper readFirmwareData(File file) {
        L.i("readFirmwareData", file);
        final byte[] firmware = FileHelper.readBytes(file);

        // A file of two bytes or fewer would leave no image after the CRC is removed, so it is
        // rejected along with a failed read.
        if ((firmware == null) || (firmware.length <= 2)) {
            L.e("readFirmwareData file read failed or file empty");
            return null;
        }

        int crcSize = 2;
        byte[] crcData = new byte[crcSize];
        crcData[0] = firmware[firmware.length - crcSize];
        crcData[1] = firmware[firmware.length - (crcSize - 1)];

        L.i("readFirmwareData CRC", Convert.bytesToHexString(crcData));

        // Copies everything before the CRC, so FlashHelper.data and the size sent by
        // WAIT_DFU_CHARS both exclude it.
        byte[] firmwareImage = Arrays.copyOfRange(firmware, 0, (firmware.length - crcSize));
        return new FlashHelper(firmwareImage, crcData);
    }

    /**
     * Creates and starts a download whose callbacks feed download_* events back into handleEvent.
     * Returns SUCCESS only if begin() reports success.
     */
    private Result startDownload(String url, File file, final StateData stateData) {
        L.i("startDownload", url, file);
        final AsyncFileDownload downloader = new AsyncFileDownload(url, file, mContext,
                new AsyncFileDownload.Observer() {
                    @Override
                    public void onDownloadProgressChanged(AsyncFileDownload task, int downloadProgress) {
                        L.i("onDownloadProgressChanged", downloadProgress);
                        handleEvent(Event.download_progress, downloadProgress);
                    }

                    @Override
                    public void onDownloadComplete(AsyncFileDownload task, File file) {
                        L.i("onDownloadComplete", file);
                        handleEvent(Event.download_complete, file);
                    }

                    @Override
                    public void onDownloadFailed(AsyncFileDownload task, AsyncDownload.AsyncDownloadError error) {
                        L.i("onDownloadFailed", error);
                        switch (error) {
                            // A cancellation comes from READY cancelling the downloader, so it
                            // produces no event.
                            case CANCELLED:
                                break;
                            case CONNECTION_TIMEOUT:
                            case CONNECTION_ERROR:
                                handleEvent(Event.download_failed, Result.DOWNLOAD_CONNECTION_ERR);
                                break;
                            case SERVER_ERROR:
                                handleEvent(Event.download_failed, Result.DOWNLOAD_SERVER_ERR);
                                break;
                            default:
                                Log.assert_("Unexpected enum constant " + error);
                                break;
                        }
                    }
                }
        );

        // A downloader already held by stateData is kept, and the new one is not stored.
        if (stateData.downloader == null) {
            stateData.downloader = downloader;
        }

        // When begin() fails, the downloader may already be held in stateData; READY, entered by
        // the caller with the failure result, cancels it.
        if (downloader.begin().success()) {
            return Result.SUCCESS;
        } else {
            L.e("startDownload the request to start download FAILED");
            return Result.DOWNLOAD_START_FAILED;
        }
    }

}
