/*
 * Decides whether this is the only running copy by taking an exclusive lock on instance.lock in
 * the working directory. fOut stays in a static field, so the channel and its lock stay open for
 * the life of the process.
 */
package util;

import java.io.File;
import java.io.FileOutputStream;

public class ApplicationInstance {

    static FileOutputStream  fOut;
    static java.io.File file;
    final static String fileName = "instance.lock";

   public static boolean isFirstInstance() {
       try {
            file = new File(fileName);
            fOut = new FileOutputStream(file);
            if(fOut.getChannel().tryLock() != null) {
                return true;
            }
            else 
                return false;
        } 
        catch (Exception e) {
            e.printStackTrace();
            // Any failure returns false, including a lock already held within this JVM or a file
            // that cannot be created.
            return false;
        }
    } 
}
