package cz.renvelin.pixelman.shared.buffersutils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * One value (or a fixed count of values) of a function item's parameter block; see Parameters
 * for the layout. Until a Parameters takes it, the value lives in its own buffer; afterwards it
 * is read from the Parameters' buffer, so values the host writes there are seen by the getters.
 * The typed getters read the bytes as the type they name, whatever the parameter's own type.
 */
public abstract class AbstractParameter
{
   protected final int mType;
   protected final int mCount;
   protected ByteBuffer mData;

   /**
    * size is the byte size of the whole value block.
    */
   protected AbstractParameter( int type, int count, int size )
   {
      mType = type;
      mCount = count;
      // Zeroed and native order; size must cover all mCount values.
      mData = ByteBuffer.allocate(size).order(ByteOrder.nativeOrder());
   }

   /** The DataTypes code of the value. */
   public int getType()
   {
      return mType;
   }

   /** Byte size of the value block. */
   public int getSize()
   {
      return mData.capacity();
   }

   /** Moves the value into buffer at offset and reads it from there on. */
   void attach( ByteBuffer buffer, int offset )
   {
      // A duplicate, so the shared buffer's position and limit stay unchanged. slice() is
      // big-endian, hence the reorder.
      ByteBuffer data = buffer.duplicate();
      data.position(offset).limit(offset + getSize());
      data = data.slice().order(ByteOrder.nativeOrder());
      // Rewinds so put copies the whole block. The old buffer is dropped afterwards, and later
      // writes land in the shared buffer.
      mData.rewind();
      data.put(mData);
      mData = data;
   }

   public boolean getBOOL()
   {
      // The typed getters read only the first value, at offset 0.
      return mData.get(0) != 0;
   }

   public short getI16()
   {
      return mData.getShort(0);
   }

   public int getI32()
   {
      return mData.getInt(0);
   }

   public long getU32()
   {
      return mData.getInt(0) & 0xFFFFFFFFL;
   }

   public double getDOUBLE()
   {
      return mData.getDouble(0);
   }

   /** The bytes up to the first zero byte as text (UTF-8). */
   public String getSTRING()
   {
      int len = 0;
      // With no zero byte, the whole block is the text.
      while (len < mData.capacity() && mData.get(len) != 0)
         len++;
      byte[] bytes = new byte[len];
      for (int i = 0; i < len; i++)
         bytes[i] = mData.get(i);
      return new String(bytes, StandardCharsets.UTF_8);
   }

   /** The first value (the text for CHAR, UCHAR and STRING). */
   public Object getValue()
   {
      return get(0);
   }

   /** All mCount values. */
   public Object[] getValues()
   {
      Object[] values = new Object[mCount];
      for (int i = 0; i < mCount; i++)
         values[i] = get(i);
      return values;
   }

   /** Value number index, as its Java type. */
   protected abstract Object get( int index );

   @Override
   public String toString()
   {
      return String.valueOf(getValue());
   }

   /** Text as a zero-terminated block of size bytes (cut to size - 1 bytes). */
   static byte[] textBlock( String text, int size )
   {
      byte[] bytes = text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
      byte[] block = new byte[size];
      // size - 1 keeps the last byte zero as terminator: "abcdef" with size 4 gives "abc" and a
      // zero. The cut may split a multi-byte character.
      System.arraycopy(bytes, 0, block, 0, Math.min(bytes.length, Math.max(size - 1, 0)));
      return block;
   }

   /** Byte length of text in UTF-8. */
   static int textLength( String text )
   {
      // UTF-8 bytes, not characters: "é" counts 2.
      return text == null ? 0 : text.getBytes(StandardCharsets.UTF_8).length;
   }
}
