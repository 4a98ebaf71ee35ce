package cz.renvelin.pixelman.shared;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.lang.reflect.InvocationTargetException;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.pixelman.jmpxloader.Main;
import cz.renvelin.pixelman.shared.logging.FileLogger;

/**
 * Static helpers the plugins share: library version, the host's functions, Swing thread, time,
 * file names and the file output types of the GUI.
 */
public class SharedFuncs
{
   /** Version of this library; a plugin asks for the version it was written for. */
   public static final int SHARED_VERSION = 19;

   /** File output types offered by the GUI; index i saves with FILE_OUTPUT_FLAGS[i]. */
   private static final String[] FILE_OUTPUT_TYPES = {
      "ASCII Matrix", "ASCII [X,Y,C]", "ASCII [X,C]", "Binary Matrix (I16)", "Binary Matrix (U32)",
      "Binary Matrix (Double)", "Binary [X,Y,C]", "Binary [X,C]" };

   /**
    * Must stay parallel to FILE_OUTPUT_TYPES, same length and order, with no two entries equal and
    * none equal to FSAVE_BINARY alone. Otherwise getIndexFromFileFlags maps flags back to the
    * wrong index.
    */
   private static final int[] FILE_OUTPUT_FLAGS = {
      PixelmanFuncsInterface.FSAVE_ASCII,
      PixelmanFuncsInterface.FSAVE_ASCII | PixelmanFuncsInterface.FSAVE_SPARSEXY,
      PixelmanFuncsInterface.FSAVE_ASCII | PixelmanFuncsInterface.FSAVE_SPARSEX,
      PixelmanFuncsInterface.FSAVE_BINARY | PixelmanFuncsInterface.FSAVE_I16,
      PixelmanFuncsInterface.FSAVE_BINARY | PixelmanFuncsInterface.FSAVE_U32,
      PixelmanFuncsInterface.FSAVE_BINARY | PixelmanFuncsInterface.FSAVE_DOUBLE,
      PixelmanFuncsInterface.FSAVE_BINARY | PixelmanFuncsInterface.FSAVE_SPARSEXY,
      PixelmanFuncsInterface.FSAVE_BINARY | PixelmanFuncsInterface.FSAVE_SPARSEX };

   /**
    * True when the plugin was written for this library's version; otherwise logs it (under the
    * plugin's name) and gives false.
    */
   public static boolean checkSharedVersion( int version, String pluginName )
   {
      if (version == SHARED_VERSION)
         return true;
      String msg = "Plugin needs shared library version " + version + ", this is version " + SHARED_VERSION;
      // Outside the host Main.mMainClass is null and getPixelmanFuncs would throw, so the message
      // goes to stderr.
      if (Main.mMainClass != null)
         getPixelmanFuncs().logMsg(pluginName, msg, 0);
      else
         System.err.println(pluginName + ": " + msg);
      return false;
   }

   /**
    * Needs Main.mMainClass set; otherwise this throws NullPointerException.
    */
   public static PixelmanFuncsInterface getPixelmanFuncs()
   {
      return Main.mMainClass.getPixelmanFuncs();
   }

   /** Runs r in the Swing thread and waits for it. */
   public static void runInSwingThread( Runnable r )
   {
      // invokeAndWait throws an Error when called from the event dispatch thread, so r runs
      // directly there.
      if (SwingUtilities.isEventDispatchThread())
      {
         r.run();
         return;
      }
      try
      {
         SwingUtilities.invokeAndWait(r);
      }
      catch (InterruptedException ex)
      {
         // Restores the interrupt flag for the caller. r may not have run yet and can still run
         // later.
         Thread.currentThread().interrupt();
      }
      catch (InvocationTargetException ex)
      {
         // An exception thrown by r is only logged, so the caller cannot tell that r failed.
         FileLogger.logException(ex);
      }
   }

   /** Queues r for the Swing thread. */
   public static void runInSwingThreadWithoutWait( Runnable r )
   {
      SwingUtilities.invokeLater(r);
   }

   /** Time in milliseconds from a fixed start, for measuring intervals. */
   public static long getPreciseTime()
   {
      // nanoTime is monotonic and has an arbitrary origin, so only differences of these values
      // mean anything.
      return System.nanoTime() / 1000000L;
   }

   /**
    * Waits seconds, checking every periodMs milliseconds whether abort[0] became non-zero, which
    * ends the wait.
    */
   public static void waitThread( double seconds, int[] abort, int periodMs )
   {
      // Fractions under a millisecond are dropped: 0.0015 s waits 1 ms. Zero or negative seconds
      // return at once.
      long end = getPreciseTime() + (long) (seconds * 1000.0);
      long now;
      while (abort[0] == 0 && (now = getPreciseTime()) < end)
      {
         try
         {
            // Sleeps at least 1 ms even for periodMs <= 0, so it never spins, and never past the
            // end. With periodMs 100 and 30 ms left, it sleeps 30.
            Thread.sleep(Math.min(Math.max(periodMs, 1), end - now));
         }
         catch (InterruptedException ex)
         {
            // An interrupt ends the wait early, and the flag is kept for the caller.
            Thread.currentThread().interrupt();
            return;
         }
      }
   }

   /**
    * The file name with prefix, index (zero padded to digits; none when digits is 0) and suffix
    * put before the extension: ("d/a.txt", 5, 3, "_r", "_") gives "d/a_r005_.txt". A name with no
    * extension gets them at its end. The result is cut to maxLength when maxLength > 0.
    */
   public static String getFileNameIdx( String fileName, int index, int digits, String prefix, String suffix, int maxLength )
   {
      int dot = fileName.lastIndexOf('.');
      // A dot at or before the last separator belongs to a directory ("dir.v2/a"), so the parts go
      // at the end. With no dot and no separator, -1 <= -1 does the same.
      if (dot <= getSeparatorIndex(fileName))
         dot = fileName.length();
      // Wider numbers are not cut: 1234 with 3 digits gives "1234". -5 gives "-05".
      String number = digits > 0 ? String.format("%0" + digits + "d", index) : "";
      String name = fileName.substring(0, dot) + prefix + number + suffix + fileName.substring(dot);
      // The cut can drop the extension.
      return maxLength > 0 && name.length() > maxLength ? name.substring(0, maxLength) : name;
   }

   /** Number of decimal digits of value (1 for 0). */
   public static int getDigitsCount( int value )
   {
      // The long cast keeps Math.abs from overflowing: for Integer.MIN_VALUE an int abs stays
      // negative and counts 11 characters, not 10.
      return String.valueOf(Math.abs((long) value)).length();
   }

   /** The directory part of a path, without the last separator; "." for a bare file name. */
   public static String getFilePath( String fileName )
   {
      int sep = getSeparatorIndex(fileName);
      // "/a" gives "", the part before a leading separator.
      return sep < 0 ? "." : fileName.substring(0, sep);
   }

   /** The part after the last separator. */
   public static String getFileNameFromPath( String fileName )
   {
      // No separator gives the whole name; a trailing separator gives "".
      return fileName.substring(getSeparatorIndex(fileName) + 1);
   }

   /** The name without its extension (the last dot after the last separator and what follows). */
   public static String getFileNameWithoutExt( String fileName )
   {
      int dot = fileName.lastIndexOf('.');
      return dot > getSeparatorIndex(fileName) ? fileName.substring(0, dot) : fileName;
   }

   /** True when the extension is one of an image format Java can write (png, jpg, bmp, ...). */
   public static boolean isImageExt( String fileName )
   {
      int dot = fileName.lastIndexOf('.');
      if (dot <= getSeparatorIndex(fileName))
         return false;
      String ext = fileName.substring(dot + 1);
      // The list depends on the ImageIO writers installed at run time.
      for (String suffix : ImageIO.getWriterFileSuffixes())
         if (suffix.equalsIgnoreCase(ext))
            return true;
      return false;
   }

   /** The file output types offered by the GUI; the list index is what the flag helpers take. */
   public static String[] getGuiFileOutputTypeList()
   {
      // A copy, so callers cannot change the shared list.
      return FILE_OUTPUT_TYPES.clone();
   }

   /**
    * The FSAVE_ flags of the file output type at index; the index just past the list (the
    * "Compressed File" entry views add) gives FSAVE_BINARY, any other 0.
    */
   public static int getFileFlagsFromIndex( int index )
   {
      if (index >= 0 && index < FILE_OUTPUT_FLAGS.length)
         return FILE_OUTPUT_FLAGS[index];
      // With the eight types above, index 8 gives FSAVE_BINARY, and 9 or -1 gives 0.
      return index == FILE_OUTPUT_FLAGS.length ? PixelmanFuncsInterface.FSAVE_BINARY : 0;
   }

   /** The inverse of getFileFlagsFromIndex; unknown flags give 0. */
   public static int getIndexFromFileFlags( int flags )
   {
      // The loop runs to length inclusive so the extra FSAVE_BINARY index is found too. Unknown
      // flags give 0, which looks the same as the first type, "ASCII Matrix".
      for (int i = 0; i <= FILE_OUTPUT_FLAGS.length; i++)
         if (getFileFlagsFromIndex(i) == flags)
            return i;
      return 0;
   }

   /** Byte size of one value of a DataTypes type. */
   public static int getDataTypeSize( int type )
   {
      return SharedFuncsNative.getDataTypeSize(type);
   }

   /** Name of a chip type (DevInfo.mpxType). */
   public static String getMpxTypeString( int mpxType )
   {
      switch (mpxType)
      {
         case PixelmanFuncsInterface.MPX_ORIG: return "Medipix2";
         case PixelmanFuncsInterface.MPX_MXR: return "Medipix2 MXR";
         case PixelmanFuncsInterface.MPX_TPX: return "Timepix";
         case PixelmanFuncsInterface.MPX_3: return "Medipix3";
         case PixelmanFuncsInterface.MPX_3RX: return "Medipix3 RX";
         default: return "Unknown";
      }
   }

   public static boolean isWindows()
   {
      return System.getProperty("os.name").startsWith("Windows");
   }

   public static boolean isMac()
   {
      return System.getProperty("os.name").toLowerCase().startsWith("mac");
   }

   /** Bounds of the screen that holds point, or of the default screen. */
   public static Rectangle getPointMonitorBounds( Point point )
   {
      GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
      for (GraphicsDevice device : env.getScreenDevices())
      {
         Rectangle bounds = device.getDefaultConfiguration().getBounds();
         if (bounds.contains(point))
            return bounds;
      }
      // A point on no screen falls back to the default screen.
      return env.getDefaultScreenDevice().getDefaultConfiguration().getBounds();
   }

   private static int getSeparatorIndex( String fileName )
   {
      // Both '/' and '\\' count on every platform; -1 when neither occurs.
      return Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
   }
}
