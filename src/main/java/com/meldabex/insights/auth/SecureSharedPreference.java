/*
 * Wraps SharedPreferences built with EncryptedSharedPreferences, which encrypt keys with
 * AES256-SIV and values with AES256-GCM under an AES256-GCM MasterKey. Instances come only from
 * createEncrypted, which returns an empty Optional if key or file setup throws. Reads return null
 * for a missing key or a failed read. Writes go through an editor and are applied without waiting
 * for the disk.
 */
package com.meldabex.insights.auth;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import com.meldabex.insights.analytics.CrashAnalytics;
import java.util.Optional;
import com.meldabex.insights.util.Log;

public class SecureSharedPreference implements ISecureSharedPreference {

    private SharedPreferences sharedPreferences;
    /**
     * This is a static field, so the factory and every instance report exceptions to the same
     * CrashAnalytics object.
     */
    private static CrashAnalytics crashAnalytics = new CrashAnalytics();

    /**
     * Because the constructor is private, every instance wraps the encrypted preferences built in
     * createEncrypted.
     */
    private SecureSharedPreference(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    public static Optional<ISecureSharedPreference> createEncrypted(String filename, Context context) {
        try {
            MasterKey primaryKey = new MasterKey.Builder(context)
                    .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                    .build();
            // The filename picks the preferences file, so separate filenames give separate
            // encrypted stores sharing the same master key.
            SharedPreferences sharedPreferences = EncryptedSharedPreferences.create(
                    context,
                    filename,
                    primaryKey,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );
            return Optional.of(new SecureSharedPreference(sharedPreferences));
        } catch (Exception ex) {
            // Any exception from key or file creation is reported and logged, and the caller gets
            // Optional.empty instead of an instance.
            crashAnalytics.logException(ex);
            Log.error(SecureSharedPreference.class.getSimpleName(), "Error creating shared pref", ex);
            return Optional.empty();
        }
    }

    @Override
    public String getString(String key) {
        try {
            // With a null default, a key that was never stored reads back as null, the same result
            // as the exception path below.
            return this.sharedPreferences.getString(key, null);
        } catch (Exception e) {
            Log.debug(SecureSharedPreference.class.getSimpleName(), "Failed to retrieve value from secure share pref", e);
            crashAnalytics.logException(e);
            return null;
        }
    }

    @Override
    public void putString(String key, String value) {
        SharedPreferences.Editor editor = this.sharedPreferences.edit();
        editor.putString(key, value);
        // apply updates the in-memory values at once and writes to disk in the background,
        // returning no success flag.
        editor.apply();
    }
}
