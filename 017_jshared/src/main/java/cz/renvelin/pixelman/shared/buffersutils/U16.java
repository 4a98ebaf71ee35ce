/*
 * Stores unsigned 16-bit values two bytes each, at offset 2 * i, and widens them to a non-negative
 * int on read.
 */
package cz.renvelin.pixelman.shared.buffersutils;

import cz.renvelin.jplugininterface.structs.DataTypes;

/** A 16-bit unsigned integer (TYPE_U16), two bytes; held in an int. */
public class U16 extends AbstractParameter
{
   public U16()
   {
      this(new int[1]);
   }

   public U16( int value )
   {
      this(new int[] { value });
   }

   public U16( int[] values )
   {
      super(DataTypes.TYPE_U16, values.length, 2 * values.length);
      // The cast keeps the low 16 bits, so 65535 is stored as the bytes of -1 and 70000 wraps to
      // 4464.
      for (int i = 0; i < values.length; i++)
         mData.putShort(2 * i, (short) values[i]);
   }

   @Override
   protected Object get( int index )
   {
      // The mask undoes the sign extension, so a stored -1 reads back as 65535.
      return mData.getShort(2 * index) & 0xFFFF;
   }
}
