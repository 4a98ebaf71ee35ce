package cz.renvelin.jplugininterface;

/**
 * What the loader offers to the plugins it loads: the objects each plugin publishes for the
 * others, found by plugin name.
 */
public interface JPluginsManagerInterface
{
   /**
    * Info of a loaded plugin by its name (getPluginName), or null when no such plugin is loaded.
    */
   JPluginInfoInterface getPluginInfo( String pluginName );

   /**
    * Publishes an object of the plugin; devID is the device the object belongs to, -1 for the
    * plugin as a whole.
    */
   int registerPluginObject( String pluginName, ObjectInfo objectInfo, int devID );
}
