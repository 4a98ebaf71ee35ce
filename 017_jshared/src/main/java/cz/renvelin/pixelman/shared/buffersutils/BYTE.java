/*
 * Keeps byte values one per byte of the data block, each written and read unchanged at its own
 * index.
 */
package cz.renvelin.pixelman.shared.buffersutils;

import cz.renvelin.jplugininterface.structs.DataTypes;

/** A byte (TYPE_BYTE), one byte. */
public class BYTE extends AbstractParameter
{
   public BYTE()
   {
      this(new byte[1]);
   }

   public BYTE( byte value )
   {
      this(new byte[] { value });
   }

   public BYTE( byte[] values )
   {
      // The value count and the byte size match, one byte each; an empty array gives an empty
      // block.
      super(DataTypes.TYPE_BYTE, values.length, values.length);
      for (int i = 0; i < values.length; i++)
         mData.put(i, values[i]);
   }

   @Override
   protected Object get( int index )
   {
      return mData.get(index);
   }
}
