package cz.renvelin.jplugininterface.structs;

/**
 * Plain data holder for one attribute of a frame: its name, description, DataTypes code, flags
 * and byte size.
 */
public class ExtFrameAttrib
{
   public String name = "";
   public String description = "";
   public int type;
   public int flags;
   /**
    * size counts bytes, not values of type.
    */
   public long size;
}
