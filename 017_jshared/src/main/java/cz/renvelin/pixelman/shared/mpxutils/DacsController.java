package cz.renvelin.pixelman.shared.mpxutils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.jplugininterface.structs.DevInfo;
import cz.renvelin.jplugininterface.structs.IntArrayRef;
import cz.renvelin.jplugininterface.structs.StringArrayRef;

/**
 * A device's DACs: names and precisions (bits), values and analog values read from and written
 * to the device, and its external DAC. Value arrays go to the host as (array, length, chip);
 * chip -1 means all chips, the array holding the DACs of chip 0, then chip 1, ...
 */
public class DacsController
{
   private final PixelmanFuncsInterface mFuncs;
   private final int mDevID;
   private int mChipsCount;
   private List<String> mNames = new ArrayList<String>();
   private int[] mPrecisions = new int[0];
   private short[] mValues;
   private double[] mAnalogValues;
   private int mExtDacIndex = -1;
   private double mExtDacValue;

   public DacsController( PixelmanFuncsInterface funcs, int devID )
   {
      mFuncs = funcs;
      mDevID = devID;
      loadDacsNames();
   }

   /** Reads the DAC names and precisions and the chip count. */
   public int loadDacsNames()
   {
      DevInfo info = new DevInfo();
      StringArrayRef names = new StringArrayRef();
      IntArrayRef precisions = new IntArrayRef();
      int rc = mFuncs.mpxCtrlGetDevInfo(mDevID, info);
      if (rc == 0)
         rc = mFuncs.mpxCtrlGetDACsNames(mDevID, names, precisions, new int[1]);
      // On failure, or when no names come back, the previous names, precisions and chip count are
      // kept.
      if (rc != 0 || names.array == null)
         return rc;
      mChipsCount = info.numberOfChips;
      // Copied into an ArrayList, so the list is independent of the host's array.
      mNames = new ArrayList<String>(Arrays.asList(names.array));
      mPrecisions = precisions.array;
      return 0;
   }

   /** Reads the DAC values of chip (-1 = all chips); getDacsValues gives them, null on failure. */
   public int loadDacsValues( int chip )
   {
      // For all chips the array holds chips × DACs per chip; for example, 4 chips × 14 DACs is 56
      // values, chip 0 first.
      short[] values = new short[chip < 0 ? mChipsCount * getDacsCount() : getDacsCount()];
      int rc = mFuncs.mpxCtrlGetDACs(mDevID, values, values.length, chip);
      // A failure clears the cached values, so getDacsValues gives null rather than old values.
      mValues = rc == 0 ? values : null;
      return rc;
   }

   public short[] getDacsValues()
   {
      return mValues;
   }

   /** Writes values to the DACs of chip (-1 = all chips). */
   public int setDacsValues( short[] values, int chip )
   {
      // values.length is sent as the count. For chip -1 the array must hold every chip's DACs in
      // chip order.
      return mFuncs.mpxCtrlSetDACs(mDevID, values, values.length, chip);
   }

   /** Reads the analog values of chip's DACs; getDacsAnalogValues gives them, null on failure. */
   public int loadDacsAnalogValues( int chip )
   {
      // Sized for one chip's DACs.
      double[] values = new double[getDacsCount()];
      int rc = mFuncs.mpxCtrlGetDACsAnalog(mDevID, values, values.length, chip);
      mAnalogValues = rc == 0 ? values : null;
      return rc;
   }

   public double[] getDacsAnalogValues()
   {
      return mAnalogValues;
   }

   public List<String> getDacsNames()
   {
      return mNames;
   }

   public int[] getDacsPrecisions()
   {
      return mPrecisions;
   }

   /** DACs of one chip. */
   public int getDacsCount()
   {
      // Taken from the names, so this is 0 until loadDacsNames succeeds.
      return mNames.size();
   }

   public int getChipsCount()
   {
      return mChipsCount;
   }

   /** Drives DAC index from the external DAC at value volts (index -1 = none). */
   public int setExtDac( int index, double value )
   {
      return mFuncs.mpxCtrlSetExtDAC(mDevID, index, value);
   }

   /** Reads which DAC the external DAC drives and its value. */
   public int loadExtDacIndexAndValue()
   {
      int[] index = new int[1];
      double[] value = new double[1];
      int rc = mFuncs.mpxCtrlGetExtDAC(mDevID, index, value);
      // On failure the earlier index and value are kept; the index starts at -1.
      if (rc == 0)
      {
         mExtDacIndex = index[0];
         mExtDacValue = value[0];
      }
      return rc;
   }

   public int getExtDacIndex()
   {
      return mExtDacIndex;
   }

   public double getExtDacValue()
   {
      return mExtDacValue;
   }
}
