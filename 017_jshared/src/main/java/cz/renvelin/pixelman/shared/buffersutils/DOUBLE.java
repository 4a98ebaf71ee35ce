/*
 * Packs doubles as consecutive eight-byte values in the data block's byte order, with value i at
 * byte offset 8 * i.
 */
package cz.renvelin.pixelman.shared.buffersutils;

import cz.renvelin.jplugininterface.structs.DataTypes;

/** A 64-bit float (TYPE_DOUBLE), eight bytes. */
public class DOUBLE extends AbstractParameter
{
   public DOUBLE()
   {
      this(new double[1]);
   }

   public DOUBLE( double value )
   {
      this(new double[] { value });
   }

   public DOUBLE( double[] values )
   {
      super(DataTypes.TYPE_DOUBLE, values.length, 8 * values.length);
      for (int i = 0; i < values.length; i++)
         mData.putDouble(8 * i, values[i]);
   }

   @Override
   protected Object get( int index )
   {
      // The offset is scaled by eight, so index 2 reads bytes 16 to 23 of this parameter's block.
      return mData.getDouble(8 * index);
   }
}
