/*
 * Simulates a display whose whole state lives in the nested helper, which registers the Rflkt
 * capability and answers every Rflkt call itself. The outer device only drives time: the 10 Hz
 * poll advances a configuration load and the 1 Hz poll fires the periodic button press, both only
 * while connected. The helper keeps its state under one lock and calls listeners only after
 * leaving it. Value and page calls act only once a configuration has finished loading.
 */
package com.ralrevio.connector.conn.devices.sim;

import android.content.Context;

import com.ralrevio.common.display.DisplayConfiguration;
import com.ralrevio.common.display.DisplayElement;
import com.ralrevio.common.display.DisplayElementString;
import com.ralrevio.common.display.DisplayPage;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.Rflkt;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.connections.params.SIMConnectionParams;
import com.ralrevio.connector.conn.devices.BaseDevice;
import com.ralrevio.connector.packets.Packet;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Simulated RFLKT+ display. A configuration loads at 10 % per 100 ms, as if transferred, into the
 * display's own copy; once it is loaded, the element values it is sent are shown in that copy's
 * elements of their update key; page settings are kept as the display would show them; and every
 * 20 s the simulated rider presses the right-hand button (button 1, short press).
 */
public class SIMDeviceRflkt extends SIMDevice {

    private static final String TAG = "SIMDeviceRflkt";

    public static final ConnectionParams CP = new SIMConnectionParams(HardwareConnectorTypes.SensorType.DISPLAY,
            ProductType.WAHOO_RFLKT_PLUS, "SIM RFLKT+");

    /** Load progress per 10 Hz poll. */
    static final int LOAD_STEP_PERCENT = 10;

    /** Seconds between two simulated button presses. */
    static final int BUTTON_PRESS_PERIOD_SEC = 20;

    private final SimRflktHelper mHelperRflkt = new SimRflktHelper(getHelperObserver());

    public SIMDeviceRflkt(Context context, ConnectionParams connectionParams, BaseDevice.Observer observer) {
        super(context, connectionParams, observer);
    }

    @Override
    public void init() {
        super.init();
        registerHelper(mHelperRflkt);
        mHelperRflkt.registerRflkt();
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onPoll_10Hz(long timeMs, long upTimeMs, long tick) {
        // At 10 % a step, a load completes ten polls after loadConfig, about one second; while
        // disconnected the load pauses at its current percent.
        if (isConnected()) {
            mHelperRflkt.onLoadPoll();
        }
    }

    @Override
    protected void onPoll_1Hz(long timeMs, long upTimeMs, long tick) {
        // Tick 0 is skipped, so presses come at ticks 20, 40, 60 and so on; a press whose tick
        // falls while disconnected is lost.
        if (isConnected() && tick > 0 && tick % BUTTON_PRESS_PERIOD_SEC == 0) {
            mHelperRflkt.pressButton(1, Rflkt.ButtonPressType.SHORT);
        }
    }

    /**
     * Keeps the display's state and passes every change on to listeners. As a CharacteristicHelper
     * it only takes part in registration and listener clearing, since it handles no packets.
     */
    private static class SimRflktHelper extends CharacteristicHelper implements Rflkt {

        /**
         * Copy-on-write, so a listener can be added or removed, even from inside a callback, while
         * a loop walks the set.
         */
        private final CopyOnWriteArraySet<Rflkt.Listener> mListeners = new CopyOnWriteArraySet<>();

        /**
         * Every field is read and written only inside synchronized (mLock).
         */
        private final Object mLock = new Object();
        /**
         * The configuration shown. It is null until the first load completes, and after that it is
         * replaced only by the next completed load.
         */
        private DisplayConfiguration mLoaded;
        private DisplayConfiguration mLoading;
        private int mLoadPercent;
        /**
         * Null until a load completes, then SUCCESS; no other value is stored here.
         */
        private LoadConfigResult mLastResult;
        /**
         * Indices into the visible page list that page stepping skips over.
         */
        private final Set<Integer> mHiddenPages = new HashSet<>();
        private int mPageIndex;
        private int mBacklightPercent = 100;

        SimRflktHelper(CharacteristicHelper.Observer observer) {
            super(observer);
        }

        void registerRflkt() {
            registerCapability(Capability.CapabilityType.Rflkt);
        }

        void onLoadPoll() {
            final int percent;
            final boolean complete;
            synchronized (mLock) {
                if (mLoading == null) {
                    return;
                }
                // Capped at 100 so it never overshoots: from 0 it goes 10, 20 … 100, and the tenth
                // poll completes the load.
                mLoadPercent = Math.min(100, mLoadPercent + LOAD_STEP_PERCENT);
                percent = mLoadPercent;
                complete = percent >= 100;
                if (complete) {
                    // The new configuration replaces the old one, and page state resets to the
                    // first page with none hidden, because old indices refer to the old pages.
                    mLoaded = mLoading;
                    mLoading = null;
                    mLastResult = LoadConfigResult.SUCCESS;
                    mPageIndex = 0;
                    mHiddenPages.clear();
                }
            }
            // Runs outside the lock using the values captured inside it; each listener hears the
            // progress first and then, on the last step, onLoadComplete.
            for (Rflkt.Listener listener : mListeners) {
                listener.onLoadProgressChanged(percent);
                if (complete) {
                    listener.onLoadComplete();
                }
            }
        }

        void pressButton(int button, ButtonPressType type) {
            Log.v(TAG, "SIMULATING button", button, type);
            for (Rflkt.Listener listener : mListeners) {
                listener.onButtonPressed(button, type);
            }
        }

        @Override
        public LoadConfigResult loadConfig(DisplayConfiguration displayConfiguration) {
            synchronized (mLock) {
                // A second load is refused while one is in transfer rather than replacing it; the
                // first keeps its progress.
                if (mLoading != null) {
                    return LoadConfigResult.LOAD_ALREADY_IN_PROGRESS;
                }
                // The JSON round trip gives the display its own copy, so edits the caller later
                // makes to its object do not show on the display.
                mLoading = DisplayConfiguration.fromJson(displayConfiguration.toJson().toString());
                mLoadPercent = 0;
            }
            // SUCCESS here only means the load was accepted; completion comes later through the
            // listeners and getLastLoadConfigResult().
            return LoadConfigResult.SUCCESS;
        }

        @Override
        public boolean isLoading() {
            synchronized (mLock) {
                return mLoading != null;
            }
        }

        @Override
        public int getLoadProgressPercent() {
            synchronized (mLock) {
                return mLoadPercent;
            }
        }

        @Override
        public LoadConfigResult getLastLoadConfigResult() {
            synchronized (mLock) {
                return mLastResult;
            }
        }

        @Override
        public DisplayConfiguration getDisplayConfiguration() {
            synchronized (mLock) {
                return mLoaded;
            }
        }

        private List<DisplayPage> pages() {
            synchronized (mLock) {
                // Returns a new list on every call, empty when nothing is loaded, so callers can
                // index it outside the lock.
                return (mLoaded != null) ? new ArrayList<>(mLoaded.getVisiblePages()) : new ArrayList<DisplayPage>();
            }
        }

        @Override
        public DisplayPage getPage() {
            // An index past the end of the visible pages, as when nothing is loaded, gives null.
            final List<DisplayPage> pages = pages();
            synchronized (mLock) {
                return (mPageIndex < pages.size()) ? pages.get(mPageIndex) : null;
            }
        }

        @Override
        public boolean setValue(String updateKey, String value) {
            synchronized (mLock) {
                if (mLoaded == null) {
                    return false;
                }
                // Searches every page, not only the visible ones. Only string elements take the
                // value; other elements with the key are left alone, and true is returned even
                // when nothing matched.
                for (DisplayPage page : mLoaded.getPages()) {
                    for (DisplayElement element : page.findElementsWithUpdateKey(updateKey)) {
                        if (element instanceof DisplayElementString) {
                            ((DisplayElementString) element).setValue(value);
                        }
                    }
                }
                return true;
            }
        }

        @Override
        public boolean setVisisble(String updateKey, boolean visible) {
            return getDisplayConfiguration() != null;
        }

        @Override
        public boolean setPageHiddenProperty(int pageIndex, boolean hidden) {
            // Checked against the visible page count. The hidden flag affects only stepping in
            // showPageAfter, not getPage or sendSetPageIndex.
            if (pageIndex < 0 || pageIndex >= pages().size()) {
                return false;
            }
            synchronized (mLock) {
                if (hidden) {
                    mHiddenPages.add(pageIndex);
                } else {
                    mHiddenPages.remove(pageIndex);
                }
            }
            return true;
        }

        @Override
        public boolean sendSetPageIndex(int pageIndex, int seconds) {
            // Uses the same range as the other page calls; a hidden page can still be chosen
            // directly.
            if (pageIndex < 0 || pageIndex >= pages().size()) {
                return false;
            }
            synchronized (mLock) {
                mPageIndex = pageIndex;
            }
            for (Rflkt.Listener listener : mListeners) {
                listener.onPageIndexReceived(pageIndex);
            }
            return true;
        }

        @Override
        public boolean sendShowNextPage() {
            return showPageAfter(1);
        }

        @Override
        public boolean sendShowPreviousPage() {
            return showPageAfter(-1);
        }

        private boolean showPageAfter(int step) {
            final int count = pages().size();
            if (count == 0) {
                return false;
            }
            int index;
            synchronized (mLock) {
                index = mPageIndex;
                for (int i = 0; i < count; i++) {
                    // The double modulo keeps the result in range for a negative step: with 3
                    // pages, a step of -1 from index 0 gives ((0 - 1) % 3 + 3) % 3 = 2. At most
                    // count steps are taken, so if every page is hidden the loop ends back on the
                    // current page, which is then sent again.
                    index = ((index + step) % count + count) % count;
                    if (!mHiddenPages.contains(index)) {
                        break;
                    }
                }
            }
            // Goes through sendSetPageIndex, so listeners hear the new index just as they do after
            // a direct selection.
            return sendSetPageIndex(index, 0);
        }

        @Override
        public int getBacklightPercent() {
            synchronized (mLock) {
                return mBacklightPercent;
            }
        }

        @Override
        public boolean sendSetBacklightPercent(int percent) {
            // Out-of-range values are clamped, not refused: 150 stores 100 and -5 stores 0, and
            // listeners hear the clamped value.
            final int clamped = Math.max(0, Math.min(100, percent));
            synchronized (mLock) {
                mBacklightPercent = clamped;
            }
            for (Rflkt.Listener listener : mListeners) {
                listener.onBacklightPercentReceived(clamped);
            }
            return true;
        }

        @Override
        public boolean sendSetColorInverted(boolean inverted) {
            for (Rflkt.Listener listener : mListeners) {
                listener.onColorInvertedReceived(inverted);
            }
            return true;
        }

        @Override
        public boolean sendSetAutoPageScrollDelay(int delayMs) {
            for (Rflkt.Listener listener : mListeners) {
                listener.onAutoPageScrollRecieved();
            }
            return true;
        }

        @Override
        public boolean sendSetNotificationDisplay(boolean notificationDisplay) {
            for (Rflkt.Listener listener : mListeners) {
                listener.onNotificationDisplayReceived(notificationDisplay);
            }
            return true;
        }

        @Override
        public boolean sendPlaySound(String sound) {
            Log.v(TAG, "SIMULATING sound", sound);
            // Reports true for any non-empty sound name; only a log line is written.
            return sound != null && !sound.isEmpty();
        }

        @Override
        public void addListener(Rflkt.Listener listener) {
            mListeners.add(listener);
        }

        @Override
        public void removeListener(Rflkt.Listener listener) {
            mListeners.remove(listener);
        }

        /**
         * The simulated display receives no packets.
         */
        @Override
        public void processPacket(Packet packet) {
        }

        @Override
        protected void clearListeners() {
            mListeners.clear();
        }
    }
}
