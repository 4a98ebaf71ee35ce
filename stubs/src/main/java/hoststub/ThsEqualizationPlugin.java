/*
 * Registers each plugin item with the host funcs in the constructor; every item unpacks its in
 * block, looks up the per-device Eq in mEqs by the leading device id, and answers
 * MPXERR_INVALID_PARVAL when none exists, except CreateEq, which makes that Eq. Start runs the Eq
 * on its own thread: it scans, restores the saved configuration and DACs, then equalizes. While
 * that thread runs, the Get items read its volatile fields. Equalize, MaskDistantPixels and
 * SetThRelativeToNoise answer MPXERR_INVALIDOP, and BalanceChipsThl answers MPXERR_INVALID_PARVAL,
 * until a run has set mReady.
 */
package hoststub;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.jplugininterface.structs.DevInfo;
import cz.renvelin.jplugininterface.structs.ExtCBEventInfo;
import cz.renvelin.jplugininterface.structs.ExtFunctionInfo;
import cz.renvelin.jplugininterface.structs.ExtParamInfo;
import cz.renvelin.jplugininterface.structs.IntArrayRef;
import cz.renvelin.jplugininterface.structs.MpxDacs;
import cz.renvelin.jplugininterface.structs.MpxErrors;
import cz.renvelin.jplugininterface.structs.StringArrayRef;
import cz.renvelin.pixelman.shared.buffersutils.AbstractParameter;
import cz.renvelin.pixelman.shared.buffersutils.BOOL;
import cz.renvelin.pixelman.shared.buffersutils.DOUBLE;
import cz.renvelin.pixelman.shared.buffersutils.I32;
import cz.renvelin.pixelman.shared.buffersutils.Parameters;
import cz.renvelin.pixelman.shared.buffersutils.STRING;

/**
 * Part of the host stand-in (stubs/): stands in for the host's native plugin "thsequalization",
 * the threshold equalization of Medipix2, MXR and Timepix devices (015's NativeLib). Its function
 * items read and answer Parameters blocks as NativeLib packs them, the device id first. Start
 * scans THL upwards over the device through the funcs, with every pixel's THL adjustment at the
 * two ends of its range (at each level when not interpolating) and spacing x spacing
 * sub-acquisitions of unmasked pixels: frame acquisitions (noise) or test pulse acquisitions. A
 * pixel's edge at a level is the first THL where the counts of the acquisitions reach countLimit
 * (test pulses: half the pulses). Each pixel then gets the adjustment whose edge lies nearest the
 * middle of the two end means of its unit (a chip, or the whole device), pixels without an edge
 * are masked, and that configuration is set on the device. Progress goes out through the event
 * "Progress" (parameter: the device id) and GetCbMessage (operation, percent, return code).
 */
class ThsEqualizationPlugin
{
   static final String NAME = "thsequalization";
   /** Equalization types: noise edge by frames, test pulse edge. */
   static final int TYPE_NOISE = 0, TYPE_TP = 1;
   /** Operations reported by GetOperation and GetCbMessage. */
   static final int OP_IDLE = 0, OP_DIGTEST = 1, OP_AUTORANGE = 2, OP_SCAN = 3, OP_EQUALIZE = 4, OP_DONE = 5;
   private static final int THL = MpxDacs.TPX_THLFINE;
   private static final int CHIP = 65536;
   private static final int COARSE_STEP = 16;

   private final PixelmanFuncsInterface mFuncs;
   private final Map<Integer, Eq> mEqs = new HashMap<Integer, Eq>();
   private final long[] mEventID = new long[1];

   private interface Call
   {
      int call( Eq eq, AbstractParameter[] in );
   }

   private interface Value
   {
      AbstractParameter get( Eq eq, AbstractParameter[] in );
   }

   ThsEqualizationPlugin( PixelmanFuncsInterface funcs )
   {
      mFuncs = funcs;
      ExtCBEventInfo event = new ExtCBEventInfo();
      event.pluginName = NAME;
      event.eventName = "Progress";
      event.description = "Progress of an equalization; the parameter is the device id";
      funcs.addCBEvent(event, mEventID);

      call("CreateEq", "I", (eq, in) -> createEq(in[0].getI32()));
      call("FreeEq", "I", (eq, in) -> {
         eq.abort(true);
         synchronized( mEqs )
         {
            mEqs.remove(eq.mDev);
         }
         return 0;
      });
      call("Start", "I", (eq, in) -> eq.start());
      call("Abort", "IB", (eq, in) -> eq.abort(in[1].getBOOL()));
      call("Equalize", "I", (eq, in) -> eq.mReady ? eq.equalize() : MpxErrors.MPXERR_INVALIDOP);
      call("BalanceChipsThl", "II", (eq, in) -> eq.balance(in[1].getI32()));
      call("MaskDistantPixels", "ID", (eq, in) -> eq.maskDistant(in[1].getDOUBLE()));
      call("SetThRelativeToNoise", "ID", (eq, in) -> eq.setThRelative(in[1].getDOUBLE()));
      call("SetEqParams", "IIBIII", (eq, in) -> {
         if( in[5].getI32() <= 0 || in[3].getI32() > in[4].getI32() )
            return MpxErrors.MPXERR_INVALID_PARVAL;
         eq.mType = in[1].getI32();
         eq.mInterpolate = in[2].getBOOL();
         eq.mFrom = in[3].getI32();
         eq.mTo = in[4].getI32();
         eq.mStep = in[5].getI32();
         return 0;
      });
      call("SetAcqParams", "IIIDI", (eq, in) -> {
         eq.mAcqCount = Math.max(1, in[1].getI32());
         eq.mSpacing = Math.max(1, in[2].getI32());
         eq.mAcqTime = in[3].getDOUBLE();
         eq.mCountLimit = in[4].getI32();
         return 0;
      });
      call("SetTpParams", "IIIDD", (eq, in) -> {
         eq.mTpSpacing = Math.max(1, in[1].getI32());
         eq.mTpCount = in[2].getI32();
         eq.mTpHeight = in[3].getDOUBLE();
         eq.mTpPeriod = in[4].getDOUBLE();
         return 0;
      });
      call("EnableThsOptim", "IB", (eq, in) -> flag(eq.mFlags, 0, in[1].getBOOL()));
      call("EnableThAutoRange", "IB", (eq, in) -> flag(eq.mFlags, 1, in[1].getBOOL()));
      call("SetMaskingDigBad", "IB", (eq, in) -> flag(eq.mFlags, 2, in[1].getBOOL()));
      call("EnableSetThCoarse", "IB", (eq, in) -> flag(eq.mFlags, 3, in[1].getBOOL()));
      call("SetBalanceChipsThl", "IB", (eq, in) -> flag(eq.mFlags, 4, in[1].getBOOL()));
      call("EqChipsSeparately", "IB", (eq, in) -> flag(eq.mFlags, 5, in[1].getBOOL()));
      call("SaveDistrib", "IS", (eq, in) -> eq.saveDistrib(in[1].getSTRING()));

      value("GetDistrDistance", "II", (eq, in) -> new DOUBLE(eq.stats(eq.edges(eq.mLevels - 1), in[1].getI32(), false)[0]
         - eq.stats(eq.edges(0), in[1].getI32(), false)[0]));
      value("GetOptimalDistance", "II", (eq, in) -> new DOUBLE(3 * (eq.stats(eq.edges(0), in[1].getI32(), false)[1]
         + eq.stats(eq.edges(eq.mLevels - 1), in[1].getI32(), false)[1])));
      value("GetEqualMean", "II", (eq, in) -> new DOUBLE(eq.stats(eq.edges(-1), in[1].getI32(), false)[0]));
      value("GetEqualStdDev", "II", (eq, in) -> new DOUBLE(eq.stats(eq.edges(-1), in[1].getI32(), false)[1]));
      value("GetMaskMean", "II", (eq, in) -> new DOUBLE(eq.stats(eq.edges(-1), in[1].getI32(), true)[0]));
      value("GetMaskStdDev", "II", (eq, in) -> new DOUBLE(eq.stats(eq.edges(-1), in[1].getI32(), true)[1]));
      value("GetAdjMean", "III", (eq, in) -> new DOUBLE(eq.chipStats(eq.edges(in[2].getI32()), in[1].getI32())[0]));
      value("GetAdjStdDev", "III", (eq, in) -> new DOUBLE(eq.chipStats(eq.edges(in[2].getI32()), in[1].getI32())[1]));
      value("GetAdjMeanE", "II", (eq, in) -> new DOUBLE(eq.stats(eq.adjValues(), in[1].getI32(), false)[0]));
      value("GetAdjStdDevE", "II", (eq, in) -> new DOUBLE(eq.stats(eq.adjValues(), in[1].getI32(), false)[1]));
      value("GetMaskedPixels", "II", (eq, in) -> new I32(eq.maskedCount(in[1].getI32())));
      value("GetMaxThVal", "I", (eq, in) -> new I32(eq.mMaxTh));
      value("GetAdjLevelsCount", "I", (eq, in) -> new I32(eq.mLevels));
      value("GetThFrom", "I", (eq, in) -> new I32(eq.mFrom));
      value("GetThTo", "I", (eq, in) -> new I32(eq.mTo));
      value("GetThStep", "I", (eq, in) -> new I32(eq.mStep));
      value("GetCurAdjVal", "I", (eq, in) -> new I32(eq.mAdj));
      value("GetCurSubAcq", "I", (eq, in) -> new I32(eq.mSub));
      value("GetCurThVal", "I", (eq, in) -> new I32(eq.mTh));
      value("GetCurThFrom", "I", (eq, in) -> new I32(eq.mCurFrom));
      value("GetCurThTo", "I", (eq, in) -> new I32(eq.mCurTo));
      value("GetSubAcqCount", "I", (eq, in) -> new I32(eq.spacing() * eq.spacing()));
      // the edges of a level are binned as the scan finds them
      value("InstantDistrib", "I", (eq, in) -> new BOOL(true));
      value("GetOperation", "I", (eq, in) -> new I32(eq.mOp));
      value("GetProgress", "I", (eq, in) -> new DOUBLE(eq.mProgress));
      value("GetDistribVal", "IIII", (eq, in) -> new I32(eq.distrib(in[1].getI32(), in[2].getI32(), in[3].getI32())));
      value("EqReady", "I", (eq, in) -> new BOOL(eq.mReady));
      // auto range looks for the THL where the noise starts
      value("SupportAutoRange", "II", (eq, in) -> new BOOL(in[1].getI32() == TYPE_NOISE));
      mFuncs.addFuncItem(new ExtFunctionInfo((userData, in, out) -> {
         Eq eq = eq(new Parameters(in, mFuncs, params("I")).getParams()[0].getI32());
         if( eq == null )
            return MpxErrors.MPXERR_INVALID_PARVAL;
         new Parameters(0, mFuncs, new AbstractParameter[] {new I32(eq.mOp), new I32((int)eq.mProgress),
            new I32(eq.mCheck)}).setDataToPointer(out);
         return 0;
      }, 0, 0, new ExtParamInfo[0], new ExtParamInfo[0], NAME, "GetCbMessage", "", 0, 0, 0));
   }

   private int createEq( int dev )
   {
      Eq eq = new Eq(dev);
      if( mFuncs.mpxCtrlGetDevInfo(dev, eq.mInfo) != 0 )
         return MpxErrors.MPXERR_IDINVALID;
      if( eq.mInfo.mpxType >= PixelmanFuncsInterface.MPX_3 )
         return MpxErrors.MPXERR_INVALID_PARVAL;
      eq.init();
      synchronized( mEqs )
      {
         Eq old = mEqs.put(dev, eq);
         if( old != null )
            old.abort(true);
      }
      return 0;
   }

   private Eq eq( int dev )
   {
      synchronized( mEqs )
      {
         return mEqs.get(dev);
      }
   }

   private static int flag( boolean[] flags, int index, boolean value )
   {
      flags[index] = value;
      return 0;
   }

   private static AbstractParameter[] params( String types )
   {
      AbstractParameter[] params = new AbstractParameter[types.length()];
      for( int i = 0; i < params.length; ++i )
      {
         char t = types.charAt(i);
         params[i] = t == 'I' ? new I32() : t == 'B' ? new BOOL() : t == 'D' ? new DOUBLE() : new STRING();
      }
      return params;
   }

   /**
    * An item answering its return code; in: the types of its parameters (I32, BOOL, DOUBLE,
    * STRING), the first the device id of an equalization made by CreateEq.
    */
   private void call( String name, String in, Call call )
   {
      mFuncs.addFuncItem(new ExtFunctionInfo((userData, inNo, outNo) -> {
         AbstractParameter[] params = new Parameters(inNo, mFuncs, params(in)).getParams();
         Eq eq = eq(params[0].getI32());
         if( eq == null && !name.equals("CreateEq") )
            return MpxErrors.MPXERR_INVALID_PARVAL;
         return call.call(eq, params);
      }, 0, 0, new ExtParamInfo[0], new ExtParamInfo[0], NAME, name, "", 0, 0, 0));
   }

   /**
    * An item answering one value in its out block.
    */
   private void value( String name, String in, Value value )
   {
      mFuncs.addFuncItem(new ExtFunctionInfo((userData, inNo, outNo) -> {
         AbstractParameter[] params = new Parameters(inNo, mFuncs, params(in)).getParams();
         Eq eq = eq(params[0].getI32());
         if( eq == null )
            return MpxErrors.MPXERR_INVALID_PARVAL;
         new Parameters(0, mFuncs, new AbstractParameter[] {value.get(eq, params)}).setDataToPointer(outNo);
         return 0;
      }, 0, 0, new ExtParamInfo[0], new ExtParamInfo[0], NAME, name, "", 0, 0, 0));
   }

   /**
    * The equalization of one device: its settings, the edges found and the adjustments chosen.
    */
   private class Eq implements Runnable
   {
      final int mDev;
      final DevInfo mInfo = new DevInfo();
      int mType = TYPE_NOISE, mFrom, mTo, mStep = 1, mAcqCount = 1, mSpacing = 1, mCountLimit = 10;
      int mTpSpacing = 1, mTpCount = 100;
      double mAcqTime = 0.01, mTpHeight = 50, mTpPeriod = 0.001;
      boolean mInterpolate = true;
      /** THS optimization, THL auto range, masking digitally bad pixels, THL coarse, balancing
       * the chips' THL, chips separately. The simulated device has one threshold DAC and a fixed
       * adjustment step, so THS optimization and THL coarse are kept without effect. */
      final boolean[] mFlags = new boolean[6];
      int mPixels, mLevels, mMaxTh, mDacCount;
      int[] mFrameIndex;
      volatile int mOp, mCheck, mAdj, mSub, mTh, mCurFrom, mCurTo;
      volatile double mProgress;
      volatile boolean mAbort, mReady;
      Thread mThread;
      /** Edge of each pixel (chip order) at each adjustment level, NaN for none. */
      float[][] mEdges;
      /** Adjustment chosen for each pixel, -1 when it has no edge (masked). */
      int[] mAdjust;
      boolean[] mBad, mDistant;

      Eq( int dev )
      {
         mDev = dev;
      }

      void init()
      {
         int chips = mInfo.numberOfChips;
         mPixels = chips * CHIP;
         mLevels = mInfo.mpxType == PixelmanFuncsInterface.MPX_TPX ? 16 : 8;
         StringArrayRef names = new StringArrayRef();
         IntArrayRef bits = new IntArrayRef();
         mFuncs.mpxCtrlGetDACsNames(mDev, names, bits, new int[1]);
         mDacCount = names.array.length;
         mMaxTh = (1 << bits.array[THL]) - 1;
         mTo = mMaxTh;
         int[] w = new int[1], h = new int[1], li = new int[chips], la = new int[chips];
         mFuncs.mpxCtrlGetMatrixLayout(mDev, w, h, li, la, new boolean[1]);
         mFrameIndex = new int[mPixels];
         for( int p = 0; p < mPixels; ++p )
         {
            int pos = 0;
            while( pos < chips - 1 && li[pos] != p / CHIP )
               pos++;
            int x = (pos % w[0]) * 256 + p % 256, y = (pos / w[0]) * 256 + (p % CHIP) / 256;
            mFrameIndex[p] = y * mInfo.rowLen + x;
         }
         mEdges = new float[mLevels][mPixels];
         mAdjust = new int[mPixels];
         mBad = new boolean[mPixels];
         mDistant = new boolean[mPixels];
         Arrays.fill(mAdjust, -1);
      }

      int spacing()
      {
         return mType == TYPE_TP ? mTpSpacing : mSpacing;
      }

      synchronized int start()
      {
         if( mThread != null && mThread.isAlive() )
            return MpxErrors.MPXERR_ACQSTART;
         mAbort = false;
         mReady = false;
         mThread = new Thread(this, "thsequalization" + mDev);
         mThread.start();
         return 0;
      }

      int abort( boolean wait )
      {
         Thread thread;
         synchronized( this )
         {
            thread = mThread;
         }
         if( thread == null || !thread.isAlive() )
            return 0;
         mAbort = true;
         mFuncs.mpxCtrlAbortOperation(mDev);
         if( wait && thread != Thread.currentThread() )
         {
            try
            {
               thread.join();
            }
            catch( InterruptedException e )
            {
               return MpxErrors.MPXERR_UNEXPECTED;
            }
         }
         return 0;
      }

      private void report( int op, double progress )
      {
         mOp = op;
         mProgress = progress;
         mFuncs.setCBEvent(mEventID[0], mDev);
      }

      /**
       * The whole equalization: digital test, auto range, the THL scans, then the equalization
       * with the device's DACs and pixel configuration as they were before the scans.
       */
      @Override
      public void run()
      {
         ByteBuffer cfg = ByteBuffer.allocateDirect(mPixels);
         short[] dacs = new short[mDacCount * mInfo.numberOfChips];
         int rc = mFuncs.mpxCtrlGetPixelsCfg(mDev, cfg, mPixels, -1);
         if( rc == 0 )
            rc = mFuncs.mpxCtrlGetDACs(mDev, dacs, dacs.length, -1);
         mCheck = 0;
         mCurFrom = mFrom;
         mCurTo = mTo;
         Arrays.fill(mBad, false);
         Arrays.fill(mDistant, false);
         Arrays.fill(mAdjust, -1);
         for( float[] edges : mEdges )
            Arrays.fill(edges, Float.NaN);
         if( rc == 0 && mFlags[2] )
            rc = digitalTest();
         if( rc == 0 && mFlags[1] && mType == TYPE_NOISE )
            rc = autoRange(dacs);
         if( rc == 0 )
            rc = scan(dacs);
         int restore = mFuncs.mpxCtrlSetPixelsCfg(mDev, cfg, mPixels, -1);
         if( restore == 0 )
            restore = mFuncs.mpxCtrlSetDACs(mDev, dacs, dacs.length, -1);
         rc = rc != 0 ? rc : restore;
         if( rc == 0 )
         {
            mReady = true;
            report(OP_EQUALIZE, 100);
            rc = equalize();
         }
         if( rc == 0 && mFlags[4] )
            rc = balance(0);
         mCheck = rc;
         report(OP_DONE, rc == 0 ? 100 : mProgress);
      }

      private int digitalTest()
      {
         report(OP_DIGTEST, 0);
         int[] frame = new int[1];
         int rc = mFuncs.mpxCtrlPerformDigitalTest(mDev, new long[1], frame, false, 0);
         double[] bad = new double[mPixels];
         if( rc == 0 )
            rc = mFuncs.mpxCtrlGetFrameDouble(mDev, bad, mPixels, 0);
         for( int p = 0; p < mPixels && rc == 0; ++p )
            mBad[p] = bad[mFrameIndex[p]] != 0;
         return rc;
      }

      /**
       * The range in use: from a coarse scan, the THL where the first pixel counts at the lowest
       * adjustment to the THL where 99 % of them count at the highest.
       */
      private int autoRange( short[] dacs )
      {
         report(OP_AUTORANGE, 0);
         double[] counts = new double[mPixels];
         int[] found = new int[2];
         for( int end = 0; end < 2; ++end )
         {
            int rc = setCfg(end == 0 ? 0 : mLevels - 1, 1, 0);
            found[end] = -1;
            for( int th = end == 0 ? mFrom : Math.max(mFrom, found[0]); th <= mTo && found[end] < 0 && rc == 0; th += COARSE_STEP )
            {
               rc = acquire(dacs, th, counts);
               int counting = 0, active = 0;
               for( int p = 0; p < mPixels; ++p )
               {
                  active += mBad[p] ? 0 : 1;
                  counting += !mBad[p] && counts[mFrameIndex[p]] >= limit() ? 1 : 0;
               }
               if( end == 0 ? counting > 0 : counting >= 0.99 * active )
                  found[end] = th;
            }
            if( rc != 0 )
               return rc;
         }
         if( found[0] >= 0 )
            mCurFrom = Math.max(mFrom, found[0] - COARSE_STEP);
         if( found[1] >= 0 )
            mCurTo = Math.min(mTo, found[1] + COARSE_STEP);
         return 0;
      }

      private double limit()
      {
         return mType == TYPE_TP ? mTpCount * mAcqCount / 2.0 : mCountLimit;
      }

      private int scan( short[] dacs )
      {
         int spacing = spacing();
         int[] levels = mInterpolate ? new int[] {0, mLevels - 1} : new int[mLevels];
         for( int l = 0; !mInterpolate && l < mLevels; ++l )
            levels[l] = l;
         int steps = (mCurTo - mCurFrom) / mStep + 1, done = 0;
         double total = (double)spacing * spacing * levels.length * steps;
         double[] counts = new double[mPixels];
         report(OP_SCAN, 0);
         for( int sub = 0; sub < spacing * spacing; ++sub )
         {
            for( int level : levels )
            {
               mSub = sub;
               mAdj = level;
               int rc = setCfg(level, spacing, sub);
               for( int th = mCurFrom; th <= mCurTo; th += mStep )
               {
                  if( rc == 0 )
                     rc = acquire(dacs, th, counts);
                  if( rc != 0 )
                     return rc;
                  for( int p = 0; p < mPixels; ++p )
                     if( inSub(p, spacing, sub) && Float.isNaN(mEdges[level][p]) && counts[mFrameIndex[p]] >= limit() )
                        mEdges[level][p] = th;
                  report(OP_SCAN, 100.0 * ++done / total);
               }
            }
         }
         for( int l = 1; mInterpolate && l < mLevels - 1; ++l )
            for( int p = 0; p < mPixels; ++p )
               mEdges[l][p] = mEdges[0][p] + (mEdges[mLevels - 1][p] - mEdges[0][p]) * l / (mLevels - 1);
         return 0;
      }

      private boolean inSub( int p, int spacing, int sub )
      {
         int i = p % CHIP;
         return !mBad[p] && (i / 256) % spacing * spacing + i % 256 % spacing == sub;
      }

      /**
       * Every pixel at adjustment level, unmasked (and pulsed) only in sub-acquisition sub.
       */
      private int setCfg( int level, int spacing, int sub )
      {
         ByteBuffer cfg = ByteBuffer.allocateDirect(mPixels);
         for( int p = 0; p < mPixels; ++p )
         {
            boolean on = inSub(p, spacing, sub);
            cfg.put(p, (byte)((on ? 1 : 0) | (on && mType == TYPE_TP ? 0 : 2) | level << 2));
         }
         return mFuncs.mpxCtrlSetPixelsCfg(mDev, cfg, mPixels, -1);
      }

      /**
       * Sets THL th on every chip and sums the counts of the acquisitions into counts (frame
       * order).
       */
      private int acquire( short[] dacs, int th, double[] counts )
      {
         if( mAbort )
            return MpxErrors.MPXERR_ACQABORTED;
         mTh = th;
         short[] values = dacs.clone();
         for( int c = 0; c < mInfo.numberOfChips; ++c )
            values[c * mDacCount + THL] = (short)th;
         int rc = mFuncs.mpxCtrlSetDACs(mDev, values, values.length, -1);
         Arrays.fill(counts, 0);
         double[] frame = new double[mPixels];
         for( int a = 0; a < mAcqCount && rc == 0; ++a )
         {
            rc = mType == TYPE_TP
               ? mFuncs.mpxCtrlPerformTestPulseAcq(mDev, 1, new double[] {mTpHeight}, mTpPeriod, mTpCount, null, true)
               : mFuncs.mpxCtrlPerformFrameAcq(mDev, 1, mAcqTime, 0, null);
            if( rc == 0 )
               rc = mFuncs.mpxCtrlGetFrameDouble(mDev, frame, mPixels, 0);
            for( int i = 0; i < mPixels && rc == 0; ++i )
               counts[i] += frame[i];
         }
         return mAbort ? MpxErrors.MPXERR_ACQABORTED : rc;
      }

      /**
       * Chooses each pixel's adjustment (edge nearest the middle of its unit's end means) and
       * sets it, with the mask of pixels without an edge, into the device's configuration.
       */
      int equalize()
      {
         int units = units();
         double[] target = new double[units];
         for( int u = 0; u < units; ++u )
            target[u] = (stats(edges(0), u, false)[0] + stats(edges(mLevels - 1), u, false)[0]) / 2;
         ByteBuffer cfg = ByteBuffer.allocateDirect(mPixels);
         int rc = mFuncs.mpxCtrlGetPixelsCfg(mDev, cfg, mPixels, -1);
         int adjMask = (mLevels - 1) << 2;
         for( int p = 0; p < mPixels; ++p )
         {
            mAdjust[p] = -1;
            mDistant[p] = false;
            for( int l = 0; l < mLevels && !mBad[p]; ++l )
               if( !Float.isNaN(mEdges[l][p]) && (mAdjust[p] < 0
                  || Math.abs(mEdges[l][p] - target[unit(p)]) < Math.abs(mEdges[mAdjust[p]][p] - target[unit(p)])) )
                  mAdjust[p] = l;
            int b = cfg.get(p) & ~adjMask & ~1;
            cfg.put(p, (byte)(mAdjust[p] < 0 ? b : b | 1 | mAdjust[p] << 2));
         }
         return rc != 0 ? rc : mFuncs.mpxCtrlSetPixelsCfg(mDev, cfg, mPixels, -1);
      }

      int maskDistant( double distance )
      {
         if( !mReady )
            return MpxErrors.MPXERR_INVALIDOP;
         float[] equal = edges(-1);
         double[] mean = new double[units()];
         for( int u = 0; u < mean.length; ++u )
            mean[u] = stats(equal, u, false)[0];
         ByteBuffer cfg = ByteBuffer.allocateDirect(mPixels);
         int rc = mFuncs.mpxCtrlGetPixelsCfg(mDev, cfg, mPixels, -1);
         for( int p = 0; p < mPixels; ++p )
         {
            mDistant[p] = !Float.isNaN(equal[p]) && Math.abs(equal[p] - mean[unit(p)]) > distance;
            if( mDistant[p] )
               cfg.put(p, (byte)(cfg.get(p) & ~1));
         }
         return rc != 0 ? rc : mFuncs.mpxCtrlSetPixelsCfg(mDev, cfg, mPixels, -1);
      }

      /**
       * THL of each chip noisyLess below the mean equalized edge of its pixels.
       */
      int setThRelative( double noisyLess )
      {
         return setThl(c -> chipStats(edges(-1), c)[0] - noisyLess);
      }

      /**
       * THL of each chip where it stands as far from its chip's noise as refChip's THL does.
       */
      int balance( int refChip )
      {
         if( !mReady || refChip < 0 || refChip >= mInfo.numberOfChips )
            return MpxErrors.MPXERR_INVALID_PARVAL;
         short[] dacs = new short[mDacCount * mInfo.numberOfChips];
         int rc = mFuncs.mpxCtrlGetDACs(mDev, dacs, dacs.length, -1);
         double ref = dacs[refChip * mDacCount + THL] - chipStats(edges(-1), refChip)[0];
         return rc != 0 ? rc : setThl(c -> chipStats(edges(-1), c)[0] + ref);
      }

      private int setThl( java.util.function.IntToDoubleFunction thl )
      {
         if( !mReady )
            return MpxErrors.MPXERR_INVALIDOP;
         short[] dacs = new short[mDacCount * mInfo.numberOfChips];
         int rc = mFuncs.mpxCtrlGetDACs(mDev, dacs, dacs.length, -1);
         for( int c = 0; c < mInfo.numberOfChips; ++c )
         {
            double value = thl.applyAsDouble(c);
            if( !Double.isNaN(value) )
               dacs[c * mDacCount + THL] = (short)Math.max(0, Math.min(mMaxTh, Math.round(value)));
         }
         return rc != 0 ? rc : mFuncs.mpxCtrlSetDACs(mDev, dacs, dacs.length, -1);
      }

      int units()
      {
         return mFlags[5] ? mInfo.numberOfChips : 1;
      }

      int unit( int p )
      {
         return mFlags[5] ? p / CHIP : 0;
      }

      /**
       * Edges at an adjustment level; level -1: each pixel's edge at its chosen adjustment.
       */
      float[] edges( int level )
      {
         if( level >= 0 && level < mLevels )
            return mEdges[level];
         float[] equal = new float[mPixels];
         for( int p = 0; p < mPixels; ++p )
            equal[p] = mAdjust[p] < 0 ? Float.NaN : mEdges[mAdjust[p]][p];
         return equal;
      }

      float[] adjValues()
      {
         float[] adj = new float[mPixels];
         for( int p = 0; p < mPixels; ++p )
            adj[p] = mAdjust[p] < 0 ? Float.NaN : mAdjust[p];
         return adj;
      }

      /**
       * Mean and standard deviation of the values of a unit's pixels (without the distant ones
       * when unmasked).
       */
      double[] stats( float[] values, int unit, boolean unmasked )
      {
         return stats(values, p -> unit(p) == unit && !(unmasked && mDistant[p]));
      }

      double[] chipStats( float[] values, int chip )
      {
         return stats(values, p -> p / CHIP == chip);
      }

      private double[] stats( float[] values, java.util.function.IntPredicate use )
      {
         double sum = 0, sum2 = 0;
         int n = 0;
         for( int p = 0; p < mPixels; ++p )
         {
            if( use.test(p) && !Float.isNaN(values[p]) )
            {
               sum += values[p];
               sum2 += values[p] * values[p];
               n++;
            }
         }
         double mean = n == 0 ? Double.NaN : sum / n;
         return new double[] {mean, n == 0 ? Double.NaN : Math.sqrt(Math.max(0, sum2 / n - mean * mean))};
      }

      int maskedCount( int unit )
      {
         int n = 0;
         for( int p = 0; p < mPixels; ++p )
            n += unit(p) == unit && mReady && (mAdjust[p] < 0 || mDistant[p]) ? 1 : 0;
         return n;
      }

      /**
       * Pixels of the unit whose edge at the level (-1: equalized) is at THL th.
       */
      int distrib( int unit, int level, int th )
      {
         float[] edges = edges(level);
         int n = 0;
         for( int p = 0; p < mPixels; ++p )
            n += unit(p) == unit && Math.round(edges[p]) == th && !Float.isNaN(edges[p]) ? 1 : 0;
         return n;
      }

      /**
       * A table per unit: THL, the pixels with their edge there at each level, then equalized.
       */
      int saveDistrib( String fileName )
      {
         try( PrintWriter out = new PrintWriter(new FileWriter(fileName)) )
         {
            for( int u = 0; u < units(); ++u )
            {
               out.print("# unit " + u + "\nTHL");
               for( int l = 0; l < mLevels; ++l )
                  out.print("\tadj " + l);
               out.println("\tequalized");
               int[][] counts = new int[mLevels + 1][mMaxTh + 1];
               for( int l = -1; l < mLevels; ++l )
               {
                  float[] edges = edges(l);
                  for( int p = 0; p < mPixels; ++p )
                     if( unit(p) == u && !Float.isNaN(edges[p]) )
                        counts[l + 1][Math.round(edges[p])]++;
               }
               for( int th = mCurFrom; th <= mCurTo; ++th )
               {
                  out.print(th);
                  for( int l = 1; l <= mLevels; ++l )
                     out.print("\t" + counts[l][th]);
                  out.println("\t" + counts[0][th]);
               }
            }
            return out.checkError() ? MpxErrors.MPXERR_FILE_WRITE : 0;
         }
         catch( IOException e )
         {
            return MpxErrors.MPXERR_FILE_OPENWRITE;
         }
      }
   }
}
