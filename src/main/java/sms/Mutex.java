package sms;

/**
 * Lock object that serializes access to the modem.
 */
class Mutex {
}
