/*
 * Packs signed longs as consecutive eight-byte values in the data block, with value i at byte
 * offset 8 * i.
 */
package cz.renvelin.pixelman.shared.buffersutils;

import cz.renvelin.jplugininterface.structs.DataTypes;

/** A 64-bit signed integer (TYPE_I64), eight bytes. */
public class I64 extends AbstractParameter
{
   public I64()
   {
      this(new long[1]);
   }

   public I64( long value )
   {
      this(new long[] { value });
   }

   public I64( long[] values )
   {
      super(DataTypes.TYPE_I64, values.length, 8 * values.length);
      for (int i = 0; i < values.length; i++)
         mData.putLong(8 * i, values[i]);
   }

   @Override
   protected Object get( int index )
   {
      // The offset is scaled by eight, so index 1 reads bytes 8 to 15.
      return mData.getLong(8 * index);
   }
}
