/*
 * Wraps one discovered network service and keeps a comms client connected to it. resolve passes
 * the stored NsdServiceInfo to NsdManager. A successful resolve replaces that info, may start the
 * discovery poller, and notifies an optional listener. connect starts the client and uses its
 * status callbacks in three ways: to stop the poller once connected, to restart it after a
 * disconnect or failure, and to reconnect after the client reports a resolve. While the poller
 * runs and the client is not connected, each poll passes the cached connection params to the
 * subclass's onPollDiscovery.
 */
package com.ralrevio.connector.conn.devices.tnp;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Handler;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.Poller;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.connections.params.WFTNPConnectionParams;
import com.ralrevio.connector.conn.devices.tnp.abstraction.WFTNPCommsClientCallback;

import java.net.InetAddress;

abstract public class WFTNPService {

	private static final String TAG = "WFTNPService";

    /**
     * Called on a poll only while the client is not connected, and always with the params object
     * cached by createConnectionParams.
     */
    abstract public void onPollDiscovery(WFTNPConnectionParams cp);
	
    public interface OnResolveListener {
        public void onResolveFailed(WFTNPService tnpService);
        public void onResolved(WFTNPService tnpService);
    }
	
    /**
     * One-shot flag: when true, the next successful resolve does not start the poller.
     * onServiceResolved resets it to false, but a failed resolve leaves it set, so a later
     * resolve(nsdManager) passes it on again.
     */
    private boolean mIgnorePoll = false;
    /**
     * onConnected stops this poller; a disconnect, a connection failure or a successful resolve
     * starts it. The isPolling checks in the connect callbacks keep a running poller from being
     * started a second time.
     */
    private Poller mPoller = new Poller(1000, TAG) {
        @Override
        protected void onPoll() {
        	// Discovery is skipped while connected, so polls that run before onConnected stops the
        	// poller do nothing.
        	if (!mClient.isConnected()) {
        		onPollDiscovery(createConnectionParams());
        	}
        }
    };
	
	private NsdServiceInfo mService;
	private WFTNPConnectionParams mConnectionParams;
	
	/**
	 * Created once per instance with this service, and returned by every connect call.
	 */
	private final WFTNPCommsClient mClient;
	
	private OnResolveListener mOnResolveListener;

	public WFTNPService(NsdServiceInfo service) {
		mService = service;
		mClient = new WFTNPCommsClient(this);
		createConnectionParams(); // creates the params once so later calls reuse the same reference
	}
	
	/**
	 * The given params become the cache. If they are null, the first createConnectionParams call
	 * builds them from the service name.
	 */
	public WFTNPService(NsdServiceInfo service, WFTNPConnectionParams connectionParams) {
		mService = service;
		mClient = new WFTNPCommsClient(this);
		mConnectionParams = connectionParams;
	}
	
	/**
	 * Each call registers a new status callback built from the same arguments, including the
	 * automatic call made after onResolved.
	 */
	public WFTNPCommsClient connect(final Context context, final Handler networkHandler, final WFTNPCommsClientCallback clientCallback, final String description) {
		Log.d(TAG, "connect", this);
		
		mClient.connect(context, networkHandler, clientCallback, description, new WFTNPCommsClient.OnConnectionStatusCallback() {

			@Override
			public void onConnected() {
				Log.d(TAG, "<< WFTMPCommsClient onConnected");
				
				// Once connected there is nothing to discover, so polling ends.
				if (mPoller.isPolling()) {
					mPoller.stop();
				}
			}

			@Override
			public void onDisconnected() {
				Log.d(TAG, "<< WFTMPCommsClient onDisconnected");
				
				// Polling resumes so a lost connection triggers discovery again.
				if (!mPoller.isPolling()) {		
					mPoller.start(true);
				}
			}

			@Override
			public void onConnectionFailed() {
				Log.d(TAG, "<< WFTMPCommsClient onConnectionFailed");
				
				if (!mPoller.isPolling()) {
					mPoller.start(true);
				}
			}

			@Override
			public void onResolved() {
				Log.d(TAG, "<< WFTMPCommsClient onResolved");
				// Always connect after a resolve
				connect(context, networkHandler, clientCallback, description);
			}
			
		});
				
		return mClient;
	}
	
	/**
	 * Builds the params lazily and returns the same object afterwards. The sensor type comes from
	 * the product type matched against getName(), which is an empty string when the service has no
	 * name.
	 */
	public WFTNPConnectionParams createConnectionParams() {
		if (mConnectionParams != null) {
			return mConnectionParams;
		} 
		
		ProductType productType = ProductType.fromName(getName());
		
		mConnectionParams = new WFTNPConnectionParams(this, productType.getSensorType());
		
		return mConnectionParams;
	}
	

	
	/**
	 * Two services are equal when their resolved host address strings and their ports both match.
	 * If either host is null, they are unequal unless they are the same object. equals and
	 * hashCode both read the current mService, which a successful resolve replaces, so their
	 * results can change after a resolve.
	 */
	@Override
	public boolean equals(Object o) {        
		if (this == o) {
		    return true;
		}
		
		if (!(o instanceof WFTNPService)) {
		    return false;
		}
		
		WFTNPService other = (WFTNPService) o;
		
		String host = getHostAddress();
		String otherhost = other.getHostAddress();
		
		if ((host == null) && (otherhost != null)) {
		    return false;
		}
		
		if ((host != null) && (otherhost == null)) {
		    return false;
		}
		
		// Only reached when both hosts are null, which also counts as unequal.
		if ((host == null) || (otherhost == null)) {
		    return false;
		}
		
		if (!(host.equals(otherhost))) {
		    return false;
		}
		
		int port = getPort();
		int otherport = other.getPort();
		
		if (port != otherport) {
		    return false;
		}
		
		return true;
    }
	
	public InetAddress getHost() {
		return mService.getHost();
	}
	
	public String getHostAddress() {
		if (mService.getHost() == null) {
			return null;
		} else {
			return mService.getHost().getHostAddress();
		}
	}
	
	public String getName() {
		String name = mService.getServiceName();
		
		return name == null ? "" : name;
	}
	
	public int getPort() {
		return mService.getPort();
	}
	
	public String getType() {
		String type = mService.getServiceType();

		return type == null ? "" : type;
	}
	
	@Override
	public int hashCode() {
		// Uses the same host string and port as equals, so equal services hash alike. For example,
		// a null host with port 8080 gives 31*0+8080 = 8080.
		String host = getHostAddress();
		return 31 * (host == null ? 0 : host.hashCode()) + getPort();
	}
	
	public boolean isPollingDiscovery() {
		return mPoller.isPolling();
	}

	/**
	 * Passes any pending mIgnorePoll value on unchanged, and clears a listener left by an earlier
	 * resolve.
	 */
	public void resolve(NsdManager nsdManager) {
		resolve(nsdManager, mIgnorePoll, null);
	}
	
	/**
	 * The flag and listener are read by the resolve callbacks below. A later call overwrites them,
	 * so only the most recent request's listener is notified.
	 */
	public void resolve(NsdManager nsdManager, boolean ignoreConnection, OnResolveListener onResolveListener) {
		Log.d(TAG, "resolve", this);
		
		mIgnorePoll = ignoreConnection;
		mOnResolveListener = onResolveListener;
		
		nsdManager.resolveService(mService, mResolveListener);
	}

	public void stopPollingDiscovery() {
		mPoller.stop();
	}
	
	@Override
	public String toString() {
		return "WFTNPService [mResolveListener=" + mResolveListener + ", mService=" + mService + "]";
	}
	
    /**
     * Forwards NsdManager results to the private handlers. The same instance is passed to every
     * resolveService call.
     */
    private NsdManager.ResolveListener mResolveListener = new NsdManager.ResolveListener() {

		@Override
		public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
			WFTNPService.this.onResolveFailed(serviceInfo, errorCode);
		}
		
		@Override
		public void onServiceResolved(NsdServiceInfo serviceInfo) {
			WFTNPService.this.onServiceResolved(serviceInfo);
		}
    };
    
    /**
     * Leaves mService and mIgnorePoll unchanged.
     */
    private void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
    	Log.e(TAG, "onResolveFailed: " + serviceInfo + ", Error code: " + errorCode);
    	
    	if (mOnResolveListener != null) {
    		mOnResolveListener.onResolveFailed(WFTNPService.this);
    	}
    }
    
	private void onServiceResolved(NsdServiceInfo serviceInfo) {
		Log.d(TAG, "onServiceResolved " + serviceInfo);
		
		// From here on, getHost, getPort, getName and equality reflect the resolved info.
		mService = serviceInfo;
		
		if (!mIgnorePoll) {
			mPoller.start(true);
		}
		
		if (mOnResolveListener != null) {
			mOnResolveListener.onResolved(WFTNPService.this);
		}
        
        // Reset after notifying, so the flag affects only this one resolve.
        mIgnorePoll = false;
	}

}
