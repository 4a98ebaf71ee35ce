/*
 * Starts the program with the preview, device control, device-specific and threshold equalization
 * plugins, and drives three windows of the plugin on device 0. Each test opens a view through
 * openView, sets its parameters with the view's setter on the Swing thread, and clicks Start. The
 * DAC scan is checked through the private series list of its controller, and the dependency scan
 * through the file it writes. The equalization is checked through the native plugin's progress
 * reports, which listenToProgress collects into a queue, and through the pixel configuration bytes
 * read back from the device.
 */
package cz.renvelin.pixelman.jthsequalization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testutil.Views.callMenu;
import static testutil.Views.field;
import static testutil.Views.find;
import static testutil.Views.waitFor;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import cz.renvelin.jplugininterface.structs.MpxDacs;
import cz.renvelin.pixelman.jdevicespecific.JDeviceSpecific;
import cz.renvelin.pixelman.jmpxctrlui.JMpxCtrlUI;
import cz.renvelin.pixelman.jpreview.JPreview;
import cz.renvelin.pixelman.shared.multidevmgr.MultiDevMgrWithDockView;
import testutil.Program;

/**
 * The plugin's three windows opened from their menu items of the Timepix device (0) and run on
 * it: DAC scan, DAC dependency scan, threshold equalization (the host's native plugin).
 */
public class JThsEqualizationTest
{
   @Rule
   public TemporaryFolder mTemp = new TemporaryFolder();

   private Program mProgram;
   private ThsEqualization mPlugin;

   @Before
   public void start()
   {
      // Kept in a field so that controller() can reach its private managers.
      mPlugin = new ThsEqualization();
      // with the preview window open, which docks the device control and its device panel
      mProgram = Program.start(new JPreview(), new JMpxCtrlUI(), new JDeviceSpecific(), mPlugin);
   }

   @After
   public void exit()
   {
      mProgram.exit();
   }

   @Test
   public void dacScanGivesOnePointPerStepFollowingTheThreshold() throws Exception
   {
      DacScanView view = (DacScanView)openView("mDacScanManager", "DACs Scan");
      DacScanParams params = new DacScanParams();
      // THLFine from 300 to 460 in steps of 40, with two acquisitions of 0.01 s each per step.
      params.dacIndex = MpxDacs.TPX_THLFINE;
      params.from = 300;
      params.to = 460;
      params.step = 40;
      params.acqTime = 0.01;
      params.acqCount = 2;
      SwingUtilities.invokeAndWait(() -> view.setToGUI(params));
      AbstractButton start = find(view.getViewPanel(), AbstractButton.class, "Start");
      SwingUtilities.invokeAndWait(start::doClick);

      DacScanController controller = controller("mDacScanManager");
      @SuppressWarnings("unchecked")
      List<ScanSerie> series = (List<ScanSerie>)field(controller, "mScanSeries");
      // the scan disables Start once it has made its series
      waitFor("the scan's series", () -> series.size() == 1 && start.isEnabled());
      ScanSerie serie = series.get(0);
      // 300, 340, 380, 420: the noise edges of the pixels lie around 390
      assertEquals(460, serie.to);
      // (460 - 300) / 40 = 4 steps.
      assertEquals(4, (serie.to - serie.from) / serie.step);
      for( int i = 1; i < 4; ++i )
      {
         // Each step's total must exceed the one before it, as the threshold moves into the noise.
         assertTrue(serie.data[i][0].total > serie.data[i - 1][0].total);
         // differential: between the sums of the acquisitions of neighbouring steps
         assertEquals(serie.data[i][0].total - serie.data[i - 1][0].total, serie.data[i][0].diffTotal, 0);
      }
      // At 420 the count is over a hundred times the count at 300.
      assertTrue(serie.data[3][0].total > 100 * serie.data[0][0].total);
   }

   @Test
   public void dacDependencyScanWritesARowPerStepAndChip() throws Exception
   {
      DacDependView view = (DacDependView)openView("mDacDependManager", "DACs Dependency Scan");
      File file = new File(mTemp.getRoot(), "depend.txt");
      DacDependParams params = new DacDependParams();
      // One bit per DAC index; the columns follow the header, IKrum then THLFine.
      params.selectedDACs = 1 << MpxDacs.TPX_IKRUM | 1 << MpxDacs.TPX_THLFINE;
      params.from = 0;
      params.to = 20;
      params.step = 5;
      params.filePath = file.getPath();
      SwingUtilities.invokeAndWait(() -> view.setDacParams(params));
      AbstractButton start = find(view.getViewPanel(), AbstractButton.class, "Start");
      SwingUtilities.invokeAndWait(start::doClick);
      // Also waits for Start to be enabled again, so the file is read only once the scan has
      // ended.
      waitFor("the scan's file", () -> file.isFile() && start.isEnabled());

      List<String> lines = Files.readAllLines(file.toPath());
      // The header names the two selected DACs.
      assertTrue(lines.get(0).matches("\\s*IKrum\\s+THLFine\\s*"));
      for( int row = 0; row < 5; ++row )
      {
         // From 0 to 20 in steps of 5 gives five rows: 0, 5, 10, 15, 20.
         String[] values = lines.get(row + 1).trim().split("\\s+");
         assertEquals(2, values.length);
         // analog value 0.1 V + 1.2 V * value / maximum of the DAC (8 and 10 bits)
         assertEquals(0.1 + 1.2 * row * 5 / 255, Double.parseDouble(values[0].replace(',', '.')), 0.01);
         // Row 2 is DAC value 10: 0.1 + 1.2 × 10 / 1023 ≈ 0.112 V for THLFine and 0.147 V for
         // IKrum; commas become points for a locale with decimal commas.
         assertEquals(0.1 + 1.2 * row * 5 / 1023, Double.parseDouble(values[1].replace(',', '.')), 0.01);
      }
      // The line after the last row is blank.
      assertEquals("", lines.get(6).trim());
   }

   @Test
   public void equalizationSetsTheComputedAdjustmentsAndReportsProgress() throws Exception
   {
      // Registered before the view is opened, so no report is lost.
      BlockingQueue<int[]> progress = listenToProgress();
      ThsEqualizationView view = (ThsEqualizationView)openView("mManager", "Threshold Equalization");
      // From 300 to 480 in steps of 2 is 90 steps, which is why more than 90 reports are expected.
      runEqualization(view, 300, 480, 2);
      int reports = awaitDone(progress);
      assertTrue(reports > 90);
      assertTrue(result(view).startsWith("Unit 0: equalized mean"));

      byte[] cfg = pixelsCfg();
      int[] levels = new int[16];
      int masked = 0;
      for( byte b : cfg )
      {
         // Bits 2 to 5 of each byte hold the adjustment level, 0 to 15; a clear bit 0 counts the
         // pixel as masked.
         levels[(b >> 2) & 0xF]++;
         masked += (b & 1) == 0 ? 1 : 0;
      }
      // the edges spread around the middle of the adjustment range
      assertTrue(masked < 100);
      assertTrue(levels[7] + levels[8] > cfg.length / 10);
      assertTrue(levels[0] < levels[7] && levels[15] < levels[8]);
   }

   @Test
   public void abortedEqualizationLeavesThePixelConfiguration() throws Exception
   {
      BlockingQueue<int[]> progress = listenToProgress();
      ThsEqualizationView view = (ThsEqualizationView)openView("mManager", "Threshold Equalization");
      byte[] before = pixelsCfg();
      runEqualization(view, 0, 1023, 1);
      // The whole range 0 to 1023 at step 1 keeps the scan running long enough to abort; the first
      // report must be OP_SCAN, arriving within 10 s.
      assertEquals(ThsEqualizationView.OP_SCAN, progress.poll(10, TimeUnit.SECONDS)[0]);
      SwingUtilities.invokeAndWait(find(view.getViewPanel(), AbstractButton.class, "Abort")::doClick);
      awaitDone(progress);
      assertTrue(result(view).startsWith("Aborted."));
      // After an abort, every configuration byte must equal what it was before the start.
      assertTrue(Arrays.equals(before, pixelsCfg()));
   }

   private void runEqualization( ThsEqualizationView view, int from, int to, int step ) throws Exception
   {
      EqParams params = new EqParams();
      params.from = from;
      params.to = to;
      params.step = step;
      params.thAutoRange = false;
      params.acqTime = 0.001;
      SwingUtilities.invokeAndWait(() -> view.setEqParams(params));
      SwingUtilities.invokeAndWait(find(view.getViewPanel(), AbstractButton.class, "Start")::doClick);
   }

   /** (operation, percent) of each progress report of the native plugin. */
   private BlockingQueue<int[]> listenToProgress()
   {
      BlockingQueue<int[]> queue = new LinkedBlockingQueue<int[]>();
      // The native plugin's parameter is an int that NativeLib splits into the operation and the
      // percent.
      mProgram.mFuncs.registerCallback("thsequalization", "Progress", (param, user) -> queue.add(new int[] {
         NativeLib.GetOperation((int)param), (int)NativeLib.GetProgress((int)param)}), 0);
      return queue;
   }

   /** Waits for the end of the equalization; gives the count of reports. */
   private static int awaitDone( BlockingQueue<int[]> progress ) throws Exception
   {
      int reports = 0;
      // Each poll waits up to 60 s; a longer gap ends the loop with the AssertionError, and
      // OP_DONE itself is counted as a report.
      for( int[] p = progress.poll(60, TimeUnit.SECONDS); p != null; p = progress.poll(60, TimeUnit.SECONDS) )
      {
         reports++;
         if( p[0] == ThsEqualizationView.OP_DONE )
         {
            // the view shows the end in the Swing thread
            SwingUtilities.invokeAndWait(() -> {});
            // By now the Swing tasks queued before the empty one, including the view's display of
            // the end, have run, so result reads the final text.
            return reports;
         }
      }
      throw new AssertionError("no end of the equalization");
   }

   private static String result( ThsEqualizationView view ) throws Exception
   {
      return ((javax.swing.JTextArea)field(view, "jTxtResult")).getText();
   }

   private byte[] pixelsCfg()
   {
      ByteBuffer cfg = ByteBuffer.allocateDirect(65536);
      // One byte per pixel of the 65536; 0 means the read succeeded.
      assertEquals(0, mProgram.mFuncs.mpxCtrlGetPixelsCfg(0, cfg, 65536, -1));
      byte[] bytes = new byte[65536];
      cfg.get(bytes);
      return bytes;
   }

   /** Clicks the device 0 menu item of the window and gives its view. */
   private Object openView( String manager, String label ) throws Exception
   {
      // Clicks the item and then takes mView from the controller of device 0 of the named manager.
      callMenu(mProgram, 0, label);
      return field(controller(manager), "mView");
   }

   @SuppressWarnings("unchecked")
   private <C> C controller( String manager ) throws Exception
   {
      // The manager is a private field of the plugin, named by the caller.
      return (C)((MultiDevMgrWithDockView<?, ?>)field(mPlugin, manager)).getController(0);
   }
}
