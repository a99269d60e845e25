/*
 * Serial access that G24 opens in its constructor, then uses for streams, read timeouts, RTS and
 * status checks.
 */
package sms;

import gnu.io.RXTXPort;

import java.io.InputStream;
import java.io.OutputStream;

public interface G24IO {
	RXTXPort getPort();
	boolean checkSerialStatus(String msg);
	InputStream getInputStream();
	OutputStream getOutputStream();
	void setReadTimeout(int timeout);
	void Close();
    void Open() throws Exception;
}
