/*
 * An immutable value that identifies a signed-in cloud account by user id, access token and server
 * type; equals and hashCode compare all three fields. getCurrent reads it from StdCloudIdManager,
 * and getRequestProperties builds the HTTP header pairs that carry a token.
 */
package com.ralrevio.support.cloud;

import com.ralrevio.support.database.StdDeviceIdManager;

public class CloudId {

    private static final String TAG = "CloudId";

    private final String accessToken;

    private final int userCloudId;

    private final int cloudServerType;

    public CloudId(int userCloudId, String accessToken, int cloudServerType) {
		this.userCloudId = userCloudId;
		this.accessToken = accessToken;
		this.cloudServerType = cloudServerType;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		
		CloudId other = (CloudId) obj;
		
		if (userCloudId != other.userCloudId)
			return false; 
		
		// accessToken is dereferenced here and in hashCode, so both methods require it to be
		// non-null.
		if (!accessToken.equals(other.accessToken))
			return false;
		
		if (cloudServerType != other.cloudServerType)
			return false;
		
		return true;
	}

    public String getAccessToken() {
		return this.accessToken;
	}

	public int getCloudServerType() {
		return cloudServerType;
	}

	public int getUserCloudId() {
		return userCloudId;
	}

	public int getUserId() {
		return getUserCloudId();
	}

	@Override
	public int hashCode() {
		int result = userCloudId;
		result = 31 * result + accessToken.hashCode();
		result = 31 * result + cloudServerType;
		return result;
	}

	@Override
	public String toString() {
		// The string form leaves out the access token.
		return "CloudId [" + userCloudId + " " + CloudServerType.toString(cloudServerType) + "]";
	}

	/** Returns an instance from the StdCloudIdManager. */
	public static CloudId getCurrent() {
        StdCloudIdManager scIdManager = StdCloudIdManager.opt();
        // Returns null when StdCloudIdManager.opt() gives no manager; callers in these classes
        // then return early without sending a request.
        return (scIdManager != null) ? scIdManager.getCloudId() : null;
    }

	/** The request properties used in HTTP requests */
	public static String[] getRequestProperties(String accessToken) {
		// The result is a flat array of alternating header names and values: indexes 0 and 2 hold
		// names, and 1 and 3 hold their values.
		return new String[] {
				"WF-USER-TOKEN", accessToken,
				"User-Agent", StdDeviceIdManager.get().getUserAgent()
		};
	}


}
