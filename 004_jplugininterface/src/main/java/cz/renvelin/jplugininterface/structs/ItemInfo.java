package cz.renvelin.jplugininterface.structs;

/**
 * Plain data holder describing one parameter of a filter instance (getFilterPar).
 */
public class ItemInfo
{
   public int type;
   public int count;
   /**
    * flags holds bits such as ITEMINFO_CANCHANGE; AdjustWindow enables a field only when that bit
    * is set.
    */
   public long flags;
   public String name = "";
   public String description = "";
}
