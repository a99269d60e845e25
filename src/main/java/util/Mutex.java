/*
 * Empty class used only as a lock object for synchronized blocks.
 */
package util;

class Mutex {}
