/*
 * Holds the settings in one static Properties object shared by every caller, with typed getters
 * and setters converting to and from strings. loadProps fills it from prefs.conf in the working
 * directory; if that fails it sets defaults and tries to write them back, so later getters find
 * their keys. The POP password passes through PassCrypt when set and is reversed when read.
 */
package prefs;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import sms.G24;

public class FilePrefs{

    static Properties props=new Properties();
    final static String configFileName="prefs.conf";

    /**
     * 5*60*60 gives 18000, used both as the default and as the fallback when the key is absent.
     */
    final static int smtpTimeoutDefault=5*60*60;


    public static void loadDefaults()
    {
        setSmtpPort(25);
        setSmtpUser("sms@gateway.example");
        setSmtpTimeout(smtpTimeoutDefault);
        setPopPort(110);
        setPopUser("sms@gateway.example");
        setPopPass("1234");
        setComPort("COM1");
        setGsmLicense("nada");
        setG24Encoding(G24.EncodingType.ASCII);
    }


    public static void setSmtpPort(int port){
        props.setProperty("smtpPort",String.valueOf(port));
    }
    public static int getSmtpPort(){
        // No fallback here: a missing key makes Integer.valueOf throw NumberFormatException, so
        // loadProps or loadDefaults must run first; the same holds for getPopPort.
        return(Integer.valueOf(props.getProperty("smtpPort")).intValue());
    }

    public static void setSmtpTimeout(int timeout){
        props.setProperty("smtpTimeout",String.valueOf(timeout));
    }

    public static int getSmtpTimeout(){
        // An absent key falls back to the default, but a non-numeric stored value still throws.
        int timeout=smtpTimeoutDefault;
        if (props.getProperty("smtpTimeout") != null)
            timeout=Integer.valueOf(props.getProperty("smtpTimeout")).intValue();
        return(timeout);
    }

    /**
     * webPort has no setter and no default entry, so it comes only from the file, otherwise 8080.
     */
    public static int getWebPort(){
        int port=8080;
        if (props.getProperty("webPort") != null)
            port=Integer.valueOf(props.getProperty("webPort")).intValue();
        return(port);
    }

    public static void setSmtpUser(String user){
        props.setProperty("smtpUser",user);
    }
    public static String getSmtpUser(){
        return props.getProperty("smtpUser");
    }

    public static void setPopPort(int port){
        props.setProperty("popPort",String.valueOf(port));
    }
    public static int getPopPort(){
        return(Integer.valueOf(props.getProperty("popPort")).intValue());
    }

     public static void setPopUser(String user){
        props.setProperty("popUser",user);
    }
    public static String getPopUser(){
        return props.getProperty("popUser");
    }

     public static void setPopPass(String pass){
        // The stored text is the shifted form; getPopPass reverses it and needs the key present,
        // since decrypt reads the string's length.
        props.setProperty("popPass",PassCrypt.encrypt(pass));
    }
    public static String getPopPass(){
        return PassCrypt.decrypt(props.getProperty("popPass"));
    }

       public static void setComPort(String port){
        props.setProperty("comPort",port);
    }
    public static String getComPort(){
        return props.getProperty("comPort");
    }

    public static void setGsmLicense(String lic){
        props.setProperty("gsmLic",lic);
    }
    public static String getGsmLicense(){
        return (props.getProperty("gsmLic"));
    }

      public static void setG24Encoding(G24.EncodingType enc){
       // Anything other than UTF8 or Unicode, including ASCII, is stored as "ASCII".
       switch (enc)
       {
           case UTF8:
                props.setProperty("gsmEnc","UTF-8");
                break;
           case Unicode:
                props.setProperty("gsmEnc","Unicode");
                break;
            default:
                props.setProperty("gsmEnc","ASCII");
   }
    }

    public static G24.EncodingType getG24Encoding(){
        // Missing or unrecognised text maps back to ASCII, so this read never fails.
        String s=props.getProperty("gsmEnc");
        if (s==null)
        return G24.EncodingType.ASCII;
        if (s.equals("UTF-8"))
            return G24.EncodingType.UTF8;
        else
        if (s.equals("Unicode"))
            return G24.EncodingType.Unicode;
        else
        return G24.EncodingType.ASCII;
    }

    /**
     * Returns true only when the file was read; on any failure the defaults are laid over the
     * current properties and false is returned even if saving them succeeds.
     */
    public static boolean loadProps()
    {
        try(FileInputStream in=new FileInputStream(configFileName)){
            props.load(in);
            props.list(System.out);
            return true;
        }catch(Exception ex){
              System.out.println("e.loadProps:|cargando config: "+ex.getMessage()+"\nCargando default values.");
              loadDefaults();
              try{
                  saveProps();
              }catch(Exception exx){
                  System.out.println("e.loadProps:|"+exx.getMessage()+"|");
              }
              return false;
        }
    }

   /**
    * Overwrites prefs.conf with every current property under the header comment "SMTPPOP3";
    * failures propagate to the caller.
    */
   public static void saveProps() throws Exception{
       try(FileOutputStream out=new FileOutputStream(configFileName)){
           props.store(out,"SMTPPOP3");
       }

    }

}
