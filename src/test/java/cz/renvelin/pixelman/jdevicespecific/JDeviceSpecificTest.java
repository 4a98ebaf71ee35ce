package cz.renvelin.pixelman.jdevicespecific;

import static cz.renvelin.pixelman.shared.multidevmgr.Views.all;
import static cz.renvelin.pixelman.shared.multidevmgr.Views.callMenu;
import static cz.renvelin.pixelman.shared.multidevmgr.Views.find;
import static cz.renvelin.pixelman.shared.multidevmgr.Views.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.event.KeyEvent;

import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import cz.renvelin.jplugininterface.structs.Mpx3AcqParameters;
import cz.renvelin.pixelman.shared.easyapi.HwInfos;
import cz.renvelin.pixelman.shared.gui.JDoubleTextField;
import cz.renvelin.pixelman.shared.gui.JIntTextField;
import cz.renvelin.pixelman.shared.gui.ObservableJCheckBox;
import cz.renvelin.pixelman.shared.gui.ObservableJComboBox;
import testutil.Program;

/**
 * The device-specific panels as the loader starts the plugin: each opened from its device's menu
 * item, a value set in it reaching the device.
 */
public class JDeviceSpecificTest
{
   private static final String NAME = JDeviceSpecific.PLUGIN_NAME_LONG;

   @Rule
   public TemporaryFolder mFolder = new TemporaryFolder();

   private String mOldWorkDir;
   private Program mProgram;

   @Before
   public void setUp()
   {
      mOldWorkDir = System.setProperty("hoststub.workdir", mFolder.getRoot().getPath());
      mProgram = Program.start(new JDeviceSpecific());
   }

   @After
   public void tearDown()
   {
      mProgram.exit();
      if( mOldWorkDir != null )
         System.setProperty("hoststub.workdir", mOldWorkDir);
   }

   private JFrame open( int devID, String chipboard ) throws Exception
   {
      callMenu(mProgram, devID, NAME);
      JFrame frame = frame(NAME, chipboard);
      assertNotNull(frame);
      return frame;
   }

   /** Types text into the field and presses Enter, as a user commits an edit. */
   private static void type( JTextField field, String text ) throws Exception
   {
      SwingUtilities.invokeAndWait(() -> {
         field.setText(text);
         field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
      });
   }

   @Test
   public void biasSetInTheTimepixPanelIsTheDevicesHwInfoItem() throws Exception
   {
      JFrame frame = open(0, "I05-W0112");
      type(all(frame, JDoubleTextField.class).get(0), "75");
      assertEquals(75.0, Double.parseDouble(HwInfos.create(0).get("HV")), 0);
   }

   @Test
   public void opModeSetInTheMedipix3RxPanelComesBackFromTheDevice() throws Exception
   {
      JFrame frame = open(1, "K07-W0031");
      ObservableJComboBox opMode = all(frame, ObservableJComboBox.class).get(0);
      SwingUtilities.invokeAndWait(() -> opMode.setSelectedIndex(Mpx3AcqParameters.CSM_SRW));
      Mpx3AcqParameters pars = new Mpx3AcqParameters();
      assertEquals(0, mProgram.mFuncs.getMpx3AcqPars(1, pars));
      assertEquals(Mpx3AcqParameters.CSM_SRW, pars.opMode);
      assertEquals(Mpx3AcqParameters.COUNTER_12B, pars.counterDepth);
   }

   @Test
   public void fileAndCompositePanelsChangeTheirDevices() throws Exception
   {
      JFrame file = open(3, "F00-W0001");
      ObservableJCheckBox stopOnLast = find(file, ObservableJCheckBox.class, "Stop on last frame");
      SwingUtilities.invokeAndWait(stopOnLast::doClick);
      assertEquals("TRUE", HwInfos.create(3).get("Stop on last"));

      JFrame composite = open(4, "QUAD-0004");
      type(all(composite, JIntTextField.class).get(0), "-5");
      assertEquals("-5", HwInfos.create(4).get("RelativeTHL"));
      short[] dacs = new short[14];
      mProgram.mFuncs.mpxCtrlGetDACs(4, dacs, 14, 3);
      assertEquals(340 - 5, dacs[6]);
   }
}
