package cz.renvelin.pixelman.shared.buffersutils;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

/**
 * A buffer handed to a function item by number inside a parameter block (as a U64), for the
 * item to fill, e.g. a spectrum. The item finds the buffer with getBuffer(number). Numbers start
 * at 2^32, clear of the host's own buffer numbers. A buffer is known while its CBuffer lives.
 */
public class CBuffer
{
   private static final Map<Long, WeakReference<ByteBuffer>> mBuffers = new HashMap<Long, WeakReference<ByteBuffer>>();
   /**
    * The pre-increment makes 2^32 + 1 the first number handed out.
    */
   private static long mLastNumber = 1L << 32;

   private final ByteBuffer mBuffer;
   private final long mNumber;

   /** A zeroed direct buffer of size bytes in native order. */
   public CBuffer( int size )
   {
      mBuffer = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
      synchronized (mBuffers)
      {
         // Drops the entries whose buffer was collected, so dead numbers do not pile up in the
         // map.
         mBuffers.values().removeIf(ref -> ref.get() == null);
         // Runs under the lock, so two constructors never get the same number.
         mNumber = ++mLastNumber;
         mBuffers.put(mNumber, new WeakReference<ByteBuffer>(mBuffer));
      }
   }

   public ByteBuffer getBuffer()
   {
      return mBuffer;
   }

   /** The number that stands for this buffer. */
   public long getPointer()
   {
      return mNumber;
   }

   /** The buffer of a living CBuffer with this number, or null. */
   public static ByteBuffer getBuffer( long number )
   {
      synchronized (mBuffers)
      {
         WeakReference<ByteBuffer> ref = mBuffers.get(number);
         // Gives null both for an unknown number and for a number whose buffer was collected.
         return ref == null ? null : ref.get();
      }
   }
}
