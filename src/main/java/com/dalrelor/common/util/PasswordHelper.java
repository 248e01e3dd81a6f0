/*
 * Encrypts and decrypts password strings with two independent schemes, each using a key created on
 * first encryption and kept as a serialized object in the app's files directory. The AES pair uses
 * AesCbcWithIntegrity, turning its result into text with CipherTextIvMac.toString and parsing it
 * back with the String constructor. The 3DES pair uses DESede/ECB/PKCS5Padding and carries the
 * bytes as Base64 text. Encryption creates and saves a key when none can be read, while decryption
 * only reads one. Exceptions are caught and reported through empty strings, null or the unchanged
 * input.
 */
package com.dalrelor.common.util;

import android.text.TextUtils;
import android.util.Base64;

import com.dalrelor.common.application.C019Application;
import com.dalrelor.getpicture.utils.JKFile;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class PasswordHelper {

    public static String getEncryptPasswordAes(String password) {
        try {
            // A missing or undeserializable key file gives null and triggers a fresh key, after
            // which text encrypted under any earlier key can no longer be decrypted.
            AesCbcWithIntegrity.SecretKeys key = readKeyAes(getAesKeyPath());
            if (key == null) {
                key = AesCbcWithIntegrity.generateKey();
                saveAesKey(key, getAesKeyPath());
            }
            AesCbcWithIntegrity.CipherTextIvMac cipherTextIvMac = null;
            cipherTextIvMac = AesCbcWithIntegrity.encrypt(password, key, "utf-8");
            return cipherTextIvMac.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getDecryptPasswordAes(String password) {
        // No key is generated here; any exception while parsing or decrypting makes the method
        // return an empty string.
        AesCbcWithIntegrity.SecretKeys key = readKeyAes(getAesKeyPath());
        String plainText;
        try {
            plainText = AesCbcWithIntegrity.decryptString(new AesCbcWithIntegrity.CipherTextIvMac(password), key, "utf-8");
            return plainText;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getEncryptPassword(String password) {
        SecretKey key = readKey(getKeyPath());
        if (key == null) {
            key = get3DESKey();
            saveKey(key, getKeyPath());
        }
        // Base64.DEFAULT wraps long output and ends it with a newline; decrypt decodes with the
        // same flag.
        return Base64.encodeToString(encrypt3DES(password, key), Base64.DEFAULT);
    }

    public static String getDecryptPassword(String password) {
        return decrypt(password);
    }


    // 没有密匙时原样返回
    private static String decrypt(String message) {
        // Null or empty messages are also returned unchanged, while a decoding failure in
        // decoder3DES yields null rather than the input.
        String theReturn = message;
        if (!TextUtils.isEmpty(message)) {
            SecretKey key = readKey(getKeyPath());
            if (key != null) {
                theReturn = decoder3DES(Base64.decode(message.getBytes(), Base64.DEFAULT), key);
            }
        }
        return theReturn;
    }

    //    保存密匙
    private static boolean saveKey(SecretKey key, String keyPath) {
        boolean isSuc = false;
        FileOutputStream fiOut;
        ObjectOutputStream objOut;
        try {
            // Overwrites any existing file at keyPath.
            fiOut = new FileOutputStream(keyPath);
            objOut = new ObjectOutputStream(fiOut);
            objOut.writeObject(key);
            objOut.flush();
            objOut.close();
            isSuc = true;
        } catch (Exception e) {
            isSuc = false;
        }
        return isSuc;
    }

    //    取出密匙
    private static SecretKey readKey(String keyPath) {
        SecretKey keySave = null;
        ObjectInputStream objIn;
        FileInputStream fiIn = null;

        try {
            fiIn = new FileInputStream(keyPath);
            objIn = new ObjectInputStream(fiIn);
            // The cast requires the file to hold a SecretKey; a wrong type, missing file or stream
            // error is caught and null is returned.
            keySave = (SecretKey) objIn.readObject();
            objIn.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the raw stream in finally also covers the paths where the object stream's
            // constructor or readObject throws.
            closeQuietly(fiIn);
        }
        return keySave;
    }

    /**
     * Same serialization as saveKey, applied to the AES keys object, with the error printed.
     */
    private static boolean saveAesKey(AesCbcWithIntegrity.SecretKeys key, String keyPath) {
        boolean isSuc = false;
        FileOutputStream fiOut;
        ObjectOutputStream objOut;

        try {
            fiOut = new FileOutputStream(keyPath);
            objOut = new ObjectOutputStream(fiOut);
            objOut.writeObject(key);
            objOut.flush();
            objOut.close();
            isSuc = true;

        } catch (Exception e) {
            isSuc = false;
            e.printStackTrace();
        }
        return isSuc;
    }

    //    取出密匙
    private static AesCbcWithIntegrity.SecretKeys readKeyAes(String keyPath) {
        AesCbcWithIntegrity.SecretKeys keySave = null;
        ObjectInputStream objIn;
        FileInputStream fiIn = null;

        try {
            fiIn = new FileInputStream(keyPath);
            objIn = new ObjectInputStream(fiIn);
            keySave = (AesCbcWithIntegrity.SecretKeys) objIn.readObject();
            objIn.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(fiIn);
        }
        return keySave;
    }

    private static void closeQuietly(FileInputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static String getKeyPath() {
        // Lives under the app's private files directory, so the key survives restarts but not
        // clearing the app's data.
        String keyPath = C019Application.Companion.getInstance().getFilesDir() + "/Cache/APK/Key";
        JKFile.CreateDir(keyPath, false);
        return keyPath;
    }

    // The AES keys are another type than the 3DES key, so they have a file of their own.
    private static String getAesKeyPath() {
        // Appends Aes to the 3DES path, giving a file ending in /Cache/APK/KeyAes next to Key.
        return getKeyPath() + "Aes";
    }


    private static SecretKey get3DESKey() {
        try {
            KeyGenerator keygen = KeyGenerator.getInstance("DESede");
            // 168 bits is the three-key DESede size; the spec and factory round trip rebuilds the
            // key from its 24 encoded bytes.
            keygen.init(168);
            byte[] keyData = keygen.generateKey().getEncoded();
            DESedeKeySpec keyspec = new DESedeKeySpec(keyData);
            SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("DESede");
            return keyfactory.generateSecret(keyspec);
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] encrypt3DES(String plainText, SecretKey deskey) {
        try {
            // Must match the transformation in decoder3DES, or stored values stop decrypting.
            Cipher c1 = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            c1.init(Cipher.ENCRYPT_MODE, deskey);
            // UTF-8 on both sides keeps non-ASCII passwords intact.
            byte[] myByte = plainText.getBytes("utf-8");
            return c1.doFinal(myByte);
        } catch (Exception e) {
            return null;
        }
    }

    private static String decoder3DES(byte[] byteMi, SecretKey deskey) {
        try {
            Cipher c1 = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            c1.init(Cipher.DECRYPT_MODE, deskey);
            byte[] cipherByte = c1.doFinal(byteMi);
            return new String(cipherByte, "utf-8");
        } catch (Exception e) {

            // Null signals any failure, including a wrong key or corrupted data.
            return null;
        }
    }
}
