/*
 * Runs Python scripts through one ScriptingController that all tests share. The start method
 * registers a function item of another plugin, writes a settings file that lists six startup
 * scripts, then initializes and starts the controller. It opens the editor from its menu item,
 * keeps what the startup scripts printed, and turns off saving before a run. Each test hands a
 * script to run, which presses Run, and then polls the log pane until the expected output appears.
 * Because the controller and the view are static, run waits until the previous ScriptThread has
 * ended, so scripts never overlap. Several tests check what a script did against the program's own
 * functions on device 0.
 */
package cz.renvelin.pixelman.jscripting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testutil.Views.all;
import static testutil.Views.menuItem;
import static testutil.Views.waitFor;

import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTextPane;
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
   /**
    * One folder for the whole class; it holds the configs directory, the startup scripts, the temp
    * folder and the mask file.
    */
   @ClassRule
   public static TemporaryFolder sTmp = new TemporaryFolder();

   private static Program sProgram;
   private static ScriptingController sCtrl;
   private static JFrame sView;
   private static String sStartupLog;

   @BeforeClass
   public static void start() throws Exception
   {
      // The folder is the program's root, and the settings file below is written under it at
      // configs/jscripting.ini.
      sProgram = Program.start(sTmp.getRoot(), new JMpxCtrlUI());
      // a function item of another plugin, registered before a script imports pixelman_regfuncs
      sProgram.mFuncs.addFuncItem(new ExtFunctionInfo(( userData, in, out ) -> {
         // Unpacks two I32 inputs and writes their sum as the single I32 output. With 2 and 3,
         // regfuncsMakesCallableForFunctionItem expects the script to get (0, 5): the 0 returned
         // here followed by the sum.
         AbstractParameter[] p = new Parameters(in, new AbstractParameter[] { new I32(), new I32() }).getParams();
         new Parameters(new AbstractParameter[] { new I32(p[0].getI32() + p[1].getI32()) }).setDataToPointer(out);
         return 0;
      }, 2, 1, new ExtParamInfo[] { new ExtParamInfo(6, 1, "a"), new ExtParamInfo(6, 1, "b") },
         new ExtParamInfo[] { new ExtParamInfo(6, 1, "a + b") }, "scripttest", "Add ints", "Adds", 0, 0, 0));
      // startup scripts, run at start before the editor was ever opened, in the list's order
      StringBuilder scripts = new StringBuilder("[Settings]\nRunOnStart=true\n[StartupScripts]\n");
      // Six scripts, each printing its own index, so the log shows the order in which they ran.
      for( int i = 1; i <= 6; ++i )
      {
         File startup = sTmp.newFile("startup" + i + ".py");
         Files.write(startup.toPath(), ("print 'startup ran', " + i + "\n").getBytes());
         // Each path becomes a key with an empty value; every backslash of a Windows path is
         // doubled before it is written, and other paths go in unchanged.
         scripts.append(startup.getPath().replace("\\", "\\\\")).append("=\n");
      }
      File settings = new File(sTmp.getRoot(), "configs/jscripting.ini");
      // The configs directory does not exist yet in a new temporary folder.
      settings.getParentFile().mkdirs();
      Files.write(settings.toPath(), scripts.toString().getBytes());
      // The controller is made, initialized, given its temp folder and started in this order;
      // start runs the listed startup scripts before the editor is ever opened.
      sCtrl = new ScriptingController();
      sCtrl.init(sProgram.mFuncs);
      sCtrl.setTempDir(sTmp.newFolder("temp").getPath());
      sCtrl.start();
      // The menu item runs on the Swing thread because it builds and shows the view; waitFor then
      // polls findView and stores the frame in sView.
      SwingUtilities.invokeAndWait(() -> sProgram.mFuncs.callMenuItemByName("Python Scripting"));
      waitFor("the editor", () -> (sView = findView()) != null);
      // what the startup script printed, before a run clears the log pane
      sStartupLog = log();
      // the editor holds scripts/default.py: runs must not write it back
      SwingUtilities.invokeAndWait(() -> menuItem(sView.getJMenuBar(), "Save script before run").doClick());
   }

   @AfterClass
   public static void exit()
   {
      // Shuts down in the reverse of the start order: the controller first, then the program it
      // was initialized on.
      sCtrl.exit();
      sProgram.exit();
   }

   @Test
   public void startupScriptsPrintIntoLogPaneInTheirOrder()
   {
      // Removes \r so that Windows line ends still match the \n-separated text; the whole log
      // serves as the failure message.
      assertTrue(sStartupLog, sStartupLog.replace("\r", "").contains("startup ran 1\nstartup ran 2\nstartup ran 3\n"
         + "startup ran 4\nstartup ran 5\nstartup ran 6\n"));
   }

   @Test
   public void editorScriptPrintsIntoLogPane() throws Exception
   {
      // The print statement joins its items with a space, so the log gets "sum 5".
      run("x = 2 + 3\nprint 'sum', x\n");
      waitFor("the script's output", () -> log().contains("sum 5"));
   }

   @Test
   public void abortStopsLoopingScript() throws Exception
   {
      // An endless loop; while a script runs, the run button reads Abort.
      run("import time\nwhile True:\n    time.sleep(0.05)\n");
      // Waits for the Abort label, so the click stops this script instead of starting another run.
      waitFor("the script running", () -> runButton().getText().equals("Abort"));
      SwingUtilities.invokeAndWait(() -> runButton().doClick());
      // The loop has no exit, so the only way out is the KeyboardInterrupt that the abort raises
      // in the script.
      waitFor("the script's output", () -> log().contains("KeyboardInterrupt"));
   }

   /** A script that keeps an Aborting flag is asked to stop: the first Abort sets the flag. */
   @Test
   public void abortSetsScriptsAbortingFlag() throws Exception
   {
      // Here the script defines Aborting itself, so the abort ends the loop normally and the print
      // after it still runs.
      run("import time\nAborting = False\nwhile not Aborting:\n    time.sleep(0.05)\nprint 'stopped'\n");
      waitFor("the script running", () -> runButton().getText().equals("Abort"));
      SwingUtilities.invokeAndWait(() -> runButton().doClick());
      waitFor("the script's output", () -> log().contains("stopped"));
   }

   @Test
   public void regfuncsMakesCallableForFunctionItem() throws Exception
   {
      // pixelman_regfuncs is imported first; after it, the item registered in start can be called
      // as scripttest.Add_ints, after its group and its name with the space turned into an
      // underscore.
      run("import pixelman_regfuncs\nimport scripttest\nprint 'add', scripttest.Add_ints(2, 3)\n");
      waitFor("the script's output", () -> log().contains("add (0, 5)"));
   }

   /** An integral acquisition makes a U32 frame, which mpxframe reads through mpxutils' types. */
   @Test
   public void scriptAcquiresThroughJmpxctrluiAndReadsFrame() throws Exception
   {
      // The script prints the pixel count and the sum of all pixels of the last frame; the test
      // then sums the same frame directly and compares the two.
      run("import mpxutils, mpxframe, jmpxctrlui\n"
         + "jmpxctrlui.SetAcqPars(0, 1, 2, 0.2)\n"
         + "mpxutils.startAcq(0)\n"
         + "mpxutils.waitForAcqFinish(0)\n"
         + "f = mpxframe.getLastAcqFrame(0)\n"
         + "f.lock()\n"
         + "print 'frame', f.getPixelCount(), sum([f.get(i) for i in range(f.getPixelCount())])\n"
         + "f.unlock()\n");
      // (?s) lets .* match across the log's lines; 65536 is a 256 × 256 frame.
      waitFor("the script's output", () -> log().matches("(?s).*frame 65536 \\d+\n.*"));
      // One-element arrays serve as output parameters of the program's functions.
      long[] filled = new long[1];
      int[] id = new int[1];
      sProgram.mFuncs.mpxCtrlGetAcqInfo(0, null, null, null, filled);
      // The last frame has index filled - 1; its ID is used to lock its buffer.
      sProgram.mFuncs.mpxCtrlGetFrameID(0, (int)filled[0] - 1, id);
      ByteBufferRef data = new ByteBufferRef();
      sProgram.mFuncs.getLockedFrameBuff(id[0], data, new long[1], 0);
      // The U32 pixels are read as 32-bit ints in native byte order.
      IntBuffer values = data.buffer.order(ByteOrder.nativeOrder()).asIntBuffer();
      long sum = 0;
      for( int i = 0; i < values.capacity(); i++ )
         sum += values.get(i);
      // Unlocked after reading, just as the script unlocks after its lock.
      sProgram.mFuncs.unlockFrame(id[0]);
      // A sum above zero keeps an all-zero frame from passing the equality check.
      assertTrue(sum > 0);
      assertTrue(log(), log().contains("frame 65536 " + sum));
   }

   /** A series that ends before the script waits for it still ends the wait. */
   @Test
   public void waitForAcqFinishSeesASeriesThatEndedBefore() throws Exception
   {
      // The one-second sleep lets the series end before waitForAcqFinish is called, so the wait
      // has to notice a finish that has already happened.
      run("import mpxutils, jmpxctrlui, time\n"
         + "jmpxctrlui.SetAcqPars(0, 1, 1, 0.001)\n"
         + "mpxutils.startAcq(0)\n"
         + "time.sleep(1)\n"
         + "mpxutils.waitForAcqFinish(0)\n"
         + "print 'finished'\n");
      waitFor("the script's output", () -> log().contains("finished"));
   }

   /** Frame attributes through mpxframe, one of them 64-bit. */
   @Test
   public void mpxframeSetsAndReadsFrameAttributes() throws Exception
   {
      // 5000000000 is above the 32-bit maximum of 2147483647, so the I64 attribute must keep all
      // 64 bits; setAttrib replaces the Gain values that addAttrib gave.
      run("import mpxframe, mpxutils\n"
         + "f = mpxframe.createFrame('attribs', mpxutils.TYPE_U32, 4, 2)\n"
         + "f.addAttrib('Gain', 'gain', mpxutils.TYPE_DOUBLE, [1.5, 2.5])\n"
         + "f.setAttrib('Gain', mpxutils.TYPE_DOUBLE, [3.5, 4.5])\n"
         + "f.addAttrib('Big', 'big', mpxutils.TYPE_I64, 5000000000)\n"
         + "print 'attribs', list(f.getAttrib('Gain')), f.getAttrib('Big')\n"
         + "f.close()\n");
      waitFor("the script's output", () -> log().contains("attribs [3.5, 4.5] 5000000000\n"));
   }

   /** The mask bit set through pixcfg, saved to a file and loaded back with pixcfg.loadFromFile. */
   @Test
   public void pixcfgSetsAndReadsMaskBit() throws Exception
   {
      // The path is placed between single quotes in the script text.
      String file = new File(sTmp.getRoot(), "mask.bpc").getPath();
      // Pixel 5 is masked and written to the device, saved, and all bits are reset before the file
      // is loaded; "True False" shows that the mask came back from the file and was set only for
      // pixel 5.
      run("import pixcfg\n"
         + "c = pixcfg.getFromDevice(0)\n"
         + "c.setMasked(5, True)\n"
         + "c.setToDevice(0)\n"
         + "pixelman.mpxCtrlSavePixelsCfg(0, '" + file + "', False)\n"
         + "pixcfg.resetAllBits(0)\n"
         + "d = pixcfg.loadFromFile(0, '" + file + "')\n"
         + "print 'masked', d.isMasked(5), d.isMasked(6)\n");
      waitFor("the script's output", () -> log().contains("masked True False"));
      // The device's byte for pixel 5 must have bit 0 clear once the script is done.
      ByteBuffer cfg = ByteBuffer.allocateDirect(65536);
      sProgram.mFuncs.mpxCtrlGetPixelsCfg(0, cfg, 65536, -1);
      assertEquals(0, cfg.get(5) & 1);
      // Resets the configuration of device 0, because sProgram is shared with the acquisition
      // tests.
      sProgram.mFuncs.mpxCtrlResetPixelsCfg(0, -1);
   }

   /** The functions list shows each item once, however often it is shown. */
   @Test
   public void functionsListShowsEachItemOnce() throws Exception
   {
      SwingUtilities.invokeAndWait(() -> sProgram.mFuncs.callMenuItemByName("Functions List"));
      Frame wnd = null;
      for( Frame f : Frame.getFrames() )
         wnd = f instanceof FunctionsListWnd && f.isVisible() ? f : wnd;
      JList<?> list = all(wnd, JList.class).get(0);
      int count = list.getModel().getSize();
      // Shows the list a second time; the size must not change, so showing it again adds no item
      // twice.
      SwingUtilities.invokeAndWait(() -> sProgram.mFuncs.callMenuItemByName("Functions List"));
      assertTrue(count > 0);
      assertEquals(count, list.getModel().getSize());
      wnd.dispose();
   }

   /** Puts script into the editor and presses Run, once the last script has ended. */
   static void run( String script ) throws Exception
   {
      // Waits until no thread named ScriptThread is alive, so a new run never starts while the
      // previous script, such as an aborted loop, is still ending.
      waitFor("the end of the last script", () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("ScriptThread")));
      // Sets the text and clicks in one Swing task, so Run sees the new script.
      SwingUtilities.invokeAndWait(() -> {
         editor(sView.getContentPane()).setText(script);
         runButton().doClick();
      });
   }

   static String log()
   {
      // The log pane is the first JTextPane in the view.
      return all(sView.getContentPane(), JTextPane.class).get(0).getText();
   }

   static JButton runButton()
   {
      // The run button is the first ObservableJButton; its label changes to Abort while a script
      // runs.
      return all(sView.getContentPane(), ObservableJButton.class).get(0);
   }

   /** The script editor: the editor pane that is not the log pane. */
   static JEditorPane editor( Container c )
   {
      // JTextPane extends JEditorPane, so the log pane is skipped; returns null when no other
      // editor pane exists.
      for( JEditorPane pane : all(c, JEditorPane.class) )
         if( !(pane instanceof JTextPane) )
            return pane;
      return null;
   }

   /** The view: the shown frame with the script editor and the log pane. */
   static JFrame findView()
   {
      // A frame qualifies only when it is visible and holds both the log pane and the editor.
      for( Frame f : Frame.getFrames() )
         if( f.isVisible() && f instanceof JFrame && !all(f, JTextPane.class).isEmpty() && editor(f) != null )
            return (JFrame)f;
      return null;
   }
}
