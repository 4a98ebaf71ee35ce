package cz.renvelin.pixelman.jmpxloader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cz.renvelin.jplugininterface.JPluginInfoInterface;
import cz.renvelin.jplugininterface.JPluginInterface;
import cz.renvelin.jplugininterface.JPluginsManagerInterface;
import cz.renvelin.jplugininterface.ObjectInfo;
import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.jplugininterface.callbacks.PluginFuncInterface;
import cz.renvelin.jplugininterface.structs.ExtFunctionInfo;
import cz.renvelin.jplugininterface.structs.ExtParamInfo;

/**
 * The host's Java plugin loader: loads the Java plugins, hands each the host's functions and
 * itself as plugins manager, initializes them, starts those that initialized and finalizes them
 * at exit. Its function items "ShowLog" and "Exit" are for the plugins and scripts.
 */
public class Main implements JPluginsManagerInterface
{
   /**
    * The name under which the loader's "ShowLog" and "Exit" items are registered and its messages
    * logged.
    */
   public static final String PLUGIN_NAME = PixelmanFuncsInterface.JMPX_LOADER_NAME;

   /**
    * The plugin classes of the program, loaded in this order; a plugin that reads another's
    * objects in startPlugin comes after it.
    */
   public static final String[] PLUGIN_CLASSES = {
      "cz.renvelin.pixelman.jpreview.JPreview",
      "cz.renvelin.pixelman.jmpxctrlui.JMpxCtrlUI",
      "cz.renvelin.pixelman.jdacpanel.JDacPanel",
      "cz.renvelin.pixelman.jdevicespecific.JDeviceSpecific",
      "cz.renvelin.pixelman.digitaltest.DigitalTest",
      "cz.renvelin.pixelman.jcfgmgr.JCfgMgr",
      "cz.renvelin.pixelman.jfastmenu.JDebugMenu",
      "cz.renvelin.pixelman.jfcheditor.JFChEditor",
      "cz.renvelin.pixelman.jscripting.JScripting",
      "cz.renvelin.pixelman.jsensorscan.JSensorScan",
      "cz.renvelin.pixelman.jthsequalization.ThsEqualization",
      "ixnolin.SimplePreview",
      "ixnolin.ExtendPreview",
      "welbedor.WelbeDor" };

   /** The loader the host started; scripts and the shared library reach the host through it. */
   public static Main mMainClass;

   private final PixelmanFuncsInterface mFuncs;
   private final String mTempDir;
   private final String mLibDir;
   private final Runnable mExitHost;
   /**
    * Keyed by plugin name in load order. A second plugin with the same name replaces the first
    * here.
    */
   private final Map<String, JPluginInterface> mPlugins = new LinkedHashMap<String, JPluginInterface>();
   /**
    * Holds only plugins whose startPlugin returned normally, in start order; finalizePlugins walks
    * it backwards.
    */
   private final List<JPluginInterface> mStarted = new ArrayList<JPluginInterface>();
   /**
    * Entries are made on first use by getPluginInfo or registerPluginObject.
    */
   private final Map<String, PluginInfo> mPluginInfos = new HashMap<String, PluginInfo>();

   /**
    * exitHost ends the host program; "Exit" runs it after the plugins are finalized.
    */
   public Main( PixelmanFuncsInterface funcs, String tempDir, String libDir, Runnable exitHost )
   {
      mFuncs = funcs;
      mTempDir = tempDir;
      mLibDir = libDir;
      mExitHost = exitHost;
      // The newest Main replaces any earlier one here. It is set before the function items are
      // registered.
      mMainClass = this;
      // Done in the constructor, so "ShowLog" and "Exit" exist before any plugin is initialized
      // and can call them.
      registerFuncItems();
   }

   public PixelmanFuncsInterface getPixelmanFuncs()
   {
      return mFuncs;
   }

   private void registerFuncItems()
   {
      mFuncs.addFuncItem(new ExtFunctionInfo(new PluginFuncInterface() {
         @Override
         public int pluginFunc( long userData, long in, long out )
         {
            // The host's return code becomes the function item's return code.
            return mFuncs.logShowWindow(true);
         }
      }, 0, 0, new ExtParamInfo[0], new ExtParamInfo[0], PLUGIN_NAME, "ShowLog", "Shows the log window", 0, 0, 0));
      mFuncs.addFuncItem(new ExtFunctionInfo(new PluginFuncInterface() {
         @Override
         public int pluginFunc( long userData, long in, long out )
         {
            // Finalizes every started plugin and may end the host from inside this call.
            exit();
            return 0;
         }
      }, 0, 0, new ExtParamInfo[0], new ExtParamInfo[0], PLUGIN_NAME, "Exit", "Finalizes the plugins and ends the program", 0, 0, 0));
   }

   private void log( String message )
   {
      mFuncs.logMsg(PLUGIN_NAME, message, 0);
   }

   /**
    * Makes a plugin of each class and loads them (loadPlugins of the plugins); a class that can't
    * be made is logged and left out. Returns the count of started plugins.
    */
   public int loadPlugins( String[] classNames )
   {
      List<JPluginInterface> plugins = new ArrayList<JPluginInterface>();
      for( String className : classNames )
      {
         try
         {
            // Needs a no-argument constructor. A missing class, a missing constructor or a class
            // that is not a JPluginInterface throws here and is caught below.
            plugins.add((JPluginInterface)Class.forName(className).getDeclaredConstructor().newInstance());
         }
         catch( Throwable e )
         {
            log("Plugin " + className + " not loaded: " + e);
         }
      }
      return loadPlugins(plugins.toArray(new JPluginInterface[0]));
   }

   /**
    * Hands each plugin this manager and initializes it, then starts every plugin whose
    * initializePlugin returned 0. A plugin that fails is logged and left out. Returns the count of
    * started plugins.
    */
   public synchronized int loadPlugins( JPluginInterface... plugins )
   {
      // There are two passes. Every plugin is initialized before any is started, so a startPlugin
      // can read objects that other plugins registered during their initialization.
      List<JPluginInterface> initialized = new ArrayList<JPluginInterface>();
      int started = 0;
      for( JPluginInterface plugin : plugins )
      {
         // Read outside the try: an exception from getPluginName ends the whole load.
         String name = plugin.getPluginName();
         try
         {
            // Put before initializePlugin, so during its initialization getPluginInfo already
            // finds this plugin and the ones before it.
            mPlugins.put(name, plugin);
            plugin.setPluginsManagerInterface(this);
            int rc = plugin.initializePlugin(mFuncs, mTempDir, mLibDir);
            // A nonzero rc drops the plugin. It is never started or finalized.
            if( rc != 0 )
            {
               mPlugins.remove(name);
               log("Plugin " + name + " not initialized, rc = " + rc);
               continue;
            }
            initialized.add(plugin);
         }
         catch( Throwable e )
         {
            mPlugins.remove(name);
            log("Plugin " + name + " failed to initialize: " + e);
            e.printStackTrace();
         }
      }
      // Plugins start in the order they were initialized.
      for( JPluginInterface plugin : initialized )
      {
         try
         {
            plugin.startPlugin();
            // A plugin that initialized but threw in startPlugin is not added, so it is never
            // finalized.
            mStarted.add(plugin);
            ++started;
            log("Plugin " + plugin.getPluginName() + " loaded");
         }
         catch( Throwable e )
         {
            log("Plugin " + plugin.getPluginName() + " failed to start: " + e);
            e.printStackTrace();
         }
      }
      return started;
   }

   /**
    * Finalizes the started plugins, the last started first.
    */
   public synchronized void finalizePlugins()
   {
      // Walks backwards: the last plugin started is the first finalized.
      for( int i = mStarted.size() - 1; i >= 0; --i )
      {
         try
         {
            mStarted.get(i).finalizePlugin();
         }
         catch( Throwable e )
         {
            // One plugin's failure doesn't stop the others from being finalized.
            log("Plugin " + mStarted.get(i).getPluginName() + " failed to finalize: " + e);
         }
      }
      // Cleared, so a second call (for example "Exit" after finalizePlugins) finalizes nothing
      // twice.
      mStarted.clear();
   }

   /**
    * Finalizes the plugins and ends the host.
    */
   public void exit()
   {
      finalizePlugins();
      // Without exitHost, exit only finalizes the plugins.
      if( mExitHost != null )
         mExitHost.run();
   }

   /**
    * Returns null for a name with no registered objects that isn't loaded. A loaded plugin gets an
    * empty info, made here on first call.
    */
   @Override
   public synchronized JPluginInfoInterface getPluginInfo( String pluginName )
   {
      PluginInfo info = mPluginInfos.get(pluginName);
      if( info == null && mPlugins.containsKey(pluginName) )
      {
         info = new PluginInfo();
         mPluginInfos.put(pluginName, info);
      }
      return info;
   }

   @Override
   public synchronized int registerPluginObject( String pluginName, ObjectInfo objectInfo, int devID )
   {
      PluginInfo info = mPluginInfos.get(pluginName);
      if( info == null )
      {
         info = new PluginInfo();
         mPluginInfos.put(pluginName, info);
      }
      info.put(devID, objectInfo);
      return 0;
   }

   /**
    * The objects one plugin published, per device id (-1 for the plugin as a whole).
    */
   private static class PluginInfo implements JPluginInfoInterface
   {
      /**
       * Device id, then object name, then object.
       */
      private final Map<Integer, Map<String, ObjectInfo>> mObjects = new HashMap<Integer, Map<String, ObjectInfo>>();

      synchronized void put( int devID, ObjectInfo objectInfo )
      {
         Map<String, ObjectInfo> objects = mObjects.get(devID);
         if( objects == null )
         {
            objects = new HashMap<String, ObjectInfo>();
            mObjects.put(devID, objects);
         }
         objects.put(objectInfo.name, objectInfo);
      }

      @Override
      public ObjectInfo getObject( String name )
      {
         // -1 stands for the plugin as a whole.
         return getObject(-1, name);
      }

      @Override
      public synchronized ObjectInfo getObject( int devID, String name )
      {
         Map<String, ObjectInfo> objects = mObjects.get(devID);
         // Null when the device or the name has nothing registered.
         return objects == null ? null : objects.get(name);
      }
   }
}
