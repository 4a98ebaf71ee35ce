package cz.renvelin.pixelman.shared.buffersutils;

import cz.renvelin.jplugininterface.structs.DataTypes;

/** Text in a block of count bytes (TYPE_UCHAR), laid out as CHAR. */
public class UCHAR extends CHAR
{
   public UCHAR()
   {
      this(1);
   }

   public UCHAR( int count )
   {
      // Same layout as CHAR; only the type tag differs.
      super(DataTypes.TYPE_UCHAR, null, count);
   }

   public UCHAR( String text )
   {
      // The block holds the text plus its terminating zero.
      this(text, textLength(text) + 1);
   }

   public UCHAR( String text, int count )
   {
      super(DataTypes.TYPE_UCHAR, text, count);
   }
}
