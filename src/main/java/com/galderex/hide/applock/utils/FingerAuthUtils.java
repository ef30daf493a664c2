package com.galderex.hide.applock.utils;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;

import androidx.core.content.ContextCompat;

import com.galderex.hide.R;
import com.galderex.hide.applock.model.FingerAuthStatusModel;
import com.galderex.hide.utils.LocalPreferenceManager;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class FingerAuthUtils {
    static String KEY_NAME = "KEYSTORE_CIPHER_KEY";

    /**
     * Runs the checks in order and reports only the first that fails; an empty message with true
     * means fingerprint auth can be used.
     */
    public static FingerAuthStatusModel fingerAuthPrerequisiteCheck(Context context, FingerprintManager fingerprintManager) {
        // FingerprintManager exists only from API 23.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return frameAuthStatus("Atleast Marshmallow", false);
        }
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
            return frameAuthStatus("Fingerprint Scanner not detected in Device", false);
        }
        if (ContextCompat.checkSelfPermission(context, "android.permission.USE_FINGERPRINT") != PackageManager.PERMISSION_GRANTED) {
            return frameAuthStatus(context.getResources().getString(R.string.finger_print_perm_not_granted), false);
        }
        if (!keyguardManager.isKeyguardSecure()) {
            return frameAuthStatus(context.getResources().getString(R.string.add_lock_to_phone), false);
        }
        if (!fingerprintManager.hasEnrolledFingerprints()) {
            return frameAuthStatus(context.getResources().getString(R.string.Atleast_one_fingerprint_msg), false);
        }
        return frameAuthStatus("", true);
    }

    private static FingerAuthStatusModel frameAuthStatus(String errorMsg, boolean canUseFingerPrint) {
        return new FingerAuthStatusModel(errorMsg, canUseFingerPrint);
    }

    /**
     * Defaults to enabled when the preference was never set.
     */
    public static boolean isFingerAuthEnabled() {
        return LocalPreferenceManager.getInstance().getBooleanPreference("isFingerAuthEnabled", true);
    }

    public static void setFingerAuthEnabledToPref(boolean enabled) {
        LocalPreferenceManager.getInstance().setPreference("isFingerAuthEnabled", enabled);
    }

    /**
     * Creates an AES key under KEY_NAME on each call and returns the loaded keystore, or null if
     * any step throws.
     */
    public static KeyStore generateKey() {
        KeyStore keyStore;
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
            keyStore.load(null);
            // The key is unusable until the user authenticates,
            // and its CBC mode and PKCS7 padding must match the transformation in cipherInit.
            keyGenerator.init(new KeyGenParameterSpec.Builder(KEY_NAME, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT).setBlockModes("CBC").setUserAuthenticationRequired(true).setEncryptionPaddings("PKCS7Padding").build());
            keyGenerator.generateKey();
        } catch (KeyStoreException | IOException | CertificateException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | NoSuchProviderException e) {
            e.printStackTrace();
            keyStore = null;
        }
        return keyStore;
    }

    /**
     * Returns a cipher in encrypt mode bound to the key, or null once the key is permanently
     * invalidated; other failures become RuntimeException.
     */
    public static Cipher cipherInit(KeyStore keyStore) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            try {
                // The keystore must be loaded before getKey.
                keyStore.load(null);
                cipher.init(Cipher.ENCRYPT_MODE, (SecretKey) keyStore.getKey(KEY_NAME, null));
                return cipher;
            } catch (KeyPermanentlyInvalidatedException unused) {
                // key was invalidated, e.g. by enrolling a new fingerprint
                return null;
            } catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException | NoSuchAlgorithmException | InvalidKeyException e) {
                throw new RuntimeException("Failed to init Cipher", e);
            }
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e2) {
            throw new RuntimeException("Failed to get Cipher", e2);
        }
    }
}
