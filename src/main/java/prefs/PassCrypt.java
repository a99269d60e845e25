/*
 * Shifts each character up by MAGIC1 + i*MAGIC2 for index i, so index 2 moves by 15; decrypt
 * subtracts the same amounts, restoring the input exactly.
 */
package prefs;

// Ofuscacion reversible de la clave guardada en la configuracion
class PassCrypt {

    final static int MAGIC1=11;
    final static int MAGIC2=2;

    public static String encrypt(String pass){
        String ret="";
        for (int i=0;i<pass.length();i++)
        {
            ret+=(char)(pass.charAt(i)+MAGIC1+i*MAGIC2);
        }
        return ret;
    }

    public static String decrypt(String pass){
        String ret="";
        for (int i=0;i<pass.length();i++)
        {
            ret+=(char)(pass.charAt(i)-MAGIC1-i*MAGIC2);
        }
        return ret;
    }


}
