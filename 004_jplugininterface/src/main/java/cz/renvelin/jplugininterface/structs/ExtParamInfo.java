package cz.renvelin.jplugininterface.structs;

/**
 * Describes one parameter of a function item: its DataTypes code, its count of values and a
 * description.
 */
public class ExtParamInfo
{
   public int type;
   public int count;
   public String description = "";

   /**
    * The values are kept as given; count is the number of values of type, not bytes.
    */
   public ExtParamInfo( int aType, int aCount, String aDescription )
   {
      type = aType;
      count = aCount;
      description = aDescription;
   }
}
