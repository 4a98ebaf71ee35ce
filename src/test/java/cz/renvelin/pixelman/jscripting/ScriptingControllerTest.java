package cz.renvelin.pixelman.jscripting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.file.Files;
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

import cz.renvelin.jplugininterface.structs.ByteBufferRef;
import cz.renvelin.jplugininterface.structs.ExtFunctionInfo;
import cz.renvelin.jplugininterface.structs.ExtParamInfo;
import cz.renvelin.pixelman.jmpxctrlui.JMpxCtrlUI;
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

   private static Program sProgram;
   private static ScriptingController sCtrl;
   private static JFrame sView;
   private static String sStartupLog;

   @BeforeClass
   public static void start() throws Exception
   {
      sProgram = Program.start(sTmp.getRoot(), new JMpxCtrlUI());
      // a function item of another plugin, registered before a script imports pixelman_regfuncs
      sProgram.mFuncs.addFuncItem(new ExtFunctionInfo(( userData, in, out ) -> {
         AbstractParameter[] p = new Parameters(in, new AbstractParameter[] { new I32(), new I32() }).getParams();
         new Parameters(new AbstractParameter[] { new I32(p[0].getI32() + p[1].getI32()) }).setDataToPointer(out);
         return 0;
      }, 2, 1, new ExtParamInfo[] { new ExtParamInfo(6, 1, "a"), new ExtParamInfo(6, 1, "b") },
         new ExtParamInfo[] { new ExtParamInfo(6, 1, "a + b") }, "scripttest", "Add ints", "Adds", 0, 0, 0));
      // a startup script, run at start before the editor was ever opened
      File startup = sTmp.newFile("startup.py");
      Files.write(startup.toPath(), "print 'startup ran'\n".getBytes());
      File settings = new File(sTmp.getRoot(), "configs/jscripting.ini");
      settings.getParentFile().mkdirs();
      Files.write(settings.toPath(), ("[Settings]\nRunOnStart=true\n[StartupScripts]\n"
         + startup.getPath().replace("\\", "\\\\") + "=\n").getBytes());
      sCtrl = new ScriptingController();
      sCtrl.init(sProgram.mFuncs);
      sCtrl.setTempDir(sTmp.newFolder("temp").getPath());
      sCtrl.start();
      SwingUtilities.invokeAndWait(() -> sProgram.mFuncs.callMenuItemByName("Python Scripting"));
      waitFor(() -> (sView = findView()) != null);
      // what the startup script printed, before a run clears the log pane
      sStartupLog = log();
      // the editor holds scripts/default.py: runs must not write it back
      SwingUtilities.invokeAndWait(() -> menuItem("Save script before run").doClick());
   }

   @AfterClass
   public static void exit()
   {
      sCtrl.exit();
      sProgram.exit();
   }

   @Test
   public void startupScriptPrintsIntoLogPane()
   {
      assertTrue(sStartupLog, sStartupLog.contains("startup ran"));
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

   /** A script that keeps an Aborting flag is asked to stop: the first Abort sets the flag. */
   @Test
   public void abortSetsScriptsAbortingFlag() throws Exception
   {
      run("import time\nAborting = False\nwhile not Aborting:\n    time.sleep(0.05)\nprint 'stopped'\n");
      waitFor(() -> runButton().getText().equals("Abort"));
      SwingUtilities.invokeAndWait(() -> runButton().doClick());
      waitFor(() -> log().contains("stopped"));
   }

   @Test
   public void regfuncsMakesCallableForFunctionItem() throws Exception
   {
      run("import pixelman_regfuncs\nimport scripttest\nprint 'add', scripttest.Add_ints(2, 3)\n");
      waitFor(() -> log().contains("add (0, 5)"));
   }

   /** An integral acquisition makes a U32 frame, which mpxframe reads through mpxutils' types. */
   @Test
   public void scriptAcquiresThroughJmpxctrluiAndReadsFrame() throws Exception
   {
      run("import mpxutils, mpxframe, jmpxctrlui\n"
         + "jmpxctrlui.SetAcqPars(0, 1, 2, 0.2)\n"
         + "mpxutils.startAcq(0)\n"
         + "mpxutils.waitForAcqFinish(0)\n"
         + "f = mpxframe.getLastAcqFrame(0)\n"
         + "f.lock()\n"
         + "print 'frame', f.getPixelCount(), sum([f.get(i) for i in range(f.getPixelCount())])\n"
         + "f.unlock()\n");
      waitFor(() -> log().matches("(?s).*frame 65536 \\d+\n.*"));
      long[] filled = new long[1];
      int[] id = new int[1];
      sProgram.mFuncs.mpxCtrlGetAcqInfo(0, null, null, null, filled);
      sProgram.mFuncs.mpxCtrlGetFrameID(0, (int)filled[0] - 1, id);
      ByteBufferRef data = new ByteBufferRef();
      sProgram.mFuncs.getLockedFrameBuff(id[0], data, new long[1], 0);
      IntBuffer values = data.buffer.order(ByteOrder.nativeOrder()).asIntBuffer();
      long sum = 0;
      for( int i = 0; i < values.capacity(); i++ )
         sum += values.get(i);
      sProgram.mFuncs.unlockFrame(id[0]);
      assertTrue(sum > 0);
      assertTrue(log(), log().contains("frame 65536 " + sum));
   }

   /** Frame attributes through mpxframe, one of them 64-bit. */
   @Test
   public void mpxframeSetsAndReadsFrameAttributes() throws Exception
   {
      run("import mpxframe, mpxutils\n"
         + "f = mpxframe.createFrame('attribs', mpxutils.TYPE_U32, 4, 2)\n"
         + "f.addAttrib('Gain', 'gain', mpxutils.TYPE_DOUBLE, [1.5, 2.5])\n"
         + "f.setAttrib('Gain', mpxutils.TYPE_DOUBLE, [3.5, 4.5])\n"
         + "f.addAttrib('Big', 'big', mpxutils.TYPE_I64, 5000000000)\n"
         + "print 'attribs', list(f.getAttrib('Gain')), f.getAttrib('Big')\n"
         + "f.close()\n");
      waitFor(() -> log().contains("attribs [3.5, 4.5] 5000000000\n"));
   }

   /** The mask bit set through pixcfg, saved to a file and loaded back with pixcfg.loadFromFile. */
   @Test
   public void pixcfgSetsAndReadsMaskBit() throws Exception
   {
      String file = new File(sTmp.getRoot(), "mask.bpc").getPath();
      run("import pixcfg\n"
         + "c = pixcfg.getFromDevice(0)\n"
         + "c.setMasked(5, True)\n"
         + "c.setToDevice(0)\n"
         + "pixelman.mpxCtrlSavePixelsCfg(0, '" + file + "', False)\n"
         + "pixcfg.resetAllBits(0)\n"
         + "d = pixcfg.loadFromFile(0, '" + file + "')\n"
         + "print 'masked', d.isMasked(5), d.isMasked(6)\n");
      waitFor(() -> log().contains("masked True False"));
      ByteBuffer cfg = ByteBuffer.allocateDirect(65536);
      sProgram.mFuncs.mpxCtrlGetPixelsCfg(0, cfg, 65536, -1);
      assertEquals(0, cfg.get(5) & 1);
      sProgram.mFuncs.mpxCtrlResetPixelsCfg(0, -1);
   }

   /** Puts script into the editor and presses Run, once the last script has ended. */
   static void run( String script ) throws Exception
   {
      waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("ScriptThread")));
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
      assertTrue(sView == null ? "" : log(), condition.getAsBoolean());
   }
}
