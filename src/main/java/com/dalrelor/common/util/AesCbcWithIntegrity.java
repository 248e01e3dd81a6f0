/*
 * generateKey makes a random AES key and a separate HMAC key, kept as raw bytes in SecretKeys.
 * encrypt draws a new IV, encrypts with AES-CBC and signs IV and cipher text with HMAC-SHA256.
 * CipherTextIvMac carries the three parts and turns them into and back from one text.
 * decryptString checks the MAC before it decrypts anything, so data under a wrong key or altered
 * data fails with an exception and is never deciphered.
 */
package com.dalrelor.common.util;

import android.util.Base64;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-CBC encryption with an HMAC-SHA256 over IV and cipher text (encrypt-then-MAC), as
 * PasswordHelper uses it. The text form of a result is "base64(iv):base64(mac):base64(cipherText)".
 */
public class AesCbcWithIntegrity {
    private static final String CIPHER = "AES";
    private static final String CIPHER_TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String HMAC_ALGORITHM = "HmacSHA256";
    /**
     * A 128-bit AES key is 16 bytes. The HMAC key below is 256 bits, which is 32 bytes.
     */
    private static final int AES_KEY_LENGTH_BITS = 128;
    private static final int HMAC_KEY_LENGTH_BITS = 256;
    /**
     * CBC needs an IV of exactly one AES block, which is 16 bytes.
     */
    private static final int IV_LENGTH_BYTES = 16;
    /**
     * NO_WRAP keeps each Base64 part free of line breaks. The Base64 alphabet has no ':', so the
     * joined text splits back into exactly three parts.
     */
    private static final int BASE64_FLAGS = Base64.NO_WRAP;

    /** The AES key and the HMAC key; serialisable so PasswordHelper can store it in a file. */
    public static class SecretKeys implements Serializable {
        private static final long serialVersionUID = 1L;
        private final byte[] confidentialityKey;
        private final byte[] integrityKey;

        public SecretKeys(byte[] confidentialityKey, byte[] integrityKey) {
            // The arrays are copied, so later changes to the caller's arrays cannot alter the
            // keys.
            this.confidentialityKey = confidentialityKey.clone();
            this.integrityKey = integrityKey.clone();
        }

        SecretKeySpec getConfidentialityKey() {
            return new SecretKeySpec(confidentialityKey, CIPHER);
        }

        SecretKeySpec getIntegrityKey() {
            return new SecretKeySpec(integrityKey, HMAC_ALGORITHM);
        }
    }

    /** IV, cipher text and the MAC over both. */
    public static class CipherTextIvMac {
        private final byte[] cipherText;
        private final byte[] iv;
        private final byte[] mac;

        public CipherTextIvMac(byte[] cipherText, byte[] iv, byte[] mac) {
            this.cipherText = cipherText.clone();
            this.iv = iv.clone();
            this.mac = mac.clone();
        }

        /** Reads the form written by {@link #toString()}. */
        public CipherTextIvMac(String base64IvAndCiphertext) {
            // An encrypted part is at least one 16-byte block, so no part is empty and split does
            // not drop a trailing field. Any other count of parts is refused.
            String[] parts = base64IvAndCiphertext.split(":");
            if (parts.length != 3) {
                throw new IllegalArgumentException("Cannot parse iv:mac:ciphertext");
            }
            iv = Base64.decode(parts[0], BASE64_FLAGS);
            mac = Base64.decode(parts[1], BASE64_FLAGS);
            cipherText = Base64.decode(parts[2], BASE64_FLAGS);
        }

        public byte[] getCipherText() {
            return cipherText;
        }

        public byte[] getIv() {
            return iv;
        }

        public byte[] getMac() {
            return mac;
        }

        @Override
        public String toString() {
            // The order IV, MAC, cipher text must match the order the parsing constructor reads.
            return Base64.encodeToString(iv, BASE64_FLAGS) + ":"
                    + Base64.encodeToString(mac, BASE64_FLAGS) + ":"
                    + Base64.encodeToString(cipherText, BASE64_FLAGS);
        }
    }

    /** A new random AES key and HMAC key. */
    public static SecretKeys generateKey() throws GeneralSecurityException {
        KeyGenerator keyGen = KeyGenerator.getInstance(CIPHER);
        keyGen.init(AES_KEY_LENGTH_BITS);
        byte[] confidentialityKey = keyGen.generateKey().getEncoded();
        byte[] integrityKey = new byte[HMAC_KEY_LENGTH_BITS / 8];
        new SecureRandom().nextBytes(integrityKey);
        return new SecretKeys(confidentialityKey, integrityKey);
    }

    /** Encrypts the text, taken as bytes in the given encoding, under a fresh random IV. */
    public static CipherTextIvMac encrypt(String plaintext, SecretKeys secretKeys, String encoding)
            throws UnsupportedEncodingException, GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH_BYTES];
        // Each call draws a new IV, so the same text under the same key gives different cipher
        // text each time.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, secretKeys.getConfidentialityKey(), new IvParameterSpec(iv));
        // PKCS5 padding rounds up to whole 16-byte blocks. For example, 5 bytes of text give 16
        // bytes of cipher text, and exactly 16 bytes give 32, since a full block of padding is
        // added.
        byte[] cipherText = cipher.doFinal(plaintext.getBytes(encoding));
        byte[] mac = generateMac(iv, cipherText, secretKeys);
        return new CipherTextIvMac(cipherText, iv, mac);
    }

    /**
     * Decrypts to text in the given encoding.
     *
     * @throws GeneralSecurityException when the MAC does not match (wrong key or altered data)
     */
    public static String decryptString(CipherTextIvMac civ, SecretKeys secretKeys, String encoding)
            throws UnsupportedEncodingException, GeneralSecurityException {
        // The MAC is recomputed and compared first, so altered IV or cipher text is refused before
        // the cipher sees it. MessageDigest.isEqual takes the same time whichever byte differs.
        byte[] expectedMac = generateMac(civ.getIv(), civ.getCipherText(), secretKeys);
        if (!MessageDigest.isEqual(expectedMac, civ.getMac())) {
            throw new GeneralSecurityException("MAC stored in civ does not match computed MAC.");
        }
        Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, secretKeys.getConfidentialityKey(), new IvParameterSpec(civ.getIv()));
        return new String(cipher.doFinal(civ.getCipherText()), encoding);
    }

    private static byte[] generateMac(byte[] iv, byte[] cipherText, SecretKeys secretKeys)
            throws GeneralSecurityException {
        Mac mac = Mac.getInstance(HMAC_ALGORITHM);
        mac.init(secretKeys.getIntegrityKey());
        // The IV is fed before the cipher text, in both encrypt and decryptString. This order must
        // stay the same in both, or every MAC check fails.
        mac.update(iv);
        return mac.doFinal(cipherText);
    }
}
