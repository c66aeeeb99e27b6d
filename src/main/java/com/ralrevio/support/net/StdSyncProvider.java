package com.ralrevio.support.net;

/**
 * A unit of work for StdSyncManager. The manager calls sync() from its background pass, one
 * provider at a time. It calls deleteAllLocal() on providers that are not authenticated and
 * ignores the returned count.
 */
public interface StdSyncProvider {

    public int getNameId();

    /**
     * @return true if this provider should be synced on startup.
     */
    public boolean isSyncOnStartup();

    /**
     * @return true if this provider requires <strong>network</strong> access and <strong>authentication</strong> to
     * sync.
     */
    public boolean requiresNetwork();

    /**
     * @return true if this provider is successfully authenticated for network access via current auth tokens and which
     * could sync successfully given network access.
     */
    public boolean isAuthenticated();

    /**
     * Iterates thru all local data to see if there are changes to sync with remote data source.
     * 
     * @return true if sync or NOOP succeeded.
     */
    public boolean sync();

    /**
     * Forces all related plans to be reset.
     * 
     * @return number of plans deleted
     */
    int deleteAllLocal();
}
