package parser;

public class AddressParser {


    public static final String smsDomain = "sms";


    public static String getRawMailAddress(String addr){
        int start = addr.indexOf("<");
        int end = addr.indexOf(">");
        
        if ( start < 0 && end < 0 ){
            return addr;
        }

        if ( start < 0 ){
            return null;
        }

        if ( end < 0 ){
            return null;
        }

        return addr.substring(start + 1, end).trim();
    }


    public static String filterOnlyNumbers(String s){
        String ret = "";
        char c;
        for ( int i=0; i<s.length(); i++ ){
            c = s.charAt(i);
            if ( ((c >= '0') || ( c == '+')) && (c <= '9') ){
                ret += c;
            }
        }
        return ret;
    }


    /**
     * Dada una direccion SMS, verifica que el formato sea valido, y si es asi
     * retorna el numero
     * @param addr String
     * @return String
     */
    public static String getPhoneFromAddress(String addr){

        addr = getRawMailAddress(addr);

        if ( addr == null ){
            return null;
        }

        if ( !addr.endsWith("@"+smsDomain) ){
            return null;
        }

        String pureNumberStr = addr.substring(0,addr.length() - 1 - smsDomain.length());

        for ( int i=0; i<pureNumberStr.length(); i++ ){
            switch (pureNumberStr.charAt(i)) {
                case '-':
                case '+':
                case '*':
                case '#':
                    break;
                default: // solo se aceptan digitos ademas de los simbolos anteriores
                    if ( pureNumberStr.charAt(i) < '0' ){
                        return null;
                    }
                    if ( pureNumberStr.charAt(i) > '9' ){
                        return null;
                    }
            }
        }
        return pureNumberStr;

    }

    /**
     * Verifica que el mail este dirigido unica y exclusivamente a un numero. Ej:
     * 5550100@sms, <5550100@sms> son validos.
     * @param addr String
     * @return boolean
     */
    public static boolean verifyToAddress(String addr){

        String phone = getPhoneFromAddress(addr);

        if ( phone == null ){
            return false;
        }

        return true;
    }

    /**
     * Verifica que la direccion pertenezca al dominio sms, ej
     * 5550100@sms
     * @return boolean
     */
    public static boolean verifyFromAddress(String addr){
        addr = getRawMailAddress(addr);
        if ( addr == null ){
            return false;
        }
        if ( !addr.endsWith("@"+smsDomain) ){
            return false;
        }
        return true;
    }


}
