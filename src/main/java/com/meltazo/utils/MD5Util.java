/*
 * Hashes a string with MD5 and returns the digest as 32 lowercase hex characters.
 */
package com.meltazo.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    /**
     * 32位小写十六进制md5，与 util.toMD5 结果相同
     */
    public static String getStringMD5(String str) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] b = md.digest(str.getBytes());
        StringBuilder buf = new StringBuilder();
        for (byte value : b) {
            // Masking turns the signed byte into 0–255. Values under 16 get a leading zero so each
            // byte is two characters, e.g. 0x0a becomes "0a".
            int i = value & 0xff;
            if (i < 16) {
                buf.append("0");
            }
            buf.append(Integer.toHexString(i));
        }
        return buf.toString();
    }
}
