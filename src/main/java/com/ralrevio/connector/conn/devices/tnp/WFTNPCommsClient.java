/*
 * Runs a client for a TNP service found by network service discovery, offering
 * Bluetooth-characteristic style operations (discovery, read, write, notification setup, RSSI)
 * over a plain TCP socket. connect() starts a dedicated handler thread. Its single message opens
 * the socket and then blocks in a read loop that feeds each byte to constructMessage, which frames
 * messages with a six-byte header and passes the parsed results to processFoundMessage. Outgoing
 * requests go through sendMessage, either directly on the caller's thread or posted to a supplied
 * handler on API 27 and later. Discovery lists, the framing buffer and the outgoing sequence
 * number are shared state that disconnectInternal resets, so characteristic operations only find a
 * definition after discovery has filled the lists.
 */
package com.ralrevio.connector.conn.devices.tnp;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothCharacteristicType;
import com.ralrevio.connector.conn.devices.tnp.abstraction.WFTNPCommsClientCallback;
import com.ralrevio.connector.conn.devices.tnp.message.WFTNPMessage;
import com.ralrevio.connector.conn.devices.tnp.message.WFTNPMessageDiscoverCharacteristicsRequest;
import com.ralrevio.connector.conn.devices.tnp.message.WFTNPMessageDiscoverCharacteristicsResponse;
import com.ralrevio.connector.conn.devices.tnp.message.WFTNPMessageDiscoverServicesRequest;
import com.ralrevio.connector.conn.devices.tnp.message.WFTNPMessageDiscoverServicesResponse;
import com.ralrevio.connector.conn.devices.tnp.message.WFTNPMessageEnableCharacteristicRequest;
import com.ralrevio.connector.conn.devices.tnp.message.WFTNPMessageEnableCharacteristicResponse;
import com.ralrevio.connector.conn.devices.tnp.message.WFTNPMessageReadCharacteristicRequest;
import com.ralrevio.connector.conn.devices.tnp.message.WFTNPMessageReadCharacteristicResponse;
import com.ralrevio.connector.conn.devices.tnp.message.WFTNPMessageUnsolicitedResponse;
import com.ralrevio.connector.conn.devices.tnp.message.WFTNPMessageWriteCharacteristicRequest;
import com.ralrevio.connector.conn.devices.tnp.message.WFTNPMessageWriteCharacteristicResponse;
import com.ralrevio.connector.conn.devices.tnp.message.WFTNPNetworkMessage;
import com.ralrevio.connector.conn.devices.tnp.types.WFTNPCharacteristicDefinition;
import com.ralrevio.connector.conn.devices.tnp.types.WFTNPServiceDefinition;
import com.ralrevio.connector.util.CmdQueue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Socket based client that talks to a TNP service resolved via network service discovery.
 */
public class WFTNPCommsClient {

    /** Interface to monitor connections state. */
    public interface OnConnectionStatusCallback {
        /**
         * Called from the resolve listener in attemptResolve, a path that runs only when the
         * socket was created but either a callback was missing or the socket did not report itself
         * connected.
         */
        void onResolved();

        /**
         * Called on the connect handler thread once the socket is open, just before the read loop
         * starts.
         */
        void onConnected();

        /**
         * Called from disconnectInternal only when its notify flag is true; a ConnectException
         * while connecting clears that flag, so that case reports onConnectionFailed without this.
         */
        void onDisconnected();

        /**
         * Called when the resolved host is null or when any exception escapes the private connect;
         * in the null-host case, and for exceptions other than ConnectException, onDisconnected
         * follows as well.
         */
        void onConnectionFailed();
    }

    /**
     * Header layout is version, identifier, sequence number, response code and a two-byte
     * big-endian payload length, in that order, shared by sendMessage and MessageHeaderValues.
     */
    private static final int MESSAGE_HEADER_LENGTH = 6;
    /**
     * Only message the connect handler understands; it triggers the blocking private connect().
     */
    private static final int HANDLER_MSG_CONNECT = 1;

    /**
     * Filled by discover-services responses and used by evalDiscoveredServices to decide which
     * request comes next; cleared on every disconnect.
     */
    private final List<WFTNPServiceDefinition> mDiscoveredServices = new Array<>();
    /**
     * Flattened list of the characteristics from all discover-characteristics responses; lookups
     * by Bluetooth type return the first match in arrival order.
     */
    private final List<WFTNPCharacteristicDefinition> mDiscoveredCharacteristics = new Array<>();
    /**
     * Bluetooth types of the discovered characteristics, handed out by getCharTypes as this same
     * set object.
     */
    private final Set<Integer> mDiscoveredCharacteristicsBluetoothTypes = new HashSet<>();
    /**
     * Bound to mHandlerThread's looper; its connect message keeps that thread busy for the whole
     * life of the socket read loop.
     */
    private Handler mConnectHandler;
    /**
     * Non-null only on API 27 and later; when set, outgoing requests and the RSSI callback are
     * posted to it instead of running on the caller's thread.
     */
    private Handler mSetValueThreadSdk27;
    private NsdManager mNsdManager;
    private Socket mSocket;
    private HandlerThread mHandlerThread;
    private WFTNPCommsClientCallback mCallback;
    private OnConnectionStatusCallback mOnConnectionStatusCallback;
    /**
     * Bytes of the message currently being framed, stored as ints 0-255 from InputStream.read;
     * emptied after each complete message and on disconnect.
     */
    private List<Integer> mMessageBuffer = new Array<>();
    /**
     * Header decoded once the buffer reaches six bytes; null while a header is still incomplete.
     */
    private MessageHeaderValues mMessageHeaderValues;
    private WFTNPService mService;
    /**
     * Written into each outgoing header and incremented after each successful write; as a byte it
     * wraps from 127 to -128, and it is reset to 0 on disconnect.
     */
    private byte sequenceNumber = 0;
    /**
     * Reassigned in connect to include the serial number, and also used as the handler thread's
     * name.
     */
    private String TAG = "WFTNPCommsClient";

    // =============================================================================================

    public WFTNPCommsClient(WFTNPService service) {
        // Only stores the service; no thread or socket exists until connect is called.
        mService = service;
    }

    /**
     * Returns immediately: the socket is opened and read on a new handler thread, so connection
     * results arrive later through the two callbacks.
     */
    public void connect(Context context,
                        Handler setValueHandler,
                        WFTNPCommsClientCallback callback,
                        String shortSerialNumber,
                        OnConnectionStatusCallback connStatusCallback
    ) {
        TAG = "WFTNPCommsClient-" + shortSerialNumber;

        // Below API 27 the supplied handler is ignored, so requests are sent synchronously on
        // whatever thread calls the public methods.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            mSetValueThreadSdk27 = setValueHandler;
        } else {
            mSetValueThreadSdk27 = null;
        }

        mCallback = callback;
        mOnConnectionStatusCallback = connStatusCallback;
        mNsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
        mHandlerThread = new HandlerThread(TAG);
        mHandlerThread.start();
        // The message is handled on the new thread, so the blocking socket connect and read loop
        // never run on the caller's thread.
        mConnectHandler = new Handler(mHandlerThread.getLooper()) {
            public void handleMessage(Message msg) {
                if (msg.what == HANDLER_MSG_CONNECT) {
                    connect();
                }
            }
        };
        mConnectHandler.sendMessage(mConnectHandler.obtainMessage(HANDLER_MSG_CONNECT));
    }

    /**
     * Notifies both listeners; nulling the socket makes the read loop's next isConnected check
     * false, which ends the loop on the handler thread.
     */
    public void disconnect() {
        Log.d(TAG, "disconnect");
        disconnectInternal(true);
    }

    /**
     * Advances discovery by one step: it asks for services if none are known, otherwise for the
     * characteristics of the first service without any, otherwise reports completion. The boolean
     * only says whether the socket looked connected, not whether discovery finished.
     */
    public boolean discoverServices() {
        Log.d(TAG, "discoverServices");

        evalDiscoveredServices();
        return isConnected();
    }

    /**
     * Empty until characteristic responses arrive, and empty again after any disconnect.
     */
    public Set<Integer> getCharTypes() {
        Log.d(TAG, "getCharTypes", Arrays.toString(mDiscoveredCharacteristicsBluetoothTypes.toArray()));

        return mDiscoveredCharacteristicsBluetoothTypes;
    }

    /**
     * Returns true only for an open socket whose remote address answers isReachable; any exception
     * from that probe counts as not connected.
     */
    public boolean isConnected() {
        try {
            if (mSocket == null) {
                return false;
            }
            if (mSocket.isClosed()) {
                return false;
            }

            // the socket alone does not report a lost connection, so check that the peer is reachable
            if (mSocket.getInetAddress() != null && mSocket.getInetAddress().isReachable(0)) {
                return true;
            }

            return false;
        } catch (Exception e) {
            Log.e(TAG, "isConnected", e);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Needs discovery first, because the type is looked up among the discovered characteristics.
     * The value arrives later through processFoundMessage and onCharacteristicRead; the return
     * value only reflects socket state at call time.
     */
    public boolean readCharacteristic(int bluetoothCharacteristicType) {
        final WFTNPCharacteristicDefinition characteristicDefinition = getCharacteristicDefinitionForBluetoothCharacteristicType(bluetoothCharacteristicType);
        if (characteristicDefinition == null) {
            Log.d(TAG, "readCharacteristic no characteristic found", bluetoothCharacteristicType);

            // Dumps all known characteristics so a missing type can be compared against what the
            // peer reported.
            StringBuilder sb = new StringBuilder();
            for (WFTNPCharacteristicDefinition characteristic : mDiscoveredCharacteristics) {
                sb.append(characteristic.toString()).append("\n");
            }
            Log.d(TAG, "readCharacteristic found types", sb.toString());

            return false;
        } else {
            Log.d(TAG, "readCharacteristic", characteristicDefinition);

            // Same dispatch pattern as the other senders: a direct send below API 27, otherwise a
            // posted send in which the Runnable captures the final local definition.
            if (mSetValueThreadSdk27 == null) {
                sendMessage(new WFTNPMessageReadCharacteristicRequest(characteristicDefinition));
            } else {
                mSetValueThreadSdk27.post(new Runnable() {
                    @Override
                    public void run() {
                        sendMessage(new WFTNPMessageReadCharacteristicRequest(characteristicDefinition));
                    }
                });
            }

            return isConnected();
        }
    }

    /**
     * Returns true even when no callback is set; the connected flag passed to the callback is
     * evaluated when the posted runnable runs, not at call time.
     */
    public boolean readRemoteRssi() {
        Log.d(TAG, "readRemoteRssi");

        // no real RSSI is available over the socket, so a fixed value is reported
        if (mCallback != null) {
            if (mSetValueThreadSdk27 == null) {
                // The no-argument Handler binds to the calling thread's looper, so this path needs
                // a looper on the caller's thread.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onReadRemoteRssi(isConnected(), -30);
                    }
                });
            } else {
                mSetValueThreadSdk27.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onReadRemoteRssi(isConnected(), -30);
                    }
                });
            }
        }

        return true;
    }

    /**
     * Fails without sending when the type is unknown or the characteristic lacks notify support.
     * Otherwise it sends an enable request whose flag is true for notifType 1 or 0 and false for
     * any other value; for example, notifType 2 sends false.
     */
    public CmdQueue.CmdSendResult setupNotification(int bluetoothCharacteristicType,
                                                    final int notifType
    ) {
        final WFTNPCharacteristicDefinition characteristicDefinition = getCharacteristicDefinitionForBluetoothCharacteristicType(bluetoothCharacteristicType);
        if (characteristicDefinition == null) {
            Log.e(TAG, "setupNotification failed", bluetoothCharacteristicType);
            return CmdQueue.CmdSendResult.SEND_FAIL;
        }

        if (!characteristicDefinition.supportsNotify()) {
            Log.e(TAG, "setupNotification this characteristic doesn't support notify", characteristicDefinition);
            return CmdQueue.CmdSendResult.SEND_FAIL;
        }

        Log.d(TAG, "setupNotification", characteristicDefinition, notifType);

        if (mSetValueThreadSdk27 == null) {
            sendMessage(new WFTNPMessageEnableCharacteristicRequest(characteristicDefinition, (notifType == 1) || (notifType == 0)));
        } else {
            mSetValueThreadSdk27.post(new Runnable() {
                @Override
                public void run() {
                    sendMessage(new WFTNPMessageEnableCharacteristicRequest(characteristicDefinition, (notifType == 1) || (notifType == 0)));
                }
            });
        }

        // SENT_OK means only that the socket looked connected; on API 27 and later the request may
        // not have been written yet.
        return isConnected() ? CmdQueue.CmdSendResult.SENT_OK : CmdQueue.CmdSendResult.SEND_FAIL;
    }

    /**
     * Checks only the first discovered characteristic with the given type, the same match the
     * private lookup would return, and answers false before discovery.
     */
    public boolean supportsRead(int bluetoothCharacteristicType) {
        for (WFTNPCharacteristicDefinition characteristic : mDiscoveredCharacteristics) {
            if (characteristic.getBluetoothCharacteristicType() == (bluetoothCharacteristicType)) {
                boolean result = characteristic.supportsRead();
                Log.d(TAG, "supportsRead", ToString.ok(result), characteristic);

                return result;
            }
        }

        Log.d(TAG, "supportsRead no characteristic found for", Integer.valueOf(bluetoothCharacteristicType));
        return false;
    }

    /**
     * On the posted path the request is built only when the Runnable runs, so it uses the array's
     * contents at that moment.
     */
    public CmdQueue.CmdSendResult writeCharacteristic(
            int bluetoothCharacteristicType,
            final byte[] data
    ) {
        Log.d(TAG, "writeCharacteristic", bluetoothCharacteristicType, data);
        final WFTNPCharacteristicDefinition characteristicDefinition = getCharacteristicDefinitionForBluetoothCharacteristicType(bluetoothCharacteristicType);
        if (characteristicDefinition == null) {
            Log.d(TAG, "writeCharacteristic no characteristic found", Integer.valueOf(bluetoothCharacteristicType));
            return CmdQueue.CmdSendResult.SEND_FAIL;
        } else {
            Log.d(TAG, "writeCharacteristic", characteristicDefinition, WFTNPMessage.encodedHexStringFromByteArray(data, true));

            if (mSetValueThreadSdk27 == null) {
                sendMessage(new WFTNPMessageWriteCharacteristicRequest(characteristicDefinition, data));
            } else {
                mSetValueThreadSdk27.post(new Runnable() {
                    @Override
                    public void run() {
                        sendMessage(new WFTNPMessageWriteCharacteristicRequest(characteristicDefinition, data));
                    }
                });
            }

            return isConnected() ? CmdQueue.CmdSendResult.SENT_OK : CmdQueue.CmdSendResult.SEND_FAIL;
        }
    }

    // =============================================================================================

    private void attemptResolve() {
        // Skipped when connect has not set the NsdManager. A resolve failure tears down through
        // disconnect, which notifies both listeners; success only reports onResolved and does not
        // open a socket here.
        if (mNsdManager == null) {
            Log.e(TAG, "attemptResolve no NsdManager");
            return;
        }

        mService.resolve(mNsdManager, true, new WFTNPService.OnResolveListener() {

            @Override
            public void onResolveFailed(WFTNPService service) {
                disconnect();
            }

            @Override
            public void onResolved(WFTNPService service) {
                if (mOnConnectionStatusCallback != null) {
                    mOnConnectionStatusCallback.onResolved();
                }
            }
        });
    }

    /**
     * Runs on the handler thread and blocks there until the connection ends. Every exit path calls
     * disconnectInternal, and the notify flag decides whether listeners also get onDisconnected.
     */
    private void connect() {
        Log.d(TAG, "connect");

        boolean notifyListener = true;
        InetAddress addr = mService.getHost();
        // Without a resolved host nothing is attempted: this path reports failure and then a
        // disconnect, and it returns before the try, so the finally block does not run a second
        // teardown.
        if (addr == null) {
            Log.e(TAG, "unable to retrieve NsdServiceInfo host address", mService);
            if (mOnConnectionStatusCallback != null) {
                mOnConnectionStatusCallback.onConnectionFailed();
            }
            disconnectInternal(notifyListener);
            return;
        }

        try {
            // The Socket constructor connects synchronously, so a refused connection throws
            // ConnectException here.
            mSocket = new Socket(addr, mService.getPort());

            // The connection is only reported, and the read loop only started, when both callbacks
            // are set; otherwise attemptResolve runs and the finally block closes this socket.
            if (mCallback != null && mOnConnectionStatusCallback != null && mSocket.isConnected()) {
                mOnConnectionStatusCallback.onConnected();
                mCallback.onConnectionStateChanged(true, 0);

                // read byte by byte until a complete message has been assembled
                while (isConnected() && mSocket != null) {
                    InputStream in = mSocket.getInputStream();
                    // available() keeps read() from blocking, so each pass of the loop re-checks
                    // isConnected instead of waiting on the stream.
                    if (in != null && in.available() > 0) {
                        int b = in.read();
                        // One byte per call; a non-null result is a complete framed message.
                        WFTNPNetworkMessage networkMessage = constructMessage(b);
                        if (networkMessage != null) {
                            processFoundMessage(networkMessage.parse());
                        }
                    }
                }

                Log.d(TAG, "connection no longer established");
            } else {
                attemptResolve();
            }
        } catch (Exception e) {
            // A refused connection reports state 2 to the data callback and suppresses the
            // disconnect notifications; other exceptions keep notifyListener true, so
            // onDisconnected follows onConnectionFailed.
            if (e instanceof ConnectException) {
                notifyListener = false;
                if (mCallback != null) {
                    mCallback.onConnectionStateChanged(false, 2);
                }
            }
            Log.e(TAG, "connect", e);
            e.printStackTrace();
            if (mOnConnectionStatusCallback != null) {
                mOnConnectionStatusCallback.onConnectionFailed();
            }

        } finally {
            // Runs after the read loop ends as well as after errors, so the socket, discovery
            // lists and sequence number are reset on every exit from the try.
            disconnectInternal(notifyListener);
        }
    }

    /**
     * Accumulates bytes until a full frame is present. Example: with a length field of 3, the
     * header is decoded at size 6 and the frame is returned at size 9. With a length of 0, the
     * message is returned as soon as the sixth byte arrives, since expectedTotalSize is then 6.
     */
    private WFTNPNetworkMessage constructMessage(int b) {
        mMessageBuffer.add(b);

        if (mMessageBuffer.size() < MESSAGE_HEADER_LENGTH) {
            return null;
        }

        // Decoded exactly once per frame, when the sixth byte arrives; later bytes reuse it.
        if (mMessageBuffer.size() == MESSAGE_HEADER_LENGTH) {
            mMessageHeaderValues = new MessageHeaderValues(mMessageBuffer);
        }

        if (mMessageHeaderValues == null) {
            return null;
        }

        int expectedTotalSize = MESSAGE_HEADER_LENGTH + mMessageHeaderValues.length;
        if (mMessageBuffer.size() == expectedTotalSize) {

            // Header fields are passed through as decoded, and the payload is the part of the
            // buffer after the six header bytes.
            WFTNPNetworkMessage networkMessage = new WFTNPNetworkMessage(
                    mMessageHeaderValues.messageVersion,
                    mMessageHeaderValues.identifier,
                    mMessageHeaderValues.sequenceNumber,
                    mMessageHeaderValues.responseCode,
                    mMessageHeaderValues.length,
                    mMessageBuffer.subList(MESSAGE_HEADER_LENGTH, mMessageBuffer.size())
            );

            // Clearing both resets framing so the next byte starts a new header.
            mMessageBuffer.clear();
            mMessageHeaderValues = null;

            return networkMessage;
        }

        return null;
    }

    /**
     * Quits the handler thread's looper, closes the socket and resets all discovery and framing
     * state; it is reached both from the public disconnect and from the handler thread. When
     * notifying, the data callback receives onConnectionStateChanged(true, 1).
     */
    private void disconnectInternal(boolean notifyListeners) {
        if (mHandlerThread != null) {
            // quit() stops the looper from taking further messages; it does not interrupt a
            // connect() already running on that thread, which ends only when isConnected turns
            // false.
            mHandlerThread.quit();
        }

        if (mSocket != null) {
            try {
                // If close throws, mSocket stays non-null, but the state below is still reset.
                mSocket.close();
                mSocket = null;
            } catch (Exception e) {
                Log.e(TAG, "disconnectInternal", e);
            }
        } else {
            Log.d(TAG, "disconnectInternal socket is null");
        }

        mDiscoveredServices.clear();
        mDiscoveredCharacteristics.clear();
        mDiscoveredCharacteristicsBluetoothTypes.clear();
        mMessageHeaderValues = null;
        mMessageBuffer.clear();
        // The next connection numbers outgoing messages from zero again.
        sequenceNumber = 0;

        if (notifyListeners) {
            if (mOnConnectionStatusCallback != null) {
                mOnConnectionStatusCallback.onDisconnected();
            }
            if (mCallback != null) {
                mCallback.onConnectionStateChanged(true, 1);
            }
        }
    }

    /**
     * Issues at most one discovery request per call and is re-entered from processFoundMessage
     * after each response, so services come first and then each service's characteristics in list
     * order. Example: with services A and B, the calls send a services request, then A's
     * characteristics request, then B's, and finally call onServicesDiscovered(true).
     */
    private void evalDiscoveredServices() {
        if (mDiscoveredServices.isEmpty()) {
            if (mSetValueThreadSdk27 == null) {
                sendMessage(new WFTNPMessageDiscoverServicesRequest());
            } else {
                mSetValueThreadSdk27.post(new Runnable() {
                    @Override
                    public void run() {
                        sendMessage(new WFTNPMessageDiscoverServicesRequest());
                    }
                });
            }

            // Stops here; the services response will call back into this method.
            return;
        }

        for (final WFTNPServiceDefinition service : mDiscoveredServices) {
            // Returns after the first service still lacking characteristics, so only one
            // characteristics request is outstanding at a time.
            if (service.getCharacteristics().isEmpty()) {

                Log.d(TAG, "evalDiscoveredServices discovering characteristics for", service);

                if (mSetValueThreadSdk27 == null) {
                    sendMessage(new WFTNPMessageDiscoverCharacteristicsRequest(service));
                } else {
                    mSetValueThreadSdk27.post(new Runnable() {
                        @Override
                        public void run() {
                            sendMessage(new WFTNPMessageDiscoverCharacteristicsRequest(service));
                        }
                    });
                }

                return;
            }
        }

        // Reached only when services exist and every service has a non-empty characteristic list.
        mCallback.onServicesDiscovered(true);
    }

    /**
     * Linear search returning the first match in discovery order, or null before discovery or for
     * an unknown type.
     */
    private WFTNPCharacteristicDefinition getCharacteristicDefinitionForBluetoothCharacteristicType(int bluetoothCharacteristicType) {
        for (WFTNPCharacteristicDefinition characteristic : mDiscoveredCharacteristics) {
            if (characteristic.getBluetoothCharacteristicType() == bluetoothCharacteristicType) {
                return characteristic;
            }
        }
        return null;
    }

    /**
     * Runs on the handler thread inside the read loop, so callbacks fire there, and any long work
     * in them delays the reading of further bytes.
     */
    private void processFoundMessage(WFTNPMessage message) {
        if (message == null) {
            Log.e(TAG, "processFoundMessage no message");
            return;
        }

        Log.d(TAG, "processFoundMessage", Thread.currentThread().getName());
        Log.d(TAG, "processFoundMessage <<", message);

        // Messages with an error code stop here; a discovery response with one reports a failed
        // discovery. The read and write callbacks below therefore only run for messages without
        // one, so their success flag is true.
        if (message.getErrorCode() != null) {
            Log.d(TAG, "processFoundMessage error", message.getErrorCode());
            if (message instanceof WFTNPMessageDiscoverServicesResponse
                    || message instanceof WFTNPMessageDiscoverCharacteristicsResponse) {
                if (mCallback != null) {
                    mCallback.onServicesDiscovered(false);
                }
            }
            return;
        }

        // Appends rather than replaces, so a repeated services response adds duplicate entries to
        // the list.
        if (message instanceof WFTNPMessageDiscoverServicesResponse) {
            mDiscoveredServices.addAll(((WFTNPMessageDiscoverServicesResponse) message).getServices());
            evalDiscoveredServices();

        } else if (message instanceof WFTNPMessageDiscoverCharacteristicsResponse) {
            WFTNPMessageDiscoverCharacteristicsResponse discoverCharacteristicsResponse = (WFTNPMessageDiscoverCharacteristicsResponse) message;
            List<WFTNPCharacteristicDefinition> characteristics = discoverCharacteristicsResponse.getCharacteristics();
            // Characteristics are kept both in the flat list for lookups and on the matching
            // service, which is what evalDiscoveredServices checks before moving on.
            mDiscoveredCharacteristics.addAll(characteristics);

            for (WFTNPCharacteristicDefinition characteristic : characteristics) {
                mDiscoveredCharacteristicsBluetoothTypes.add(characteristic.getBluetoothCharacteristicType());
            }

            for (WFTNPServiceDefinition service : mDiscoveredServices) {
                // Matching relies on the service definition's equals, and only the first equal
                // service is updated.
                if (service.equals(discoverCharacteristicsResponse.getService())) {
                    service.setCharacteristics(discoverCharacteristicsResponse.getCharacteristics());
                    break;
                }
            }

            evalDiscoveredServices();

        } else if (message instanceof WFTNPMessageReadCharacteristicResponse) {
            if (mCallback != null) {
                WFTNPMessageReadCharacteristicResponse readResponse = (WFTNPMessageReadCharacteristicResponse) message;
                WFTNPCharacteristicDefinition characteristic = readResponse.getCharacteristic();

                // A response whose characteristic could not be resolved is dropped without a
                // callback.
                if (characteristic == null) {
                    Log.e(TAG, "processFoundMessage characteristic definition invalid", readResponse);
                    return;
                }

                mCallback.onCharacteristicRead(
                        (message.getErrorCode() == null),
                        characteristic.getBluetoothCharacteristicType(),
                        readResponse.getData());
            }

        } else if (message instanceof WFTNPMessageWriteCharacteristicResponse) {
            if (mCallback != null) {
                WFTNPMessageWriteCharacteristicResponse writeResponse = (WFTNPMessageWriteCharacteristicResponse) message;
                WFTNPCharacteristicDefinition characteristic = writeResponse.getCharacteristic();

                if (characteristic == null) {
                    Log.e(TAG, "processFoundMessage characteristic definition invalid", writeResponse);
                    return;
                }

                mCallback.onCharacteristicWrite(
                        (message.getErrorCode() == null),
                        characteristic.getBluetoothCharacteristicType());
            }

        } else if (message instanceof WFTNPMessageEnableCharacteristicResponse) {
            // enable responses need no further handling

        } else if (message instanceof WFTNPMessageUnsolicitedResponse) {
            if (mCallback != null) {
                WFTNPMessageUnsolicitedResponse unsolicitedResponse = (WFTNPMessageUnsolicitedResponse) message;
                WFTNPCharacteristicDefinition characteristic = unsolicitedResponse.getCharacteristic();

                if (characteristic == null) {
                    Log.e(TAG, "processFoundMessage characteristic null");
                    return;
                }

                // Unsolicited updates are mapped by UUID through
                // BluetoothCharacteristicType.fromUuid, whereas reads and writes use the
                // definition's stored Bluetooth type.
                UUID uuid = characteristic.getUUID();
                if (uuid == null) {
                    Log.e(TAG, "processFoundMessage uuid invalid", characteristic.getUuidString());
                    return;
                }

                mCallback.onCharacteristicChanged(
                        BluetoothCharacteristicType.fromUuid(uuid),
                        unsolicitedResponse.getData());
            }
        }
    }

    /**
     * Builds one frame and writes it in a single call: six header bytes, then the payload.
     * Example: a 4-byte payload with sequence number 5 produces 10 bytes: 1, the identifier, 5, 0,
     * 0x00, 0x04, then the payload. Any failure is logged and swallowed, leaving the sequence
     * number unchanged.
     */
    private void sendMessage(WFTNPMessage message) {
        final String METHOD = "sendMessage";

        // Drops the message when not connected; callers only see this through their own
        // isConnected-based return value.
        if (false == isConnected()) {
            Log.e(TAG, "sendMessage socket is null or closed");
            return;
        }

        try {
            OutputStream out = mSocket.getOutputStream();
            if (out == null) {
                Log.e(TAG, "sendMessage output stream is null");
                return;
            }

            byte identifer = message.getIdentifier();
            byte[] payload = message.packToNetworkData();

            byte messageVersion = (byte) 1;
            int payloadLength = 0;

            ByteBuffer byteBuffer = null;
            if (payload != null) {
                payloadLength = payload.length;
                byteBuffer = ByteBuffer.allocate(MESSAGE_HEADER_LENGTH + payloadLength);
            } else {
                byteBuffer = ByteBuffer.allocate(MESSAGE_HEADER_LENGTH);
            }

            Log.d(TAG, "=====================");
            Log.d(TAG, METHOD, Thread.currentThread().getName());

            Log.d(TAG, "sendMessage <<", messageVersion);
            Log.d(TAG, "sendMessage <<", identifer, message.getIdentifierString());
            Log.d(TAG, "sendMessage <<", sequenceNumber);

            // The fourth header byte is sent as zero; inbound frames carry the response code in
            // this slot.
            byte nNumber = 0;
            Log.d(TAG, "sendMessage <<", nNumber);

            byteBuffer.put(messageVersion);
            byteBuffer.put(identifer); // identifier length = 1 byte
            byteBuffer.put(sequenceNumber); // sequence number, 1 byte, should increment by 1 each time for each message,
            byteBuffer.put(nNumber);

            if (payload != null) {
                // The cast keeps the low 16 bits, matching the unsigned two-byte length read back
                // in MessageHeaderValues.
                byteBuffer.putShort((short) payloadLength);
                byteBuffer.put(payload);

                Log.d(TAG, "sendMessage <<", WFTNPMessage.encodedHexStringFromByteArray(payload, true));
            } else {
                byteBuffer.putShort((short) 0);
                Log.d(TAG, "sendMessage << no data");
            }

            Log.d(TAG, "=====================");

            out.write(byteBuffer.array());
            // Incremented only after the write returns, so after a failed write the next message
            // reuses the same number.
            sequenceNumber++;
        } catch (Exception e) {
            Log.e(TAG, METHOD, e);
        }
    }

    // =============================================================================================

    private static class MessageHeaderValues {
        public byte messageVersion;
        public byte identifier;
        public byte sequenceNumber;
        public byte responseCode;
        public int length;

        /**
         * Copies the first six buffered values into a ByteBuffer so the length can be read
         * big-endian; each int is narrowed to its low byte.
         */
        public MessageHeaderValues(List<Integer> buffer) {
            ByteBuffer byteBuffer = ByteBuffer.allocate(MESSAGE_HEADER_LENGTH);

            byteBuffer.put((byte) buffer.get(0).intValue());
            byteBuffer.put((byte) buffer.get(1).intValue());
            byteBuffer.put((byte) buffer.get(2).intValue());
            byteBuffer.put((byte) buffer.get(3).intValue());
            byteBuffer.put((byte) buffer.get(4).intValue());
            byteBuffer.put((byte) buffer.get(5).intValue());

            messageVersion = byteBuffer.get(0);
            identifier = byteBuffer.get(1);
            sequenceNumber = byteBuffer.get(2);
            responseCode = byteBuffer.get(3);
            // Masking makes the length unsigned, 0 to 65535; for example, bytes 0x01 0x2C give
            // 300, and 0xFF 0xFF give 65535 instead of -1.
            length = byteBuffer.getShort(4) & 0xFFFF;
        }
    }

}
