package sms;

import app.App;

import java.io.DataInputStream;
import java.io.PrintStream;

import beltanix.Main;

import util.UTF8;
import util.Unicode;

/**
 * Drives a GSM modem over a serial link using text-mode AT commands. Every exchange runs inside
 * the static mutex, so all instances share one lock and their commands never interleave. The lock
 * is reentrant, which lets init call the other locked methods.
 */
public class G24 {
	/**
	 * The at_* fields are static and shared by all instances. Each keeps the last raw reply of its
	 * command and is overwritten on every call.
	 */
	public static String at_e0 = "";
	public static String at_init = "";
	public static String at_cmgf = "";
	public static String at_cpin = "";
	public static String at_cgsn = "";
	public static String at_cscs = "";
	public static String at_cscs_ok = "";
	public static String at_cset = "";
	public static String at_csmp = "";
	public static String at_i9 = "";
	/**
	 * Becomes Q_CMD_SET when ATI9 names Quectel, or T_CMD_SET when the G set offers a HEX
	 * character set.
	 */
	public static String at_mode = "G_CMD_SET";
	public static String at_rev = "";
	public static String at_mmgl = "";
	public static String at_cops = "";
	public static String at_csq = "";
	public static String at_cmd_ascii = "AT+CSCS=\"ASCII\"";
	/**
	 * Stays UNKNOWN until init reaches the license check, then becomes VALID, NOT VALID or DEBUG
	 * MODE.
	 */
	public static String gsm_lic_code = "UNKNOWN";



	/**
	 * Encoding type for SMS messages.
	 *
	 * This type can be set at the G24 constructor method.
	 * Note that some encodings require more bytes per character,
	 * enabling a lower number of characters per SMS message.
	 */
	public enum EncodingType {
		ASCII,
		Unicode,
		UTF8
	}

	/**
	 * Our current encoding.
	 */
	private EncodingType encoding = EncodingType.ASCII;

	/**
	 * Get the current encoding type.
	 * @return current encoding type
	 */
	public EncodingType getEncodingType() {
		return encoding;
	}

	/**
	 * Return the maximum size of a message, in characters.
	 * @return max size of a message
	 */
	public int getMaxMsgSize() {
		// Limits count characters of the filtered text. The default branch is not reached while
		// the enum keeps its three values.
		switch (encoding) {
		case UTF8: return 140;
		case ASCII: return 150;
		case Unicode: return 70;
		default: return 160;
		}
	}


	// Key used to derive the license code from the IMEI.
	static String nexoSomeName = "A4BDFGAHIEK0215";

	private static final Mutex mutex = new Mutex();



	/**
	 * Time in milliseconds.
	 */
	private int defaultTimeout = 1000;

	/**
	 * Acceso al puerto serie del equipo.
	 */
	G24IO ioG24;

    /**
     * Stream de entrada.
     */
    DataInputStream in;

    /**
     * Stream de salida.
     */
    PrintStream out;

    String License;

    /**
     * ctor.
     *
     * @param _m is the serial port connected to cellular device.
     * @param _type indicates the G24 encoding type (ASCII, UTF8 or Unicode).
     * @param _license licencia
     * @throws Exception en caso de no poder abrir el puerto
     */
    public G24(G24IO _m, EncodingType _type,
    		String _license)
    		throws Exception {
        encoding = _type;
        License = _license;
        // The port is opened and given the 1000 ms read timeout under the shared lock, so this
        // cannot happen while another instance is mid-command.
        synchronized (mutex) {
            ioG24 = _m;
            ioG24.Open();
            in = new DataInputStream(ioG24.getInputStream());
            out = new PrintStream(ioG24.getOutputStream());
            ioG24.setReadTimeout(defaultTimeout);
        }
    }

    /**
     * Wait for "OK" response.
     */
    String waitForOK() throws Exception {
    	return waitForBeginWith("OK");
    }

    /**
     * Method that checks whether the SIM card is present or not.
     */
    boolean checkSim() throws Exception {
    	// A missing SIM, or one that asks for a PIN, answers something other than "+CPIN: READY".
    	// That, a timeout or any other failure is logged and yields false.
    	synchronized (mutex) {
    		delay(20);
        	flushInput();
			sendCommand("AT+CPIN?");
			try {
				at_cpin = waitForBeginWith("+CPIN: READY");
				return true;
			} catch (Exception ex) {
        		System.out.println("e.checkSIM:|" + ex.getMessage() + "|");
			}
			return false;
        }
    }


    public double getSignalLevel() throws Exception {
    	synchronized (mutex) {
    		delay(100);
    		flushInput();
    		sendCommand("AT+CSQ");
    		String s = waitForBeginWith("+CSQ: ");
    		at_csq = s;
    		// Takes the rssi before the comma: "+CSQ: 20,0" gives 20, and 20 / 31 is about 0.65.
    		// 99 means not known or not detectable, and gives 0.
    		String s2 = s.substring(6, s.indexOf(","));
    		int c = Integer.valueOf(s2);
    		if (c == 99) return 0.0;
    		return c / 31.0;
    	}
    }

    /**
     * Get the service provider looking its mobile country code (MCC)
     * and mobile network code (MNC).
     */
    public String getProviderName(String s) {
    	// s is the operator code from +COPS (MCC followed by MNC). An unlisted code is returned
    	// unchanged.
    	String ret = s;
	    if (s.equals("72207") ||
	    	s.equals("72201")) {
	    	ret = "Movistar";
	    }
	    if (s.equals("72231") ||
		    s.equals("72232") ||
		    s.equals("72233")) {
	    	ret= "Claro";
	    }
	    if (s.equals("72234")) {
	    	ret = "Personal";
	    }
	    if (s.equals("72202")) {
	    	ret = "Nextel";
	    }
	    return ret;
    }

    /**
     * Method that returns the mobile provider currently provided by the GSM.
     */
    public String getServiceProvider() throws Exception {
    	String s = "";
    	synchronized (mutex) {
    		delay(100);
    		flushInput();
			sendCommand("AT+COPS?");
			s = waitForBeginWith("+COPS: ");
    		at_cops = s;
    		int DC1 = s.indexOf("\"");
    		int DC2 = s.indexOf("\"", DC1 + 1);
    		// Keeps the text between the first two quotes: '+COPS: 0,2,"72207"' gives "72207". A
    		// reply without quotes makes substring throw.
    		s = s.substring(DC1 + 1, DC2);
    		s = this.getProviderName(s);
    		return s;
        }
    }

    /**
     * Method that checks periodically for the presence of G24 device.
     */
    public boolean isPresent() throws InterruptedException {
    	// Every probe first waits 500 ms. Any failure, including a timeout, counts as absent.
    	synchronized (mutex) {
    		delay(500);
    		flushInput();
			sendCommand("AT");
			try {
				waitForOK();
				return true;
			} catch (Exception ex) {
			}
			return false;
    	}
    }

    public String getRevisionInfo2(String s) {
    	String rev = "";
    	int idx = 0;
    	idx = s.indexOf("Revision");
		System.out.println("_rev:|" + s + "|" + idx + "|");
		return rev;
    }

    public void delay(long delay) throws InterruptedException {
        Thread.sleep(delay);
    }

    public void init(boolean verifyLicense) throws Exception {
    	long l_imei = 0;
    	String s_rsp = "";
    	String at_cmd = "";
    	synchronized (mutex) {
            // Echo is switched off first so later replies are not preceded by the echoed command
            // line.
            sendCommand("ATE0");
            delay(200);
            at_e0 = waitForOK();

            flushInput();
            sendCommand("AT");
            delay(50);
            at_init = waitForOK();
            at_i9 = getModuleInfo();

            // The revision is read only for Quectel modules; otherwise at_rev keeps its previous
            // value.
            if (at_i9.contains("Quectel")) {
	            at_mode = "Q_CMD_SET";
	            at_rev = getRevisionInfo();
            }

            // Text mode is required: sendSMS writes plain text after AT+CMGS, and readSMS parses
            // text-mode +CMGR headers.
            sendCommand("AT+CMGF=1");
            delay(50);
            at_cmgf = waitForOK();

            // The SIM is checked before the IMEI and character sets are queried. A missing SIM
            // aborts init with error code 17.
            if (!checkSim()) {
    			String s = "Error: No se detecta tarjeta SIM.\n" +
							"\nVerificar que la tarjeta se encuentre" +
							"\ncolocada y ubicada correctamente,"+
							"\ncon el equipo apagado.\n";

    			s += "\nErrorCode: " + String.valueOf(App.ERROR_SIM_NOT_FOUND);
    			System.out.println("_e.check.sim:|" + s + "|");
    			throw new Exception(s);
		    }
		    l_imei = getIMEI();
		    at_cgsn = String.valueOf(l_imei);

			// AT+CSCS=? lists the supported sets. When "ASCII" is not among them, the ASCII
			// command falls back to IRA.
			at_cscs = getCharacterSetInfo(0);
			if (!at_cscs.contains("ASCII")) {
				at_cmd_ascii = "AT+CSCS=\"IRA\"";
			}
			if (at_mode.equals("G_CMD_SET") && at_cscs.contains("HEX")) {
				at_mode = "T_CMD_SET";
			}

		    switch (encoding) {
		    case UTF8:
				at_cmd = "AT+CSCS=\"UTF8\"";
				if (App.modeQ) {
					at_cmd = "AT+CSCS=\"GSM\"";
				}
		        sendCommand(at_cmd);
		        delay(50);
		        at_cscs_ok = waitForOK();

				flushInput();
				// CSMP fields: 17 is the SMS-SUBMIT first octet with relative validity. 167 is a
				// validity of 12 h + (167 - 143) x 30 min = 24 h. 0 is the protocol id, and the
				// last value is the data coding scheme (4 here, 0 for ASCII).
				sendCommand("AT+CSMP=17,167,0,4");
		        delay(50);
		        at_csmp = waitForOK();
				break;
		    case ASCII:
				// In modeQ the ASCII command is always IRA, whatever the supported-set check
				// found.
				if (App.modeQ) {
					at_cmd_ascii = "AT+CSCS=\"IRA\"";
				}

		        sendCommand(at_cmd_ascii);
		        delay(50);
		        at_cscs_ok = waitForOK();

				flushInput();
				sendCommand("AT+CSMP=17,167,0,0");
		        delay(50);
		        at_csmp = waitForOK();
				break;
			case Unicode:
				sendCommand("AT+CSCS=\"UCS2\"");
				delay(50);
				at_cscs_ok = waitForOK();

				flushInput();
				sendCommand("AT+CSMP=17,167,0,4");
				delay(50);
				at_csmp = waitForOK();
				break;
			}

			// Records the character set actually in use after the switch above.
			at_cset = getCharacterSetInfo(1);
    	}

        // The license is compared after the lock is released and after all modem setup, so a
        // rejected license still leaves the modem configured. Debug mode, or verifyLicense false,
        // keeps init from throwing; only gsm_lic_code changes.
        if (!License.equals(nexeIt(l_imei))) {
    		gsm_lic_code = "NOT VALID";
	        if (Main.debugMode) {
	    		gsm_lic_code = "DEBUG MODE";
	        } else {
		        if (verifyLicense) {
	    			String s = "Error: licencia no reconocida.";
	    			s += "\nIMEI del producto: " + l_imei + "\n";
	    			s += "\nDesde Administrador de licencias";
	    			s += "\ningresar un código de licencia válido,";
	    			s += "\npara activar esta aplicación.\n";
	    			int APP_ERROR_LIC = 41;
	    			s += "\nErrorCode: " + String.valueOf(APP_ERROR_LIC);
	    			System.out.println("_e.init.lic:|" + s + "|");
	    			throw new Exception(s);
		        }
	        }
        } else {
    		gsm_lic_code = "VALID";
        }

    }



    /** Sends Ctrl-Z to end an SMS. */
    void sendControlZ() throws Exception {
        // Ctrl-Z (0x1A) ends the text entered after the ">" prompt and submits the message. It is
        // written straight to the port's output stream.
        byte data[] = new byte[1];
        data[0] = 0x1A;
        ioG24.getOutputStream().write(data);
    }

	/**
	 * Send a command to the device, terminated with a carriage return.
	 *
	 * @param cmd (String)
	 */
	void sendCommand(String cmd) {
		// RTS is held low while the command is written and raised afterwards. The result of
		// checkSerialStatus is not used here.
		ioG24.getPort().setRTS(false);
        ioG24.checkSerialStatus("tx");
    	// A command line ends with a carriage return only; no line feed is sent.
    	out.print(cmd + '\r');
    	System.out.println("#snd:|" + cmd + "|");
    	ioG24.getPort().setRTS(true); // Listo para recibir
    }

	/**
	 * Send a string to the device.
	 *
	 * @param s (String)
	 */
	void sendString(String s) {
    	out.print(s);
    }

    /**
     * Wait for response, skipping blank lines.
     */
    String waitForResponse() throws Exception {
    	// Loops until a non-blank line arrives. While checkSerialStatus reports RTS low nothing is
    	// read and the loop repeats at once. A null from readLine throws error 31.
    	String s = "";
		String s_ex = "";
    	boolean sigue = true;
    	while (sigue) {
    		sigue = false;
        	if (ioG24.checkSerialStatus("rx")) {
        		s = in.readLine();
        	}
    		if (s == null) {
    			s_ex = "Error de comunicación:\n";
    			s_ex += "No se detecta respuesta del equipo.\n\n";
    			s_ex += "Verificar las conexiones y la configuración.\n";
    			s_ex += "Comprobar que el equipo esté energizado,\n";
    			s_ex += "los conectores del cable de comunicación\n";
    			s_ex += "y los puertos donde está conectado.\n";
    			s_ex += "\nErrorCode: " + String.valueOf(App.ERROR_POWER_FAILURE);
    			throw new Exception(s_ex);
    		} else {
        		if (s.length() != 0) {
        		    System.out.println("#rsp:|" + s + "|");
        		    return s;
        		}
    		}
    		sigue = true;
    	}
		s_ex = "Error de comunicación: esperando respuesta.\n\n";
		s_ex += "Verificar los parámetros de configuración.\n";
		s_ex += "\nErrorCode: " + String.valueOf(App.ERROR_WAITING_RESPONSE);
		throw new Exception(s_ex);
    }

    /**
     * Method that waits for a response from the GSM, and success when
     * this response starts with the expected value.
     */
    String waitForBeginWith(String rsp) throws Exception {
    	String s_ex = "";
    	// Consumes exactly one non-blank line. If it does not start with rsp, the line is lost and
    	// error 35 reports both texts.
    	String s = waitForResponse();
	    System.out.println("#wfb:|" + s + "|");
    	if (s.startsWith(rsp)) {
    		return s;
    	}
    	s_ex = "Error:|rsp:" + s + "<" + s.length() + ">|exp:" + rsp + "|\n";
    	s_ex +="Respuesta no reconocida.\n";
		s_ex += "\nErrorCode: " + String.valueOf(App.ERROR_WAITING_ANSWERCODE);
		throw new Exception(s_ex);
    }

	/**
	 * Flush all input that won't be used.
	 */
	void flushInput() {
		// Set a minimum timeout so that it finishes as soon as possible.
		ioG24.setReadTimeout(1);
		// The 1 ms timeout makes each readLine give up almost at once, so the loop ends as soon as
		// the modem stops sending. A read error also ends it, and the finally restores the 1000 ms
		// default either way.
		try {
			String s = null;
			// Read input until timeout.
			do {
				try {
					s = in.readLine();
				} catch (Exception ex) {
	        		System.out.println("e.flushInput:|" + ex.getMessage() + "|");
					s = null;
				}
			} while (s != null);
		} finally {
			// Restore the default timeout.
			ioG24.setReadTimeout(defaultTimeout);
		}
	}


	/**
	 * Given some foreign chars, convert them to ASCII in order to be able to
	 * restore them on the other side of the line.
	 */
	char filterForAscii(char c)  {
		// Only these twelve code points are mapped. filterMsgChars replaces whatever is still
		// above 127.
		switch (c) {
			case 225:	return 'a'; //  LATIN SMALL LETTER A WITH ACUTE
			case 233:	return 'e'; //  LATIN SMALL LETTER E WITH ACUTE
			case 237:	return 'i'; //  LATIN SMALL LETTER I WITH ACUTE
			case 243:	return 'o'; //  LATIN SMALL LETTER O WITH ACUTE
			case 250:	return 'u'; //  LATIN SMALL LETTER U WITH ACUTE
			case 241:	return 'n'; //  LATIN SMALL LETTER N WITH TILDE
			case 209:	return 'N'; //  LATIN CAPITAL LETTER N WITH TILDE
			case 193:	return 'A'; //  LATIN CAPITAL LETTER A WITH ACUTE
			case 201:	return 'E'; //  LATIN CAPITAL LETTER E WITH ACUTE
			case 205:	return 'I'; //  LATIN CAPITAL LETTER I WITH ACUTE
			case 211:	return 'O'; //  LATIN CAPITAL LETTER O WITH ACUTE
			case 218:	return 'U'; //  LATIN CAPITAL LETTER U WITH ACUTE
			default:
				return c;
		}
	}



	/**
     * Filter some Unicode and ASCII values.
     */
    String filterMsgChars(String msgData) {
    	// In ASCII mode, accented letters become base letters and any other char above 127 becomes
    	// a space. In every mode '\n' is sent as '\r'; e.g. "Año\nok" becomes "Ano\rok".
    	String ns = "";
    	for (int i = 0; i < msgData.length(); i++) {
    		char c = msgData.charAt(i);
			if (encoding == EncodingType.ASCII) {
				c = filterForAscii(c);
				if (c > 127) c = ' ';
			}
    		if (c == '\n')		c = '\r';
    	    ns += c;
    	}
    	return ns;
    }

    /**
     * Send the given SMS message to the specified phone number.
     * @param to is a String containing the to-address to the SMS message.
     * @param msg is a String containing the message (body) to be sent.
     *            This message will be encoded with the right encoding type.
     * @param waitTimeout read timeout while waiting for the send result.
     *
     * @throws Exception
     */
    public void sendSMS(String to, String msg, int waitTimeout) throws Exception {
    	String r;
    	// The address is checked before the lock is taken and before CMEE changes, so a rejected
    	// address sends nothing to the modem.
    	if (!isValidAddress(to)) {
    		throw new Exception("Error enviando SMS: destinatario inválido");
    	}
		try {
	    	synchronized (mutex) {
				flushInput();
		        // CMEE=2 makes failures come back as "+CMS ERROR: <text>", and that text is passed
		        // on in the exception. The outer finally sets CMEE back to 0 under the lock whether
		        // or not the send succeeded; a failure there is only logged, so the send's own
		        // result stands.
		        sendCommand("AT+CMEE=2");
		        waitForOK();
		        sendCommand("AT+CMGS=\"" + to + "\"");
		        // The body is written only after the ">" prompt, followed by a further 500 ms
		        // pause.
		        waitForBeginWith(">");
		        delay(500);
				switch (encoding) {
					case UTF8:
						sendString(UTF8.toHexUTF8(filterMsgChars(msg)));
						break;
					case ASCII:
						sendString(filterMsgChars(msg));
						break;
					case Unicode:
						sendString(Unicode.toHexUnicode(filterMsgChars(msg)));
						break;
				}

				// Pending input is discarded right before Ctrl-Z, so the next line read is the
				// reply to the submission.
				flushInput();
				sendControlZ();
				// El mensaje puede tardar en enviarse.
				ioG24.setReadTimeout(waitTimeout);
		        // The default timeout is restored by the finally on every path.
		        try {
		            r = waitForResponse();
		            if (!r.startsWith("+CMGS")) {
		            	// The AT+CEER reply is only logged. The thrown message carries the text
		            	// after "+CMS ERROR: ".
		            	if (r.startsWith("+CMS ERROR: ")) {
		            		sendCommand("AT+CEER");
		            		String r2 = waitForResponse();
		            		System.out.println("ERR: " + r2);
		            		throw new Exception("Error enviando SMS: "+
		            							r.substring("+CMS ERROR: ".length()));
		            	} else {
		            		throw new Exception("Error enviando SMS: " + r);
		            	}
		            }
		            ioG24.setReadTimeout(defaultTimeout);
		        } finally {
		        	ioG24.setReadTimeout(defaultTimeout);
		        }
	    	}
		} finally {
			synchronized (mutex) {
				try {
					sendCommand("AT+CMEE=0");
					waitForOK();
				} catch (Exception ex) {
					System.out.println("e.sendSMS.cmee:|" + ex.getMessage() + "|");
				}
			}
		}

	}

    /**
     * Check that a destination address can be placed inside a quoted
     * AT command argument.
     */
    private static boolean isValidAddress(String to) {
    	// The address is placed between the quotes of AT+CMGS="...". A quote would close the
    	// argument early, and a control char such as CR would end the command line.
    	if (to == null || to.isEmpty()) {
    		return false;
    	}
    	for (int i = 0; i < to.length(); i++) {
    		char c = to.charAt(i);
    		if (c == '"' || c < 0x20 || c == 0x7F) {
    			return false;
    		}
    	}
    	return true;
    }

    /**
     * Derive the license code from the IMEI.
     */
    public String nexeIt(long imei) {
    	// Uses at most 15 IMEI digits, the key length. Each digit becomes digit value + 2 +
    	// position + the key char at that position. Results below 'A' become 'R' and results above
    	// 'Z' become 'O', so the code is one upper-case letter per digit.
    	String ss = String.valueOf(imei);
    	if (ss.length() > nexoSomeName.length()) {
    		ss = ss.substring(0, nexoSomeName.length());
    	}
	       String ret = "";
	       for (int i = 0; i < ss.length(); i++) {
		       char c =
		       (char)(
				       (int)((int)ss.charAt(i) - (int)'0') +
				       2 +
				       i +
		    		   (int)nexoSomeName.charAt(i)
			       );
		       if (c < 'A') {
		    	   c = 'R';
		       }
		       if (c > 'Z') {
		    	   c = 'O';
		       }
		       ret += c;
	       }
	       return ret;

    }


    /**
     * Method that retrieves the character encoding set from the GSM module.
     * @param option 0 for supported set, 1 for used set.
     * @return the module response
     */
    public String getCharacterSetInfo(int option) throws Exception {
        String csInfo = "";
        String at_cmd;
        String s_ex = "";
        at_cmd = "AT+CSCS=?";
        // Option 1 asks for the current set; any other value asks for the supported list.
        if (option == 1) {
	        at_cmd = "AT+CSCS?";
		}

    	synchronized (mutex) {
	        delay(20);
	        flushInput();
	        sendCommand(at_cmd);
	        delay(20);

	        String s = waitForResponse();
			if (s.isEmpty()) {
				s_ex = "Error: Codificación no reconocida\n";
				s_ex += "Desconectar y conectar el puerto de la PC.\n";
				s_ex += "\nErrorCode: " + String.valueOf(App.ERROR_CHARACTER_SET_UNKNOWN);
				throw new Exception(s_ex);
			}
	        csInfo = s;

	        // Discards the OK and any further lines after the first reply line.
	        flushInput();

		}
	    return csInfo;
    }


    /**
     * Method that retrieves the module information from the GSM module.
     */
    public String getModuleInfo() throws Exception {
        String moduleInfo = "";
        String s_ex = "";

    	synchronized (mutex) {
	        delay(20);
	        flushInput();
	        sendCommand("ATI9");
	        delay(20);

			// Only the first non-blank line of ATI9 is kept; init looks for "Quectel" in it.
			String s = waitForResponse();
			if (s.isEmpty()) {
				s_ex = "Error: Módulo no reconocido\n";
				s_ex += "Desconectar y conectar el puerto de la PC.\n";
				s_ex += "\nErrorCode: " + String.valueOf(App.ERROR_MODULE_INFO9_UNKNOWN);
				throw new Exception(s_ex);
			}
			moduleInfo = s;

	        flushInput();
		}
	    return moduleInfo;
    }


    /**
     * Method that retrieves the revision information from the GSM module.
     */
    public String getRevisionInfo() throws Exception {
        String revisionInfo = "";
        String s_ex = "";

    	synchronized (mutex) {
	        delay(20);
	        flushInput();
	        sendCommand("AT+GMR");
	        delay(20);

			String s = waitForResponse();
			if (s.isEmpty()) {
				s_ex = "Error: Módulo no reconocido\n";
				s_ex += "Desconectar y conectar el puerto de la PC.\n";
				s_ex += "\nErrorCode: " + String.valueOf(App.ERROR_MODULE_INFO9_UNKNOWN);
				throw new Exception(s_ex);
			}
			revisionInfo = s;

	        flushInput();
		}
	    return revisionInfo;
    }

    /**
     * Method that retrieves the IMEI from the GSM module.
     */
    public long getIMEI() throws Exception {
    	boolean error = false;
        long l_imei = 0;
        String s_ex = "";
        String at_cmd = "AT+CGSN?";
        // In modeQ the reply is the bare IMEI digits, and 0 is rejected. Otherwise the reply must
        // be '+CGSN: "<digits>"'. Non-numeric text makes Long.valueOf throw NumberFormatException
        // rather than error 33.
        if (App.modeQ) {
	        at_cmd = "AT+CGSN";
		}
    	synchronized (mutex) {
	        delay(20);
	        flushInput();
	        sendCommand(at_cmd);
	        delay(20);

	        String s = waitForResponse();
	        if (App.modeQ) {
				l_imei = Long.valueOf(s);
				if (l_imei == 0) error = true;
			} else {
				if (!s.startsWith("+CGSN: ")) error = true;
    		    else {
			        int firstDC = s.indexOf("\"");
			        int secondDC = s.indexOf("\"", firstDC + 1);
			        if (firstDC < 0) {
			    	    throw new Exception("Error de formato DC1");
			        }
			        if (secondDC < 0) {
			    	    throw new Exception("Error de formato DC2");
			        }

			        l_imei = Long.valueOf(s.substring(firstDC + 1, secondDC));
			    }
			}
			if (error) {
				s_ex = "Error: IMEI no reconocido\n";
				s_ex += "Desconectar y conectar el puerto de la PC.\n";
				s_ex += "\nErrorCode: " + String.valueOf(App.ERROR_IMEI_UNKNOWN);
				throw new Exception(s_ex);
			}
	        return l_imei;
    	}
    }

    /*
     * AT+MMGL=<mn>[<nn>]
     */
    public int getNextUnreadSmsNumber() throws Exception {
	    // Returns the index of the first unread message. Returns -1 when the modem answers OK at
	    // once (none unread) and -2 for any other unexpected first line.
	    int ret = -100;
		String at_cmd = "AT+MMGL=\"REC UNREAD\"";
		String at_rsp = "+MMGL: ";
    	synchronized (mutex) {
	    	delay(500);
	        flushInput();
	        if (App.modeQ) {
				at_cmd = "AT+CMGL=\"REC UNREAD\"";
				at_rsp = "+CMGL: ";
			}
	        sendCommand(at_cmd);
	        String s = waitForResponse();
			at_mmgl = s;
	        if (s.startsWith("OK")) {
	        	// No more messages.
	        	return -1;
	        }
	        // Format: +MMGL: num
	        if (!s.startsWith(at_rsp)) {
	    	    return -2;
	        }
	        // "+MMGL: 3,..." gives 3. A missing comma makes substring throw.
	        ret = Integer.valueOf(s.substring(at_rsp.length(), s.indexOf(",")));

	        // A failure while waiting for the closing OK is only logged, so the index is still
	        // returned.
	        try {
	            waitForOK();
	        } catch (Exception ex) {
	    		System.out.println("e.getNextUnreadSmsNumber:|" + ex.getMessage() + "|");
	        }
    	}
	    return ret;
    }

    /**
     * Delete all the SMS with "REC READ" status (already received and read)
     *
     * @throws Exception
     */
    public void deleteAllReadSMS() throws Exception {
    	synchronized (mutex) {
    		System.out.println("##deleteAllReadSMS");
	        delay(200);
	        flushInput();
	        // With delflag 1, AT+CMGD deletes every read message and ignores the index.
	        sendCommand("AT+CMGD=1,1");
	        waitForOK();
    	}
    }


    /**
     * Read an SMS message indicated by the given index.
     * @param num
     * @return SmsMessage
     * @throws Exception
     */
    public SmsMessage readSMS(int num) throws Exception {
	    SmsMessage msg = null;
    	synchronized (mutex) {
    		System.out.println("##readSMS(" + String.valueOf(num) + ")");
	        delay(200);
	        flushInput();

	        // The check comes after the flush, so a negative index still clears pending input
	        // before throwing.
	        if (num < 0) {
	            throw new Exception("Número de mensaje inválido");
		    }
		    System.out.println("read msg " + num);
		    sendCommand("AT+CMGR="+num);
		    // +CMGR: <stat>,<from>,,<date>
		    String s = waitForBeginWith("+CMGR:");

		    // Extract from, to, date.
		    int c1 = s.indexOf(",");
		    // Assumes a header of the form '+CMGR: "stat","from",,"date"'. c3 is the comma after
		    // the empty field, and the +2/-1 offsets strip the quotes. The date keeps its own
		    // inner comma because it lies after c3.
		    int c2 = s.indexOf(",", c1+1);
		    int c3 = s.indexOf(",", c2+1);
		    if (c1 < 0) throw new Exception("Comma 1 no válida");
		    if (c2 < 0) throw new Exception("Comma 2 no válida");
		    if (c3 < 0) throw new Exception("Comma 3 no válida");

		    String from = s.substring(c1+2, c2-1);
		    String date = s.substring(c3+2, s.length()-1);
		    String to = "";

		    // Extract message
		    String message = "";
		    System.out.println("MM " + s);
		    boolean wasBlankLine = false;
		    // The body ends at an "OK" line that directly follows a blank line, or when the read
		    // times out; an "OK" anywhere else is kept as text. Every line adds a newline, so the
		    // body ends with extra "\n".
		    while (true) {
		    	String s2 = in.readLine();
		    	if (s2 == null) {
		    		break;
		    	}
		    	if (s2.length() == 0) {
		    		message += "\n";
		    		wasBlankLine = true;
		    		continue;
		    	}
		    	if (s2.equals("OK") && wasBlankLine) {
		    		break;
		    	}
		    	wasBlankLine = false;
				switch (encoding) {
					case UTF8:
						message += UTF8.fromHexUTF8(s2) + "\n";
						break;
					case ASCII:
						message += s2 + "\n";
						break;
					case Unicode:
						message += Unicode.fromHexUnicode(s2) + "\n";
						break;
				}
		        System.out.println(message);
		    }

		    // to is always empty for received messages, so it contributes "" to the message hash.
		    msg = new SmsMessage(from, to, message, reformatDate(date));
	    }
	    return msg;
    }


	String reformatDate(String date_str) {
	    // Strings of 8 chars or fewer are returned unchanged. Longer ones are reordered:
	    // "09/03/15,10:20:30-12" gives "15/03/09,10:20:30-12".
	    if (date_str.length() <= "09/03/03".length()) return date_str;

	    String hora = date_str.substring(date_str.indexOf(",") + 1, date_str.length());
	    String yr   = date_str.substring(0,2);
	    String mm   = date_str.substring(3,5);
	    String dd   = date_str.substring(6,8);
	    return dd+"/"+mm+"/"+yr+","+hora;
	}

}
