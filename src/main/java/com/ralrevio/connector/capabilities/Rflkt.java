/*
 * Declares the display device capability. The load state can be polled through isLoading,
 * getLoadProgressPercent and getLastLoadConfigResult, and the same state is pushed through
 * onLoadProgressChanged, onLoadComplete and onLoadFailed. Once a configuration is loaded, setValue
 * and setVisisble address its elements by update key, and the page methods move between its pages.
 * The device also reports its own settings, such as backlight, date, display options, color
 * inversion and notification display, each through its own Listener callback.
 */
package com.ralrevio.connector.capabilities;

import com.ralrevio.common.display.DisplayConfiguration;
import com.ralrevio.common.display.DisplayPage;
import com.ralrevio.connector.packets.dcp.response.DCPR_DateDisplayOptionsPacket;

import java.util.Calendar;

/**
 * A display device that shows pages of values (e.g. a bike computer display driven by the phone).
 * The app loads a display configuration into it, then sends the values to show by their update
 * keys; the device reports its button presses.
 */
public interface Rflkt extends Capability {

    /**
     * Describes how a button was pressed. It is passed with the button number to onButtonPressed,
     * so one button can trigger different actions.
     */
    public enum ButtonPressType {
        SHORT,
        LONG,
        DOUBLE
    }

    /**
     * Outcome of loading a display configuration.
     */
    public enum LoadConfigResult {
        SUCCESS,
        BUSY,
        LOAD_ALREADY_IN_PROGRESS,
        CONFIG_ERROR,
        CONNECTION_ERROR,
        DEVICE_ERROR,
        TIMEOUT;

        /**
         * Lets callers test an outcome without listing the failure constants. Every constant
         * except SUCCESS counts as a failure, including BUSY and LOAD_ALREADY_IN_PROGRESS.
         */
        public boolean success() {
            return this == SUCCESS;
        }
    }

    public interface Listener {

        /**
         * @param buttonNumber the button, numbered as in the display configuration.
         */
        public void onButtonPressed(int buttonNumber, ButtonPressType buttonPressType);

        /**
         * Completion carries no result. A failure arrives separately through onLoadFailed, with a
         * LoadConfigResult that says why.
         */
        public void onLoadComplete();

        public void onLoadFailed(LoadConfigResult result);

        public void onLoadProgressChanged(int percentComplete);

        public void onConfigVersionsReceived(int[] versions);

        public void onPageIndexReceived(int receivedPageIndex);

        public void onDateReceived(Calendar receivedDate);

        public void onBacklightPercentReceived(int backlightPercent);

        public void onDisplayOptionsReceived(DCPR_DateDisplayOptionsPacket.DisplayDateFormat dateFormat,
                                             DCPR_DateDisplayOptionsPacket.DisplayTimeFormat timeFormat,
                                             DCPR_DateDisplayOptionsPacket.DisplayDayOfWeek firstDayOfWeek,
                                             DCPR_DateDisplayOptionsPacket.DisplayWatchFaceStyle watchFaceStyle);

        /**
         * Carries no value. It only signals that the device reported its auto page scroll setting.
         */
        public void onAutoPageScrollRecieved();

        public void onColorInvertedReceived(boolean colorInverted);

        public void onNotificationDisplayReceived(boolean notificationDisplay);
    }

    public void addListener(Listener listener);

    public void removeListener(Listener listener);

    /**
     * Loads a display configuration into the device. Progress and outcome arrive through
     * {@link Listener}.
     */
    public LoadConfigResult loadConfig(DisplayConfiguration displayConfiguration);

    public boolean isLoading();

    /**
     * @return the load progress, 0 to 100 percent.
     */
    public int getLoadProgressPercent();

    /**
     * @return the outcome of the last load, or null if none ran.
     */
    public LoadConfigResult getLastLoadConfigResult();

    /**
     * @return the configuration loaded in the device, or null if none.
     */
    public DisplayConfiguration getDisplayConfiguration();

    /**
     * @return the page the device shows, or null if not known.
     */
    public DisplayPage getPage();

    /**
     * Shows value on every element with that update key.
     *
     * @return true if sent.
     */
    public boolean setValue(String updateKey, String value);

    /**
     * Takes the same update key as setValue and shows or hides the matching elements instead of
     * changing their text.
     */
    public boolean setVisisble(String updateKey, boolean visible);

    public boolean setPageHiddenProperty(int pageIndex, boolean hidden);

    /**
     * Shows a page for a while.
     *
     * @param seconds how long the page shows before the device returns to the page it showed.
     */
    public boolean sendSetPageIndex(int pageIndex, int seconds);

    /**
     * Steps through the pages relative to the page shown now, unlike sendSetPageIndex, which picks
     * a page by index.
     */
    public boolean sendShowNextPage();

    public boolean sendShowPreviousPage();

    /**
     * Returns a percentage of full backlight, the same scale that sendSetBacklightPercent takes.
     */
    public int getBacklightPercent();

    public boolean sendSetBacklightPercent(int percent);

    public boolean sendSetColorInverted(boolean inverted);

    /**
     * @param delayMs 0 to stop scrolling through the pages.
     */
    public boolean sendSetAutoPageScrollDelay(int delayMs);

    public boolean sendSetNotificationDisplay(boolean notificationDisplay);

    /**
     * @param sound the name of the sound, e.g. "DEFAULT".
     */
    public boolean sendPlaySound(String sound);
}
