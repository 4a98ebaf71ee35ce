package cz.renvelin.pixelman.shared.easyapi;

import java.util.List;

import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.pixelman.shared.SharedFuncs;
import cz.renvelin.pixelman.shared.mpxutils.DacsController;

/**
 * The DAC values of a device's chips, kept here: getDAC and setDAC work on the kept values,
 * reading them from the device (load) or writing a chip's values to it (write, setDACs) when
 * asked. A device access waits until the device can be locked (it is busy during an
 * acquisition), at most timeout ms; with a callback, or a timeout, it runs on its own thread and
 * the callback follows in the Swing thread. The values are read once when made.
 */
public class DACs
{
   /** What a finished request did. */
   public enum DacRequestType
   {
      GET, SET
   }

   /** Told when a request that read (GET) or wrote (SET) the DACs of chipNumber is done. */
   public interface DacsCallback
   {
      void dacsCallback( DACs dacs, DacRequestType type, int chipNumber );
   }

   private static final long LOCK_RETRY_MS = 50;

   private final PixelmanFuncsInterface mFuncs;
   private final int mDevID;
   private final DacsController mController;
   private final short[] mValues;

   private DACs( PixelmanFuncsInterface funcs, int devID )
   {
      mFuncs = funcs;
      mDevID = devID;
      mController = new DacsController(funcs, devID);
      // One flat array, chip after chip. DAC index of chip sits at chip * dacsCount + index, e.g.
      // chip 1, DAC 3 with 14 DACs at 17.
      mValues = new short[mController.getChipsCount() * mController.getDacsCount()];
      // Read without locking the device; if the read fails, all kept values stay 0.
      load(-1);
   }

   public static DACs create( int devID )
   {
      return new DACs(SharedFuncs.getPixelmanFuncs(), devID);
   }

   public int getChipCount()
   {
      return mController.getChipsCount();
   }

   public List<String> getDacNames()
   {
      return mController.getDacsNames();
   }

   public String getDacName( int index )
   {
      return getDacNames().get(index);
   }

   /** Highest value of DAC index (from its precision in bits). */
   public int getDacMaxValue( int index )
   {
      // Precision 10 gives 1023.
      return (1 << mController.getDacsPrecisions()[index]) - 1;
   }

   /** The kept value of DAC index of chip. */
   public int getDAC( int index, int chip )
   {
      synchronized (mValues)
      {
         return mValues[chip * mController.getDacsCount() + index];
      }
   }

   public int getDAC( int index, int chip, boolean load, long timeout )
   {
      return getDAC(index, chip, load, timeout, null);
   }

   /**
    * The kept value of DAC index of chip; with load the values of all chips are read from the
    * device first (when a callback or timeout is given, in the background: the value given is
    * the kept one, the callback tells when the new ones are there).
    */
   public int getDAC( int index, int chip, boolean load, long timeout, DacsCallback callback )
   {
      if (load)
         request(DacRequestType.GET, chip, timeout, callback);
      return getDAC(index, chip);
   }

   public void setDAC( int index, int chip, int value, boolean write, long timeout )
   {
      setDAC(index, chip, value, write, timeout, null);
   }

   /** Keeps value for DAC index of chip; with write, writes chip's values to the device. */
   public void setDAC( int index, int chip, int value, boolean write, long timeout, DacsCallback callback )
   {
      synchronized (mValues)
      {
         // Only the low 16 bits of value are kept.
         mValues[chip * mController.getDacsCount() + index] = (short) value;
      }
      if (write)
         request(DacRequestType.SET, chip, timeout, callback);
   }

   /** Writes the kept values of all chips. */
   public int setDACs()
   {
      return setDACs(-1);
   }

   /** Writes the kept values of chip (-1 = all chips) now. */
   public int setDACs( int chip )
   {
      return setDACs(chip, 0, null);
   }

   public int setDACs( int chip, long timeout, DacsCallback callback )
   {
      return request(DacRequestType.SET, chip, timeout, callback);
   }

   /** Runs a request now or, with a callback or timeout, on its own thread; see the class. */
   private int request( final DacRequestType type, final int chip, final long timeout, final DacsCallback callback )
   {
      // Only with neither callback nor timeout does the request run in this thread, with a single
      // lock try, and return its code.
      if (callback == null && timeout == 0)
         return access(type, chip, 0);
      new Thread(new Runnable() {
         public void run()
         {
            if (access(type, chip, timeout) == 0 && callback != null)
               SharedFuncs.runInSwingThreadWithoutWait(new Runnable() {
                  public void run()
                  {
                     callback.dacsCallback(DACs.this, type, chip);
                  }
               });
         }
      }, "DACs" + mDevID).start();
      // In the background, 0 only means started; a failure shows only as the callback not coming.
      return 0;
   }

   /** Locks the device (waiting up to timeout ms), reads or writes chip's DACs, releases it. */
   private int access( DacRequestType type, int chip, long timeout )
   {
      // The cap keeps the end time from overflowing on a huge timeout. Timeout 0 gives one try.
      long end = System.currentTimeMillis() + Math.min(timeout, Long.MAX_VALUE / 2);
      boolean[] locked = new boolean[1];
      // Waits only while the try call succeeds, the device is taken and time is left; an error
      // code from the try ends the wait at once.
      while (mFuncs.mpxCtrlTryLockDevice(mDevID, locked, 0) == 0 && !locked[0] && System.currentTimeMillis() < end)
      {
         try
         {
            Thread.sleep(LOCK_RETRY_MS);
         }
         catch (InterruptedException ex)
         {
            // On interrupt, gives up without the device locked.
            return -1;
         }
      }
      if (!locked[0])
         return -1;
      // GET always reloads all chips, whichever chip was asked for.
      int rc = type == DacRequestType.GET ? load(-1) : store(chip);
      // Released after every access, even when the read or write failed.
      mFuncs.mpxCtrlReleaseDevice(mDevID);
      return rc;
   }

   /** Reads the values of chip (-1 = all chips) into the kept ones. */
   private int load( int chip )
   {
      int rc = mController.loadDacsValues(chip);
      if (rc == 0)
         synchronized (mValues)
         {
            short[] values = mController.getDacsValues();
            // With chip -1 the values land from the start of mValues; for one chip, in that chip's
            // slot.
            System.arraycopy(values, 0, mValues, Math.max(chip, 0) * mController.getDacsCount(), values.length);
         }
      return rc;
   }

   private int store( int chip )
   {
      short[] values;
      synchronized (mValues)
      {
         // chip -1 sends every chip's values in one array; otherwise only that chip's slice goes.
         int count = chip < 0 ? mValues.length : mController.getDacsCount();
         values = new short[count];
         System.arraycopy(mValues, Math.max(chip, 0) * mController.getDacsCount(), values, 0, count);
      }
      return mController.setDacsValues(values, chip);
   }
}
