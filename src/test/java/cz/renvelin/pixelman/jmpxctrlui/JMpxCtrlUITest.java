/*
 * Drives the device control plugin in a program started in this test's temporary folder, both by
 * Swing clicks in its control and settings windows and by its function items called with packed
 * parameter buffers. The callbacks registered in setUp put the device number of each started,
 * finished or settings-changed event into its own queue. A test sets acquisition parameters
 * through SetAcqPars, starts a series, and then blocks on those queues. awaitEvent takes the next
 * queued event, so a test awaits the start of a series before its end. Frame counts are then read
 * back from the host with mpxCtrlGetAcqInfo.
 */
package cz.renvelin.pixelman.jmpxctrlui;

import static testutil.Views.all;
import static testutil.Views.callMenu;
import static testutil.Views.field;
import static testutil.Views.fileDialog;
import static testutil.Views.find;
import static testutil.Views.frame;
import static testutil.Views.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import cz.renvelin.pixelman.shared.buffersutils.AbstractParameter;
import cz.renvelin.pixelman.shared.buffersutils.BOOL;
import cz.renvelin.pixelman.shared.buffersutils.DOUBLE;
import cz.renvelin.pixelman.shared.buffersutils.I32;
import cz.renvelin.pixelman.shared.buffersutils.Parameters;
import cz.renvelin.pixelman.shared.buffersutils.STRING;
import cz.renvelin.pixelman.shared.buffersutils.U32;
import cz.renvelin.pixelman.shared.gui.validation.AbstractInputValidator;
import cz.renvelin.pixelman.shared.gui.validation.DecimalRangeValidator;
import cz.renvelin.pixelman.shared.mpxutils.HwInfoItemMgr;
import ixnolin.SimplePreview;
import testutil.Program;

/**
 * The device control as the loader starts it, on the stand-in's devices: its control windows,
 * its function items and events, its device settings dialog.
 */
public class JMpxCtrlUITest
{
   /**
    * JUnit makes a fresh folder for each test and deletes it afterwards; the work folder from
    * setUp and every file a test writes live under it.
    */
   @Rule
   public TemporaryFolder mTmp = new TemporaryFolder();

   /**
    * Reassigned when the language test restarts the program, so tearDown exits whichever program
    * is current.
    */
   private Program mProgram;
   /**
    * Unbounded queues, filled on whatever thread fires the callback and drained in the test thread
    * by awaitEvent.
    */
   private final BlockingQueue<Long> mStarted = new LinkedBlockingQueue<Long>();
   private final BlockingQueue<Long> mFinished = new LinkedBlockingQueue<Long>();
   private final BlockingQueue<Long> mStgChanged = new LinkedBlockingQueue<Long>();

   @Before
   public void setUp() throws Exception
   {
      // The plugin's settings (saved before each series) stay in this test's folder.
      mProgram = Program.start(mTmp.newFolder("work"), new JMpxCtrlUI());
      // The user value 0 given at registration is ignored by the lambdas; only the device number
      // is queued.
      mProgram.mFuncs.registerCallback("jmpxctrlui", "AcqSerStarted", (dev, user) -> mStarted.add(dev), 0);
      mProgram.mFuncs.registerCallback("jmpxctrlui", "AcqSerFinished", (dev, user) -> mFinished.add(dev), 0);
      mProgram.mFuncs.registerCallback("jmpxctrlui", "DevStgChanged", (dev, user) -> mStgChanged.add(dev), 0);
   }

   @After
   public void tearDown()
   {
      // Exiting here lets the next setUp start a fresh program.
      mProgram.exit();
   }

   private static void click( final AbstractButton b ) throws Exception
   {
      // invokeAndWait runs doClick on the event dispatch thread and returns only after its
      // listeners have run, so the next step sees the effect; a click that opens a modal dialog
      // would block here, so the settings test uses invokeLater instead.
      SwingUtilities.invokeAndWait(() -> b.doClick());
   }

   /** The device's control window, opened by its item in the host's device menu. */
   private JFrame openControl( int dev ) throws Exception
   {
      callMenu(mProgram, dev, MpxDeviceController.PLUGIN_NAME_LONG);
      // A one-element array serves as the out parameter for the chip ID, which together with the
      // long plugin name identifies the device's control window.
      String[] chip = new String[1];
      mProgram.mFuncs.mpxCtrlGetChipID(dev, 0, chip);
      JFrame control = frame(MpxDeviceController.PLUGIN_NAME_LONG, chip[0]);
      assertNotNull("no control window of device " + dev, control);
      return control;
   }

   private int call( String func, AbstractParameter... params )
   {
      // Packs the parameters in the order given, passes no output buffer and returns the item's
      // status, which the tests expect to be 0 on success.
      return mProgram.mFuncs.callFuncItem("jmpxctrlui", func, new Parameters(params).getBuffer(), null);
   }

   private void setAcqPars( int dev, int type, int count, double time )
   {
      // For example setAcqPars(0, 0, 3, 0.01) asks device 0 for a type 0 series of count 3 with
      // time 0.01.
      assertEquals(0, call("SetAcqPars", new I32(dev), new U32(type), new U32(count), new DOUBLE(time)));
   }

   private void awaitEvent( BlockingQueue<Long> events, int dev ) throws Exception
   {
      // poll returns null after 20 seconds without an event, which fails the equality, so a
      // missing event fails the test instead of hanging it.
      assertEquals(Long.valueOf(dev), events.poll(20, TimeUnit.SECONDS));
   }

   /** Count of frames the device's last acquisition made. */
   private long frames( int dev )
   {
      // Only the ready-frame count is requested; the other out arguments are null.
      long[] ready = new long[1];
      mProgram.mFuncs.mpxCtrlGetAcqInfo(dev, null, null, null, ready);
      return ready[0];
   }

   @Test
   public void seriesOfFramesIntegralAndTestPulsesFromTheControlWindow() throws Exception
   {
      JFrame control = openControl(0);
      // Type 0 with count 3 makes 3 frames, while types 1 and 3 make one frame, e.g. {1, 3, 1}
      // asks for count 3 and expects a single frame.
      int[][] jobs = { { 0, 3, 3 }, { 1, 3, 1 }, { 3, 1, 1 } }; // type, count, frames made
      for( int[] job : jobs )
      {
         setAcqPars(0, job[0], job[1], 0.01);
         click(find(control, AbstractButton.class, "Start"));
         awaitEvent(mStarted, 0);
         awaitEvent(mFinished, 0);
         assertEquals(job[2], frames(0));
         // Only the type 0 series is checked for a progress label reading 3/3.
         if( job[0] == 0 )
         {
            boolean shown = false;
            for( JLabel label : all(control.getContentPane(), JLabel.class) )
               shown |= "3/3".equals(label.getText());
            assertTrue("progress shows 3/3", shown);
         }
      }
      // Once the last series has finished, the control shows a Start button again.
      assertNotNull(find(control, AbstractButton.class, "Start"));
   }

   @Test
   public void fileOutputWritesANumberedFileAFrame() throws Exception
   {
      File out = mTmp.newFolder("out");
      JFrame control = openControl(1);
      // Raw output for device 1 is switched on with format value 0 and a base path of frame.txt;
      // the plugin writes one numbered file per frame.
      assertEquals(0, call("SetRawOutput", new I32(1), new BOOL(true), new I32(0), new STRING(new File(out, "frame.txt").getPath())));
      setAcqPars(1, 0, 3, 0.01);
      click(find(control, AbstractButton.class, "Start"));
      awaitEvent(mFinished, 1);
      List<String> files = new ArrayList<String>();
      // Files ending in .dsc are skipped and the rest sorted, so the result does not depend on the
      // order of the directory listing.
      for( String name : out.list() )
         if( !name.endsWith(".dsc") )
            files.add(name);
      Collections.sort(files);
      // the names whose presence the plugin checks before it overwrites
      assertEquals("[frame0.txt, frame1.txt, frame2.txt]", files.toString());
   }

   /** File -> Load/Save ASCII Pixels Cfg -> Mask Bits: a matrix of the mask, 1 for a masked pixel. */
   @Test
   public void asciiMaskBitsAreTheMaskLayer() throws Exception
   {
      JFrame control = openControl(0);
      File mask = mTmp.newFile("mask.txt");
      StringBuilder text = new StringBuilder();
      // Writes 256 rows of 256 values, a space after each value except a newline after every 256th
      // (pixel % 256 == 255); only pixel 5 is 1.
      for( int pixel = 0; pixel < 65536; ++pixel )
         text.append(pixel == 5 ? "1" : "0").append(pixel % 256 == 255 ? "\n" : " ");
      Files.write(mask.toPath(), text.toString().getBytes());
      fileDialog(control, "Load Mask Bits...", mask);
      // One byte per pixel for the configuration read back.
      ByteBuffer cfg = ByteBuffer.allocateDirect(65536);
      // Loading runs after the dialog closes, so this polls until the read succeeds and pixel 5
      // has bit 0 cleared.
      waitFor("the mask loaded", () -> mProgram.mFuncs.mpxCtrlGetPixelsCfg(0, cfg, 65536, -1) == 0 && (cfg.get(5) & 1) == 0);
      // active low: pixel 5 masked, its test bit (and the other pixels) untouched
      assertEquals(2, cfg.get(5) & 3);
      // Pixel 6 still has both low bits set.
      assertEquals(3, cfg.get(6) & 3);

      File saved = new File(mTmp.getRoot(), "saved.txt");
      fileDialog(control, "Save Mask Bits...", saved);
      waitFor("the mask saved", () -> saved.length() > 0);
      // Trimming drops the trailing newline, so the saved matrix must match the loaded text.
      assertEquals(text.toString().trim(), new String(Files.readAllBytes(saved.toPath())).trim());
   }

   /**
    * With Czech chosen in the Simple Preview, loaded after this plugin, the control window's
    * fields tell a wrong number in Czech.
    */
   @Test
   public void fieldMessagesFollowTheLanguageChosenInTheSimplePreview() throws Exception
   {
      // The validator language and default locale are global, so they are saved here and restored
      // in finally, which keeps later tests on the defaults.
      String language = AbstractInputValidator.language;
      Locale locale = Locale.getDefault();
      try
      {
         // The program from setUp is replaced by one in the same work folder, with an ini that
         // sets Language=cz and SimplePreview loaded after this plugin.
         mProgram.exit();
         File work = new File(mTmp.getRoot(), "work");
         new File(work, "configs").mkdirs();
         Files.write(new File(work, "configs/ixnolin.ini").toPath(), "[Other]\nLanguage=cz\n".getBytes());
         mProgram = Program.start(work, new JMpxCtrlUI(), new SimplePreview());
         JFrame control = openControl(0);
         List<String> messages = new ArrayList<String>();
         for( JTextField text : all(control, JTextField.class) )
            if( text.getInputVerifier() instanceof DecimalRangeValidator )
            {
               DecimalRangeValidator validator = (DecimalRangeValidator)text.getInputVerifier();
               // On the event thread, enters x, verifies to produce the message, reads the
               // validator's message label, then restores the old text and verifies again so the
               // field is left valid.
               SwingUtilities.invokeAndWait(() -> {
                  String value = text.getText();
                  text.setText("x");
                  validator.verify(text);
                  messages.add(((JLabel)field(validator, "mMessageLabel")).getText());
                  text.setText(value);
                  validator.verify(text);
               });
            }
         // Exactly two fields with a decimal range validator are expected, each giving the Czech
         // message.
         assertEquals("[Neplatné číslo., Neplatné číslo.]", messages.toString());
      }
      finally
      {
         AbstractInputValidator.language = language;
         Locale.setDefault(locale);
      }
   }

   @Test
   public void abortStopsALongSeries() throws Exception
   {
      JFrame control = openControl(0);
      // A series of 1000 frames of 0.05 would run far longer than the test; the sleep lets it get
      // going before Abort.
      setAcqPars(0, 0, 1000, 0.05);
      click(find(control, AbstractButton.class, "Start"));
      awaitEvent(mStarted, 0);
      Thread.sleep(200);
      click(find(control, AbstractButton.class, "Abort"));
      awaitEvent(mFinished, 0);
      assertTrue(frames(0) < 1000);
      assertNotNull(find(control, AbstractButton.class, "Start"));
   }

   @Test
   public void startAcqFunctionItemStartsASeries() throws Exception
   {
      setAcqPars(1, 0, 2, 0.01);
      // StartAcq takes only the device number and uses the parameters set just before.
      assertEquals(0, call("StartAcq", new I32(1)));
      awaitEvent(mStarted, 1);
      awaitEvent(mFinished, 1);
      assertEquals(2, frames(1));
   }

   /** A device that is acquiring refuses a second start; AbortAcq ends its series. */
   @Test
   public void startAcqRefusesARunningDevice() throws Exception
   {
      setAcqPars(0, 0, 1000, 0.05);
      assertEquals(0, call("StartAcq", new I32(0)));
      awaitEvent(mStarted, 0);
      // A start while the device acquires returns -1.
      assertEquals(-1, call("StartAcq", new I32(0)));
      assertEquals(0, call("AbortAcq", new I32(0)));
      awaitEvent(mFinished, 0);
      // The refused start produced no second started event.
      assertTrue(mStarted.isEmpty());
   }

   @Test
   public void deviceSettingsDialogSetsTheDevice() throws Exception
   {
      JFrame control = openControl(0);
      // The third menu of the control window's menu bar holds Device Settings.
      final JMenuItem settings = find(control.getJMenuBar().getMenu(2), JMenuItem.class, "Device Settings...");
      SwingUtilities.invokeLater(() -> settings.doClick()); // the dialog is modal
      JDialog dialog = null;
      // Checks every 50 ms, up to 100 times (about 5 seconds), for a visible dialog titled Device
      // Settings.
      for( int i = 0; i < 100 && dialog == null; i++ )
      {
         Thread.sleep(50);
         for( Window w : Window.getWindows() )
            if( w instanceof JDialog && w.isVisible() && "Device Settings".equals(((JDialog)w).getTitle()) )
               dialog = (JDialog)w;
      }
      assertNotNull(dialog);
      final Container content = dialog.getContentPane();
      SwingUtilities.invokeAndWait(() -> {
         // The polarity combo is recognised by having two items with Negative second.
         for( JComboBox<?> combo : all(content, JComboBox.class) )
            if( combo.getItemCount() == 2 && "Negative".equals(combo.getItemAt(1)) )
               combo.setSelectedIndex(1);
         for( JTable table : all(content, JTable.class) )
         {
            TableModel model = table.getModel();
            for( int row = 0; row < model.getRowCount(); row++ )
            {
               // Column 1 holds the row's name and column 0 its value; the bias is set to 30 V,
               // and the measured bias must not be editable.
               if( "Bias voltage set (V)".equals(model.getValueAt(row, 1)) )
                  model.setValueAt("30", row, 0);
               if( "Bias voltage measured (V)".equals(model.getValueAt(row, 1)) )
                  assertFalse(model.isCellEditable(row, 0));
            }
         }
      });
      // After OK, the device's polarity reads negative and its HV hardware item reads 30.
      click(find(content, AbstractButton.class, "OK"));
      boolean[] positive = { true };
      mProgram.mFuncs.mpxCtrlGetPolarity(0, positive);
      assertFalse(positive[0]);
      assertEquals(30.0, Double.parseDouble(new HwInfoItemMgr(mProgram.mFuncs, 0).getHwInfoItem("HV")), 1e-9);
      awaitEvent(mStgChanged, 0);
   }
}
