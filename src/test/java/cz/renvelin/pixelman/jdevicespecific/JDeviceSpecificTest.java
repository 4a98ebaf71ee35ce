/*
 * Starts the device-specific plugin in a host built by Program.start, either alone or after the
 * device control plugin. open reaches each device's panel through the menu item, picking the
 * item's name by whether "jmpxctrlui" is loaded. Most tests change a control in a panel on the
 * event thread and read the result back from the device, through HwInfos items, acquisition
 * parameters or DACs. Others set the device and check that the control follows. tearDown exits the
 * host only if a test started one.
 */
package cz.renvelin.pixelman.jdevicespecific;

import static testutil.Views.after;
import static testutil.Views.all;
import static testutil.Views.callMenu;
import static testutil.Views.find;
import static testutil.Views.frame;
import static testutil.Views.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import cz.renvelin.jplugininterface.structs.Mpx3AcqParameters;
import cz.renvelin.pixelman.jmpxctrlui.JMpxCtrlUI;
import cz.renvelin.pixelman.jmpxctrlui.MpxDeviceController;
import cz.renvelin.pixelman.shared.buffersutils.AbstractParameter;
import cz.renvelin.pixelman.shared.buffersutils.DOUBLE;
import cz.renvelin.pixelman.shared.buffersutils.I32;
import cz.renvelin.pixelman.shared.buffersutils.Parameters;
import cz.renvelin.pixelman.shared.buffersutils.U32;
import cz.renvelin.pixelman.shared.easyapi.HwInfos;
import cz.renvelin.pixelman.shared.gui.JDoubleTextField;
import cz.renvelin.pixelman.shared.gui.JIntTextField;
import cz.renvelin.pixelman.shared.gui.ObservableJCheckBox;
import cz.renvelin.pixelman.shared.gui.ObservableJComboBox;
import cz.renvelin.pixelman.shared.gui.TitledPanel;
import testutil.Program;

/**
 * The device-specific panels as the loader starts the plugin: each opened from its device's menu
 * item (alone, or docked in the device control), a value set in it reaching the device.
 */
public class JDeviceSpecificTest
{
   /**
    * NAME is the menu item and window title when the plugin runs alone, CONTROL when the device
    * control is loaded and docks the panels.
    */
   private static final String NAME = JDeviceSpecific.PLUGIN_NAME_LONG;
   private static final String CONTROL = MpxDeviceController.PLUGIN_NAME_LONG;

   @Rule
   public TemporaryFolder mFolder = new TemporaryFolder();

   private Program mProgram;

   @After
   public void tearDown()
   {
      // mProgram stays null when a test fails before anything started the host.
      if( mProgram != null )
         mProgram.exit();
   }

   /** Opens the device's panel from its menu item; with the device control loaded, its window. */
   private JFrame open( int devID, String chipboard ) throws Exception
   {
      // On the first call the plugin is started alone; tests that need the device control start
      // the host themselves before calling open.
      if( mProgram == null )
         mProgram = Program.start(mFolder.getRoot(), new JDeviceSpecific());
      // A null info for "jmpxctrlui" means the device control is not loaded, so the panel opens in
      // its own window.
      String name = mProgram.mLoader.getPluginInfo("jmpxctrlui") == null ? NAME : CONTROL;
      callMenu(mProgram, devID, name);
      // Windows of different devices share a title; the chipboard ID picks the right one.
      JFrame frame = frame(name, chipboard);
      assertNotNull(frame);
      return frame;
   }

   /** Types text into the field and presses Enter, as a user commits an edit. */
   private static void type( JTextField field, String text ) throws Exception
   {
      // Setting the text and dispatching the Enter release in one event-thread call completes the
      // commit before type returns, so the device can be read right after.
      SwingUtilities.invokeAndWait(() -> {
         field.setText(text);
         field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
      });
   }

   @Test
   public void biasSetInTheTimepixPanelIsTheDevicesHwInfoItem() throws Exception
   {
      // Device 0 with chipboard "I05-W0112" gets the Timepix panel; its first double field is the
      // bias, stored as the HwInfo item "HV".
      JFrame frame = open(0, "I05-W0112");
      type(all(frame, JDoubleTextField.class).get(0), "75");
      assertEquals(75.0, Double.parseDouble(HwInfos.create(0).get("HV")), 0);
   }

   @Test
   public void opModeSetInTheMedipix3RxPanelComesBackFromTheDevice() throws Exception
   {
      // Device 1 with chipboard "K07-W0031" gets the Medipix3RX panel; the combo index passed is
      // the CSM_SRW constant itself.
      JFrame frame = open(1, "K07-W0031");
      ObservableJComboBox opMode = all(frame, ObservableJComboBox.class).get(0);
      SwingUtilities.invokeAndWait(() -> opMode.setSelectedIndex(Mpx3AcqParameters.CSM_SRW));
      Mpx3AcqParameters pars = new Mpx3AcqParameters();
      assertEquals(0, mProgram.mFuncs.getMpx3AcqPars(1, pars));
      assertEquals(Mpx3AcqParameters.CSM_SRW, pars.opMode);
      // Reading the parameters back also yields a 12-bit counter depth next to the chosen mode.
      assertEquals(Mpx3AcqParameters.COUNTER_12B, pars.counterDepth);
   }

   @Test
   public void fileAndCompositePanelsChangeTheirDevices() throws Exception
   {
      // Device 3 is the file device; clicking its check box sets the HwInfo item "Stop on last" to
      // "TRUE".
      JFrame file = open(3, "F00-W0001");
      ObservableJCheckBox stopOnLast = find(file, ObservableJCheckBox.class, "Stop on last frame");
      SwingUtilities.invokeAndWait(stopOnLast::doClick);
      assertEquals("TRUE", HwInfos.create(3).get("Stop on last"));

      JFrame composite = open(4, "QUAD-0004");
      type(all(composite, JIntTextField.class).get(0), "-5");
      assertEquals("-5", HwInfos.create(4).get("RelativeTHL"));
      short[] dacs = new short[14];
      // Fourteen DACs are read with last argument 3; DAC 6 is expected to be 335, a base of 340
      // moved by the relative THL of -5.
      mProgram.mFuncs.mpxCtrlGetDACs(4, dacs, 14, 3);
      assertEquals(340 - 5, dacs[6]);
   }

   /** Shows the panel's advance settings from the menu of its title bar in the control window. */
   private static void showAdvanced( JFrame control ) throws Exception
   {
      // The control window's "Menu" button opens a popup; the scan keeps the last visible
      // JPopupMenu found across all windows.
      SwingUtilities.invokeAndWait(find(control, JButton.class, "Menu")::doClick);
      JPopupMenu menu = null;
      for( Window w : Window.getWindows() )
         for( JPopupMenu m : all(w, JPopupMenu.class) )
            menu = m.isVisible() ? m : menu;
      SwingUtilities.invokeAndWait(find(menu, JMenuItem.class, "Show advance settings")::doClick);
      // The empty call lets the events caused by showing the advance settings run before the test
      // looks for their controls.
      SwingUtilities.invokeAndWait(() -> {});
   }

   @Test
   public void dockedInTheDeviceControlAndRefreshedOnItsEvents() throws Exception
   {
      // The device control is passed first, the same order PLUGIN_CLASSES uses, so it is loaded
      // before the device-specific plugin.
      mProgram = Program.start(mFolder.getRoot(), new JMpxCtrlUI(), new JDeviceSpecific());
      JFrame control = open(0, "I05-W0112");
      JDoubleTextField bias = all(control, JDoubleTextField.class).get(0);
      // A parent that implements TitledPanel.DropMenuInterface shows the panel is docked in the
      // control window, not in a frame of its own.
      assertTrue(bias.getParent() instanceof TitledPanel.DropMenuInterface);

      HwInfos.create(0).set("HV", "42");
      // The field already reads 42 right after the HwInfo is set, with no wait.
      assertEquals(42.0, bias.getDoubleValue(), 0);

      Parameters pars = new Parameters(new AbstractParameter[] { new I32(0), new U32(0), new U32(1), new DOUBLE(0.3) });
      // callFuncItem runs the control's "SetAcqPars" item with these four packed values; rc 0
      // means the item accepted them.
      assertEquals(0, mProgram.mFuncs.callFuncItem("jmpxctrlui", "SetAcqPars", pars.getBuffer(), null));
      SwingUtilities.invokeAndWait(find(control, JButton.class, "Start")::doClick);
      // Two waits: the first sees the field disabled while the series runs, the second sees it
      // enabled again when the series ends.
      waitFor("the panel disabled while the series runs", () -> !bias.isEnabled());
      waitFor("the panel enabled after the series", () -> bias.isEnabled());
   }

   @Test
   public void advancedPanelsTestTheDigitalLogicAndSetPowerAndSingleEndedMode() throws Exception
   {
      mProgram = Program.start(mFolder.getRoot(), new JMpxCtrlUI(), new JDeviceSpecific());
      JFrame timepix = open(0, "I05-W0112");
      showAdvanced(timepix);
      ObservableJCheckBox power = find(timepix, ObservableJCheckBox.class, "Mpx Power");
      // Mpx Power starts checked; unchecking writes "FALSE" to the device, and setting "TRUE" on
      // the device checks the box again.
      assertTrue(power.isSelected());
      SwingUtilities.invokeAndWait(power::doClick);
      assertEquals("FALSE", HwInfos.create(0).get("MpxPower"));
      HwInfos.create(0).set("MpxPower", "TRUE");
      assertTrue(power.isSelected());
      SwingUtilities.invokeAndWait(find(timepix, JButton.class, "Digital test")::doClick);
      assertTrue(after(timepix, "Digital test") instanceof JLabel);
      // The result label must report 65530 good and 6 bad pixels, matching the six bad pixels the
      // digital test finds.
      assertTrue(((JLabel)after(timepix, "Digital test")).getText().matches("Good: 65530 .*Bad: 6 .*"));

      JFrame mpx3 = open(1, "K07-W0031");
      showAdvanced(mpx3);
      // Turning on single ended mode sets the Gnd, Cas and Fbk values to 0.3, 0.65 and 0.7; of the
      // 27 DACs read, DAC 8 becomes 255 and DAC 10 becomes 100.
      SwingUtilities.invokeAndWait(find(mpx3, ObservableJCheckBox.class, "Single ended mode")::doClick);
      HwInfos hw = HwInfos.create(1);
      assertEquals(0.3, Double.parseDouble(hw.get("GndValue")), 0);
      assertEquals(0.65, Double.parseDouble(hw.get("CasValue")), 0);
      assertEquals(0.7, Double.parseDouble(hw.get("FbkValue")), 0);
      short[] dacs = new short[27];
      mProgram.mFuncs.mpxCtrlGetDACs(1, dacs, 27, 0);
      assertEquals(255, dacs[8]);
      assertEquals(100, dacs[10]);
   }
}
