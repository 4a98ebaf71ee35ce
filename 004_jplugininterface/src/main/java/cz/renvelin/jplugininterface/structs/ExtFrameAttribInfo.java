package cz.renvelin.jplugininterface.structs;

/**
 * Plain data holder for a frame attribute template (addFrameAttribTempl).
 */
public class ExtFrameAttribInfo
{
   public String name = "";
   public String description = "";
   public int type;
   /**
    * Unlike ExtFrameAttrib there is no size; a template carries only name, description, type and
    * flags.
    */
   public int flags;
}
