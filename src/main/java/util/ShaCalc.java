/*
 * Computes a SHA-1 digest of a string and returns it as hex. %02x prints a negative byte such as
 * -1 as its unsigned value "ff", so each of the 20 bytes gives two digits.
 */
package util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ShaCalc {

    /**
     * SHA-1 of the text's UTF-8 bytes, as 40 lower-case hex digits.
     */
    public static String SHA1(String text) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
        String ret = "";
        for (int i=0; i<digest.length; i++) {
            ret = ret + String.format("%02x", digest[i]);
        }
        return ret;
    }
}
