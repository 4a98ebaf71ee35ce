package cz.renvelin.jplugininterface;

/**
 * One loaded plugin as the other plugins see it: the objects it published.
 */
public interface JPluginInfoInterface
{
   /**
    * Object published for the whole plugin, or null.
    */
   ObjectInfo getObject( String name );

   /**
    * Object published for device devID, or null.
    */
   ObjectInfo getObject( int devID, String name );
}
