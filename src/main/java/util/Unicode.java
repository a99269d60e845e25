/*
 * Converts strings to and from fixed four-digit uppercase hexadecimal text, one group per UTF-16
 * char.
 */
package util;

public class Unicode {

    //
    // codifica cada caracter como hexadecimal de 4 digitos (UCS2)
    //
    
    public static String toHexUnicode(String s) {
        String ret = "";
        for (int i=0; i<s.length(); i++) {
            // 'A' (0x41) becomes "0041" after padding with two zeros, and 'é' (0xE9) becomes
            // "00E9".
            String ss = Integer.toHexString( s.charAt(i) );
            if (ss.length()<4) {
                int l = 4 - ss.length();
                for (int idx=0; idx<l; idx++)
                    ss = "0" + ss;
            }
            ret = ret + ss.toUpperCase();
        }
        return ret;
    }

    /**
     * Only 0-9 and uppercase A-F are recognised; lowercase letters and any other character decode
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

    public static String fromHexUnicode(String s) {
        String ret = "";
        // Reads four digits per char and drops one to three trailing digits: "00E9" gives 14*16+9
        // = 233, which is 'é'.
        for (int index = 0; s.length()-index>=4; index += 4) {
            int val = ( 4096*parseDigit(s.charAt(index)) + 256*parseDigit(s.charAt(index + 1)) + 16*parseDigit(s.charAt(index + 2)) + parseDigit(s.charAt(index + 3)) );
            ret = ret + (char) val;
        }
        return ret;
    }
    

}
