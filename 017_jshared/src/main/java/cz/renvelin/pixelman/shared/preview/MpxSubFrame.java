package cz.renvelin.pixelman.shared.preview;

import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.jplugininterface.structs.ByteBufferRef;
import cz.renvelin.jplugininterface.structs.DataTypes;

import java.awt.Rectangle;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.DoubleBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One frame, or one subframe, of an MpxFrame: its values as doubles, their statistics, histogram
 * and fractiles, its rectangle selections and its picture.
 * <p>
 * The statistics take an area: a selection by its index (the whole frame when the index is -1
 * or no selection has it); the getters without an index take all the selections together (the
 * whole frame when there are none). Pixels whose mask value is 0 are left out while ignoring
 * masked pixels is on. The values are kept until resetVals.
 */
public class MpxSubFrame
{
   /** Areas of save: the selections (their bounds), the area the picture shows. */
   public static final int SAVE_SELECTION = 0, SAVE_DISPLAYED = 1;

   /**
    * Stats key for all selections together. It differs from -1 and from every selection index, so
    * each area is cached apart.
    */
   private static final int ALL_SELECTIONS = -2;
   /**
    * Bins per narrowing step of getFractile(frac).
    */
   private static final int DEFAULT_PRECISION = 256;
   /**
    * Passed to the host with each buffer lock.
    */
   private static final long LOCK_TIMEOUT = 500;

   private final PixelmanFuncsInterface mFuncs;
   private JMpxPictureInterface mPicture = null;
   private String mName = "Frame";
   private int mWidth = 0;
   private int mHeight = 0;
   /**
    * An empty frame until setSize. mData views these same bytes, so both are replaced together.
    */
   private ByteBuffer mRawData = ByteBuffer.allocateDirect(0).order(ByteOrder.nativeOrder());
   private DoubleBuffer mData = mRawData.asDoubleBuffer();
   private int mColorMap = 0;
   private double mMinRange = 0;
   private double mMaxRange = 0;
   private final List<Rectangle> mSelections = new ArrayList<Rectangle>();
   /**
    * Copy of the mask; null while masked pixels count.
    */
   private short[] mMask = null;
   /** Statistics by area: {count, min, max, total, std deviation}. */
   private final Map<Integer, double[]> mStats = new HashMap<Integer, double[]>();

   public MpxSubFrame( PixelmanFuncsInterface pixelmanFunctions )
   {
      mFuncs = pixelmanFunctions;
   }

   /** A frame of the size with all values 0, no selections. */
   public void initialize( int width, int height )
   {
      setSize(width, height);
      // clear only resets position and limit; the loop writes the zeros.
      mData.clear();
      for( int i = 0; i < mData.capacity(); i++ )
         mData.put(i, 0);
      mSelections.clear();
      resetVals();
      // Redrawn with the range last set.
      updatePicture(mMinRange, mMaxRange, false, false);
   }

   /**
    * Takes the values of a frame of the host, or of its subframe.
    * @param subFrameIndex  the subframe's index, -1 for the frame itself
    * @return 0 if OK
    */
   public int loadFromFrame( int frameID, int subFrameIndex )
   {
      int[] type = new int[1];
      long[] width = new long[1];
      long[] height = new long[1];
      long[] length = new long[1];
      ByteBufferRef buffer = new ByteBufferRef();
      int rc;
      // A negative index reads the frame itself.
      if( subFrameIndex < 0 )
      {
         rc = mFuncs.getFrameType(frameID, type);
         if( rc == 0 )
            rc = mFuncs.getFrameSize(frameID, width, height);
         if( rc == 0 )
            rc = mFuncs.getLockedFrameBuff(frameID, buffer, length, LOCK_TIMEOUT);
      }
      else
      {
         rc = mFuncs.getSubframeType(frameID, subFrameIndex, type);
         if( rc == 0 )
            rc = mFuncs.getSubframeSize(frameID, subFrameIndex, width, height);
         if( rc == 0 )
            rc = mFuncs.getLockedSubframeBuff(frameID, subFrameIndex, buffer, length, LOCK_TIMEOUT);
      }
      if( rc != 0 )
         return rc;
      try
      {
         // Sized before reading so mData holds width x height doubles; the host's sizes are
         // narrowed to int.
         setSize((int) width[0], (int) height[0]);
         // duplicate leaves the host buffer's position and order as they were; the copy is read in
         // native order.
         rc = buffer.buffer == null ? -1 : readValues(buffer.buffer.duplicate().order(ByteOrder.nativeOrder()), type[0]);
      }
      finally
      {
         // Reached only after the lock was taken, so the unlock always pairs with it.
         mFuncs.unlockFrame(frameID);
      }
      // The stats are dropped even when reading failed, as the values may have changed.
      resetVals();
      return rc;
   }

   /** The subframe's name in the host, or "Subframe index". */
   public String getName( int frameID, int subFrameIndex )
   {
      String[] name = new String[1];
      // A failed call or a null or empty name gives the fallback.
      if( mFuncs.getSubframeName(frameID, subFrameIndex, name) == 0 && name[0] != null && !name[0].isEmpty() )
         return name[0];
      return "Subframe " + subFrameIndex;
   }

   public String getName()
   {
      return mName;
   }

   public void setName( String name )
   {
      mName = name;
   }

   public void setPictureInterface( JMpxPictureInterface picture )
   {
      mPicture = picture;
   }

   public JMpxPictureInterface getPicture()
   {
      return mPicture;
   }

   public void setColorMap( int colorMap )
   {
      mColorMap = colorMap;
   }

   /** Draws the values in the picture through the colour map and min..max. */
   public void updatePicture( double min, double max, boolean underWarning, boolean overWarning )
   {
      mMinRange = min;
      mMaxRange = max;
      if( mPicture != null )
         mPicture.updatePicture(mData, mWidth, mHeight, mColorMap, min, max, underWarning, overWarning);
   }

   public double getMinRange()
   {
      return mMinRange;
   }

   public double getMaxRange()
   {
      return mMaxRange;
   }

   public int getWidth()
   {
      return mWidth;
   }

   public int getHeight()
   {
      return mHeight;
   }

   /** The values as doubles in native byte order, width x height of them row by row. */
   public ByteBuffer getRawData()
   {
      return mRawData;
   }

   /** The values, width x height of them row by row; changes count after resetVals. */
   public DoubleBuffer getData()
   {
      return mData;
   }

   public double getCountAt( int x, int y )
   {
      // Outside the frame counts as 0.
      if( x < 0 || y < 0 || x >= mWidth || y >= mHeight )
         return 0;
      return mData.get(y * mWidth + x);
   }

   /** Drops the statistics kept; they are worked out again when asked. */
   public void resetVals()
   {
      synchronized( mStats )
      {
         mStats.clear();
      }
   }

   //--------------------------------------------------------------------------------------------
   // Selections and mask

   /** The selections, instead of those there were. */
   public void setSelections( List<Rectangle> selections )
   {
      mSelections.clear();
      if( selections != null )
         for( Rectangle r : selections )
            if( r != null )
               mSelections.add(new Rectangle(r));
      resetVals();
   }

   /** One selection (none for null), instead of those there were. */
   public void setSelection( Rectangle selection )
   {
      setSelections(Arrays.asList(selection));
   }

   /** The count of selections; the whole frame is the one selection while none is set. */
   public int getSelectionCount()
   {
      // The whole frame counts as one selection while none is set.
      return Math.max(1, mSelections.size());
   }

   /**
    * Ignoring of masked pixels: with enable, the pixels whose value in mask is 0 are left out of
    * the statistics (the mask's values are copied). Without, or with no mask, none is.
    */
   public void setIgnoreMasked( boolean enable, ShortBuffer mask, int maskSize )
   {
      mMask = null;
      if( enable && mask != null )
      {
         // Only as many entries as both maskSize and the buffer give. Pixels past them are never
         // left out.
         mMask = new short[Math.min(maskSize, mask.capacity())];
         for( int i = 0; i < mMask.length; i++ )
            mMask[i] = mask.get(i);
      }
      resetVals();
   }

   //--------------------------------------------------------------------------------------------
   // Statistics of all the selections

   public double getMin()
   {
      return getStats(ALL_SELECTIONS)[1];
   }

   public double getMax()
   {
      return getStats(ALL_SELECTIONS)[2];
   }

   public double getTotal()
   {
      return getStats(ALL_SELECTIONS)[3];
   }

   public double getPixCount()
   {
      return getStats(ALL_SELECTIONS)[0];
   }

   public double getMean()
   {
      return getSelectionMean(ALL_SELECTIONS);
   }

   public double getStdDeviation()
   {
      return getStats(ALL_SELECTIONS)[4];
   }

   /** Counts of the values in from..to, in binCount equal bins (to is in the last one). */
   public double[] getHistogram( double from, double to, int binCount )
   {
      return getSelectionHistogram(ALL_SELECTIONS, from, to, binCount);
   }

   /**
    * The least value that at least the fraction frac of the values are not over.
    * @param precision  histogram bins of each step narrowing the value down
    */
   public double getFractile( double frac, int precision )
   {
      return getSelectionFractile(ALL_SELECTIONS, frac, precision);
   }

   public double getFractile( double frac )
   {
      return getFractile(frac, DEFAULT_PRECISION);
   }

   /**
    * Upper end of a range that leaves out single outlying values: the mean plus three standard
    * deviations of the values between the 0.5 % and 99.5 % fractiles, within min..max.
    */
   public double getSmartRange()
   {
      return getSmartRangeMax();
   }

   public double getSmartRangeMin()
   {
      double[] core = getSmartCore();
      // Clamped to the values there are; e.g. core mean 100 and deviation 10 give 70, unless the
      // least value is higher.
      return Math.max(getMin(), core[0] - 3 * core[1]);
   }

   public double getSmartRangeMax()
   {
      double[] core = getSmartCore();
      return Math.min(getMax(), core[0] + 3 * core[1]);
   }

   //--------------------------------------------------------------------------------------------
   // Statistics of one selection

   public double getSelectionMin( int index )
   {
      return getStats(index)[1];
   }

   public double getSelectionMax( int index )
   {
      return getStats(index)[2];
   }

   public double getSelectionTotal( int index )
   {
      return getStats(index)[3];
   }

   public double getSelectionPixCount( int index )
   {
      return getStats(index)[0];
   }

   public double getSelectionMean( int index )
   {
      double[] stats = getStats(index);
      // Mean 0 for an area with no pixels.
      return stats[0] > 0 ? stats[3] / stats[0] : 0;
   }

   public double getSelectionStdDeviation( int index )
   {
      return getStats(index)[4];
   }

   public double[] getSelectionHistogram( int index, double from, double to, int binCount )
   {
      // No bins for a binCount of 0 or less.
      double[] histogram = new double[Math.max(binCount, 0)];
      if( binCount <= 0 )
         return histogram;
      for( double v : getValues(index) )
      {
         if( v < from || v > to )
            continue;
         // E.g. from 0, to 10, 5 bins: 3 goes to bin 1, and 10 gives 5 and is put in bin 4. With
         // to equal to from, every counted value goes to bin 0.
         int bin = to > from ? (int) ((v - from) / (to - from) * binCount) : 0;
         histogram[Math.min(bin, binCount - 1)]++;
      }
      return histogram;
   }

   public double getSelectionFractile( int index, double frac, int precision )
   {
      double[] values = getValues(index);
      // At least 2 bins, so each round splits the range.
      int bins = Math.max(2, precision);
      // frac is clamped to 0..1. The target is a count; e.g. 0.5 of 1000 values is 500.
      double target = Math.max(0, Math.min(1, frac)) * values.length;
      double below = 0;
      // narrow the values down to those of the bin holding the target, until they are all equal
      while( values.length > 0 )
      {
         double lo = values[0], hi = values[0];
         for( double v : values )
         {
            lo = Math.min(lo, v);
            hi = Math.max(hi, v);
         }
         // When all the values left are equal, that value is the fractile.
         if( !(hi > lo) )
            return lo;
         double step = (hi - lo) / bins;
         int[] bin = new int[values.length];
         int[] counts = new int[bins];
         for( int k = 0; k < values.length; k++ )
         {
            // hi gives exactly bins and is put in the last bin, so that bin is never empty.
            bin[k] = Math.min(bins - 1, (int) ((values[k] - lo) / step));
            counts[bin[k]]++;
         }
         int i = 0;
         // Bins are passed while the count up to them stays under the target; empty bins are
         // always passed. E.g. counts {3,0,5,2}, target 4: bins 0 and 1 are passed, bin 2 is kept,
         // and below becomes 3.
         while( i < bins - 1 && (counts[i] == 0 || below + counts[i] < target) )
            below += counts[i++];
         double[] inBin = new double[counts[i]];
         int n = 0;
         for( int k = 0; k < values.length; k++ )
            if( bin[k] == i )
               inBin[n++] = values[k];
         // Each round keeps fewer values: lo is in bin 0 and hi in the last bin, so never both in
         // the kept one.
         values = inBin;
      }
      // Reached only when the area has no values.
      return 0;
   }

   //--------------------------------------------------------------------------------------------
   // Saving

   /**
    * Saves an area as an ASCII frame file through the host: SAVE_SELECTION the bounds of the
    * selections, SAVE_DISPLAYED the area the picture shows (the whole frame without a picture).
    * @return 0 if OK
    */
   public int save( String fileName, int area )
   {
      Rectangle rect = null;
      if( area == SAVE_DISPLAYED && mPicture != null )
         rect = mPicture.getZoomedRect();
      else if( area == SAVE_SELECTION )
         for( Rectangle r : mSelections )
            rect = rect == null ? new Rectangle(r) : rect.union(r);
      Rectangle frame = new Rectangle(0, 0, mWidth, mHeight);
      // No picture for SAVE_DISPLAYED, no selection, or an unknown area means the whole frame. The
      // area is clipped to the frame, and an empty one saves nothing.
      rect = rect == null ? frame : rect.intersection(frame);
      if( rect.isEmpty() )
         return -1;
      int[] frameID = new int[1];
      int rc = mFuncs.createFrame(frameID, rect.width, rect.height, DataTypes.TYPE_DOUBLE, mName);
      if( rc != 0 )
         return rc;
      ByteBufferRef buffer = new ByteBufferRef();
      rc = mFuncs.getLockedFrameBuff(frameID[0], buffer, new long[1], LOCK_TIMEOUT);
      if( rc == 0 )
      {
         // Copied row by row from the area's offset; e.g. area at (2,1), 3 wide, in a 10-wide
         // frame: dst 0..2 come from mData 12..14.
         DoubleBuffer dst = buffer.buffer.duplicate().order(ByteOrder.nativeOrder()).asDoubleBuffer();
         for( int y = 0; y < rect.height; y++ )
            for( int x = 0; x < rect.width; x++ )
               dst.put(y * rect.width + x, mData.get((rect.y + y) * mWidth + rect.x + x));
         mFuncs.unlockFrame(frameID[0]);
         rc = mFuncs.saveFrame(frameID[0], fileName, PixelmanFuncsInterface.FSAVE_ASCII | PixelmanFuncsInterface.FSAVE_DOUBLE);
      }
      // The new frame is closed whether locking or saving failed.
      mFuncs.closeFrame(frameID[0], null);
      return rc;
   }

   //--------------------------------------------------------------------------------------------
   // Internals

   private void setSize( int width, int height )
   {
      width = Math.max(width, 0);
      height = Math.max(height, 0);
      // Reallocated only when the byte size differs, so same-sized frames reuse the buffer; e.g.
      // 256 x 256 takes 524288 bytes.
      if( mRawData.capacity() != width * height * Double.BYTES )
      {
         mRawData = ByteBuffer.allocateDirect(width * height * Double.BYTES).order(ByteOrder.nativeOrder());
         mData = mRawData.asDoubleBuffer();
      }
      mWidth = width;
      mHeight = height;
   }

   /** Reads the values of a frame of a DataTypes type. */
   private int readValues( ByteBuffer src, int type )
   {
      // Bytes per value; a type outside these lists gives 0 and the read fails.
      int size = type == DataTypes.TYPE_DOUBLE || type >= DataTypes.TYPE_I64 && type <= DataTypes.TYPE_U64 ? 8
            : type == DataTypes.TYPE_I32 || type == DataTypes.TYPE_U32 || type == DataTypes.TYPE_FLOAT ? 4
            : type == DataTypes.TYPE_I16 || type == DataTypes.TYPE_U16 ? 2
            : type >= DataTypes.TYPE_BOOL && type <= DataTypes.TYPE_BYTE ? 1 : 0;
      if( size == 0 )
         return -1;
      // Reads no more than both buffers hold; the pixels past the source's end are set to 0 below.
      int n = Math.min(mData.capacity(), src.capacity() / size);
      for( int i = 0; i < n; i++ )
      {
         int at = i * size;
         double v;
         switch( type )
         {
            case DataTypes.TYPE_CHAR: v = src.get(at); break;
            case DataTypes.TYPE_I16: v = src.getShort(at); break;
            case DataTypes.TYPE_U16: v = src.getShort(at) & 0xFFFF; break;
            case DataTypes.TYPE_I32: v = src.getInt(at); break;
            // Widened through long so unsigned values stay non-negative; e.g. all bits set reads
            // as 4294967295.
            case DataTypes.TYPE_U32: v = src.getInt(at) & 0xFFFFFFFFL; break;
            case DataTypes.TYPE_I64:
            case DataTypes.TYPE_U64: v = src.getLong(at); break;
            case DataTypes.TYPE_FLOAT: v = src.getFloat(at); break;
            case DataTypes.TYPE_DOUBLE: v = src.getDouble(at); break;
            // The other 1-byte types are read as unsigned, 0..255.
            default: v = src.get(at) & 0xFF; break;
         }
         mData.put(i, v);
      }
      for( int i = n; i < mData.capacity(); i++ )
         mData.put(i, 0);
      return 0;
   }

   /** The values counted in an area: a selection, ALL_SELECTIONS, or the whole frame. */
   private double[] getValues( int area )
   {
      List<Rectangle> rects = new ArrayList<Rectangle>();
      if( area == ALL_SELECTIONS )
         rects.addAll(mSelections);
      else if( area >= 0 && area < mSelections.size() )
         rects.add(mSelections.get(area));
      Rectangle frame = new Rectangle(0, 0, mWidth, mHeight);
      if( rects.isEmpty() )
         rects.add(frame);
      // With several rectangles, a pixel in an overlap is counted once. One rectangle needs no
      // marks.
      boolean[] taken = rects.size() > 1 ? new boolean[mWidth * mHeight] : null;
      double[] values = new double[mWidth * mHeight];
      int n = 0;
      for( Rectangle rect : rects )
      {
         // Rectangles are clipped to the frame, so selections reaching outside it count only their
         // inside part.
         Rectangle r = rect.intersection(frame);
         for( int y = r.y; y < r.y + r.height; y++ )
            for( int x = r.x; x < r.x + r.width; x++ )
            {
               int i = y * mWidth + x;
               if( taken != null && taken[i] )
                  continue;
               if( taken != null )
                  taken[i] = true;
               // Only pixels within the copied mask can be left out.
               if( mMask != null && i < mMask.length && mMask[i] == 0 )
                  continue;
               values[n++] = mData.get(i);
            }
      }
      return Arrays.copyOf(values, n);
   }

   /** {count, min, max, total, std deviation} of an area, all 0 for no pixels. */
   private double[] getStats( int area )
   {
      // Worked out and cached under the map's lock, which resetVals also takes.
      synchronized( mStats )
      {
         double[] stats = mStats.get(area);
         if( stats != null )
            return stats;
         stats = new double[5];
         double[] values = getValues(area);
         if( values.length > 0 )
         {
            stats[0] = values.length;
            stats[1] = values[0];
            stats[2] = values[0];
            for( double v : values )
            {
               stats[1] = Math.min(stats[1], v);
               stats[2] = Math.max(stats[2], v);
               stats[3] += v;
            }
            double mean = stats[3] / values.length, squares = 0;
            for( double v : values )
               squares += (v - mean) * (v - mean);
            // Divided by the count; e.g. values 2 and 4 give mean 3 and deviation 1.
            stats[4] = Math.sqrt(squares / values.length);
         }
         mStats.put(area, stats);
         return stats;
      }
   }

   /** {mean, std deviation} of the values between the 0.5 % and 99.5 % fractiles. */
   private double[] getSmartCore()
   {
      // The fractiles of all the selections bound the core.
      double lo = getFractile(0.005), hi = getFractile(0.995);
      double sum = 0, squares = 0;
      int n = 0;
      for( double v : getValues(ALL_SELECTIONS) )
         if( v >= lo && v <= hi )
         {
            sum += v;
            squares += v * v;
            n++;
         }
      if( n == 0 )
         return new double[] {0, 0};
      double mean = sum / n;
      // max(0, ...) keeps rounding from giving sqrt a negative; e.g. values 1 and 3 give mean 2,
      // deviation 1.
      return new double[] {mean, Math.sqrt(Math.max(0, squares / n - mean * mean))};
   }
}
