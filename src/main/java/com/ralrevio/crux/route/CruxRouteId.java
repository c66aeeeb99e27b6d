/*
 * Identifies a route by a provider type number plus a provider-specific string id. It moves that
 * pair in and out of a binary encoding, Android Bundles and Intents, and a JSON object. Equality
 * and hashing use both fields, so instances work as map keys. Each writer has a matching reader
 * (encode with decode, populateBundle with fromBundle, populateIntent with fromIntent), and each
 * of these readers returns null instead of throwing when data is missing or unreadable.
 */
package com.ralrevio.crux.route;

import android.content.Intent;
import android.os.Bundle;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The primary key for routes.
 */
public class CruxRouteId {

	private static final String TAG = "CruxRouteId";
	
	/**
	 * CruxRouteProviderType + ProviderId uniquely identifies a route.
	 */
	private final int mProviderType;

	/**
	 * CruxRouteProviderType + ProviderId uniquely identifies a route.
	 */
	private final String mProviderId;
	
	public CruxRouteId(int aProviderType, String aProviderId) {
		mProviderType = aProviderType;
		mProviderId = aProviderId;
	}
	
    /**
     * Writes format 0, then the type through uint16, then the id through stringWithNull; decode
     * reads the same fields in the same order, so the two must change together.
     */
    public byte[] encode() {
		Encoder encoder = new Encoder();
		{
			encoder.format(0);
			encoder.uint16(mProviderType);
			encoder.stringWithNull(mProviderId);
		}
		return encoder.toByteArray();
	}
	
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
        	return true;
        
        if ((obj == null) || (getClass() != obj.getClass()))
        	return false;
        
        CruxRouteId rhs = (CruxRouteId) obj;
        
        if (this.mProviderType != rhs.mProviderType)
        	return false;
        
        if (!this.mProviderId.equals(rhs.mProviderId))
        	return false;
        
        return true;
    }
    
    public int getCruxRouteProviderType() {
		return mProviderType;
	}
    
    public String getProviderId() {
		return mProviderId;
	}
	
	public JSONObject getQaJson() throws JSONException {
		JSONObject jsonRouteId = new JSONObject();
		jsonRouteId.put("providerType", CruxRouteProviderType.toString(mProviderType));
		jsonRouteId.put("providerId", mProviderId);
		return jsonRouteId;
	}
    
    /**
     * Combines the same two fields that equals compares, so equal ids give equal hashes; type 8
     * with id "abc" hashes to 248 plus "abc".hashCode().
     */
    @Override
    public int hashCode() {
        return (mProviderType * 31) + mProviderId.hashCode();
    }
    
    /**
     * Each key is the caller's tag plus a fixed suffix, so tag "sel" gives
     * "sel.CruxRouteId.providerType"; several ids can share one Bundle under different tags, and
     * fromBundle reads the same keys.
     */
    public void populateBundle(Bundle bundle, String aTag) {
		bundle.putInt(   aTag + ".CruxRouteId.providerType", mProviderType);
		bundle.putString(aTag + ".CruxRouteId.providerId",   mProviderId);
	}

	public void populateIntent(Intent intent, String aTag) {
		intent.putExtra(aTag + ".CruxRouteId.providerType", mProviderType);
		intent.putExtra(aTag + ".CruxRouteId.providerId",   mProviderId);
	}
    
	@Override
	public String toString() {
		return CruxRouteProviderType.toString(mProviderType)+":"+mProviderId;
	}
	
    /**
     * Logs and returns null rather than throwing when any read fails, so callers must handle a
     * null result.
     */
    public static CruxRouteId decode(Decoder decoder) {
    	try {
    		decoder.format(0);
    		int   providerType = decoder.uint16();
    		String providerId   = decoder.stringWithNull();
    		
    		CruxRouteId id = new CruxRouteId(providerType, providerId);
    		return id;
    	}
    	catch (Exception e) {
    		Log.e(TAG, "decode Exception", e);
    		e.printStackTrace();
    	}
    	return null;
    }
	
	/**
	 * A missing type reads as -1 and a missing id as null, and either one makes the result null,
	 * so a half-written entry never becomes an id.
	 */
	public static CruxRouteId fromBundle(Bundle bundle, String tag) {
		int    providerType = bundle.getInt(tag + ".CruxRouteId.providerType", -1);
		String providerId   = bundle.getString(tag + ".CruxRouteId.providerId");
		
		if ((providerType == -1) || (providerId == null))
			return null;
		
		return new CruxRouteId(providerType, providerId);
	}

	public static CruxRouteId fromIntent(Intent intent, String tag) {
		int    providerType = intent.getIntExtra(tag + ".CruxRouteId.providerType", -1);
		String providerId  = intent.getStringExtra(tag + ".CruxRouteId.providerId");
		
		if ((providerType == -1) || (providerId == null))
			return null;
		
		return new CruxRouteId(providerType, providerId);
	}
	
	/**
	 * Joins the numeric type rather than its name, so type 0xffff with id "abc" gives "65535:abc"
	 * while toString gives "NONE:abc".
	 */
	public static String getRouteToken(CruxRouteId aRouteId) {
		return aRouteId.getCruxRouteProviderType() + ":" + aRouteId.getProviderId();
	}
	
}
