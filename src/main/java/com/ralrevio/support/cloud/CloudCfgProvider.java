package com.ralrevio.support.cloud;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.net.NetResult;
import com.ralrevio.support.database.StdCfgType;

/**
 * A cloud object that holds some of the user's settings (StdCfgType values), so that
 * StdCloudUserSyncManager can compare them with the local settings and push or pull each one.
 */
public interface CloudCfgProvider {

    /**
     * @return true if this object holds the setting.
     */
    boolean supportsCfgType(@NonNull StdCfgType cfgType);

    /**
     * @return the cloud's value of a supported setting, in the type StdCfgManager uses for it, or
     * null if the cloud has none.
     */
    @Nullable
    Object getCfgValue(@NonNull StdCfgType cfgType);

    /**
     * Changes the value in this object only; save() sends it to the cloud.
     *
     * @return true if the value was taken.
     */
    boolean setCfgValue(@NonNull StdCfgType cfgType, Object newValue);

    /**
     * @return when the cloud last changed this object, in epoch ms.
     */
    long getUpdateTimeMs();

    /**
     * Sends this object, with the values set through setCfgValue, to the cloud.
     */
    void save(NetResult.NetResultCallback callback);
}
