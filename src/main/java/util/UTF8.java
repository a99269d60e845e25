/*
 * Converts strings to and from hexadecimal text, writing each char as a group of digits and
 * reading back two digits per char.
 */
package util;

public class UTF8 {

    //
    // codifica cada caracter como hexadecimal de al menos 2 digitos
    //
    
    public static String toHexUTF8(String s) {
        // Each char code is padded to at least two uppercase digits: 'A' (0x41) gives "41" and a
        // newline (0x0A) gives "0A", while codes above 0xFF give three or four digits.
        String ret = "";
        for (int i=0; i<s.length(); i++) {
            String ss = Integer.toHexString( s.charAt(i) );
            if (ss.length()<2) {
                int l = 2 - ss.length();
                for (int idx=0; idx<l; idx++)
                    ss = "0" + ss;
            }
            ret = ret + ss.toUpperCase();
        }
        return ret;
    }

    /**
     * Only 0-9 and uppercase A-F are recognised; lowercase letters and any other character count
     * as 0.
     */
    static int parseDigit(char c) {
        if (c >= '0' && c <= '9') {
            return c - '0';
        } else if (c >= 'A' && c <= 'F') {
            return c - 'A' + 10;
        } else {
            return 0;
        }
    }

    public static String fromHexUTF8(String s) {
        String ret = "";
        // Reads two digits at a time and ignores a trailing odd digit: "0A" gives 0*16+10 = 10, a
        // newline.
        for (int index = 0; s.length()-index>=2; index += 2) {
            int val = ( 16*parseDigit(s.charAt(index)) + parseDigit(s.charAt(index + 1)) );
            ret = ret + (char) val;
        }
        return ret;
    }
    

}
