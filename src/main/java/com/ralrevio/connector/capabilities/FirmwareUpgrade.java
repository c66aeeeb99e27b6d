package com.ralrevio.connector.capabilities;

/**
 * Progress runs from 0 to 100, first for download and then for flash. Both getters return 0 when
 * that phase is not in progress.
 */
public interface FirmwareUpgrade extends Capability {

    /**
     * The FirmwareUpgrade capability specific listener.
     * <p>
     * Used by the capability to receive sensor callbacks when new information is received from
     * the wireless sensor.
     *
     * @see Listener
     */
    public interface Listener {

        /**
         * Firmware download progress changed.
         * <p/>
         * You should rely on {@link Listener#onFirmwareFlashProgressChanged(int, boolean)}
         * to indicate when the firmware upgrade is complete.
         *
         * @param progressPercent download complete from 0-100.
         *
         * @see #onFirmwareFlashProgressChanged(int, boolean)
         */
        void onFirmwareDownloadProgressChanged(int progressPercent, boolean dldComplete);

        /**
         * This is called while the firmware is flashing and will give a periodic progress indication.
         * The {@link #upgradeFirmware(FirmwareVersion firmwareVersionIfAvailable)} method is asynchronous.
         *
         * @param progressPercent How complete the flash is ranging from 0% to 100%
         * @param complete true if the firmware flash is complete.
         *
         * @see #onFirmwareDownloadProgressChanged(int, boolean)
         */
        void onFirmwareFlashProgressChanged(int progressPercent, boolean complete);

        /**
         * Firmware upgrade failed. The failure reason is passed as the error code.
         *
         * @see com.ralrevio.connector.firmware.TNP.TNP_Defs#TNP_Error_Connect_Reason
         *
         * @param reason the reason for failure.
         */
        void onFirmwareUpgradeFailed(int reason);
    }

    /**
     * Cancels any in-progress firmware upgrade.
     *
     * @see FirmwareUpgrade#upgradeFirmware()
     */
    void cancelFirmwareUpgrade();

    /**
     * Returns the current %age of firmware upgrade download that has been completed. If not in
     * progress, it will return 0.
     *
     * @return %age of download completed.
     */
    int getFirmwareDownloadProgess();

    /**
     * Returns the current %age of firmware flash that has been completed. If not flashing, it will return 0.
     *
     * @return %age of flash completed.
     */
    int getFirmwareFlashProgess();

    /**
     * Get the result of the last firmware upgrade attempt, i.e. the argument to the last {@link Listener#onFirmwareUpgradeFailed(int)}
     *
     * @see com.ralrevio.connector.firmware.TNP.TNP_Defs#TNP_Error_Connect_Reason
     *
     * @return the last firmware upgrade failure reason or null if the last attempt was successful.
     */
    Integer getLastFirmwareUpgradeResult();

    /**
     * Check if the firmware is in the process of upgrading, and thus in flash mode.
     *
     * @return true if the sensor firmware is being upgraded at the moment.
     */
    boolean isFirmwareUpgradeInProgress();

    /**
     * Add a {@link FirmwareUpgrade.Listener}.
     *
     * @param listener {@link FirmwareUpgrade.Listener}.
     */
    void addListener(Listener listener);

    /**
     * Remove a {@link FirmwareUpgrade.Listener}.
     *
     * @param listener {@link FirmwareUpgrade.Listener}.
     */
    void removeListener(Listener listener);

    /**
     * Start the firmware upgrade using the most recent firmware available.
     * <p/>
     * This requires the network connection to be available.
     * <p/>
     * The progress will be called immediately and is throttled to ensure
     * periodic updates to the {@link FirmwareUpgrade.Listener} interface.
     *
     * @return one of {@link com.ralrevio.connector.firmware.TNP.TNP_Defs#TNP_Error_Connect_Reason}
     * @see #addListener(FirmwareUpgrade.Listener)
     */
    int upgradeFirmware();

    /**
     * Start the firmware upgrade using the first firmware file that matches the supplied filename.
     * <p/>
     * This requires the network connection to be available.
     * <p/>
     * The progress will be called immediately and is throttled to ensure
     * periodic updates to the {@link FirmwareUpgrade.Listener} interface.
     * <p/>
     * This method can be used to use firmware binaries that are not stored in the firmware storage.
     * When using this method, the same rules that govern updating to any version of firmware
     * is applied, so a v1.x.x for example should be targeted towards firmware that supports
     * upgrading from v1.x.x of older.
     *
     * @return one of {@link com.ralrevio.connector.firmware.TNP.TNP_Defs#TNP_Error_Connect_Reason}
     * @see #addListener(FirmwareUpgrade.Listener)
     */
    int upgradeFirmware(String binaryName);

    /**
     * Start the firmware upgrade using the supplied firmware version.
     * <p/>
     * This requires the network connection to be available.
     * <p/>
     * The progress will be called immediately and is throttled to ensure
     * periodic updates to the {@link FirmwareUpgrade.Listener} interface.
     *
     * @return one of {@link com.ralrevio.connector.firmware.TNP.TNP_Defs#TNP_Error_Connect_Reason}
     * @see #addListener(FirmwareUpgrade.Listener)
     */
    int upgradeFirmware(com.ralrevio.connector.firmware.FirmwareVersion version);
}
