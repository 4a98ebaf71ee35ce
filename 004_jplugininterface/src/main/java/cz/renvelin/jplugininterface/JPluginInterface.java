/*
 * Declares what each plugin implements: name and API version reporting, initialization with host
 * functions, config file and host, then start and finalize hooks.
 */
package cz.renvelin.jplugininterface;

public interface JPluginInterface
{
   /**
    * The constant version number that a plugin can report from getAPIVersion.
    */
   static final int API_VERSION = 222;

   String getPluginName();

   int getAPIVersion();

   int initializePlugin(PixelmanFuncsInterface aPixelmanFuncs, String configFile, String host);

   void startPlugin();

   void finalizePlugin();

   void setPluginsManagerInterface( JPluginsManagerInterface aPluginsManagerInterface );
}
