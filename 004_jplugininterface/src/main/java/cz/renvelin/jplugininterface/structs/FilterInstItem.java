package cz.renvelin.jplugininterface.structs;

/**
 * Plain data holder for one instance of a filter function.
 */
public class FilterInstItem
{
   /**
    * FChEdtView treats instID 0 as no instance, so instances need nonzero ids.
    */
   public long instID;
   public long funcID;
   public String name = "";
}
