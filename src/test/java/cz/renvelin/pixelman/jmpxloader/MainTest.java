/*
 * Loads three plugin class names through Main with the HostFuncs functions and checks what the
 * loader did by the events GoodPlugin adds to a shared static list. The loader hands each plugin
 * its manager before initializing it, as the init event shows. Only a plugin whose initialization
 * returned 0 is started and later finalized. A class name that cannot be found produces no event.
 */
package cz.renvelin.pixelman.jmpxloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import cz.renvelin.jplugininterface.JPluginInterface;
import cz.renvelin.jplugininterface.JPluginsManagerInterface;
import cz.renvelin.jplugininterface.ObjectInfo;
import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import hoststub.HostFuncs;

/**
 * The plugin loader as the program starts it, with the host stand-in's functions.
 */
public class MainTest
{
   /**
    * Static because the loader creates the plugin instances itself; setUp clears it before each
    * load.
    */
   static final List<String> sEvents = new ArrayList<String>();
   /**
    * Plain marker objects, compared by identity with assertSame.
    */
   static final Object WHOLE = new Object();
   static final Object DEVICE = new Object();

   /**
    * A plugin that records what the loader does with it and publishes two objects.
    */
   public static class GoodPlugin implements JPluginInterface
   {
      PixelmanFuncsInterface mFuncs;
      JPluginsManagerInterface mManager;

      @Override
      public String getPluginName()
      {
         return getClass().getSimpleName();
      }

      @Override
      public int getAPIVersion()
      {
         return API_VERSION;
      }

      @Override
      public int initializePlugin( PixelmanFuncsInterface aPixelmanFuncs, String configFile, String host )
      {
         mFuncs = aPixelmanFuncs;
         // Records whether the functions passed are the loader's own and whether the manager set
         // earlier is Main.mMainClass.
         sEvents.add(getPluginName() + ":init:" + (aPixelmanFuncs == Main.mMainClass.getPixelmanFuncs()) + ":" + (mManager == Main.mMainClass));
         // Device -1 registers the object for the plugin as a whole, 0 for device 0.
         mManager.registerPluginObject(getPluginName(), new ObjectInfo("whole", "", WHOLE), -1);
         mManager.registerPluginObject(getPluginName(), new ObjectInfo("device", "", DEVICE), 0);
         return 0;
      }

      @Override
      public void startPlugin()
      {
         sEvents.add(getPluginName() + ":start");
      }

      @Override
      public void finalizePlugin()
      {
         sEvents.add(getPluginName() + ":finalize");
      }

      @Override
      public void setPluginsManagerInterface( JPluginsManagerInterface aPluginsManagerInterface )
      {
         mManager = aPluginsManagerInterface;
      }
   }

   /**
    * A plugin whose initialization fails.
    */
   public static class FailingPlugin extends GoodPlugin
   {
      @Override
      public int initializePlugin( PixelmanFuncsInterface aPixelmanFuncs, String configFile, String host )
      {
         // Runs the full initialization, so it records its event and registers objects, but
         // reports failure.
         super.initializePlugin(aPixelmanFuncs, configFile, host);
         return -1;
      }
   }

   private Main mMain;
   private boolean mExited;

   @Before
   public void setUp()
   {
      System.setProperty("hoststub.workdir", "target/hoststub-test");
      sEvents.clear();
      // The last argument runs on exit; here it only records that it ran.
      mMain = new Main(new HostFuncs(null), "temp", "lib", () -> mExited = true);
      mMain.loadPlugins(new String[]{GoodPlugin.class.getName(), FailingPlugin.class.getName(), "no.such.Plugin"});
   }

   @Test
   public void startsOnlyThePluginsWhoseInitializationReturnedZero()
   {
      // Both initializations in the order listed, then only GoodPlugin starts; the unknown class
      // adds nothing.
      assertEquals(Arrays.asList("GoodPlugin:init:true:true", "FailingPlugin:init:true:true", "GoodPlugin:start"), sEvents);
   }

   @Test
   public void findsRegisteredObjectsPerDeviceAndForThePlugin()
   {
      // The plugin-wide object is found by name alone, the device object only with device 0, and
      // neither lookup crosses over.
      assertSame(WHOLE, mMain.getPluginInfo("GoodPlugin").getObject("whole").object);
      assertSame(DEVICE, mMain.getPluginInfo("GoodPlugin").getObject(0, "device").object);
      assertNull(mMain.getPluginInfo("GoodPlugin").getObject(1, "device"));
      assertNull(mMain.getPluginInfo("GoodPlugin").getObject("device"));
   }

   @Test
   public void exitFunctionItemFinalizesTheStartedPlugins()
   {
      // Calling the loader's Exit item returns 0, finalizes only the started plugin and runs the
      // exit callback.
      assertEquals(0, mMain.getPixelmanFuncs().callFuncItem(PixelmanFuncsInterface.JMPX_LOADER_NAME, "Exit", null, null));
      assertTrue(sEvents.contains("GoodPlugin:finalize"));
      assertFalse(sEvents.contains("FailingPlugin:finalize"));
      assertTrue(mExited);
   }
}
