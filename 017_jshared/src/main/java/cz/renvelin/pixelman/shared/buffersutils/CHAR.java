package cz.renvelin.pixelman.shared.buffersutils;

import cz.renvelin.jplugininterface.structs.DataTypes;

/**
 * Text in a block of count bytes (TYPE_CHAR): the UTF-8 bytes, then zero bytes to the block's
 * end; a text longer than count - 1 bytes is cut. getValue gives the text.
 */
public class CHAR extends AbstractParameter
{
   /** One character. */
   public CHAR()
   {
      this(1);
   }

   /** A block of count zero bytes, e.g. for a text the host writes. */
   public CHAR( int count )
   {
      this(DataTypes.TYPE_CHAR, null, count);
   }

   /** The text in a block just long enough for it and its terminating zero. */
   public CHAR( String text )
   {
      // "abc" needs a block of 4 bytes: 3 bytes of text and the zero.
      this(text, textLength(text) + 1);
   }

   public CHAR( String text, int count )
   {
      this(DataTypes.TYPE_CHAR, text, count);
   }

   protected CHAR( int type, String text, int count )
   {
      // One byte per slot, so count is both the value count and the byte size.
      super(type, count, count);
      mData.put(textBlock(text, count));
   }

   @Override
   public Object getValue()
   {
      // The value is the whole text, not single bytes as get gives.
      return getSTRING();
   }

   @Override
   protected Object get( int index )
   {
      return mData.get(index);
   }
}
