/*
 * Turns UTF-8 text into Base64 ciphertext and back with triple DES, deriving the cipher key from a
 * key string on each call. encrypt and decrypt each build a fresh Cipher and key, so no state is
 * shared between calls. Text is only readable with decrypt when both sides pass the same key
 * string.
 */
package com.qualara.mobilesdk.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * DESede/ECB/PKCS5Padding of UTF-8 text, Base64 (no line breaks) on the wire. The 24-byte key is
 * the MD5 of the key string followed by the first 8 bytes of that MD5 again.
 */
public class TripleDES {
    private static final String ALGORITHM = "DESede";
    private static final String TRANSFORMATION = "DESede/ECB/PKCS5Padding";

    public static String encrypt(String message, String key) throws InvalidKeyException,
            UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException,
            IllegalBlockSizeException, BadPaddingException {
        // A new Cipher per call. PKCS5 padding rounds the input up to whole 8-byte blocks, always
        // adding at least one byte: "hello" (5 bytes) gives 8 bytes, or 12 Base64 characters; an
        // 8-byte message gives 16 bytes, or 24 characters.
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, getKey(key));
        byte[] encrypted = cipher.doFinal(message.getBytes("UTF-8"));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    /**
     * A null message throws.
     */
    public static String decrypt(String message, String key) throws InvalidKeyException,
            UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException,
            IllegalBlockSizeException, BadPaddingException {
        // NO_WRAP on decode matches the unbroken Base64 that encrypt produces.
        byte[] encrypted = Base64.decode(message.getBytes("UTF-8"), Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, getKey(key));
        // A different key string usually fails here with BadPaddingException, because the last
        // block's padding does not check out.
        return new String(cipher.doFinal(encrypted), "UTF-8");
    }

    private static SecretKey getKey(String key) throws UnsupportedEncodingException,
            NoSuchAlgorithmException {
        // A null key string throws NullPointerException here. The digest is always 16 bytes.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
        byte[] keyBytes = new byte[24];
        // Bytes 0 to 15 take the whole digest, and bytes 16 to 23 repeat digest bytes 0 to 7. So
        // the third DES key equals the first, and only 16 bytes of the key vary.
        System.arraycopy(md5, 0, keyBytes, 0, 16);
        System.arraycopy(md5, 0, keyBytes, 16, 8);
        return new SecretKeySpec(keyBytes, ALGORITHM);
    }
}
