package cz.renvelin.jplugininterface.structs;

/**
 * Plain data holder for one callback event a plugin offers (addCBEvent).
 */
public class ExtCBEventInfo
{
   public String pluginName = "";
   public String eventName = "";
   public String description = "";
   public long flags;
   /**
    * Both start at 0; addCBEvent hands the new id back through its long array.
    */
   public long eventID;
}
