/*
 * Identifies a plan by a provider type and a provider id string, and carries that pair through
 * Android Bundles and Intents as an encoded byte array. The populate methods store the encode()
 * output under key + ".CruxPlanId", and the from methods read that same key back through decode,
 * so the writer and the reader must pass the same key. encode writes a format marker, then the
 * type as one unsigned byte, then the id as a null-terminated string, and decode reads them back
 * in that same order. Equality and hashing use both fields, so instances can serve as map keys.
 */
package com.ralrevio.crux.plan;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Log;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * C++ CruxPlanId
 */
public class CruxPlanId {

    private static final String TAG = "CruxPlanId";

    /**
     * Stored as one unsigned byte by encode, which holds every declared provider type, 0 to 8 and
     * 0xFF.
     */
    @CruxPlanProviderType.CruxPlanProviderTypeEnum
    private final int mCruxPlanProviderType;

    @NonNull
    private final String mProviderId;

    public CruxPlanId(@CruxPlanProviderType.CruxPlanProviderTypeEnum int cruxPlanProviderType, @NonNull String providerId) {
        mCruxPlanProviderType = cruxPlanProviderType;
        mProviderId = providerId;
    }

    @WorkerThread
    @Nullable
    public static CruxPlanId fromBundle(@NonNull Bundle bundle, @NonNull String key) {
        // With key "plan" this reads the entry "plan.CruxPlanId"; a missing entry gives null
        // without decoding.
        byte[] bytes = bundle.getByteArray(key + ".CruxPlanId");
        return bytes == null ? null : decode(new Decoder(bytes));
    }

    @WorkerThread
    @Nullable
    public static CruxPlanId fromIntent(@NonNull Intent intent, @NonNull String key) {
        byte[] bytes = intent.getByteArrayExtra(key + ".CruxPlanId");
        return bytes == null ? null : decode(new Decoder(bytes));
    }

    @WorkerThread
    public void populateBundle(@NonNull Bundle bundle, @NonNull String key) {
        bundle.putByteArray(key + ".CruxPlanId", encode());
    }

    @WorkerThread
    public void populateIntent(@NonNull Intent intent, @NonNull String key) {
        intent.putExtra(key + ".CruxPlanId", encode());
    }

    /**
     * The order of fields here must match the reads in decode: format, then the type byte, then
     * the id string.
     */
    @NonNull
    public byte[] encode() {
        Encoder encoder = new Encoder();
        encoder.format(0);
        encoder.uint8(mCruxPlanProviderType);
        encoder.stringWithNull(mProviderId);
        return encoder.toByteArray();
    }

    @Override
    public String toString() {
        return "CruxPlanId [" + CruxPlanProviderType.toString(mCruxPlanProviderType) + ":" + mProviderId + "]";
    }

    @CruxPlanProviderType.CruxPlanProviderTypeEnum
    public int getCruxPlanProviderType() {
        return mCruxPlanProviderType;
    }

    @NonNull
    public String getProviderId() {
        return mProviderId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares exact classes, so a subclass instance never equals a plain CruxPlanId, even
        // with the same fields.
        if (o == null || getClass() != o.getClass()) return false;

        CruxPlanId that = (CruxPlanId) o;

        return mCruxPlanProviderType == that.mCruxPlanProviderType && mProviderId.equals(that.mProviderId);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, which keeps both consistent for HashMap
        // keys.
        return Objects.hash(mCruxPlanProviderType, mProviderId);
    }

    @NonNull
    public JSONObject getQaJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("providerType", CruxPlanProviderType.toString(mCruxPlanProviderType));
        json.put("providerId", mProviderId);
        return json;
    }

    @WorkerThread
    @Nullable
    public static CruxPlanId decode(@NonNull Decoder decoder) {
        try {
            int remaining = decoder.remaining();

            // A buffer with exactly one remaining byte gives null, before any field is read.
            if (remaining == 1) { // empty
                return null;
            }

            decoder.format(0);

            int cruxPlanProviderType = decoder.uint8();
            String planId = decoder.stringWithNull();

            return new CruxPlanId(cruxPlanProviderType, planId);
        } catch (Exception e) {
            Log.e(TAG, "decode Exception", e);
            e.printStackTrace();
            return null;
        }
    }

}
