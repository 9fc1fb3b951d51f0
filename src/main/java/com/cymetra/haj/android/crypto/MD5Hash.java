/*
 * Produces short six-character hex tags from MD5 digests and checks them. generateHash hashes its
 * input with getMD5, which pads the hex digest to 32 characters through tryConvert32Chr, and keeps
 * characters 10 to 15. isValid, generate_ph and GET_PUBLIC_HASH each append a different suffix to
 * their input before calling it. Every method catches its own exceptions, prints them and returns
 * null, false or the unpadded input instead.
 */
package com.cymetra.haj.android.crypto;

import java.math.BigInteger;
import java.security.MessageDigest;

public class MD5Hash
{
    private String PUBLIC_KEY = "PUBLIC_KEY_PLACEHOLDER";
    private String PRIVATE_KEY = "PRIVATE_KEY_PLACEHOLDER";

    /**
     * True only when both arguments are non-empty and the tag of publicKey followed by PRIVATE_KEY
     * equals privateHash exactly; the comparison is case-sensitive and tags are always lowercase.
     */
    public boolean isValid(String publicKey, String privateHash) {
        try {
            if (privateHash == null || publicKey == null || privateHash.isEmpty() || publicKey.isEmpty())
                return false;
            if (generateHash(publicKey + PRIVATE_KEY).equals(privateHash))
                return true;
            else
                return false;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public String generate_ph(String input, String mid) {
        try {
            return generateHash(input + mid);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static String getMD5(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] messageDigest = md.digest(input.getBytes());
            BigInteger number = new BigInteger(1, messageDigest);
            // BigInteger drops leading zero bytes, so the hex string can be shorter than 32
            // characters: a digest whose first byte is 0x0a gives a string of length 31 starting
            // with "a".
            String md5 = number.toString(16);
            return tryConvert32Chr(md5);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String tryConvert32Chr(String md5) {
        try {
            // Left-pads with zeros so fixed character positions line up; for the 31-character case
            // one "0" is prepended, and a 32-character string is returned unchanged.
            int cnt = 32 - md5.length();
            String result = md5;
            if (cnt > 0) {
                for (int i = 0; i < cnt; i++) {
                    result = "0" + result;
                }
            }
            return result;
        } catch (Exception ex) {
            ex.printStackTrace();
            return md5;
        }
    }

    /**
     * Returns null for null or empty input, otherwise the tag of the key followed by a fixed
     * string suffix.
     */
    public String GET_PUBLIC_HASH(String p_key)
    {
        try {
            String pubKey = p_key;
            if (pubKey == null || pubKey.isEmpty())
                return null;
            else
                return generateHash(p_key + "com.google.android.gms:play-services-basement:15.0.1");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private String generateHash(String input) {
        try {
            String pre = getMD5(input);
            if (pre == null)
                return null;
            else
                return pre.substring(10, 16).toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
