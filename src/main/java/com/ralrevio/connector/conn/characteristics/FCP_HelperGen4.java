/*
 * Runs a firmware upgrade of a connected Bluetooth LE device as a state machine. It downloads the
 * image file if it is not on disk, splits off a two-byte CRC trailer, puts the device into DFU
 * mode, and sends start, image size and init parameters. It then streams the image in 20-byte
 * writes and validates it; on success it activates and resets the device, and on failure it exits
 * DFU or reboots. Public calls, download callbacks, response packets and poller ticks each become
 * an Event for handleEvent, which runs the current State's handler while holding ML. Each handler
 * sends its writes and installs the next State through setState.
 */
package com.ralrevio.connector.conn.characteristics;

import android.content.Context;

import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.Logger;
import com.ralrevio.common.threading.RunPoller;
import com.ralrevio.common.util.Convert;
import com.ralrevio.connector.capabilities.BatteryPercent;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.devices.btle.BTLEQueueResult;
import com.ralrevio.connector.firmware.FirmwareVersion;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.dfu4.DFU4CP_Packet;
import com.ralrevio.connector.packets.dfu4.response.DFU4CPR_InitDfuParamsPacket;
import com.ralrevio.connector.packets.dfu4.response.DFU4CPR_Packet;
import com.ralrevio.connector.packets.dfu4.response.DFU4CPR_RecieveFirmwareImagePacket;
import com.ralrevio.connector.packets.dfu4.response.DFU4CPR_ReportReceivedSizePacket;
import com.ralrevio.connector.packets.dfu4.response.DFU4CPR_StartDfuPacket;
import com.ralrevio.connector.packets.dfu4.response.DFU4CPR_ValidateFirmwarePacket;
import com.ralrevio.connector.packets.firmware.response.FCPR_GoToDfuModePacket;
import com.ralrevio.connector.util.net.AsyncDownload;
import com.ralrevio.connector.util.net.AsyncFileDownload;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/* package */ class FCP_HelperGen4 extends FCP_Helper {

    private static final Logger L = new Logger("FCP_HelperGen4");

    /**
     * Tick period for every state except FLASHING; the State base constructor resets the poller to
     * this on each transition.
     */
    private static final int NORMAL_POLL_PERIOD_MS = 1000;

    /**
     * Fast tick used only in FLASHING, where each tick sends at most one data chunk, so this
     * period paces the upload.
     */
    private static final int FLASH_POLL_PERIOD_MS = 8;
    /**
     * Largest payload per data write; FLASHING slices the image into pieces of this size, with a
     * shorter final piece.
     */
    private static final int DFU_MAX_PACKET_SIZE = 20;

    /**
     * Limit on the poll count in WAIT_DFU_CHARS; reaching it recovers with DFU_MODE_TIMEOUT.
     */
    private static final long WAIT_DFU_CHAR_TIMEOUT_SEC = 60;

    /**
     * Limit on the poll count in WAIT_COMMAND_RSP; reaching it maps the awaited response type to
     * its own *_TIMEOUT result.
     */
    private static final long WAIT_COMMAND_RSP_TIMEOUT_SEC = 30;

    /**
     * How many times WAIT_DFU_CHARS may resend the go-to-DFU request after a reconnect without DFU
     * characteristics; the sixth miss ends the attempt with DFU_MODE_FAILED.
     */
    private static final int MAX_DFU_MISSES = 5;

    /**
     * Characteristic id for image chunks, the init record and the image-size record.
     */
    private static final int DFU_PACKET = 0xE02F;

    /**
     * Characteristic id for DFU control-point commands; it is also handed to the base class when
     * constructed in recovery mode.
     */
    private static final int DFU_CONTROL_POINT = 0xE030;

    /**
     * Lock object that also holds the state shared between callers, download callbacks and poller
     * ticks.
     */
    private final MustLock ML;

    private final Context mContext;

    /**
     * When true, the device is expected to be in DFU mode already: upgrades skip the go-to-DFU and
     * restart steps and send start-DFU directly, and READY keeps the DFU-characteristics flag.
     */
    private final boolean mIsDfuRecoveryMode;

    /**
     * Each tick becomes a timer_tick event. The poller is stopped in READY and restarted in every
     * State constructor, and tick handlers compare its poll count against per-state limits.
     */
    private final RunPoller mPoller = RunPoller.main(NORMAL_POLL_PERIOD_MS, "FCP_HelperGen4", new Runnable() {
        @Override
        public void run() {
            handleEvent(Event.timer_tick);
        }
    });

    /**
     * Sequence number attached to each data write; it is incremented before use, so the first
     * write carries 1.
     */
    private final AtomicInteger mSequence = new AtomicInteger(0);

    /**
     * Outcomes of an attempt, each carrying the integer code reported to the observer and stored
     * as the last result. Several outcomes share a code, so for example every CANCEL_* constant
     * reports 17 and every DISCON_* constant reports 2.
     */
    private enum Result {

        DOWNLOAD_CONNECTION_ERR(7),

        DOWNLOAD_START_FAILED(7),

        DOWNLOAD_SERVER_ERR(8),

        CANCEL_DOWNLOADING(17),

        CANCEL_WAITING_DFU(17),

        CMD_GOTODFU_TIMEOUT(6),

        CMD_GOTODFU_FAILED(4),

        CMD_STARTDFU_TIMEOUT(6),

        CMD_STARTDFU_FAILED(4),

        CMD_STARTDFU_FAILED_FLASH(4),

        DFU_MODE_TIMEOUT(5),

        DFU_MODE_FAILED(5),

        CMD_INITDFU_TIMEOUT(6),

        CMD_INITDFU_FAILED(4),

        CMD_RECFWIMG_FAILED(4),

        CMD_RECFWIMG_FAILED_FLASH(4),

        CMD_RECFWIMG_TIMEOUT(6),

        CMD_VALIDATE_FAILED(4),

        CMD_VALIDATE_CRC_FAILED(4),

        CMD_VALIDATE_TIMEOUT(6),

        CMD_REPORTSIZE_TIMEOUT(6),

        CANCEL_WAITING_RSP(17),

        DISCON_DOWNLOADING(2),

        DISCON_WAITING_RSP(2),

        DISCON_FLASHING(2),

        CANCEL_RESTARTING(17),

        CANCEL_FLASHING(17),

        FW_FILE_ERROR(11),

        SUCCESS(0),

        INSUFFICIENT_BATTERY(19);

        boolean success() {
            return this == SUCCESS;
        }

        private final int firmwareUpgradeResult;

        private Result(int firmwareUpgradeResult) {
            this.firmwareUpgradeResult = firmwareUpgradeResult;
        }

        /* package */ int asFirmwareUpgradeResult() {
            return firmwareUpgradeResult;
        }
    }

    /**
     * Per-attempt data passed from state to state. A READY state built with a result replaces it
     * with a fresh instance, so dfuMisses, downloader and flashHelper start empty for the next
     * upgrade.
     */
    private static class StateData {

        /**
         * Download in progress. A READY state built with a result cancels it; it is cleared once a
         * download completes, so no cancel is sent for a finished one.
         */
        AsyncFileDownload downloader;

        FlashHelper flashHelper;

        /**
         * Count of reconnects without DFU characteristics. It persists through the go-to-DFU retry
         * loop because the same StateData is passed along.
         */
        int dfuMisses = 0;

        StateData() {
        }
    }

    /**
     * Inputs to the state machine. Every state's handler has a case for each one and returns a
     * code only for user_upgrade.
     */
    private enum Event {
        user_cancel,
        user_upgrade,
        download_progress,
        download_failed,
        download_complete,
        device_connected,
        device_disconnected,
        timer_tick,
        command_response_received,
        dfu_characteristics_received,
    }

    /**
     * These fields are read and written only while synchronized on this object, either directly or
     * from inside handleEvent.
     */
    private class MustLock {

        /**
         * Set when DFU characteristics are reported during WAIT_DFU_CHARS. It chooses between
         * starting DFU and retrying on reconnect, and between exit-DFU and reboot when recovering.
         */
        private boolean dfuCharsRcvd = false;

        /**
         * Code of the last finished or refused attempt; it is null before any attempt and while an
         * accepted attempt has not yet finished.
         */
        private Integer lastResult;

        /**
         * Initial idle state; its constructor stops the poller.
         */
        private State state = new State1_READY(new StateData());
    }

    /**
     * In recovery mode the base class gets the DFU control-point id; otherwise it gets a different
     * id. ML is built last, after the field initializers have created mPoller, which the initial
     * READY state uses.
     */
    public FCP_HelperGen4(final Context context, final boolean isDfuRecoveryMode, final Observer observer) {
        super(observer, 
                isDfuRecoveryMode 
                    ? DFU_CONTROL_POINT 
                    : 57346);

        mContext = context;
        mIsDfuRecoveryMode = isDfuRecoveryMode;

        ML = new MustLock();
    }

    @Override 
    public void cancelFirmwareUpgrade() {
        L.i("cancelFirmwareUpgrade");
        // Cancelling is just an event, and its effect depends on the state: it is ignored in READY
        // and RECOVERING, ends the attempt in DOWNLOADING, reboots in RESTARTING, and recovers
        // elsewhere.
        handleEvent(Event.user_cancel);
    }

    @Override
    public int getFirmwareDownloadProgess() {
        synchronized (ML) {
            // Returns -1 when idle, the last percentage while DOWNLOADING, and 100 in every later
            // state.
            return ML.state.getFirmwareDownloadProgress();
        }
    }

    @Override
    public int getFirmwareFlashProgress() {
        synchronized (ML) {
            // Returns -1 when idle or downloading, the chunk-based percentage in FLASHING, 0 while
            // waiting for DFU mode or a response, and 100 in RECOVERING.
            return ML.state.getFirmwareFlashProgress();
        }
    }

    @Override 
    public Integer getLastFirmwareResult() {
        synchronized (ML) {
            return ML.lastResult;
        }
    }

    @Override 
    public boolean isFirmwareUpgradeInProgress() {
        // True in every state except READY.
        synchronized (ML) {
            return ML.state.isFirmwareUpgradeInProgress();
        }
    }

    @Override 
    public void processPacket(Packet packet) {
        // Only the response types the state machine awaits are forwarded; they are the
        // expectedCommandResponse values used by WAIT_COMMAND_RSP. Any other packet is dropped
        // here.
        switch (packet.getPacketType()) {
            case 18:
            case 19:
            case 20:
            case 21:
            case 16:
            case 32:
                L.i("processPacket", packet);
                handleEvent(Event.command_response_received, packet);
                break;
            default:
                break;
        }
    }

    /**
     * WAIT_DFU_CHARS records this event. Outside recovery mode READY treats it as unexpected and
     * sends exit-DFU; DOWNLOADING and RECOVERING do the same, and the remaining busy states only
     * log it.
     */
    public void setDfuCharacteristicsRcvd() {
        L.i("setDfuCharacteristicsRcvd");
        handleEvent(Event.dfu_characteristics_received);
    }

    @Override 
    public int upgradeFirmware(FirmwareVersion firmwareVersion) {
        L.i("upgradeFirmware", firmwareVersion);

        Integer immediateResult = handleEvent(Event.user_upgrade, firmwareVersion);

        synchronized (ML) {
            // A 0 means the attempt began (download started or first command sent) and clears
            // lastResult. Any other code is a refusal or an immediate failure and becomes
            // lastResult, including 16 when an attempt is already running.
            if (immediateResult == 0) {
                ML.lastResult = null;
                return 0;
            } else {
                ML.lastResult = immediateResult;
                return immediateResult;
            }
        }
    }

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

    private void error(Event event) {
        L.e("Unexpected event", event);
    }

    private void error(Packet packet) {
        L.e("Unexpected packet", packet);
    }

    private FCP_Helper.Observer getFcpObserver() {
        return getObserver();
    }

    /**
     * Single entry point for every event. The handler, and any states it constructs, run while
     * holding ML, so events from callers, downloads and ticks are processed one at a time. Ticks
     * are not logged because they arrive constantly.
     */
    private Integer handleEvent(Event event, Object... args) {
        if (event != Event.timer_tick) {
            L.v("handleEvent", event);
        }

        synchronized (ML) {
            return ML.state.handleEvent(event, args);
        }
    }

    private void ignore(Event event) {
        L.d("Ignoring event", event);
    }

    /**
     * Returns true when the reported percentage is at least the required value, so equality
     * passes: with 20 required, 20 is enough and 19 is not. A missing capability or missing data
     * counts as insufficient.
     */
    private boolean isBatteryPercentAbove(int requiredBatteryPercent) {
        BatteryPercent cap = (BatteryPercent) getFcpObserver().getCurrentCapability(Capability.CapabilityType.BatteryPercent);
        if (cap == null) {
            L.v("isBatteryPercentAbove no cap");
            return false;
        }

        BatteryPercent.Data data = cap.getBatteryPercentData();
        if (data == null) {
            L.v("isBatteryPercentAbove no data");
            return false;
        }

        int batteryPercent = data.getBatteryPercent();

        L.v("isBatteryPercentAbove " + "actual=" + batteryPercent, "required=" + requiredBatteryPercent);

        if (batteryPercent < requiredBatteryPercent) {
            return false;
        }

        return true;
    }

    /**
     * Only one product type is checked, against 20 percent; every other type passes without
     * reading the battery.
     */
    private boolean isSufficientBattery(ProductType productType) {
        switch (productType) {
            case WAHOO_TICKR_FIT:
                return isBatteryPercentAbove(20);
            default:
                return true;
        }
    }

    /**
     * Sent by RECOVERING when validation succeeded.
     */
    private boolean sendActivateAndReset() {
        L.i("sendActivateAndReset");
        BTLEQueueResult result = executeWriteCommand(DFU_CONTROL_POINT, DFU4CP_Packet.DFU4CP_OpCode.ACTIVATE_AND_RESET.getCode(), 111);
        L.ve(result.success(), "sendActivateAndReset", result);
        return result.success();
    }

    /**
     * Every data write carries tag 109 and the next sequence number. FLASHING checks whether a 109
     * write is still queued before it sends another chunk.
     */
    private boolean sendDfuDataPacket(byte[] bytes) {
        BTLEQueueResult result = executeWriteCommand(DFU_PACKET, bytes, 109, mSequence.incrementAndGet());
        L.ve(result.success(), "sendDfuDataPacket", result);
        return result.success();
    }

    /**
     * Second half of the init-parameter exchange. It sends the same request as
     * sendStartInitDfuParams but with argument 1 instead of 0; both use write tag 16, the same
     * number as the response type awaited afterwards.
     */
    private boolean sendEndInitDfuParams() {
        L.i("sendEndInitDfuParams");
        byte[] bytes = DFU4CPR_InitDfuParamsPacket.encodeRequest((byte)1);
        BTLEQueueResult result = executeWriteCommand(DFU_CONTROL_POINT, bytes, 16);
        L.ve(result.success(), "sendEndInitDfuParams", result);
        return result.success();
    }

    /**
     * Takes the device out of DFU mode. It is sent when DFU characteristics appear unexpectedly,
     * and when recovering from a failure after they were seen.
     */
    private boolean sendExitDfu() {
        L.i("sendExitDfu");
        BTLEQueueResult result = executeWriteCommand(DFU_CONTROL_POINT, DFU4CP_Packet.DFU4CP_OpCode.RESET_SYSTEM.getCode(), 110);
        L.ve(result.success(), "sendExitDfu", result);
        return result.success();
    }

    /**
     * Begins the non-recovery path, after which a response of type 32 is awaited. Unlike the DFU
     * writes, no characteristic id is given.
     */
    private boolean sendGoToDfuModeRequest() {
        L.i("sendGoToDfuModeRequest");
        return executeWriteCommand((byte) -128, 113).success();
    }

    /**
     * Packs three 32-bit values little-endian into 12 bytes: crc, then progress, then size. For
     * size 0x1234 with crc and progress 0, bytes 8 to 11 are 0x34, 0x12, 0x00, 0x00. Bits above 32
     * are dropped by the byte casts, and callers pass only the size, with the other two values 0.
     */
    private boolean sendImageSize(long size, long crc, long progress) {
        L.i("sendImageSize", size);
        byte[] bytes = new byte[]{
                (byte)crc, (byte)(crc >> 8), (byte)(crc >> 16), (byte)(crc >> 24),
                (byte)progress, (byte)(progress >> 8), (byte)(progress >> 16), (byte)(progress >> 24),
                (byte)size, (byte)(size >> 8), (byte)(size >> 16), (byte)(size >> 24)};

        return executeWriteCommand(DFU_PACKET, bytes, 140).success();
    }

    /**
     * Sent when entering RESTARTING to restart the device into DFU mode. It is also sent when
     * cancelling there, and when recovering before DFU characteristics were seen.
     */
    private boolean sendRebootRequest() {
        L.i("sendRebootRequest");
        BTLEQueueResult result = executeWriteCommand((byte) 8, 105);
        L.ve(result.success(), "sendRebootRequest", result);
        return result.success();
    }

    /**
     * Sent once init parameters are accepted. It is then resent on every fifth count while
     * response type 18 is awaited.
     */
    private boolean sendReceiveFirmwareImage() {
        L.i("sendReceiveFirmwareImage");
        byte[] bytes = DFU4CPR_RecieveFirmwareImagePacket.encodeRequest();
        BTLEQueueResult result = executeWriteCommand(DFU_CONTROL_POINT, bytes, 18);
        L.ve(result.success(), "sendReceiveFirmwareImage", result);
        return result.success();
    }

    private boolean sendReportReceivedSize() {
        L.i("sendReportReceivedSize");
        byte[] bytes = DFU4CPR_ReportReceivedSizePacket.encodeRequest();
        BTLEQueueResult result = executeWriteCommand(DFU_CONTROL_POINT, bytes, 19);
        L.ve(result.success(), "sendReportReceivedSize", result);
        return result.success();
    }

    /**
     * First command of the DFU sequence. Callers always follow it at once with sendImageSize and
     * then await response type 20.
     */
    private boolean sendStartDFU() {
        L.i("sendStartDFU");
        byte[] bytes = DFU4CPR_StartDfuPacket.encodeRequest(DFU4CP_Packet.DFU4CP_ReqCode.REQ_OP_CODE_APP);
        BTLEQueueResult result = executeWriteCommand(DFU_CONTROL_POINT, bytes, 20);
        L.ve(result.success(), "sendStartDFU", result);
        return result.success();
    }

    private boolean sendStartInitDfuParams() {
        L.i("sendStartInitDfuParams");
        byte[] bytes = DFU4CPR_InitDfuParamsPacket.encodeRequest((byte)0);
        BTLEQueueResult result = executeWriteCommand(DFU_CONTROL_POINT, bytes, 16);
        L.ve(result.success(), "sendStartInitDfuParams", result);
        return result.success();
    }

    /**
     * Sent after the device acknowledges the image; the type 21 response decides between success,
     * CRC failure and other failure.
     */
    private boolean sendValidateFirmware() {
        L.i("sendValidateFirmware");
        byte[] bytes = DFU4CPR_ValidateFirmwarePacket.encodeRequest();
        BTLEQueueResult result = executeWriteCommand(DFU_CONTROL_POINT, bytes, 21);
        L.ve(result.success(), "sendValidateFirmware", result);
        return result.success();
    }

    /**
     * Callers are already inside handleEvent's lock. Java monitors are reentrant, so taking ML
     * again here does not block.
     */
    private void setState(State toState) {
        synchronized (ML) {
            ML.state = toState;
        }
    }

    private Result startDownload(String url, File file, StateData stateData) {
        L.i("startDownload", url, file);

        // Download callbacks arrive later and re-enter through handleEvent, so whatever state is
        // current at that moment sees them.
        AsyncFileDownload.Observer listener = new AsyncFileDownload.Observer() {
            @Override
            public void onDownloadComplete(AsyncFileDownload download, File file) {
                L.i("onDownloadComplete", file);
                handleEvent(Event.download_complete, file);
            }

            @Override
            public void onDownloadFailed(AsyncFileDownload download, AsyncDownload.AsyncDownloadError error) {
                L.i("onDownloadFailed", error);
                switch (error) {
                    case CONNECTION_ERROR:
                    case CONNECTION_TIMEOUT:
                        handleEvent(Event.download_failed, Result.DOWNLOAD_CONNECTION_ERR);
                        break;
                    case SERVER_ERROR:
                        handleEvent(Event.download_failed, Result.DOWNLOAD_SERVER_ERR);
                        break;
                    // A cancelled download raises no event. The download is cancelled in the READY
                    // constructor, by which point the state has already changed.
                    case CANCELLED:
                        break;
                    default:
                        Log.assert_("Unexpected enum constant " + error);
                        break;
                }
            }

            @Override
            public void onDownloadProgressChanged(AsyncFileDownload download, int percent) {
                L.i("onDownloadProgressChanged", percent);
                handleEvent(Event.download_progress, percent);
            }
        };

        AsyncFileDownload downloader = new AsyncFileDownload(url, file, mContext, listener);
        
        // Keeps the first downloader stored for this attempt; the READY constructor cancels
        // whatever is stored here.
        if (stateData.downloader == null) {
            stateData.downloader = downloader;
        }

        // If the start is refused, this returns DOWNLOAD_START_FAILED, which reports code 7. The
        // downloader stays stored and is cancelled when READY is entered.
        if (!downloader.begin().success()) {
            L.e("startDownload the request to start download FAILED");
            return Result.DOWNLOAD_START_FAILED;
        }

        return Result.SUCCESS;
    }

    /**
     * Base of all states. Construction has side effects: it logs the transition, sets the log
     * prefix, restarts the poller and resets it to the normal period. Subclasses that need another
     * period (FLASHING) or no ticks (READY) change that after calling super.
     */
    private abstract class State {

        abstract Integer handleEvent(Event event, Object[] args);

        abstract int getFirmwareDownloadProgress();

        abstract int getFirmwareFlashProgress();

        public boolean isFirmwareUpgradeInProgress() {
            return true;
        }

        final StateData stateData;

        public State(StateData stateData, String name) {
            L.i("goto", name);
            L.setPrefix(name);
            this.stateData = stateData;
            mPoller.restart();
            mPoller.setPollTimeMs(NORMAL_POLL_PERIOD_MS);
        }
    }

    /**
     * Image prepared for upload: data is the file without its last two bytes, and crc holds those
     * two bytes. As FLASHING advances bytesSent and bytesRemaining, their sum stays equal to
     * data.length.
     */
    private static class FlashHelper {

        int bytesSent = 0;

        int bytesRemaining;

        byte[] data;

        byte[] crc;

        FlashHelper(byte[] data, byte[] crc) {
            this.bytesRemaining = data.length;
            this.data = data;
            this.crc = crc;
        }
    }

    /**
     * Returns null if the read fails or the file is too short; callers then end the attempt with
     * FW_FILE_ERROR.
     */
    private static FlashHelper readFirmwareData(File file) {
        L.i("readFirmwareData", file);

        byte[] fileData = FileHelper.readBytes(file);

        // Files of two bytes or fewer are rejected because nothing would remain after the trailer.
        // For example, a 10-byte file gives 8 data bytes (indices 0 to 7) and a crc made of bytes
        // 8 and 9 in file order.
        if ((fileData == null) || (fileData.length <= 2)) {
            L.e("readFirmwareData file read failed or file empty");
            return null;
        } else {
            byte[] crc = new byte[]{fileData[fileData.length - 2], fileData[fileData.length - 1]};

            L.i("readFirmwareData CRC", Convert.bytesToHexString(crc));

            byte[] fwdata = Arrays.copyOfRange(fileData, 0, fileData.length - 2);

            return new FlashHelper(fwdata, crc);
        }
    }

    /**
     * Idle state. It accepts user_upgrade and otherwise mostly logs; outside recovery mode, DFU
     * characteristics appearing here make it send exit-DFU.
     */
    private class State1_READY extends State {

        @Override
        Integer handleEvent(Event event, Object[] args) {
            switch (event) {
                case user_cancel:
                    ignore(event);
                    return null;
                case download_progress:
                case download_complete:
                case download_failed:
                    error(event);
                    return null;
                case device_connected:
                    ignore(event);
                    return null;
                case device_disconnected:
                    ignore(event);
                    return null;
                case timer_tick:
                    error(event);
                    return null;
                case command_response_received:
                    error(event);
                    return null;
                case dfu_characteristics_received:
                    if (!mIsDfuRecoveryMode) {
                        error(event);
                        sendExitDfu();
                    } else {
                        L.v("handleEvent", event, "recovery mode, ignore");
                    }
                    return null;
                case user_upgrade:
                    // The battery is checked before anything is downloaded or sent. A refusal
                    // passes through READY so the observer is told and lastResult is set, and 19
                    // is returned.
                    ProductType productType = getFcpObserver().getProductType();

                    if (!isSufficientBattery(productType)) {
                        L.w("upgradeFirmware insufficient battery", productType);
                        setState(new State1_READY(Result.INSUFFICIENT_BATTERY, stateData));
                        return 19;
                    }

                    FirmwareVersion version = (FirmwareVersion) args[0];

                    File file = version.getDownloadFile(mContext, FirmwareVersion.FirmwareFileType.BIN);

                    // A file already on disk is used without a download, and the download is
                    // reported as 100 percent at once.
                    if (file.isFile()) {
                        // Firmware file already downloaded
                        FlashHelper flashHelper = readFirmwareData(file);
                        if (flashHelper == null) {
                            L.e("failed to read bytes from", file);
                            setState(new State1_READY(Result.FW_FILE_ERROR, stateData));
                            return 18;
                        } else {
                            stateData.flashHelper = flashHelper;
                            notifyFirmwareDownloadProgressChanged(100, true);
                            notifyFirmwareFlashProgressChanged(0, false);

                            // Recovery mode skips go-to-DFU and restart: start-DFU and the image
                            // size are sent immediately and response type 20 is awaited. Otherwise
                            // the go-to-DFU request is sent and type 32 is awaited.
                            if (mIsDfuRecoveryMode) {
                                long imageSize;
                                synchronized (ML) {
                                    imageSize = stateData.flashHelper.data.length;
                                }
                                sendStartDFU();
                                sendImageSize(imageSize, 0, 0);
                                setState(new State7_WAIT_COMMAND_RSP(20, stateData));
                            } else {
                                sendGoToDfuModeRequest();
                                setState(new State7_WAIT_COMMAND_RSP(32, stateData));
                            }
                            return 0;
                        }
                    } else {
                        // We need to download the firmware file first
                        String url = version.getDownloadUrl(FirmwareVersion.FirmwareFileType.BIN);
                        Result startDownloadResult = startDownload(url, file, stateData);

                        if (startDownloadResult.success()) {
                            setState(new State2_DOWNLOADING(stateData));
                        } else {
                            L.e("startDownload FAILED", startDownloadResult);
                            setState(new State1_READY(startDownloadResult, stateData));
                        }
                        
                        // Returns 0 when the download began, otherwise the start failure's code.
                        return startDownloadResult.asFirmwareUpgradeResult();
                    }
                default:
                    Log.assert_("Unexpected enum constant " + event);
                    return null;
            }
        }

        /**
         * Initial idle state; it stops the poller that the base constructor just restarted.
         */
        State1_READY(StateData stateData) {
            super(stateData, "READY");
            mPoller.stop();
        }

        /**
         * Ends an attempt. It records the result, gives the new state a fresh StateData, cancels
         * any stored download, and reports completion or failure. Outside recovery mode the
         * DFU-characteristics flag is cleared, so the next attempt must see the characteristics
         * again.
         */
        State1_READY(Result result, StateData stateData) {
            super(new StateData(), "READY");
            L.ie(result.success(), "goto READY", result);

            synchronized (ML) {
                ML.lastResult = result.asFirmwareUpgradeResult();
                
                if (!mIsDfuRecoveryMode) {
                    ML.dfuCharsRcvd = false;
                }
            }

            // Uses the previous stateData rather than this state's new one, because only the
            // previous one can hold the running download.
            if (stateData.downloader != null) {
                stateData.downloader.cancel();
            }

            L.i("goto READY dfuMisses=", stateData.dfuMisses);
            mPoller.stop();

            if (result.success()) {
                notifyFirmwareFlashProgressChanged(100, true);
            } else {
                notifyFirmwareUpgradeFailed(result.asFirmwareUpgradeResult());
            }
        }

        @Override
        int getFirmwareDownloadProgress() {
            return -1;
        }

        @Override
        int getFirmwareFlashProgress() {
            return -1;
        }

        @Override
        public boolean isFirmwareUpgradeInProgress() {
            return false;
        }
    }

    /**
     * Waits for the download. Progress is forwarded only when the percentage changes.
     */
    private class State2_DOWNLOADING extends State {

        private int progressPercent = 0;

        @Override
        Integer handleEvent(Event event, Object[] args) {
            switch (event) {
                case user_cancel:
                    setState(new State1_READY(Result.CANCEL_DOWNLOADING, stateData));
                    return null;
                case download_progress:
                    Integer percent = (Integer) args[0];
                    if (percent != progressPercent) {
                        progressPercent = percent;
                        notifyFirmwareDownloadProgressChanged(percent, false);
                    }
                    return null;
                // Follows the same continuation as READY's path for a file already on disk: read
                // and split the file, report download done and flash at 0, then begin DFU
                // according to the mode.
                case download_complete:
                    File file = (File) args[0];
                    FlashHelper flashHelper = readFirmwareData(file);
                    if (flashHelper == null) {
                        L.e("failed to read bytes from", file);
                        setState(new State1_READY(Result.FW_FILE_ERROR, stateData));
                    } else {
                        // Cleared so that a later READY does not cancel a download that has
                        // already finished.
                        stateData.downloader = null;
                        stateData.flashHelper = flashHelper;
                        notifyFirmwareDownloadProgressChanged(100, true);
                        notifyFirmwareFlashProgressChanged(0, false);

                        if (mIsDfuRecoveryMode) {
                            long imageSize;
                            synchronized (ML) {
                                imageSize = stateData.flashHelper.data.length;
                            }
                            sendStartDFU();
                            sendImageSize(imageSize, 0, 0);
                            setState(new State7_WAIT_COMMAND_RSP(20, stateData));
                        } else {
                            sendGoToDfuModeRequest();
                            setState(new State7_WAIT_COMMAND_RSP(32, stateData));
                        }
                    }
                    return null;
                case download_failed:
                    Result result = (Result) args[0];
                    notifyFirmwareUpgradeFailed(result.asFirmwareUpgradeResult());
                    setState(new State1_READY(result, stateData));
                    return null;
                case device_disconnected:
                    setState(new State1_READY(Result.DISCON_DOWNLOADING, stateData));
                    return null;
                case device_connected:
                    error(event);
                    return null;
                case command_response_received:
                    error(event);
                    return null;
                case dfu_characteristics_received:
                    error(event);
                    sendExitDfu();
                    return null;
                case user_upgrade:
                    // A new upgrade request is refused with 16 while an attempt is running; every
                    // busy state does the same.
                    return 16;
                case timer_tick:
                    // Logs on every fifth count while waiting; this state checks no timeout.
                    long pollCount1 = mPoller.getPollCountSec();
                    if ((pollCount1 % 5) == 0) {
                        L.i("Still DOWNLOADING...");
                    }
                    return null;
                default:
                    Log.assert_("Unexpected enum constant " + event);
                    return null;
            }
        }

        @Override
        int getFirmwareDownloadProgress() {
            return progressPercent;
        }

        @Override
        int getFirmwareFlashProgress() {
            return -1;
        }

        State2_DOWNLOADING(StateData stateData) {
            super(stateData, "DOWNLOADING");
        }
    }

    /**
     * Entered after the device accepts the go-to-DFU request. It reboots the device and waits for
     * the link to drop, which leads to WAIT_DFU_CHARS.
     */
    private class State3_RESTARTING extends State {

        @Override
        Integer handleEvent(Event event, Object[] args) {
            switch (event) {
                // Cancelling sends another reboot and ends the attempt with CANCEL_RESTARTING,
                // without passing through RECOVERING.
                case user_cancel:
                    sendRebootRequest();
                    setState(new State1_READY(Result.CANCEL_RESTARTING, stateData));
                    return  null;
                case download_progress:
                case download_complete:
                case download_failed:
                    error(event);
                    return null;
                case device_connected:
                    ignore(event);
                    return null;
                case device_disconnected:
                    setState(new State4_WAIT_DFU_CHARS(stateData));
                    return null;
                case timer_tick:
                    // Counts are matched exactly. At 20 the BLE device is interrupted to force the
                    // disconnect, at 60 the attempt recovers with DFU_MODE_FAILED, and other
                    // multiples of 5 only log.
                    long pollCount = mPoller.getPollCountSec();
                    if (pollCount == 60) {
                        L.e("TIMEOUT, recovering");
                        setState(new State6_RECOVERING(Result.DFU_MODE_FAILED, stateData));
                    } else if (pollCount == 20) {
                        L.e("TIMEOUT waiting for disconnect, interrupt", pollCount);
                        getObserver().getBtleDevice().interrupt("FWU RESTART TIMEOUT");
                    } else if ((pollCount % 5) == 0) {
                        L.v("still waiting for disconnect");
                    }
                    return null;
                case command_response_received:
                    error(event);
                    return null;
                case dfu_characteristics_received:
                    error(event);
                    return null;
                case user_upgrade:
                    return 16;
                default:
                    Log.assert_("Unexpected enum constant " + event);
                    return null;
            }
        }

        @Override
        int getFirmwareDownloadProgress() {
            return 100;
        }

        @Override
        int getFirmwareFlashProgress() {
            return 0;
        }

        /**
         * Flags the coming characteristic change on the BLE device before it requests the reboot.
         */
        State3_RESTARTING(StateData stateData) {
            super(stateData, "RESTARTING");

            L.i("State3_RESTARTING setCharChangeImminent");
            getObserver().getBtleDevice().setCharChangeImminent("FWU STARTING");

            L.i("State3_RESTARTING sendRebootRequest");
            sendRebootRequest();
        }
    }

    /**
     * Waits after the restart for the DFU characteristics to be reported and for the device to
     * reconnect. The flag set by the first event is read when the second arrives.
     */
    private class State4_WAIT_DFU_CHARS extends State {

        @Override
        Integer handleEvent(Event event, Object[] args) {
            switch (event) {
                case user_cancel:
                    setState(new State6_RECOVERING(Result.CANCEL_WAITING_DFU, stateData));
                    return null;
                case download_progress:
                case download_complete:
                case download_failed:
                    error(event);
                    return null;
                case device_connected:
                    boolean dfuCharsRcvd;
                    long imageSize;

                    // flashHelper is set here because this state is reached only through
                    // go-to-DFU, which is sent after the file was read successfully.
                    synchronized (ML) {
                        dfuCharsRcvd = ML.dfuCharsRcvd;
                        imageSize = stateData.flashHelper.data.length;
                    }

                    L.ie(dfuCharsRcvd, "dfuCharsDelivered", dfuCharsRcvd);
                    
                    if (dfuCharsRcvd) {
                        // The DFU characteristics were delivered, so the device is in DFU mode
                        sendStartDFU();
                        sendImageSize(imageSize, 0, 0);
                        
                        setState(new State7_WAIT_COMMAND_RSP(20, stateData));
                    } else {
                        // Not in DFU mode yet, ask again up to a limited number of times
                        stateData.dfuMisses++;
                        // Example: misses 1 through 5 resend go-to-DFU and await response 32
                        // again, while the sixth ends in READY with DFU_MODE_FAILED without a
                        // recovery step.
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
                case device_disconnected:
                    ignore(event);
                    return null;
                case command_response_received:
                    error(event);
                    return null;
                case dfu_characteristics_received:
                    // Only records the flag. This event must arrive before device_connected, or
                    // the reconnect counts as a miss.
                    synchronized (ML) {
                        ML.dfuCharsRcvd = true;
                    }
                    L.i("handleEvent", event, "wait for device_connected");
                    return null;
                case user_upgrade:
                    return 16;
                case timer_tick:
                    long pollCount = mPoller.getPollCountSec();
                    if ((pollCount % 5) == 0) {
                        L.i("Still waiting...");
                    }
                    // Uses >= so that a skipped count still times out; the timeout recovers with
                    // DFU_MODE_TIMEOUT.
                    if (pollCount >= WAIT_DFU_CHAR_TIMEOUT_SEC) {
                        L.e("TIMEOUT");
                        setState(new State6_RECOVERING(Result.DFU_MODE_TIMEOUT, stateData));
                    }
                    return null;
                default:
                    Log.assert_("Unexpected enum constant " + event);
                    return null;
            }
        }

        @Override
        int getFirmwareDownloadProgress() {
            return 100;
        }

        @Override
        int getFirmwareFlashProgress() {
            return 0;
        }

        State4_WAIT_DFU_CHARS(StateData stateData) {
            super(stateData, "WAIT_DFU_CHARS");
            // Only the non-recovery path reaches this state, so the assert reports any entry in
            // recovery mode.
            if (mIsDfuRecoveryMode) {
                Log.assert_("Unexpected wait wahoo char state");
            }
        }
    }

    /**
     * Uploads the image one chunk per tick, then hands over to waiting for the receive-image
     * response.
     */
    private class State5_FLASHING extends State {

        @Override
        Integer handleEvent(Event event, Object[] args) {
            switch (event) {
                case user_cancel:
                    setState(new State6_RECOVERING(Result.CANCEL_FLASHING, stateData));
                    return null;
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
                case command_response_received:
                    Packet packet = (Packet) args[0];
                    // A response here is either an early failure, which recovers, or unexpected;
                    // the successful type 18 response is expected only after the last chunk, in
                    // WAIT_COMMAND_RSP.
                    switch (packet.getPacketType()) {
                        case 18:
                            if (!((DFU4CPR_RecieveFirmwareImagePacket)packet).successfull()) {
                                L.e("recieveFirmwareImage failed");
                                setState(new State6_RECOVERING(Result.CMD_RECFWIMG_FAILED_FLASH, stateData));
                            } else {
                                error(packet);
                            }
                            break;
                        case 20:
                            if (!((DFU4CPR_StartDfuPacket)packet).successfull()) {
                                L.e("startDfuPacket failed");
                                setState(new State6_RECOVERING(Result.CMD_STARTDFU_FAILED_FLASH, stateData));
                            } else {
                                error(packet);
                            }
                            break;
                        default:
                            error(packet);
                            break;
                    }
                    return null;
                case dfu_characteristics_received:
                    error(event);
                    return null;
                case user_upgrade:
                    return 16;
                case timer_tick:
                    FlashHelper flashHelper = stateData.flashHelper;

                    if (flashHelper == null) {
                        L.e("handleEvent", event, "no flashHelper");
                        return null;
                    }

                    // At most one data write is kept in the BLE queue: a tick is skipped while a
                    // tag-109 write is pending, so the fast poll rate cannot flood the queue.
                    if (getObserver().getBtleDevice().isPacketTypeQueued(109)) {
                        L.v("handleEvent wait for DFU_DataPacket send");
                        return null;
                    }

                    // Example with 45 bytes: ticks send bytes 0 to 19, 20 to 39, then 40 to 44.
                    // Progress becomes 20*100/45 = 44, then 88, then 100, and is notified only
                    // when it changes.
                    if (flashHelper.bytesRemaining > 0) {
                        int transferSize = DFU_MAX_PACKET_SIZE;

                        if (flashHelper.bytesRemaining <= DFU_MAX_PACKET_SIZE) {
                            transferSize = flashHelper.bytesRemaining;
                        }

                        byte[] buffer = Arrays.copyOfRange(flashHelper.data, flashHelper.bytesSent, flashHelper.bytesSent + transferSize);

                        flashHelper.bytesSent += transferSize;
                        flashHelper.bytesRemaining -= transferSize;

                        sendDfuDataPacket(buffer);

                        int newProgressPercent = flashHelper.bytesSent * 100 / flashHelper.data.length;
                        if (newProgressPercent != progressPercent) {
                            progressPercent = newProgressPercent;
                            notifyFirmwareFlashProgressChanged(newProgressPercent, false);
                        }
                    }
                    // All data sent, wait for the receive firmware image response
                    if (flashHelper.bytesRemaining == 0) {
                        // The switch to waiting for type 18 happens on the same tick that sent the
                        // final chunk, even if that write is still queued.
                        setState(new State7_WAIT_COMMAND_RSP(18, stateData));
                    }
                    return null;
                default:
                    Log.assert_("Unexpected enum constant " + event);
                    return null;
            }
        }

        @Override
        int getFirmwareDownloadProgress() {
            return 100;
        }

        @Override
        public int getFirmwareFlashProgress() {
            return progressPercent;
        }

        private int progressPercent = 0;

        State5_FLASHING(StateData stateData) {
            super(stateData, "FLASHING");
            L.i("setPollTimeMs", FLASH_POLL_PERIOD_MS);
            // Replaces the normal period set by the base constructor with the fast flash period.
            mPoller.setPollTimeMs(FLASH_POLL_PERIOD_MS);
        }
    }

    /**
     * Ends an attempt by activating the image or leaving DFU. It then waits for a connect or
     * disconnect, or a count of 60, before returning to READY with the stored result.
     */
    private class State6_RECOVERING extends State {

        @Override
        Integer handleEvent(Event event, Object[] args) {
            switch (event) {
                // Cancelling is ignored here because the attempt is already ending.
                case user_cancel:
                    ignore(event);
                    return null;
                case download_progress:
                case download_complete:
                case download_failed:
                    error(event);
                    return null;
                case device_connected:
                    setState(new State1_READY(upgradeResult, stateData));
                    return null;
                case command_response_received:
                    error(event);
                    return null;
                case dfu_characteristics_received:
                    error(event);
                    sendExitDfu();
                    return null;
                case device_disconnected:
                    setState(new State1_READY(upgradeResult, stateData));
                    return null;
                case timer_tick:
                    long pollCount = mPoller.getPollCountSec();
                    // Follows the same exact-count timeline as RESTARTING, with an interrupt at 20
                    // and a stop at 60, but here stopping goes straight to READY with the stored
                    // result.
                    if (pollCount == 60) {
                        L.e("TIMEOUT, recovering");
                        setState(new State1_READY(upgradeResult, stateData));
                    } else if (pollCount == 20) {
                        L.e("TIMEOUT waiting for disconnect, interrupt", pollCount);
                        getObserver().getBtleDevice().interrupt("FWU RECOVERY TIMEOUT");
                    } else if ((pollCount % 5) == 0) {
                        L.v("still waiting for disconnect");
                    }
                    return null;
                case user_upgrade:
                    return 16;
                default:
                    Log.assert_("Unexpected enum constant " + event);
                    return null;
            }
        }

        @Override
        int getFirmwareDownloadProgress() {
            return 100;
        }

        @Override
        int getFirmwareFlashProgress() {
            return 100;
        }

        final Result upgradeResult;

        State6_RECOVERING(Result upgradeResult, StateData stateData) {
            super(stateData, "RECOVERING-" + upgradeResult);
            this.upgradeResult = upgradeResult;

            L.i("State6_RECOVERING setCharChangeImminent");
            getObserver().getBtleDevice().setCharChangeImminent("FWU COMPLETE");

            // On success the new image is activated and the device reset. On failure, the device
            // is told to exit DFU if its DFU characteristics were seen, and is rebooted otherwise.
            if (upgradeResult.success()) {
                L.i("State6_RECOVERING", upgradeResult, "sendActivateAndReset");
                sendActivateAndReset();
            } else {
                boolean dfuCharsRcvd;
                synchronized (ML) {
                    dfuCharsRcvd = ML.dfuCharsRcvd;
                }
                if (dfuCharsRcvd) {
                    L.w("State6_RECOVERING", upgradeResult, "DFU chars rcvd, sendExitDfu");
                    sendExitDfu();
                } else {
                    L.w("State6_RECOVERING", upgradeResult, "no DFU chars, sendRebootRequest");
                    sendRebootRequest();
                }
            }
        }
    }

    /**
     * Waits for the response type held in expectedCommandResponse and drives the command sequence:
     * 32 for go-to-DFU, 20 for start-DFU, internal 17 as a pause after the init record, 16 for
     * init parameters, 18 for receive-image and 21 for validate.
     */
    private class State7_WAIT_COMMAND_RSP extends State {

        @Override
        Integer handleEvent(Event event, Object[] args) {
            switch (event) {
                case user_cancel:
                    // Cancelling while a listed response is awaited goes through RECOVERING, so
                    // the device is reset, rebooted or taken out of DFU.
                    switch (expectedCommandResponse) {
                        case 32:
                        case 20:
                        case 16:
                        case 18:
                        case 19:
                        case 21:
                            setState(new State6_RECOVERING(Result.CANCEL_WAITING_RSP, stateData));
                            break;
                        default:
                            Log.assert_("Unexpected command response");
                            break;
                    }
                    return null;
                case download_progress:
                case download_complete:
                case download_failed:
                    error(event);
                    return null;
                case device_connected:
                    error(event);
                    return null;
                case device_disconnected:
                    // A disconnect ends the attempt directly in READY with DISCON_WAITING_RSP,
                    // skipping RECOVERING.
                    switch (expectedCommandResponse) {
                        case 32:
                        case 20:
                        case 16:
                        case 18:
                        case 19:
                        case 21:
                            setState(new State1_READY(Result.DISCON_WAITING_RSP, stateData));
                            break;
                        default:
                            Log.assert_("Unexpected command response");
                            break;
                    }
                    return null;
                case timer_tick:
                    long pollCount = mPoller.getPollCountSec();
                    
                    // Intermediate state after the init packet was sent: end the init params on an even second
                    if (expectedCommandResponse == 17) {
                        L.i("Waiting in intermediate state");
                        // After the end-init request goes out, response type 16 is awaited; the
                        // InitDfuParams response is that type.
                        if ((pollCount % 2) == 0) {
                            L.i("Transitioned from intermediate state");
                            sendEndInitDfuParams();
                            setState(new State7_WAIT_COMMAND_RSP(16, stateData));
                        }
                    }

                    if ((pollCount % 5) == 0) {
                        L.i("Still WAIT_COMMAND_RSP", expectedCommandResponse, "...");
                        // While type 18 is awaited, the receive-image request is resent on every
                        // fifth count until the response arrives or the timeout hits.
                        if (expectedCommandResponse == 18) {
                            sendReceiveFirmwareImage();
                        }
                    }

                    // This is the point at which you must totally give up on the upgrade and abort
                    if (pollCount >= WAIT_COMMAND_RSP_TIMEOUT_SEC) {
                        L.e("TIMEOUT");
                        // Each awaited type maps to its own timeout result. Recovery mode never
                        // awaits 32, so the assert covers that case.
                        switch (expectedCommandResponse) {
                            case 32:
                                if (mIsDfuRecoveryMode) {
                                    Log.assert_("FCPR not valid in single bank");
                                } else {
                                    setState(new State6_RECOVERING(Result.CMD_GOTODFU_TIMEOUT, stateData));
                                }
                                break;
                            case 20:
                                setState(new State6_RECOVERING(Result.CMD_STARTDFU_TIMEOUT, stateData));
                                break;
                            case 16:
                                setState(new State6_RECOVERING(Result.CMD_INITDFU_TIMEOUT, stateData));
                                break;
                            case 18:
                                setState(new State6_RECOVERING(Result.CMD_RECFWIMG_TIMEOUT, stateData));
                                break;
                            case 19:
                                setState(new State6_RECOVERING(Result.CMD_REPORTSIZE_TIMEOUT, stateData));
                                break;
                            case 21:
                                setState(new State6_RECOVERING(Result.CMD_VALIDATE_TIMEOUT, stateData));
                                break;
                            default:
                                Log.assert_("Unexpected command response");
                                break;
                        }
                    }
                    return null;
                case user_upgrade:
                    return 16;
                case command_response_received:
                    Packet packet = (Packet) args[0];
                    // Only a packet of the awaited type advances the sequence; other packets are
                    // logged and the wait continues.
                    if (packet.isType(expectedCommandResponse)) {
                        switch (expectedCommandResponse) {
                            case 32:
                                if (((FCPR_GoToDfuModePacket) packet).successfull()) {
                                    setState(new State3_RESTARTING(stateData));
                                } else {
                                    setState(new State1_READY(Result.CMD_GOTODFU_FAILED, stateData));
                                }
                                break;
                            case 20:
                                if (((DFU4CPR_StartDfuPacket) packet).successfull()) {
                                    // Start-DFU was accepted. This opens the init-parameter
                                    // exchange and sends a 14-byte init record on the data
                                    // characteristic: two 0xFF bytes, initPayloadPacketType,
                                    // initPacketVersion, hardwareRevision, applicationNumber and
                                    // the two CRC bytes from the file trailer, in that order.
                                    sendStartInitDfuParams();

                                    byte[] initPayloadPacketType = new byte[]{(byte)0xFF, (byte)0xFF};
                                    byte[] initPacketVersion = new byte[]{(byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF};
                                    byte[] hardwareRevision = new byte[]{0x01, 0x00};
                                    byte[] applicationNumber = new byte[]{(byte)0xFE, (byte)0xFF};
                                    byte[] crc16 = stateData.flashHelper.crc;
                                    ByteArrayOutputStream outputstream = new ByteArrayOutputStream();

                                    // ByteArrayOutputStream does not throw here; the catches only
                                    // satisfy the IOException that OutputStream.write(byte[])
                                    // declares.
                                    try {
                                        outputstream.write(new byte[]{(byte)0xff, (byte)0xff});
                                    } catch (IOException e1) {
                                    }

                                    try {
                                        outputstream.write(initPayloadPacketType);
                                    } catch (IOException e2) {
                                    }

                                    try {
                                        outputstream.write(initPacketVersion);
                                    } catch (IOException e3) {
                                    }

                                    try {
                                        outputstream.write(hardwareRevision);
                                    } catch (IOException e4) {
                                    }

                                    try {
                                        outputstream.write(applicationNumber);
                                    } catch (IOException e5) {
                                    }

                                    try {
                                        outputstream.write(crc16);
                                    } catch (IOException e6) {
                                    }

                                    byte[] initData =  outputstream.toByteArray();

                                    sendDfuDataPacket(initData);

                                    // The internal 17 state only delays the end-init request to a
                                    // later tick (see the timer case) before type 16 is awaited.
                                    setState(new State7_WAIT_COMMAND_RSP(17, stateData));
                                } else {
                                    L.e("startDfuPacket failed");
                                    setState(new State6_RECOVERING(Result.CMD_STARTDFU_FAILED, stateData));
                                }
                                break;
                            case 16:
                                if (((DFU4CPR_InitDfuParamsPacket) packet).successfull()) {
                                    // Init parameters were accepted: ask the device to receive the
                                    // image, then start streaming in FLASHING.
                                    sendReceiveFirmwareImage();
                                    setState(new State5_FLASHING(stateData));
                                } else {
                                    L.e("initDfuParamsPacket failed");
                                    setState(new State6_RECOVERING(Result.CMD_INITDFU_FAILED, stateData));
                                }
                                break;
                            case 18:
                                if (((DFU4CPR_RecieveFirmwareImagePacket) packet).successfull()) {
                                    L.i("receiveFirmwarePacket OK");
                                    sendValidateFirmware();
                                    setState(new State7_WAIT_COMMAND_RSP(21, stateData));
                                } else {
                                    L.e("receiveFirmwarePacket failed");
                                    setState(new State6_RECOVERING(Result.CMD_RECFWIMG_FAILED, stateData));
                                }
                                break;
                            case 19:
                                // A size report is logged as unexpected and the state does not
                                // change, so the wait continues until the timeout.
                                DFU4CPR_ReportReceivedSizePacket reportReceivedSizePacket = (DFU4CPR_ReportReceivedSizePacket) packet;
                                L.e("Unexpected", reportReceivedSizePacket);
                                break;
                            case 21:
                                DFU4CPR_ValidateFirmwarePacket validateFirmwarePacket = (DFU4CPR_ValidateFirmwarePacket) packet;

                                // Validation decides the outcome. Success recovers with SUCCESS,
                                // which activates the image; a CRC error response gets its own
                                // result, and any other failure gives CMD_VALIDATE_FAILED.
                                if (validateFirmwarePacket.successfull()) {
                                    setState(new State6_RECOVERING(Result.SUCCESS, stateData));
                                } else {
                                    L.e(validateFirmwarePacket);

                                    if (validateFirmwarePacket.getRspCode() == DFU4CPR_Packet.DFU4CPR_RspCode.CRC_ERROR) {
                                        setState(new State6_RECOVERING(Result.CMD_VALIDATE_CRC_FAILED, stateData));
                                    } else {
                                        setState(new State6_RECOVERING(Result.CMD_VALIDATE_FAILED, stateData));
                                    }
                                }
                                break;
                            default:
                                Log.assert_("Unexpected command response");
                                break;
                        }
                    } else {
                        error(packet);
                    }
                    return null;
                case dfu_characteristics_received:
                    error(event);
                    return null;
                default:
                    Log.assert_("Unexpected enum constant " + event);
                    return null;
            }
        }

        @Override
        int getFirmwareDownloadProgress() {
            return 100;
        }

        @Override
        int getFirmwareFlashProgress() {
            return 0;
        }

        private final int expectedCommandResponse;

        /**
         * The awaited type becomes part of the state's log name, for example WAIT_COMMAND_RSP-20.
         */
        public State7_WAIT_COMMAND_RSP(int expectedCommandResponse, StateData stateData) {
            super(stateData, "WAIT_COMMAND_RSP-" + expectedCommandResponse);
            this.expectedCommandResponse = expectedCommandResponse;
        }
    }
}
