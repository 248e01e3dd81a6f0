/*
 * Computes the lowercase hexadecimal MD5 digest of a string, giving an empty string for null or
 * empty input or when the digest algorithm is unavailable.
 */
package com.dalrelor.common.util;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
    public static String getMd5(String wellFormedString) {
        if (TextUtils.isEmpty(wellFormedString)) return "";

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input hashes according to
            // it.
            byte[] output = md.digest(wellFormedString.getBytes());
            String hex = "";
            for (int j = 0; j < output.length; j++) {
                String tmp = Integer.toHexString(0xFF & output[j]);
                // toHexString drops leading zeros, e.g. byte 0x0A gives a, padded here to 0a,
                // which keeps the result at 32 characters.
                if (tmp.length() == 1) tmp = "0" + tmp;
                hex += tmp;
            }
            return hex;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }
}
