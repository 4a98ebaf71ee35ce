package cz.renvelin.pixelman.shared.logging;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Appends exceptions the plugins catch, with their stack traces and the time, to a log file
 * (pixelman_jplugins.log in the temporary directory) and to the standard error stream.
 */
public class FileLogger
{
   private static final File mFile = new File(System.getProperty("java.io.tmpdir"), "pixelman_jplugins.log");

   /**
    * Synchronized so that entries from different threads are not mixed together in the file.
    */
   public static synchronized void logException( Exception ex )
   {
      ex.printStackTrace();
      // The file is opened for appending, so earlier entries are kept, and it is closed again
      // after each entry.
      try (PrintWriter writer = new PrintWriter(new FileWriter(mFile, true)))
      {
         writer.println(new Date() + " " + Thread.currentThread().getName());
         ex.printStackTrace(writer);
      }
      catch (IOException ioEx)
      {
         // A failure to write the log goes only to standard error; the caller never sees it.
         ioEx.printStackTrace();
      }
   }
}
