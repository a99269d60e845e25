/*
 * Implements that serial access over an RXTX port named at construction. Open must run before any
 * other method, since the streams, timeouts, status check and Close all use the port it sets.
 */
package sms;

import app.App;

import gnu.io.CommPortIdentifier;
import gnu.io.RXTXPort;

import java.io.InputStream;
import java.io.OutputStream;

public class SmsData implements G24IO {
	public static boolean valid_data = true;
	RXTXPort port;
	String comPort;

	public SmsData(String _comPort) throws Exception
	{
		comPort = _comPort;
	}

	public RXTXPort getPort() {
		return port;
	}

	public void setReadTimeout(int timeout) {
		port.enableReceiveTimeout(timeout);
	}

	public void Open() throws Exception {
	    CommPortIdentifier portId =	CommPortIdentifier.getPortIdentifier(comPort);
		// Waits up to 2000 ms to take the port; if setting its parameters fails, the port is
		// closed before the error is rethrown.
		port = (RXTXPort )portId.open("SMSServe", 2000);
		int baudrate = 9600;
		try {
			if (App.modeQ) {
				baudrate = App.baudrateQ;
			}
		    port.setSerialPortParams(baudrate, 8, 1, RXTXPort.PARITY_NONE);
		    port.setFlowControlMode(RXTXPort.FLOWCONTROL_RTSCTS_OUT);
		    port.setRTS(false);
		    port.setDTR(true);
		} catch (Exception e) {
			port.close();
			throw e;
		}
	}

	public boolean checkSerialStatus(String msg){
		valid_data = true;

		port.isCTS();
		boolean rts = port.isRTS();
		port.isDSR();
		port.isDTR();
		port.isCD();
		port.isRI();

		// Only RTS decides the result, and valid_data is one shared static that each call resets.
		if (!rts) valid_data = false;

		return valid_data;
	}

	public InputStream   getInputStream() {
		return port.getInputStream();
	}
	public OutputStream  getOutputStream() {
		return port.getOutputStream();
	}
	public void Close() {
		port.close();
	}
}
