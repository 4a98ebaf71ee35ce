package cz.renvelin.pixelman.jscripting;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JTextPane;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import cz.renvelin.jplugininterface.structs.ExtFunctionInfo;
import cz.renvelin.jplugininterface.structs.ExtParamInfo;
import cz.renvelin.pixelman.shared.buffersutils.AbstractParameter;
import cz.renvelin.pixelman.shared.buffersutils.I32;
import cz.renvelin.pixelman.shared.buffersutils.Parameters;
import cz.renvelin.pixelman.shared.gui.ObservableJButton;
import testutil.Program;

/**
 * Scripts run from the editor of a ScriptingController made and initialized as JScripting makes
 * it, on the host stand-in.
 */
public class ScriptingControllerTest
{
   @ClassRule
   public static TemporaryFolder sTmp = new TemporaryFolder();

   private static String sOldWorkDir;
   private static Program sProgram;
   private static ScriptingController sCtrl;
   private static JFrame sView;

   @BeforeClass
   public static void start() throws Exception
   {
      sOldWorkDir = System.setProperty("hoststub.workdir", sTmp.getRoot().getPath());
      sProgram = Program.start();
      // a function item of another plugin, registered before a script imports pixelman_regfuncs
      sProgram.mFuncs.addFuncItem(new ExtFunctionInfo(( userData, in, out ) -> {
         AbstractParameter[] p = new Parameters(in, new AbstractParameter[] { new I32(), new I32() }).getParams();
         new Parameters(new AbstractParameter[] { new I32(p[0].getI32() + p[1].getI32()) }).setDataToPointer(out);
         return 0;
      }, 2, 1, new ExtParamInfo[] { new ExtParamInfo(6, 1, "a"), new ExtParamInfo(6, 1, "b") },
         new ExtParamInfo[] { new ExtParamInfo(6, 1, "a + b") }, "scripttest", "Add ints", "Adds", 0, 0, 0));
      sCtrl = new ScriptingController();
      sCtrl.init(sProgram.mFuncs);
      sCtrl.setTempDir(sTmp.newFolder("temp").getPath());
      sCtrl.start();
      SwingUtilities.invokeAndWait(() -> sProgram.mFuncs.callMenuItemByName("Python Scripting"));
      waitFor(() -> (sView = findView()) != null);
      // the editor holds scripts/default.py: runs must not write it back
      SwingUtilities.invokeAndWait(() -> menuItem("Save script before run").doClick());
   }

   @AfterClass
   public static void exit()
   {
      sCtrl.exit();
      sProgram.exit();
      if( sOldWorkDir == null )
         System.clearProperty("hoststub.workdir");
      else
         System.setProperty("hoststub.workdir", sOldWorkDir);
   }

   @Test
   public void editorScriptPrintsIntoLogPane() throws Exception
   {
      run("x = 2 + 3\nprint 'sum', x\n");
      waitFor(() -> log().contains("sum 5"));
   }

   @Test
   public void abortStopsLoopingScript() throws Exception
   {
      run("import time\nwhile True:\n    time.sleep(0.05)\n");
      waitFor(() -> runButton().getText().equals("Abort"));
      SwingUtilities.invokeAndWait(() -> runButton().doClick());
      waitFor(() -> log().contains("KeyboardInterrupt"));
   }

   @Test
   public void regfuncsMakesCallableForFunctionItem() throws Exception
   {
      run("import pixelman_regfuncs\nimport scripttest\nprint 'add', scripttest.Add_ints(2, 3)\n");
      waitFor(() -> log().contains("add (0, 5)"));
   }

   /** Puts script into the editor and presses Run. */
   static void run( String script ) throws Exception
   {
      SwingUtilities.invokeAndWait(() -> {
         find(sView.getContentPane(), JEditorPane.class).setText(script);
         runButton().doClick();
      });
   }

   static String log()
   {
      return find(sView.getContentPane(), JTextPane.class).getText();
   }

   static JButton runButton()
   {
      return find(sView.getContentPane(), ObservableJButton.class);
   }

   static JMenuItem menuItem( String label )
   {
      for( MenuElement menu : sView.getJMenuBar().getSubElements() )
         for( MenuElement item : menu.getSubElements()[0].getSubElements() )
            if( ((JMenuItem)item).getText().equals(label) )
               return (JMenuItem)item;
      return null;
   }

   /** The view: the shown frame with the script editor and the log pane. */
   static JFrame findView()
   {
      for( Frame f : Frame.getFrames() )
         if( f.isVisible() && f instanceof JFrame && find(f, JTextPane.class) != null && find(f, JEditorPane.class) != null )
            return (JFrame)f;
      return null;
   }

   static <T> T find( Container c, Class<T> type )
   {
      for( Component child : c.getComponents() )
      {
         if( child.getClass() == type )
            return type.cast(child);
         if( child instanceof Container )
         {
            T found = find((Container)child, type);
            if( found != null )
               return found;
         }
      }
      return null;
   }

   static void waitFor( BooleanSupplier condition ) throws InterruptedException
   {
      for( int i = 0; i < 300 && !condition.getAsBoolean(); i++ )
         Thread.sleep(50);
      assertTrue(condition.getAsBoolean());
   }
}
