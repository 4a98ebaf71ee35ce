/*
 * Starts the program with only the JSensorScan plugin, opens its window for device 0 through the
 * menu item, and runs a pulse height scan from 0 to 96 in steps of 32, writing into a temporary
 * folder. It polls the message area for "Done!" and then checks the files written under PHScan:
 * one raw text file per pulse height, and a per-pixel spectra table whose columns grow with pulse
 * height. A new program is started and exited around each test.
 */
package cz.renvelin.pixelman.jsensorscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testutil.Views.field;
import static testutil.Views.find;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import cz.renvelin.pixelman.shared.multidevmgr.MultiDevMgrWithDockView;
import testutil.Program;

/**
 * The sensor scan window of the FITPix device (0), opened from its menu item, running a pulse
 * height scan.
 */
public class JSensorScanTest
{
   @Rule
   public TemporaryFolder mTemp = new TemporaryFolder();

   private Program mProgram;
   private JSensorScan mPlugin;

   @Before
   public void start()
   {
      mPlugin = new JSensorScan();
      mProgram = Program.start(mPlugin);
   }

   @After
   public void exit()
   {
      mProgram.exit();
   }

   @Test
   public void pulseHeightScanWritesItsTextMatrices() throws Exception
   {
      // No sensor scan window may be visible beforehand, so the visible frame checked below comes
      // from the menu call.
      for( java.awt.Frame f : java.awt.Frame.getFrames() )
         assertFalse(f.isVisible() && f.getTitle().startsWith("Java Sensor Scan"));
      assertEquals(0, mProgram.mFuncs.callMenuItemByName("Sensor scan"));
      // The view is reached through private fields: the manager's controller for device 0, then
      // its mView.
      JSensorScanView view = (JSensorScanView)field(
         ((MultiDevMgrWithDockView<?, ?>)field(mPlugin, "mManager")).getController(0), "mView");
      JFrame frame = (JFrame)field(view, "mFrame");
      assertTrue(frame.isVisible());

      File out = mTemp.getRoot();
      // Static setters, so the values apply to the class rather than to this one view; 0 to 96 in
      // steps of 32 gives the four heights 0, 32, 64 and 96.
      JSensorScanView.setPulseMin(0);
      JSensorScanView.setPulseMax(96);
      JSensorScanView.setPulseStep(32);
      // The output path is set before Start is clicked, in one Swing task.
      SwingUtilities.invokeAndWait(() -> {
         ((JTextField)field(view, "txtfOutputPath")).setText(out.getPath());
         find(frame, AbstractButton.class, "Get pulse height scan").doClick();
         find(frame, AbstractButton.class, "Start").doClick();
      });
      JTextArea messages = (JTextArea)field(view, "txtaMsg");
      // A 60 s deadline, with the message area checked every 100 ms.
      long end = System.currentTimeMillis() + 60000;
      while( !messages.getText().contains("Done!") )
      {
         assertTrue("timed out", System.currentTimeMillis() < end);
         Thread.sleep(100);
      }

      // one frame of summed acquisitions a pulse height: 0, 32, 64, 96
      assertEquals(4, new File(out, "PHScan/raw_data").list((dir, name) -> name.endsWith(".txt")).length);
      List<String> rows = Files.readAllLines(new File(out, "PHScan/perpix_spectra/original_PHScanSpectra.txt").toPath());
      // One row per pixel of the 256 × 256 matrix.
      assertEquals(65536, rows.size());
      double[] sums = new double[4];
      for( String row : rows )
      {
         // Thousands commas are dropped and each row is split on single spaces; each row gives one
         // value per pulse height.
         String[] values = row.replace(",", "").trim().split(" ");
         assertEquals(4, values.length);
         for( int i = 0; i < 4; ++i )
            sums[i] += Double.parseDouble(values[i]);
      }
      // the pulses reach over the pixels' thresholds (60 above THL) only at the higher heights
      assertTrue(sums[3] > 3 * sums[0] && sums[3] > sums[2] && sums[2] > sums[0]);
   }
}
