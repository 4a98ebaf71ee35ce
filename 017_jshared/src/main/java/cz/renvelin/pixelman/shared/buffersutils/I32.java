/*
 * Packs signed ints as consecutive four-byte values in the data block, with value i at byte offset
 * 4 * i.
 */
package cz.renvelin.pixelman.shared.buffersutils;

import cz.renvelin.jplugininterface.structs.DataTypes;

/** A 32-bit signed integer (TYPE_I32), four bytes. */
public class I32 extends AbstractParameter
{
   public I32()
   {
      this(new int[1]);
   }

   public I32( int value )
   {
      this(new int[] { value });
   }

   public I32( long value )
   {
      // The cast keeps only the low 32 bits of the long, so 4294967297L is stored as 1.
      this((int) value);
   }

   public I32( int[] values )
   {
      super(DataTypes.TYPE_I32, values.length, 4 * values.length);
      for (int i = 0; i < values.length; i++)
         mData.putInt(4 * i, values[i]);
   }

   @Override
   protected Object get( int index )
   {
      return mData.getInt(4 * index);
   }
}
