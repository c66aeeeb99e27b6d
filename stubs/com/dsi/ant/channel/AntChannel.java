/*
 * Stand-in for the ANT radio SDK (ANT Android API, "antlib"), which no package registry serves.
 * It stands for the ANT radio service of a phone that has no ANT radio: nothing can be bound,
 * no channel can be acquired, and the support checks answer "no ANT". The message classes decode
 * ANT messages as the ANT protocol lays them out, so the code that reads them works as written.
 * Only the members the project calls are here.
 */
package com.dsi.ant.channel;

import android.os.RemoteException;

import com.dsi.ant.message.ChannelId;
import com.dsi.ant.message.fromant.AntVersionMessage;

/**
 * An ANT channel acquired from the radio service. With no ANT radio none is ever handed out
 * (AntChannelProvider.acquireChannel always fails), so every command reports the service gone.
 */
public class AntChannel {

    AntChannel() {
    }

    /**
     * Every command here throws RemoteException at once, whereas in the ANT SDK the command goes
     * to the radio and a refusal throws AntCommandFailedException.
     */
    private static RemoteException noRadio() {
        return new RemoteException("no ANT radio");
    }

    public void setChannelEventHandler(IAntChannelEventHandler handler) throws RemoteException {
        throw noRadio();
    }

    public void setAdapterEventHandler(IAntAdapterEventHandler handler) throws RemoteException {
        throw noRadio();
    }

    public void setChannelId(ChannelId channelId) throws RemoteException, AntCommandFailedException {
        throw noRadio();
    }

    public void setRfFrequency(int frequency) throws RemoteException, AntCommandFailedException {
        throw noRadio();
    }

    public void setPeriod(int period) throws RemoteException, AntCommandFailedException {
        throw noRadio();
    }

    public void setProximityThreshold(int proximity) throws RemoteException, AntCommandFailedException {
        throw noRadio();
    }

    public void setSearchTimeout(int seconds) throws RemoteException, AntCommandFailedException {
        throw noRadio();
    }

    public void open() throws RemoteException, AntCommandFailedException {
        throw noRadio();
    }

    /** Gives the channel back to the service; nothing is held without a radio. */
    public void release() {
    }

    public void startSendAcknowledgedData(byte[] data) throws RemoteException, AntCommandFailedException {
        throw noRadio();
    }

    public void setBroadcastData(byte[] data) throws RemoteException {
        throw noRadio();
    }

    public AntVersionMessage requestAntVersion() throws RemoteException, AntCommandFailedException {
        throw noRadio();
    }
}
