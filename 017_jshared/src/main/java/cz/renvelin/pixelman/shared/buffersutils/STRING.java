package cz.renvelin.pixelman.shared.buffersutils;

import cz.renvelin.jplugininterface.structs.DataTypes;

/**
 * A string parameter (TYPE_STRING): like CHAR, a zero-terminated text in a block, of SIZE bytes
 * unless a size is given, so that a reader knows the block's size from the parameter alone.
 */
public class STRING extends CHAR
{
   /** Block size of a STRING made without a size (MPX_MAX_MSGLENGTH). */
   public static final int SIZE = 4096;

   public STRING()
   {
      this((String) null);
   }

   public STRING( String text )
   {
      // Always SIZE bytes, whatever the text's length; a longer text is cut to SIZE - 1 bytes.
      super(DataTypes.TYPE_STRING, text, SIZE);
   }

   /** A block of count bytes, e.g. for a frame attribute of count characters. */
   public STRING( int count )
   {
      // count bytes with no text, so the block starts as zero bytes.
      super(DataTypes.TYPE_STRING, null, count);
   }
}
