package cz.renvelin.jplugininterface;

/**
 * Plain data holder for one object a plugin publishes through JPluginsManagerInterface.
 */
public class ObjectInfo
{
   public String name = "";
   public String description = "";
   public Object object;

   /**
    * The fields are stored as given, null included, and stay public.
    */
   public ObjectInfo( String aName, String aDescription, Object aObject )
   {
      name = aName;
      description = aDescription;
      object = aObject;
   }
}
