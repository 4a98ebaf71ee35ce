/*
 * Numbers the value types as codes 0 to 13 and converts between each code and its upper-case name.
 * The text array is the lookup table in both directions, so its order must match the constants.
 */
package cz.renvelin.jplugininterface.structs;

public class DataTypes 
{
   public static final int TYPE_BOOL = 0;
   public static final int TYPE_CHAR = 1;
   public static final int TYPE_UCHAR = 2;
   public static final int TYPE_BYTE = 3;
   public static final int TYPE_I16 = 4;
   public static final int TYPE_U16 = 5;
   public static final int TYPE_I32 = 6;
   public static final int TYPE_U32 = 7;
   public static final int TYPE_I64 = 8;
   public static final int TYPE_U64 = 9;
   public static final int TYPE_FLOAT = 10;
   public static final int TYPE_DOUBLE = 11;
   public static final int TYPE_STRING = 12;
   public static final int TYPE_LAST = 13;

   public final static String[] text = {"BOOL", "CHAR", "UCHAR", "BYTE", "I16", "U16", "I32", "U32",
                                 "I64", "U64", "FLOAT", "DOUBLE", "STRING", "LAST"};

   public static String dataTypeToString( int type )
   {
      // Codes 0 to 13 index the table, so TYPE_LAST gives "LAST", while 14 or -1 gives null.
      if (type >= TYPE_BOOL && type < text.length)
         return text[type];

      return null;
   }
   
   public static int dataTypeFromString( String dataType )
   {
      // The match is exact and case-sensitive; a null or unknown name yields TYPE_LAST, the same
      // code "LAST" itself maps to.
      for( int i = 0; i < text.length; ++i )
      {
         if( text[i].equals(dataType) )
            return i;
      }
      return TYPE_LAST;
   }
}
