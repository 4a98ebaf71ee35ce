package testutil;

import java.io.File;

import cz.renvelin.jplugininterface.JPluginInterface;
import cz.renvelin.pixelman.jmpxloader.Main;
import hoststub.HostFuncs;

/**
 * The program as its start joins it, for tests: the host stand-in with its default devices and
 * main window, and the loader, which loads the given plugins.
 */
public class Program
{
   private static final String WORKDIR = "hoststub.workdir";

   public final HostFuncs mFuncs;
   public final Main mLoader;
   private final String mOldWorkDir;

   private Program( File workDir )
   {
      // The former value is kept for exit. A given workDir always wins; without one, an unset
      // property falls back to target/hoststub-test, and a value already set is left as it is.
      mOldWorkDir = System.getProperty(WORKDIR);
      if( workDir != null )
         System.setProperty(WORKDIR, workDir.getPath());
      else if( mOldWorkDir == null )
         System.setProperty(WORKDIR, "target/hoststub-test");
      mFuncs = new HostFuncs(null);
      mFuncs.showMainWindow(null);
      // The loader takes the host functions, so the host and its main window are set up before it.
      mLoader = new Main(mFuncs, "temp", "lib", null);
   }

   /**
    * Starts the host and has the loader load the plugins (set the manager, initialize, start).
    */
   public static Program start( JPluginInterface... plugins )
   {
      return start(null, plugins);
   }

   /**
    * As start, with the host working in workDir (its logs/ and configs/) until exit.
    */
   public static Program start( File workDir, JPluginInterface... plugins )
   {
      Program program = new Program(workDir);
      program.mLoader.loadPlugins(plugins);
      return program;
   }

   /**
    * Finalizes the plugins, closes the host's windows and gives the host back its former work
    * folder.
    */
   public void exit()
   {
      mLoader.finalizePlugins();
      mFuncs.disposeWindows();
      // An unset former value is cleared rather than set back, since System.setProperty does not
      // accept a null value.
      if( mOldWorkDir == null )
         System.clearProperty(WORKDIR);
      else
         System.setProperty(WORKDIR, mOldWorkDir);
   }
}
