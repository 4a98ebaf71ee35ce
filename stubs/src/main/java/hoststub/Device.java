package hoststub;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;

import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.jplugininterface.structs.DataTypes;
import cz.renvelin.jplugininterface.structs.DevInfo;
import cz.renvelin.jplugininterface.structs.Mpx3AcqParameters;
import cz.renvelin.jplugininterface.structs.MpxDacs;
import cz.renvelin.pixelman.shared.Settings;
import cz.renvelin.pixelman.shared.SharedFuncsNative;

/**
 * Part of the host stand-in (stubs/): one simulated detector device, made from a section of the
 * devices file. It holds the settings (DACs, pixel configuration, hw info items, chip attributes,
 * acquisition settings, matrix layout) and computes the counts of an exposure from them: a seeded
 * random source, each pixel's noise edge (a fixed spread per pixel, moved by its threshold
 * adjustment) against the chip's threshold DAC, the exposure time and the bias; masked pixels
 * count nothing, test pulses reach the pixels chosen for them.
 */
class Device
{
   static final int CHIP_SIZE = 256;
   static final int CHIP_PIXELS = CHIP_SIZE * CHIP_SIZE;
   private static final String[] TYPE_NAMES = {"", "Medipix2", "MXR", "Timepix", "Medipix3", "Medipix3RX"};
   private static final String[] IFACE_NAMES = {"", "Dummy", "File", "Muros", "USB", "USB Lite", "SpaceWire", "FlatPanel", "GXCCD", "FITPix", "FITPix2", "RPi", "Composite"};

   private static final String[] MXR_DACS = {"IKrum", "Disc", "Preamp", "BuffAnalogA", "BuffAnalogB", "DelayN", "THLFine", "THLCoarse", "THHFine", "THHCoarse", "FBK", "GND", "THS", "BiasLVDS", "RefLVDS"};
   private static final int[] MXR_DEFAULTS = {5, 127, 255, 127, 127, 128, 340, 7, 0, 7, 128, 80, 100, 128, 128};
   private static final String[] TPX_DACS = {"IKrum", "Disc", "Preamp", "BuffAnalogA", "BuffAnalogB", "Hist", "THLFine", "THLCoarse", "Vcas", "FBK", "GND", "THS", "BiasLVDS", "RefLVDS"};
   private static final int[] TPX_DEFAULTS = {1, 127, 255, 127, 127, 0, 340, 7, 130, 128, 80, 100, 128, 128};
   private static final String[] MPX3_DACS = {"Threshold0", "Threshold1", "Threshold2", "Threshold3", "Threshold4", "Threshold5", "Threshold6", "Threshold7", "Preamp", "Ikrum", "Shaper", "Disc", "DiscLS", "ThresholdN", "DacPixel", "Delay", "TPBufferIn", "TPBufferOut", "RPZ", "GND", "TPRef", "FBK", "Cas", "TPRefA", "TPRefB"};
   private static final int[] MPX3_DEFAULTS = {70, 80, 80, 80, 80, 80, 80, 80, 100, 10, 125, 125, 100, 50, 100, 30, 128, 4, 255, 135, 128, 181, 174, 255, 255};
   private static final String[] MPX3RX_DACS = {"Threshold0", "Threshold1", "Threshold2", "Threshold3", "Threshold4", "Threshold5", "Threshold6", "Threshold7", "Preamp", "Ikrum", "Shaper", "Disc", "DiscLS", "ShaperTest", "DiscL", "Test", "DiscH", "Delay", "TPBufferIn", "TPBufferOut", "RPZ", "GND", "TPRef", "FBK", "Cas", "TPRefA", "TPRefB"};
   private static final int[] MPX3RX_DEFAULTS = {70, 80, 80, 80, 80, 80, 80, 80, 100, 10, 125, 125, 100, 0, 90, 0, 90, 30, 128, 4, 255, 135, 128, 181, 174, 255, 255};

   final int mID;
   final DevInfo mInfo = new DevInfo();
   final String[] mChipIDs;
   String mCustomName = "";
   int mLayoutWidth;
   int mLayoutHeight;
   int[] mLayoutChips;
   int[] mLayoutAngles;
   boolean mMultiChipOp;
   short[][] mDacs;
   byte[] mPixCfg;
   boolean mPixCfgLoaded;
   final List<HwItem> mHwItems = new ArrayList<HwItem>();
   final Map<Integer, Map<String, Frame.Attrib>> mChipAttribs = new LinkedHashMap<Integer, Map<String, Frame.Attrib>>();
   int mAcqMode = PixelmanFuncsInterface.ACQMODE_ACQSTART_TIMERSTOP;
   int mHwTimer = PixelmanFuncsInterface.MPXCTRL_HWTIMER_AUTO;
   boolean mPolarity = true;
   final Mpx3AcqParameters mMpx3 = new Mpx3AcqParameters();
   byte[] mDevSpecPars = new byte[0];
   boolean mSuppressMasked = true;
   boolean mAutoConvToSM = true;
   int mExtDacIndex = -1;
   double mExtDacValue;
   boolean mLocked;
   long mLockOwner = PixelmanFuncsInterface.INVALID_THREADID_VALUE;

   // acquisition state
   volatile boolean mRunning;
   /** The last frame of the running acquisition is done: its completion events are firing. */
   volatile boolean mCompleting;
   volatile boolean mAbort;
   volatile boolean mStartTrigger;
   volatile boolean mStopTrigger;
   int mAcqType;
   int mFramesWanted;
   /** Frames of the last acquisition kept by the device, and the acquisition index of the first. */
   final List<Integer> mAcqFrames = new ArrayList<Integer>();
   int mFirstKept;
   final Deque<Object[]> mInfoMsgs = new ArrayDeque<Object[]>();
   final int[] mServiceFrames = new int[PixelmanFuncsInterface.SRVFRAME_LAST];

   // simulation
   final Random mRandom;
   private final float[] mEdgeSpread;
   private final Set<Integer> mBadPixels = new HashSet<Integer>();
   private final double mFlux;
   private double mHvFrom;
   private double mHvTarget;
   private long mHvTime;

   /**
    * A device from its section of the devices file.
    */
   Device( int id, Properties p )
   {
      mID = id;
      int chips = Integer.parseInt(p.getProperty("Chips", "1").trim());
      mInfo.mpxType = indexOf(TYPE_NAMES, p.getProperty("Type", "Timepix"), PixelmanFuncsInterface.MPX_TPX);
      mInfo.ifaceType = indexOf(IFACE_NAMES, p.getProperty("Interface", "FITPix"), PixelmanFuncsInterface.IFT_FITPIX);
      // the names the plugins read: "filedevice" and "dummy" (001), "FITPix" (014)
      mInfo.ifaceName = mInfo.ifaceType == PixelmanFuncsInterface.IFT_FILEDEVICE ? "filedevice"
         : mInfo.ifaceType == PixelmanFuncsInterface.IFT_DUMMY ? "dummy" : IFACE_NAMES[mInfo.ifaceType];
      mInfo.ifaceVendor = PixelmanFuncsInterface.IFV_IEAP;
      mInfo.ifaceSerial = Integer.parseInt(p.getProperty("Serial", String.valueOf(1000 + id)).trim());
      mInfo.chipboardSerial = mInfo.ifaceSerial;
      mChipIDs = new String[chips];
      String[] ids = p.getProperty("ChipIDs", "").split(",");
      for( int c = 0; c < chips; ++c )
         mChipIDs[c] = c < ids.length && !ids[c].trim().isEmpty() ? ids[c].trim() : "X" + id + "-W" + (100 + c);
      mInfo.chipboardID = p.getProperty("ChipboardID", mChipIDs[0]).trim();
      mInfo.numberOfChips = chips;
      String[] layout = p.getProperty("Layout", chips + "x1").toLowerCase().split("x");
      int width = Integer.parseInt(layout[0].trim());
      int height = layout.length > 1 ? Integer.parseInt(layout[1].trim()) : 1;
      int[] order = new int[chips];
      for( int c = 0; c < chips; ++c )
         order[c] = c;
      setLayout(width * height == chips ? width : chips, width * height == chips ? height : 1, order, new int[chips], false);
      mInfo.suppAcqModes = 0x1 | 0x2 | 0x4 | 0x10 | 0x20 | 0x40 | 0x80 | 0x100 | (mInfo.ifaceType == PixelmanFuncsInterface.IFT_FITPIX ? 0x1000 : 0);
      mInfo.suppCallback = true;
      mInfo.clockReadout = mInfo.ifaceType == PixelmanFuncsInterface.IFT_FITPIX ? 100 : 10;
      mInfo.timerMinVal = 1e-5;
      mInfo.timerMaxVal = 1e5;
      mInfo.timerStep = 1e-5;
      mInfo.maxPulseCount = 10000;
      mInfo.maxPulseHeight = 2000;
      mInfo.maxPulsePeriod = 1;
      mInfo.extDacMinV = 0;
      mInfo.extDacMaxV = 5.0; // the range 007's panel offers
      mInfo.extDacStep = 5.0 / 4096;
      mDacs = new short[chips][];
      for( int c = 0; c < chips; ++c )
         mDacs[c] = defaultDacs();
      mMpx3.counterDepth = Mpx3AcqParameters.COUNTER_12B;
      mPixCfg = new byte[chips * CHIP_PIXELS * bytesPerPixel()];
      resetPixCfg();
      for( int c = 0; c <= chips; ++c )
         mChipAttribs.put(c, new LinkedHashMap<String, Frame.Attrib>());

      long seed = Long.parseLong(p.getProperty("Seed", String.valueOf(id + 1)).trim());
      mRandom = new Random(seed);
      Random spread = new Random(seed * 31 + 7);
      mEdgeSpread = new float[chips * CHIP_PIXELS];
      for( int i = 0; i < mEdgeSpread.length; ++i )
         mEdgeSpread[i] = (float)(spread.nextGaussian() * (isMpx3() ? 6 : 12));
      int bad = Integer.parseInt(p.getProperty("BadPixels", "0").trim());
      while( mBadPixels.size() < Math.min(bad, mEdgeSpread.length) )
         mBadPixels.add(spread.nextInt(mEdgeSpread.length));
      mFlux = Double.parseDouble(p.getProperty("Flux", "40").trim());
      addHwItems(p);
   }

   private static int indexOf( String[] names, String name, int def )
   {
      for( int i = 1; i < names.length; ++i )
         if( names[i].equalsIgnoreCase(name.trim()) )
            return i;
      return def;
   }

   boolean isMpx3()
   {
      return mInfo.mpxType >= PixelmanFuncsInterface.MPX_3;
   }

   int bytesPerPixel()
   {
      return isMpx3() ? 2 : 1;
   }

   String typeName()
   {
      return TYPE_NAMES[mInfo.mpxType];
   }

   // ---------------------------------------------------------------- layout

   void setLayout( int width, int height, int[] chips, int[] angles, boolean multiChipOp )
   {
      mLayoutWidth = width;
      mLayoutHeight = height;
      mLayoutChips = chips.clone();
      mLayoutAngles = angles.clone();
      mMultiChipOp = multiChipOp;
      mInfo.pixCount = mInfo.numberOfChips * CHIP_PIXELS;
      mInfo.rowLen = width * CHIP_SIZE;
      mInfo.numberOfRows = height * CHIP_SIZE;
   }

   /**
    * Index in the matrix (row by row over the whole layout) of pixel i of a chip.
    */
   int matrixIndex( int chip, int i )
   {
      int pos = chip;
      for( int p = 0; p < mLayoutChips.length; ++p )
         if( mLayoutChips[p] == chip )
            pos = p;
      int x = (pos % mLayoutWidth) * CHIP_SIZE + i % CHIP_SIZE;
      int y = (pos / mLayoutWidth) * CHIP_SIZE + i / CHIP_SIZE;
      return y * mInfo.rowLen + x;
   }

   // ---------------------------------------------------------------- DACs

   String[] dacNames()
   {
      switch( mInfo.mpxType )
      {
         case PixelmanFuncsInterface.MPX_TPX:
            return TPX_DACS;
         case PixelmanFuncsInterface.MPX_3:
            return MPX3_DACS;
         case PixelmanFuncsInterface.MPX_3RX:
            return MPX3RX_DACS;
         default:
            return MXR_DACS;
      }
   }

   /**
    * Bits of each DAC.
    */
   int[] dacBits()
   {
      String[] names = dacNames();
      int[] bits = new int[names.length];
      for( int i = 0; i < bits.length; ++i )
         bits[i] = names[i].startsWith("Threshold") && !names[i].equals("ThresholdN") ? 9
            : names[i].endsWith("Fine") ? 10 : names[i].endsWith("Coarse") ? 4 : 8;
      return bits;
   }

   short[] defaultDacs()
   {
      int[] values = mInfo.mpxType == PixelmanFuncsInterface.MPX_TPX ? TPX_DEFAULTS
         : mInfo.mpxType == PixelmanFuncsInterface.MPX_3 ? MPX3_DEFAULTS
         : mInfo.mpxType == PixelmanFuncsInterface.MPX_3RX ? MPX3RX_DEFAULTS : MXR_DEFAULTS;
      short[] dacs = new short[values.length];
      for( int i = 0; i < dacs.length; ++i )
         dacs[i] = (short)values[i];
      return dacs;
   }

   /**
    * Index of the threshold DAC: THLFine, or Threshold0 of Medipix3.
    */
   int thresholdDac()
   {
      return isMpx3() ? MpxDacs.MPX3_TH0 : MpxDacs.TPX_THLFINE;
   }

   /**
    * Analog value (V) of a DAC of a chip: the external DAC when it stands for that DAC, else the
    * DAC's share of the reference with a little noise of the sensing.
    */
   double dacAnalog( int chip, int dac )
   {
      if( dac == mExtDacIndex )
         return mExtDacValue;
      int max = (1 << dacBits()[dac]) - 1;
      return 0.1 + 1.2 * mDacs[chip][dac] / max + mRandom.nextGaussian() * 0.0005;
   }

   // ---------------------------------------------------------------- pixel configuration

   /**
    * Every pixel unmasked, test pulses off, adjustments 0 (0x03; Medipix3 0x03, 0x07).
    */
   void resetPixCfg()
   {
      for( int i = 0; i < mPixCfg.length; ++i )
         mPixCfg[i] = (byte)(isMpx3() && i % 2 == 1 ? 0x07 : 0x03);
   }

   /**
    * A field of a pixel's configuration (0 mask, 1 test, 2 THL adj, 3 THH adj, 4 mode, 5 gain);
    * the mask and test fields are 1 when the pixel is masked or pulsed. p is the pixel in chip
    * order (chip * 65536 + index).
    */
   int field( int p, int field )
   {
      int b0 = mPixCfg[p * bytesPerPixel()] & 0xFF;
      int b1 = isMpx3() ? mPixCfg[p * 2 + 1] & 0xFF : 0;
      boolean tpx = mInfo.mpxType == PixelmanFuncsInterface.MPX_TPX;
      switch( field )
      {
         case 0:
            return (b0 & 1) == 0 ? 1 : 0;
         case 1:
            return (b0 & 2) == 0 ? 1 : 0;
         case 2:
            return isMpx3() ? (b0 >> 3) & 0x1F : tpx ? (b0 >> 2) & 0xF : (b0 >> 2) & 0x7;
         case 3:
            return isMpx3() ? (b1 >> 3) & 0x1F : tpx ? 0 : (b0 >> 5) & 0x7;
         case 4:
            return tpx ? (b0 >> 6) & 0x3 : 0;
         case 5:
            return isMpx3() ? (b0 >> 2) & 1 : 0;
         default:
            return 0;
      }
   }

   void setField( int p, int field, int v )
   {
      int i = p * bytesPerPixel();
      boolean tpx = mInfo.mpxType == PixelmanFuncsInterface.MPX_TPX;
      switch( field )
      {
         case 0:
            setBits(i, 0, 1, v != 0 ? 0 : 1);
            break;
         case 1:
            setBits(i, 1, 1, v != 0 ? 0 : 1);
            break;
         case 2:
            setBits(i, isMpx3() ? 3 : 2, isMpx3() ? 5 : tpx ? 4 : 3, v);
            break;
         case 3:
            if( isMpx3() )
               setBits(i + 1, 3, 5, v);
            else if( !tpx )
               setBits(i, 5, 3, v);
            break;
         case 4:
            if( tpx )
               setBits(i, 6, 2, v);
            break;
         case 5:
            if( isMpx3() )
               setBits(i, 2, 1, v);
            break;
      }
   }

   private void setBits( int byteIndex, int shift, int width, int v )
   {
      int mask = ((1 << width) - 1) << shift;
      mPixCfg[byteIndex] = (byte)((mPixCfg[byteIndex] & ~mask) | ((v << shift) & mask));
   }

   // ---------------------------------------------------------------- hw info items

   /**
    * One hw info item: its DataTypes type (DOUBLE, I32, BOOL or STRING), MPX_HWINFO_ flags and
    * value.
    */
   static class HwItem
   {
      final String mName;
      final String mDescr;
      final int mType;
      final int mFlags;
      Object mValue;

      HwItem( String name, String descr, int type, int flags, Object value )
      {
         mName = name;
         mDescr = descr;
         mType = type;
         mFlags = flags;
         mValue = value;
      }

      byte[] bytes()
      {
         if( mType == DataTypes.TYPE_STRING )
            return ((String)mValue).getBytes(StandardCharsets.UTF_8);
         ByteBuffer b = Buffers.nativeView(ByteBuffer.allocate(SharedFuncsNative.getDataTypeSize(mType)));
         Buffers.put(b, mType, 0, mType == DataTypes.TYPE_BOOL ? ((Boolean)mValue ? 1 : 0) : ((Number)mValue).doubleValue());
         return b.array();
      }

      void set( byte[] bytes )
      {
         if( mType == DataTypes.TYPE_STRING )
         {
            int n = 0;
            while( n < bytes.length && bytes[n] != 0 )
               n++;
            mValue = new String(bytes, 0, n, StandardCharsets.UTF_8);
            return;
         }
         ByteBuffer b = Buffers.nativeView(ByteBuffer.wrap(java.util.Arrays.copyOf(bytes, SharedFuncsNative.getDataTypeSize(mType))));
         double v = Buffers.get(b, mType, 0);
         mValue = mType == DataTypes.TYPE_BOOL ? (Object)(v != 0) : mType == DataTypes.TYPE_DOUBLE ? (Object)v : (Object)(int)v;
      }

      /**
       * The value as the config files hold it.
       */
      void setText( String text )
      {
         mValue = mType == DataTypes.TYPE_STRING ? text : mType == DataTypes.TYPE_BOOL ? (Object)Boolean.valueOf(text)
            : mType == DataTypes.TYPE_DOUBLE ? (Object)Double.valueOf(text) : (Object)Integer.valueOf(text);
      }
   }

   private void addHwItems( Properties p )
   {
      int change = PixelmanFuncsInterface.MPX_HWINFO_CANCHANGE;
      int save = PixelmanFuncsInterface.MPX_HWINFO_CFGSAVE;
      boolean file = mInfo.ifaceType == PixelmanFuncsInterface.IFT_FILEDEVICE;
      if( !file )
      {
         double hv = Double.parseDouble(p.getProperty("HV", "20").trim());
         mHvFrom = mHvTarget = hv;
         mHwItems.add(new HwItem("HV", "Bias voltage set (V)", DataTypes.TYPE_DOUBLE, change | save, hv));
         mHwItems.add(new HwItem("HV ver", "Bias voltage measured (V)", DataTypes.TYPE_DOUBLE, 0, hv));
      }
      if( mInfo.mpxType == PixelmanFuncsInterface.MPX_TPX && !file )
      {
         boolean usb = mInfo.ifaceType == PixelmanFuncsInterface.IFT_USB || mInfo.ifaceType == PixelmanFuncsInterface.IFT_USB_LITE;
         mHwItems.add(usb ? new HwItem("Timepix clock", "Timepix clock: 10 MHz * 2^value", DataTypes.TYPE_I32, change | save, 2)
            : new HwItem("Timepix clock", "Timepix clock (MHz)", DataTypes.TYPE_DOUBLE, change | save, 40.0));
      }
      if( mInfo.ifaceType == PixelmanFuncsInterface.IFT_FITPIX )
         mHwItems.add(new HwItem("MpxPower", "Power of the chips", DataTypes.TYPE_BOOL, change, true));
      if( file )
      {
         mHwItems.add(new HwItem("Data file name", "File the frames are read from", DataTypes.TYPE_STRING, change | save, p.getProperty("DataFile", "").trim()));
         mHwItems.add(new HwItem("File counter", "Number of the next file", DataTypes.TYPE_I32, change, 0));
         mHwItems.add(new HwItem("Frame in file counter", "Index of the next frame in the file", DataTypes.TYPE_I32, change, 0));
         mHwItems.add(new HwItem("Stop on last", "Stop at the last frame of the file", DataTypes.TYPE_BOOL, change | save, false));
      }
      if( mInfo.ifaceType == PixelmanFuncsInterface.IFT_COMPOSITE )
      {
         mHwItems.add(new HwItem("RelativeTHL", "THL shift of all chips", DataTypes.TYPE_I32, change | save, 0));
         mHwItems.add(new HwItem("SaveAsDefaultCfg", "Save the configuration as default", DataTypes.TYPE_BOOL, change, false));
      }
      if( mInfo.mpxType == PixelmanFuncsInterface.MPX_3RX )
      {
         mHwItems.add(new HwItem("CasValue", "Cas voltage (V)", DataTypes.TYPE_DOUBLE, change | save, 0.85));
         mHwItems.add(new HwItem("GndValue", "Gnd voltage (V)", DataTypes.TYPE_DOUBLE, change | save, 0.65));
         mHwItems.add(new HwItem("FbkValue", "Fbk voltage (V)", DataTypes.TYPE_DOUBLE, change | save, 0.9));
      }
      mHwItems.add(new HwItem("LogErrs", "Log errors only", DataTypes.TYPE_BOOL, change, true));
      mHwItems.add(new HwItem("LogLevel", "Level of the interface log", DataTypes.TYPE_I32, change, 0));
   }

   HwItem hwItem( String name )
   {
      for( HwItem item : mHwItems )
         if( item.mName.equals(name) )
            return item;
      return null;
   }

   boolean hwBool( String name, boolean def )
   {
      HwItem item = hwItem(name);
      return item == null ? def : (Boolean)item.mValue;
   }

   /**
    * The bias approaches its set value at 50 V/s.
    */
   synchronized double hvNow()
   {
      double step = 50.0 * (System.currentTimeMillis() - mHvTime) / 1000.0;
      return mHvFrom + Math.signum(mHvTarget - mHvFrom) * Math.min(Math.abs(mHvTarget - mHvFrom), step);
   }

   synchronized void setHv( double volts )
   {
      mHvFrom = hvNow();
      mHvTarget = volts;
      mHvTime = System.currentTimeMillis();
   }

   double timepixClockMHz()
   {
      HwItem item = hwItem("Timepix clock");
      if( item == null )
         return 0;
      return item.mType == DataTypes.TYPE_I32 ? 10 * Math.pow(2, (Integer)item.mValue) : (Double)item.mValue;
   }

   // ---------------------------------------------------------------- counts

   int counterMax()
   {
      if( !isMpx3() )
         return 11810;
      int[] max = {1, 63, 4095, 16777215};
      return max[Math.max(0, Math.min(3, mMpx3.counterDepth))];
   }

   /**
    * Counts of an exposure of time seconds into f (the matrix of the device): pulseCount test
    * pulses of pulseHeight (mV) reach the pixels whose test bit is on (manual) or, else, all
    * pixels.
    */
   void expose( Frame f, double time, int pulseCount, double pulseHeight, boolean manual )
   {
      double bias = hwItem("HV") == null ? 1 : Math.min(1, Math.sqrt(Math.max(hvNow(), 0) / 30));
      boolean tpx = mInfo.mpxType == PixelmanFuncsInterface.MPX_TPX;
      double clock = timepixClockMHz() * 1e6;
      int max = counterMax();
      for( int c = 0; c < mInfo.numberOfChips; ++c )
      {
         double thl = mDacs[c][thresholdDac()];
         for( int i = 0; i < CHIP_PIXELS; ++i )
         {
            int p = c * CHIP_PIXELS + i;
            if( field(p, 0) == 1 )
               continue;
            double margin = isMpx3() ? thl - (40 + mEdgeSpread[p] + field(p, 2) * 1.5)
               : (400 + mEdgeSpread[p] + field(p, 2) * (tpx ? 3 : 6)) - thl;
            double lambda = time * (1e5 / (1 + Math.exp(margin / 3)) + mFlux * bias * Math.exp(-Math.max(margin, 0) / 60));
            long hits = poisson(lambda);
            long pulses = 0;
            if( pulseCount > 0 && (!manual || field(p, 1) == 1) )
            {
               double prob = 1 / (1 + Math.exp(-(pulseHeight - Math.max(margin, 0)) / 2));
               pulses = Math.max(0, Math.round(pulseCount * prob + mRandom.nextGaussian() * Math.sqrt(pulseCount * prob * (1 - prob))));
            }
            long value = hits + pulses;
            int mode = tpx ? field(p, 4) : 0;
            if( mode == 1 )
               value = Math.round(hits * (10 + 30 * mRandom.nextDouble()) + pulses * Math.max(1, (pulseHeight - margin) / 2));
            else if( mode == 2 )
               value = Math.min(value, 1);
            else if( mode == 3 )
               value = value == 0 ? 0 : (long)(mRandom.nextDouble() * time * clock);
            f.put(matrixIndex(c, i), Math.min(value, max));
         }
      }
   }

   private long poisson( double lambda )
   {
      if( lambda <= 0 )
         return 0;
      if( lambda > 30 )
         return Math.max(0, Math.round(lambda + Math.sqrt(lambda) * mRandom.nextGaussian()));
      double limit = Math.exp(-lambda);
      double prod = mRandom.nextDouble();
      long n = 0;
      while( prod > limit )
      {
         prod *= mRandom.nextDouble();
         n++;
      }
      return n;
   }

   /**
    * A digital test: writes a pattern into every counter and reads it back; f gets 1 at each pixel
    * that failed. Returns the count of good pixels.
    */
   int digitalTest( Frame f )
   {
      for( int p : mBadPixels )
         f.put(matrixIndex(p / CHIP_PIXELS, p % CHIP_PIXELS), 1);
      return mInfo.pixCount - mBadPixels.size();
   }

   // ---------------------------------------------------------------- config files

   /**
    * Writes the settings (acquisition settings, DACs, hw info items saved with the config, pixel
    * configuration) to an INI file.
    */
   synchronized boolean saveCfg( String fileName, String chipID )
   {
      new java.io.File(fileName).delete();
      Settings s = new Settings(fileName);
      s.putStringValue("Device", "Type", typeName());
      s.putStringValue("Device", "ChipboardID", mInfo.chipboardID);
      if( chipID != null )
         s.putStringValue("Device", "ChipID", chipID);
      s.putStringValue("Device", "CustomName", mCustomName);
      s.putIntegerValue("Device", "AcqMode", mAcqMode);
      s.putIntegerValue("Device", "HwTimer", mHwTimer);
      s.putBooleanValue("Device", "Polarity", mPolarity);
      s.putBooleanValue("Device", "SuppressMasked", mSuppressMasked);
      s.putIntegerValue("Device", "ExtDacIndex", mExtDacIndex);
      s.putDoubleValue("Device", "ExtDacValue", mExtDacValue);
      int[] mpx3 = {mMpx3.opMode, mMpx3.counterDepth, mMpx3.counterSel, mMpx3.columnBlock, mMpx3.rowBlock, mMpx3.gain,
         mMpx3.equalizeTHH ? 1 : 0, mMpx3.equalization ? 1 : 0, mMpx3.discCsmSpm ? 1 : 0, mMpx3.infoHeader ? 1 : 0};
      s.putStringValue("Device", "Mpx3AcqPars", join(mpx3));
      for( int c = 0; c < mDacs.length; ++c )
      {
         int[] dacs = new int[mDacs[c].length];
         for( int i = 0; i < dacs.length; ++i )
            dacs[i] = mDacs[c][i];
         s.putStringValue("DACs", "Chip" + c, join(dacs));
         s.putStringValue("PixelsCfg", "Chip" + c, Base64.getEncoder().encodeToString(java.util.Arrays.copyOfRange(mPixCfg,
            c * CHIP_PIXELS * bytesPerPixel(), (c + 1) * CHIP_PIXELS * bytesPerPixel())));
      }
      for( HwItem item : mHwItems )
         if( (item.mFlags & PixelmanFuncsInterface.MPX_HWINFO_CFGSAVE) != 0 )
            s.putStringValue("HwInfo", item.mName, String.valueOf(item.mValue));
      return s.saveToFile();
   }

   /**
    * Reads a file saveCfg wrote; returns false when there is none.
    */
   synchronized boolean loadCfg( String fileName )
   {
      if( !new java.io.File(fileName).isFile() )
         return false;
      Settings s = new Settings(fileName);
      mCustomName = s.getStringValue("Device", "CustomName", mCustomName);
      mAcqMode = s.getIntegerValue("Device", "AcqMode", mAcqMode);
      mHwTimer = s.getIntegerValue("Device", "HwTimer", mHwTimer);
      mPolarity = s.getBooleanValue("Device", "Polarity", mPolarity);
      mSuppressMasked = s.getBooleanValue("Device", "SuppressMasked", mSuppressMasked);
      mExtDacIndex = s.getIntegerValue("Device", "ExtDacIndex", mExtDacIndex);
      mExtDacValue = s.getDoubleValue("Device", "ExtDacValue", mExtDacValue);
      int[] mpx3 = split(s.getStringValue("Device", "Mpx3AcqPars", ""));
      if( mpx3.length == 10 )
      {
         mMpx3.opMode = mpx3[0];
         mMpx3.counterDepth = mpx3[1];
         mMpx3.counterSel = mpx3[2];
         mMpx3.columnBlock = mpx3[3];
         mMpx3.rowBlock = mpx3[4];
         mMpx3.gain = mpx3[5];
         mMpx3.equalizeTHH = mpx3[6] != 0;
         mMpx3.equalization = mpx3[7] != 0;
         mMpx3.discCsmSpm = mpx3[8] != 0;
         mMpx3.infoHeader = mpx3[9] != 0;
      }
      for( int c = 0; c < mDacs.length; ++c )
      {
         int[] dacs = split(s.getStringValue("DACs", "Chip" + c, ""));
         for( int i = 0; i < Math.min(dacs.length, mDacs[c].length); ++i )
            mDacs[c][i] = (short)dacs[i];
         String pix = s.getStringValue("PixelsCfg", "Chip" + c, null);
         if( pix != null )
         {
            byte[] bytes = Base64.getDecoder().decode(pix);
            System.arraycopy(bytes, 0, mPixCfg, c * CHIP_PIXELS * bytesPerPixel(), Math.min(bytes.length, CHIP_PIXELS * bytesPerPixel()));
            mPixCfgLoaded = true;
         }
      }
      for( HwItem item : mHwItems )
      {
         String value = s.getStringValue("HwInfo", item.mName, null);
         if( value != null && (item.mFlags & PixelmanFuncsInterface.MPX_HWINFO_CFGSAVE) != 0 )
         {
            item.setText(value);
            if( item.mName.equals("HV") )
               setHv((Double)item.mValue);
         }
      }
      return true;
   }

   String defaultCfgFile()
   {
      return HostCore.workFile("configs/device_" + mInfo.chipboardID + ".cfg").getPath();
   }

   private static String join( int[] values )
   {
      StringBuilder sb = new StringBuilder();
      for( int v : values )
         sb.append(sb.length() > 0 ? "," : "").append(v);
      return sb.toString();
   }

   private static int[] split( String text )
   {
      if( text.trim().isEmpty() )
         return new int[0];
      String[] parts = text.split(",");
      int[] values = new int[parts.length];
      for( int i = 0; i < parts.length; ++i )
         values[i] = Integer.parseInt(parts[i].trim());
      return values;
   }
}
