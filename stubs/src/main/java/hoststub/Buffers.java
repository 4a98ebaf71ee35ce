package hoststub;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.LongBuffer;
import java.nio.ShortBuffer;

import cz.renvelin.jplugininterface.structs.DataTypes;

/**
 * Part of the host stand-in (stubs/): byte-level helpers for the buffers the plugins hand over.
 * All binary data is in native byte order; positions and limits of the callers' buffers are
 * never moved.
 */
final class Buffers
{
   private Buffers()
   {
   }

   static ByteBuffer allocate( int bytes )
   {
      return ByteBuffer.allocateDirect(Math.max(bytes, 0)).order(ByteOrder.nativeOrder());
   }

   /**
    * A native-order view of the bytes from element 0 to the capacity.
    */
   static ByteBuffer nativeView( ByteBuffer bytes )
   {
      ByteBuffer view = bytes.duplicate().order(ByteOrder.nativeOrder());
      view.clear();
      return view;
   }

   static int elementSize( Buffer b )
   {
      if( b instanceof ShortBuffer )
         return 2;
      if( b instanceof IntBuffer || b instanceof FloatBuffer )
         return 4;
      if( b instanceof LongBuffer || b instanceof DoubleBuffer )
         return 8;
      return 1;
   }

   /**
    * Bytes of a buffer's whole capacity from element 0, native order.
    */
   static ByteBuffer bytesOf( Buffer b )
   {
      if( b instanceof ByteBuffer )
         return nativeView((ByteBuffer)b);
      ByteBuffer out = allocate(b.capacity() * elementSize(b));
      put(view(out, b), b, b.capacity());
      return out;
   }

   /**
    * The bytes viewed as a buffer of the same kind as like, from byte 0.
    */
   static Buffer view( ByteBuffer bytes, Buffer like )
   {
      ByteBuffer b = nativeView(bytes);
      if( like instanceof ShortBuffer )
         return b.asShortBuffer();
      if( like instanceof IntBuffer )
         return b.asIntBuffer();
      if( like instanceof LongBuffer )
         return b.asLongBuffer();
      if( like instanceof FloatBuffer )
         return b.asFloatBuffer();
      if( like instanceof DoubleBuffer )
         return b.asDoubleBuffer();
      return b;
   }

   /**
    * Copies count elements of dst's kind from element 0 of src to element 0 of dst; src of
    * another kind is read through its bytes. Returns the count copied (bounded by both
    * capacities).
    */
   static int copy( Buffer src, Buffer dst, int count )
   {
      Buffer s = sameKind(src, dst) && !(src instanceof ByteBuffer) ? src : view(bytesOf(src), dst);
      int n = Math.max(0, Math.min(count, Math.min(s.capacity(), dst.capacity())));
      put(dst, s, n);
      return n;
   }

   private static boolean sameKind( Buffer a, Buffer b )
   {
      return elementSize(a) == elementSize(b) && (a instanceof FloatBuffer) == (b instanceof FloatBuffer)
         && (a instanceof DoubleBuffer) == (b instanceof DoubleBuffer);
   }

   private static void put( Buffer dst, Buffer src, int n )
   {
      Buffer d = dst.duplicate().clear();
      Buffer s = src.duplicate().clear().limit(n);
      if( d instanceof ByteBuffer )
         ((ByteBuffer)d).put((ByteBuffer)s);
      else if( d instanceof ShortBuffer )
         ((ShortBuffer)d).put((ShortBuffer)s);
      else if( d instanceof IntBuffer )
         ((IntBuffer)d).put((IntBuffer)s);
      else if( d instanceof LongBuffer )
         ((LongBuffer)d).put((LongBuffer)s);
      else if( d instanceof FloatBuffer )
         ((FloatBuffer)d).put((FloatBuffer)s);
      else if( d instanceof DoubleBuffer )
         ((DoubleBuffer)d).put((DoubleBuffer)s);
   }

   /**
    * The first byteCount bytes of a buffer (fewer when it is smaller).
    */
   static byte[] toArray( Buffer b, long byteCount )
   {
      ByteBuffer bytes = bytesOf(b);
      byte[] out = new byte[(int)Math.max(0, Math.min(byteCount, bytes.capacity()))];
      bytes.get(out);
      return out;
   }

   /**
    * Writes the bytes into dst from element 0, as far as they fit.
    */
   static void fromArray( byte[] bytes, Buffer dst )
   {
      copy(ByteBuffer.wrap(bytes), dst, bytes.length / elementSize(dst));
   }

   /**
    * Value i of a buffer of the given DataTypes type (native order view expected).
    */
   static double get( ByteBuffer b, int type, int i )
   {
      switch( type )
      {
         case DataTypes.TYPE_BOOL:
         case DataTypes.TYPE_UCHAR:
            return b.get(i) & 0xFF;
         case DataTypes.TYPE_I16:
            return b.getShort(2 * i);
         case DataTypes.TYPE_U16:
            return b.getShort(2 * i) & 0xFFFF;
         case DataTypes.TYPE_I32:
            return b.getInt(4 * i);
         case DataTypes.TYPE_U32:
            return b.getInt(4 * i) & 0xFFFFFFFFL;
         case DataTypes.TYPE_I64:
         case DataTypes.TYPE_U64:
            return b.getLong(8 * i);
         case DataTypes.TYPE_FLOAT:
            return b.getFloat(4 * i);
         case DataTypes.TYPE_DOUBLE:
            return b.getDouble(8 * i);
         default:
            return b.get(i);
      }
   }

   /**
    * Stores value v as value i of a buffer of the given type; integer types round and saturate.
    */
   static void put( ByteBuffer b, int type, int i, double v )
   {
      switch( type )
      {
         case DataTypes.TYPE_BOOL:
            b.put(i, (byte)(v != 0 ? 1 : 0));
            break;
         case DataTypes.TYPE_UCHAR:
            b.put(i, (byte)clamp(v, 0, 255));
            break;
         case DataTypes.TYPE_I16:
            b.putShort(2 * i, (short)clamp(v, Short.MIN_VALUE, Short.MAX_VALUE));
            break;
         case DataTypes.TYPE_U16:
            b.putShort(2 * i, (short)clamp(v, 0, 65535));
            break;
         case DataTypes.TYPE_I32:
            b.putInt(4 * i, (int)clamp(v, Integer.MIN_VALUE, Integer.MAX_VALUE));
            break;
         case DataTypes.TYPE_U32:
            b.putInt(4 * i, (int)clamp(v, 0, 0xFFFFFFFFL));
            break;
         case DataTypes.TYPE_I64:
         case DataTypes.TYPE_U64:
            b.putLong(8 * i, Math.round(v));
            break;
         case DataTypes.TYPE_FLOAT:
            b.putFloat(4 * i, (float)v);
            break;
         case DataTypes.TYPE_DOUBLE:
            b.putDouble(8 * i, v);
            break;
         default:
            b.put(i, (byte)clamp(v, Byte.MIN_VALUE, Byte.MAX_VALUE));
      }
   }

   private static long clamp( double v, long min, long max )
   {
      return Math.max(min, Math.min(max, Math.round(v)));
   }
}
