/*
 * Stores 64-bit values eight bytes each, at offset 8 * i; the long's bits are written and read
 * unchanged.
 */
package cz.renvelin.pixelman.shared.buffersutils;

import cz.renvelin.jplugininterface.structs.DataTypes;

/** A 64-bit unsigned integer (TYPE_U64), eight bytes; held in a long. */
public class U64 extends AbstractParameter
{
   public U64()
   {
      this(new long[1]);
   }

   public U64( long value )
   {
      this(new long[] { value });
   }

   public U64( long[] values )
   {
      super(DataTypes.TYPE_U64, values.length, 8 * values.length);
      for (int i = 0; i < values.length; i++)
         mData.putLong(8 * i, values[i]);
   }

   @Override
   protected Object get( int index )
   {
      // No mask is applied, so a value at or above 2^63 comes back as a negative long.
      return mData.getLong(8 * index);
   }
}
