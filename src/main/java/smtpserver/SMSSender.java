/*
 * Lets SMTP sessions queue outgoing SMS and check the length limit.
 */
package smtpserver;

import sms.SmsMessage;

public interface SMSSender
{
	public void enqueueSms(SmsMessage msg);
	public int getMaxMsgLength();
}
