package cz.renvelin.jplugininterface.structs;

/**
 * Plain data holder for one hardware info item of a device. The caller allocates data; the host
 * writes the item's value into it (as many values as fit) and the value's byte size into size.
 */
public class HwInfoItem
{
   public String name = "";
   public String descr = "";
   public int type;
   public int count;
   public long flags;
   public int size;
   /**
    * data is null until the caller allocates it; size may exceed data.length when the value did
    * not fully fit.
    */
   public byte[] data;
}
