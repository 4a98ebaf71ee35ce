/*
 * Stores unsigned 32-bit values four bytes each, at offset 4 * i, and widens them to a
 * non-negative long on read.
 */
package cz.renvelin.pixelman.shared.buffersutils;

import cz.renvelin.jplugininterface.structs.DataTypes;

/** A 32-bit unsigned integer (TYPE_U32), four bytes; held in a long. */
public class U32 extends AbstractParameter
{
   public U32()
   {
      this(new long[1]);
   }

   public U32( long value )
   {
      this(new long[] { value });
   }

   public U32( long[] values )
   {
      super(DataTypes.TYPE_U32, values.length, 4 * values.length);
      // The cast keeps the low 32 bits, so 4294967295L is stored as the bytes of -1.
      for (int i = 0; i < values.length; i++)
         mData.putInt(4 * i, (int) values[i]);
   }

   @Override
   protected Object get( int index )
   {
      // The long mask undoes the sign extension, so a stored -1 reads back as 4294967295.
      return mData.getInt(4 * index) & 0xFFFFFFFFL;
   }
}
