/*
 * Supplies pending SMS messages by position or hash; deletes by hash.
 */
package popserver;

import sms.SmsMessage;

public interface SMSReceiver
{

      int getNumNewSms();
      SmsMessage getNewSms(String hash);
      SmsMessage getNewSms(int index);
      void deleteNewSms(String hash);

}
