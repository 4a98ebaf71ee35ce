package testutil;

import cz.renvelin.jplugininterface.JPluginInterface;
import cz.renvelin.pixelman.jmpxloader.Main;
import hoststub.HostFuncs;

/**
 * The program as its start joins it, for tests: the host stand-in with its default devices and
 * main window, and the loader, which loads the given plugins.
 */
public class Program
{
   public final HostFuncs mFuncs;
   public final Main mLoader;

   private Program()
   {
      if( System.getProperty("hoststub.workdir") == null )
         System.setProperty("hoststub.workdir", "target/hoststub-test");
      mFuncs = new HostFuncs(null);
      mFuncs.showMainWindow(null);
      mLoader = new Main(mFuncs, "temp", "lib", null);
   }

   /**
    * Starts the host and has the loader load the plugins (set the manager, initialize, start).
    */
   public static Program start( JPluginInterface... plugins )
   {
      Program program = new Program();
      program.mLoader.loadPlugins(plugins);
      return program;
   }

   /**
    * Finalizes the plugins and closes the host's windows.
    */
   public void exit()
   {
      mLoader.finalizePlugins();
      mFuncs.disposeWindows();
   }
}
