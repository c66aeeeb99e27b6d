/*
 * Drives the RFLKT display over two control points. A configuration is serialized to UTF-8 JSON
 * and written to 57351 as a chain: each device response handled in processPacket triggers the next
 * write. Element values and visibility travel on the same point one at a time through a keyed
 * queue, which is held back while a transfer runs. Page, backlight and similar settings are single
 * writes to 57350 whose local copies change only when the write succeeds. All shared state sits in
 * the MustLock instance, and listeners are called directly on the thread running the step.
 */
package com.ralrevio.connector.conn.characteristics;

import android.content.Context;

import com.ralrevio.common.display.DisplayConfiguration;
import com.ralrevio.common.display.DisplayPage;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.Rflkt;
import com.ralrevio.connector.conn.devices.btle.BTLEQueueResult;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.dcp.DCP_Packet.DCP_OpCode;
import com.ralrevio.connector.packets.dtcp.DTCP_Packet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.zip.CRC32;

/**
 * The RFLKT display. Its configuration (pages and elements, as JSON) is transferred on the data
 * transfer control point (57351): an init request with the length and CRC of the data, the data
 * in numbered chunks, each answered before the next, and an end request. Element values are sent
 * there too, as element updates, one at a time; values set while another is under way wait in a
 * queue where a newer value replaces an older one for the same key. Page, backlight and other
 * display settings go to the display control point (57350).
 */
public class RFLKT_Helper extends ControlPointHelper implements Rflkt {

    private static final String TAG = "RFLKT_Helper";

    /**
     * The characteristic type given to the superclass, and the target of every display setting
     * write.
     */
    static final int DISPLAY_CONTROL_POINT = 57350;

    static final int DATA_TRANSFER_CONTROL_POINT = 57351;

    /** Data transfer control point requests. */
    static final int DTCP_INIT_DATA_TRANSFER = 0x02;
    /**
     * Each of these op codes is the first byte of a request. A response names it back through
     * getRequestOpCode, which selects the next step in processPacket.
     */
    static final int DTCP_DATA = 0x03;
    static final int DTCP_END_TRANSFER = 0x04;
    static final int DTCP_ELEMENT_UPDATE = 0x05;

    /** Element update flags. */
    static final int ELEMENT_VALUE = 0;
    /**
     * The second byte of an element update. It is also appended to the queue key, so a value and a
     * visibility change for the same element queue separately.
     */
    static final int ELEMENT_VISIBILITY = 1;

    private final CopyOnWriteArraySet<Rflkt.Listener> mListeners = new CopyOnWriteArraySet<>();

    /**
     * Every field is read and written only inside synchronized (ML).
     */
    private static class MustLock {
        /**
         * The last configuration the device confirmed. Element updates and page indices refer to
         * it, and it stays through failed or new loads.
         */
        DisplayConfiguration loadedConfiguration;
        /**
         * Non-null exactly while a transfer runs. It blocks a second load and holds element
         * updates back.
         */
        DisplayConfiguration loadingConfiguration;
        byte[] loadingData;
        /**
         * The number of bytes already put into data requests. It is also the start of the next
         * chunk.
         */
        int loadingOffset;
        int loadProgressPercent;
        LoadConfigResult lastLoadConfigResult;
        /**
         * Insertion order gives send order. queueUpdate removes a key before putting it, so a
         * changed value moves to the end instead of keeping its old place.
         */
        final LinkedHashMap<String, byte[]> updateQueue = new LinkedHashMap<>();
        /**
         * True from a successful element update write until its response. It keeps at most one
         * update outstanding.
         */
        boolean updateInFlight;
        int pageIndex;
        /**
         * Indices into the visible page list. They are kept only here, for stepping past pages,
         * and are never sent to the display.
         */
        final Set<Integer> hiddenPages = new HashSet<>();
        /**
         * -1 means no backlight value has been sent successfully yet.
         */
        int backlightPercent = -1;
    }

    private final MustLock ML = new MustLock();

    /**
     * @param context not needed: the configuration comes from the caller
     */
    public RFLKT_Helper(ControlPointHelper.Observer observer, Context context) {
        super(observer, DISPLAY_CONTROL_POINT);
    }

    @Override
    protected void onDeviceConnected() {
        registerCapability(Capability.CapabilityType.Rflkt);
    }

    @Override
    protected void onDeviceNotConnected() {
        // A lost connection fails any running transfer and clears the in-flight flag. Queued
        // element updates are kept; they wait until connected again and something calls
        // sendNextUpdate.
        final boolean wasLoading;
        synchronized (ML) {
            wasLoading = ML.loadingConfiguration != null;
            ML.loadingConfiguration = null;
            ML.loadingData = null;
            ML.updateInFlight = false;
            if (wasLoading) {
                ML.lastLoadConfigResult = LoadConfigResult.CONNECTION_ERROR;
            }
        }
        if (wasLoading) {
            notifyLoadFailed(LoadConfigResult.CONNECTION_ERROR);
        }
    }

    /**
     * Drops the element values not sent yet.
     */
    public void clearUpdateQueue() {
        synchronized (ML) {
            Log.v(TAG, "clearUpdateQueue", ML.updateQueue.size());
            ML.updateQueue.clear();
        }
    }

    //
    // Configuration transfer
    //

    @Override
    public LoadConfigResult loadConfig(DisplayConfiguration displayConfiguration) {
        if (!isConnected()) {
            return LoadConfigResult.CONNECTION_ERROR;
        }
        final byte[] data;
        try {
            // Serialization problems end here with CONFIG_ERROR, before any state changes, so a
            // running transfer is not disturbed.
            data = displayConfiguration.toJson().toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.e(TAG, "loadConfig invalid configuration", e);
            return LoadConfigResult.CONFIG_ERROR;
        }
        synchronized (ML) {
            // The check and the claim happen under one lock, so of two concurrent loads exactly
            // one proceeds.
            if (ML.loadingConfiguration != null) {
                return LoadConfigResult.LOAD_ALREADY_IN_PROGRESS;
            }
            ML.loadingConfiguration = displayConfiguration;
            ML.loadingData = data;
            ML.loadingOffset = 0;
            ML.loadProgressPercent = 0;
        }

        final CRC32 crc = new CRC32();
        crc.update(data);
        // The request is 9 bytes: the op code, then the data length and the CRC32 as little-endian
        // 32-bit ints. For example, 1000 bytes give E8 03 00 00. The cast keeps the CRC's low 32
        // bits, which hold the whole value.
        final byte[] init = ByteBuffer.allocate(9).order(ByteOrder.LITTLE_ENDIAN)
                .put((byte) DTCP_INIT_DATA_TRANSFER).putInt(data.length).putInt((int) crc.getValue()).array();
        if (!executeWriteCommand(DATA_TRANSFER_CONTROL_POINT, init, 85).success()) {
            return failLoad(LoadConfigResult.BUSY);
        }
        Log.i(TAG, "loadConfig", displayConfiguration.getName(), data.length, "bytes");
        // SUCCESS means the init request was queued. The outcome arrives later through
        // onLoadProgressChanged, onLoadComplete or onLoadFailed.
        return LoadConfigResult.SUCCESS;
    }

    /**
     * Ends a transfer. loadedConfiguration is left alone, so the display keeps using the previous
     * configuration.
     */
    private LoadConfigResult failLoad(LoadConfigResult result) {
        synchronized (ML) {
            ML.loadingConfiguration = null;
            ML.loadingData = null;
            ML.lastLoadConfigResult = result;
        }
        notifyLoadFailed(result);
        return result;
    }

    /**
     * Sends the next chunk, or the end request once all data went.
     */
    private void sendNextChunk() {
        final byte[] request;
        final int packetType;
        final int progress;
        synchronized (ML) {
            if (ML.loadingData == null) {
                return;
            }
            // A null loadingData means no transfer is running, so a late or stray response sends
            // nothing.
            final int remaining = ML.loadingData.length - ML.loadingOffset;
            if (remaining <= 0) {
                request = new byte[]{(byte) DTCP_END_TRANSFER};
                packetType = 86;
            } else {
                // Three bytes of each write go to the op code and the 16-bit sequence. With a
                // maximum packet size of 20, 40 bytes go as 17, 17 and 6 bytes with sequences 0, 1
                // and 2, then the end request. Math.max keeps the chunk at one byte or more, and
                // the divisor nonzero, when the size is 3 or less.
                final int chunk = Math.min(remaining, Math.max(1, getMaxPacketSize() - 3));
                // The sequence is derived from the offset. It counts chunks only while
                // getMaxPacketSize returns the same value for the whole transfer.
                final int sequence = ML.loadingOffset / Math.max(1, getMaxPacketSize() - 3);
                request = ByteBuffer.allocate(3 + chunk).order(ByteOrder.LITTLE_ENDIAN)
                        .put((byte) DTCP_DATA).putShort((short) sequence)
                        .put(ML.loadingData, ML.loadingOffset, chunk).array();
                ML.loadingOffset += chunk;
                packetType = 116;
            }
            // In the 40-byte example, progress reads 42, 85 and then 100. It reaches 100 when the
            // end request goes out, before the device confirms.
            ML.loadProgressPercent = ML.loadingOffset * 100 / Math.max(1, ML.loadingData.length);
            progress = ML.loadProgressPercent;
        }
        // A failed write is reported as CONNECTION_ERROR. A device that rejects a request is
        // reported as DEVICE_ERROR through processPacket.
        if (!executeWriteCommand(DATA_TRANSFER_CONTROL_POINT, request, packetType).success()) {
            failLoad(LoadConfigResult.CONNECTION_ERROR);
            return;
        }
        for (Rflkt.Listener listener : mListeners) {
            listener.onLoadProgressChanged(progress);
        }
    }

    private void onLoadComplete() {
        synchronized (ML) {
            ML.loadedConfiguration = ML.loadingConfiguration;
            ML.loadingConfiguration = null;
            ML.loadingData = null;
            ML.lastLoadConfigResult = LoadConfigResult.SUCCESS;
            ML.loadProgressPercent = 100;
            // Page index and hidden pages refer to the old configuration's pages, so both start
            // over with the new one.
            ML.pageIndex = 0;
            ML.hiddenPages.clear();
        }
        Log.i(TAG, "onLoadComplete");
        for (Rflkt.Listener listener : mListeners) {
            listener.onLoadComplete();
        }
        // Element updates queued during the transfer were held back by sendNextUpdate, so sending
        // resumes here.
        sendNextUpdate();
    }

    private void notifyLoadFailed(LoadConfigResult result) {
        Log.w(TAG, "notifyLoadFailed", result);
        for (Rflkt.Listener listener : mListeners) {
            listener.onLoadFailed(result);
        }
    }

    @Override
    public void processPacket(Packet packet) {
        if (!(packet instanceof DTCP_Packet.Rsp)) {
            return;
        }
        final DTCP_Packet.Rsp rsp = (DTCP_Packet.Rsp) packet;
        switch (rsp.getRequestOpCode()) {
            case DTCP_INIT_DATA_TRANSFER:
            case DTCP_DATA:
                // Both an accepted init and an accepted chunk lead to sendNextChunk. It picks the
                // next chunk or, once the offset reaches the end, the end request.
                if (rsp.success()) {
                    sendNextChunk();
                } else {
                    failLoad(LoadConfigResult.DEVICE_ERROR);
                }
                break;
            case DTCP_END_TRANSFER:
                if (rsp.success()) {
                    onLoadComplete();
                } else {
                    failLoad(LoadConfigResult.DEVICE_ERROR);
                }
                break;
            case DTCP_ELEMENT_UPDATE:
                synchronized (ML) {
                    // The flag is cleared on any response. A rejected update is only logged and is
                    // not resent, and the next queued one goes out.
                    ML.updateInFlight = false;
                }
                Log.ve(TAG, rsp.success(), "processPacket element update", rsp);
                sendNextUpdate();
                break;
            default:
                Log.w(TAG, "processPacket unexpected response", rsp);
                break;
        }
    }

    @Override
    public boolean isLoading() {
        synchronized (ML) {
            return ML.loadingConfiguration != null;
        }
    }

    @Override
    public int getLoadProgressPercent() {
        synchronized (ML) {
            return ML.loadProgressPercent;
        }
    }

    @Override
    public LoadConfigResult getLastLoadConfigResult() {
        synchronized (ML) {
            return ML.lastLoadConfigResult;
        }
    }

    @Override
    public DisplayConfiguration getDisplayConfiguration() {
        synchronized (ML) {
            return ML.loadedConfiguration;
        }
    }

    //
    // Element values
    //

    @Override
    public boolean setValue(String updateKey, String value) {
        // A null value is sent as an empty value, so the request ends right after the key.
        return queueUpdate(updateKey, ELEMENT_VALUE, (value != null) ? value.getBytes(StandardCharsets.UTF_8) : new byte[0]);
    }

    @Override
    public boolean setVisisble(String updateKey, boolean visible) {
        return queueUpdate(updateKey, ELEMENT_VISIBILITY, new byte[]{(byte) (visible ? 1 : 0)});
    }

    /**
     * Element update: op code, flag, key length, key, value.
     */
    private boolean queueUpdate(String updateKey, int flag, byte[] value) {
        final byte[] key = updateKey.getBytes(StandardCharsets.UTF_8);
        // For key "hr" with value "142", the request is 05 00 02 'h' 'r' '1' '4' '2', which is 8
        // bytes. The key length takes one byte.
        final byte[] request = ByteBuffer.allocate(3 + key.length + value.length)
                .put((byte) DTCP_ELEMENT_UPDATE).put((byte) flag).put((byte) key.length).put(key).put(value).array();
        synchronized (ML) {
            // Without a confirmed configuration, nothing is queued and false is returned. During a
            // reload, the previous configuration still counts.
            if (ML.loadedConfiguration == null) {
                return false;
            }
            ML.updateQueue.remove(updateKey + flag);
            ML.updateQueue.put(updateKey + flag, request);
        }
        sendNextUpdate();
        return true;
    }

    private void sendNextUpdate() {
        final byte[] request;
        synchronized (ML) {
            // Sending waits while an update is outstanding, while a transfer runs, when the queue
            // is empty and while disconnected.
            if (ML.updateInFlight || ML.loadingConfiguration != null || ML.updateQueue.isEmpty() || !isConnected()) {
                return;
            }
            final Map.Entry<String, byte[]> first = ML.updateQueue.entrySet().iterator().next();
            // The oldest entry is taken off the queue before the write.
            ML.updateQueue.remove(first.getKey());
            request = first.getValue();
            ML.updateInFlight = true;
        }
        final BTLEQueueResult result = executeWriteCommand(DATA_TRANSFER_CONTROL_POINT, request, 115);
        // A failed write clears the flag, but the request is already off the queue. That value
        // goes out only if it is set again, and the queue moves on only with the next queueUpdate
        // or response.
        if (!result.success()) {
            synchronized (ML) {
                ML.updateInFlight = false;
            }
        }
    }

    //
    // Pages and display settings
    //

    private List<DisplayPage> getVisiblePages() {
        synchronized (ML) {
            // Returns a copy, so callers can use the list outside the lock.
            return (ML.loadedConfiguration != null)
                    ? new ArrayList<>(ML.loadedConfiguration.getVisiblePages()) : new ArrayList<DisplayPage>();
        }
    }

    @Override
    public DisplayPage getPage() {
        final List<DisplayPage> pages = getVisiblePages();
        synchronized (ML) {
            // An index beyond the visible pages gives null rather than an exception.
            return (ML.pageIndex >= 0 && ML.pageIndex < pages.size()) ? pages.get(ML.pageIndex) : null;
        }
    }

    @Override
    public boolean setPageHiddenProperty(int pageIndex, boolean hidden) {
        if (pageIndex < 0 || pageIndex >= getVisiblePages().size()) {
            return false;
        }
        // Only the local hidden set changes, and true means stored. showPageAfter is the one user
        // of the set.
        synchronized (ML) {
            if (hidden) {
                ML.hiddenPages.add(pageIndex);
            } else {
                ML.hiddenPages.remove(pageIndex);
            }
        }
        return true;
    }

    @Override
    public boolean sendSetPageIndex(int pageIndex, int seconds) {
        if (pageIndex < 0 || pageIndex >= getVisiblePages().size()) {
            return false;
        }
        // The page index and the display time each go as a single byte.
        final boolean sent = sendDcp(DCP_OpCode.PAGE_INDEX, (byte) pageIndex, (byte) seconds);
        if (sent) {
            synchronized (ML) {
                // Both the stored index and the listeners change only after a successful write.
                ML.pageIndex = pageIndex;
            }
            for (Rflkt.Listener listener : mListeners) {
                listener.onPageIndexReceived(pageIndex);
            }
        }
        return sent;
    }

    @Override
    public boolean sendShowNextPage() {
        return showPageAfter(1);
    }

    @Override
    public boolean sendShowPreviousPage() {
        return showPageAfter(-1);
    }

    /**
     * Shows the first page not hidden after (or before) the current one, wrapping around.
     */
    private boolean showPageAfter(int step) {
        final int count = getVisiblePages().size();
        int index;
        synchronized (ML) {
            index = ML.pageIndex;
            for (int i = 0; i < count; i++) {
                // The modulo wraps in both directions. With 3 pages, moving back from 0 gives (-1
                // % 3 + 3) % 3 = 2. If every page is hidden, the loop returns to the starting
                // index and sends it.
                index = ((index + step) % count + count) % count;
                if (!ML.hiddenPages.contains(index)) {
                    break;
                }
            }
        }
        // With no visible pages the loop never runs, so there is no modulo by zero, and false is
        // returned without sending.
        return count > 0 && sendSetPageIndex(index, 0);
    }

    @Override
    public int getBacklightPercent() {
        synchronized (ML) {
            return ML.backlightPercent;
        }
    }

    @Override
    public boolean sendSetBacklightPercent(int percent) {
        // Out-of-range values are clamped, so 150 sends 100 and -5 sends 0. The stored value is
        // the one sent.
        final int clamped = Math.max(0, Math.min(100, percent));
        final boolean sent = sendDcp(DCP_OpCode.BACKLIGHT, (byte) clamped);
        if (sent) {
            synchronized (ML) {
                ML.backlightPercent = clamped;
            }
        }
        return sent;
    }

    @Override
    public boolean sendSetColorInverted(boolean inverted) {
        return sendDcp(DCP_OpCode.COLOR_INVERTED, (byte) (inverted ? 1 : 0));
    }

    /**
     * The delay is sent in seconds, uint16.
     */
    @Override
    public boolean sendSetAutoPageScrollDelay(int delayMs) {
        // Milliseconds are cut to whole seconds and clamped to 16 bits, low byte first. For
        // example, 90500 ms sends 90 as 5A 00.
        final int seconds = Math.max(0, Math.min(0xFFFF, delayMs / 1000));
        return sendDcp(DCP_OpCode.AUTO_PAGE_SCROLL, (byte) seconds, (byte) (seconds >> 8));
    }

    @Override
    public boolean sendSetNotificationDisplay(boolean notificationDisplay) {
        return sendDcp(DCP_OpCode.NOTIFICATION_DISPLAY, (byte) (notificationDisplay ? 1 : 0));
    }

    @Override
    public boolean sendPlaySound(String sound) {
        // The sound name goes as raw ASCII bytes after the op code, with no length prefix.
        return sendDcp(DCP_OpCode.PLAY_SOUND, sound.getBytes(StandardCharsets.US_ASCII));
    }

    private boolean sendDcp(DCP_OpCode opCode, byte... params) {
        final byte[] request = new byte[1 + params.length];
        // Every display request is the op code's code in one byte, followed by the parameters
        // unchanged.
        request[0] = (byte) opCode.getCode();
        System.arraycopy(params, 0, request, 1, params.length);
        final boolean sent = executeWriteCommand(DISPLAY_CONTROL_POINT, request, 22).success();
        Log.ve(TAG, sent, "sendDcp", opCode, sent);
        return sent;
    }

    @Override
    public void addListener(Rflkt.Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public void removeListener(Rflkt.Listener listener) {
        mListeners.remove(listener);
    }

    @Override
    protected void clearListeners() {
        // Listeners stay registered across reconnections of the display.
    }

    @Override
    public String toString() {
        return TAG;
    }
}
