package app;

public class App{	
	public static boolean modeQ = true; // true = modo cola de espera
	public static int baudrateQ = 115200; // en modo de espera usar 115200
	public static final int MajorVersion = 2;
    public static final int MinorVersion = 5;
    public static final String NombreApp = "NexoSMS Server";
    public static final String appURL = "http://www.vendor-support.example/soporte/gprs/index.htm";
	
	/**
	 * The codes are not contiguous, so don't treat them as a range or loop over them.
	 */
	public static final int ERROR_UNSPECIFIED = 1;
	public static final int ERROR_INVALID_ARGUMENT = 5;
	public static final int ERROR_APP_INSTANCE = 9;
	public static final int ERROR_COM_PORT = 11;
	public static final int ERROR_PORT_UNAVAILABLE = 13;
	public static final int ERROR_OPERATION_UNSUPPORTED = 15;
	public static final int ERROR_CHECK_MODULE = 16;
	public static final int ERROR_SIM_NOT_FOUND = 17;	
	public static final int ERROR_FILE_NOT_FOUND = 18;
	public static final int ERROR_PORT_FAILURE = 21;	
	public static final int ERROR_POWER_FAILURE = 31;	
	public static final int ERROR_WAITING_RESPONSE = 32;
	public static final int ERROR_IMEI_UNKNOWN = 33;
	public static final int ERROR_CHARACTER_SET_UNKNOWN = 34;
	public static final int ERROR_WAITING_ANSWERCODE = 35;
	public static final int ERROR_MODULE_INFO9_UNKNOWN = 36;
	
	public static final int ERROR_INVALID_LICENSE = 41;
	
	/**
	 * Valor por defecto del error de la aplicación.
	 * Hay que cambiar este valor al valor de acuerdo al error
	 * que se produce a lo largo del programa.
	 */
	public static int appErrorCode =  ERROR_UNSPECIFIED;   

	
	public static String getVersionString(){		
       // The minor version is zero-padded to two digits: MinorVersion 5 gives the suffix "v2.05",
       // and 12 would give "v2.12".
       String s = NombreApp + " v" + MajorVersion + ".";
       s += String.format("%1$02d", MinorVersion);
       return s;
	}
}
