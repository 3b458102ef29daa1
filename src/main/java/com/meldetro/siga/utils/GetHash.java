package com.meldetro.siga.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class GetHash {

    /**
     * get md5 hex code from string
     * @param s string that will be converted
     * @return md5 hex code
     */
    public static String md5(final String s) {

        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // The bytes use the platform default charset.
        digest.update(s.getBytes());

        byte[] hash = digest.digest();
        String result = new String();

        for (int i = 0; i < hash.length; i++) {
            // Masking maps a signed byte to 0..255, e.g. -1 becomes 255, "ff".
            int x = hash[i] & 0xFF;
            // Padding keeps two digits per byte, so the result is always 32 uppercase characters.
            if (x <= 0x0F) result += "0";
            result += Integer.toHexString(x);
        }
        result = result.toUpperCase();
        return result;

    }
}
