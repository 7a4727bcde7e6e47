/*
 * Encrypts strings with AES in GCM mode. The result is the IV chosen by the cipher followed by the
 * ciphertext, and can be wrapped as NO_WRAP Base64; the decrypt methods split that layout apart
 * and return null on failures inside their try blocks. The raw bytes of the password string serve
 * as the key, so their count must be an AES key size of 16, 24 or 32. Also provides MD5 hex
 * digests and SecureRandom bytes.
 */
package com.velsadex.slib.utils;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SEncryption {
    public static final String CIPHER_METHOD = "AES/GCM/NoPadding";
    public static final int IV_LENGTH = 12;
    public static final int GCM_TAG_BITS = 128;

    public static byte[] decrypt(final byte[] cipherTextRaw, final String password) {
        byte[] iv = new byte[IV_LENGTH];
        // Input shorter than the IV is invalid, and gives null as any other invalid input does.
        if (cipherTextRaw.length < IV_LENGTH) return null;
        // Bytes after the first IV_LENGTH hold the ciphertext with its GCM tag. doFinal checks
        // that tag, so a wrong password or altered data throws and ends in null.
        byte[] cipherText = new byte[cipherTextRaw.length - IV_LENGTH];
        System.arraycopy(cipherTextRaw, 0, iv, 0, IV_LENGTH);
        System.arraycopy(cipherTextRaw, IV_LENGTH, cipherText, 0, cipherText.length);

        final GCMParameterSpec gcmParameterSpec = new GCMParameterSpec(GCM_TAG_BITS, iv);
        final SecretKey key = new SecretKeySpec(password.getBytes(), CIPHER_METHOD);
        try {
            final Cipher cipher = Cipher.getInstance(CIPHER_METHOD);
            cipher.init(Cipher.DECRYPT_MODE, key, gcmParameterSpec);
            return cipher.doFinal(cipherText);
        } catch (Exception e) {
            log("Exception: " + e);
        }
        return null;
    }

    public static String decryptBase64(final String base64Text, final String password) {
        log("decryptBase64 IN: " + base64Text);
        try {
            // NO_WRAP matches encryptBase64; malformed Base64 throws and is caught, giving null.
            byte[] decoded = Base64.decode(base64Text, Base64.NO_WRAP);
            log("base64 ok " + decoded.length);
            byte[] bytes = SEncryption.decrypt(decoded, password);
            if (null == bytes) return null;
            String plainText = new String(bytes, StandardCharsets.UTF_8);
            log("decryptBase64 OUT: " + plainText);
            return plainText;
        } catch (Exception e) {
            log("Exception: " + e);
            return null;
        }
    }

    public static byte[] encrypt(final String plainText, final String password) {
        final SecretKey key = new SecretKeySpec(password.getBytes(), CIPHER_METHOD);
        try {
            Cipher cipher = Cipher.getInstance(CIPHER_METHOD);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // The IV comes from the cipher itself on each call and is stored in front, so decrypt
            // can read it back from the first IV_LENGTH bytes.
            byte[] iv = cipher.getIV();
            byte[] cipherText = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));

            byte[] cipherTextAppendingIV = new byte[iv.length + cipherText.length];
            System.arraycopy(iv, 0, cipherTextAppendingIV, 0, IV_LENGTH);
            System.arraycopy(cipherText, 0, cipherTextAppendingIV, IV_LENGTH, cipherText.length);
            return cipherTextAppendingIV;
        } catch (Exception e) {
            log("Exception: " + e);
        }
        return null;
    }

    public static String encryptBase64(final String plainText, final String password) {
        log("encryptBase64 IN: " + plainText);
        byte[] bytes = SEncryption.encrypt(plainText, password);
        if (null == bytes) return null;
        final String base64Text = Base64.encodeToString(bytes, Base64.NO_WRAP);
        log("encryptBase64 OUT: " + base64Text);
        return base64Text;
    }

    /**
     * Hex digest of the string's bytes in the default charset. Each byte becomes two lowercase
     * digits, so 0x0A gives 0a and the result has 32 characters; null or empty input gives an
     * empty string.
     */
    public static String md5(final String str) {
        if (str == null || str.isEmpty()) return "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(str.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                String hex = Integer.toHexString(0xFF & b);
                if (hex.length() == 1) sb.append('0');
                sb.append(hex);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            log("NoSuchAlgorithmException: " + e.getMessage());
        }
        return "";
    }

    /**
     * Fills a new array of byteCount bytes from SecureRandom; 0 gives an empty array.
     */
    public static byte[] generateSecurityBytes(final int byteCount){
        final byte[] randomBytes = new byte[byteCount];
        new SecureRandom().nextBytes(randomBytes);
        return randomBytes;
    }

    //////////////////////////////////////////////////////////////////
    private static final String TAG = "SEncryption";
    /**
     * A constant false, so no log call here writes anything, including the plain text and Base64
     * passed to log above.
     */
    private static final boolean DEBUG = false;
    private static void log(String tx) {
        if (DEBUG) Log.i(TAG, tx);
    }
}
