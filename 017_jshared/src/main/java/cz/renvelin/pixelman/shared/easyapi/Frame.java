package cz.renvelin.pixelman.shared.easyapi;

import java.nio.DoubleBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.jplugininterface.structs.DevInfo;
import cz.renvelin.pixelman.shared.SharedFuncs;
import cz.renvelin.pixelman.shared.SharedFuncsNative;
import cz.renvelin.pixelman.shared.mpxutils.LockedFrameBuffInfo;

/**
 * A frame of the host by its ID. Its data is reached between lock and unlock (getDouble,
 * putDouble, the typed buffers); getDataCopy and addToFrame lock it themselves when needed.
 */
public class Frame
{
   private final PixelmanFuncsInterface mFuncs;
   private final int mFrameID;
   private final int mType;
   private final int mWidth;
   private final int mHeight;
   private LockedFrameBuffInfo mLocked;

   /**
    * Type and size are read once here and kept for the life of this object.
    */
   private Frame( PixelmanFuncsInterface funcs, int frameID )
   {
      mFuncs = funcs;
      mFrameID = frameID;
      int[] type = new int[1];
      long[] width = new long[1];
      long[] height = new long[1];
      funcs.getFrameType(frameID, type);
      funcs.getFrameSize(frameID, width, height);
      mType = type[0];
      // The host reports sizes as long values; they are narrowed to int for buffer indexing.
      mWidth = (int) width[0];
      mHeight = (int) height[0];
   }

   public static Frame loadFromID( int frameID )
   {
      return new Frame(SharedFuncs.getPixelmanFuncs(), frameID);
   }

   /** The frame, locked when lock. */
   public static Frame loadFromID( int frameID, boolean lock )
   {
      Frame frame = loadFromID(frameID);
      if (lock)
         frame.lock();
      return frame;
   }

   /**
    * A new frame of the device's matrix size, of type (a DataTypes type, | FCREATE_ZERO for zeroed
    * data); null when the host can't make it.
    */
   public static Frame createFrame( String name, int devID, int type, String creator )
   {
      PixelmanFuncsInterface funcs = SharedFuncs.getPixelmanFuncs();
      DevInfo info = new DevInfo();
      int[] id = new int[1];
      // The height is derived: 65536 pixels with a row length of 256 give 256 rows. The frame is
      // only created when the device info was read.
      if (funcs.mpxCtrlGetDevInfo(devID, info) != 0
         || funcs.createFrame(id, info.rowLen, info.pixCount / info.rowLen, type, name) != 0)
         return null;
      // The creator name is set only on a frame the host did create.
      funcs.setFrameCreatorName(id[0], creator);
      return new Frame(funcs, id[0]);
   }

   public int getFrameID()
   {
      return mFrameID;
   }

   /** The frame's DataTypes type. */
   public int getType()
   {
      return mType;
   }

   public int getWidth()
   {
      return mWidth;
   }

   public int getHeight()
   {
      return mHeight;
   }

   /** Locks the data; false when the host refuses. */
   public boolean lock()
   {
      // A second lock keeps the existing lock instead of taking another.
      if (mLocked == null)
      {
         mLocked = new LockedFrameBuffInfo(mFuncs, mFrameID);
         // A lock with no buffer counts as refused, and mLocked stays null so a later lock tries
         // again.
         if (mLocked.getBuffer() == null)
            mLocked = null;
      }
      return mLocked != null;
   }

   public void unlock()
   {
      if (mLocked != null)
         mLocked.unLock();
      // Calling unlock with nothing locked does nothing.
      mLocked = null;
   }

   /** Unlocks and closes the frame. */
   public void close()
   {
      // The lock is released before the host closes the frame.
      unlock();
      mFuncs.closeFrame(mFrameID, new long[1]);
   }

   /** The locked data as 16-bit values. */
   public ShortBuffer getShortBuffer()
   {
      // These buffer getters are valid only between lock and unlock. Without a lock, mLocked is
      // null.
      return mLocked.getBuffer().asShortBuffer();
   }

   /** The locked data as 32-bit values. */
   public IntBuffer getIntBuffer()
   {
      return mLocked.getBuffer().asIntBuffer();
   }

   public DoubleBuffer getDoubleBuffer()
   {
      return mLocked.getBuffer().asDoubleBuffer();
   }

   /** Value index of the locked data, whatever the frame's type. */
   public double getDouble( int index )
   {
      // The index counts values, not bytes. The value is read according to mType.
      return SharedFuncsNative.getValue(mLocked.getBuffer(), mType, index);
   }

   public void putDouble( int index, double value )
   {
      SharedFuncsNative.putValue(mLocked.getBuffer(), mType, index, value);
   }

   /** A copy of all values as doubles. */
   public DoubleBuffer getDataCopy()
   {
      // Only a lock taken here is released at the end, so a caller's own lock survives.
      boolean wasLocked = mLocked != null;
      if (!lock())
         return null;
      // There is one double per item of the frame: a 256 x 256 frame gives 65536 doubles.
      DoubleBuffer copy = DoubleBuffer.allocate(mLocked.getItemCount());
      for (int i = 0; i < copy.capacity(); i++)
         copy.put(i, getDouble(i));
      if (!wasLocked)
         unlock();
      return copy;
   }

   /** Adds the data of another frame of the same size to this one. */
   public int addToFrame( int frameID )
   {
      boolean wasLocked = mLocked != null;
      if (!lock())
         return -1;
      // The other frame is locked for the addition and is unlocked again whether or not the sizes
      // match.
      LockedFrameBuffInfo other = new LockedFrameBuffInfo(mFuncs, frameID);
      int rc = -1;
      // The result is -1 when the other frame can't be locked or has another item count. Otherwise
      // it is the native result.
      if (other.getBuffer() != null && other.getItemCount() == mLocked.getItemCount())
         rc = SharedFuncsNative.addToMatrix(mLocked.getBuffer(), mType, other.getBuffer(), other.getType(), mLocked.getItemCount());
      other.unLock();
      if (!wasLocked)
         unlock();
      return rc;
   }

   /** Saves the frame to a file, binary or as text. */
   public int saveToFile( String fileName, boolean binary )
   {
      return mFuncs.saveFrame(mFrameID, fileName, binary ? PixelmanFuncsInterface.FSAVE_BINARY : PixelmanFuncsInterface.FSAVE_ASCII);
   }
}
