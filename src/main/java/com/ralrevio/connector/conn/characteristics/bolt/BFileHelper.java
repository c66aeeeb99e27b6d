/*
 * Runs file transfers and file-listing queries against a connected device through one control
 * point. Public calls put push, pull and delete transfers into three priority-sorted queues in the
 * MustLock object ML. A delayed check moves the head of a queue into the single current slot for
 * its kind and sends a start request. processPacket routes each device reply to a handler, which
 * streams local data out through MyPushEncoder, appends incoming data to a local file, or ends the
 * transfer and schedules the next check. Folder transfers expand into many file transfers and
 * track how many of them have finished. Queue and current-transfer state is read and written only
 * while holding ML, and listeners are told of progress and results through posts to
 * mCallbackHandler.
 */
package com.ralrevio.connector.conn.characteristics.bolt;

import android.os.Build;
import android.util.Pair;
import android.util.SparseArray;

import com.ralrevio.common.android.TaskStatsTracker;
import com.ralrevio.common.codecs.GZipHelper;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.threading.Handler;
import com.ralrevio.common.util.Array;
import com.ralrevio.common.util.RateReducer;
import com.ralrevio.common.util.RequestIdUint8;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.bolt.BoltFile;
import com.ralrevio.connector.capabilities.bolt.BoltFileQuery;
import com.ralrevio.connector.capabilities.bolt.BoltFileTransfer;
import com.ralrevio.connector.capabilities.bolt.BoltFileTransfer.BoltFileTransferType;
import com.ralrevio.connector.capabilities.bolt.BoltFolderTransfer;
import com.ralrevio.connector.conn.characteristics.ControlPointHelper;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.bolt.blob.IBlob;
import com.ralrevio.connector.packets.bolt.blob.StdBlobReceiver;
import com.ralrevio.connector.packets.bolt.blob.StdBlobResult;
import com.ralrevio.connector.packets.bolt.blob.StdBlobRsp;
import com.ralrevio.connector.packets.bolt.file.BFileDataCodec;
import com.ralrevio.connector.packets.bolt.file.BFileEncoder;
import com.ralrevio.connector.packets.bolt.file.BFileGetInfosCodec;
import com.ralrevio.connector.packets.bolt.file.BFileInfosCodec;
import com.ralrevio.connector.packets.bolt.file.BFileMtuValidationCodec;
import com.ralrevio.connector.packets.bolt.file.BFileStartTransferCodec;
import com.ralrevio.connector.packets.bolt.file.BFileStartTransferCodec.BFileOperation;
import com.ralrevio.connector.packets.bolt.file.BFileStartTransferCodec.BFileStartTransferResult;
import com.ralrevio.connector.packets.bolt.file.BFileStopTransferPacket;
import com.ralrevio.connector.packets.bolt.file.BFileUnknownOpCodeCodec;
import com.ralrevio.connector.util.Features;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Besides the BoltFile API, this class relies on ControlPointHelper for executeWriteCommand,
 * getMaxPacketSize and the observer. mCallbackHandler delivers every listener callback.
 */
public class BFileHelper extends ControlPointHelper implements BoltFile {

    // region Constants
    public static int MEDIUM_PRIORITY_FILE_TRANSFER = 50;

    /**
     * Lower numbers run first. Each queue is sorted in ascending priority, and a queued push or
     * pull whose number is lower than the current transfer's number preempts it. HIGH (0)
     * therefore runs before MEDIUM (50), which runs before LOW (100).
     */
    public static int HIGH_PRIORITY_FILE_TRANSFER = 0;

    public static int LOW_PRIORITY_FILE_TRANSFER = 100;

    private static final String TAG = "BFileHelper";
    // endregion Constants

    // region Fields
    private final BFileHelper.MustLock ML = new BFileHelper.MustLock();

    /**
     * A single id source serves queries, folder listings and every file transfer. sendGetFileInfos
     * and sendStartTransfer derive a per-part command id as requestId * 1000 + part index, so id 7
     * split into three parts is sent as 7000, 7001 and 7002.
     */
    private final RequestIdUint8 mRequestId = new RequestIdUint8();

    /**
     * A copy-on-write set lets the runnables posted to mCallbackHandler iterate over a snapshot
     * while listeners are added or removed on other threads.
     */
    private final CopyOnWriteArraySet<Listener> mListeners = new CopyOnWriteArraySet<>();

    /**
     * Used only to delay the next-transfer check. checkStartNextTransferSoon removes all of its
     * callbacks before each post, so at most one check is waiting at a time.
     */
    private final Handler mCheckStartNextTransferDelayer = new Handler("BFileHelper");

    /**
     * Incremented for each scheduled check. A running check clears mCheckStartPending only when
     * its own sequence number is still the latest, so an older run cannot clear the flag for a
     * newer pending check.
     */
    private int mCheckStartSeq = 0;

    /**
     * True from scheduling until that check starts to run; while it is true, a new request of a
     * different type is widened to all queues.
     */
    private boolean mCheckStartPending = false;

    /**
     * Type of the check that is waiting; null means the delete, pull and push queues are all
     * examined.
     */
    private BoltFileTransferType mCheckStartPendingType;
    // endregion Fields

    public BFileHelper(BFileHelper.Observer observer) {
        // getCpObserver casts back to BFileHelper.Observer, so the observer passed here must be of
        // that type.
        super(observer, 57398);
    }

    // region Public API
    @Override
    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    /**
     * Sends a stop request for each current and each queued transfer, then reports result 1 for
     * each one. Unlike a disconnect, this leaves pending queries and folder listings waiting.
     */
    @Override
    public void cancelAllFileTransfers() {
        endAllFileTransfers("cancelAllFileTransfers", true, 1);
    }

    @Override
    public void cancelFolderTransfer(BoltFolderTransfer boltFolderTransfer) {
        // Only file transfers that belong to the given folder transfer are affected. The current
        // push, pull or delete gets a stop request, while queued entries are just removed. Each
        // affected transfer is reported with result 1. The folder's own counters, its pending
        // listing in ML.folderTransfers and its folder completion are left untouched.
        Log.d(TAG, "cancelFolderTransfer");

        synchronized (ML) {
            if (ML.currentPushFileTransfer != null) {
                BoltFolderTransfer cfolderTransfer = ML.currentPushFileTransfer.getFolderTransfer();
                if (cfolderTransfer != null) {
                    if (cfolderTransfer.equals(boltFolderTransfer)) {
                        Log.v(TAG, "cancelFolderTransfer cancelling current PUSH",
                                cfolderTransfer);
                        if (ML.currentPushFileEncoder != null) {
                            // The encoder is stopped and dropped together with the push, so later
                            // data acknowledgements find no encoder in onFileDataRsp.
                            ML.currentPushFileEncoder.stop();
                            ML.currentPushFileEncoder = null;
                        }
                        sendStopFileTransfer(ML.currentPushFileTransfer.requestId);
                        notifyFileTransferComplete(ML.currentPushFileTransfer, 1);
                        ML.currentPushFileTransfer = null;
                    }
                }
            }

            if (ML.currentPullFileTransfer != null) {
                BoltFolderTransfer cfolderTransfer = ML.currentPullFileTransfer.getFolderTransfer();
                if (cfolderTransfer != null) {
                    if (cfolderTransfer.equals(boltFolderTransfer)) {
                        Log.v(TAG, "cancelFolderTransfer cancelling current PULL",
                                cfolderTransfer);
                        sendStopFileTransfer(ML.currentPullFileTransfer.requestId);
                        notifyFileTransferComplete(ML.currentPullFileTransfer, 1);
                        ML.currentPullFileTransfer = null;
                    }
                }
            }

            if (ML.currentDeleteFileTransfer != null) {
                BoltFolderTransfer cfolderTransfer = ML.currentDeleteFileTransfer.getFolderTransfer();
                if (cfolderTransfer != null) {
                    if (cfolderTransfer.equals(boltFolderTransfer)) {
                        Log.v(TAG, "cancelFolderTransfer cancelling current DELETE",
                                cfolderTransfer);
                        sendStopFileTransfer(ML.currentDeleteFileTransfer.requestId);
                        notifyFileTransferComplete(ML.currentDeleteFileTransfer, 1);
                        ML.currentDeleteFileTransfer = null;
                    }
                }
            }

            {
                // Matching entries are removed through the iterator while the queue is walked;
                // entries that remain keep their order.
                Iterator<FileTransferHelper> iterator = ML.pushFileTransfers.iterator();
                while (iterator.hasNext()) {
                    FileTransferHelper transferHelper = iterator.next();
                    BoltFolderTransfer cfolderTransfer = transferHelper.getFolderTransfer();
                    if (cfolderTransfer != null) {
                        if (cfolderTransfer.equals(boltFolderTransfer)) {
                            Log.v(TAG, "cancelFolderTransfer cancelling pending", transferHelper);
                            notifyFileTransferComplete(transferHelper, 1);
                            iterator.remove();
                        }
                    }
                }
            }

            {
                Iterator<FileTransferHelper> iterator = ML.pullFileTransfers.iterator();
                while (iterator.hasNext()) {
                    FileTransferHelper transferHelper = iterator.next();
                    BoltFolderTransfer cfolderTransfer = transferHelper.getFolderTransfer();
                    if (cfolderTransfer != null) {
                        if (cfolderTransfer.equals(boltFolderTransfer)) {
                            Log.v(TAG, "cancelFolderTransfer cancelling pending", transferHelper);
                            notifyFileTransferComplete(transferHelper, 1);
                            iterator.remove();
                        }
                    }
                }
            }

            {
                Iterator<FileTransferHelper> iterator = ML.deleteFileTransfers.iterator();
                while (iterator.hasNext()) {
                    FileTransferHelper transferHelper = iterator.next();
                    BoltFolderTransfer cfolderTransfer = transferHelper.getFolderTransfer();
                    if (cfolderTransfer != null) {
                        if (cfolderTransfer.equals(boltFolderTransfer)) {
                            Log.v(TAG, "cancelFolderTransfer cancelling pending", transferHelper);
                            notifyFileTransferComplete(transferHelper, 1);
                            iterator.remove();
                        }
                    }
                }
            }
        }
    }

    /**
     * Packet types the switch does not list fall through and are ignored.
     */
    @Override
    public void processPacket(Packet packet) {
        // Dispatch on the BFile packet type codes
        switch (packet.getPacketType()) {
            case 222:
                onGetFileInfosRsp((BFileGetInfosCodec.BFileGetInfosRsp) packet);
                break;
            case 225:
                onStartTransferRsp((BFileStartTransferCodec.Rsp) packet);
                break;
            case 227:
                final BFileDataCodec.BFileDataPacket fileData = (BFileDataCodec.BFileDataPacket) packet;
                // Data packets are collected by mFileDataReceiver; its onBlob override below
                // writes each blob, and its onComplete override handles the end of the stream.
                mFileDataReceiver.addPacket(fileData);
                break;
            case 226:
                onStopTransferRsp((BFileStopTransferPacket.Rsp) packet);
                break;
            case 223:
                final BFileInfosCodec.BFileInfosPart fileInfosPart = (BFileInfosCodec.BFileInfosPart) packet;
                // File-info parts are collected by mFileInfosReceiver, whose onBlob decodes the
                // listing and passes it to onFileInfos.
                mFileInfosReceiver.addPacket(fileInfosPart);
                break;
            case 306:
                onFileDataRsp((BFileDataCodec.BFileDataRsp) packet);
                break;
            case 326:
                onBFileMtuValidationRsp((BFileMtuValidationCodec.BFileMtuValidationRsp) packet);
                break;
            case 327:
                onBFileUnknownOpCodeRsp((BFileUnknownOpCodeCodec.BFileUnknownOpCodeRsp) packet);
                break;
        }
    }

    @Override
    public void registerFileTransfer(String clientId, int priority, BoltFileTransfer boltFileTransfer) {
        // A standalone transfer has no folder helper. Passing checkStart as true schedules a check
        // for its type 100 ms later.
        registerFileTransfer(clientId, priority, boltFileTransfer, null, true);
    }

    /**
     * PUSH and PUSH_DELTA list local files asynchronously and register one push for each file.
     * PULL and PULL_DELTA ask the device for a listing and register pulls when onFileInfos
     * receives it. TWO_WAY_MD5 lists the local side first and then the remote destination folder.
     * DELETE is refused with false. For the asynchronous kinds, true only means the local query
     * was started.
     */
    @Override
    public boolean registerFolderTransfer(final String clientId, final int priority, final BoltFolderTransfer boltFolderTransfer) {
        Log.v(TAG, "registerFolderTransfer", boltFolderTransfer);

        final int requestId = mRequestId.next();
        final FolderTransferHelper folderTransferHelper = new FolderTransferHelper(clientId, priority, requestId, boltFolderTransfer);

        final BoltFileTransferType transferType = boltFolderTransfer.getTransferType();
        switch (transferType) {
            case PUSH_DELTA:
            case PUSH: {
                final BoltFileQuery srcQuery = boltFolderTransfer.getSrcQuery();

                Log.v(TAG, ">> BoltFileQuery queryAsync in registerFolderTransfer");
                srcQuery.queryAsync(new BoltFileQuery.QueryCallback() {
                    @Override
                    public void onComplete(List<BoltFileInfo> localFileInfos) {
                        Log.v(TAG, "<< BoltFileQuery onComplete in registerFolderTransfer", localFileInfos.size());

                        // Prefixes are made to end in one slash. A destination of "/a" becomes
                        // "/a/", and "/a/" becomes "/a//" and then "/a/". With srcPrefix "/x/y/"
                        // and dstPrefix "/a/", the local path "/x/y//f" becomes "/x/y/f" and maps
                        // to the remote file "/a/f".
                        final String dstPrefix = (boltFolderTransfer.getDstFolder().getPath() + "/").replaceAll("//", "/");
                        final String srcPrefix = (srcQuery.getBaseFolderPath() + "/").replaceAll("//", "/");

                        final int total = localFileInfos.size();
                        int current = 0;

                        for (final BoltFileInfo localFileInfo : localFileInfos) {
                            current++;
                            final String path = localFileInfo.getPath().replaceAll("//", "/");
                            final File localFile = new File(path);
                            final File remoteFile = new File(path.replace(srcPrefix, dstPrefix));

                            final BoltFileTransfer boltFileTransfer =
                                    (transferType == BoltFileTransferType.PUSH_DELTA) ?
                                            BoltFileTransfer.pushDelta(localFile, remoteFile) :
                                            BoltFileTransfer.push(localFile, remoteFile);

                            // Only the last file passes checkStart as true, so the batch schedules
                            // one check instead of one per file. Each registration also raises the
                            // folder helper's total, which endTransfer compares against.
                            registerFileTransfer(clientId, priority, boltFileTransfer, folderTransferHelper, current == total);
                        }

                        // With no local files, no file transfer will ever reach endTransfer, so
                        // the folder is reported complete right away.
                        if (total == 0) {
                            notifyFolderTransferComplete(clientId, boltFolderTransfer);
                        }

                        // Scheduling again here replaces the check that the last registration
                        // posted, because posting clears pending callbacks; a single check runs
                        // 100 ms later.
                        checkStartNextTransferSoon(transferType, 100, "registerFolderTransfer");
                    }
                });
                break;
            }

            case PULL_DELTA:
            case PULL: {
                final BoltFileQuery srcQuery = boltFolderTransfer.getSrcQuery();
                // The returned value only tells whether the listing request commands were queued.
                // The files themselves are registered later in onFileInfos.
                final boolean queryStarted = sendGetFileInfos(requestId, srcQuery);
                if (queryStarted) {
                    synchronized (ML) {
                        Log.v(TAG, "registerFolderTransfer creating", folderTransferHelper);
                        // The helper is stored under the listing request id so that onFileInfos,
                        // onGetFileInfosRsp and the receiver's onComplete can find it and remove
                        // it.
                        ML.folderTransfers.put(requestId, folderTransferHelper);
                    }
                } else {
                    Log.e(TAG, "registerFolderTransfer sendGetFileInfos FAILED");
                }
                return queryStarted;
            }

            case TWO_WAY_MD5: {
                final BoltFileQuery srcQuery = boltFolderTransfer.getSrcQuery();

                Log.v(TAG, ">> BoltFileQuery queryAsync in registerFolderTransfer");
                srcQuery.queryAsync(new BoltFileQuery.QueryCallback() {
                    @Override
                    public void onComplete(List<BoltFileInfo> localFileInfos) {
                        Log.v(TAG, "<< BoltFileQuery onComplete in registerFolderTransfer", localFileInfos.size());
                        // The local listing is kept on the helper so onFileInfos can compare it
                        // with the remote listing of the destination folder.
                        folderTransferHelper.localFileInfos = localFileInfos;

                        final String destFolder = boltFolderTransfer.getDstFolder().getPath();
                        // The remote listing reuses the source query with the destination folder
                        // as its base.
                        final BoltFileQuery dstQuery = srcQuery.copy(destFolder);
                        final boolean queryStarted = sendGetFileInfos(requestId, dstQuery);
                        if (queryStarted) {
                            synchronized (ML) {
                                ML.folderTransfers.put(requestId, folderTransferHelper);
                            }
                        } else {
                            Log.e(TAG, "registerFolderTransfer sendGetFileInfos FAILED");
                            // A failed send ends the folder transfer with a plain completion, the
                            // same callback a successful folder transfer gets.
                            notifyFolderTransferComplete(clientId, boltFolderTransfer);
                        }
                    }
                });

                break;
            }

            case DELETE:
                Log.e(TAG, "registerFolderTransfer", transferType, "not supported");
                return false;

        }

        return true;
    }

    @Override
    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    @Override
    public boolean sendGetFileInfos(String clientId, BoltFileQuery boltFileQuery) {
        // Each public query gets a fresh id. On success the helper is stored for onFileInfos and
        // the failure paths to find; on failure any entry left under that id is removed. The
        // tracker entry is added only on success, and notifyFileInfos removes it.
        final int requestId = mRequestId.next();
        final boolean queryStarted = sendGetFileInfos(requestId, boltFileQuery);
        synchronized (ML) {
            if (queryStarted) {
                ML.queries.put(requestId, new BoltFileQueryHelper(clientId, boltFileQuery));
            } else {
                ML.queries.remove(requestId);
            }
        }

        if (queryStarted) {
            registerFileInfosWithTaskStatsTracker(clientId, boltFileQuery);
        }

        return queryStarted;
    }

    /**
     * Returns only whether the stop command was queued. The device answers with packet type 226,
     * and onStopTransferRsp then ends the transfer. This is used for cancels and also by
     * MyPushEncoder when a push finishes.
     */
    public boolean sendStopFileTransfer(int requestId) {
        Log.v(TAG, "sendStopFileTransfer", requestId);

        return executeWriteCommand(
                BFileStopTransferPacket.encodeReq(requestId),
                226, requestId).success();
    }
    // endregion Public API

    // region ControlPointHelper
    @Override
    protected void clearListeners() {
        mListeners.clear();
    }

    @Override
    protected Observer getCpObserver() {
        // The cast holds because the constructor accepts only a BFileHelper.Observer.
        return (Observer) super.getCpObserver();
    }

    @Override
    protected void onDeviceConnected() {
        super.onDeviceConnected();

        // The capability is registered and MTU validation started only when feature 16 is enabled;
        // otherwise the helper stays connected but offers no file capability.
        if (Features.isEnabled(16)) {
            registerCapability(Capability.CapabilityType.BoltFile);
            checkStartMtuValidation();
        } else {
            Log.e(TAG, "onDeviceConnected Feature DEVICE_ELEMNT not enabled");
        }
    }

    @Override
    protected void onDeviceNotConnected() {
        Log.w(TAG, "onDeviceNotConnected");
        // Transfers end with result 2 and no stop requests, since no device is left to receive
        // them.
        endAllFileTransfers("onDeviceNotConnected", false, 2);

        // Pending queries and folder listings get no reply without a connection, so they are
        // failed here.
        final Array<BoltFileQueryHelper> failedQueries = new Array<>();
        final Array<FolderTransferHelper> failedFolders = new Array<>();
        // Pending entries are copied and cleared under the lock, and listeners are notified only
        // after it is released.
        synchronized (ML) {
            for (int i = 0; i < ML.queries.size(); i++) {
                failedQueries.add(ML.queries.valueAt(i));
            }
            for (int i = 0; i < ML.folderTransfers.size(); i++) {
                failedFolders.add(ML.folderTransfers.valueAt(i));
            }
            ML.queries.clear();
            ML.folderTransfers.clear();
        }
        // A null listing tells each query's listeners that the query failed.
        for (BoltFileQueryHelper queryHelper : failedQueries) {
            notifyFileInfos(queryHelper, null);
        }
        for (FolderTransferHelper folderHelper : failedFolders) {
            notifyFolderTransferComplete(folderHelper.clientId, folderHelper.folderTransfer);
        }
    }
    // endregion ControlPointHelper

    // region Observer interface
    public interface Observer extends ControlPointHelper.Observer {

        /**
         * Stores the packet size that the device confirmed or that onBFileUnknownOpCodeRsp chose
         * as a fallback.
         */
        void setValidatedMaxPacketSize(int validatedMaxPacketSize);

        /**
         * With true, returns the validated size; a value above zero means validation is already
         * done. With false, returns the size to propose to the device.
         */
        int getMaxPacketSize(boolean isValidated);

    }
    // endregion Observer interface

    // region Internal

    private void checkStartMtuValidation() {
        // Validation is skipped once a validated size exists. Otherwise the unvalidated size is
        // proposed, and the reply arrives through onBFileMtuValidationRsp, or through
        // onBFileUnknownOpCodeRsp if the device lacks the operation. A failed send is only logged
        // and is not retried.
        final Observer cpObserver = getCpObserver();

        final int validatedMaxPacketSize = cpObserver.getMaxPacketSize(true);

        if (validatedMaxPacketSize > 0) {
            Log.v(TAG, "checkStartMtuValidation already validated", validatedMaxPacketSize);
        } else {
            final int maxPacketSize = cpObserver.getMaxPacketSize(false);
            final boolean success = executeWriteCommand(BFileMtuValidationCodec.encodeReq(maxPacketSize), 325).success();
            Log.ve(TAG, success, "checkStartMtuValidation executeWriteCommand", maxPacketSize, ToString.ok(success));
        }
    }

    private void checkStartNextTransferSoon(final BoltFileTransferType fileTransferType, int delay, final String logTag) {
        final String finalLogTag = logTag + " checkStartNextTransferSoon";

        // Any pending check is dropped, so only the most recent call runs. Its type decides which
        // queue is examined, and a null type checks the delete, pull and push queues in that
        // order. When the dropped check had another type, the new one uses null instead.
        synchronized (ML) {
            // Examples: a PUSH check is pending and PULL is requested, giving null; PUSH is
            // pending and PUSH is requested, giving PUSH; nothing is pending and DELETE is
            // requested, giving DELETE.
            final BoltFileTransferType checkType =
                    (mCheckStartPending && mCheckStartPendingType != fileTransferType) ? null : fileTransferType;
            // The runnable captures this number so that it can tell whether a newer check was
            // scheduled after it.
            final int checkSeq = ++mCheckStartSeq;
            mCheckStartPending = true;
            mCheckStartPendingType = checkType;
        // Clearing every callback is what drops the earlier check, which is why its type had to be
        // merged into checkType above.
        mCheckStartNextTransferDelayer.removeCallbacksAndMessages(null);

        Log.v(TAG, ">> Handler postDelayed in", finalLogTag);

        mCheckStartNextTransferDelayer.postDelayed(new Runnable() {

            @Override
            public void run() {
                Log.v(TAG, "<< Handler postDelayed run in in", finalLogTag);

                synchronized (ML) {
                    // Only the newest check clears the pending flag, so a newer check still
                    // waiting keeps its type for merging.
                    if (checkSeq == mCheckStartSeq) {
                        mCheckStartPending = false;
                    }
                }

                // A null type runs all three in this order, and each takes the lock on its own.
                if (checkType == null) {
                    checkUpdateDeleteFileTransfer();
                    checkUpdatePullFileTransfer();
                    checkUpdatePushFileTransfer();
                } else {
                    switch (checkType) {
                        case TWO_WAY_MD5:
                            // Folder-level TWO_WAY_MD5 is turned into separate pushes and pulls in
                            // onFileInfos, so no check should carry this type.
                            Log.assert_("TWO_WAY_MD5 not allowed");
                            break;
                        case DELETE:
                            checkUpdateDeleteFileTransfer();
                            break;
                        case PULL_DELTA:
                        case PULL: {
                            checkUpdatePullFileTransfer();
                            break;
                        }
                        case PUSH_DELTA:
                        case PUSH:
                            checkUpdatePushFileTransfer();
                            break;
                    }
                }
            }

            // Deletes never preempt one another. A new delete starts only when none is current,
            // and the queue head is taken only if its type is DELETE.
            private void checkUpdateDeleteFileTransfer() {
                synchronized (ML) {
                    if (ML.currentDeleteFileTransfer != null) {
                        Log.v(TAG, "checkUpdateDeleteFileTransfer delete already in progress");

                    } else {
                        final FileTransferHelper nextFileTransfer = ML.deleteFileTransfers.getFirst();
                        if (nextFileTransfer == null) {
                            Log.v(TAG, "checkUpdateDeleteFileTransfer no queued deletes");

                        } else {
                            final BoltFileTransferType transferType = nextFileTransfer.fileTransfer.getType();
                            if (transferType == BoltFileTransferType.DELETE) {
                                ML.currentDeleteFileTransfer = nextFileTransfer;
                                ML.deleteFileTransfers.popFirst();

                                final boolean queuedStartTransfer = sendStartTransfer(finalLogTag, ML.currentDeleteFileTransfer);
                                Log.ve(TAG, queuedStartTransfer, finalLogTag, "checkUpdateDeleteFileTransfer",
                                        ML.currentDeleteFileTransfer, ToString.ok(queuedStartTransfer));
                                if (!queuedStartTransfer) {
                                    // If the start request cannot be queued, every transfer ends
                                    // with result 2 without stop requests, the same handling as a
                                    // disconnect.
                                    endAllFileTransfers(finalLogTag, false, 2);
                                }
                            }
                        }
                    }
                }
            }

            // With no current push, the head becomes current and its start is sent. If the current
            // push has a higher priority number than the head, it is stopped, ended with result 1,
            // replaced by the head, and re-registered. Otherwise, a started current push is left
            // to run, and an unstarted one (reset after a BUSY reply) stays current and has its
            // start sent again while the head waits.
            private void checkUpdatePushFileTransfer() {
                synchronized (ML) {
                    final FileTransferHelper nextFileTransfer = ML.pushFileTransfers.getFirst();
                    if (nextFileTransfer == null) {
                        Log.v(TAG, "checkUpdatePushFileTransfer no queued push");
                        return;
                    }

                    boolean switchNow = true;

                    FileTransferHelper cancelledFileTransfer = null;

                    if (ML.currentPushFileTransfer != null) {
                        if (ML.currentPushFileTransfer.getPriority() > nextFileTransfer.getPriority()) {
                            Log.v(TAG, "checkUpdatePushFileTransfer CANCELLING",
                                    ML.currentPushFileTransfer.requestId);
                            cancelledFileTransfer = ML.currentPushFileTransfer;
                            // skipCheckStartNext is true because this check continues by itself.
                            // endTransfer also clears the current slot, stops the encoder, and
                            // advances the folder counters of the preempted transfer.
                            endTransfer(finalLogTag, ML.currentPushFileTransfer.requestId, true, 1, true);
                        } else {
                            if (ML.currentPushFileTransfer.started) {
                                return;
                            }
                            switchNow = false;
                        }
                    }

                    if (switchNow) {
                        ML.currentPushFileTransfer = nextFileTransfer;
                        ML.pushFileTransfers.popFirst();
                    }

                    // The start is skipped only when the transfer that was kept, or that just
                    // replaced a preempted one, is already marked as started.
                    if (!((!switchNow || cancelledFileTransfer != null) && ML.currentPushFileTransfer.started)) {
                        final boolean queuedStartTransfer = sendStartTransfer(finalLogTag, ML.currentPushFileTransfer);
                        // started records whether the start commands were queued. A BUSY reply
                        // resets it to false so that a later check sends the start again.
                        ML.currentPushFileTransfer.started = queuedStartTransfer;
                        Log.ve(TAG, queuedStartTransfer, finalLogTag, "checkUpdatePushFileTransfer",
                                ML.currentPushFileTransfer, ToString.ok(queuedStartTransfer));
                        if (!queuedStartTransfer) {
                            endAllFileTransfers(finalLogTag, false, 2);
                            return;
                        }
                    }

                    if (cancelledFileTransfer != null) {
                        // The preempted transfer comes back at its old priority with a new request
                        // id, so late replies for the old id no longer match. It has no folder
                        // link, so its folder, already counted as completed by endTransfer, is not
                        // counted again.
                        registerFileTransfer(cancelledFileTransfer.clientId, cancelledFileTransfer.priority, cancelledFileTransfer.fileTransfer, null, false);
                        // This posts a new check from inside a running check. Because posting
                        // removes pending callbacks first, any check queued meanwhile for another
                        // type is replaced by this one, which then covers all queues.
                        checkStartNextTransferSoon(checkType, 1000, finalLogTag + "-TIMEOUT-WAIT");
                    }
                }
            }

            // Same decision as for pushes, without an encoder to stop.
            private void checkUpdatePullFileTransfer() {
                synchronized (ML) {
                    final FileTransferHelper nextFileTransfer = ML.pullFileTransfers.getFirst();
                    if (nextFileTransfer == null) {
                        Log.v(TAG, "checkUpdatePullFileTransfer no queued pull");
                        return;
                    }

                    boolean switchNow = true;

                    FileTransferHelper cancelledFileTransfer = null;

                    if (ML.currentPullFileTransfer != null) {
                        if (ML.currentPullFileTransfer.getPriority() > nextFileTransfer.getPriority()) {
                            Log.v(TAG, "checkUpdatePullFileTransfer CANCELLING");
                            cancelledFileTransfer = ML.currentPullFileTransfer;
                            endTransfer(finalLogTag, ML.currentPullFileTransfer.requestId, true, 1, true);
                        } else {
                            if (ML.currentPullFileTransfer.started) {
                                return;
                            }
                            switchNow = false;
                        }
                    }

                    if (switchNow) {
                        ML.currentPullFileTransfer = nextFileTransfer;
                        ML.pullFileTransfers.popFirst();
                    }

                    if (!((!switchNow || cancelledFileTransfer != null) && ML.currentPullFileTransfer.started)) {
                        final boolean queuedStartTransfer = sendStartTransfer(finalLogTag, ML.currentPullFileTransfer);
                        ML.currentPullFileTransfer.started = queuedStartTransfer;
                        Log.ve(TAG, queuedStartTransfer, finalLogTag, "checkUpdatePullFileTransfer",
                                ML.currentPullFileTransfer, ToString.ok(queuedStartTransfer));
                        if (!queuedStartTransfer) {
                            endAllFileTransfers(finalLogTag, false, 2);
                            return;
                        }
                    }

                    if (cancelledFileTransfer != null) {
                        registerFileTransfer(cancelledFileTransfer.clientId, cancelledFileTransfer.priority, cancelledFileTransfer.fileTransfer, null, false);
                        // As for pushes, a new check in 1000 ms is queued so the re-registered
                        // transfer is picked up after the current one is done.
                        checkStartNextTransferSoon(checkType, 1000, finalLogTag + "-TIMEOUT-WAIT");
                    }
                }
            }
        }, delay);
        }

    }

    private void deregisterFileInfosFromTaskStatsTracker(BoltFileQueryHelper queryHelper) {
        // A query has no separate registration time, so its start time is passed for both values.
        TaskStatsTracker.BOLT_FILE_TRANSFERS.deregisterTaskWithStartUpTimes(queryHelper.query.getBaseFolderPath(), queryHelper.startUpTimeMs, queryHelper.startUpTimeMs);
    }

    private void deregisterFileTransferFromTaskStatsTracker(FileTransferHelper transferHelper) {
        // startUpTimeMs is 0 until sendStartTransfer sets it, so a transfer that ends while still
        // queued passes 0 as its start time.
        TaskStatsTracker.BOLT_FILE_TRANSFERS.deregisterTaskWithStartUpTimes(transferHelper.fileTransfer.getRemotePath(), transferHelper.startUpTimeMs, transferHelper.registrationUpTimeMs);
    }

    /**
     * Data commands of packet type 227 that are still queued for the device are removed first, so
     * nothing more from the ended pushes is written. Current and queued transfers are then
     * collected under the lock and reported after it is released. Folder helpers are not updated
     * and no folder completion is sent.
     */
    private void endAllFileTransfers(String logTag, boolean sendStop, int result) {
        final String finalLogTag = logTag + " endAllFileTransfers";

        Log.d(TAG, finalLogTag, BoltFileTransferResult.toString(result));

        int removed = getCpObserver().getBtleDevice().clearCmdsWithPacketType(227);
        Log.d(TAG, finalLogTag, removed, "packets removed");

        final Array<FileTransferHelper> fileTransfersToCancel = new Array<>();

        synchronized (ML) {
            if (ML.currentPushFileTransfer != null) {
                Log.d(TAG, finalLogTag, "cancel push");
                fileTransfersToCancel.add(ML.currentPushFileTransfer);
                ML.currentPushFileTransfer = null;
                if (ML.currentPushFileEncoder != null) {
                    ML.currentPushFileEncoder.stop();
                    ML.currentPushFileEncoder = null;
                }
            }

            if (ML.currentPullFileTransfer != null) {
                Log.d(TAG, finalLogTag, "cancel pull");
                fileTransfersToCancel.add(ML.currentPullFileTransfer);
                ML.currentPullFileTransfer = null;
            }

            if (ML.currentDeleteFileTransfer != null) {
                Log.d(TAG, finalLogTag, "cancel delete");
                fileTransfersToCancel.add(ML.currentDeleteFileTransfer);
                ML.currentDeleteFileTransfer = null;
            }

            Log.d(TAG, finalLogTag, "cancel", ML.deleteFileTransfers.size(), "queued");
            fileTransfersToCancel.addAll(ML.deleteFileTransfers);

            Log.d(TAG, finalLogTag, "cancel", ML.pushFileTransfers.size(), "queued");
            fileTransfersToCancel.addAll(ML.pushFileTransfers);

            Log.d(TAG, finalLogTag, "cancel", ML.pullFileTransfers.size(), "queued");
            fileTransfersToCancel.addAll(ML.pullFileTransfers);

            ML.deleteFileTransfers.clear();
            ML.pushFileTransfers.clear();
            ML.pullFileTransfers.clear();
        }

        // Notification order is: current push, pull and delete, then the queued deletes, pushes
        // and pulls. With sendStop, even queued transfers that never started get a stop request.
        for (FileTransferHelper fileTransfer : fileTransfersToCancel) {
            if (sendStop) {
                sendStopFileTransfer(fileTransfer.requestId);
            }
            notifyFileTransferComplete(fileTransfer, result);
        }
    }

    /**
     * Only a current transfer can be ended here, because getCurrentTransfer does not search the
     * queues. Its slot is cleared and listeners are notified. For a folder member, the folder
     * progress is advanced. Unless skipCheckStartNext is set, the next check is then scheduled for
     * the folder's type, or for all queues when the transfer is standalone.
     */
    private void endTransfer(String logTag, int requestId, boolean isCancelCall, int result, boolean skipCheckStartNext) {
        final String finalLogTag = logTag + " endTransfer";

        Log.v(TAG, finalLogTag, requestId, BoltFileTransferResult.toString(result),
                "sendStop=" + isCancelCall);

        // The stop request is sent before the lookup, so it goes out even when the id matches no
        // current transfer.
        if (isCancelCall) {
            sendStopFileTransfer(requestId);
        }

        BoltFileTransferType type = null;

        final FileTransferHelper transferHelper = getCurrentTransfer(requestId, true);
        if (transferHelper != null) {
            notifyFileTransferComplete(transferHelper, result);

            final FolderTransferHelper folderTransferHelper = transferHelper.folderTransferHelper;
            if (folderTransferHelper != null) {
                final BoltFolderTransfer folderTransfer = transferHelper.getFolderTransfer();
                if (folderTransfer != null) {
                    type = folderTransfer.getTransferType();
                }

                folderTransferHelper.completeFileTransfers++;
                if (folderTransferHelper.totalFileTransfers > 0) {
                    // Integer division, so 1 of 3 files gives 33 and 4 of 4 gives 100, at which
                    // point the folder is reported complete.
                    final int progressPercent = 100 * folderTransferHelper.completeFileTransfers / folderTransferHelper.totalFileTransfers;

                    notifyFolderTransferProgress(folderTransferHelper.clientId, folderTransferHelper.folderTransfer, progressPercent);

                    if (folderTransferHelper.completeFileTransfers == folderTransferHelper.totalFileTransfers) {
                        notifyFolderTransferComplete(folderTransferHelper.clientId, folderTransferHelper.folderTransfer);
                    }
                } else {
                    Log.e(TAG, finalLogTag, "invalid totalFileTransfers 0");
                }

            }
        } else {
            // A missing transfer is logged as an error unless the result is 1 or counts as a
            // success, since those outcomes can legitimately arrive after the slot was already
            // cleared.
            final boolean expected = (result == 1) || BoltFileTransferResult.success(result);
            Log.ve(TAG, expected, "transferInfo not found", requestId);
        }

        if (!skipCheckStartNext) {
            checkStartNextTransferSoon(type, 100, finalLogTag);
        }
    }

    /**
     * The push, pull and delete slots are checked in that order, and the first slot whose request
     * id matches wins. With clear set, that slot is emptied, and for a push the encoder is also
     * stopped and dropped.
     */
    private FileTransferHelper getCurrentTransfer(int requestId, boolean clear) {
        synchronized (ML) {
            if (ML.currentPushFileTransfer != null && ML.currentPushFileTransfer.requestId == requestId) {
                final FileTransferHelper transferHelper = ML.currentPushFileTransfer;
                if (clear) {
                    ML.currentPushFileTransfer = null;
                    if (ML.currentPushFileEncoder != null) {
                        ML.currentPushFileEncoder.stop();
                        ML.currentPushFileEncoder = null;
                    }
                }
                return transferHelper;

            } else if (ML.currentPullFileTransfer != null && ML.currentPullFileTransfer.requestId == requestId) {
                final FileTransferHelper transferHelper = ML.currentPullFileTransfer;
                if (clear) {
                    ML.currentPullFileTransfer = null;
                }
                return transferHelper;

            } else if (ML.currentDeleteFileTransfer != null && ML.currentDeleteFileTransfer.requestId == requestId) {
                final FileTransferHelper transferHelper = ML.currentDeleteFileTransfer;
                if (clear) {
                    ML.currentDeleteFileTransfer = null;
                }
                return transferHelper;
            }
        }

        return null;
    }

    private void notifyFileInfos(
            final BoltFileQueryHelper queryHelper,
            final Collection<BoltFileInfo> fileInfos) {
        Log.v(TAG, "notifyFileInfos", queryHelper, (fileInfos != null) ? fileInfos.size() : "FAIL");

        // The tracker entry is removed before the listener check, so it is removed even when
        // nobody is listening. A null fileInfos tells listeners that the query failed.
        deregisterFileInfosFromTaskStatsTracker(queryHelper);

        if (mListeners.isEmpty()) {
            return;
        }

        // Listeners run on mCallbackHandler and not on the thread that delivered the packet.
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onFileInfos(queryHelper.clientId, queryHelper.query, fileInfos);
                }
            }
        });
    }

    private void notifyFileInfosProgress(final BoltFileQueryHelper query) {
        Log.v(TAG, "notifyFileInfosProgress", query);

        if (mListeners.isEmpty()) {
            return;
        }

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onFileInfosProgress(query.clientId, query.query);
                }
            }
        });

    }

    private void notifyFileTransferComplete(
            final FileTransferHelper fileTransferHelper,
            final int fileTransferResult) {

        // For a standalone transfer the folder transfer is null.
        final BoltFolderTransfer folderTransfer = fileTransferHelper.getFolderTransfer();
        final BoltFileTransfer fileTransfer = fileTransferHelper.fileTransfer;

        notifyFileTransferComplete(fileTransferHelper.clientId, folderTransfer, fileTransfer, fileTransferResult);

        // Deregistration follows the post and happens even when the other overload returns early
        // because there are no listeners.
        deregisterFileTransferFromTaskStatsTracker(fileTransferHelper);
    }

    private void notifyFileTransferComplete(
            final String clientId,
            final BoltFolderTransfer folderTransfer,
            final BoltFileTransfer fileTransfer,
            final int fileTransferResult) {

        Log.v(TAG, "notifyFileTransferComplete",
                clientId, fileTransfer, BoltFileTransferResult.toString(fileTransferResult));

        // With no listeners the post is skipped entirely.
        if (mListeners.isEmpty()) {
            return;
        }

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onFileTransferComplete(clientId, fileTransfer, folderTransfer, fileTransferResult);
                }
            }
        });
    }

    private void notifyFileTransferProgress(final FileTransferHelper fileTransferHelper, final int percentage) {
        Log.v(TAG, "notifyFileTransferProgress", fileTransferHelper, percentage);

        if (mListeners.isEmpty()) {
            return;
        }

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                // These values are read when the runnable runs; they come from final fields, so
                // they match what was posted.
                final BoltFolderTransfer folderTransfer = fileTransferHelper.getFolderTransfer();
                final String clientId = fileTransferHelper.clientId;
                final BoltFileTransfer fileTransfer = fileTransferHelper.fileTransfer;

                for (Listener listener : mListeners) {
                    listener.onFileTransferProgress(clientId, fileTransfer, folderTransfer, percentage);
                }
            }
        });
    }

    private void notifyFolderTransferComplete(final String clientId, final BoltFolderTransfer folderTransfer) {
        Log.v(TAG, "notifyFolderTransferComplete", clientId, folderTransfer);

        if (mListeners.isEmpty()) {
            return;
        }

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onFolderTransferComplete(clientId, folderTransfer);
                }
            }
        });
    }

    private void notifyFolderTransferProgress(final String clientId, final BoltFolderTransfer folderTransfer, final int percentage) {
        Log.v(TAG, "notifyFolderTransferProgress", clientId, folderTransfer, percentage);

        if (mListeners.isEmpty()) {
            return;
        }

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onFolderTransferProgress(clientId, folderTransfer, percentage);
                }
            }
        });
    }

    private void onBFileMtuValidationRsp(BFileMtuValidationCodec.BFileMtuValidationRsp rsp) {
        final int validatedMaxPacketSize = rsp.getValidatedMaxPacketSize();
        Log.v(TAG, "onBFileMtuValidationRsp validatedMaxPacketSize=", validatedMaxPacketSize);
        // The size comes straight from the device's reply and replaces any earlier value.
        getCpObserver().setValidatedMaxPacketSize(validatedMaxPacketSize);
    }

    private void onBFileUnknownOpCodeRsp(BFileUnknownOpCodeCodec.BFileUnknownOpCodeRsp rsp) {
        final int unknownOpCode = rsp.getUnknownOpCode();
        Log.e(TAG, "onBFileUnknownOpCodeRsp", unknownOpCode);

        // 13 is the MTU validation op code
        if (unknownOpCode == 13) {
            Log.e(TAG, "onBFileUnknownOpCodeRsp the server does not support MTU_VALIDATION");

            // These models fall back to 20B packets
            switch (Build.MODEL) {
                case "XT1575":
                case "ONE A2003":
                case "ONE A2005":
                case "Mi-4c":
                case "Lenovo X3a40":
                    // Listed models are set to 20 bytes; every other model keeps its unvalidated
                    // size, capped at 253.
                    getCpObserver().setValidatedMaxPacketSize(20);
                    break;
                default:
                    final Observer cpObserver = getCpObserver();
                    // For example, an unvalidated size of 512 becomes 253, while 185 stays 185.
                    cpObserver.setValidatedMaxPacketSize(
                            Math.min(cpObserver.getMaxPacketSize(false), 253));
                    break;
            }
        }
    }

    /**
     * Push acknowledgements are accepted only when their request id matches the running encoder's
     * id. A match sets the flag that the encoder thread waits on in onPacket; a mismatch or a
     * missing encoder is only logged.
     */
    private void onFileDataRsp(BFileDataCodec.BFileDataRsp fileDataRsp) {
        final StdBlobRsp stdBlobRsp = fileDataRsp.getStdBlobRsp();

        synchronized (ML) {

            if (ML.currentPushFileEncoder == null) {
                Log.v(TAG, "onFileDataRsp no encoder", fileDataRsp);
            } else {
                int expId = ML.currentPushFileEncoder.getRequestId();
                int actId = stdBlobRsp.getRequestId();

                if (expId != actId) {
                    Log.w(TAG, "onFileDataRsp unexpected id exp=" + expId, "act=" + actId);
                } else {
                    ML.currentPushFileEncoder.onFileDataRsp();
                }
            }
        }
    }

    /**
     * Called from mFileInfosReceiver.onBlob. The id is checked against queries first and then
     * against folder listings, and each is removed on the way, so a reply is consumed once. Every
     * branch returns SUCCESS.
     */
    private StdBlobResult onFileInfos(int requestId, Collection<BoltFileInfo> fileInfos) {
        final BoltFileQueryHelper boltFileQueryHelper = removeQuery("onFileInfos", requestId);
        if (boltFileQueryHelper != null) {
            Log.v(TAG, "onFileInfos", "successful request was a query");
            notifyFileInfos(boltFileQueryHelper, fileInfos);
            return StdBlobResult.SUCCESS;
        }

        final FolderTransferHelper folderTransferHelper = removeFolderTransfer("onFileInfos", requestId);
        if (folderTransferHelper != null) {
            Log.v(TAG, "onFileInfos", "successful request was a folderTransfer");

            final String clientId = folderTransferHelper.clientId;
            final int priority = folderTransferHelper.priority;
            final BoltFolderTransfer boltFolderTransfer = folderTransferHelper.folderTransfer;

            // An empty listing completes the folder at once, because no transfer will be
            // registered for it.
            if (fileInfos.isEmpty()) {
                Log.w(TAG, "onFileInfos", "no fileInfos matched for folderTransfer");
                notifyFolderTransferComplete(clientId, boltFolderTransfer);

            } else {
                final File dstFolder = boltFolderTransfer.getDstFolder();
                final BoltFileTransferType transferType = boltFolderTransfer.getTransferType();
                switch (transferType) {

                    // Push folder transfers are never stored in ML.folderTransfers, so a listing
                    // for one is only logged.
                    case PUSH_DELTA:
                    case PUSH: {
                        Log.e(TAG, "onFileInfos", "unexpected transferType", transferType);
                        break;
                    }

                    // Each remote file is mapped into dstFolder and pulled only when the remote
                    // copy is larger than the local one. Because total also counts skipped files,
                    // the last registration may not reach current == total; the check scheduled
                    // after the switch covers that case.
                    case PULL_DELTA: {
                        int total = fileInfos.size();
                        int current = 0;

                        for (BoltFileInfo fileInfo : fileInfos) {
                            final BoltFileTransfer boltFileTransfer = BoltFileTransfer.pullDeltaToFolder(new File(fileInfo.getPath()), dstFolder);

                            final File localFile = boltFileTransfer.getLocalFile();
                            if (localFile == null) {
                                Log.assert_("unexpected null local file");
                                continue;
                            }

                            // An entry whose local file's canonical path does not lie under
                            // dstFolder is dropped without any listener callback.
                            if (!isWithinFolder(localFile, dstFolder)) {
                                Log.e(TAG, "onFileInfos local file outside destination folder", fileInfo);
                                continue;
                            }

                            // A missing local file counts as size 0. For example, remote 1000 and
                            // local 600 gives a pull that sendStartTransfer starts at offset 600,
                            // while remote 600 and local 600 is skipped.
                            final long localSize = localFile.isFile() ? localFile.length() : 0;
                            final long remoteSize = fileInfo.getSize();

                            if (remoteSize > localSize) {
                                current++;
                                registerFileTransfer(clientId, priority, boltFileTransfer, folderTransferHelper, current == total);
                            } else {
                                Log.v(TAG, "onFileInfos skipping", fileInfo,
                                        "remoteSize=" + remoteSize, "localSize=" + localSize);

                                // A skipped file is reported with result 4 without ever being
                                // queued, and it does not change the folder counters.
                                notifyFileTransferComplete(clientId, boltFolderTransfer, boltFileTransfer, 4);
                            }
                        }

                        // When nothing was registered, the folder completes here; otherwise it
                        // completes in endTransfer once the completed count reaches the total.
                        if (current == 0) {
                            Log.v(TAG, "onFileInfos", "all", fileInfos.size(), "remoteFileInfos were skipped");
                            notifyFolderTransferComplete(clientId, boltFolderTransfer);
                        }

                        break;
                    }

                    // Every listed file is pulled whatever its local state. A null local file
                    // passes this check, unlike in PULL_DELTA.
                    case PULL: {
                        int total = fileInfos.size();
                        int current = 0;

                        for (BoltFileInfo fileInfo : fileInfos) {
                            final BoltFileTransfer boltFileTransfer = BoltFileTransfer.pullToFolder(
                                    new File(fileInfo.getPath()), dstFolder);

                            final File localFile = boltFileTransfer.getLocalFile();
                            if (localFile != null && !isWithinFolder(localFile, dstFolder)) {
                                Log.e(TAG, "onFileInfos local file outside destination folder", fileInfo);
                                continue;
                            }

                            current++;
                            registerFileTransfer(clientId, priority, boltFileTransfer, folderTransferHelper, current == total);
                        }

                        if (current == 0) {
                            Log.v(TAG, "onFileInfos", "all", fileInfos.size(), "remoteFileInfos were skipped");
                            notifyFolderTransferComplete(clientId, boltFolderTransfer);
                        }

                        break;
                    }

                    // Builds a map keyed by relative path. Remote files are entered first as
                    // pulls, then local files replace them as pushes. A path found only remotely
                    // is pulled, and a path found only locally is pushed. When both sides have it,
                    // equal md5 values mean no action, different values make the newer update time
                    // win, and a missing md5 on either side means no action.
                    case TWO_WAY_MD5: {
                        if (folderTransferHelper.localFileInfos == null) {
                            Log.assert_("localFileInfos null");
                            return StdBlobResult.SUCCESS;
                        }

                        // srcPrefix is the local base folder and dstPrefix is the remote folder
                        // that was listed.
                        final String srcPrefix = boltFolderTransfer.getSrcQuery().getBaseFolderPath();
                        final File srcFolder = new File(srcPrefix);

                        final String dstPrefix = boltFolderTransfer.getDstFolder().getPath();
                        final File dstFolder2 = new File(dstPrefix);

                        final Map<String, Pair<BoltFileTransfer, BoltFileInfo>> actionMap = new HashMap<>();

                        // Example: with dstPrefix "/d", the remote entry "/d/sub/a.txt" has the
                        // key "sub/a.txt".
                        for (final BoltFileInfo fileInfo : fileInfos) {
                            final String fileRelativePath = getRelativePath(fileInfo, dstPrefix);
                            if (fileRelativePath == null) {
                                Log.e(TAG, "onFileInfos getRelativePath null", fileInfo, dstPrefix);
                                continue;
                            }

                            // Remote files are pulled into the local source folder, which is where
                            // their local counterparts would be.
                            final BoltFileTransfer boltFileTransfer = BoltFileTransfer.pullToFolder(fileInfo.getFile(), srcFolder);

                            final File pullLocalFile = boltFileTransfer.getLocalFile();
                            if (pullLocalFile != null && !isWithinFolder(pullLocalFile, srcFolder)) {
                                Log.e(TAG, "onFileInfos local file outside destination folder", fileInfo);
                                continue;
                            }

                            final Pair<BoltFileTransfer, BoltFileInfo> pair = new Pair<>(boltFileTransfer, fileInfo);
                            actionMap.put(fileRelativePath, pair);
                        }

                        for (final BoltFileInfo boltFileInfo : folderTransferHelper.localFileInfos) {
                            final String fileRelativePath = getRelativePath(boltFileInfo, srcPrefix);
                            if (fileRelativePath == null) {
                                Log.e(TAG, "onFileInfos getRelativePath null", boltFileInfo, srcPrefix);
                                continue;
                            }

                            final File localFile = boltFileInfo.getFile();

                            // A push target is built from the file name alone, so the local
                            // "sub/a.txt" is pushed as dstFolder2 plus "a.txt".
                            final BoltFileTransfer boltFileTransfer = BoltFileTransfer.push(localFile, new File(dstFolder2, localFile.getName()));

                            // put returns the remote pull that was stored under the same path,
                            // which is how a path present on both sides is detected.
                            final Pair<BoltFileTransfer, BoltFileInfo> before =
                                    actionMap.put(fileRelativePath, new Pair<>(boltFileTransfer, boltFileInfo));

                            if (before != null) {
                                final BoltFileInfo serverFileInfo = before.second;

                                final String localMd5 = boltFileInfo.getMd5();
                                final String serverMd5 = serverFileInfo.getMd5();

                                if ((serverMd5 != null) && (localMd5 != null)) {
                                    if (serverMd5.equals(localMd5)) {
                                        Log.v(TAG, "onFileInfos", fileRelativePath, "md5 match", serverMd5);
                                        actionMap.remove(fileRelativePath);
                                    } else {
                                        final long serverUpdateMs = serverFileInfo.getUpdateTime().asMs();
                                        long localUpdateTimeMs = boltFileInfo.getUpdateTime().asMs();

                                        // Only a strictly newer remote time restores the pull;
                                        // with equal times, the local push stays.
                                        if (serverUpdateMs > localUpdateTimeMs) {
                                            Log.e(TAG, "onFileInfos", fileRelativePath,
                                                    "md5 mismatch local=" + localMd5 + " server=" + serverMd5, "remote is newer");
                                            // Keep the pull of the newer remote file
                                            actionMap.put(fileRelativePath, before);
                                        } else {
                                            Log.e(TAG, "onFileInfos", fileRelativePath,
                                                    "md5 mismatch local=" + localMd5 + " server=" + serverMd5, "local is newer");
                                        }
                                    }
                                } else {
                                    Log.e(TAG, "onFileInfos", fileRelativePath,
                                            "missing md5 local=" + localMd5, "server=" + serverMd5);
                                    // Without both md5 values the path is left alone on both
                                    // sides.
                                    actionMap.remove(fileRelativePath);
                                }
                            }
                        }

                        // Every remaining action shares the folder's priority and is registered in
                        // HashMap iteration order. The last one schedules the check.
                        final int total = actionMap.size();
                        int current = 0;

                        for (Map.Entry<String, Pair<BoltFileTransfer, BoltFileInfo>> entry : actionMap.entrySet()) {
                            current++;
                            BoltFileTransfer boltFileTransfer = entry.getValue().first;
                            registerFileTransfer(clientId, priority, boltFileTransfer, folderTransferHelper, current == total);
                        }

                        if (total == 0) {
                            Log.v(TAG, "onFileInfos", "no files to transfer for folderTransfer");
                            notifyFolderTransferComplete(clientId, boltFolderTransfer);
                        }

                        break;
                    }

                    case DELETE:
                        Log.e(TAG, "NOT SUPPORTED");
                        break;

                }
            }

            // A null type checks every queue, since a TWO_WAY_MD5 folder can queue both pulls and
            // pushes.
            checkStartNextTransferSoon(null, 100, "onFileInfos");
            return StdBlobResult.SUCCESS;
        }

        Log.e(TAG, "onFileInfos", "successful was nether a query/folderTransfer", requestId);

        return StdBlobResult.SUCCESS;
    }

    /**
     * Codes 0 and 1 leave the request waiting for the listing blob. Any other code fails it: a
     * query gets a null listing, and a folder listing gets a folder completion.
     */
    private void onGetFileInfosRsp(BFileGetInfosCodec.BFileGetInfosRsp fileInfoRsp) {
        final int resultCode = fileInfoRsp.getBlobResultCode();
        switch (resultCode) {
            case 0:
                Log.v(TAG, "onGetFileInfosRsp", fileInfoRsp);
                break;
            case 1:
                break;
            default:
                Log.e(TAG, "onGetFileInfosRsp", fileInfoRsp);
                final int requestId = fileInfoRsp.getRequestId();

                final BoltFileQueryHelper boltFileQueryHelper = removeQuery("onGetFileInfosRsp", requestId);
                if (boltFileQueryHelper != null) {
                    Log.e(TAG, "onGetFileInfosRsp", "query failed", requestId, boltFileQueryHelper);
                    notifyFileInfos(boltFileQueryHelper, null);
                } else {
                    final FolderTransferHelper folderTransferHelper = removeFolderTransfer("onGetFileInfosRsp", requestId);
                    if (folderTransferHelper != null) {
                        Log.e(TAG, "onGetFileInfosRsp", "folderTransfer failed", folderTransferHelper);
                        notifyFolderTransferComplete(folderTransferHelper.clientId, folderTransferHelper.folderTransfer);
                    } else {
                        Log.e(TAG, "onGetFileInfosRsp", "query/folderTransfer not found", requestId);
                    }
                }
        }
    }

    /**
     * Code 0 goes on to the result check. Codes 2 and 3 send a stop and end the transfer with 0.
     * Any other code is ignored and the transfer stays current.
     */
    private void onStartTransferRsp(BFileStartTransferCodec.Rsp packet) {
        Log.v(TAG, "onStartTransferRsp", packet);
        final StdBlobRsp BStdBlobRspresult = packet.getStdBlobRsp();
        final int requestId = BStdBlobRspresult.getRequestId();
        final int blobResultCode = BStdBlobRspresult.getBlobResultCode();
        switch (blobResultCode) {
            case 0:
                onStartTransferRspValid(packet);
                break;
            case 2:
            case 3:
                endTransfer("onStartTransferRsp", requestId, true, 0, false);
                break;
        }
    }

    /**
     * Runs when the device accepts a start request. rsp.getSize() gives the device-side offset or
     * size, and the transfer kind decides what happens next. Pushes start an encoder, pulls
     * prepare bytesTotal for mFileDataReceiver, and deletes end at once with the device's result.
     */
    private void onStartTransferRspSuccess(BFileStartTransferCodec.Rsp rsp) {
        final int requestId = rsp.getStdBlobRsp().getRequestId();
        final FileTransferHelper fileTransferHelper = getCurrentTransfer(requestId, false);
        if (fileTransferHelper == null) {
            Log.e(TAG, "onStartTransferRspSuccess", "transferInfo not found", requestId);
            endTransfer("onStartTransferRspSuccess", requestId, true, 0, false);
        } else {
            final BoltFileTransfer fileTransfer = fileTransferHelper.fileTransfer;
            final File localFile = fileTransfer.getLocalFile();
            long fileOffset = rsp.getSize();
            final BoltFileTransferType transferType = fileTransfer.getType();

            // The zip flag chosen by the reply governs both MyPushEncoder output and decompression
            // in mFileDataReceiver.
            fileTransferHelper.zip = rsp.zip();

            switch (transferType) {

                case PUSH_DELTA:
                case PUSH: {
                    if (localFile == null) {
                        Log.assert_("unexpected null local file");
                        return;
                    }

                    synchronized (ML) {
                        // Only one encoder runs at a time. A second accepted push while one runs
                        // is logged and left as current without data being sent.
                        if (ML.currentPushFileEncoder != null) {
                            Log.e(TAG, "onStartTransferRspSuccess already busy pushing something");
                            return;
                        }

                        try {
                            final long localFileBytes = localFile.length();
                            final int maxPacketSize = getMaxPacketSize();

                            // For a delta push with local size 5000 and device size 3000,
                            // bytesTotal is 2000, starting at offset 3000. A plain push ignores
                            // the device offset and sends all 5000 bytes from offset 0.
                            if (transferType == BoltFileTransferType.PUSH_DELTA) {
                                fileTransferHelper.bytesTotal = localFileBytes - fileOffset;
                            } else {
                                fileTransferHelper.bytesTotal = localFileBytes;
                                fileOffset = 0;
                            }

                            // Above zero, the encoder starts. Exactly zero means nothing is left
                            // to send, so the transfer ends with 3. Below zero, meaning the device
                            // already has more than the local file, the transfer ends with 0.
                            if (fileTransferHelper.bytesTotal > 0) {
                                Log.v(TAG, "onStartTransferRspSuccess start pushing", fileTransferHelper.bytesTotal);
                                ML.currentPushFileEncoder = new MyPushEncoder(requestId, localFile, fileOffset, maxPacketSize, fileTransferHelper, rsp.isPushSupportsResponses());
                                ML.currentPushFileEncoder.start();

                            } else if (fileTransferHelper.bytesTotal == 0) {
                                Log.v(TAG, "onStartTransferRspSuccess bytesTotal 0 nothing to do");
                                endTransfer("onStartTransferRspSuccess", requestId, false, 3, false);
                            } else {
                                Log.e(TAG, "onStartTransferRspSuccess invalid bytesTotal", fileTransferHelper.bytesTotal);
                                endTransfer("onStartTransferRspSuccess", requestId, false, 0, false);
                            }

                        } catch (IOException e) {
                            Log.e(TAG, "onStartTransferRspSuccess IOException", e);
                            e.printStackTrace();
                            endTransfer("onStartTransferRspSuccess", requestId, false, 0, false);
                        }
                    }
                    break;
                }

                // Incoming blobs are appended after the existing local bytes, which
                // sendStartTransfer used as the offset. Setting bytesTotal above zero is what lets
                // mFileDataReceiver accept data.
                case PULL_DELTA:
                    if (localFile == null) {
                        Log.assert_("unexpected null local file");
                        return;
                    }

                    fileTransferHelper.bytesTotal = rsp.getSize();
                    break;

                case PULL:
                    if (localFile == null) {
                        Log.assert_("unexpected null local file");
                        return;
                    }

                    fileTransferHelper.bytesTotal = rsp.getSize();
                    // The existing file is deleted first because mFileDataReceiver opens files in
                    // append mode. If the delete fails, a stop is sent and the transfer ends with
                    // 0.
                    if (localFile.isFile()) {
                        if (localFile.delete()) {
                            Log.v(TAG, "onStartTransferRspSuccess", "delete (in prep for pull) OK", localFile);
                        } else {
                            Log.e(TAG, "onStartTransferRspSuccess", "delete (in prep for pull) FAILED", localFile);
                            endTransfer("onStartTransferRspSuccess", requestId, true, 0, false);
                        }
                    }
                    break;

                case TWO_WAY_MD5:
                    Log.assert_("Unexpected");
                    break;

                // A delete has no data phase; the start reply's own result decides whether the
                // transfer ends with 3 or with 0.
                case DELETE:
                    final BFileStartTransferResult result = rsp.getResult();
                    if (result == null) {
                        Log.e(TAG, "onStartTransferRspSuccess", "no result");
                        endTransfer("onStartTransferRspSuccess", requestId, false, 0, false);
                    } else {
                        final boolean success = result.success();
                        Log.ie(TAG, success, "onStartTransferRspSuccess", result);
                        if (success) {
                            endTransfer("onStartTransferRspSuccess", requestId, false, 3, false);
                        } else {
                            endTransfer("onStartTransferRspSuccess", requestId, false, 0, false);
                        }
                    }
                    break;

            }
        }
    }

    /**
     * A missing result sends a stop and ends with 0. SUCCESS continues per kind, and OFFSET_AT_END
     * ends with 3 without a stop. BUSY keeps the transfer current but marks it not started, so the
     * check scheduled 100 ms later sends its start again. Any other result ends with 0.
     */
    private void onStartTransferRspValid(BFileStartTransferCodec.Rsp rsp) {
        final int requestId = rsp.getStdBlobRsp().getRequestId();
        final BFileStartTransferResult result = rsp.getResult();
        if (result == null) {
            Log.e(TAG, "onStartTransferRspValid", "result not found", rsp);
            endTransfer("onStartTransferRspValid", requestId, true, 0, false);
            return;
        }

        Log.v(TAG, "onStartTransferRspValid", requestId, result);

        switch (result) {
            case SUCCESS:
                onStartTransferRspSuccess(rsp);
                break;
            case OFFSET_AT_END:
                endTransfer("onStartTransferRspValid", requestId, false, 3, false);
                break;
            case BUSY:
                final FileTransferHelper fileTransferHelper = getCurrentTransfer(requestId, false);
                if (fileTransferHelper == null) {
                    Log.e(TAG, "onStartTransferRspValid", "transferInfo not found", requestId);
                    endTransfer("onStartTransferRspValid", requestId, true, 0, false);
                    return;
                }

                fileTransferHelper.started = false;
                Log.v(TAG, "onStartTransferRspValid BUSY setting transfer not started", fileTransferHelper);

                checkStartNextTransferSoon(fileTransferHelper.fileTransfer.getBoltFileTransferType(), 100, "onStartTransferRspValid" + "-BUSY");
                break;
            default:
                endTransfer("onStartTransferRspValid", requestId, false, 0, false);
                break;
        }
    }

    private void onStopTransferRsp(BFileStopTransferPacket.Rsp rsp) {
        Log.v(TAG, "onStopTransferRsp", rsp);

        final int requestId = rsp.getRequestId();

        // Stop results 0, 1 and 2 end the transfer with 3, 1 and 0 respectively; other results are
        // ignored. If endTransfer already cleared the slot, the reply only logs.
        switch (rsp.getResult()) {
            case 0:
                endTransfer("onStopTransferRsp", requestId, false, 3, false);
                break;
            case 1:
                endTransfer("onStopTransferRsp", requestId, false, 1, false);
                break;
            case 2:
                endTransfer("onStopTransferRsp", requestId, false, 0, false);
                break;
        }
    }

    /**
     * For example, clientId "app" registers under "FILE_INFOS:app" with the query's base folder,
     * which is also the key notifyFileInfos deregisters with.
     */
    private void registerFileInfosWithTaskStatsTracker(final String clientId, final BoltFileQuery fileQuery) {
        final String name = "FILE_INFOS:" + clientId;
        final String parameter = fileQuery.getBaseFolderPath();
        TaskStatsTracker.BOLT_FILE_TRANSFERS.registerTask(name, parameter);
    }

    /**
     * Each call creates a helper with a new request id. It is appended to the queue for its kind,
     * and that queue is re-sorted in ascending priority, so getFirst returns the lowest number.
     * The check runs outside the lock.
     */
    private void registerFileTransfer(final String clientId, final int priority, BoltFileTransfer boltFileTransfer, FolderTransferHelper folderTransferHelper, boolean checkStart) {
        final BoltFileTransferType boltFileTransferType = boltFileTransfer.getBoltFileTransferType();

        synchronized (ML) {
            final FileTransferHelper fileTransferHelper = new FileTransferHelper(clientId, mRequestId.next(), priority, boltFileTransfer, folderTransferHelper);
            Log.v(TAG, "registerFileTransfer", fileTransferHelper);

            switch (boltFileTransferType) {
                case PUSH_DELTA:
                case PUSH: {
                    ML.pushFileTransfers.add(fileTransferHelper);

                    ML.pushFileTransfers.sortKeepDups(new Comparator<FileTransferHelper>() {
                        @Override
                        public int compare(FileTransferHelper o1, FileTransferHelper o2) {
                            return Integer.valueOf(o1.getPriority()).compareTo(Integer.valueOf(o2.getPriority()));
                        }
                    });
                    break;
                }

                case PULL_DELTA:
                case PULL: {
                    ML.pullFileTransfers.add(fileTransferHelper);

                    ML.pullFileTransfers.sortKeepDups(new Comparator<FileTransferHelper>() {
                        @Override
                        public int compare(FileTransferHelper o1, FileTransferHelper o2) {
                            return Integer.valueOf(o1.getPriority()).compareTo(Integer.valueOf(o2.getPriority()));
                        }
                    });
                    break;
                }

                // TWO_WAY_MD5 is not queued, although the tracker registration and folder count
                // below still run for it.
                case TWO_WAY_MD5:
                    Log.assert_("Unexpected");
                    break;

                case DELETE:
                    ML.deleteFileTransfers.add(fileTransferHelper);

                    ML.deleteFileTransfers.sortKeepDups(new Comparator<FileTransferHelper>() {
                        @Override
                        public int compare(FileTransferHelper o1, FileTransferHelper o2) {
                            return Integer.valueOf(o1.getPriority()).compareTo(Integer.valueOf(o2.getPriority()));
                        }
                    });
                    break;


            }

            registerFileTransferWithTaskStatsTracker(clientId, boltFileTransfer);

            if (folderTransferHelper != null) {
                // endTransfer compares the count of completed transfers against this total to
                // decide when the folder is finished.
                folderTransferHelper.totalFileTransfers++;
            }
        }

        if (checkStart) {
            checkStartNextTransferSoon(boltFileTransferType, 100, "registerFileTransfer");
        }
    }

    /**
     * For example, a push for client "app" is registered as "PUSH:app" with the remote path, the
     * key that deregisterFileTransferFromTaskStatsTracker also uses.
     */
    private void registerFileTransferWithTaskStatsTracker(final String clientId, final BoltFileTransfer fileTransfer) {
        final String name = fileTransfer.getType().toString() + ":" + clientId;
        final String parameter = fileTransfer.getRemotePath();
        TaskStatsTracker.BOLT_FILE_TRANSFERS.registerTask(name, parameter);
    }

    private FolderTransferHelper removeFolderTransfer(String logTag, int requestId) {
        final String finalLogTag = logTag + " removeFolderTransfer";

        synchronized (ML) {
            // The lookup and the removal happen under one lock, so only one caller obtains a given
            // helper.
            FolderTransferHelper folderTransferHelper = ML.folderTransfers.get(requestId);
            if (folderTransferHelper != null) {
                Log.v(TAG, finalLogTag, "removing", requestId);
                ML.folderTransfers.remove(requestId);
            }
            return folderTransferHelper;
        }
    }

    private BoltFileQueryHelper removeQuery(String logTag, int requestId) {
        final String finalLogTag = logTag + " removeQuery";

        synchronized (ML) {
            BoltFileQueryHelper boltFileQueryHelper = ML.queries.get(requestId);
            if (boltFileQueryHelper != null) {
                Log.v(TAG, finalLogTag, "removing", requestId);
                ML.queries.remove(requestId);
            }
            return boltFileQueryHelper;
        }
    }

    /**
     * The query is encoded into as many parts as the current packet size needs, each sent as
     * command type 221. The result is true only if every part was queued.
     */
    private boolean sendGetFileInfos(int requestId, BoltFileQuery boltFileQuery) {
        Log.v(TAG, "sendGetFileInfos", requestId, boltFileQuery);

        final List<byte[]> reqPackets = BFileGetInfosCodec.encodeGetFileInfosReqParts(requestId, boltFileQuery, getMaxPacketSize());

        final int reqPacketsSize = reqPackets.size();

        boolean rval = true;

        // rval &= still calls executeWriteCommand for each part, so the later parts are sent even
        // after one fails.
        for (int i = 0; i < reqPacketsSize; i++) {
            rval &= executeWriteCommand(reqPackets.get(i), 221, requestId * 1000 + i).success();
        }

        return rval;
    }

    private boolean sendStartTransfer(String logTag, FileTransferHelper transferHelper) {
        final String finalLogTag = logTag + " sendStartTransfer";

        final int maxPacketSize = getMaxPacketSize();
        final int requestId = transferHelper.requestId;
        final BoltFileTransfer boltFileTransfer = transferHelper.fileTransfer;
        final String path = boltFileTransfer.getRemotePath();
        final BoltFileTransferType transferType = boltFileTransfer.getType();

        long fileOffset = 0; // Offset from the beginning of the file where the transfer starts
        BFileOperation operation = BFileOperation.NONE;

        switch (transferType) {

            // Delta transfers start at the local file's size; for example, a 600-byte local file
            // asks the device to begin at byte 600. Plain transfers start at 0.
            case PULL_DELTA:
                fileOffset = boltFileTransfer.getLocalFileSize();
                // fall through
            case PULL:
                operation = BFileOperation.PULL;
                break;

            case PUSH_DELTA:
                fileOffset = boltFileTransfer.getLocalFileSize();
                // fall through
            case PUSH:
                operation = BFileOperation.PUSH;
                break;

            case TWO_WAY_MD5:
                Log.assert_("Unexpected transferType", transferType);
                break;

            case DELETE:
                operation = BFileOperation.DELETE;
                break;

        }

        // The start time is recorded here for the tracker, after the transfer may have waited in
        // its queue since registration.
        transferHelper.startUpTimeMs = TimePeriod.upTimeMs();

        Log.v(TAG, finalLogTag, requestId,
                "offset=" + fileOffset,
                "operation=" + operation);

        // A long path can take several request parts, sent as command type 224 with ids requestId
        // * 1000 + i.
        final List<byte[]> reqPackets = BFileStartTransferCodec.encodeReqParts(transferHelper.requestId, path,
                fileOffset, operation, true, maxPacketSize);

        boolean rval = true;
        for (int i = 0; i < reqPackets.size(); i++) {
            rval &= executeWriteCommand(reqPackets.get(i), 224, transferHelper.requestId * 1000 + i).success();
        }

        if (!rval) {
            Log.e(TAG, finalLogTag, "executeWriteCommand FAILED");
        }

        return rval;
    }

    /**
     * Writes the packets that BFileEncoder produces as command type 227. Before each packet with
     * offset 0 and a positive request id, it waits until no earlier data commands are queued and,
     * when the device acknowledges pushes, until an acknowledgement arrives or 10 s pass.
     */
    private class MyPushEncoder extends BFileEncoder {

        private static final String TAG = "BFileHelper-MyPushEncoder";

        final FileTransferHelper fileTransferHelper;

        /**
         * Limits progress callbacks so that at most one is sent within each 10 * 1000 interval.
         */
        final RateReducer progressRateReducer = new RateReducer(10 * 1000);

        /**
         * Set by onFileDataRsp on the packet thread and consumed by compareAndSet in onPacket, so
         * each acknowledgement releases one wait.
         */
        final AtomicBoolean rspRcvd = new AtomicBoolean(false);

        final boolean supportsRsps;

        /**
         * bytesTotal and zip must already be set on the helper, as onStartTransferRspSuccess does
         * before constructing the encoder.
         */
        MyPushEncoder(
                final int requestId,
                final File localFile,
                final long fileOffset,
                final int maxBytesPerPacket,
                final FileTransferHelper fileTransferHelper,
                final boolean pushSupportsRsps) throws IOException {
            super(TAG, requestId, localFile, fileOffset, fileTransferHelper.bytesTotal, maxBytesPerPacket, fileTransferHelper.zip);
            this.fileTransferHelper = fileTransferHelper;
            this.supportsRsps = pushSupportsRsps;
        }

        /**
         * The stop request makes the device reply through onStopTransferRsp, which ends the
         * transfer. The encoder slot is cleared only if it still holds this instance, so a newer
         * encoder is not dropped.
         */
        @Override
        protected void onComplete(int boltFileStopFileTransferResult) {
            Log.v(TAG, "onComplete", BoltFileStopFileTransferResult.toString(boltFileStopFileTransferResult));

            sendStopFileTransfer(getRequestId());

            synchronized (ML) {
                if (ML.currentPushFileEncoder == null) {
                    Log.v(TAG, "onComplete task already cleared");
                } else if (ML.currentPushFileEncoder.equals(this)) {
                    Log.v(TAG, "onComplete clearing task");
                    ML.currentPushFileEncoder = null;
                } else {
                    Log.e(TAG, "onComplete cannot clear task, not me");
                }
            }
        }

        /**
         * Waits happen on the encoder's thread in 20 ms steps, and every loop returns early once
         * the thread is cancelled.
         */
        @Override
        protected void onPacket(byte[] bytes, int offset, int requestId) {
            long queueWaitMs = 0;
            long rspSleepMs = 0;

            if (offset == 0 && requestId > 0) {
                while (isPacketTypeQueued(227)) {
                    try {
                        Thread.sleep(20); // poll roughly 50 times per sec
                        queueWaitMs += 20;
                    } catch (InterruptedException e) {
                        // ignore
                    }
                    if (isThreadCancelled()) {
                        Log.v(TAG, "onPacket thread cancelled");
                        return;
                    }
                }

                // After 10 s without an acknowledgement the loop gives up and the packet is sent
                // anyway.
                if (supportsRsps) {
                    while (!rspRcvd.compareAndSet(true, false)) {
                        try {
                            Thread.sleep(20); // poll roughly 50 times per sec
                            rspSleepMs += 20;
                        } catch (InterruptedException e) {
                            // ignore
                        }

                        if (isThreadCancelled()) {
                            Log.v(TAG, "onPacket thread cancelled");
                            return;
                        } else if (rspSleepMs >= 10 * 1000) {
                            Log.e(TAG, "onPacket rspSleepMs TIMEOUT");
                            break;
                        }
                    }
                }

                long timeMs = queueWaitMs + rspSleepMs;

                // For example, 4000 bytes after 200 ms of waiting gives 20000. With no waiting at
                // all, the division by 0.0 yields infinity, which the int cast turns into
                // Integer.MAX_VALUE.
                int bps = (int) (bytes.length / (timeMs / 1000.0));

                Log.v(TAG, "onPacket", bytes.length + "B queueMs=" + queueWaitMs,
                        "rspMs=" + rspSleepMs, "bps=" + bps, "avg=" + getAvgBps() + " remain=" + getEstTimeRemainSec() + "s");

                if (!progressRateReducer.tooSoon()) {
                    notifyFileTransferProgress(fileTransferHelper, getProgressPercent());
                }
            }

            // Every packet is written, including those that did not wait, and the write result is
            // not checked.
            executeWriteCommand(bytes, 227, requestId);
        }

        /**
         * Called from BFileHelper.onFileDataRsp while ML is held, only when the request id matches
         * this encoder's id.
         */
        void onFileDataRsp() {
            Log.v(TAG, "onFileDataRsp");
            rspRcvd.set(true);
        }
    }

    /**
     * Canonical paths resolve "..", so a name that climbs out of the folder fails the test. The
     * separator is appended so that "/a/bc" does not count as inside "/a/b". The folder itself is
     * not inside itself, and any IOException returns false.
     */
    private static boolean isWithinFolder(File file, File folder) {
        try {
            final String folderPath = folder.getCanonicalPath();
            final String filePath = file.getCanonicalPath();
            final String folderPrefix = folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator;
            return filePath.startsWith(folderPrefix);
        } catch (IOException e) {
            Log.e(TAG, "isWithinFolder IOException", e);
            return false;
        }
    }

    private static String getRelativePath(BoltFile.BoltFileInfo boltFileInfo, String prefix) {
        // Example: the path "data/x/f.txt" with prefix "/data/x" gives s = "/data/x/f.txt" and s1
        // = "/data/x/", so the result is "f.txt". A path outside the prefix returns null.
        final String s = ("/" + boltFileInfo.getPath()).replaceAll("//", "/");
        final String s1 = ("/" + prefix + "/").replaceAll("//", "/");
        if (s.startsWith(s1)) {
            return s.substring(s1.length());
        }
        return null;
    }
    // endregion Internal

    // region MustLock
    private static class MustLock {

        /**
         * Queued transfers of each kind, kept in ascending priority and read only while holding
         * ML. Entries leave a queue when they become current, are cancelled, or when all transfers
         * end.
         */
        final Array<FileTransferHelper> pushFileTransfers = new Array<>();

        final Array<FileTransferHelper> pullFileTransfers = new Array<>();

        final Array<FileTransferHelper> deleteFileTransfers = new Array<>();

        /**
         * Folder transfers that are waiting for a remote listing, keyed by the listing's request
         * id. An entry is removed when the listing arrives or fails.
         */
        final SparseArray<FolderTransferHelper> folderTransfers = new SparseArray<>();

        /**
         * Public queries keyed by request id, held until the listing arrives, fails, or the device
         * disconnects.
         */
        final SparseArray<BoltFileQueryHelper> queries = new SparseArray<>();

        /**
         * At most one current transfer exists per kind. getCurrentTransfer(clear) or
         * endAllFileTransfers empties the slot.
         */
        FileTransferHelper currentPushFileTransfer;

        FileTransferHelper currentPullFileTransfer;

        FileTransferHelper currentDeleteFileTransfer;

        /**
         * Present only while the current push is sending data; every path that clears the current
         * push also stops this encoder.
         */
        MyPushEncoder currentPushFileEncoder;

    }
    // endregion MustLock

    // region BoltFileQueryHelper
    private static class BoltFileQueryHelper {

        final String clientId;

        final BoltFileQuery query;

        /**
         * Used as both times on deregistration, covering the time from creating the query to its
         * reply.
         */
        final long startUpTimeMs = TimePeriod.upTimeMs();


        BoltFileQueryHelper(String clientId, BoltFileQuery query) {
            this.clientId = clientId;
            this.query = query;
        }

        @Override
        public String toString() {
            return "BoltFileQueryHelper [" + clientId + " " + query.getBaseFolderPath() + "]";
        }

    }
    // endregion BoltFileQueryHelper

    // region FolderTransferHelper
    private static class FolderTransferHelper {

        final String clientId;

        final int priority;

        final int requestId;

        final BoltFolderTransfer folderTransfer;

        /**
         * Raised once for each registered file and compared by endTransfer with
         * completeFileTransfers; for example, 2 of 5 gives 40%.
         */
        int totalFileTransfers = 0;

        int completeFileTransfers = 0;

        /**
         * Set only for TWO_WAY_MD5, holding the local listing that onFileInfos compares with the
         * remote listing.
         */
        List<BoltFileInfo> localFileInfos;

        FolderTransferHelper(String clientId, int priority, int requestId, BoltFolderTransfer folderTransfer) {
            this.clientId = clientId;
            this.priority = priority;
            this.requestId = requestId;
            this.folderTransfer = folderTransfer;
        }

        @Override
        public String toString() {
            return "FolderTransferHelper [" + requestId + " " + folderTransfer + "]";
        }
    }
    // endregion FolderTransferHelper

    // region FileTransferHelper
    private static class FileTransferHelper {

        final String clientId;

        final int requestId;

        final int priority;

        final BoltFileTransfer fileTransfer;

        final FolderTransferHelper folderTransferHelper;

        /**
         * Stays 0 until sendStartTransfer runs for this transfer.
         */
        long startUpTimeMs;

        long registrationUpTimeMs;

        /**
         * Set when the device accepts the start. While it is 0, mFileDataReceiver rejects data for
         * the transfer.
         */
        long bytesTotal = 0;

        /**
         * Counted only for pulls, after decompression, and used for the pull progress percentage.
         */
        long bytesTransferred = 0;

        /**
         * True once start commands are queued; a BUSY reply resets it so that a check can resend
         * the start.
         */
        boolean started;

        /**
         * Taken from the start reply; it tells the encoder and the data receiver whether the
         * payloads are gzip data.
         */
        boolean zip;

        FileTransferHelper(final String clientId, final int requestId, final int priority, BoltFileTransfer fileTransfer, FolderTransferHelper folderTransferHelper) {
            this.registrationUpTimeMs = TimePeriod.upTimeMs();
            this.clientId = clientId;
            this.requestId = requestId;
            this.priority = priority;
            this.fileTransfer = fileTransfer;
            this.folderTransferHelper = folderTransferHelper;
        }

        @Override
        public String toString() {
            return "FileTransferHelper [" + requestId + " request=" + fileTransfer + "]";
        }

        public int getPriority() {
            return priority;
        }

        BoltFolderTransfer getFolderTransfer() {
            FolderTransferHelper transferHelper = folderTransferHelper;
            return (transferHelper != null) ? transferHelper.folderTransfer : null;
        }

    }
    // endregion FileTransferHelper

    // region StdBlobReceiver(s)
    protected final StdBlobReceiver mFileInfosReceiver = new StdBlobReceiver() {

        static final String TAG = "BFileHelper-FileInfosReceiver";

        // Progress is reported only for public queries, because onPacket looks in ML.queries, and
        // at most once per 10 * 1000 interval.
        final RateReducer progressRateReducer = new RateReducer(10 * 1000);

        @Override
        protected String TAG() {
            return TAG;
        }

        @Override
        protected void onPacket(int requestId) {
            if (!progressRateReducer.tooSoon()) {
                final BoltFileQueryHelper query;
                synchronized (ML) {
                    query = ML.queries.get(requestId);
                }
                if (query != null) {
                    notifyFileInfosProgress(query);
                }
            }
        }

        // A blob that cannot be decoded returns DECODING_ERROR; otherwise onFileInfos decides
        // whether the listing belongs to a query or a folder transfer.
        @Override
        protected StdBlobResult onBlob(int requestId, int version, IBlob blob) {
            final Collection<BoltFileInfo> fileInfos = BFileInfosCodec.decodeFileInfos(blob);
            if (fileInfos == null) {
                Log.e(TAG, "onBlob (FileInfos)", "decodeFileInfos FAILED");
                return StdBlobResult.DECODING_ERROR;
            }

            Log.v(TAG, "onBlob (FileInfos)", fileInfos.size(), "fileInfos returned");

            return onFileInfos(requestId, fileInfos);
        }

        // A successful listing was already handled in onBlob. A failure reports a null listing to
        // a query, or a completion to a folder transfer, and removes the entry either way.
        @Override
        protected void onComplete(int requestId, int version, StdBlobResult result) {
            super.onComplete(requestId, version, result);

            if (result.success()) {
                Log.v(TAG, "onComplete (FileInfos)", requestId, result);
                return;
            }

            Log.e(TAG, "onComplete (FileInfos)", requestId, result);

            final BoltFileQueryHelper boltFileQueryHelper = removeQuery("onComplete (FileInfos)", requestId);
            if (boltFileQueryHelper != null) {
                Log.e(TAG, "onComplete (FileInfos)", "failed request was a query");
                notifyFileInfos(boltFileQueryHelper, null);
                return;
            }

            final FolderTransferHelper folderTransferHelper = removeFolderTransfer("onComplete (FileInfos)", requestId);
            if (folderTransferHelper != null) {
                Log.v(TAG, "onComplete (FileInfos)", "failed request was a folderTransfer");
                notifyFolderTransferComplete(folderTransferHelper.clientId, folderTransferHelper.folderTransfer);
                return;
            }

            Log.e(TAG, "onComplete (FileInfos)", "failed request was a neither a query/folderTransfer", requestId);
        }
    };

    /**
     * Writes pulled file data. The request id must belong to a current transfer whose bytesTotal
     * was already set by the start reply.
     */
    private final StdBlobReceiver mFileDataReceiver = new StdBlobReceiver() {

        static final String TAG = "BFileHelper-FileDataReceiver";

        @Override
        protected String TAG() {
            return TAG;
        }

        @Override
        protected StdBlobResult onBlob(int requestId, int version, IBlob blob) {

            final FileTransferHelper fileTransferHelper = getCurrentTransfer(requestId, false);
            // A queued transfer or an unknown id is not found, because getCurrentTransfer looks
            // only at the current slots.
            if (fileTransferHelper == null) {
                Log.e(TAG, "onBlob (FileData)", "transferInfo not found", requestId);
                return StdBlobResult.DECODING_ERROR;
            } else if (fileTransferHelper.bytesTotal == 0) {
                Log.e(TAG, "onBlob (FileData)", "transferInfo not initialized", requestId);
                return StdBlobResult.DECODING_ERROR;
            } else {

                FileOutputStream fileOutputStream = null;
                try {
                    final File localFile = fileTransferHelper.fileTransfer.getLocalFile();
                    if (localFile == null) {
                        Log.assert_("unexpected null local file");
                        return StdBlobResult.DECODING_ERROR;
                    }

                    // Missing parent folders are created before the first write; a failed mkdirs
                    // is only logged, and the open below then fails.
                    if (!localFile.isFile()) {
                        final File parentFile = localFile.getParentFile();
                        if (parentFile != null) {
                            if (!parentFile.isDirectory()) {
                                boolean t = parentFile.mkdirs();
                                Log.ie(TAG, t, "onBlob (FileData)", "mkdirs", ToString.ok(t), parentFile);
                            }
                        }
                    }

                    // The stream opens in append mode, so each blob extends the file. This is why
                    // PULL deletes the old file first while PULL_DELTA keeps it.
                    fileOutputStream = new FileOutputStream(localFile, true);

                    byte[] data = blob.getData();

                    // Each blob is decompressed on its own when the start reply requested zip.
                    if (fileTransferHelper.zip) {
                        data = GZipHelper.decompress(data);
                    }

                    fileOutputStream.write(data);

                    // The byte count uses the decompressed length, so it matches the bytes written
                    // to disk.
                    fileTransferHelper.bytesTransferred += data.length;
                } catch (FileNotFoundException e) {
                    Log.e(TAG, "onBlob (FileData)", "FileNotFoundException", e);
                    e.printStackTrace();
                    return StdBlobResult.DECODING_ERROR;
                } catch (IOException e) {
                    Log.e(TAG, "onBlob (FileData)", "IOException", e);
                    e.printStackTrace();
                    return StdBlobResult.DECODING_ERROR;
                } finally {
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException e) {
                            Log.e(TAG, "onBlob (FileData)", "IOException (close)", e);
                            e.printStackTrace();
                        }
                    }
                }
            }

            return StdBlobResult.SUCCESS;
        }

        // A missing transfer, or a failed pull stream, sends a stop and ends the transfer with 0.
        // For a successful pull only progress is reported here. For example, 750 of 1000 bytes
        // gives 100 * 750 / 1000 = 75, computed in long before the int cast.
        @Override
        protected void onComplete(int requestId, int version, StdBlobResult result) {
            super.onComplete(requestId, version, result);
            Log.ve(TAG, result.success(), "onComplete", requestId, result.toString());

            final FileTransferHelper fileTransferHelper = getCurrentTransfer(requestId, false);
            if (fileTransferHelper == null) {
                Log.e(TAG, "onComplete (FileData)", "transferInfo not found", requestId);
                endTransfer("onComplete (FileData)", requestId, true, 0, false);
            } else {
                final BoltFileTransferType transferType = fileTransferHelper.fileTransfer.getBoltFileTransferType();
                // Pushes never receive data through this stream, so a push found here is only
                // logged.
                if ((transferType == BoltFileTransferType.PUSH) || (transferType == BoltFileTransferType.PUSH_DELTA)) {
                    Log.e(TAG, "onComplete (FileData)", "REFLECTION push in pull stream", requestId);
                } else if (result.success()) {
                    int progressPercent = (int) (100 * fileTransferHelper.bytesTransferred / fileTransferHelper.bytesTotal);
                    notifyFileTransferProgress(fileTransferHelper, progressPercent);
                } else {
                    endTransfer("onComplete (FileData)", requestId, true, 0, false);
                }
            }
        }
    };
    // endregion StdBlobReceiver(s)

}
