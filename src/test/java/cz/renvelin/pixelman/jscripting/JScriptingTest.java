/*
 * Checks that the scripting plugin loads but then refuses to start: loading returns 0,
 * initializePlugin returns -1, and no menu item with the path "Script" is registered afterwards.
 */
package cz.renvelin.pixelman.jscripting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

import cz.renvelin.jplugininterface.structs.MenuItem;
import testutil.Program;

/**
 * The scripting plugin checks its licence, which the host stand-in never grants.
 */
public class JScriptingTest
{
   @Test
   public void pluginRefusesToStartWithoutLicence()
   {
      Program program = Program.start();
      try
      {
         JScripting plugin = new JScripting();
         assertEquals(0, program.mLoader.loadPlugins(plugin));
         assertEquals(-1, plugin.initializePlugin(program.mFuncs, "temp", "lib"));
         for( MenuItem item : program.mFuncs.getMenuItemsList() )
            assertNotEquals("Script", item.path);
      }
      finally
      {
         // Exits the program in finally, so a failing assertion still shuts it down.
         program.exit();
      }
   }
}
