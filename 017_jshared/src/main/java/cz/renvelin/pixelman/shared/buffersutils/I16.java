/*
 * Packs signed shorts as consecutive two-byte values in the data block, with value i at byte
 * offset 2 * i.
 */
package cz.renvelin.pixelman.shared.buffersutils;

import cz.renvelin.jplugininterface.structs.DataTypes;

/** A 16-bit signed integer (TYPE_I16), two bytes. */
public class I16 extends AbstractParameter
{
   public I16()
   {
      this(new short[1]);
   }

   public I16( short value )
   {
      this(new short[] { value });
   }

   public I16( short[] values )
   {
      super(DataTypes.TYPE_I16, values.length, 2 * values.length);
      for (int i = 0; i < values.length; i++)
         mData.putShort(2 * i, values[i]);
   }

   @Override
   protected Object get( int index )
   {
      // The offset is scaled by two, so index 1 reads bytes 2 and 3; the value comes back signed.
      return mData.getShort(2 * index);
   }
}
