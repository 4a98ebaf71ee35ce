/*
 * Tests the DAC panel through its widgets while the program runs in a temporary folder with the
 * preview and DAC panel plugins loaded. Each test opens a device's panel from its menu item and
 * acts on its spinners, check boxes, menus or settings dialog on the event thread. It then reads
 * the device's DACs back through mProgram.mFuncs. open must come first, since set, dropMenu and
 * settings all start from the JDacsPanel it returns.
 */
package cz.renvelin.pixelman.jdacpanel;

import static testutil.Views.all;
import static testutil.Views.callMenu;
import static testutil.Views.dialog;
import static testutil.Views.find;
import static testutil.Views.frame;
import static testutil.Views.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import cz.renvelin.jplugininterface.PixelmanFuncsInterface;
import cz.renvelin.jplugininterface.structs.IntArrayRef;
import cz.renvelin.jplugininterface.structs.StringArrayRef;
import cz.renvelin.pixelman.jpreview.JPreview;
import cz.renvelin.pixelman.shared.gui.CheckBoxList;
import cz.renvelin.pixelman.shared.gui.TitledPanel;
import testutil.Program;

/**
 * The DAC panel as the loader starts it, docked in the preview window: opened from its device's
 * menu item, a value set in it reaching the device's DACs.
 */
public class JDacPanelTest
{
   /**
    * Chipboard ID of device 0, matched against the preview tab title and used to name the panel's
    * settings file under configs.
    */
   private static final String TIMEPIX = "I05-W0112";
   /**
    * Chipboard ID of device 4, a four-chip device with 14 DACs per chip in these tests.
    */
   private static final String QUAD = "QUAD-0004";

   /**
    * The program is started on this folder's root, so any configs it writes disappear after each
    * test.
    */
   @Rule
   public TemporaryFolder mFolder = new TemporaryFolder();

   private Program mProgram;

   @Before
   public void setUp()
   {
      // A fresh program for every test, so settings saved by one test never reach another.
      mProgram = Program.start(mFolder.getRoot(), new JPreview(), new JDacPanel());
   }

   @After
   public void tearDown()
   {
      // Exits whichever program mProgram holds at the end, including the second one started by the
      // default-settings test.
      mProgram.exit();
   }

   /** Opens the device's DAC panel from its menu item: its tab of the preview window. */
   private JComponent open( int devID, String chipboard ) throws Exception
   {
      callMenu(mProgram, devID, JDacPanel.PLUGIN_NAME_LONG);
      // An empty invokeAndWait runs only after everything the menu action queued, so the tab
      // exists before it is looked up.
      SwingUtilities.invokeAndWait(() -> {});
      JFrame window = frame("Preview Window", "");
      JTabbedPane tabs = all(window, JTabbedPane.class).get(0);
      // The selected tab's title must contain the chipboard ID, which proves the menu opened the
      // panel of the intended device.
      assertTrue(tabs.getTitleAt(tabs.getSelectedIndex()).contains(chipboard));
      JComponent tab = (JComponent)tabs.getSelectedComponent();
      // The sliders may appear after the tab does, so this waits until a JDacsPanel is showing and
      // holds at least one spinner.
      waitFor("the DAC sliders", () -> !all(tab, JDacsPanel.class).isEmpty() && all(tab, JDacsPanel.class).get(0).isShowing()
         && !all(all(tab, JDacsPanel.class).get(0), JSpinner.class).isEmpty());
      return all(tab, JDacsPanel.class).get(0);
   }

   private int dacIndex( int devID, String name )
   {
      StringArrayRef names = new StringArrayRef();
      // Only the names are used; the other two outputs get throwaway holders. A missing name gives
      // index -1, which makes later get(-1) calls fail.
      mProgram.mFuncs.mpxCtrlGetDACsNames(devID, names, new IntArrayRef(), new int[1]);
      return Arrays.asList(names.array).indexOf(name);
   }

   /** The DAC of every chip of the device. */
   private short[] dacOfChips( int devID, int dac, int chips, int count )
   {
      // One flat array holding all chips' DACs, chip after chip, count values per chip.
      short[] all = new short[chips * count];
      mProgram.mFuncs.mpxCtrlGetDACs(devID, all, all.length, -1);
      short[] values = new short[chips];
      // Picks the same DAC from each chip: for chips 4, count 14 and dac 3, it reads indices 3,
      // 17, 31 and 45.
      for( int c = 0; c < chips; ++c )
         values[c] = all[c * count + dac];
      return values;
   }

   private static void set( JComponent dacs, int dac, double value ) throws Exception
   {
      // Spinners follow the DAC order, so the DAC index also selects its spinner.
      JSpinner spinner = all(dacs, JSpinner.class).get(dac);
      // Set on the event thread; the call returns only once the spinner's listeners have run.
      SwingUtilities.invokeAndWait(() -> spinner.setValue(value));
   }

   @Test
   public void lockedDacChangedInThePanelChangesItOnEveryChip() throws Exception
   {
      JComponent dacs = open(4, QUAD);
      int thl = dacIndex(4, "THLFine");
      // Lock check boxes share the DAC order too.
      JCheckBox lock = all(dacs, JCheckBox.class).get(thl);
      // Turns the lock on, so the value set next goes to every chip.
      SwingUtilities.invokeAndWait(lock::doClick);
      set(dacs, thl, 400);
      assertArrayEquals(new short[] { 400, 400, 400, 400 }, dacOfChips(4, thl, 4, 14));

      // chip 2 alone, then locked and relative: every chip moves by the same step
      JComponent panel = (JComponent)dacs.getParent().getParent().getParent();
      // Chip 2 becomes the only chip selected, and the second click turns the lock off again.
      SwingUtilities.invokeAndWait(() -> {
         find(panel, JToggleButton.class, "2").doClick();
         lock.doClick();
      });
      set(dacs, thl, 300);
      // With the lock off, only chip 2 takes 300.
      assertArrayEquals(new short[] { 400, 400, 300, 400 }, dacOfChips(4, thl, 4, 14));
      // Lock back on, now in relative mode.
      SwingUtilities.invokeAndWait(() -> {
         lock.doClick();
         find(panel, JCheckBox.class, "Relative change when locked").doClick();
      });
      set(dacs, thl, 320);
      // Chip 2 goes from 300 to 320, a step of +20, and every other chip moves by the same step
      // from 400 to 420.
      assertArrayEquals(new short[] { 420, 420, 320, 420 }, dacOfChips(4, thl, 4, 14));
   }

   /** Chooses the item of that text from the drop menu of the DAC panel's title bar. */
   private static void dropMenu( JComponent dacs, String item ) throws Exception
   {
      // The title bar is the nearest TitledPanel above the sliders.
      TitledPanel titled = (TitledPanel)SwingUtilities.getAncestorOfClass(TitledPanel.class, dacs);
      SwingUtilities.invokeAndWait(find(titled, JButton.class, "Menu")::doClick);
      // The popup is searched for in every window. The last visible one wins, and if none is
      // visible, menu stays null and find fails.
      JPopupMenu menu = null;
      for( Window w : Window.getWindows() )
         for( JPopupMenu m : all(w, JPopupMenu.class) )
            menu = m.isVisible() ? m : menu;
      SwingUtilities.invokeAndWait(find(menu, JMenuItem.class, item)::doClick);
   }

   @Test
   public void analogValuesOfEveryDacAreTheDevicesReadings() throws Exception
   {
      JComponent dacs = open(0, TIMEPIX);
      dropMenu(dacs, "Analog values");
      // 14 DACs, matching this Timepix device.
      double[] readings = new double[14];
      // The readings call must return 0 for the test to go on.
      assertEquals(0, mProgram.mFuncs.mpxCtrlGetDACsAnalog(0, readings, readings.length, 0));
      // Labels alternate between name and value: DAC 3 has its name at index 6 and its value at
      // index 7.
      java.util.List<JLabel> labels = all(dacs, JLabel.class);
      for( int dac = 0; dac < 14; ++dac )
      {
         // each DAC shows its name, then its analog value
         String shown = labels.get(2 * dac + 1).getText();
         // The DAC's name is the failure message. Shown values only need to match within 0.005.
         assertEquals(labels.get(2 * dac).getText(), readings[dac], Double.parseDouble(shown), 0.005);
      }
   }

   @Test
   public void externalDacChosenAndSetInThePanelDrivesThatDac() throws Exception
   {
      JComponent dacs = open(0, TIMEPIX);
      JComponent panel = (JComponent)dacs.getParent().getParent().getParent();
      int thl = dacIndex(0, "THLCoarse");
      // The first combo box picks which DAC the external voltage drives.
      SwingUtilities.invokeAndWait(() -> all(panel, JComboBox.class).get(0).setSelectedItem("THLCoarse"));
      // in the upper half of the 0-5 V the panel offers
      set(dacs, all(dacs, JSpinner.class).size() - 1, 4.5);
      int[] index = new int[1];
      double[] value = new double[1];
      mProgram.mFuncs.mpxCtrlGetExtDAC(0, index, value);
      assertEquals(thl, index[0]);
      // The voltage must reach the device exactly as typed, with zero tolerance.
      assertEquals(4.5, value[0], 0);
   }

   @Test
   public void dacSetDuringASeriesReachesTheDeviceWhenTheSeriesEnds() throws Exception
   {
      JComponent dacs = open(0, TIMEPIX);
      int thl = dacIndex(0, "THLFine");
      CountDownLatch started = new CountDownLatch(1);
      // Counts the latch down when acquisition starts, so the DAC is set only while the device is
      // busy.
      mProgram.mFuncs.registerCallback(PixelmanFuncsInterface.MPXCTRL_NAME, PixelmanFuncsInterface.MPXCTRL_CB_ACQSTART,
         (dev, user) -> started.countDown(), 0);
      // Three frames of 0.5 s each, run on their own thread so the test can act during the series.
      Thread series = new Thread(() -> mProgram.mFuncs.mpxCtrlPerformFrameAcq(0, 3, 0.5, 0, ""));
      series.start();
      // Fails instead of hanging if the series does not start within 10 s.
      assertTrue(started.await(10, TimeUnit.SECONDS));
      // the device is busy: the write waits, and the first frames' ends find it busy still
      set(dacs, thl, 400);
      // The DAC is checked only after the whole series has ended.
      series.join();
      assertEquals(400, dacOfChips(0, thl, 1, 14)[0]);
   }

   @Test
   public void panelFollowsTheDacsTheDeviceGetsAndSetsTheDefaults() throws Exception
   {
      JComponent dacs = open(0, TIMEPIX);
      int thl = dacIndex(0, "THLFine");
      short[] values = new short[14];
      // Chip 0's values, kept as the defaults that are restored later.
      mProgram.mFuncs.mpxCtrlGetDACs(0, values, 14, 0);
      short defaultThl = values[thl];
      values[thl] = 123;
      // The change goes to the device directly, not through the panel.
      mProgram.mFuncs.mpxCtrlSetDACs(0, values, 14, 0);
      JSpinner spinner = all(dacs, JSpinner.class).get(thl);
      // The spinner must show the device's new value.
      assertEquals(123.0, ((Number)spinner.getValue()).doubleValue(), 0);

      dropMenu(dacs, "Set default DACs");
      mProgram.mFuncs.mpxCtrlGetDACs(0, values, 14, 0);
      // After "Set default DACs", both the device and the spinner hold the value read at the start
      // again.
      assertEquals(defaultThl, values[thl]);
      assertEquals(defaultThl, ((Number)spinner.getValue()).doubleValue(), 0);
   }

   /** Opens the settings dialog of the panel and unchecks or checks the DAC in it. */
   private static JDialog settings( JComponent dacs, int dac, boolean shown ) throws Exception
   {
      // Three parents up from the sliders is the panel that holds the Settings button and the chip
      // buttons.
      JComponent panel = (JComponent)dacs.getParent().getParent().getParent();
      // invokeLater lets the test thread go on and wait for the dialog through dialog(), instead
      // of blocking while the click is handled.
      SwingUtilities.invokeLater(find(panel, JButton.class, "Settings")::doClick);
      JDialog dialog = dialog(CheckBoxList.class);
      CheckBoxList list = all(dialog, CheckBoxList.class).get(0);
      // Rows of the check box list follow the DAC order.
      SwingUtilities.invokeAndWait(() -> list.setChecboxSelected(dac, shown));
      return dialog;
   }

   @Test
   public void dacsUncheckedInTheSettingsAreHiddenUntilCheckedAndConfirmed() throws Exception
   {
      JComponent dacs = open(0, TIMEPIX);
      int hist = dacIndex(0, "Hist");
      JLabel name = find(dacs, JLabel.class, "Hist");
      JDialog dialog = settings(dacs, hist, false);
      SwingUtilities.invokeAndWait(find(dialog, JButton.class, "OK")::doClick);
      waitFor("the DAC hidden", () -> !name.isShowing());

      // checked again but closed with Escape: stays hidden
      dialog = settings(dacs, hist, true);
      // A final copy, since dialog is reassigned and lambdas need an effectively final variable.
      JDialog escaped = dialog;
      SwingUtilities.invokeAndWait(() -> escaped.dispatchEvent(new WindowEvent(escaped, WindowEvent.WINDOW_CLOSING)));
      waitFor("the dialog closed", () -> !escaped.isShowing());
      // Lets any events queued by the closing run before the label is checked.
      SwingUtilities.invokeAndWait(() -> {});
      assertFalse(name.isShowing());

      dialog = settings(dacs, hist, true);
      SwingUtilities.invokeAndWait(find(dialog, JButton.class, "OK")::doClick);
      waitFor("the DAC shown", () -> name.isShowing());
   }

   /** A device without a settings file of its own starts from the choice saved as default. */
   @Test
   public void dacsSavedAsDefaultAreShownOnADeviceWithoutItsOwnSettings() throws Exception
   {
      JComponent dacs = open(0, TIMEPIX);
      JDialog dialog = settings(dacs, dacIndex(0, "Hist"), false);
      // Saves the unchecked choice as the default, then OK applies it to this device.
      SwingUtilities.invokeAndWait(find(dialog, JButton.class, "Save as default")::doClick);
      SwingUtilities.invokeAndWait(find(dialog, JButton.class, "OK")::doClick);
      // Exiting writes this device's own settings file, which the next line must be able to
      // delete.
      mProgram.exit();
      assertTrue(new java.io.File(mFolder.getRoot(), "configs/jdacpanel_" + TIMEPIX + ".ini").delete());

      // Started again, the device has only the default file to read.
      mProgram = Program.start(mFolder.getRoot(), new JPreview(), new JDacPanel());
      dacs = open(0, TIMEPIX);
      for( JLabel label : all(dacs, JLabel.class) )
         assertFalse("Hist".equals(label.getText()) && label.isShowing());
      assertTrue(find(dacs, JLabel.class, "THLFine").isShowing());
   }

   @Test
   public void closingThePreviewSavesThePanelsNeverShown() throws Exception
   {
      // No DAC panel has been opened in this test.
      JFrame window = frame("Preview Window", "");
      SwingUtilities.invokeAndWait(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
      // The QUAD device's file exists after closing, although its panel was never opened.
      assertTrue(new java.io.File(mFolder.getRoot(), "configs/jdacpanel_" + QUAD + ".ini").exists());
   }

   private static void assertArrayEquals( short[] expected, short[] actual )
   {
      // Compares the text forms, so a failure message prints both arrays in full.
      assertEquals(Arrays.toString(expected), Arrays.toString(actual));
   }
}
