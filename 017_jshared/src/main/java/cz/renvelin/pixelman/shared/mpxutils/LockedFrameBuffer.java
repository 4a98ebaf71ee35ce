package cz.renvelin.pixelman.shared.mpxutils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.jplugininterface.structs.ByteBufferRef;

/**
 * Locks a frame's data and gives its buffer (native byte order) until unLock. A frame that
 * can't be locked gives a null buffer and size 0.
 */
public class LockedFrameBuffer
{
   protected final PixelmanFuncsInterface mFuncs;
   protected final int mFrameID;
   private ByteBuffer mBuffer;
   private long mSize;

   public LockedFrameBuffer( PixelmanFuncsInterface funcs, int frameID )
   {
      mFuncs = funcs;
      mFrameID = frameID;
      ByteBufferRef ref = new ByteBufferRef();
      long[] size = new long[1];
      if (funcs.getLockedFrameBuff(frameID, ref, size, 0) == 0 && ref.buffer != null)
      {
         // duplicate() shares the frame's data but has its own order and position, so setting
         // native order doesn't touch the host's buffer object.
         mBuffer = ref.buffer.duplicate().order(ByteOrder.nativeOrder());
         // When the host reports size 0, the buffer's capacity is used instead.
         mSize = size[0] > 0 ? size[0] : mBuffer.capacity();
      }
   }

   /** The frame's data, or null when it isn't locked. */
   public ByteBuffer getBuffer()
   {
      return mBuffer;
   }

   /** Byte size of the data. */
   public long getSize()
   {
      return mSize;
   }

   public void unLock()
   {
      // Only a locked frame is unlocked, and only once; mSize keeps its value after unlocking.
      if (mBuffer == null)
         return;
      mFuncs.unlockFrame(mFrameID);
      mBuffer = null;
   }
}
