package cz.renvelin.jplugininterface.structs;

/**
 * Plain data holder for one item of the host's menu; path is the parent menu path ("A/B"), an
 * item whose label is empty is a separator.
 */
public class MenuItem
{
   public long menuItemID;
   public String path = "";
   public String label = "";
   public String description = "";
   /**
    * -1 by default, the value used elsewhere for no particular device.
    */
   public int mpxID = -1;
   public long flags;
}
