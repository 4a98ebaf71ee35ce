/*
 * Packs floats as consecutive four-byte values in the data block's byte order, with value i at
 * byte offset 4 * i.
 */
package cz.renvelin.pixelman.shared.buffersutils;

import cz.renvelin.jplugininterface.structs.DataTypes;

/** A 32-bit float (TYPE_FLOAT), four bytes. */
public class FLOAT extends AbstractParameter
{
   public FLOAT()
   {
      this(new float[1]);
   }

   public FLOAT( float value )
   {
      this(new float[] { value });
   }

   public FLOAT( float[] values )
   {
      super(DataTypes.TYPE_FLOAT, values.length, 4 * values.length);
      for (int i = 0; i < values.length; i++)
         mData.putFloat(4 * i, values[i]);
   }

   @Override
   protected Object get( int index )
   {
      // The offset is scaled by four, so index 3 reads bytes 12 to 15 of this parameter's block.
      return mData.getFloat(4 * index);
   }
}
