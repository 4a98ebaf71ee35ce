/*
 * Stores each boolean as one byte, 1 for true and 0 for false, in the parameter's data block;
 * reading treats any nonzero byte as true.
 */
package cz.renvelin.pixelman.shared.buffersutils;

import cz.renvelin.jplugininterface.structs.DataTypes;

/** A boolean (TYPE_BOOL), one byte: 1 true, 0 false. */
public class BOOL extends AbstractParameter
{
   public BOOL()
   {
      this(new boolean[1]);
   }

   public BOOL( boolean value )
   {
      this(new boolean[] { value });
   }

   public BOOL( boolean[] values )
   {
      // The value count and the byte size are equal because each value takes one byte.
      super(DataTypes.TYPE_BOOL, values.length, values.length);
      for (int i = 0; i < values.length; i++)
         mData.put(i, (byte) (values[i] ? 1 : 0));
   }

   @Override
   protected Object get( int index )
   {
      return mData.get(index) != 0;
   }
}
