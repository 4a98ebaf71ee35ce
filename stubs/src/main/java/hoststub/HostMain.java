package hoststub;

import java.io.File;
import java.io.IOException;

import cz.renvelin.pixelman.jmpxloader.Main;

/**
 * Part of the host stand-in (stubs/): the program's start. Makes the host's functions with their
 * devices and main window, hands them to the plugin loader and has it load and start every
 * plugin. Closing the main window (or the loader's "Exit") finalizes the plugins and ends the
 * program. The only argument, when given, is a devices file (see /hoststub/devices.ini).
 */
public class HostMain
{
   public static void main( String[] args )
   {
      String dir = new File(System.getProperty("hoststub.workdir", ".")).getAbsolutePath();
      new File(dir, "temp").mkdirs();
      final HostFuncs funcs = new HostFuncs(args.length > 0 ? args[0] : null);
      final Main loader = new Main(funcs, dir + File.separator + "temp", dir + File.separator + "lib", new Runnable() {
         @Override
         public void run()
         {
            funcs.logMsg("host", "Exit", 0);
            funcs.disposeWindows();
            System.exit(0);
         }
      });
      funcs.showMainWindow(new Runnable() {
         @Override
         public void run()
         {
            new Thread(loader::exit, "exit").start();
         }
      });
      funcs.logMsg("host", "Devices: " + funcs.mpxCtrlGetMpxsList(), 0);
      try
      {
         new PositionServer(funcs, PositionServer.PORT);
      }
      catch( IOException e )
      {
         funcs.logMsg("host", "Position server: " + e.getMessage(), 0);
      }
      int started = loader.loadPlugins(Main.PLUGIN_CLASSES);
      funcs.logMsg("host", started + " of " + Main.PLUGIN_CLASSES.length + " plugins started", 0);
   }
}
