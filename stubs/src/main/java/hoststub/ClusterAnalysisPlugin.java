package hoststub;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.DoubleBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.jplugininterface.structs.DataTypes;
import cz.renvelin.jplugininterface.structs.ExtFunctionInfo;
import cz.renvelin.jplugininterface.structs.ExtParamInfo;
import cz.renvelin.jplugininterface.structs.MpxErrors;
import cz.renvelin.pixelman.shared.Settings;
import cz.renvelin.pixelman.shared.buffersutils.AbstractParameter;
import cz.renvelin.pixelman.shared.buffersutils.CBuffer;
import cz.renvelin.pixelman.shared.buffersutils.DOUBLE;
import cz.renvelin.pixelman.shared.buffersutils.I32;
import cz.renvelin.pixelman.shared.buffersutils.Parameters;
import cz.renvelin.pixelman.shared.buffersutils.STRING;
import cz.renvelin.pixelman.shared.buffersutils.U32;
import cz.renvelin.pixelman.shared.buffersutils.U64;

/**
 * Part of the host stand-in (stubs/): stands in for the host's native plugin "clusteranalysis".
 * An analysis object finds the clusters of a frame, the groups of hit pixels that touch (by a side
 * or a corner; a pixel is hit when its value lies from the first to the second fraction value of
 * the criteria), and sorts each into one class by the criteria, tried in this order:
 * <ol>
 * <li>dot: at most dotPixCount pixels;</li>
 * <li>small blob: fits in a square of smallBlobXY pixels;</li>
 * <li>heavy blob: at least hbInnerCount inner pixels (whose four side neighbours are in the
 * cluster), inner pixels / size at least hbInnerRatio, and round: its circle (pi r^2, r the
 * largest distance of a pixel from the centre) at most hbDensity times its size;</li>
 * <li>heavy track: at least htInnerCount inner pixels and inner pixels / size at least
 * htInnerRatio;</li>
 * <li>straight track: at least stMinLength pixels long along its axis and the pixels at most one
 * pixel from the axis (inline pixels) / size at least stInlineRatio;</li>
 * <li>curly track: the rest.</li>
 * </ol>
 * Function items, their buffers packed with Parameters as the callers pack them:
 * <ul>
 * <li>Create: out U32 id of a new object. Delete: in U32 id. DeleteAll: deletes every object.</li>
 * <li>SetCriteria: in U32 id, I32 dotPixCount, smallBlobXY, hbInnerCount, htInnerCount,
 * stMinLength, DOUBLE hbDensity, hbInnerRatio, htInnerRatio, stInlineRatio, the two fraction
 * values. ReadIni: in U32 id, STRING ini file, STRING section: the same criteria under the keys
 * DotPixCount, SBXY, HBIPC, HTIPC, STMIC, HBRD, HBIBR, HTIBR, STIR (unlisted keys are kept).</li>
 * <li>Analyze: in U32 id, U32 frame id.</li>
 * <li>GetClusterCount: in U32 id, out U32 count. GetClusterCounts: in U32 id, out 7 U32: all,
 * dots, small blobs, curly tracks, heavy blobs, heavy tracks, straight tracks.</li>
 * <li>GetClusterInfo: in I32 id, I32 index; out I32 class (1..6 in the order above), size, left
 * column, top row, rows, columns, volume (rounded); DOUBLE centre of mass row and column
 * (weighted by the values), RMS radius, largest radius, weighted RMS radius, kurtosis of the
 * distances from the centre; I32 count of blobs (groups of touching inner pixels), inner pixels,
 * inline pixels.</li>
 * <li>GetSizeSpectra, GetVolumeSpectra: in U32 id, U32 bins, 7 U64 numbers of CBuffers of bins
 * I32 each, in the order of GetClusterCounts: bin i counts the clusters of size (rounded volume)
 * i; larger ones are not counted.</li>
 * </ul>
 * Each returns 0, or MPXERR_INVALID_PARVAL for an unknown object, frame or buffer.
 */
public class ClusterAnalysisPlugin
{
   public static final String PLUGIN_NAME = "clusteranalysis";
   /** Classes of GetClusterInfo; 0 stands for all in the counts and spectra. */
   static final int DOT = 1, SMALL_BLOB = 2, CURLY_TRACK = 3, HEAVY_BLOB = 4, HEAVY_TRACK = 5, STRAIGHT_TRACK = 6;

   private final PixelmanFuncsInterface mFuncs;
   private final Map<Long, Analysis> mObjects = new HashMap<Long, Analysis>();
   private long mNextID = 1;

   /** One cluster of a frame. */
   static class Cluster
   {
      int mType;
      int mSize;
      int mLeft, mTop, mRows, mColumns;
      double mVolume;
      double mRow, mColumn;
      double mRmsRadius, mMaxRadius, mWeightedRmsRadius, mKurtosis;
      int mBlobs, mInner, mInline;
   }

   /** An analysis object: its criteria and the clusters of the last frame analyzed. */
   static class Analysis
   {
      int mDotPixCount = 2, mSmallBlobXY = 2, mHbInnerCount = 2, mHtInnerCount = 7, mStMinLength = 20;
      double mHbDensity = 1.2, mHbInnerRatio = 0.5, mHtInnerRatio = 0.2, mStInlineRatio = 0.9;
      double mHitFrom = 1.0, mHitTo = 1e300;
      List<Cluster> mClusters = new ArrayList<Cluster>();
   }

   private ClusterAnalysisPlugin( PixelmanFuncsInterface funcs )
   {
      mFuncs = funcs;
   }

   /**
    * Registers the function items of "clusteranalysis" with the host.
    */
   public static void register( PixelmanFuncsInterface funcs )
   {
      ClusterAnalysisPlugin plugin = new ClusterAnalysisPlugin(funcs);
      String[] names = {"Create", "Delete", "DeleteAll", "ReadIni", "SetCriteria", "Analyze", "GetClusterCount",
         "GetClusterCounts", "GetClusterInfo", "GetSizeSpectra", "GetVolumeSpectra"};
      for( String name : names )
         funcs.addFuncItem(new ExtFunctionInfo(( userData, in, out ) -> plugin.call(name, in, out), 0, 0,
            new ExtParamInfo[0], new ExtParamInfo[0], PLUGIN_NAME, name, "Cluster analysis: " + name, 0, 0, 0));
   }

   private synchronized int call( String func, long in, long out )
   {
      if( func.equals("Create") )
      {
         mObjects.put(mNextID, new Analysis());
         return write(out, new U32(mNextID++));
      }
      if( func.equals("DeleteAll") )
      {
         mObjects.clear();
         return 0;
      }
      AbstractParameter[] params = inParams(func);
      read(in, params);
      Analysis a = mObjects.get(func.equals("GetClusterInfo") ? params[0].getI32() : params[0].getU32());
      if( a == null )
         return MpxErrors.MPXERR_INVALID_PARVAL;
      switch( func )
      {
         case "Delete":
            mObjects.remove(params[0].getU32());
            return 0;
         case "ReadIni":
            return readIni(a, params[1].getSTRING(), params[2].getSTRING());
         case "SetCriteria":
            a.mDotPixCount = params[1].getI32();
            a.mSmallBlobXY = params[2].getI32();
            a.mHbInnerCount = params[3].getI32();
            a.mHtInnerCount = params[4].getI32();
            a.mStMinLength = params[5].getI32();
            a.mHbDensity = params[6].getDOUBLE();
            a.mHbInnerRatio = params[7].getDOUBLE();
            a.mHtInnerRatio = params[8].getDOUBLE();
            a.mStInlineRatio = params[9].getDOUBLE();
            a.mHitFrom = params[10].getDOUBLE();
            a.mHitTo = params[11].getDOUBLE();
            return 0;
         case "Analyze":
            return analyze(a, (int)params[1].getU32());
         case "GetClusterCount":
            return write(out, new U32(a.mClusters.size()));
         case "GetClusterCounts":
         {
            int[] counts = new int[7];
            for( Cluster c : a.mClusters )
            {
               counts[0]++;
               counts[c.mType]++;
            }
            AbstractParameter[] outParams = new AbstractParameter[7];
            for( int i = 0; i < 7; ++i )
               outParams[i] = new U32(counts[i]);
            return write(out, outParams);
         }
         case "GetClusterInfo":
         {
            int index = params[1].getI32();
            if( index < 0 || index >= a.mClusters.size() )
               return MpxErrors.MPXERR_INVALID_PARVAL;
            Cluster c = a.mClusters.get(index);
            return write(out, new I32(c.mType), new I32(c.mSize), new I32(c.mLeft), new I32(c.mTop), new I32(c.mRows),
               new I32(c.mColumns), new I32((int)Math.round(c.mVolume)), new DOUBLE(c.mRow), new DOUBLE(c.mColumn),
               new DOUBLE(c.mRmsRadius), new DOUBLE(c.mMaxRadius), new DOUBLE(c.mWeightedRmsRadius),
               new DOUBLE(c.mKurtosis), new I32(c.mBlobs), new I32(c.mInner), new I32(c.mInline));
         }
         default:
            return spectra(a, func.equals("GetSizeSpectra"), params);
      }
   }

   /** The input parameters of a function item. */
   private static AbstractParameter[] inParams( String func )
   {
      switch( func )
      {
         case "ReadIni":
            return new AbstractParameter[] {new U32(), new STRING(), new STRING()};
         case "SetCriteria":
            return new AbstractParameter[] {new U32(), new I32(), new I32(), new I32(), new I32(), new I32(),
               new DOUBLE(), new DOUBLE(), new DOUBLE(), new DOUBLE(), new DOUBLE(1.0), new DOUBLE(1e300)};
         case "Analyze":
            return new AbstractParameter[] {new U32(), new U32()};
         case "GetClusterInfo":
            return new AbstractParameter[] {new I32(), new I32()};
         case "GetSizeSpectra":
         case "GetVolumeSpectra":
            return new AbstractParameter[] {new U32(), new U32(), new U64(), new U64(), new U64(), new U64(), new U64(),
               new U64(), new U64()};
         default:
            return new AbstractParameter[] {new U32()};
      }
   }

   private void read( long in, AbstractParameter[] params )
   {
      new Parameters(in, mFuncs, params);
   }

   private int write( long out, AbstractParameter... params )
   {
      if( out != 0 )
         new Parameters(0, mFuncs, params).setDataToPointer(out);
      return 0;
   }

   private static int readIni( Analysis a, String file, String section )
   {
      if( !new File(file).isFile() )
         return MpxErrors.MPXERR_FILE_OPENREAD;
      Settings ini = new Settings(file);
      a.mDotPixCount = ini.getIntegerValue(section, "DotPixCount", a.mDotPixCount);
      a.mSmallBlobXY = ini.getIntegerValue(section, "SBXY", a.mSmallBlobXY);
      a.mHbInnerCount = ini.getIntegerValue(section, "HBIPC", a.mHbInnerCount);
      a.mHtInnerCount = ini.getIntegerValue(section, "HTIPC", a.mHtInnerCount);
      a.mStMinLength = ini.getIntegerValue(section, "STMIC", a.mStMinLength);
      a.mHbDensity = ini.getDoubleValue(section, "HBRD", a.mHbDensity);
      a.mHbInnerRatio = ini.getDoubleValue(section, "HBIBR", a.mHbInnerRatio);
      a.mHtInnerRatio = ini.getDoubleValue(section, "HTIBR", a.mHtInnerRatio);
      a.mStInlineRatio = ini.getDoubleValue(section, "STIR", a.mStInlineRatio);
      return 0;
   }

   /** Finds and sorts the clusters of the frame. */
   private int analyze( Analysis a, int frameID )
   {
      long[] width = new long[1], height = new long[1];
      if( mFuncs.getFrameSize(frameID, width, height) != 0 )
         return MpxErrors.MPXERR_INVALID_PARVAL;
      int w = (int)width[0], h = (int)height[0];
      DoubleBuffer data = ByteBuffer.allocateDirect(8 * w * h).order(ByteOrder.nativeOrder()).asDoubleBuffer();
      if( mFuncs.getFrameData(frameID, data, new long[] {8L * w * h}, DataTypes.TYPE_DOUBLE) != 0 )
         return MpxErrors.MPXERR_INVALID_PARVAL;
      boolean[] hit = new boolean[w * h];
      for( int i = 0; i < w * h; ++i )
         hit[i] = data.get(i) >= a.mHitFrom && data.get(i) <= a.mHitTo;
      a.mClusters = new ArrayList<Cluster>();
      boolean[] seen = new boolean[w * h];
      for( int start = 0; start < w * h; ++start )
      {
         if( !hit[start] || seen[start] )
            continue;
         List<Integer> pixels = new ArrayList<Integer>();
         seen[start] = true;
         pixels.add(start);
         for( int k = 0; k < pixels.size(); ++k )
         {
            int p = pixels.get(k), x = p % w, y = p / w;
            for( int dy = -1; dy <= 1; ++dy )
               for( int dx = -1; dx <= 1; ++dx )
               {
                  int nx = x + dx, ny = y + dy, n = ny * w + nx;
                  if( nx >= 0 && nx < w && ny >= 0 && ny < h && hit[n] && !seen[n] )
                  {
                     seen[n] = true;
                     pixels.add(n);
                  }
               }
         }
         a.mClusters.add(describe(a, pixels, data, w));
      }
      return 0;
   }

   /** Shape values and class of the cluster of these pixels. */
   private static Cluster describe( Analysis a, List<Integer> pixels, DoubleBuffer data, int w )
   {
      Cluster c = new Cluster();
      c.mSize = pixels.size();
      Set<Integer> in = new HashSet<Integer>(pixels);
      int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = 0, bottom = 0;
      double sx = 0, sy = 0, wx = 0, wy = 0;
      for( int p : pixels )
      {
         int x = p % w, y = p / w;
         left = Math.min(left, x);
         right = Math.max(right, x);
         top = Math.min(top, y);
         bottom = Math.max(bottom, y);
         sx += x;
         sy += y;
         c.mVolume += data.get(p);
         wx += x * data.get(p);
         wy += y * data.get(p);
      }
      c.mLeft = left;
      c.mTop = top;
      c.mColumns = right - left + 1;
      c.mRows = bottom - top + 1;
      double cx = sx / c.mSize, cy = sy / c.mSize;
      c.mColumn = c.mVolume != 0 ? wx / c.mVolume : cx;
      c.mRow = c.mVolume != 0 ? wy / c.mVolume : cy;
      // Axis: the main direction of the pixels around their centre.
      double xx = 0, yy = 0, xy = 0;
      for( int p : pixels )
      {
         double dx = p % w - cx, dy = p / w - cy;
         xx += dx * dx;
         yy += dy * dy;
         xy += dx * dy;
      }
      double angle = 0.5 * Math.atan2(2 * xy, xx - yy), ax = Math.cos(angle), ay = Math.sin(angle);
      double m2 = 0, m4 = 0, wm2 = 0, minAlong = 0, maxAlong = 0;
      List<Integer> inner = new ArrayList<Integer>();
      for( int p : pixels )
      {
         double dx = p % w - cx, dy = p / w - cy, d2 = dx * dx + dy * dy;
         m2 += d2;
         m4 += d2 * d2;
         wm2 += d2 * data.get(p);
         c.mMaxRadius = Math.max(c.mMaxRadius, Math.sqrt(d2));
         double along = dx * ax + dy * ay;
         minAlong = Math.min(minAlong, along);
         maxAlong = Math.max(maxAlong, along);
         if( Math.abs(dy * ax - dx * ay) <= 1.0 )
            c.mInline++;
         if( p % w > 0 && p % w < w - 1 && in.contains(p - 1) && in.contains(p + 1) && in.contains(p - w)
            && in.contains(p + w) )
            inner.add(p);
      }
      c.mInner = inner.size();
      c.mRmsRadius = Math.sqrt(m2 / c.mSize);
      c.mWeightedRmsRadius = c.mVolume != 0 ? Math.sqrt(Math.abs(wm2 / c.mVolume)) : c.mRmsRadius;
      c.mKurtosis = m2 > 0 ? m4 * c.mSize / (m2 * m2) : 0;
      c.mBlobs = groups(inner, w);
      double circle = Math.PI * c.mMaxRadius * c.mMaxRadius / c.mSize;
      double innerRatio = c.mInner / (double)c.mSize;
      if( c.mSize <= a.mDotPixCount )
         c.mType = DOT;
      else if( c.mColumns <= a.mSmallBlobXY && c.mRows <= a.mSmallBlobXY )
         c.mType = SMALL_BLOB;
      else if( c.mInner >= a.mHbInnerCount && innerRatio >= a.mHbInnerRatio && circle <= a.mHbDensity )
         c.mType = HEAVY_BLOB;
      else if( c.mInner >= a.mHtInnerCount && innerRatio >= a.mHtInnerRatio )
         c.mType = HEAVY_TRACK;
      else if( maxAlong - minAlong + 1 >= a.mStMinLength && c.mInline >= a.mStInlineRatio * c.mSize )
         c.mType = STRAIGHT_TRACK;
      else
         c.mType = CURLY_TRACK;
      return c;
   }

   /** Count of groups of pixels touching by a side or a corner. */
   private static int groups( List<Integer> pixels, int w )
   {
      Set<Integer> left = new HashSet<Integer>(pixels);
      int count = 0;
      while( !left.isEmpty() )
      {
         count++;
         List<Integer> group = new ArrayList<Integer>();
         group.add(left.iterator().next());
         left.remove(group.get(0));
         for( int k = 0; k < group.size(); ++k )
            for( int dy = -1; dy <= 1; ++dy )
               for( int dx = -1; dx <= 1; ++dx )
               {
                  int p = group.get(k), x = p % w + dx, n = p + dy * w + dx;
                  if( x >= 0 && x < w && left.remove(n) )
                     group.add(n);
               }
      }
      return count;
   }

   /** Writes the size or volume spectra into the CBuffers the parameters name. */
   private static int spectra( Analysis a, boolean sizes, AbstractParameter[] params )
   {
      int bins = (int)params[1].getU32();
      IntBuffer[] out = new IntBuffer[7];
      for( int i = 0; i < 7; ++i )
      {
         ByteBuffer b = CBuffer.getBuffer((Long)params[2 + i].getValue());
         if( b == null || b.capacity() < 4 * bins )
            return MpxErrors.MPXERR_INVALID_PARVAL;
         out[i] = b.duplicate().order(ByteOrder.nativeOrder()).asIntBuffer();
         for( int k = 0; k < bins; ++k )
            out[i].put(k, 0);
      }
      for( Cluster c : a.mClusters )
      {
         long bin = sizes ? c.mSize : Math.round(c.mVolume);
         if( bin < 0 || bin >= bins )
            continue;
         out[0].put((int)bin, out[0].get((int)bin) + 1);
         out[c.mType].put((int)bin, out[c.mType].get((int)bin) + 1);
      }
      return 0;
   }
}
