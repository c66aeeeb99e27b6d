/*
 * Encrypts and decrypts short strings with AES in GCM mode under a key that getPersistentSecretKey
 * fetches or creates. That method tries the Android key store first; failing that, it keeps raw
 * key bytes Base64-encoded in private preferences under the alias. encrypt and decrypt accept
 * either kind of key. encrypt puts the IV in front of the cipher output and Base64-encodes the
 * result, and decrypt splits the decoded bytes at IV_BYTES, so both must agree on IV length and
 * tag size.
 */
package com.ralrevio.common.encrypt;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256-GCM encryption of short texts (stored tokens and passwords) with a key that persists
 * between runs. The key lives in the Android key store when the device has one; where it has
 * none, a random key is made once and kept in the app's private preferences.
 * <p>
 * Cipher text: Base64 (no line breaks) of the 12 byte IV followed by the GCM output.
 */
public class EncryptionHelper {

    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";

    /**
     * decrypt assumes this IV length for every cipher text, including those from key store keys,
     * where the cipher picks the IV.
     */
    private static final int IV_BYTES = 12;

    /**
     * GCM appends a 16-byte tag, so before Base64 a cipher text is at least 12 + 16 = 28 bytes
     * long.
     */
    private static final int TAG_BITS = 128;

    private static final String PREFS_NAME = "EncryptionHelper";

    /**
     * The key named alias, made the first time it is asked for.
     *
     * @throws GeneralSecurityException if no key can be made or read
     */
    @NonNull
    public static synchronized SecretKey getPersistentSecretKey(@NonNull Context context, @NonNull String alias)
            throws GeneralSecurityException {
        // The method is synchronized so that two callers asking for a new alias at the same time
        // cannot both create a key and have one replace the other.
        KeyStore keyStore = null;
        try {
            keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
            keyStore.load(null);
        } catch (Exception e) {
            // No Android key store here (e.g. on a JVM): the key is kept in private preferences.
            keyStore = null;
        }
        if (keyStore != null) {
            // Only a secret key entry is reused; in every other case a new key is generated under
            // the alias.
            KeyStore.Entry entry = keyStore.getEntry(alias, null);
            if (entry instanceof KeyStore.SecretKeyEntry) {
                return ((KeyStore.SecretKeyEntry) entry).getSecretKey();
            }
            KeyGenerator generator = KeyGenerator.getInstance("AES", ANDROID_KEY_STORE);
            generator.init(new android.security.keystore.KeyGenParameterSpec.Builder(alias,
                    android.security.keystore.KeyProperties.PURPOSE_ENCRYPT
                            | android.security.keystore.KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(android.security.keystore.KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(android.security.keystore.KeyProperties.ENCRYPTION_PADDING_NONE)
                    .setKeySize(256)
                    .build());
            return generator.generateKey();
        }

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String stored = prefs.getString(alias, null);
        if (stored != null) {
            // Decoding gives back the 32 random bytes stored below, so the same key is returned on
            // every run.
            return new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
        }
        byte[] keyBytes = new byte[32];
        new SecureRandom().nextBytes(keyBytes);
        // commit rather than apply: the write is finished before the key is used, and a failed
        // write throws instead of handing out a key that would be lost on restart, which would
        // leave its cipher texts undecryptable.
        if (!prefs.edit().putString(alias, Base64.encodeToString(keyBytes, Base64.NO_WRAP)).commit()) {
            throw new GeneralSecurityException("Could not store the key " + alias);
        }
        return new SecretKeySpec(keyBytes, "AES");
    }

    /**
     * @return clearText encrypted with key
     */
    @NonNull
    public static String encrypt(@NonNull SecretKey key, @NonNull String clearText) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        byte[] iv;
        // Keys from preferences are SecretKeySpec objects, so the IV is made here; any other key
        // is treated as a key store key.
        if (key instanceof SecretKeySpec) {
            iv = new byte[IV_BYTES];
            new SecureRandom().nextBytes(iv);
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, iv));
        } else {
            // Key store keys pick their own IV.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            iv = cipher.getIV();
        }
        byte[] encrypted = cipher.doFinal(clearText.getBytes(StandardCharsets.UTF_8));
        // The output is the IV followed by the cipher text with its tag, e.g. 12 + 5 + 16 = 33
        // bytes for a 5-byte text.
        byte[] out = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    /**
     * @return the clear text of encrypted (made by encrypt with the same key)
     * @throws GeneralSecurityException if it was not made with this key or was changed
     */
    @NonNull
    public static String decrypt(@NonNull SecretKey key, @NonNull String encrypted) throws GeneralSecurityException {
        byte[] data;
        try {
            data = Base64.decode(encrypted, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            throw new GeneralSecurityException("Not Base64", e);
        }
        // Rejects input too short to hold an IV before a cipher is built; anything shorter than IV
        // plus tag still fails later in doFinal.
        if (data.length < IV_BYTES) {
            throw new GeneralSecurityException("Too short");
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The IV is read in place from the first IV_BYTES bytes and doFinal covers the rest. Its
        // tag is checked before any clear text is returned, so a changed byte or a wrong key
        // throws.
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, data, 0, IV_BYTES));
        byte[] clear = cipher.doFinal(data, IV_BYTES, data.length - IV_BYTES);
        return new String(clear, StandardCharsets.UTF_8);
    }
}
